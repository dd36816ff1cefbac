/*
 * Wraps one lineup list screen area (title, list, scroll arrows, empty text and progress bar found
 * under a root view) and drives focus and selection for remote-control navigation. setData builds
 * a new LineupAdapter for each non-empty list, then waits for the list's first layout pass to
 * attach the selection listener and put focus on item 0. Selection events move a focus state
 * between item views, tracked in lastFocusedView, and each change is forwarded through
 * innerFocusListener to the listener set by setFocusChangeListener. Most focus, index and click
 * calls go through the adapter, so they need a prior setData with data. D-pad up and down wrap
 * around at the ends, and a main-thread retry loop re-applies focus until the focused item really
 * holds it.
 */
package app.lineup;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.res.ResIds;
import app.ui.adapter.LineupAdapter;

import com.normedex.lib.channel.ui.view.item.LineupSingleListItemView;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

public class LineupSingleList{

	/**
	 * The constructor appends "_" and the id, so id "A" gives the tag "LineupSingleList_A", which
	 * separates log lines from several lists.
	 */
	private String tag = "LineupSingleList";
	
	private View rootView = null;

	private TextView titleView = null;			// 頻道列表的標題
	private ImageView bottomArrow = null;		// 選單下的箭頭
	private ImageView topArrow = null;			// 選單上的箭頭
	private ListView listView = null;			// 清單的List
	private LineupAdapter adapter =  null;
	private TextView emptyView = null;		// 清單內的項目為空時顯示的View
	private ProgressBar progressBar = null;		// 進度條為顯示取得清單尚未完成的View

	// 列表項目focus改狀態時，會通知此引用的感應器有通知focus的狀態改變
	private View.OnFocusChangeListener focusChangeListener = null;

	/**
	 * Set true only by setData with a non-empty list and false otherwise; selectPosition and
	 * isDataLoaded read it.
	 */
	private boolean hasData = false;
	
	/**
	 * Passed to item views' setFocusState and to adapter.onItemFocused; it stays empty until
	 * setLineupId is called.
	 */
	private String lineupId = "";

	/**
	 * The root view must contain the list, both arrows, the empty text and the progress bar,
	 * because they are used without null checks; only the title view may be absent.
	 */
	public LineupSingleList(View rootView, String id) {
		tag = tag + "_" + id;
		this.rootView = rootView;

		titleView = (TextView) rootView.findViewById(ResIds.lineupTitle ); // this can be null
		bottomArrow = (ImageView) rootView.findViewById(ResIds.lineupBottomArrow );
		topArrow = (ImageView) rootView.findViewById(ResIds.lineupTopArrow );
		listView = (ListView) rootView.findViewById(ResIds.lineupList );
		emptyView = (TextView) rootView.findViewById(ResIds.lineupEmptyText );
		progressBar = (ProgressBar) rootView.findViewById(ResIds.lineupProgress );
		listView.setOnScrollListener(scrollListener);
		listView.setItemsCanFocus(true);
		listView.setSelectionAfterHeaderView();
		// A zero colour is fully transparent, so each divider fades out toward both ends from the
		// middle colour and is one pixel high.
		int colors[] = {0, 0xAAF1F1F1, 0};
		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		listView.setDivider(grad);
		listView.setDividerHeight(1);
		hasData = false;
		
		listView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}
	
	private void logSelection(){
		Log.debug(tag, tag + " getSelection position : " + listView.getSelectedItemPosition());
		Log.debug(tag, tag + " getSelection view : " + listView.getSelectedView());
	}
	
	/**
	 * Records the index as last focused in the adapter; it throws before setData has been given a
	 * non-empty list.
	 */
	public void notifyPosition(int position) {
		adapter.setLastFocusedIndex(listView,position);
	}
	
	public void selectPosition(int position) {
		// Does nothing until a non-empty list has been set; setData clears hasData for a null or
		// empty list.
		if(!hasData) {
			/* 沒有資料 */
			return;
		}
		/* 強迫設置position */
		listView.setSelection(position);
		if(adapter == null) {
			return;
		}

		// The list takes focus first, then the adapter focuses the item and records the index that
		// showFocusState, hideFocusState, getFocusPosition and focusRunnable later read.
		listView.requestFocus();		
		
		adapter.requestFocusAt(listView,position);
		adapter.setLastFocusedIndex(listView,position);
		
		logSelection();
	}

	public void setBackgroundRes( int resId ){
		if( rootView == null ){
			return;
		}//end if
		rootView.setBackgroundResource(resId);
	}//end void

	/**
	 * A null or empty list drops the adapter and shows the empty text. Any other list gets a new
	 * adapter each call, so listeners set on the old adapter are not carried over.
	 */
	public void setData(ArrayList dataList) {
		if(dataList == null || dataList.isEmpty() == true) {
			adapter = null;
			/* 把DescendantFocusability設置成為BLOCK_DESCENDANTS */
			listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			listView.setAdapter(adapter);
			emptyView.setVisibility(View.VISIBLE);
			hasData = false;
			showList();
		} else {
			// Cleared so that the layout callback below attaches its focus listener to the first
			// child of the new data.
			lastFocusedView = null;
			hasData = true;
			emptyView.setVisibility(View.GONE);
			/* 把DescendantFocusability設置成為FOCUS_AFTER_DESCENDANTS */
			listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			adapter = new LineupAdapter(rootView.getContext(), 0, dataList);
			adapter.setFocusChangeListener(innerFocusListener);
			adapter.setCallback(null);

			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Cleared until layout completes, so a listener from an earlier setData call cannot
			// react to selections made while the new adapter lays out.
			listView.setOnItemSelectedListener(null);
			/* 設置GlobalLayout監聽器，等到ListView Layout完成後再設定焦點與選擇監聽器 */
			listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Runs once per setData call. Left registered, every later layout pass would
					// reinstall the listeners and pull focus back to item 0.
					listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					Log.debug(tag,tag+" kennnnnn mListView.getChildAt(0) : "+listView.getChildAt(0));
					// The child at index 0 is the first visible row; it is null if layout produced
					// no children.
					View firstView = listView.getChildAt(0);
					if(firstView != null){
						if(lastFocusedView==null){
							lastFocusedView = firstView;
							// Reacts only to focus gains: it marks the item focused and reports it
							// to the outer listener with true.
							lastFocusedView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									if(hasFocus&&lastFocusedView != null && lastFocusedView instanceof LineupSingleListItemView){
										LineupSingleListItemView listItemView = (LineupSingleListItemView)lastFocusedView;
										listItemView.setFocusState(lineupId, hasFocus);
										innerFocusListener.onFocusChange(listItemView, true);
									}//end if
								}
							});
						}//end if
					}//end if
					
					listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

						@Override
						public void onItemSelected(AdapterView parent, View view,
								int position, long id) {
							Log.debug(tag ,tag + " KenTrace test focus event, setOnItemSelected (" + position +"), view : " + view );
								
							// One-shot flag: when it is set, the next selection event is swallowed
							// and the flag is cleared.
							if( suppressSelection ){
								suppressSelection = false;
								return;
							}//end if
							// Moving from item 2 to item 3 clears the listener on item 2 and sets
							// its state to false. The outer listener then gets (item 2, false),
							// then (item 3, true) at the end. Reselecting the same view skips the
							// state reset but still sends both calls.
							adapter.onItemFocused(lineupId, view);
							if(lastFocusedView != null){								
								lastFocusedView.setOnFocusChangeListener(null);							
								if(lastFocusedView.equals(view) == false//not the same view
										&&(lastFocusedView instanceof LineupSingleListItemView)){
									LineupSingleListItemView listItemView = (LineupSingleListItemView)lastFocusedView;
									listItemView.setFocusState(lineupId, false);
									logSelection();
								}
								/* 把有焦點的項目丟給前一呼叫者，由前一呼叫者判斷現在有無焦點 */
								innerFocusListener.onFocusChange(lastFocusedView, false);
							}
							/* 將現在的View位置紀錄 */
							lastFocusedView = view;
							if( lineupId == null ||
								(
									lineupId.startsWith("LTMSD06") == false
									&&
									lineupId.startsWith("LTMSD05") == false
								) 
							){
							}//end if
							
							// Fires when the selected item regains focus, for example when focus
							// returns from another view. On API levels above KITKAT it also marks
							// the item selected and focused. Either way it reports true to the
							// outer listener.
							if(lastFocusedView != null) {
								lastFocusedView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
									@Override
									public void onFocusChange(View v, boolean hasFocus) {
										if(hasFocus&&lastFocusedView != null && lastFocusedView instanceof LineupSingleListItemView){
											final LineupSingleListItemView listItemView = (LineupSingleListItemView)lastFocusedView;
											if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
					                            listItemView.setSelected(true);
					                            listItemView.setFocusState(lineupId, hasFocus);
											}//end if
											
											logSelection();

											innerFocusListener.onFocusChange(listItemView, true);
										}
									}
								});
							}							
							
							innerFocusListener.onFocusChange(view, true);
						}

						@Override
						public void onNothingSelected(AdapterView view) {
							Log.debug(tag ,tag + " test focus event, onNothingSelected ");
						}

					});
					
					/* 設定焦點 */
					if( adapter != null ){
						// Initial focus goes to position 0 once the children exist, and only then
						// does showList hide the progress bar.
						adapter.requestItemFocus(listView,0);
					}else{
						Log.error(tag, tag + " onGlobalLayout adapter is null !!!");
					}//end if
					showList();
				}//end onGlobalLayout
			});// addOnGlobalLayoutListener
			// Set after the layout listener is registered, so the layout pass that setAdapter
			// triggers reaches it.
			listView.setAdapter(adapter);						
		}
	}//end setData
	
	private   boolean suppressSelection = false;
	/**
	 * Highlights the adapter's last focused index; hideFocusState removes it. Both do nothing
	 * without an adapter.
	 */
	public void showFocusState(){
		if( adapter != null ){
			adapter.setSelectedIndex( listView, adapter.getLastFocusedIndex(), true );
		}//end if
	}//end void

	public void hideFocusState(){
		if( adapter != null ){
			adapter.setSelectedIndex( listView, adapter.getLastFocusedIndex(), false );
		}//end if
	}//end void
	
	/**
	 * Applies hasFocus to the item view last recorded by the selection listener, using the stored
	 * lineupId. It does nothing before any item has been recorded or if that view is not a
	 * LineupSingleListItemView.
	 */
	public void updateFocusState(String id, boolean hasFocus) {
		Log.debug(tag ,tag + " setLastedFocusViewUIStateChange, hasFocus : " + hasFocus + ", lastedFocusView = " + lastFocusedView );
		if(lastFocusedView != null) {
			if( lastFocusedView != null && lastFocusedView instanceof LineupSingleListItemView){
				LineupSingleListItemView listItemView = (LineupSingleListItemView)lastFocusedView;
				listItemView.setFocusState(lineupId, hasFocus);
			}//end if
		}//end if
	}//end void

	/**
	 * Throws until setData has been given a non-empty list, since the adapter exists only then.
	 */
	public void setItemFocus( int groupIndex ){
		if(adapter == null ){
			throw new NullPointerException(" error, data is null, please setData(ArrayList<LineupSingleListObject> dataList)");
		}//end if
		if( adapter != null ){
			adapter.setLeftFocusId( listView, groupIndex );
		}//end if
	}//end void

	/**
	 * Same precondition as setItemFocus, but it passes the index to the adapter's right-focus
	 * setter instead of the left-focus one.
	 */
	public void setItemSelected( int groupIndex ){
		if(adapter == null ){
			throw new NullPointerException(" error, data is null, please setData(ArrayList<LineupSingleListObject> dataList)");
		}//end if
		if( adapter != null ){
			adapter.setRightFocusId( listView, groupIndex );
		}//end if
	}//end void

	public void setCallback(LineupAdapter.LineupCallback cb) {
	}
	
	/**
	 * Must be called after every setData with data, since each call creates a new adapter.
	 */
	public void setOnItemClickListener( View.OnClickListener listener ){		
		if(adapter == null) {
			throw new NullPointerException(" NullPointerException, adapter is null");
		}
		adapter.setItemClickListener( listView, listener );
	}

	/**
	 * innerFocusListener reads this field at call time, so it can be set or replaced before or
	 * after setData.
	 */
	public void setFocusChangeListener(View.OnFocusChangeListener listener) {		
		this.focusChangeListener = listener;
	}

	private String swver = "";

	public void setSwver(String swver) {
		this.swver = swver;
	}

	public void setLineupId(String id) {
		this.lineupId = id;
	}
	/**
	 * The title view is looked up once in the constructor and may be null, so this needs a layout
	 * that contains it.
	 */
	public void setTitle(String title){
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * Changes only the root view, then forces a redraw and relayout.
	 */
	public void setVisibility( int visible ){
		rootView.setVisibility(visible);
		refreshView();
	}//end void

	public void cancelSelection() {
		if(adapter != null ) {
			adapter.clearSelectedIndex(listView);
		} else {
			Log.error(tag ,tag + " kennnn cancelSelectedItem fail");
		}//end if
	}//end cancelSelection

	public int getFocusPosition() {
		if(adapter == null) {
			throw new NullPointerException(" NullPointerException, adapter is null");
		}//end NullPointerException
		return adapter.getLastFocusedIndex();
	}//end getFocusPosition

	/**
	 * Looks up the adapter's focused id among the list's views. If none matches, it returns a
	 * newly built view for position 0, which is not attached to the list. It throws without an
	 * adapter.
	 */
	public View getFocusedItemView() {
		View view = null;
		int focusId = getFocusedViewId();
		view = listView.findViewById(focusId);
		/* 如果找不到，就拿第一個位置的view出來替代 */
		if(view == null) {
			view = adapter.getView(0, null, listView);
		}//end if
		Log.debug(tag ,tag + " kennn test adapter get view : " + view);
		return view;
	}//end getFocusedItemView

	public int getFocusedViewId() {
		if(adapter == null) {
			throw new NullPointerException(" NullPointerException, adapter is null");
		}//end NullPointerException
		return adapter.getFocusedId();
	}//end getFocusedViewId

	/**
	 * Returns "" for a missing or empty title, otherwise its string form.
	 */
	public String getTitleText() {
		CharSequence text = titleView.getText();
		if( text == null || text.equals("") ){
			return "";
		}//end if
		return "" + text;
	}	
	
	public boolean hasListFocus() {
		return listView.hasFocus();
	}
	
	/**
	 * Hides the progress bar and shows the list. It is called for both empty and loaded data, the
	 * latter only after the first layout.
	 */
	public void showList() {
		progressBar.setVisibility(View.GONE);
		/* 把DescendantFocusability設置成為FOCUS_AFTER_DESCENDANTS */
		listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Requests a redraw from any thread, then a relayout and a redraw on the current thread.
	 */
	public void refreshView() {
		rootView.postInvalidate();
		rootView.requestLayout();
		rootView.invalidate();
	}
	
    public boolean isDataLoaded() {
        return hasData;
    }//end isDataLoaded()
	
	private View lastFocusedView = null;
	/**
	 * Forwards every item focus change to the external listener. With none set, changes are
	 * dropped.
	 */
	private final View.OnFocusChangeListener innerFocusListener = new View.OnFocusChangeListener( ) {
        @Override
        public void onFocusChange( View v, boolean hasFocus ) {
        		if(focusChangeListener != null) {
				focusChangeListener.onFocusChange(v, hasFocus);
        		}
        }
	};

	/**
	 * isReadyToTouchTop is true when row 0 is visible and its top is not above the list.
	 * isReadyToTouchBottom is true when the last row is visible and reaches the list height. Both
	 * arrows are then set visible on each scroll callback.
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int first, int visible, int total) {
        	View firstview = listView.getChildAt(0);
        	boolean isReadyToTouchTop = listView.getFirstVisiblePosition() == 0 && firstview != null && firstview.getTop() >= 0;
        	Adapter listAdapter = listView.getAdapter();
        	View lastView  = listView.getChildAt(listView.getChildCount()-1);
        	boolean isReadyToTouchBottom = listAdapter != null &&
        												listView.getLastVisiblePosition() == listAdapter.getCount() - 1 &&
        												lastView != null && lastView.getBottom() >= listView.getHeight();

        	topArrow.setVisibility(View.VISIBLE);
			bottomArrow.setVisibility(View.VISIBLE);
        }

        @Override
        public void onScrollStateChanged(AbsListView arg0, int arg1) {
        }
    };//end onScroll

	/**
	 * Re-applies focus to the last focused index. While the focused view is missing or lacks
	 * focus, it reschedules itself every 300 ms. If the adapter throws, it falls back to
	 * selectPosition with that index.
	 */
	private final Runnable focusRunnable = new Runnable() {
		public void run() {
			if(adapter != null) {
				boolean isError = false;
				int focusPosition = adapter.getLastFocusedIndex();
				try {
					// 強迫設定focus
					adapter.requestFocusAt(listView,focusPosition);
					adapter.setLastFocusedIndex(listView,focusPosition);

					int focusId = adapter.getFocusedId();
					View focusedView = listView.findViewById(focusId);

					if( focusedView == null || focusedView.hasFocus() == false ){
						listView.clearFocus();
						if( focusedView != null ){
							focusedView.requestFocus();
						}//end if
						// Removing first keeps at most one pending copy of the runnable in the
						// queue.
						handler.removeCallbacks( focusRunnable );
						handler.postDelayed( focusRunnable, 300 );
					}//end if
					View tvguideFocusView = rootView.findFocus();
					Log.e(tag,tag+" test focused : "+tvguideFocusView);

				}catch(Exception e) {
					e.printStackTrace();
					isError = true;
				}//end try catch finally
				if(isError) {
					selectPosition(focusPosition);
				}//end if
			}//end if OK
		}//end run
	};//end focusRunnable

	/**
	 * Bound to the main looper, so focusRunnable touches views on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Handles only wrap-around and returns true to consume the key. With five items, pressing down
	 * at index 4 selects 0 and pressing up at index 0 selects 4. Other moves return false so the
	 * ListView scrolls by itself. It returns false at once when the list lacks focus.
	 */
	public boolean onKeyNavigate(int keyCode) {
		if(listView.hasFocus() == false) {
			return false;
		}//end if
		int currentFocusIndex = listView.getSelectedItemPosition();
		int maxFocusCount = adapter.getCount();

		switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(currentFocusIndex == maxFocusCount - 1) {
					selectPosition(0);
					try {
						adapter.requestFocusAt(listView,0);
					}catch(Exception e) {
						e.printStackTrace();
					}//end try catch finally
					handler.removeCallbacks( focusRunnable );
					handler.postDelayed( focusRunnable, 300 );
					return true;
				}//end if
				break;

			case KeyEvent.KEYCODE_DPAD_UP:
				if(currentFocusIndex == 0) {
					selectPosition(maxFocusCount - 1);
					try {
						adapter.requestFocusAt(listView,maxFocusCount - 1);
					}catch(Exception e) {
						e.printStackTrace();
					}//end try catch finally
					handler.removeCallbacks( focusRunnable );
					handler.postDelayed( focusRunnable, 300 );
					return true;
				}//end if
				break;
		}//end switch
		return false;
	}
	
	/**
	 * Checks only the root view's own visibility flag, not whether its ancestors are visible.
	 */
	public boolean isShown(){
		return ( rootView.getVisibility() == View.VISIBLE );
	}
}

/*
 * Shows a two-column season and episode picker for D-pad navigation: the left list holds seasons,
 * and the right list is refilled from seasonItemMap with the episode items of whichever season
 * gains focus. Holding focus on a right-hand episode for 500 ms asks VodController to load that
 * content, and pageRefreshing then stays true for two seconds. dispatchKeyEvent moves between the
 * columns: up and down past the ends of the episode list step to the previous or next season with
 * wrap-around, right jumps to the remembered or current episode, and left or back returns to the
 * remembered season. The cached views focusedLeftView and focusedRightView and the
 * isOnChangeSeason flag are shared by the listeners and the key handler, so focusing the same item
 * again does not reload it.
 */
package com.js.litv.vod.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.js.litv.home.R;
import com.normedex.lib.data.ccc.vod.object.Episode;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.data.ccc.vod.object.Season;
import com.normedex.lib.data.ccc.vod.object.Series;
import com.normedex.lib.utils.Log;
import com.normedex.lib.vod.view.SeriesMenuListViewV4;

import java.util.ArrayList;
import java.util.HashMap;

import ui.item.MenuItem;
import listener.ActorItemFocusListener;
import listener.PageRefreshListener;

import vod.VodController;

/**
 * @Description 影集類型：顯示左右兩個集數選單，並且動態填入兩個選單的item資料
 * Declaring show called programs in a collection layout
 */
@Deprecated
public class SeriesViewV2 extends LinearLayout {

    private Context context = null;
    /**
     * 元件根入口
     */
    private View rootView = null;
    /**
     * 視圖左側選單及按鈕陣列
     */
    private SeriesMenuListViewV4 leftList = null;
    /**
     * 視圖右側選單及按鈕陣列
     */
    private SeriesMenuListViewV4 rightList = null;
    /**
     * 左側焦點移動listener
     */
    private OnFocusChangeListener leftFocusListener = null;
    /**
     * 右側焦點移動listener
     */
    private OnFocusChangeListener rightFocusListener = null;
    /**
     * 左側點擊事件
     */
    private OnClickListener leftClickListener = null;
    /**
     * 右側點擊事件
     */
    private OnClickListener rightClickListener = null;
    /**
     * 當前焦點所在區域
     */
    private int focusLevel = 0;
    /**
     * 左層焦點
     */
    private View focusedLeftView = null;
    /**
     * 右層焦點
     */
    private View focusedRightView = null;
    /**
     * Marked selected after each successful right-list refill and passed to
     * keyListener.onFocusLost when left or back is pressed on the left list; both fields must be
     * non-null for that hand-off.
     */
    private View highlightView = null;
    private ActorItemFocusListener keyListener = null;
    /**
     * 選單及按鈕資料
     */
    private ArrayList menuItems = new ArrayList();
    /**
     * 季別選單map
     */
    private HashMap seasonItemMap = null;
    /**
     * 頁面資訊
     */
    private ProgramInformation programInfo = null;
    /**
     * 影集資訊
     */
    private Series series = null;

    /**
     * 選單及按鈕更新標誌(是否正在載入資料中)
     */
    private boolean pageRefreshing = false;

    // 左側選單換頁時，鎖住右側選單的焦點
    private final PageRefreshListener leftPageRefreshListener = new PageRefreshListener() {
        @Override
        public void onRefreshStarted() {
            // Blocking descendant focus stops D-pad moves from landing on the right list while the
            // left list's buttons are rebuilt for a new page.
            rightList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        @Override
        public void onRefreshFinished() {
            // FOCUS_AFTER_DESCENDANTS lets the right list's buttons take focus again once the left
            // page is ready.
            rightList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    };
    // 右側選單換頁時，鎖住左側選單的焦點
    private final PageRefreshListener rightPageRefreshListener = new PageRefreshListener() {
        @Override
        public void onRefreshStarted() {
            // Mirror of the left listener: the left list is locked while the right list pages.
            leftList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        @Override
        public void onRefreshFinished() {
            leftList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    };

    /**
     * 選單按鈕填入資料塞給選單
     */
    private boolean populateRightList(ArrayList itemList, Integer selectedIndex) {
        // Null or empty input leaves the right list untouched and returns false, which
        // selectSeasonItem uses to leave the left list where it is.
        if (itemList == null || itemList.isEmpty()) {
            return false;
        }

        // Listeners are detached first so that setData and the page moves below fire no focus
        // callbacks, each of which could otherwise schedule a program load.
        rightList.setOnItemFocusChangeListener(null);
        rightList.setOnItemClickListener(null);
        rightList.setData(itemList);
        rightList.selectFocusedView();
        if (selectedIndex != null) {
            // Moves the list to selectedIndex; the focus listener is reattached before
            // requestFocus so that focusing the target episode runs through rightItemFocusListener
            // and can schedule a load.
            rightList.selectPageSilently(selectedIndex.intValue());
            // getFocusedView may return null here; the resulting exception is caught and printed,
            // and the listeners are still reattached below.
            try {
                rightList.setOnItemFocusChangeListener(rightItemFocusListener);
                View focusedView = rightList.getFocusedView();
                focusedView.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Reattached on every path because the selectedIndex branch may not run; this also
        // restores the click listener that rightItemFocusListener clears.
        rightList.setOnItemFocusChangeListener(rightItemFocusListener);
        rightList.setOnItemClickListener(rightItemClickListener);

        if (highlightView != null && !highlightView.isSelected()) {
            highlightView.setSelected(true);
        }

        // the right focus stays where it was: refresh it without requesting focus
        if (focusedRightView != null && !leftList.hasFocus()) {

            View scanRightMenuButton =  rightList.getFocusedView();

            // If the list's focused button is the cached focusedRightView, the listener is invoked
            // directly; setting isOnChangeSeason first lets the call pass the same-episode guard,
            // so the load is scheduled again although the content id did not change.
            if (scanRightMenuButton != null && scanRightMenuButton.equals(focusedRightView)) {
                isOnChangeSeason = true;
                rightItemFocusListener.onFocusChange(scanRightMenuButton, true);
            }
        }
        return true;
    }

    /**
     * 設置選單
     */
    private boolean selectSeasonItem(int indexProp, int focusNext) {

        int focusIndex = indexProp;
        // With no list under indexProp, nothing changes and false is returned.
        ArrayList newItems = (ArrayList) seasonItemMap.get(Integer.valueOf(focusIndex));
        if (newItems == null) return false;

        // focusNext is clamped to the range 0 to count-1; the up key passes 999, so with 12
        // episodes the previous season opens on item 11, its last, while the down key passes 0 for
        // the first.
        int count = newItems.size();
        if (focusNext >= count) focusNext = count - 1;
        if (focusNext < 0) focusNext = 0;

        // The left list follows only after a successful refill: it moves to indexProp,
        // focusedLeftView is taken from it, and its selection state is refreshed.
        if (populateRightList(newItems, Integer.valueOf(focusNext))) {
            leftList.selectPageSilently(indexProp);
            focusedLeftView = leftList.getFocusedView();
            leftList.selectFocusedView();
            leftList.clearSelected();
            return true;
        }

        return false;
    }

    /**
     * On focus gain a season button refills the right list and positions it on the loaded program
     * if that program is listed; the external leftFocusListener is skipped when the handler
     * returns early for an untagged view or the same season.
     */
    private final OnFocusChangeListener leftItemFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {

                // Last clicked tag
                MenuItem leftLastClickedData = null;

                Object leftLastTag = null;
                if (focusedLeftView != null) {
                    leftLastTag = focusedLeftView.getTag();
                    if (leftLastTag != null && leftLastTag instanceof MenuItem) {
                        leftLastClickedData = (MenuItem) leftLastTag;
                    }
                }
                // Current clicked tag
                MenuItem leftCurrentClickedData = null;
                Object leftCurrentTag = view.getTag();
                if (leftCurrentTag != null && leftCurrentTag instanceof MenuItem) {
                    leftCurrentClickedData = (MenuItem) leftCurrentTag;
                } else {
                    return;
                }
                // Compare
                if (leftLastClickedData != null) {
                    // Comparing MenuItem.index rather than views means refocusing the season
                    // already shown does not rebuild the right list.
                    if (leftLastClickedData.index == leftCurrentClickedData.index) {
                        // same season
                        return;
                    }
                }

                leftList.selectFocusedView();
                // 0 marks the left column as active; rightItemFocusListener sets 1.
                focusLevel = 0;
                focusedLeftView = view;
                // Stays -1 unless the scan below finds the episode matching programInfo.
                int scanIndex = -1;
                // select correct index for right menu
                ArrayList itemList = (ArrayList) seasonItemMap.get(Integer.valueOf(leftCurrentClickedData.index));

                Object clientObject = leftCurrentClickedData.payload;

                Log.debug("SeriesView", "SeriesView LeoTrace onLeftFocus clientObject = " + clientObject);
                // Only a value equal to Boolean.TRUE counts as having seasons; null counts as
                // false.
                boolean hasSeasons = Boolean.TRUE.equals(series.has_seasons);
                // Stays empty unless the payload is a Season; an empty or "null" season string
                // ends the scan at its first step, leaving the right list on item 0.
                String currentSeasonString = "";
                if (clientObject != null && clientObject instanceof Season) {
                    Season season = (Season) clientObject;
                    currentSeasonString = season.season;
                }

                // A null selectedIndex refills the list without requesting focus, so focus stays
                // on the season button.
                populateRightList(itemList, null);
                int itemSize = itemList.size();
                for (int i = 0; i < itemSize; i++) {
                    MenuItem scanRightMenuButton = (MenuItem) itemList.get(i);
                    // Without programInfo there is nothing to match, so the scan ends and the list
                    // falls back to item 0.
                    if (programInfo == null) {
                        break;
                    }
                    // season:
                    if (currentSeasonString != null && !currentSeasonString.equalsIgnoreCase("null") && !currentSeasonString.equalsIgnoreCase("")) {
                        if (scanRightMenuButton == null) {
                            Log.debug("SeriesView", "SeriesView LeoTrace onLeftFocus, scanRightMenuButton = " + scanRightMenuButton);
                            continue;
                        }
                        Object parentDataObj = scanRightMenuButton.payload;
                        if (parentDataObj == null || !(parentDataObj instanceof Episode)) {
                            Log.debug("SeriesView",	"SeriesView LeoTrace onLeftFocus, clientObject = " + parentDataObj);
                            continue;
                        }
                        Episode programItemData = (Episode) parentDataObj;
                        String thisContentId = programInfo.content_id;
                        String thisSeason = programInfo.season;
                        // && binds tighter than ||, so this matches when the content ids agree and
                        // either the series has no seasons or the focused season equals
                        // programInfo.season; with has_seasons true, season "2" focused,
                        // programInfo.season "2" and a matching id at i = 3, scanIndex becomes 3.
                        if (programItemData.content_id.equalsIgnoreCase(thisContentId) && hasSeasons == false
                                || programItemData.content_id.equalsIgnoreCase(thisContentId)
                                && hasSeasons && currentSeasonString.equalsIgnoreCase(thisSeason)
                                ) {
                            scanIndex = i;
                            break;
                        }
                    } else {
                        Log.debug("SeriesView", "SeriesView LeoTrace onLeftFocus, currentSeasonString = " + currentSeasonString);
                        break;
                    }
                } // end for

                if (scanIndex != -1) {

                    rightList.selectFocusedView();
                    rightList.selectPageSilently(scanIndex);
                    rightList.clearSelected();
                } else {
                    rightList.selectPageSilently(0);
                    rightList.selectFocusedView();
                }
                // Clearing the cache makes the next right key focus the list's current button and
                // keeps the next episode focus from being treated as a repeat.
                focusedRightView = null;
            } // if(hasFocus)

            if (leftFocusListener != null) leftFocusListener.onFocusChange(view, hasFocus);
        }
    };

    /**
     * On focus gain an episode is recorded and a debounced load of its content id is scheduled;
     * the external rightFocusListener is skipped whenever the handler returns early.
     */
    private final OnFocusChangeListener rightItemFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // Last clicked tag
                MenuItem rightLastClickedData = null;
                Object rightLastTag = null;
                if (focusedRightView != null) {
                    rightLastTag = focusedRightView.getTag();
                    Log.debug("SeriesView", "SeriesView LeoTrace rightFocus, rightLastTag = " + rightLastTag);
                    if (rightLastTag != null && rightLastTag instanceof MenuItem) {
                        rightLastClickedData = (MenuItem) rightLastTag;
                    }
                }
                // Current clicked tag
                MenuItem rightCurrentClickedData = null;
                Object rightCurrentTag = view.getTag();
                if (rightCurrentTag != null && rightCurrentTag instanceof MenuItem) {
                    rightCurrentClickedData = (MenuItem) rightCurrentTag;
                } else {
                    return;
                }
                // Compare
                Object last = null, current = null;
                // A repeat is the same list index carrying an Episode with the same content id,
                // compared case-insensitively; it returns without reloading unless
                // populateRightList set isOnChangeSeason.
                if (rightLastClickedData != null && rightLastClickedData.index == rightCurrentClickedData.index) {
                    last = rightLastClickedData.payload;
                    current = rightCurrentClickedData.payload;
                    if (last != null && last instanceof Episode &&
                            current != null && current instanceof Episode) {
                        Episode lastEpisode = (Episode) last;
                        Episode currentEpisode = (Episode) current;
                        if (lastEpisode.content_id.equalsIgnoreCase(currentEpisode.content_id) && isOnChangeSeason == false) {


                            Log.debug("SeriesView", "SeriesView LeoTrace block loading, last content_id = "
                                    + lastEpisode.content_id
                                    + ", current episode_name = " + currentEpisode.content_id
                                    + ", isOnChangeSeason = " + isOnChangeSeason);
                            return;
                        }
                    }
                }
                // The flag is one-shot: it is cleared as soon as a focus is let through.
                isOnChangeSeason = false;// reset
                leftList.clearSelected();
                rightList.selectFocusedView();

                focusLevel = 1;
                focusedRightView = view;
                Object payload = rightCurrentClickedData.payload;
                // Non-Episode payloads stop here, after the caches are updated but before any load
                // is scheduled.
                if (payload == null || !(payload instanceof Episode)) return;
                Episode data = (Episode) payload;
                currentContentId = data.content_id;
                // Clicks are ignored from here until populateRightList or
                // setRightMenuButtonDataList reattaches rightItemClickListener.
                rightList.setOnItemClickListener(null);
                // Removing the pending runnable before posting debounces fast scrolling: passing
                // three episodes 300 ms apart loads only the last, once it has held focus for 500
                // ms.
                handler.removeCallbacks(fetchRunnable);
                handler.postDelayed(fetchRunnable, 500);
            }
            if (rightFocusListener != null) rightFocusListener.onFocusChange(view, hasFocus);
        }
    };


    /**
     * Set just before populateRightList calls the focus listener by hand, so that call bypasses
     * the same-episode guard.
     */
    private boolean isOnChangeSeason = false;
    /**
     * Written on each accepted episode focus and read when fetchRunnable fires, so the load always
     * uses the latest focused episode.
     */
    private String currentContentId = "";
    /**
     * Bound to the main looper, so both runnables run on the UI thread with the focus and key
     * callbacks that post and cancel them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 影集資料刷新器
     */
    private final Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            // Each load restarts a 2000 ms window, since the pending reset is removed before
            // reposting; during it, left or back on the left list is swallowed.
            pageRefreshing = true;
            handler.removeCallbacks(resetRefreshRunnable);
            handler.postDelayed(resetRefreshRunnable, 2000L);
            VodController.getInstance().loadProgram(currentContentId);
        }
    };

    /**
     * 影集資料重置執行
     */
    private final Runnable resetRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            pageRefreshing = false;
        }
    };

    // Click Listener
    private final OnClickListener leftItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (leftClickListener != null) leftClickListener.onClick(view);
        }
    };

    private final OnClickListener rightItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (rightClickListener != null) rightClickListener.onClick(view);
        }
    };
    //Constructor
    public SeriesViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater mInflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this LinearLayout, so both
        // lists are found through rootView.
        rootView = mInflater.inflate(R.layout.vod_series_view, this);
        leftList  = (SeriesMenuListViewV4) rootView.findViewById(R.id.series_left_list);
        rightList = (SeriesMenuListViewV4) rootView.findViewById(R.id.series_right_list);

        // Each list locks the other's focus while it pages.
        leftList.setOnPageRefreshListener(leftPageRefreshListener);
        rightList.setOnPageRefreshListener(rightPageRefreshListener);

        seasonItemMap = new HashMap();
    }

    /**
     * Returning true swallows a key; anything not consumed goes to the normal LinearLayout
     * dispatch, so ordinary focus moves inside each list still happen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        int action = event.getAction();
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                //up
                if (rightList.hasFocus() && rightList.isFirstPage()) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (focusedLeftView != null && focusedLeftView.getTag() != null) {
                            if (focusedLeftView.getTag() instanceof MenuItem) {
                                int focusPosition = ((MenuItem) focusedLeftView.getTag()).index;
                                // Season 0 wraps to menuItems.size() - 1, the last season; with
                                // menuItems empty that is -1, which has no entry in seasonItemMap,
                                // so the key is not consumed.
                                if (focusPosition - 1 >= 0) {
                                    // selectSeasonItem clamps 999 to the last episode of the
                                    // previous season.
                                    if (selectSeasonItem(focusPosition - 1, 999)) {
                                        return true;//don't trigger focus change
                                    }
                                } else {
                                    if (selectSeasonItem(menuItems.size() - 1, 999)) {
                                        return true;//don't trigger focus change
                                    }
                                }
                            }
                        }
                    }

                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                //down
                if (rightList.hasFocus() && rightList.isLastPage()) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (focusedLeftView != null && focusedLeftView.getTag() != null) {
                            if (focusedLeftView.getTag() instanceof MenuItem) {
                                int focusPosition = ((MenuItem) focusedLeftView.getTag()).index;
                                // Past the last season this wraps to season 0, opening on its
                                // first episode.
                                if (focusPosition + 1 < menuItems.size()) {
                                    if (selectSeasonItem(focusPosition + 1, 0)) {
                                        return true;//don't trigger focus change
                                    }
                                } else {
                                    if (selectSeasonItem(0, 0))
                                        return true;//don't trigger focus change
                                }
                            }
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                // With no remembered episode, right moves to the right list's current button and
                // is consumed only if that button exists.
                if (leftList.hasFocus() && focusedRightView == null) {
                    View rightFocusedView = rightList.getFocusedView();
                    if (rightFocusedView != null) {
                        rightFocusedView.requestFocus();
                        consumed = true;
                        break;
                    }
                    break;
                } else if (leftList.hasFocus() && focusedRightView != null) {
                    // Otherwise focus returns to the cached episode and the left list's selection
                    // mark is cleared.
                    focusedRightView.requestFocus();
                    leftList.clearSelected();
                    consumed = true;
                    break;
                }

                // Right inside the episode list is swallowed so focus cannot leave the view to the
                // right.
                if (rightList.hasFocus()) {
                    consumed = true;
                    break;
                }
                break;


            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_BACK:
                // On the left list, left and back reach keyListener only when highlightView and
                // keyListener are both set; otherwise they go to normal dispatch.
                if (leftList.hasFocus()) {
                    if (highlightView != null && keyListener != null) {
                        leftList.clearSelected();
                        if (action == KeyEvent.ACTION_DOWN) {
                            // During the pageRefreshing window the key is swallowed without
                            // calling onFocusLost.
                            if (pageRefreshing) {
                                consumed = true;
                                break;
                            }
                            keyListener.onFocusLost(highlightView);
                        }
                        consumed = true;
                    }
                    break;
                } else if (rightList.hasFocus()) {
                    // From the episode list, focus returns to the cached season button, falling
                    // back to the left list's selected and then focused view when none is cached.
                    rightList.clearSelected();
                    if (focusedLeftView == null) {
                        View focusedView = leftList.getSelectedView();
                        if (focusedView == null) {
                            focusedView = leftList.getFocusedView();
                            if (focusedView != null) focusedLeftView = focusedView;
                        } else {
                            focusedLeftView = focusedView;
                        }
                    }
                    if (focusedLeftView != null) focusedLeftView.requestFocus();
                }
                // Reached whenever the left list lacks focus, so left and back are consumed there
                // even when neither list has focus.
                consumed = true;
                break;
        }
        if (consumed) return true;
        return super.dispatchKeyEvent(event);
    }

    /**
     * 取得目前選擇的季相/集數左右選單設置元件
     */
    public View getFocusedLeftView() {
        // Refreshes the cache from the left list, so later key handling starts from the list's
        // current button.
        focusedLeftView = leftList.getFocusedView();
        return focusedLeftView;
    }

    /**
     * 取得目前選擇的季相/集數左右選單設置元件
     */
    public View getFocusedRightView() {
        // Caches and returns the right list's selected button, which may be null.
        focusedRightView = rightList.getSelectedView();
        if (focusedRightView == null) {
            rightList.clearSelected();
            rightList.getSelectedView();
        }
        return focusedRightView;
    }

    /**
     * 左側按鈕及選單的資料不會被套用
     *
     * @param itemDatas 選單及按鈕的資料
     */
    public void setLeftMenuButtonDataList(ArrayList<MenuItem> itemDatas) {
        if (itemDatas == null || itemDatas.isEmpty()) return;
    }

    /**
     * 設置左側按鈕的點擊事件
     *
     * @param onClickListener 點擊事件監聽物件
     */
    public void setOnLeftClickListener(OnClickListener onClickListener) {
        this.leftClickListener = onClickListener;
    }

    /**
     * 設置左側選單的焦點移動監聽
     */
    public void setOnLeftMenuFocusListener(OnFocusChangeListener onMenuFocusListener) {
        this.leftFocusListener = onMenuFocusListener;
    }

    /**
     * 設置右側按鈕監聽
     */
    public void setOnRightClickListener(OnClickListener onClickListener) {
        this.rightClickListener = onClickListener;
    }

    /**
     * 設置右側選單的焦點移動監聽
     */
    public void setOnRightMenuFocusListener(OnFocusChangeListener onMenuFocusListener) {
        this.rightFocusListener = onMenuFocusListener;
    }

    /**
     * 設置右側選單及按鈕的資料
     */
    public void setRightMenuButtonDataList(ArrayList<MenuItem> itemDatas) {
        // Null or empty data is ignored, keeping the current episodes.
        if (itemDatas == null || itemDatas.isEmpty()) return;
        // Unlike populateRightList, old buttons are cleared explicitly and the list is not moved
        // to a chosen index.
        rightList.clearButtons();
        rightList.setData(itemDatas);
        rightList.setOnItemFocusChangeListener(rightItemFocusListener);
        rightList.setOnItemClickListener(rightItemClickListener);
        // The cached right view becomes whatever button the list reports as focused after the
        // refill.
        focusedRightView = rightList.getFocusedView();
    }
}

/*
 * Builds a TV-style filter panel: a vertical list of titled rows, each row a horizontal list of
 * selectable options, with one chosen option tracked per row. setData drops titles that have no
 * options, then installs a TitleAdapter, which creates a RowAdapter for each row it binds. After
 * the first layout it marks each attached row's first option as selected and focuses row 0. Clicks
 * and focus changes from every option come back to this view, which updates the per-row selection
 * in selectedItems and itemViews before passing the event on to the listeners set from outside.
 * Progress-bar changes are posted to the main thread, so callers on other threads can use them.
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
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.js.litv.home.R;
import com.normedex.lib.utils.Log;
import app.viewid.ViewIdGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterView extends RelativeLayout implements View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Root returned by inflating the panel layout into this view; since the layout is attached to
     * this, it is this view itself, and the child lookups below search its subtree.
     */
    private View panelView = null;

    private TextView exitButton = null;

    /**
     * Outer list; its children are row containers created by TitleAdapter.
     */
    private RecyclerView verticalRecyclerView = null;

    private LinearLayoutManager layoutManager = null;

    private ProgressBar progressBar = null;

    /**
     * Listeners from outside; they are called after this view has done its own focus and click
     * handling.
     */
    private View.OnFocusChangeListener focusChangeListener = null;
    private View.OnClickListener clickListener = null;

    private OnVisibilityListener visibilityListener = null;

    //儲存filter point key:title index, value:filter point
    private HashMap selectedItems = null;
    //儲存item view key:item(filterPoint), value:view
    private HashMap itemViews = null;


    /**
     * Bound to the main looper so that posted progress-bar changes run on the UI thread, whichever
     * thread posts them.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * X position of the option that last gained focus; onFocusChange uses it to pick the option in
     * a newly focused row that lines up most closely with it.
     */
    private float lastViewX = 0;

    /**
     * Set from outside; getFilterProgramCountTitle clears it whenever no non-default option is
     * selected.
     */
    private String programCountTitle = "";

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    /**
     * The inner RowAdapter and TitleAdapter read getContext(), so this setup runs only after super
     * has stored the context.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        panelView = inflater.inflate(R.layout.vod_filter_panel, this);
        exitButton = (TextView) panelView.findViewById(R.id.vod_filter_panel_exit);
        verticalRecyclerView = (RecyclerView) panelView.findViewById(R.id.vod_filter_panel_vertical_recycler_view);
        progressBar = (ProgressBar) panelView.findViewById(R.id.progressBar);
        layoutManager = new LinearLayoutManager(getContext());
        verticalRecyclerView.setLayoutManager(layoutManager);
        // When the outer list itself takes focus, onFocusChange passes that focus on to one of its
        // child rows.
        verticalRecyclerView.setOnFocusChangeListener(this);

        selectedItems = new HashMap();
        itemViews = new HashMap();
    }

    /**
     * Back on key-down hides the panel and is consumed; the matching key-up is not intercepted and
     * goes through super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        int action = event.getAction();

        if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            setVisibility(View.GONE);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Treats null the same as an empty list.
     */
    private boolean isEmptyList(List list) {

        if (isNull(list)) {
            return true;
        }

        return list.isEmpty();
    }

    private boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Posted rather than applied directly, so a showProgressBar call followed by this one takes
     * effect in the order they were posted.
     */
    public void hideProgressBar() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns one item per row whose choice is not column 0, which is the choice setData marks by
     * default, except that a row titled "sort" is included even at column 0. Order follows HashMap
     * iteration, not row order.
     */
    public ArrayList<FilterItem> getCurrentSelectedFilterItemForUI() {
        ArrayList<FilterItem> returnFilterItem = new ArrayList<FilterItem>();

        if (selectedItems.isEmpty()) {
            return returnFilterItem;
        }

        for (Map.Entry item : (Set<Map.Entry>) selectedItems.entrySet()) {
            FilterItem filterItem = (FilterItem) item.getValue();
            if (filterItem.columnIndex <= 0 && !filterItem.title.equalsIgnoreCase("sort")) {
                continue;
            }
            returnFilterItem.add(filterItem);
        }
        return returnFilterItem;
    }

    /**
     * With no non-default choices the stored title is reset to "" and stays empty until
     * setFilterProgramCountTitle is called again.
     */
    public String getFilterProgramCountTitle() {
        ArrayList<FilterItem> filterItems = getCurrentSelectedFilterItemForUI();
        if (filterItems == null || filterItems.isEmpty()) {
            programCountTitle = "";
        }
        return programCountTitle;
    }

    /**
     * Overwrites the previous choice for the row; the old item's entry in itemViews is left in
     * place.
     */
    private void storeItem(int rowIndex, FilterItem filterItem, View view) {
        selectedItems.put(rowIndex, filterItem);
        itemViews.put(filterItem, view);
    }

    /**
     * Only works after setData's first layout or a click has stored a choice for row 0; otherwise
     * nothing happens.
     */
    public void requestFocusOnFirstItem() {

        if (selectedItems.isEmpty()) {
            return;
        }

        FilterItem filterItem = (FilterItem) selectedItems.get(0);
        if (filterItem == null) {
            return;
        }

        View view = (View) itemViews.get(filterItem);
        if (view == null) {
            return;
        }

        view.requestFocus();
    }

    public void setOnItemFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setFilterProgramCountTitle(String filterProgramCountTitle) {
        this.programCountTitle = filterProgramCountTitle;
    }

    public void setOnVisibilityListener(OnVisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * The listener is told before super applies the change, so during the callback getVisibility
     * still reports the old state.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }

        super.setVisibility(visibility);
    }

    public void showProgressBar() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only the stored choices are dropped; views already marked selected keep that state until
     * they are rebound or clicked.
     */
    public void clearSelection() {
        selectedItems.clear();
        itemViews.clear();
    }

    /**
     * titleFields is changed in place: titles whose entry in titleFieldMap is null or empty are
     * removed from the caller's list. Each remaining title maps to an ArrayList of FilterItem
     * objects.
     */
    public void setData(ArrayList titleFields, HashMap titleFieldMap) {

        clearSelection();

        final int selectionDefaultIndex = 0;

        // Removing the old adapter first means no stale rows stay visible or focusable while the
        // new data loads.
        verticalRecyclerView.setAdapter(null);

        // On either early return below, the progress bar stays visible, because only the layout
        // listener hides it.
        showProgressBar();

        Log.debug("FilterView", "FilterView setData ");

        if (isEmptyList(titleFields)) {
            Log.debug("FilterView", "FilterView setData fail empty");
            return;
        }

        if (titleFieldMap == null || titleFieldMap.isEmpty()) {
            Log.debug("FilterView", "FilterView setData fail titleFieldMap empty");
            return;
        }

        final ArrayList titlesCopy = new ArrayList();
        final ArrayList removedTitles = new ArrayList();

        //Remove title field without item fields
        {
            // Removal happens in a second pass so that titleFields is not changed while the index
            // loop is still running over it.
            int size = titleFields.size();
            for (int index = 0; index < size; index++) {

                String titleField = (String) titleFields.get(index);
                ArrayList itemFields = (ArrayList) titleFieldMap.get(titleField);
                if (isEmptyList(itemFields)) {
                    removedTitles.add(titleField);
                }
            }

            if (!removedTitles.isEmpty()) {
                int removeSize = removedTitles.size();
                for (int removeIndex = 0; removeIndex < removeSize; removeIndex++) {
                    // Casting to String selects remove(Object), so a title is removed by value
                    // rather than treated as an index.
                    titleFields.remove((String) removedTitles.get(removeIndex));
                }
            }
        }

        TitleAdapter adapter = new TitleAdapter(titleFields, titleFieldMap);
        verticalRecyclerView.setAdapter(adapter);

        // Taken after filtering, so its size is the number of rows the adapter shows.
        titlesCopy.addAll(titleFields);

        // Rows exist as views only after layout, so default selection waits for the next global
        // layout pass.
        verticalRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed on the first call, so the defaults are applied once per setData call and
                // not on later layouts.
                verticalRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                hideProgressBar();

                int copyTitleSize = titlesCopy.size();
                for (int rowIndex = 0; rowIndex < copyTitleSize; rowIndex++) {
                    RecyclerView firstTimeSearchRow = findRowRecyclerView(rowIndex);
                    Log.debug("FilterView", "FilterView firstTimeSearchRow : " + firstTimeSearchRow);
                    if (firstTimeSearchRow == null) {
                        continue;
                    }

                    // Rows that are not attached are skipped and get no stored choice, so bindItem
                    // later leaves all of their options unselected.
                    int itemCount = firstTimeSearchRow.getChildCount();
                    if (itemCount <= 0) {
                        continue;
                    }

                    // Child 0 is the first laid-out option, which on this first layout is column
                    // 0.
                    View view = firstTimeSearchRow.getChildAt(selectionDefaultIndex);
                    view.setSelected(true);

                    if (rowIndex == 0) {
                        view.requestFocus();
                    }

                    // A view whose tag is not a FilterItem throws ClassCastException here, and
                    // that row is skipped without storing anything.
                    try {
                        FilterItem filterItem = (FilterItem) view.getTag();
                        FilterView.this.storeItem(rowIndex, filterItem, view);
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        });
    }

    /**
     * Forwards focus that lands on a row or the outer list to the child nearest lastViewX.
     * Example: lastViewX 300 and children at x 0, 200 and 400 give distances 300, 100 and 100.
     * Both 100 values share one Float key, so the later child (x 400) wins and takes focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (view instanceof RecyclerView) {
                //focus the child whose x position is nearest to the last focused item
                RecyclerView vg = (RecyclerView) view;
                try {
                    ArrayList<Float> distances = new ArrayList<Float>();
                    HashMap childByDistance = new HashMap();
                    int childVCount = vg.getChildCount();
                    for (int i = 0; i < childVCount; i++) {
                        View vgchild = vg.getChildAt(i);
                        float distance = Math.abs(vgchild.getX() - lastViewX);
                        distances.add(distance);
                        childByDistance.put(distance, vgchild);
                    }
                    // An empty child list makes Collections.min throw NoSuchElementException,
                    // which the catch below logs.
                    float min = Collections.min(distances);
                    ((View) childByDistance.get(min)).requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (view instanceof TextView) {
                Object data = view.getTag();
                // Recorded for both gained focus and a tag of any type, so the next row entered
                // lines up with this option.
                lastViewX = view.getX();
                Log.info("FilterView", "FilterView KenTrace lastViewX = " + lastViewX);
                if (data instanceof FilterItem) {
                    FilterItem filterItem = (FilterItem) data;
                    // The first option points its left neighbour at itself, so pressing left there
                    // keeps focus in place. The other options clear the setting and use the
                    // default search.
                    if (filterItem.columnIndex == 0) {
                        view.setNextFocusLeftId(view.getId());
                    } else {
                        view.setNextFocusLeftId(View.NO_ID);
                    }
                }
            }
        }

        // Called for focus loss as well as gain, and after the handling above.
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    /**
     * Selection in a row is exclusive: the clicked option is stored for its row, every attached
     * option in that row is unselected, and then the clicked one is selected and focused.
     */
    @Override
    public void onClick(View view) {

        // Shown before the click is passed on; this view never hides it in response to a click.
        showProgressBar();

        Object data = view.getTag();
        if (!isNull(data) && (data instanceof FilterItem)) {
            FilterItem filterItem = (FilterItem) data;
            int rowIndex = filterItem.rowIndex;

            storeItem(rowIndex, filterItem, view);

            //清除舊預設選取
            try {
                // Only attached children are unselected; a detached option drops its old selected
                // state when bindItem rebinds it.
                RecyclerView parentRecyclerView = findRowRecyclerView(rowIndex);
                if (parentRecyclerView != null) {
                    int itemCount = parentRecyclerView.getChildCount();
                    for (int i = 0; i < itemCount; i++) {
                        View child = parentRecyclerView.getChildAt(i);
                        if (child.isSelected()) {
                            child.setSelected(false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!view.hasFocus()) {
                view.requestFocus();
            }

            //設預設選取
            view.setSelected(true);
        }

        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * Returns the first direct RecyclerView child of the row container at that position.
     */
    private RecyclerView findRowRecyclerView(int rowIndex) {
        int rowRecyclerSize = layoutManager.getItemCount();
        // The row is looked up by its adapter position among the rows currently laid out. A row
        // that is not attached yields null.
        if (rowIndex >= rowRecyclerSize) {
            return null;
        }

        // The cast needs the row layout's root to be a LinearLayout.
        LinearLayout rowContainer = (LinearLayout) layoutManager.findViewByPosition(rowIndex);
        if (rowContainer == null) {
            return null;
        }

        int rowContainerChildCount = rowContainer.getChildCount();
        for (int rowContainerIndex = 0; rowContainerIndex < rowContainerChildCount; rowContainerIndex++) {
            View rowContainerChild = rowContainer.getChildAt(rowContainerIndex);
            if (rowContainerChild instanceof RecyclerView) {
                return (RecyclerView) rowContainerChild;
            }
        }

        return null;
    }

    /**
     * rowIndex and columnIndex stay at -1 until a RowAdapter assigns them from the item's
     * position.
     */
    public static class FilterItem {
        public int rowIndex = -1;
        public int columnIndex = -1;
        public String title = "";
        public String subtitle = "";
        public String label = "";
        public Object data = null;
    }

    /**
     * Adapter for one row's options; its items are the FilterItem objects from the map given to
     * setData.
     */
    public class RowAdapter extends RecyclerView.Adapter<RowAdapter.ItemViewHolder> {

        private ArrayList items = null;
        private int rowIndex = 0;
        private LayoutInflater inflater = null;

        /**
         * Indices are written onto the shared FilterItem objects, and each new adapter for the row
         * rewrites them.
         */
        public RowAdapter(int rowIndex, ArrayList items) {
            this.items = items;

            //FilterItem.columnIndex and FilterItem.rowIndex need to init, if generate directly by api
            int itemsSize = items.size();
            for (int itemIndex = 0; itemIndex < itemsSize; itemIndex++) {
                FilterItem item = (FilterItem) items.get(itemIndex);
                item.columnIndex = itemIndex;
                item.rowIndex = rowIndex;
            }

            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.rowIndex = rowIndex;
        }

        /**
         * Layout params set here are replaced in bindItem by params sized from the label.
         */
        @Override
        public RowAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.vod_filter_panel_row_item, parent, false);


            ItemViewHolder holder = new ItemViewHolder(view);
            int itemLength2Width = (int) getResources().getDimension(R.dimen.vod_filter_panel_row_item_length_2_width);
            int itemHeight = (int) getResources().getDimension(R.dimen.vod_filter_panel_row_title_height);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, itemHeight);

            view.setLayoutParams(layoutParams);

            return holder;
        }

        /**
         * Every property is reset on each bind because holders are recycled between options.
         */
        public void bindItem(ItemViewHolder holder, int position) {

            TextView itemText = holder.itemText;
            int itemLength2Width = (int) getResources().getDimension(R.dimen.vod_filter_panel_row_item_length_2_width);
            int itemHeight = (int) getResources().getDimension(R.dimen.vod_filter_panel_row_title_height);

            FilterItem item = (FilterItem) items.get(position);
            // Trimmed before measuring, so surrounding spaces do not change the width rule below.
            String label = item.label.trim();

            itemText.setNextFocusRightId(View.NO_ID);
            itemText.setText(label);
            itemText.setTag(item);
            itemText.setSelected(false);

            // The id comes from the row and column, e.g. row 2, column 5 gives key "2_5", so a
            // rebound option gets the same id and the focus links that refer to it stay valid.
            final int itemId = ViewIdGenerator.getInstance().getOrCreateId(rowIndex + "_" + position);
            itemText.setId(itemId);

            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemLength2Width, itemHeight);

            // A label of exactly two characters, such as "ab", gets the fixed width; "abc" wraps
            // its content. An empty label keeps the fixed width set in the constructor above.
            if (label != null && !label.equalsIgnoreCase("")) {
                params.width = label.length() != 2 ? RecyclerView.LayoutParams.WRAP_CONTENT : itemLength2Width;
                params.height = itemHeight;
            }
            itemText.setLayoutParams(params);

            android.util.Log.d("FilterView", "FilterView onBindViewHolder ( position : " + position + ")");

            // The last option points its right neighbour at itself, so pressing right at the end
            // of a row keeps focus in place.
            if (position == items.size() - 1) {
                itemText.setNextFocusRightId(itemText.getId());
            }

            // Restores the stored choice when a row is rebound by matching columnIndex, not the
            // item instance.
            FilterItem selectedItem = (FilterItem) FilterView.this.selectedItems.get(rowIndex);
            if (selectedItem == null) {
                //all selected, don't set selected to any item
                return;
            }

            if (item.columnIndex == selectedItem.columnIndex) {
                android.util.Log.d("FilterView", "FilterView matched filter " + item.label + ", " + selectedItem.label);
                itemText.setSelected(true);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Both attach and detach only forward to the default RecyclerView behaviour.
         */
        @Override
        public void onViewAttachedToWindow(ItemViewHolder holder) {
            attachItem(holder);
        }

        public void attachItem(ItemViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ItemViewHolder holder) {
            detachItem(holder);
        }

        public void detachItem(ItemViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView itemText = null;

            public ItemViewHolder(View itemView) {
                super(itemView);

                itemText = (TextView) itemView.findViewById(R.id.vod_filter_panel_row_item);
                itemText.setOnClickListener(FilterView.this);
                itemText.setOnFocusChangeListener(FilterView.this);
            }
        }
    }

    /**
     * Adapter for the outer list: one row per title, with options looked up by title in the map.
     */
    public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleViewHolder> {

        private ArrayList titles = null;
        private HashMap items = null;
        private LayoutInflater inflater = null;

        public TitleAdapter(ArrayList titles, HashMap items) {
            this.titles = titles;
            this.items = items;

            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root's XML layout params are not applied;
            // bindTitleRow sets the widths to MATCH_PARENT later.
            View view = inflater.inflate(R.layout.vod_filter_panel_row, null);
            TitleViewHolder holder = new TitleViewHolder(view);

            return holder;
        }

        /**
         * Each bind makes a new RowAdapter, which resets the row's options and their indices for
         * this position.
         */
        public void bindTitleRow(final TitleViewHolder holder, final int position) {
            holder.titleView.setText((CharSequence) titles.get(position));
            holder.rowRecyclerView.setAdapter(new RowAdapter(position, (ArrayList) items.get(titles.get(position))));
            holder.rowRecyclerView.setOnFocusChangeListener(FilterView.this);
            // The row list's tag holds its row position as an Integer.
            holder.rowRecyclerView.setTag(Integer.valueOf(position));

            try {
                // The parent is the row container from the row layout.
                final ViewGroup parent = (ViewGroup) holder.rowRecyclerView.getParent();
                if (parent != null) {
                    // A one-shot listener is added on each bind; it removes itself after the next
                    // layout pass in which it has widened the container and the row list.
                    parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
                            if (parentParams != null) {
                                parentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                parent.setLayoutParams(parentParams);
                            }

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rowRecyclerView.getLayoutParams();
                            if (params != null) {
                                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                holder.rowRecyclerView.setLayoutParams(params);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.info("FilterView", "FilterView KenTrace setLayoutParam exception, e : " + e.getMessage());
            }
        }

        @Override
		public void onBindViewHolder(TitleViewHolder holder, int position) {
            bindTitleRow(holder, position);
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }

        /**
         * Each row gets its own horizontal layout manager, so every row scrolls on its own.
         */
        public class TitleViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public RecyclerView rowRecyclerView = null;

            public TitleViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.vod_filter_panel_row_title);
                rowRecyclerView = (RecyclerView) itemView.findViewById(R.id.horizontal_recycler_view);
                LinearLayoutManager rowLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                rowRecyclerView.setLayoutManager(rowLayoutManager);
            }
        }
    }

    /**
     * Receives the requested visibility before it is applied to the panel.
     */
    public interface OnVisibilityListener {
        public void onVisibilityChanged(int visibility);
    }

}

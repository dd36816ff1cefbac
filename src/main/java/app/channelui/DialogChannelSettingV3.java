/*
 * Builds a two-column settings dialog driven by DPAD keys. The left column pages through
 * OptionGroup entries six at a time, plus one trailing exit entry, and the right column pages
 * through the OptionItem list of the focused group. setData stores the groups, resets both columns
 * and fills the first left page; focus listeners are attached only then. Left focus changes pick
 * the current group and rebuild the right page, and dispatchKeyEvent turns DPAD up/down on the
 * first or last of the six fixed slots into page turns. Both columns share page index and count
 * fields and the arrow views, and every key event restarts a ten-second auto-dismiss timer.
 */
package app.channelui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.normedex.lib.channel.ui.view.dialog.DialogChannelSettingV2_LeftItem;
import com.normedex.lib.channel.ui.view.dialog.DialogChannelSettingV2_RightItem;
import com.normedex.lib.utils.Log;

import app.res.ChannelListLayouts;
import res.ResDimens;
import app.res.ResIds;

import dialog.AppDialog;

import java.util.ArrayList;

/**
 * 頻道設定選單：左側為選項群組，右側為所選群組的選項
 */
public class DialogChannelSettingV3 extends AppDialog
{
    private final String logTag = "DialogChannelSettingV3";
    private Context context = null;
    private LinearLayout leftContainer = null;
    /**
     * dispatchKeyEvent uses these containers to tell which column holds focus, and the right one
     * is hidden whenever the current group has no options to show.
     */
    private LinearLayout rightContainer = null;
    //
    // data model
    //
    private ArrayList groups = null; // group list
    /**
     * Holds the six fixed left slot views in constructor order, so an index here is an on-screen
     * slot, not a group index; group i sits in slot i - leftPageIndex * 6.
     */
    private ArrayList leftItems = null; // left V2 items
    /**
     * Holds the six fixed right slot views, indexed the same way against the current group's
     * option list and rightPageIndex.
     */
    private ArrayList rightItems = null; // right V2 items
    /**
     * Set by the caller; the internal click listeners forward to these, so they can be replaced at
     * any time, and while one is null its clicks do nothing.
     */
    private View.OnClickListener leftClickCallback = null;
    private View.OnClickListener rightClickCallback = null;
    //
    // cache
    //
    private OptionGroup currentGroup = null; // current group
    /**
     * The left slot whose group fills the right column; it stays marked as selected while focus is
     * in the right column and is the target of right-to-left focus moves.
     */
    private DialogChannelSettingV2_LeftItem selectedLeftItem = null;
    private DialogChannelSettingV2_RightItem selectedRightItem = null;
    private ImageView leftUpArrow = null;
    private ImageView leftDownArrow = null;
    private ImageView rightUpArrow = null;
    private ImageView rightDownArrow = null;
    /**
     * Page state per column: count is the number of six-slot pages and index the zero-based page
     * shown; the left count includes one extra entry for the exit option.
     */
    private int leftPageCount = 0;
    private int leftPageIndex = 0;
    private int rightPageCount = 0;
    private int rightPageIndex = 0;
    //
    private final int dismissDelayMillis = 10000;
    //
    private final View.OnFocusChangeListener leftFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only focus gain is handled; losing focus leaves highlight state to whichever view
            // gains focus next.
            if (hasFocus) {
                OptionGroup group = findGroupFromView(view);
                if (group == null) {
                    selectedLeftItem = (DialogChannelSettingV2_LeftItem) view;
                    currentGroup = (OptionGroup) selectedLeftItem.getTag(); // NOTE: currentGroup is null
                    
                    resetRightItems(); // hide all options items
                    deselectLeftItems(); // make sure 2x focus are not shown
                    
                    // The focused slot already shows focus, so its selected state is cleared to
                    // avoid a second highlight on the same slot.
                    if (view.isSelected()) {
                        view.setSelected(false);
                    }
                    
                    return;
                }
                
                //
                // check the correct left item
                //
                ArrayList items = group.items;
                // A group with no options, such as the exit entry built by addLeftItem, becomes
                // current but leaves the right column hidden, so there is nothing to move right
                // into.
                if (items == null || items.isEmpty()) {
                    //
                    // show nothing on this option group
                    //
                    // set the current group
                    selectedLeftItem = (DialogChannelSettingV2_LeftItem) view;
                    currentGroup = (OptionGroup) selectedLeftItem.getTag();
                    
                    resetRightItems(); // hide all options items
                    deselectLeftItems(); // make sure only one focus left option can be shown
                    
                    if (view.isSelected()) {
                        view.setSelected(false);
                    }
                }
                else {
                    //
                    // update Left item when got focused
                    //
                    if (view.equals(selectedLeftItem)) {
                        // Refocusing the current slot, typically when coming back from the right
                        // column, keeps the right page and its page index as they were.
                        return;
                    }
                    
                    deselectLeftItems();
                    if (view.isSelected()) {
                        view.setSelected(false);
                    }
                    
                    // Focusing a different group rebuilds the right column from its first page.
                    selectLeftItem(view, group);
                }
            }
        }
    };
    
    private final View.OnFocusChangeListener rightFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Focus in the right column keeps the owning left slot highlighted and points this
            // slot's left move back to it; this also covers right slot 0, which selectLeftItem
            // does not link leftward.
            if (hasFocus) {
                // update current focused right item
                selectedRightItem = (DialogChannelSettingV2_RightItem) view;
                // fix left selected item
                if (selectedLeftItem != null) {
                    deselectLeftItems();
                    selectedLeftItem.setSelected(true);
                    view.setNextFocusLeftId(selectedLeftItem.getId());
                }
            }
        }
    };
    
    private final View.OnClickListener leftClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Forwarding through a fixed listener lets the callback be swapped after the slots are
            // bound.
            if (leftClickCallback != null) {
                leftClickCallback.onClick(view);
            }
        }
    };
    
    private final View.OnClickListener rightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (rightClickCallback != null) {
                rightClickCallback.onClick(view);
            }
        }
    };
    
    /**
     * Posts the auto-dismiss runnable on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    
    private final Runnable dismissRunnable = new Runnable(){

        @Override
        public void run() {
            // isShowing avoids dismissing a dialog that is already closed, and any exception is
            // printed rather than thrown into the looper.
            try {
                if (isShowing()) {
                    dismiss();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Inflates the layout, sets the window width from a dimension resource and collects the six
     * left and six right slot views; nothing is shown in the slots until setData runs.
     */
    public DialogChannelSettingV3(Context context) {
        super(context);
        
        this.context = context;
        
        //
        // setup window
        //
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        //
        // init layout and views
        //
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Only the width is changed; the window keeps its existing height attribute.
        layoutParams.width = (int) (context.getResources().getDimension(ResDimens.dialogWidth));
        getWindow().setAttributes(layoutParams);
        View layout = inflater.inflate(ChannelListLayouts.dialogLayout, null);
        leftContainer = (LinearLayout) layout.findViewById(ResIds.leftContainer);
        rightContainer = (LinearLayout) layout.findViewById(ResIds.rightContainer);
        leftUpArrow = (ImageView) layout.findViewById(ResIds.leftUpArrow);
        leftDownArrow = (ImageView) layout.findViewById(ResIds.leftDownArrow);
        rightUpArrow = (ImageView) layout.findViewById(ResIds.rightUpArrow);
        rightDownArrow = (ImageView) layout.findViewById(ResIds.rightDownArrow);
        
        //
        // load left/right item id into list
        //
        this.groups = new ArrayList();
        this.leftItems = new ArrayList();
        this.rightItems = new ArrayList();
        
        String leftId = null;
        String rightId = null;
        // Slot views are looked up by name with suffix 0 to 5, so list order is on-screen slot
        // order, which the paging code and the indexOf checks in dispatchKeyEvent depend on.
        for (int i = 0; i < 6; i++) {
            leftId = "DCS_V3_left_item_" + i;
            int leftItemId = context.getResources().getIdentifier(leftId, "id", context.getPackageName());
            this.leftItems.add((DialogChannelSettingV2_LeftItem)layout.findViewById(leftItemId));
            
            rightId = "DCS_V3_right_item_" + i;
            int rightItemId = context.getResources().getIdentifier(rightId, "id", context.getPackageName());
            this.rightItems.add((DialogChannelSettingV2_RightItem)layout.findViewById(rightItemId));
        }
        
        //
        // bind dialog view
        //
        setContentView(layout);
    }
    
    /**
     * 增加一個『離開此選單』選項，並設為最後一個
     * @param leftBaseIndex 以此index為基準，而不用list最後一個
     * @param view
     */
    private void addLeftItem(int leftBaseIndex, DialogChannelSettingV2_LeftItem view) {
        //
        // 一個『離開此選單』選項
        //
        view.setFocusable(true);
        // The exit entry is an OptionGroup with an empty option list, so focusing it takes the
        // empty-group path in leftFocusListener, and clicking it reaches leftClickCallback with
        // this group as the view's tag.
        OptionGroup group = new OptionGroup();
        group.title = "離開此選單";
        group.setArrowVisible(true);
        view.setIndicateText(group.title);
        view.setIndicatorIcon(group.indicatorIcon);
        view.setTag(group); // save it
        view.setOnClickListener(leftClickListener);
        // leftBaseIndex is an absolute group index, and % 6 maps it to its slot; e.g. with 4
        // groups the last group is index 3 in slot 3, so DPAD down from slot 3 reaches the exit
        // entry in slot 4.
        view.setOnFocusChangeListener(leftFocusListener);
        
        // 上一個項目按下鍵時移到此選項
        ((DialogChannelSettingV2_LeftItem)this.leftItems.get(leftBaseIndex % 6)).setNextFocusDownId(view.getId());
        
        // 此選項按下鍵時停留在自己
        view.setNextFocusDownId(view.getId());
        
        //
        // 加到左側最後
        //
        if (!this.leftItems.contains(view)) {
            // The only caller passes a slot taken from leftItems, so the contains check keeps the
            // list at six entries and slot indexes unchanged.
            this.leftItems.add(view);
        }
    }

    /**
     * Makes the given slot current, restarts the right column at page 0, refills it, then wires
     * horizontal focus between the left slot and the right slots.
     */
    private void selectLeftItem(View view, OptionGroup group) {
        this.rightContainer.setVisibility(View.VISIBLE);
        selectedLeftItem = (DialogChannelSettingV2_LeftItem) view;
        this.currentGroup = (OptionGroup) selectedLeftItem.getTag();
        
        //
        // show subtitle
        //
        // set current page index
        rightPageIndex = 0;
        // pageCount by subtitle list
        ArrayList items = this.currentGroup.items;
        if (items == null || items.isEmpty()) {
            // is empty list
            rightPageCount = 0;
        }
        else {
            // Example: 13 options give ceil(13 / 6) = 3 pages, shown as 6, 6 and 1 options.
            rightPageCount = pageCount(items.size(), 6);
        }
        // show data list
        refreshRightPage();
        
        //
        // link focus between the selected left item and the right items
        //
        int rightItemCount = rightItems.size();
        // Right slot 0 is only made the target of the left slot's right move; slots 1 to 5 get
        // their left move pointed back at the current left slot.
        for (int i = 0; i < rightItemCount; i++) {
            DialogChannelSettingV2_RightItem item = (DialogChannelSettingV2_RightItem) rightItems.get(i);
            if (i == 0) {
                selectedLeftItem.setNextFocusRightId(item.getId());
            }
            else {
                item = (DialogChannelSettingV2_RightItem) rightItems.get(i);
                item.setNextFocusLeftId(selectedLeftItem.getId());
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each arrow's space reserved in the layout.
     */
    private void hideAllArrows() {
        // hide down arrow
        this.leftDownArrow.setVisibility(View.INVISIBLE);
        // hide up arrow
        this.leftUpArrow.setVisibility(View.INVISIBLE);
        // hide down arrow
        this.rightDownArrow.setVisibility(View.INVISIBLE);
        // hide up arrow
        this.rightUpArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Only turns arrows on; refreshArrows hides them first. Example: 2 pages on page 0 shows only
     * the down arrow, and on page 1 only the up arrow.
     */
    private void showLeftArrows() {
        // up arrow
        if (leftPageIndex > 0) {
            this.leftUpArrow.setVisibility(View.VISIBLE);
        }
        // down arrow
        if (leftPageCount > 1) {
            if (leftPageIndex < leftPageCount - 1) {
                this.leftDownArrow.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Fills the six left slots from the groups on the current left page, clears slots past the
     * end, turns the first cleared slot into the exit entry, then refreshes the right column and
     * the arrows.
     */
    private void refreshLeftPage() {
        // compute current page's start index
        int pageStartId = pageStart(leftPageIndex, 6);
        Log.debug(logTag, " refreshLeftPageData -> pageStartId: " + pageStartId + ", dataList.size() : " + groups.size());
        // update 6 items
        ArrayList dataList = this.groups;
        
        int dataCount = dataList.size();
        int limit = pageStartId + 6;
        DialogChannelSettingV2_LeftItem item = null;
        int index = 0;
        boolean gotNext = false;
        int prevDataId = 0;
        // index walks slots 0 to 5 while i walks the matching absolute group indexes.
        for (int i = pageStartId; i < limit; i++, index++) {
            item = (DialogChannelSettingV2_LeftItem) this.leftItems.get(index);
            item.setFocusable(true);
            
            //
            // set group values to item
            //
            if (i < dataCount) {
                // Clears any down-move override left from an earlier page, so normal focus search
                // applies again.
                item.setNextFocusDownId(View.NO_ID);
                OptionGroup group = (OptionGroup) dataList.get(i);
                
                //
                // load option items
                //
                String text = null;
                ArrayList items = group.items;
                // Groups without options show their subtitle and no arrow; others show the label
                // of their selected option, so selectedIndex must be a valid index into items.
                if (items == null || items.isEmpty()) {
                    item.setArrowVisibility(View.INVISIBLE);
                    text = group.subtitle;
                }
                else {
                    item.setArrowVisibility(View.VISIBLE);
                    text = ((OptionItem)items.get(group.selectedIndex)).label;
                }
                
                item.setText(text);
                item.setIndicateText(group.title);
                item.setIndicatorIcon(group.indicatorIcon);
                item.setTag(group); // save it
                item.setOnClickListener(leftClickListener);
                item.setOnFocusChangeListener(leftFocusListener);
                item.setVisibility(View.VISIBLE); // visible
                
                prevDataId = i; // cache last index
    
                //
                // 資料至少6筆時，最後1筆項目按下鍵停留在自己
                //
                if ((i == (dataCount - 1)) && (dataCount >= 6)) {
                    // With at least six groups the last group pins DPAD down to itself. If the
                    // exit entry follows on the same page, addLeftItem then replaces this: with 8
                    // groups, group 7 is slot 1 of page 1, and its down move goes to the exit
                    // entry in slot 2.
                    item.setNextFocusDownId(item.getId());
                }
            }
            else {
                //
                // clear not used item
                //
                item.reset();
                item.setTag(null);
                item.setOnClickListener(null);
                item.setOnFocusChangeListener(null);
                item.setVisibility(View.GONE); // gone
                item.setFocusable(false);
                
                // 在第一筆沒資料的地方，加一個離開選項
                if (!gotNext) {
                    // The exit entry reuses this slot; addLeftItem makes it focusable again, which
                    // works only because it runs after the setFocusable(false) above.
                    item.setVisibility(View.VISIBLE); // visible
                    addLeftItem(prevDataId, item);
                    // gotNext limits the exit entry to one per page; with exactly 6 groups page 0
                    // has no free slot, and the exit entry becomes slot 0 of page 1.
                    gotNext = true;
                }
            }
        }
        
        //
        // refresh right page also
        //
        refreshRightPage();
        //
        refreshArrows();
    }
    
    /**
     * Both right arrows are set explicitly on every branch, so the result does not depend on an
     * earlier hide.
     */
    private void showRightArrows() {
        // up arrow
        if (rightPageIndex > 0) {
            this.rightUpArrow.setVisibility(View.VISIBLE);
        }
        else {
            this.rightUpArrow.setVisibility(View.INVISIBLE);
        }
        // down arrow
        if (rightPageCount > 1) {
            if (rightPageIndex < rightPageCount - 1) {
                this.rightDownArrow.setVisibility(View.VISIBLE);
            }
            else {
                this.rightDownArrow.setVisibility(View.INVISIBLE);
            }
        }
        else {
            this.rightDownArrow.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 顯示目前群組在右側的選項頁
     */
    private void refreshRightPage() {
        // compute current page's start index
        int pageStartId = pageStart(rightPageIndex, 6);
        // The right column is made visible here but never hidden; hiding is done by
        // resetRightItems.
        if (!currentGroup.items.isEmpty()) {
            rightContainer.setVisibility(View.VISIBLE);
        }
        // loop 6 right items
        ArrayList subTitleList = currentGroup.items;
        Log.debug(logTag, "DialogChannelSettingV3 refreshRightPageData -> subTitleList size : " + subTitleList.size() + ", rightPageId : " + rightPageIndex + ", rightPageCount:" + rightPageCount);

        int limit = pageStartId + 6;
        int listSize = subTitleList.size();
        int rightOptionItemIndex = 0;
        DialogChannelSettingV2_RightItem rightItem = null;
        for (int optionItemIndex = pageStartId; optionItemIndex < limit; optionItemIndex++, rightOptionItemIndex++) {
            rightItem = (DialogChannelSettingV2_RightItem) rightItems.get(rightOptionItemIndex);
            // Slots are reused across pages and groups, so each refill first restores the default
            // text color and focusability.
            rightItem.setTextColor(Color.parseColor("#f1f1f1"));
            rightItem.setFocusable(true);
            // fill list item or hide it
            if (optionItemIndex < listSize) {
                //
                // show this item and setup it's focus
                //
                rightItem.setNextFocusDownId(View.NO_ID);

                OptionItem optionItem = (OptionItem) subTitleList.get(optionItemIndex);
                String label = optionItem.label;
                rightItem.setTipTextVisible(optionItem.isTipTextVisible());
                boolean disabled = optionItem.disabled;
                rightItem.setText(label);
                // The selected option is matched by absolute index, so its mark follows it onto
                // whichever page holds it; e.g. selectedIndex 7 is marked in slot 1 of page 1.
                if (currentGroup.selectedIndex == optionItemIndex) {
                    rightItem.setIconVisible(true);
                    rightItem.setTextColor(Color.parseColor("#ecc12d"));
                }
                else {
                    rightItem.setIconVisible(false);
                }

                // Disabled options get the grey color and lose focusability, so DPAD moves skip
                // them; this color replaces the selected color when both apply.
                if(disabled){
                    rightItem.setTextColor(Color.parseColor("#626263"));
                    rightItem.setFocusable(false);
                }

                // attach tag
                rightItem.setTag(optionItem);
                
                // set visible and add listeners
                rightItem.setVisibility(View.VISIBLE);
                rightItem.setOnFocusChangeListener(rightFocusListener);
                // The right click callback receives this slot view and can read the OptionItem
                // from its tag.
                rightItem.setOnClickListener(rightClickListener);
                
                // The last option pins DPAD down to itself. When it is in slot 5, dispatchKeyEvent
                // finds no next page and passes the key on.
                if (optionItemIndex == (listSize - 1)) {
                    rightItem.setNextFocusDownId(rightItem.getId());
                }
            }
            else {
                //
                // hide this item
                //
                rightItem.reset();
                rightItem.setTag(null);
                
                rightItem.setVisibility(View.GONE);
            }
        }
        //
        refreshArrows();
    }
    
    /**
     * resetLeftItems must run first because it sets currentGroup to the first group, which
     * resetRightItems then reads.
     */
    private void resetAll() {
        resetLeftItems();
        resetRightItems();
        
        //
        // hide arrows
        //
        hideAllArrows();
        refreshArrows();
    }
    
    private void resetLeftItems() {
        for (DialogChannelSettingV2_LeftItem item : (ArrayList<DialogChannelSettingV2_LeftItem>)this.leftItems) {
            item.reset();
            item.setVisibility(View.GONE);
        }
        
        // +1 for the exit item
        leftPageCount = DialogChannelSettingV3.pageCount(this.groups.size() + 1, 6);
        leftPageIndex = 0;
        
        // Points the current group and left slot at the first entry, so the right column can be
        // built before any focus event.
        this.currentGroup = (OptionGroup) this.groups.get(0);
        //
        this.selectedLeftItem = (DialogChannelSettingV2_LeftItem) this.leftItems.get(0);
    }
    
    /**
     * Clears all six right slots, restarts at page 0 with a page count for the current group, and
     * hides the right container; currentGroup must already be set.
     */
    private void resetRightItems() {
        hideAllArrows();
        
        //
        // clear all right items
        //
        for (DialogChannelSettingV2_RightItem item : (ArrayList<DialogChannelSettingV2_RightItem>)this.rightItems) {
            item.reset();
            item.setVisibility(View.GONE);
        }
        
        // 右邊某項item也是第零頁
        this.rightPageIndex = 0;
        // max page count
        ArrayList dataList = currentGroup.items;
        if (dataList == null || dataList.isEmpty()) {
            this.rightPageCount = 0;
        }
        else {
            rightPageCount = DialogChannelSettingV3.pageCount(dataList.size(), 6);
        }
        
        //
        // hide right items container
        //
        this.rightContainer.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Clears the selected state on every left slot, the exit entry included, so at most one slot
     * is marked again afterwards.
     */
    private void deselectLeftItems() {
        for (DialogChannelSettingV2_LeftItem item : (ArrayList<DialogChannelSettingV2_LeftItem>)this.leftItems) {
            item.setSelected(false);
        }
    }
    
    /**
     * Returns a left slot's OptionGroup tag, or null for a null view, a missing tag or a tag of
     * another type; cleared slots have a null tag.
     */
    private OptionGroup findGroupFromView(View view) {
        if (view == null) {
            return null;
        }
        
        //
        // get Option Group from left view
        //
        Object tag = view.getTag();
        if (tag == null) {
            return null;
        }
        if (tag instanceof OptionGroup) {
            return (OptionGroup)tag;
        }
        
        return null;
    }
    
    /**
     * 傳回頁數(page 0, 1, 2...)
     *
     * @param totalCount 3
     * @param numPerPage 2
     * @return ceil(3/2)=2
     */
    public static int pageCount(int totalCount, int numPerPage) {
        // Float division then ceil rounds up, so a partial last page still counts; a totalCount of
        // 0 gives 0 pages, and every call here passes 6 per page.
        int total = (int) Math.ceil((float)(totalCount) / numPerPage);
        return total;
    }
    
    /**
     * Base is 0: 0, 1, 2
     *
     * @param pageIndex 1
     * @param numPerPage 2
     * @return 1*2=2
     */
    public static int pageStart(int pageIndex, int numPerPage) {
        // Multiplies the zero-based page index by the page size to get the first absolute index;
        // e.g. page 2 with 6 per page starts at 12.
        int start = (pageIndex * numPerPage);
        return start;
    }
    
    /**
     * Hides everything first because showLeftArrows only ever turns arrows on.
     */
    private void refreshArrows() {
        hideAllArrows();
        showLeftArrows();
        showRightArrows();
    }
    
    /**
     * 需要傳入此dialog的列表資料
     * 
     * @param dataList 包含主標題、副標題、雜額外資料
     */
    public void setData(ArrayList dataList) {
        // Null or empty input is rejected because resetLeftItems reads the first group
        // unconditionally.
        if (dataList ==  null || dataList.isEmpty()) {
            throw new IllegalArgumentException(" data list is null or empty ");
        }
        //
        this.groups = dataList;
        
        //
        // reset ui states then refresh the data list
        //
        resetAll();
        // resetAll returns both columns to page 0 before the first left page is drawn, so setData
        // can be called again with new groups.
        refreshLeftPage();
    }
    
    public void setLeftClickCallback(View.OnClickListener callback) {
        this.leftClickCallback = callback;
    }
    
    public void setRightClickCallback(View.OnClickListener callback) {
        this.rightClickCallback = callback;
    }
    
    /**
     * Removes the pending auto-dismiss so the timer does not stay queued after the dialog closes.
     */
    @Override
    public void dismiss() {
        // kill timer
        handler.removeCallbacks(dismissRunnable);
        // call super
        super.dismiss();
    }
    
    /**
     * Restarts the auto-dismiss timer on each key event, closes the dialog on the menu-style keys,
     * and turns DPAD up/down on an edge slot into a page turn for that column, moving focus onto
     * the new page. Any other key goes on to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        
        //
        // dismiss this dialog automatically
        //
        handler.removeCallbacks(dismissRunnable);
        // Every event, key down or key up, restarts the countdown, so the dialog closes ten
        // seconds after the last input; the timer is first armed by a key event.
        handler.postDelayed(dismissRunnable, dismissDelayMillis);
        
        //
        // handle certain UP/DOWN pagination event
        //
        if (action == KeyEvent.ACTION_DOWN) {
            // Only ACTION_DOWN can close or page; key-up events fall through to the default
            // dispatch.
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BUTTON_START:
                case KeyEvent.KEYCODE_F12:
                case KeyEvent.KEYCODE_INFO:
                    // These keys close the dialog and are consumed.
                    dismiss();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP: {
                    if (leftContainer.hasFocus()) {
                        View leftFocusedView = leftContainer.findFocus();
                        if (leftFocusedView != null) {
                            // indexOf maps the focused view back to its slot number, or -1 when it
                            // is not one of the six slots.
                            int focusedViewIndex = leftItems.indexOf(leftFocusedView);
                            // get the index of the focused left view
                            if (focusedViewIndex == 0) {
                                // yes: previous page
                                int targetPageIndex = leftPageIndex - 1;
                                if (targetPageIndex < leftPageCount) {
                                    // has more page
                                    if (targetPageIndex >= 0) {
                                        // has previous page
                                        leftPageIndex = targetPageIndex;
                                        // Every page before the last is full, so after the refill
                                        // slot 5 holds a group; e.g. up from slot 0 of page 1
                                        // lands on slot 5 of page 0.
                                        refreshLeftPage();
                                        // focus to the last 6th item
                                        ((DialogChannelSettingV2_LeftItem)leftItems.get(5)).requestFocus();
                                        // focus handled
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    else if (rightContainer.hasFocus()) {
                        View rightFocusedView = rightContainer.findFocus();
                        if (rightFocusedView != null) {
                            int focusedViewIndex = rightItems.indexOf(rightFocusedView);
                            // get the index of the focused right view
                            if (focusedViewIndex == 0) {
                                // yes: previous page
                                int targetPageIndex = rightPageIndex - 1;
                                if (targetPageIndex < rightPageCount) {
                                    // has more page
                                    if (targetPageIndex >= 0) {
                                        // has previous page
                                        rightPageIndex = targetPageIndex;
                                        // Earlier right pages are also full, so the last slot
                                        // shows an option after the refill, and it takes focus
                                        // unless that option is disabled.
                                        refreshRightPage();
                                        // focus to the last item
                                        ((DialogChannelSettingV2_RightItem)rightItems.get(rightItems.size() - 1)).requestFocus();
                                        // focus handled
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (leftContainer.hasFocus()) {
                        View leftFocusedView = leftContainer.findFocus();
                        if (leftFocusedView != null) {
                            int focusedViewIndex = leftItems.indexOf(leftFocusedView);
                            // get the index of the focused left view
                            if (focusedViewIndex == 5) { // the last left item
                                // yes: next page
                                int targetPageIndex = leftPageIndex + 1;
                                // Example: 8 groups give pageCount(9, 6) = 2, so down from slot 5
                                // of page 0 loads page 1 and focuses slot 0, which holds group 6.
                                if (targetPageIndex < leftPageCount) {
                                    // has more page
                                    leftPageIndex = targetPageIndex;
                                    refreshLeftPage();
                                    // focus to the 1st item
                                    ((DialogChannelSettingV2_LeftItem)leftItems.get(0)).requestFocus();
                                    // focus handled
                                    return true;
                                }
                            }
                        }
                    }
                    else {
                        if (rightContainer.hasFocus()) {
                            View rightFocusedView = rightContainer.findFocus();
                            if (rightFocusedView != null) {
                                int focusedViewIndex = rightItems.indexOf(rightFocusedView);
                                // get the index of the focused right view
                                if (focusedViewIndex == 5) { // the last right option item
                                    // yes: next page
                                    int targetPageIndex = rightPageIndex + 1;
                                    // Only slot 5 can turn a right page; if it holds the last
                                    // option there is no next page and the key goes on to super.
                                    if (targetPageIndex < rightPageCount) {
                                        // has more page
                                        rightPageIndex = targetPageIndex;
                                        refreshRightPage();
                                        // focus to the 1st item
                                        ((DialogChannelSettingV2_RightItem)rightItems.get(0)).requestFocus();
                                        // focus handled
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        
        // let super handle other codes
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * One left-column entry: title and icon label the slot, subtitle is shown when there are no
     * options, and selectedIndex marks the current option. The dialog reads the private fields
     * directly.
     */
    public static class OptionGroup {
        private String title = "";
        private String subtitle = "";
        private int selectedIndex = 0;
        private int indicatorIcon = 0; // left icon
        private ArrayList items = null; // OptionItem list

        private boolean arrowVisible = false;
        
        /**
         * Starts with an empty option list, so a group built without setItemsAndSelect acts as a
         * group without options.
         */
        public OptionGroup() {
        	this.items = new ArrayList();
        }

        public String getSubtitle()
        {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public boolean isArrowVisible() {
            return arrowVisible;
        }

        public void setArrowVisible(boolean visible) {
            this.arrowVisible = visible;
        }

        /**
         * Replaces the options and selects the first one whose label matches reference, ignoring
         * case; with no match selectedIndex keeps its previous value, 0 for a new group.
         */
        public void setItemsAndSelect(ArrayList items, String reference) {
            this.items = items;

            // checking currently selected value
            for (int i = 0, s = items.size(); i < s; i++) {
                OptionItem optionItem = (OptionItem) items.get(i);
                if (optionItem.getLabel().equalsIgnoreCase(reference)) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIndicatorIcon(int indicatorIcon) {
            this.indicatorIcon = indicatorIcon;
        }
    }
    
    /**
     * One right-column option: label is shown, disabled greys it and blocks focus, value is a
     * payload for the caller, and tipTextVisible toggles the slot's tip text.
     */
    public static class OptionItem {
        private String label = "";
        private boolean disabled = false;
        private Object value = null;
        private boolean tipTextVisible = false;
        
        public Object getValue() {
            return value;
        }
        
        public String getLabel() {
            return label;
        }

        public boolean isTipTextVisible() {
            return tipTextVisible;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public void setTipTextVisible(boolean tipTextVisible) {
            this.tipTextVisible = tipTextVisible;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}

/*
 * Adapts a list of ChannelItem rows into LineupSingleListItemView views and keeps selection,
 * highlight and D-pad focus state for them. Each row's view id comes from ViewIdGenerator, keyed
 * by the item's string form. getView assigns that id, and the later restyling methods find
 * attached rows by calling findViewById on the ViewGroup passed in, skipping rows that are not on
 * screen. Those methods also store their value in a field, and getView reapplies it, so rows bound
 * later match rows patched directly. The items list is the one ArrayAdapter holds, so insert and
 * remove change it in place.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.res.Drawable2;

import com.normedex.lib.channel.ui.view.item.LineupSingleListItemView;
import com.normedex.lib.utils.Log;

import app.viewid.ViewIdGenerator;

import app.model.ChannelItem;

import java.util.ArrayList;

public class LineupAdapter extends ArrayAdapter {

    public static String logTag = "a";
    private Context context = null;
    private View.OnClickListener clickListener = null;
    private ArrayList items;
    /**
     * Copied into each row's left/right focus links. -1 is View.NO_ID, meaning no explicit link.
     */
    private int nextFocusLeftId = -1;
    private int nextFocusRightId = -1;
    /**
     * View id of the row last focused or recorded by requestItemFocus. -1 makes getFocusedId fall
     * back to the first item.
     */
    private int lastFocusId = -1;
    private int lastFocusedIndex = 0;
    /**
     * Row whose title gets highlightColor in getView, or -1 for none. setSelectedIndex and
     * clearSelectedIndex leave this row's title and focusability alone.
     */
    private int highlightedIndex = -1;
    private int highlightColor = -256;
    /**
     * Position drawn with the selected background, or -1 for no selection.
     */
    private int selectedIndex = -1;
    /**
     * Row last marked by onItemFocused, kept so that the next call can unmark it.
     */
    private LineupSingleListItemView lastFocusedView = null;

    public LineupAdapter(Context context, int layoutResId, ArrayList items) {
        super(context, layoutResId, items);
        this.items = items;
        // Each item is stamped with its position only here; later insert or remove calls do not
        // renumber the index fields.
        int size = items.size();
        for (int index = 0; index < size; index++) {
            ((ChannelItem) this.items.get(index)).index = index;
        }
        this.context = context;
        this.lastFocusedIndex = 0;
    }

    /**
     * The index is stored even when out of range. requestItemFocus then records lastFocusId only
     * if that row is attached, and it does not move focus.
     */
    public void setLastFocusedIndex(ViewGroup viewGroup, int index) {
        this.lastFocusedIndex = index;
        requestItemFocus(viewGroup, this.lastFocusedIndex);
    }

    /**
     * Reverses setSelectedIndex. Each attached row except the highlighted one becomes focusable
     * again with the light title colour, and the selected row gets the plain background.
     * selectedIndex must still be a valid position, because items.get is called on it.
     */
    public void clearSelectedIndex(ViewGroup viewGroup) {
        ChannelItem item;
        View rowView;

        if (selectedIndex == -1) {
            selectedIndex = -1;
            return;
        }
        int size = items.size();
        for (int index = 0; index < size; index++) {
            if (index != highlightedIndex) {
                item = (ChannelItem) this.items.get(index);
                Integer viewId = ViewIdGenerator.getInstance().getIdIfExists(item + "");
                if (!(viewId == null || (rowView = viewGroup.findViewById(viewId)) == null || !(rowView instanceof LineupSingleListItemView))) {
                    rowView.setFocusable(true);
                    ((LineupSingleListItemView) rowView).setTitleColor(Color.parseColor("#f1f1f1"));
                }
            }
        }
        ChannelItem selectedItem = (ChannelItem) items.get(selectedIndex);
        Integer selectedViewId = ViewIdGenerator.getInstance().getIdIfExists(selectedItem + "");
        if (!(selectedViewId == null || (rowView = viewGroup.findViewById(selectedViewId)) == null)) {
            rowView.setBackgroundResource(Drawable2.itemBackground);
        }
        selectedIndex = -1;
    }

    /**
     * Icon precedence is a non-negative iconResId, then iconDrawable, then an iconUrl starting
     * with "http". If none applies, the icon is only cleared and left GONE. The size comes from
     * iconSize[0] and iconSize[1] when present; otherwise applyIconSize is used.
     */
    private void bindItem(LineupSingleListItemView lineupSingleListItemView, ChannelItem item) {
        lineupSingleListItemView.clearIcon();
        if (item.iconSize != null) {
            lineupSingleListItemView.setIconSize(item.iconSize[0], item.iconSize[1]);
        } else {
            lineupSingleListItemView.applyIconSize();
        }
        lineupSingleListItemView.setIconVisibility(View.GONE);
        if (item.iconResId >= 0) {
            lineupSingleListItemView.setIconResource(item.iconResId);
        } else if (item.iconDrawable != null) {
            lineupSingleListItemView.setIconDrawable(item.iconDrawable);
        } else if (item.iconUrl != null && !item.iconUrl.equals("") && item.iconUrl.startsWith("http")) {
            lineupSingleListItemView.setIconURL(item.iconUrl);
        }
    }

    @Override
    public ChannelItem getItem(int index) {
        return (ChannelItem) super.getItem(index);
    }

    public int getLastFocusedIndex() {
        return this.lastFocusedIndex;
    }

    /**
     * When nothing is recorded yet, it creates the first item's id even if that row was never
     * drawn. An empty list makes items.get(0) throw IndexOutOfBoundsException.
     */
    public int getFocusedId() {
        if (lastFocusId == -1) {
            lastFocusId = ViewIdGenerator.getInstance().getOrCreateId(items.get(0) + "");
        }
        return lastFocusId;
    }

    public int indexOfItem(ChannelItem item) {
        return super.getPosition(item);
    }

    public void insertItem(ChannelItem item, int index) {
        super.insert(item, index);
    }

    @Override
    public int getCount() {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int index) {
        return super.getItemId(index);
    }

    @Override
    public int getItemViewType(int index) {
        return super.getItemViewType(index);
    }

    @Override
    public int getPosition(Object obj) {
        return indexOfItem((ChannelItem) obj);
    }

    /**
     * The id is set first because every lookup method finds rows by it. onItemFocused maps the tag
     * back to an index.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = new LineupSingleListItemView(context, null);
        }
        ChannelItem item = (ChannelItem) items.get(position);
        LineupSingleListItemView lineupSingleListItemView = (LineupSingleListItemView) view;
        lineupSingleListItemView.setId(ViewIdGenerator.getInstance().getOrCreateId(item + ""));
        lineupSingleListItemView.setTag(item);
        lineupSingleListItemView.setNextFocusLeftId(nextFocusLeftId);
        lineupSingleListItemView.setNextFocusRightId(nextFocusRightId);
        lineupSingleListItemView.resetToDefaults();
        // The now-playing, favourite and program-selectable indicators are only ever switched to
        // VISIBLE here, never hidden.
        if (item.nowPlaying) {
            lineupSingleListItemView.setNowPlayingResource(item.nowPlayingResId);
            lineupSingleListItemView.setNowPlayingVisibility(View.VISIBLE);
        }

        bindItem(lineupSingleListItemView, item);
        if (item.favority) {
            lineupSingleListItemView.setFavorityVisibility(View.VISIBLE);
        }
        if (item.programSelectable) {
            lineupSingleListItemView.setProgramSelectableVisibility(View.VISIBLE);
        }
        lineupSingleListItemView.setIsMarquee(item.titleMarquee);
        lineupSingleListItemView.setIsSubTitleMarquee(item.subTitleMarquee);
        int index = items.indexOf(item);
        // The selected background is reapplied here, but other rows are not dimmed; dimming
        // happens only in setSelectedIndex.
        if (this.selectedIndex == position) {
            lineupSingleListItemView.setBackgroundResource(Drawable2.selectedItemBackground);
        }
        // A recycled view can still hold focus from the row it showed before. If it now shows a
        // row other than lastFocusedIndex, its focus is dropped.
        if (lineupSingleListItemView.hasFocus()) {
            if (index != lastFocusedIndex) {
                lineupSingleListItemView.clearFocus();
            }
        }
        if (highlightedIndex == position) {
            lineupSingleListItemView.setTitleColor(highlightColor);
        }
        lineupSingleListItemView.setTitleGravity(item.titleGravity);
        lineupSingleListItemView.setTitle(item.title);
        lineupSingleListItemView.setEnabled(item.enabled);
        lineupSingleListItemView.setSubTitle(item.subTitle);
        lineupSingleListItemView.setFocusable(true);
        lineupSingleListItemView.setClickable(true);
        lineupSingleListItemView.setOnClickListener(clickListener);
        // The first row points up at itself and the last row points down at itself, so D-pad moves
        // stop at the list ends. With one item only the up link is set, because position 0 takes
        // the first branch.
        if (position == 0) {
            lineupSingleListItemView.setNextFocusUpId(lineupSingleListItemView.getId());
        } else if (position == items.size() - 1) {
            lineupSingleListItemView.setNextFocusDownId(lineupSingleListItemView.getId());
        }
        return view;
    }

    public void removeItem(ChannelItem obj) {
        super.remove(obj);
    }

    @Override
    public void insert(Object obj, int index) {
        insertItem((ChannelItem) obj, index);
    }

    /**
     * Checks both bounds, then records lastFocusId only if the row is attached and returns whether
     * it did. Focus itself is not requested.
     */
    public boolean requestItemFocus(ViewGroup viewGroup, int index) {
        if (index < items.size() && index >= 0) {
            Integer viewId = (Integer) ViewIdGenerator.getInstance().getOrCreateId(items.get(index) + "");
            if (viewId != null && viewGroup.findViewById(viewId) != null) {
                lastFocusId = viewId;
                return true;
            }
        }
        return false;
    }

    /**
     * Only the upper bound is checked, so index must be non-negative. Rows never bound have no id
     * and are skipped silently. lastFocusedIndex changes only when the view is found.
     */
    public void requestFocusAt(ViewGroup viewGroup, int index) {
        if (items != null && !items.isEmpty() && items.size() > index) {
            Integer viewId = ViewIdGenerator.getInstance().getIdIfExists(items.get(index) + "");
            if (viewId != null) {
                View rowView = viewGroup.findViewById(viewId);
                if (rowView != null) {
                    lastFocusedIndex = index;
                    rowView.requestFocus();
                }
            }
        }
    }

    /**
     * The previously marked row gets setFocusState(focusState, false) before this one is set true.
     * The index comes from the view's tag, and a tag that is not in the list gives -1. lastFocusId
     * is taken even from views that are not LineupSingleListItemView.
     */
    public void onItemFocused(String focusState, View view) {
        if (view == null) {
            return;
        }
        if (lastFocusedView != null && lastFocusedView != view) {
            lastFocusedView.setFocusState(focusState, false);
        }
        lastFocusedIndex = items.indexOf(view.getTag());
        Log.print(logTag, logTag + " test focus event, onFocusChangeListener hasFocus lastedIndex(" + lastFocusedIndex + ")");
        lastFocusId = view.getId();
        if (view instanceof LineupSingleListItemView) {
            LineupSingleListItemView lineupSingleListItemView = (LineupSingleListItemView) view;
            if (!lineupSingleListItemView.hasFocus()) {
                lineupSingleListItemView.requestFocus();
            }
            lineupSingleListItemView.setFocusState(focusState, true);
            lastFocusedView = lineupSingleListItemView;
        }
    }

    @Override
    public void remove(Object obj) {

        removeItem((ChannelItem) obj);
    }

    /**
     * Stores the id for rows bound later and patches the left link of rows already attached;
     * setRightFocusId does the same for the right link.
     */
    public void setLeftFocusId(ViewGroup viewGroup, int id) {
        nextFocusLeftId = id;
        int size = items.size();
        for (int index = 0; index < size; index++) {
            ChannelItem item = (ChannelItem) items.get(index);
            Integer viewId = ViewIdGenerator.getInstance().getIdIfExists(item + "");
            if (!(viewId == null || viewId == null)) {
                View rowView = viewGroup.findViewById(viewId);
                if (rowView != null) {
                    rowView.setNextFocusLeftId(id);
                }
            }
        }
    }

    public void setRightFocusId(ViewGroup viewGroup, int id) {
        nextFocusRightId = id;
        int size = items.size();
        for (int index = 0; index < size; index++) {
            ChannelItem item = (ChannelItem) items.get(index);
            Integer viewId = ViewIdGenerator.getInstance().getIdIfExists(item + "");
            if (!(viewId == null || viewId == null)) {
                View rowView = viewGroup.findViewById(viewId);
                if (rowView != null) {
                    rowView.setNextFocusRightId(id);
                }
            }
        }
    }

    /**
     * Stores the listener for getView and attaches it to rows already on screen.
     */
    public void setItemClickListener(ViewGroup viewGroup, View.OnClickListener onClickListener) {
        clickListener = onClickListener;
        int size = items.size();
        for (int index = 0; index < size; index++) {
            ChannelItem item = (ChannelItem) items.get(index);
            Integer viewId = ViewIdGenerator.getInstance().getIdIfExists(item + "");
            if (!(viewId == null || viewId == null)) {
                View rowView = viewGroup.findViewById(viewId);
                if (rowView != null) {
                    rowView.setOnClickListener(clickListener);
                }
            }
        }
    }

    public void setFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
    }

    public void setCallback(LineupCallback lineupCallback) {
    }

    /**
     * An index of -1 only stores -1 and restyles nothing, after which clearSelectedIndex returns
     * early. Example: index 2, dimOthers true, highlightedIndex -1, rows 0 to 4 attached. Row 2
     * gets the selected background. Rows 0, 1, 3 and 4 get the plain background, lose focusability
     * and get a dimmed title.
     */
    public void setSelectedIndex(ViewGroup viewGroup, int index, boolean dimOthers) {
        selectedIndex = index;
        if (index != -1) {
            int size = items.size();
            for (int rowIndex = 0; rowIndex < size; rowIndex++) {
                ChannelItem item = (ChannelItem) items.get(rowIndex);
                Integer viewId = ViewIdGenerator.getInstance().getIdIfExists(item + "");
                if (!(viewId == null || viewId == null)) {
                    View rowView = viewGroup.findViewById(viewId);
                    if (rowView != null) {
                        boolean flag = rowView instanceof LineupSingleListItemView;
                        if (flag) {
                            rowView.setFocusable(true);
                        }
                        if (selectedIndex == rowIndex) {
                            rowView.setBackgroundResource(Drawable2.selectedItemBackground);
                        } else {
                            rowView.setBackgroundResource(Drawable2.itemBackground);
                            if (highlightedIndex != rowIndex && flag) {
                                if (dimOthers) {
                                    rowView.setFocusable(false);
                                    ((LineupSingleListItemView) rowView).setTitleColor(Color.parseColor("#616060"));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public interface LineupCallback {

    }
}

/*
 * Builds a three-column channel menu as a RelativeLayout, with a left list, a center list and a
 * right list, each filled by callers through the setXDataList methods. Side panels open and close
 * through the container's LayoutTransition. One-shot transition listeners are attached before each
 * change and move focus once the animation ends. dispatchKeyEvent turns D-pad left and right into
 * moves between the columns, and the per-list scroll listeners show or hide the up and down arrow
 * images. Row clicks, selections and scrolls are passed on to listeners the caller sets. The side
 * panels can open only while their item lists are non-empty.
 */
package com.normedex.lib.channel.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import app.ui.adapter.VstMenuAdapter;
import app.ui.adapter.VstMenuBaseAdapter;

import com.normedex.lib.utils.Log;

import app.listener.ChannelSelectionListener;
import app.model.ChannelItem2;
import app.res.ChannelListLayouts;
import app.res.ResIds;

import java.util.ArrayList;

/**
 * Both interface methods have empty bodies. Arrow taps, row clicks and selections are handled by
 * the inner listener fields below.
 */
public class ChannelListView extends RelativeLayout implements View.OnClickListener, ChannelSelectionListener {
    private Context context = null;
    private View rootView = null;
    private ImageView leftArrow = null;
    private ImageView rightArrow = null;
    private ImageView leftDownArrow = null;
    private ImageView leftUpArrow = null;
    private ImageView centerUpArrow = null;
    private ImageView centerDownArrow = null;
    private ImageView rightUpArrow = null;
    private ImageView rightDownArrow = null;
    private ListView centerList = null;
    private ListView rightList = null;
    private ListView leftList = null;
    private LinearLayout leftPanel = null;
    private LinearLayout rightPanel = null;
    private TextView leftTitle = null;
    private TextView centerTitle = null;
    private TextView rightTitle = null;
    private LinearLayout listContainer = null;
    /**
     * These are copies of the lists given to setXDataList, null until the first call. A non-empty
     * leftItems or rightItems is what lets a side panel open and lets D-pad left and right switch
     * columns.
     */
    private ArrayList centerItems = null;
    private ArrayList leftItems = null;
    private ArrayList rightItems = null;
    private VstMenuAdapter centerAdapter = null;
    private VstMenuAdapter leftAdapter = null;
    private VstMenuBaseAdapter rightAdapter = null;
    /**
     * Caller-supplied listeners, null until their setters run. The inner listeners read them at
     * event time, so they can be set before or after the data.
     */
    protected View.OnFocusChangeListener centerFocusListener = null;
    protected View.OnClickListener centerClickListener = null;
    protected ChannelSelectionListener centerSelectionListener = null;
    protected View.OnFocusChangeListener leftFocusListener = null;
    protected View.OnClickListener leftClickListener = null;
    protected ChannelSelectionListener leftSelectionListener = null;
    protected View.OnFocusChangeListener rightFocusListener = null;
    protected View.OnClickListener rightClickListener = null;
    protected ChannelSelectionListener rightSelectionListener = null;
    /**
     * Checked only when the right-panel transition ends. When true it is reset, so it sends focus
     * back to the center list once, instead of into the right list.
     */
    private boolean restoreFocusPending = false;
    /**
     * Last position reported by the center list's selection listener. restoreCenterFocus falls
     * back to it when the center list has neither a selected nor a focused row.
     */
    private int centerPosition = 0;
    /**
     * The other side panel is closed before the tapped side opens. A view whose id matches neither
     * arrow is ignored.
     */
    private final OnClickListener arrowClickListener = new OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if(id == ChannelListView.this.leftArrow.getId()) {
                ChannelListView.this.hideRightPanel();
                ChannelListView.this.showLeftPanel();
            } else if(id == ChannelListView.this.rightArrow.getId()) {
                ChannelListView.this.hideLeftPanel();
                ChannelListView.this.showRightPanel();
            }
        }
    };
    /**
     * Set on the center adapter by setCenterDataList. It logs and then forwards to
     * centerClickListener only when one is set.
     */
    private final OnClickListener centerItemClickListener = new OnClickListener() {
        public void onClick(View view) {
            Log.b("ChannelListView", "ChannelListView center onItemClick " + view);
            if(ChannelListView.this.centerClickListener != null) {
                ChannelListView.this.centerClickListener.onClick(view);
            }

        }
    };
    private final OnClickListener leftItemClickListener = new OnClickListener() {
        public void onClick(View view) {
            Log.b("ChannelListView", "ChannelListView left onItemClick " + view);
            if(ChannelListView.this.leftClickListener != null) {
                ChannelListView.this.leftClickListener.onClick(view);
            }

        }
    };
    /**
     * Same forwarding as the other two columns. The right column's adapter is a VstMenuBaseAdapter
     * instead of a VstMenuAdapter.
     */
    private final OnClickListener rightItemClickListener = new OnClickListener() {
        public void onClick(View view) {
            Log.b("ChannelListView", "ChannelListView onItemClick : " + view);
            if(ChannelListView.this.rightClickListener != null) {
                ChannelListView.this.rightClickListener.onClick(view);
            }

        }
    };
    /**
     * Rows can hold focus because setItemsCanFocus is true, so a D-pad selection change moves
     * focus into the newly selected row. If getSelectedView returns null, the exception is printed
     * and leftFocusListener is still called, with a null view.
     */
    private final AdapterView.OnItemSelectedListener leftItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            try {
                ChannelListView.this.leftList.getSelectedView().requestFocus();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if(ChannelListView.this.leftFocusListener != null) {
                ChannelListView.this.leftFocusListener.onFocusChange(ChannelListView.this.leftList.getSelectedView(), true);
            }

        }

        public void onNothingSelected(AdapterView arg0) {
        }
    };
    /**
     * Requests focus on the selected row twice; the second pass also marks it selected and is
     * guarded against null. The position is stored before centerFocusListener is notified, so that
     * listener can already rely on centerPosition.
     */
    private final AdapterView.OnItemSelectedListener centerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            try {
                ChannelListView.this.centerList.getSelectedView().requestFocus();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                View e = ChannelListView.this.centerList.getSelectedView();
                if(e != null) {
                    e.setSelected(true);
                    e.requestFocus();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            ChannelListView.this.centerPosition = position;
            if(ChannelListView.this.centerFocusListener != null) {
                ChannelListView.this.centerFocusListener.onFocusChange(ChannelListView.this.centerList.getSelectedView(), true);
            }

        }

        public void onNothingSelected(AdapterView arg0) {
        }
    };
    /**
     * Mirrors the left handler for the right list: focus goes into the selected row, then
     * rightFocusListener gets that row and true.
     */
    private final AdapterView.OnItemSelectedListener rightItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            try {
                ChannelListView.this.rightList.getSelectedView().requestFocus();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if(ChannelListView.this.rightFocusListener != null) {
                ChannelListView.this.rightFocusListener.onFocusChange(ChannelListView.this.rightList.getSelectedView(), true);
            }

        }

        public void onNothingSelected(AdapterView arg0) {
        }
    };
    /**
     * One external listener shared by all three lists. Each inner listener forwards to it first,
     * so its view argument tells the caller which list scrolled.
     */
    private android.widget.AbsListView.OnScrollListener channelScrollListener = null;
    private final android.widget.AbsListView.OnScrollListener leftScrollListener = new android.widget.AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int item, int visibleItemCount, int totalItemCount) {
            if(ChannelListView.this.channelScrollListener != null) {
                ChannelListView.this.channelScrollListener.onScroll(view, item, visibleItemCount, totalItemCount);
            }

            // Logging only; the arrow visibility does not depend on this check.
            if(item == 0) {
                Log.b("ChannelListView", "ChannelListView item = " + item);
            }

            // Only hides: with fewer than 9 rows both left arrows become invisible, for example 5
            // rows. At 9 or more, this listener leaves them as they were.
            if(totalItemCount < 9) {
                ChannelListView.this.leftDownArrow.setVisibility(View.INVISIBLE);
                ChannelListView.this.leftUpArrow.setVisibility(View.INVISIBLE);
            }

        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(ChannelListView.this.channelScrollListener != null) {
                ChannelListView.this.channelScrollListener.onScrollStateChanged(view, scrollState);
            }

        }
    };
    /**
     * The checks run in order and each later one can override an earlier one. Example with 20
     * rows, first visible 0, 9 visible and selected 15: the up arrow is hidden (9 is not over 9)
     * and the down arrow is shown. Then 15 > 11 hides the down arrow, and 0 < 11 shows it again.
     */
    private final android.widget.AbsListView.OnScrollListener centerScrollListener = new android.widget.AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int item, int visibleItemCount, int totalItemCount) {
            if(ChannelListView.this.channelScrollListener != null) {
                ChannelListView.this.channelScrollListener.onScroll(view, item, visibleItemCount, totalItemCount);
            }

            // With fewer than 9 rows the later checks still run. Example with 5 rows: the item 0
            // branch shows the down arrow. Then any selected position of at least -3 exceeds 5-9 =
            // -4 and hides it again, and 0 < -4 fails, so both arrows stay hidden.
            if(totalItemCount < 9) {
                ChannelListView.this.centerUpArrow.setVisibility(View.INVISIBLE);
                ChannelListView.this.centerDownArrow.setVisibility(View.INVISIBLE);
            }

            if(item == 0) {
                if(visibleItemCount > 9) {
                    ChannelListView.this.centerUpArrow.setVisibility(View.VISIBLE);
                } else {
                    ChannelListView.this.centerUpArrow.setVisibility(View.INVISIBLE);
                }

                ChannelListView.this.centerDownArrow.setVisibility(View.VISIBLE);
            } else {
                ChannelListView.this.centerDownArrow.setVisibility(View.VISIBLE);
                ChannelListView.this.centerUpArrow.setVisibility(View.VISIBLE);
            }

            // Hides the down arrow once the selection is within the last 9 rows. The next check
            // still wins while the first visible row is above that band.
            if(view.getSelectedItemPosition() > totalItemCount - 9) {
                ChannelListView.this.centerDownArrow.setVisibility(View.INVISIBLE);
            }

            if(item < totalItemCount - 9) {
                ChannelListView.this.centerDownArrow.setVisibility(View.VISIBLE);
            }

        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(ChannelListView.this.channelScrollListener != null) {
                ChannelListView.this.channelScrollListener.onScrollStateChanged(view, scrollState);
            }

            // The three cases match the states named in the log texts. Only logging happens here.
            switch(scrollState) {
                case 0:
                    Log.b("ChannelListView", "ChannelListView onScrollStateChanged SCROLL_STATE_IDLE ");
                    break;
                case 1:
                    Log.b("ChannelListView", "ChannelListView onScrollStateChanged SCROLL_STATE_TOUCH_SCROLL ");
                    break;
                case 2:
                    Log.b("ChannelListView", "ChannelListView SCROLL_STATE_FLING SCROLL_STATE_TOUCH_SCROLL ");
            }

        }
    };
    /**
     * Same scheme as the center list with a window of 7 rows. Under 7 rows both arrows are hidden
     * and nothing else is checked.
     */
    private final android.widget.AbsListView.OnScrollListener rightScrollListener = new android.widget.AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int item, int visibleItemCount, int totalItemCount) {
            if(ChannelListView.this.channelScrollListener != null) {
                ChannelListView.this.channelScrollListener.onScroll(view, item, visibleItemCount, totalItemCount);
            }

            Log.e("ChannelListView", "ChannelListView right scroll firstVisibleItem = " + item);
            Log.e("ChannelListView", "ChannelListView right scroll visibleItemCount = " + visibleItemCount);
            Log.e("ChannelListView", "ChannelListView right scroll totalItemCount = " + totalItemCount);
            if(totalItemCount < 7) {
                ChannelListView.this.rightUpArrow.setVisibility(View.INVISIBLE);
                ChannelListView.this.rightDownArrow.setVisibility(View.INVISIBLE);
            } else {
                // Up is hidden only at the very top with at most 7 rows visible. Example: 10 rows,
                // first visible 0, 7 visible gives hidden; first visible 2 gives shown.
                if(item == 0 && visibleItemCount <= 7) {
                    ChannelListView.this.rightUpArrow.setVisibility(View.INVISIBLE);
                } else {
                    ChannelListView.this.rightUpArrow.setVisibility(View.VISIBLE);
                }

                ChannelListView.this.rightDownArrow.setVisibility(View.VISIBLE);
                // Example with 10 rows, first visible 0 and selected 8: 8 > 3 hides the down
                // arrow, then 0 < 3 shows it again, so it ends visible.
                if(view.getSelectedItemPosition() > totalItemCount - 7) {
                    ChannelListView.this.rightDownArrow.setVisibility(View.INVISIBLE);
                }

                if(item < totalItemCount - 7) {
                    ChannelListView.this.rightDownArrow.setVisibility(View.VISIBLE);
                }

            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(ChannelListView.this.channelScrollListener != null) {
                ChannelListView.this.channelScrollListener.onScrollStateChanged(view, scrollState);
            }

        }
    };
    /**
     * Attached by showLeftPanel, so it runs when the left panel has finished opening. It removes
     * itself so it acts for one layout change only, hides the left arrow, and sets the center
     * list's descendant focusability to the value setVisibility uses when hiding this view. Focus
     * then moves to the left list's selected row, or to the list itself if no row is selected.
     */
    private final LayoutTransition.TransitionListener leftPanelHideTransition = new LayoutTransition.TransitionListener() {
        public void endTransition(LayoutTransition transition, ViewGroup parent, View child, int transitionType) {
            ChannelListView.this.listContainer.getLayoutTransition().removeTransitionListener(this);

            ChannelListView.this.leftArrow.setVisibility(View.GONE);
            View view = ChannelListView.this.leftList.getSelectedView();
            ChannelListView.this.centerList.setDescendantFocusability(393216);

            if(view != null) {
                view.setSelected(true);
            } else {
                view = ChannelListView.this.leftList;
            }

            view.requestFocus();
        }

        public void startTransition(LayoutTransition transition, ViewGroup parent, View child, int transitionType) {
        }
    };
    /**
     * Attached by hideLeftPanel. It brings the left arrow back after the left panel has animated
     * away.
     */
    private final LayoutTransition.TransitionListener leftPanelShowTransition = new LayoutTransition.TransitionListener() {
        public void endTransition(LayoutTransition transition, ViewGroup parent, View child, int transitionType) {
            ChannelListView.this.listContainer.getLayoutTransition().removeTransitionListener(this);

            ChannelListView.this.leftArrow.setVisibility(View.VISIBLE);
        }

        public void startTransition(LayoutTransition transition, ViewGroup parent, View child, int transitionType) {
        }
    };
    private final LayoutTransition.TransitionListener centerShowTransition = new LayoutTransition.TransitionListener() {
        public void endTransition(LayoutTransition transition, ViewGroup parent, View child, int transitionType) {
            ChannelListView.this.listContainer.getLayoutTransition().removeTransitionListener(this);

            ChannelListView.this.leftArrow.setVisibility(View.VISIBLE);
        }

        public void startTransition(LayoutTransition transition, ViewGroup parent, View child, int transitionType) {
        }
    };
    /**
     * Attached by showRightPanel. It moves focus into the right list as leftPanelHideTransition
     * does for the left list, unless restoreFocusPending asks for the center list instead.
     */
    private final LayoutTransition.TransitionListener rightPanelHideTransition = new LayoutTransition.TransitionListener() {
        public void endTransition(LayoutTransition transition, ViewGroup parent, View child, int transitionType) {
            ChannelListView.this.listContainer.getLayoutTransition().removeTransitionListener(this);

            if(ChannelListView.this.restoreFocusPending) {
                ChannelListView.this.restoreFocusPending = false;
                ChannelListView.this.restoreCenterFocus();
            } else {
                View view = ChannelListView.this.rightList.getSelectedView();
                ChannelListView.this.centerList.setDescendantFocusability(393216);

                if(view != null) {
                    view.setSelected(true);
                } else {
                    view = ChannelListView.this.rightList;
                }

                view.requestFocus();
            }

        }

        public void startTransition(LayoutTransition transition, ViewGroup parent, View child, int transitionType) {
        }
    };
    /**
     * Attached by hideRightPanel. It shows the right arrow again once the right panel is gone.
     */
    private final LayoutTransition.TransitionListener centerHideTransition = new LayoutTransition.TransitionListener() {
        public void endTransition(LayoutTransition transition, ViewGroup parent, View child, int transitionType) {
            ChannelListView.this.rightArrow.setVisibility(View.VISIBLE);
            ChannelListView.this.listContainer.getLayoutTransition().removeTransitionListener(this);

        }

        public void startTransition(LayoutTransition transition, ViewGroup parent, View child, int transitionType) {
        }
    };
    private final LayoutTransition.TransitionListener rightShowTransition = new LayoutTransition.TransitionListener() {
        public void endTransition(LayoutTransition transition, ViewGroup parent, View child, int transitionType) {
            ChannelListView.this.rightArrow.setVisibility(View.VISIBLE);
            ChannelListView.this.listContainer.getLayoutTransition().removeTransitionListener(this);

        }

        public void startTransition(LayoutTransition transition, ViewGroup parent, View child, int transitionType) {
        }
    };

    /**
     * Chooses the left list if its panel is showing, then the right list, else the center list,
     * and focuses that list's selected row. If that row is null it does nothing and does not try
     * another list. If both panels are showing, the left list wins.
     */
    private void focusCurrentList() {
        Log.b("ChannelListView", "ChannelListView find focused view");
        View view = null;
        if(this.isLeftPanelShowing()) {
            view = this.leftList.getSelectedView();
            if(view == null) {
                return;
            }
        } else if(this.isRightPanelShowing()) {
            view = this.rightList.getSelectedView();
            if(view == null) {
                return;
            }
        } else {
            view = this.centerList.getSelectedView();
            if(view == null) {
                return;
            }
        }

        view.requestFocus();
    }


    /**
     * The outcome depends on the old list. If it is null, size() throws a NullPointerException,
     * which is caught. If it is non-empty, the thrown ClassCastException skips clear(). If it is
     * empty, it is cleared. Every path ends with the field holding a new empty list. This version
     * swallows the exception silently.
     */
    private void clearCenterItems() {
        try {
            if(this.centerItems.size() > 0) {
                throw new ClassCastException();
            }

            this.centerItems.clear();
        } catch (Exception e) {
        }

        this.centerItems = new ArrayList();
    }

    /**
     * Unlike clearCenterItems, this also hides the left panel and resets the center list's
     * descendant focusability to the value the hide methods use. Exceptions from the same size
     * check are printed.
     */
    private void clearLeftItems() {
        this.centerList.setDescendantFocusability(131072);
        this.leftPanel.setVisibility(View.GONE);

        try {
            if(this.leftItems.size() > 0) {
                throw new ClassCastException();
            }

            this.leftItems.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.leftItems = new ArrayList();
    }

    /**
     * Same as clearLeftItems for the right panel, its list and its items.
     */
    private void clearRightItems() {
        this.centerList.setDescendantFocusability(131072);
        this.rightPanel.setVisibility(View.GONE);

        try {
            if(this.rightItems.size() > 0) {
                throw new ClassCastException();
            }

            this.rightItems.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.rightItems = new ArrayList();
    }

    /**
     * With no selected row view, it falls back to marking the selected position as checked in the
     * list's choice state. A null parent is a no-op.
     */
    private void setViewSelected(ListView parent) {
        if(parent == null) {
        } else {
            View view = parent.getSelectedView();
            if(view != null) {
                view.setSelected(true);
                view.requestFocus();
            } else {
                int position = parent.getSelectedItemPosition();
                parent.setItemChecked(position, true);
            }
        }
    }

    /**
     * Does nothing while leftItems is null or empty. It needs listContainer to carry a
     * LayoutTransition; otherwise getLayoutTransition returns null and this throws. Both left
     * listeners are removed before one is added, so repeated calls never stack callbacks. The
     * arrow hides at once, and making the panel visible starts the 100 ms animation whose end runs
     * leftPanelHideTransition.
     */
    public void showLeftPanel() {
        if(this.leftItems != null && !this.leftItems.isEmpty()) {
            android.animation.LayoutTransition transition = this.listContainer.getLayoutTransition();
            transition.setDuration(100L);
            transition.removeTransitionListener(this.leftPanelHideTransition);
            this.leftArrow.setVisibility(View.GONE);
            transition.removeTransitionListener(this.leftPanelShowTransition);
            transition.addTransitionListener(this.leftPanelHideTransition);
            this.leftPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs even when the panel is already hidden. The center list's focusability is reset before
     * the animation, so its rows can take focus again once the left list gives it up.
     */
    public void hideLeftPanel() {
        android.animation.LayoutTransition transition = this.listContainer.getLayoutTransition();
        this.centerList.setDescendantFocusability(131072);

        transition.setDuration(100L);
        transition.removeTransitionListener(this.leftPanelHideTransition);
        transition.removeTransitionListener(this.leftPanelShowTransition);
        transition.addTransitionListener(this.leftPanelShowTransition);
        this.leftPanel.setVisibility(View.GONE);
    }

    /**
     * Removing centerHideTransition first stops an unfinished close from bringing the right arrow
     * back after this open completes.
     */
    public void showRightPanel() {
        if(this.rightItems != null && !this.rightItems.isEmpty()) {
            android.animation.LayoutTransition transition = this.listContainer.getLayoutTransition();
            transition.setDuration(100L);
            transition.removeTransitionListener(this.centerHideTransition);
            transition.removeTransitionListener(this.rightPanelHideTransition);
            transition.addTransitionListener(this.rightPanelHideTransition);
            this.rightArrow.setVisibility(View.GONE);
            this.rightPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches centerHideTransition in place of the open listener, so the end of this animation
     * shows the right arrow instead of moving focus into the right list.
     */
    public void hideRightPanel() {
        android.animation.LayoutTransition transition = this.listContainer.getLayoutTransition();
        this.centerList.setDescendantFocusability(131072);

        transition.setDuration(100L);
        transition.removeTransitionListener(this.centerHideTransition);
        transition.removeTransitionListener(this.rightPanelHideTransition);
        transition.addTransitionListener(this.centerHideTransition);
        this.rightPanel.setVisibility(View.GONE);
    }

    /**
     * Needs both data and a VISIBLE panel. A panel left visible with empty data counts as not
     * showing, both for focusCurrentList and for the D-pad handling.
     */
    public boolean isLeftPanelShowing() {
        return this.leftItems != null && !this.leftItems.isEmpty() && this.leftPanel.getVisibility() == View.VISIBLE;
    }

    public boolean isRightPanelShowing() {
        return this.rightItems != null && !this.rightItems.isEmpty() && this.rightPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Fallback chain: the selected row, then the focused descendant, then re-selecting
     * centerPosition by checking it and calling setSelection. That last path returns without
     * requesting focus.
     */
    public void restoreCenterFocus() {
        View view = this.centerList.getSelectedView();
        if(view == null) {
            view = this.centerList.findFocus();
            if(view == null) {
                this.centerList.setItemChecked(this.centerPosition, true);
                this.centerList.setSelection(this.centerPosition);
                return;
            }
        }

        view.setSelected(true);
        view.requestFocus();
    }

    /**
     * The layout is inflated into this view, so rootView is this and every ResIds lookup must find
     * a view of the cast type. The titles are made unfocusable, so D-pad focus lands only on list
     * rows. Only the left and right arrows get click handling.
     */
    public ChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.rootView = inflater.inflate(ChannelListLayouts.channelListView, this);
        this.listContainer = (LinearLayout)this.rootView.findViewById(ResIds.listContainer);
        this.centerList = (ListView)this.rootView.findViewById(ResIds.centerList);
        this.leftPanel = (LinearLayout)this.rootView.findViewById(ResIds.leftPanel);
        this.rightPanel = (LinearLayout)this.rootView.findViewById(ResIds.rightPanel);
        this.leftTitle = (TextView)this.rootView.findViewById(ResIds.leftTitle);
        this.setLeftTitle("分類");
        this.centerTitle = (TextView)this.rootView.findViewById(ResIds.centerTitle);
        this.rightTitle = (TextView)this.rootView.findViewById(ResIds.rightTitle);
        this.leftTitle.setFocusable(false);
        this.centerTitle.setFocusable(false);
        this.rightTitle.setFocusable(false);
        this.leftArrow = (ImageView)this.rootView.findViewById(ResIds.leftArrow);
        this.rightArrow = (ImageView)this.rootView.findViewById(ResIds.rightArrow);
        this.leftArrow.setOnClickListener(this.arrowClickListener);
        this.rightArrow.setOnClickListener(this.arrowClickListener);
        this.centerUpArrow = (ImageView)this.rootView.findViewById(ResIds.centerUpArrow);
        this.centerDownArrow = (ImageView)this.rootView.findViewById(ResIds.centerDownArrow);
        this.leftDownArrow = (ImageView)this.rootView.findViewById(ResIds.leftDownArrow);
        this.leftUpArrow = (ImageView)this.rootView.findViewById(ResIds.leftUpArrow);
        this.rightUpArrow = (ImageView)this.rootView.findViewById(ResIds.rightUpArrow);
        this.rightDownArrow = (ImageView)this.rootView.findViewById(ResIds.rightDownArrow);
        // The end colours are 0, which is fully transparent, so each 1-pixel divider fades toward
        // its edges. Each list gets its own GradientDrawable built from these colours.
        int[] colors = new int[]{0, -1426984463, 0};
        android.graphics.drawable.GradientDrawable.Orientation orientation = android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT;
        this.centerList.setDivider(new GradientDrawable(orientation, colors));
        this.centerList.setDividerHeight(1);
        this.centerList.setItemsCanFocus(true);
        this.centerList.setOnScrollListener(this.centerScrollListener);
        this.centerList.setChoiceMode(1);
        this.leftList = (ListView)this.rootView.findViewById(ResIds.leftList);
        this.leftList.setDivider(new GradientDrawable(orientation, colors));
        this.leftList.setDividerHeight(1);
        this.leftList.setItemsCanFocus(true);
        this.leftList.setOnScrollListener(this.leftScrollListener);
        this.leftList.setChoiceMode(1);
        this.rightList = (ListView)this.rootView.findViewById(ResIds.rightList);
        this.rightList.setDivider(new GradientDrawable(orientation, colors));
        this.rightList.setDividerHeight(1);
        this.rightList.setItemsCanFocus(true);
        this.rightList.setOnScrollListener(this.rightScrollListener);
        this.rightList.setChoiceMode(1);
    }

    /**
     * When this view is not VISIBLE, every key goes straight to super. Left and right key presses
     * that move between columns are consumed here. Any other key, and any release, reaches the
     * check at the end, which puts focus back on a list if none has it, and then goes to super.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();
        Log.b("ChannelListView", "ChannelListView jdoe handle channel list keyCode == " + keyCode + ", keyAction = " + keyAction);
        if(this.getVisibility() == View.VISIBLE) {
            if(keyAction == KeyEvent.ACTION_DOWN) {
                View selectedView;
                switch(keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if(this.leftList.hasFocus()) {
                            return true;
                        } else if(this.centerList.hasFocus()) {
                            if(keyAction == KeyEvent.ACTION_DOWN) {
                                selectedView = this.centerList.findFocus();
                                if(selectedView != null) {
                                    selectedView.setSelected(true);
                                }

                                if(this.isRightPanelShowing()) {
                                    this.hideRightPanel();
                                }

                                if((this.leftItems == null || this.leftItems.isEmpty()) && (this.rightItems == null || this.rightItems.isEmpty())) {
                                    return this.centerList.dispatchKeyEvent(event);
                                } else {
                                    this.showLeftPanel();
                                    return true;
                                }
                            }
                            break;
                        } else if(this.rightList.hasFocus()) {
                            Log.b("ChannelListView", "ChannelListView dpad_left -> right view hasFocused ");
                            if(keyAction == KeyEvent.ACTION_DOWN) {
                                selectedView = this.centerList.getSelectedView();
                                if(this.isRightPanelShowing()) {
                                    this.hideRightPanel();
                                }

                                if(selectedView != null) {
                                    selectedView.setSelected(true);
                                    selectedView.requestFocus();
                                }

                                return true;
                            }
                            break;
                        }

                        // Reached when no list holds focus. The break then leads to the common
                        // refocus step and super.
                        this.focusCurrentList();
                        break;
                    // From the left list: close the left panel and refocus the center row. From
                    // the right list the key is consumed, because there is no column further
                    // right.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if(this.leftList.hasFocus()) {
                            selectedView = this.centerList.getSelectedView();
                            this.hideLeftPanel();
                            if(selectedView != null) {
                                selectedView.setSelected(true);
                                selectedView.requestFocus();
                            }

                            return true;
                        } else if(this.centerList.hasFocus()) {
                            if(keyAction == KeyEvent.ACTION_DOWN) {
                                // Looks for a row to mark selected in three steps: the center
                                // list's focused descendant, then its selected row, then whatever
                                // has focus anywhere under this view.
                                selectedView = this.centerList.findFocus();
                                if(selectedView == null) {
                                    selectedView = this.centerList.getSelectedView();
                                }

                                if(selectedView == null) {
                                    selectedView = this.findFocus();
                                }

                                if(selectedView != null) {
                                    selectedView.setSelected(true);
                                }

                                if(this.isLeftPanelShowing()) {
                                    this.hideLeftPanel();
                                }

                                if((this.leftItems == null || this.leftItems.isEmpty()) && (this.rightItems == null || this.rightItems.isEmpty())) {
                                    return this.centerList.dispatchKeyEvent(event);
                                } else {
                                    if(!this.isRightPanelShowing()) {
                                        this.showRightPanel();
                                    }

                                    return true;
                                }
                            }
                            break;
                        } else if(this.rightList.hasFocus()) {
                            return true;
                        }

                        this.focusCurrentList();
                        break;
                    // If focus has left all three lists, it is put back on the current one. The
                    // break still lets super deliver the key, now to the focused row.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if(!this.leftList.hasFocus() && !this.centerList.hasFocus() && !this.rightList.hasFocus()) {
                            focusCurrentList();
                        }
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        if(!this.leftList.hasFocus() && !this.centerList.hasFocus() && !this.rightList.hasFocus()) {
                            focusCurrentList();
                        }
                        break;
                    // Sends channel keys to whichever list has focus, so that list handles the key
                    // itself. When a side list has focus, the center list's selected row keeps its
                    // selected state. Every path returns, so control never falls into the
                    // CHANNEL_DOWN case.
                    case KeyEvent.KEYCODE_CHANNEL_UP:
                        if(this.getVisibility() != View.VISIBLE) {
                            return super.dispatchKeyEvent(event);
                        } else {
                            if(keyAction != KeyEvent.ACTION_DOWN) {
                                return true;
                            } else {
                                boolean hasLeft = this.leftList.hasFocus();
                                boolean hasCenter = this.centerList.hasFocus();
                                boolean hasRight = this.rightList.hasFocus();
                                selectedView = this.centerList.getSelectedView();
                                if(hasLeft) {
                                    if(selectedView != null) {
                                        selectedView.setSelected(true);
                                    }

                                    return this.leftList.dispatchKeyEvent(event);
                                } else if(hasCenter) {
                                    return this.centerList.dispatchKeyEvent(event);
                                } else if(!hasRight) {
                                    return super.dispatchKeyEvent(event);
                                } else {
                                    if(selectedView != null) {
                                        selectedView.setSelected(true);
                                    }

                                    return this.rightList.dispatchKeyEvent(event);
                                }
                            }
                        }
                    // Same routing as CHANNEL_UP.
                    case KeyEvent.KEYCODE_CHANNEL_DOWN:
                        if(this.getVisibility() != View.VISIBLE) {
                            return super.dispatchKeyEvent(event);
                        } else {
                            if(keyAction != KeyEvent.ACTION_DOWN) {
                                return true;
                            } else {
                                boolean hasLeft = this.leftList.hasFocus();
                                boolean hasCenter = this.centerList.hasFocus();
                                boolean hasRight = this.rightList.hasFocus();
                                selectedView = this.centerList.getSelectedView();
                                if(hasLeft) {
                                    if(selectedView != null) {
                                        selectedView.setSelected(true);
                                    }

                                    return this.leftList.dispatchKeyEvent(event);
                                } else if(hasCenter) {
                                    return this.centerList.dispatchKeyEvent(event);
                                } else if(!hasRight) {
                                    return super.dispatchKeyEvent(event);
                                } else {
                                    if(selectedView != null) {
                                        selectedView.setSelected(true);
                                    }

                                    return this.rightList.dispatchKeyEvent(event);
                                }
                            }
                        }
                }
            } else if(keyAction == KeyEvent.ACTION_UP && this.getVisibility() != View.VISIBLE) {
                return super.dispatchKeyEvent(event);
            }

            // Runs for every key that was not consumed above, so a stray key also pulls focus back
            // into the current list.
            if(!this.leftList.hasFocus() && !this.centerList.hasFocus() && !this.rightList.hasFocus()) {
                this.focusCurrentList();
            }

            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * A null or empty title hides the view with GONE instead of showing blank text. The
     * constructor calls this with the default left title.
     */
    public void setLeftTitle(String title) {
        if(title != null && !title.equals("")) {
            this.leftTitle.setVisibility(View.VISIBLE);
            this.leftTitle.setText(title);
        } else {
            this.leftTitle.setVisibility(View.GONE);
        }

    }

    public void setRightTitle(String title) {
        if(title != null && !title.equals("")) {
            this.rightTitle.setVisibility(View.VISIBLE);
            this.rightTitle.setText(title);
        } else {
            this.rightTitle.setVisibility(View.GONE);
        }

    }

    /**
     * Same rule as the other titles. This one also keeps the center title unfocusable each time it
     * is set.
     */
    public void setCenterTitle(String title) {
        if(title != null && !title.equals("")) {
            this.centerTitle.setFocusable(false);
            this.centerTitle.setVisibility(View.VISIBLE);
            this.centerTitle.setText(title);
        } else {
            this.centerTitle.setVisibility(View.GONE);
        }

    }

    /**
     * A null or empty list is ignored, and the previous items and adapter stay. The adapter is
     * built on the caller's list itself, while centerItems holds a separate copy; the left and
     * right adapters use their copies. The final call scrolls back to the first row.
     */
    public void setCenterDataList(ArrayList<ChannelItem2> list) {
        if(list != null && !list.isEmpty()) {
            this.clearCenterItems();
            this.centerItems = new ArrayList(list);
            this.centerAdapter = new VstMenuAdapter(this.context, 0, list);
            this.centerList.setAdapter(this.centerAdapter);
            this.centerAdapter.setClickListener(this.centerItemClickListener);
            this.centerList.setOnItemSelectedListener(this.centerItemSelectedListener);

            try {
                this.centerList.setSelectionFromTop(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Clearing first hides the left panel. New data then shows the left arrow, so the panel can be
     * opened from there.
     */
    public void setLeftDataList(ArrayList<ChannelItem2> list) {
        if(list != null && !list.isEmpty()) {
            this.clearLeftItems();
            this.leftItems = new ArrayList(list);
            this.leftAdapter = new VstMenuAdapter(this.context, 0, this.leftItems);
            this.leftList.setAdapter(this.leftAdapter);
            this.leftAdapter.setClickListener(this.leftItemClickListener);
            this.leftList.setOnItemSelectedListener(this.leftItemSelectedListener);
            this.leftList.setSelectionFromTop(0, 0);
            this.leftArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as setLeftDataList, using VstMenuBaseAdapter and the right panel and arrow.
     */
    public void setRightDataList(ArrayList<ChannelItem2> list) {
        if(list != null && !list.isEmpty()) {
            this.clearRightItems();
            this.rightItems = new ArrayList(list);
            this.rightAdapter = new VstMenuBaseAdapter(this.context, 0, this.rightItems);
            this.rightList.setAdapter(this.rightAdapter);
            this.rightAdapter.setClickListener(this.rightItemClickListener);
            this.rightList.setOnItemSelectedListener(this.rightItemSelectedListener);
            this.rightList.setSelectionFromTop(0, 0);
            this.rightArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the right data while leaving the panel, the arrow and the center list's
     * focusability as they are. It does not reset the scroll position, and it ends by asking for
     * focus on the center list.
     */
    public void setRightDataListWithoutHide(ArrayList<ChannelItem2> list) {
        if(list != null && !list.isEmpty()) {
            try {
                if(this.rightItems.size() > 0) {
                    throw new ClassCastException();
                }

                this.rightItems.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.rightItems = new ArrayList(list);
            this.rightAdapter = new VstMenuBaseAdapter(this.context, 0, this.rightItems);
            this.rightList.setAdapter(this.rightAdapter);
            this.rightAdapter.setClickListener(this.rightItemClickListener);
            this.rightList.setOnItemSelectedListener(this.rightItemSelectedListener);
            this.centerList.requestFocus();
        }
    }

    /**
     * On VISIBLE (0), descendant focus is re-enabled and moved to the current list before super
     * makes the view visible. Any other value sets the descendant focusability to the value the
     * open transitions apply to the center list.
     */
    public void setVisibility(int visibility) {
        this.centerList.setDescendantFocusability(131072);

        if(visibility == 0) {
            this.setDescendantFocusability(262144);

            this.focusCurrentList();
        } else {
            this.setDescendantFocusability(393216);
        }

        super.setVisibility(visibility);
    }

    public void setOnCenterItemClickListener(View.OnClickListener view) {
        this.centerClickListener = view;
    }

    /**
     * centerItemSelectedListener calls this listener with the selected row and true on every
     * center selection change.
     */
    public void setOnCenterItemFocusChangeListener(View.OnFocusChangeListener view) {
        this.centerFocusListener = view;
    }

    public void setOnCenterItemSelectedListener(ChannelSelectionListener listener) {
        this.centerSelectionListener = listener;
    }

    public void setOnLeftItemClickListener(View.OnClickListener view) {
        this.leftClickListener = view;
    }

    public void setOnLeftItemFocusChangeListener(View.OnFocusChangeListener view) {
        this.leftFocusListener = view;
    }

    public void setOnLeftItemSelectedListener(ChannelSelectionListener listener) {
        this.leftSelectionListener = listener;
    }

    public void setOnRightItemClickListener(View.OnClickListener view) {
        this.rightClickListener = view;
    }

    public void setOnRightItemFocusChangeListener(View.OnFocusChangeListener view) {
        this.rightFocusListener = view;
    }

    public void setOnRightItemSelectedListener(ChannelSelectionListener listener) {
        this.rightSelectionListener = listener;
    }

    /**
     * Later data setters and panel transitions also change these arrows, so a value set here can
     * be overwritten.
     */
    public void setLeftArrowVisibility(int visibility) {
        this.leftArrow.setVisibility(visibility);
    }

    public void setRightArrowVisibility(int visibility) {
        this.rightArrow.setVisibility(visibility);
    }

    /**
     * Forwarded to by all three inner scroll listeners before they update their own arrows.
     */
    public void setOnChannelListScrollListener(android.widget.AbsListView.OnScrollListener listener) {
        this.channelScrollListener = listener;
    }

    public void onClick(View v) {
    }

    @Override
    public void onSelectionChanged(boolean selected) {
    }

}

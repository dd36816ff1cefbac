/*
 * Builds a three-panel channel menu from an inflated layout, wrapping the category, lineup and EPG
 * areas each in a LineupSingleMenu and keeping them in step. Focus on one panel hides the side
 * panels that would compete with it, copies selected ids from one panel to the next, and then
 * forwards the event to any listener the caller set. Showing and hiding runs through the
 * container's LayoutTransition: keys are locked while a change is under way, and the
 * end-of-transition callbacks, or a direct call when no transition exists, unlock them and move
 * focus.
 */
package com.normedex.lib.channel.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.normedex.lib.utils.Log;

import app.res.ChannelListLayouts;
import app.res.Drawable2;
import app.res.ResIds;

import app.lineup.LineupSingleMenu;

import app.ui.adapter.LineupAdapter;

import java.util.ArrayList;

import app.model.ChannelItem;

public class ChannelMenuView extends RelativeLayout {
    private final String            logTag      = "ChannelMenuView";
    public Boolean enabled      = true;
    private LinearLayout            container   = null;

    /**
     * One LineupSingleMenu per area, each built in initViews around the child view found by its
     * resource id.
     */
    private LineupSingleMenu        categoryPanel   = null;
    private LineupSingleMenu        lineupPanel     = null;
    private LineupSingleMenu        epgPanel        = null;

    /**
     * Arrows are set visible when a hidden side panel has data and gone when it has none.
     */
    private ImageView               categoryArrow   = null;
    private ImageView               epgArrow        = null;

    /**
     * Caller listeners set through the public setters; the internal wrappers call them after their
     * own work, and a null here just skips the call.
     */
    private OnFocusChangeListener   categoryFocusChangeListener     = null;
    private OnFocusChangeListener   lineupFocusChangeListener       = null;
    private OnFocusChangeListener   epgFocusChangeListener          = null;

    private OnClickListener         categoryClickListener           = null;
    private OnClickListener         lineupClickListener             = null;
    private OnClickListener         epgClickListener                = null;

    private final LayoutTransition.TransitionListener  transitionListener   = null;
    /**
     * Listener handed to hideEpg; the hide end callback runs it once and then clears it, so each
     * one fires at most a single time.
     */
    private LayoutTransition.TransitionListener  pendingTransitionListener = null;
    /**
     * While true, dispatchKeyEvent consumes every key. It is a flag, not a counter: one unlockKeys
     * releases any number of earlier lockKeys calls.
     */
    private boolean keyLocked           = false;
    /**
     * Duration in milliseconds for transitions made by createLayoutTransition and for the one
     * hideEpg reuses.
     */
    private int     animationDuration   = 100;

    /**
     * Last list given to setLineupData, kept as the same reference and returned by getLineupData;
     * null until then.
     */
    private ArrayList lineupData = null;

    /**
     * Read by createLayoutTransition to decide whether animations are made at all.
     */
    private String swVersion = "";

    public boolean isCategoryShowed(){
        return categoryPanel.isShowing();
    }

    public boolean isEpgShowed(){
        return epgPanel.isShowing();
    }

    public void lockKeys(){
        keyLocked = true;
    }

    public void unlockKeys(){
        keyLocked = false;
    }

    /**
     * Returns a fresh LayoutTransition with the current duration, or null when the version string
     * starts with either listed prefix. Callers install the result on the container, so listeners
     * attached to the transition it replaces no longer fire; a null result leaves the container
     * without animation, and hideCategory and hideEpg then do their end work at once.
     */
    private LayoutTransition createLayoutTransition(){
        if (swVersion!=null && (swVersion.startsWith("LTMSD06")||swVersion.startsWith("LTMSD05"))) {
            // no layout animation on these software versions
            return null;
        }
        LayoutTransition lt = new LayoutTransition();
        lt.setDuration(animationDuration);
        return lt;
    }


    /**
     * When a category item gains focus: hide the EPG, title the lineup panel after the focused
     * item, tell the category panel which lineup id is selected and pause the lineup. The caller's
     * listener is called on both gain and loss.
     */
    private final View.OnFocusChangeListener internalCategoryFocusListener = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                //hide epg and update lineup panel title
                if (isEpgShowed()){
                    hideEpg(null);
                }

                try {
                    // The tag must be a ChannelItem; a missing or other tag throws, the exception
                    // is swallowed and the lineup title stays as it was.
                    ChannelItem data = (ChannelItem)v.getTag();
                    lineupPanel.setTitle(data.title);
                } catch (Exception e) {}
                try {
                    categoryPanel.onItemChanged(lineupPanel.getSelectedViewId());
                } catch (Exception e) {}

                lineupPanel.onPause();
            }
            if (categoryFocusChangeListener!=null) {
                categoryFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };
    /**
     * When the lineup gains focus: close at most one side panel, clear the focus state of the
     * other two panels, align the lineup page with the category selection and its item with the
     * EPG selection, and reset the EPG background.
     */
    private final View.OnFocusChangeListener internalLineupFocusListener = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus){
                Log.b(logTag, logTag + " onLineUpFocus : isCategoryShowed : " + isCategoryShowed());

                // Category is checked first; if both were showing, only the category is hidden on
                // this event.
                if(isCategoryShowed()){
                    hideCategory();
                }else if(isEpgShowed()){
                    hideEpg(null);
                }

                lineupPanel.release();
                categoryPanel.onFocusStateChanged("onLineupFocusListener -> categoryModel", false);
                epgPanel.onFocusStateChanged("onLineupFocusListener -> epgModel", false);
                try {
                    // If the first call throws, the second is skipped too; the background reset
                    // below still runs.
                    lineupPanel.onPageChanged(categoryPanel.getSelectedViewId());
                    lineupPanel.onItemChanged(epgPanel.getSelectedViewId());
                } catch (Exception e) {}
                epgPanel.setBackgroundRes(Drawable2.epg_bg_normal);
            }
            if (lineupFocusChangeListener!=null){
                lineupFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };
    /**
     * When the EPG gains focus: close the category, page the EPG to the lineup's selected id,
     * resume the lineup that category focus paused, hide the EPG arrow and switch to the focused
     * background.
     */
    private final View.OnFocusChangeListener internalEpgFocusListener = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus){
                if (isCategoryShowed()){
                    hideCategory();
                }
                try {
                    epgPanel.onPageChanged(lineupPanel.getSelectedViewId());
                    lineupPanel.onResume();
                } catch (Exception e) {
                }

                if (epgArrow.getVisibility() == View.VISIBLE){
                    epgArrow.setVisibility(View.GONE);
                }
                epgPanel.setBackgroundRes(Drawable2.epg_bg_focused);
            }
            if (epgFocusChangeListener!=null){
                epgFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };
    /**
     * The three click wrappers are registered on the panels once, so a caller can swap or clear
     * its listener through the setters without touching the panels.
     */
    private final View.OnClickListener internalCategoryClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (categoryClickListener!=null){
                categoryClickListener.onClick(v);
            }
        }
    };
    private final View.OnClickListener internalLineupClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (lineupClickListener!=null){
                lineupClickListener.onClick(v);
            }
        }
    };
    private final View.OnClickListener internalEpgClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (epgClickListener!=null){
                epgClickListener.onClick(v);
            }
        }
    };
    /**
     * At the end of a transition: detach itself so it runs once, then show the category if it has
     * data and, 100 ms later on the main thread, pause the lineup, set its focus state to false
     * and focus the category's selected item; with no data the category is hidden. Keys are
     * unlocked either way, before the delayed focus runs.
     */
    private final LayoutTransition.TransitionListener categoryTransitionListener = new LayoutTransition.TransitionListener(){
        @Override
        public void endTransition(LayoutTransition transition, ViewGroup parent, View view,
                int transitionType) {
            if(container.getLayoutTransition()!=null){
                container.getLayoutTransition().removeTransitionListener(this);
            }
            if (categoryPanel.hasData()){
                categoryPanel.setVisibilityState(View.VISIBLE);

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lineupPanel.onPause();
                        lineupPanel.onFocusStateChanged("showCategoryTransListener -> end ", false);
                        categoryPanel.focusItem(categoryPanel.getSelectedIndex());
                    }
                }, 100);
            } else {
                categoryPanel.setVisibilityState(View.GONE);
            }
            unlockKeys();
        }

        @Override
        public void startTransition(LayoutTransition transition, ViewGroup parent, View view,
                int transitionType) {
        }
    };
    /**
     * At transition end: detach, show the category arrow only if the category has data, and unlock
     * keys.
     */
    private final LayoutTransition.TransitionListener epgTransitionListener = new LayoutTransition.TransitionListener(){
        @Override
        public void endTransition(LayoutTransition transition, ViewGroup parent, View view,
                int transitionType) {
            if(container.getLayoutTransition()!=null){
                container.getLayoutTransition().removeTransitionListener(this);
            }
            categoryArrow.setVisibility(categoryPanel.hasData() ? View.VISIBLE : View.GONE);
            unlockKeys();
        }

        @Override
        public void startTransition(LayoutTransition transition, ViewGroup parent, View view,
                int transitionType) {
        }
    };
    /**
     * At transition end: run and clear any pending listener first, unlock keys, detach, then queue
     * the focus hand-over from lineup to EPG on the main thread.
     */
    private final LayoutTransition.TransitionListener showEpgTransitionListener = new LayoutTransition.TransitionListener(){
        @Override
        public void endTransition(LayoutTransition transition, ViewGroup parent, View view,
                int transitionType) {
            if (pendingTransitionListener!=null){
                pendingTransitionListener.endTransition(transition, parent, view, transitionType);
                pendingTransitionListener = null;
            }
            unlockKeys();
            //remove event listener
            if(container.getLayoutTransition()!=null){
                container.getLayoutTransition().removeTransitionListener(this);
            }

            // Posting runs the focus change on a later turn of the main loop, after this
            // transition callback has returned.
            mainHandler.post (new Runnable() {
                @Override
                public void run() {
                    lineupPanel.onFocusStateChanged("showEpgTransListener end", false);
                    epgPanel.onFocusStateChanged("", true);
                }
            });
        }

        @Override
        public void startTransition(LayoutTransition transition, ViewGroup parent, View view,
                int transitionType) {
        }
    };
    /**
     * Called by the container's transition when the EPG hide animation ends, or directly by
     * hideEpg when there is no transition. Order: detach, set the EPG arrow from the EPG's data,
     * run and clear the pending listener, give focus state back to the lineup, unlock keys.
     */
    private final LayoutTransition.TransitionListener hideEpgTransitionListener = new LayoutTransition.TransitionListener(){
        @Override
        public void endTransition(LayoutTransition transition, ViewGroup parent, View view, int transitionType) {
            // On the direct call the container has no transition, so there is nothing to detach.
            if(container.getLayoutTransition()!=null){
                container.getLayoutTransition().removeTransitionListener(this);
            }
            epgArrow.setVisibility(epgPanel.hasData() ? View.VISIBLE : View.GONE);
            if (pendingTransitionListener!=null){
                pendingTransitionListener.endTransition(transition, parent, view, transitionType);
                pendingTransitionListener = null;
            }
            lineupPanel.onFocusStateChanged("hideEpg ", true);
            unlockKeys();
        }

        @Override
        public void startTransition(LayoutTransition transition, ViewGroup parent, View view, int transitionType) {
        }
    };

    /**
     * Inflates the menu layout into this view and wraps each area. Only category and lineup get
     * listeners here; the EPG gets them in setEpgData once it has data.
     */
    private void initViews(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = inflater.inflate(ChannelListLayouts.channel_menu, this);
        container = (LinearLayout)menuView.findViewById(ResIds.menu_container);

        View categoryController = null;
        categoryController = menuView.findViewById(ResIds.category_menu);
        categoryPanel = new LineupSingleMenu(context, categoryController, null, "category");

        View lineupController = menuView.findViewById(ResIds.lineup_menu);
        lineupPanel = new LineupSingleMenu(context, lineupController, null, "lineup");

        View epgController = menuView.findViewById(ResIds.epg_menu);
        epgPanel = new LineupSingleMenu(context, epgController, null, "epg");

        // A failure while setting listeners is swallowed and the remaining calls in the block are
        // skipped.
        try {
            categoryPanel.setOnFocusListener(internalCategoryFocusListener);
            categoryPanel.setClickListener(internalCategoryClickListener);
            lineupPanel.setOnFocusListener(internalLineupFocusListener);
            lineupPanel.setClickListener(internalLineupClickListener);
        } catch (Exception e) {}

        categoryArrow = (ImageView)menuView.findViewById(ResIds.category_arrow);
        epgArrow = (ImageView)menuView.findViewById(ResIds.epg_arrow);
    }

    /**
     * Panels are built here, so the panel fields are set once construction finishes.
     */
    public ChannelMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * While keys are locked every event, down and up alike, is reported as handled and never
     * reaches the children.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        event.getAction();
        event.getKeyCode();
        if (keyLocked){
            Log.c(logTag, logTag + " key locked !! ");
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public int getCategoryLastedFocusIndex(){
        return categoryPanel.getSelectedIndex();
    }

    public View getCategoryLastedFocusView(){
        return categoryPanel.getSelectedView();
    }

    public int getEpgLastedFocusIndex(){
        return epgPanel.getSelectedIndex();
    }

    public ArrayList<ChannelItem> getLineupData(){
        return lineupData;
    }

    public int getLineupLastedFocusIndex(){
        return lineupPanel.getSelectedIndex();
    }

    public View getLineupLastedFocusView(){
        return lineupPanel.getSelectedView();
    }

    public String getLineupTitle(){
        return lineupPanel.getTitle();
    }

    /**
     * Used by later createLayoutTransition calls and by hideEpg; a transition already on the
     * container keeps its duration until then.
     */
    public void setAnimationDuration(int d){
        animationDuration = d;
    }

    public void setCategoryData(ArrayList<ChannelItem> data){
        categoryPanel.setData(data);
    }

    public void setCategoryLastedFocusPosition(int position){
        categoryPanel.selectItem(position);
    }

    public void setCategoryTitle(String title){
        categoryPanel.setTitle(title);
    }

    /**
     * Locks keys around setData. With data, the EPG listeners are registered (again on each call)
     * and the arrow shown; keys stay locked until the next container transition ends, or are
     * unlocked at once. Without data, the arrow is hidden with animations off and a fresh
     * transition is then installed. setVisibility calls this with null to clear the EPG.
     */
    public void setEpgData(ArrayList<ChannelItem> data){
        lockKeys();
        epgPanel.setData(data);
        unlockKeys();
        if (epgPanel.hasData()){
            lockKeys();
            try {
                //enable focus changed handling
                epgPanel.setOnFocusListener(internalEpgFocusListener);
                epgPanel.setClickListener(internalEpgClickListener);
            } catch (Exception e) {}
            lockKeys();
            // Keys stay locked until the container's next transition ends. Without a transition,
            // or when the arrow is already visible, they are released immediately.
            LayoutTransition lt = container.getLayoutTransition();
            // Two cases: a transition is present and the arrow is not yet visible, so a one-shot
            // listener unlocks when that transition ends; otherwise the arrow is already visible
            // or nothing animates, and keys are unlocked now.
            if (lt != null && epgArrow.getVisibility() != View.VISIBLE){
                lt.addTransitionListener(new LayoutTransition.TransitionListener(){
                    @Override
                    public void endTransition(LayoutTransition transition, ViewGroup container, View view,
                            int transitionType) {
                        // Detach first so later transitions do not unlock keys again.
                        transition.removeTransitionListener(this);
                        unlockKeys();
                    }

                    @Override
                    public void startTransition(LayoutTransition transition, ViewGroup container, View view,
                            int transitionType) {
                    }


                });
            } else {
                // no transition will end, so release the keys here
                unlockKeys();
            }
            epgArrow.setVisibility(View.VISIBLE);
        } else {
            // Clearing the transition makes the arrow disappear without animation; the replacement
            // may itself be null for the listed versions.
            container.setLayoutTransition(null);
            epgArrow.setVisibility(View.GONE);
            container.setLayoutTransition(createLayoutTransition());
        }
    }

    public void setEpgLastedFocusPosition(int position){
        epgPanel.selectItem(position);
    }

    public void setEpgTitle(String title){
        epgPanel.setTitle(title);
    }


    /**
     * Forwards only to the lineup panel.
     */
    public void setLastedFocusViewUIStateChange(boolean isViewUIStateChanged){
        if(lineupPanel != null) {
            lineupPanel.onFocusStateChanged("" , isViewUIStateChanged);
        }
    }


    public void setLineupData(ArrayList<ChannelItem> data){
        Log.e(logTag, "setLineupData");

        lineupData = data;
        lineupPanel.setData(data);
    }

    public void setLineupLastedFocusPosition(int position){
        lineupPanel.selectItem(position);
    }

    public void setLineupTitle(String title){
        lineupPanel.setTitle(title);

    }

    /**
     * Each listener setter replaces the previous one; null stops forwarding for that event.
     */
    public void setOnCategoryClickListener(View.OnClickListener listener){
        categoryClickListener = listener;
    }

    public void setOnCategoryFocusChangeListener(View.OnFocusChangeListener listener){
        categoryFocusChangeListener = listener;
    }

    public void setOnEpgClickListener(View.OnClickListener listener){
        epgClickListener = listener;
    }


    public void setOnEpgFocusChangeListener(View.OnFocusChangeListener listener){
        epgFocusChangeListener = listener;
    }

    public void setOnLineupClickListener(View.OnClickListener listener){
        lineupClickListener = listener;
    }


    public void setOnLineupFocusChangeListener(View.OnFocusChangeListener listener){
        lineupFocusChangeListener = listener;
    }


    public void setLineupOnGetViewListener(LineupAdapter.LineupCallback listener){
    }


    /**
     * Stores the version for createLayoutTransition and passes it to each panel. The transition
     * already on the container is not rebuilt, so a new version takes effect only at the next
     * createLayoutTransition call.
     */
    public void setSwver(String swver){
        this.swVersion = swver;
        if (categoryPanel!=null){
            categoryPanel.setFocusKey(swver);
        }
        if (lineupPanel!=null){
            lineupPanel.setFocusKey(swver);
        }
        if (epgPanel!=null){
            epgPanel.setFocusKey(swver);
        }
    }

    /**
     * Turns animation off, clears the EPG when hiding, collapses any showing side panel and
     * restores its arrow if it has data, then installs a fresh transition before applying the
     * visibility. The collapse also runs when the view becomes visible.
     */
    @Override
    public void setVisibility(int visibility){
        //Disable animation while the visibility changes
        container.setLayoutTransition(null);
        if (visibility != View.VISIBLE){
            //hide event
            setEpgData(null);
            // setEpgData just installed a new transition; clear it again so the panel collapses
            // below do not animate.
            container.setLayoutTransition(null);
        }
        if (categoryPanel.isShowing()){
            categoryPanel.setVisibilityState(View.GONE);
            if (categoryPanel.hasData()){
                categoryArrow.setVisibility(View.VISIBLE);
            }
        }
        if (epgPanel.isShowing()){
            epgPanel.setVisibilityState(View.GONE);
            if (epgPanel.hasData()){
                epgArrow.setVisibility(View.VISIBLE);
            }
        }
        // Listeners waiting on the old transition are dropped with it.
        container.setLayoutTransition(createLayoutTransition());
        super.setVisibility(visibility);
    }

    /**
     * Does nothing when the category is hidden. The panel is hidden with animations off, then a
     * fresh transition is installed; focus returns to the lineup when that transition next ends,
     * or right away when there is none. Keys are locked only for the synchronous part and are
     * unlocked before any animation ends.
     */
    public void hideCategory(){
        if (!categoryPanel.isShowing()){
            return;
        }
        lockKeys();
        container.setLayoutTransition(null);
        categoryPanel.setVisibilityState(View.GONE);
        LayoutTransition lt = createLayoutTransition();
        container.setLayoutTransition(lt);
        if (lt!=null){
            lt.addTransitionListener(new LayoutTransition.TransitionListener(){
                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view,
                        int transitionType) {
                    // One-shot: removes itself from the transition it was added to.
                    lt.removeTransitionListener(this);
                    // When the lineup reports pending focus, the selected item is not refocused,
                    // but its focus state is still set.
                    if (!lineupPanel.getPendingFocus()){
                        lineupPanel.focusItem(lineupPanel.getSelectedIndex());
                    }
                    lineupPanel.onFocusStateChanged("", true);
                }

                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view,
                        int transitionType) {
                }
            });
        }
        categoryArrow.setVisibility(categoryPanel.hasData() ? View.VISIBLE : View.GONE);
        unlockKeys();
        if (lt==null){
            if (!lineupPanel.getPendingFocus()){
                lineupPanel.focusItem(lineupPanel.getSelectedIndex());
            }
            lineupPanel.onFocusStateChanged("", true);
        }
    }

    /**
     * If the EPG is already hidden there is no animation: the listener, if any, is called at once
     * with the container's current transition (possibly null), the EPG's selected view (null if
     * that lookup throws) and CHANGE_DISAPPEARING; without a listener the lineup's focus state is
     * just set. Otherwise the hide runs through hideEpgTransitionListener.
     */
    public void hideEpg(LayoutTransition.TransitionListener listener){
        if (!epgPanel.isShowing()){
            getLayoutTransition();
            if (listener != null){
                View waitChangedView = null;
                try {
                    waitChangedView = epgPanel.getSelectedView();
                } catch (Exception e) {
                }
                listener.endTransition(container.getLayoutTransition(), container, waitChangedView, LayoutTransition.CHANGE_DISAPPEARING);
            } else {
                lineupPanel.onFocusStateChanged(" hideEpg setLastedFocusViewUIStateChange", true);

            }
            return;
        }
        // A listener still pending from an earlier hide is replaced here and will not run.
        pendingTransitionListener = listener;
        lockKeys();
        LayoutTransition layoutTransition = container.getLayoutTransition();
        if (layoutTransition!=null){
            // Reuses the container's transition and only updates its duration.
            layoutTransition.setDuration(animationDuration);
            layoutTransition.addTransitionListener(hideEpgTransitionListener);
        }
        epgPanel.setVisibilityState(View.GONE);
        // With no transition nothing will call the end listener, so call it now to unlock keys and
        // run the pending listener.
        if (layoutTransition==null){
            hideEpgTransitionListener.endTransition(container.getLayoutTransition(), container, epgPanel.getSelectedView(), LayoutTransition.CHANGE_DISAPPEARING);
        }
    }

    private boolean layoutPending = false;
    private final Runnable resetLayoutPendingRunnable = new Runnable() {
        @Override
        public void run() {
            layoutPending = false;
        }
    };

    /**
     * Main-thread handler for the delayed and posted work in the transition listeners.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

}

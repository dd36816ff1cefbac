/*
 * Horizontal strip that keeps one main panel in an inner container, flanked by left and right
 * arrow images, with extra panels inserted to its left or right. These side panels start invisible
 * and are revealed one step at a time by D-pad presses. setMainLineupComponent must run first: it
 * resets the container and both side lists, and the add methods throw MainLineupMissingException
 * without it. dispatchKeyEvent sends left/right key-downs to onDpadLeft/onDpadRight, which either
 * reveal the panel beside the main one or slide the window of visible panels by hiding the far
 * one, showing the next and letting the default dispatch move focus. When a container
 * LayoutTransition ends, a debounced task on the main-thread handler runs updateArrows, which
 * shows each arrow only while panels exist in that direction from the focused one.
 */
package com.normedex.lib.channel.ui.view.v2;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.normedex.lib.utils.Log;

import app.panel.FocusablePanel;
import app.res.Drawable2;
import app.res.ForceLogEvents;
import lineup.LineupNewComponent;

import java.util.ArrayList;

public class LineupComponentGroup extends LinearLayout {
    private final String tag = "LineupComponentGroup";
    /**
     * Inner horizontal layout holding the main panel and every side panel in left-to-right order;
     * the arrows are its siblings, so panel indexes here never count them.
     */
    private LinearLayout container = null;
    private FocusablePanel mainComponent = null;
    private ImageView leftArrow = null;
    private ImageView rightArrow = null;
    private View lastFocusedView = null;
    private FocusablePanel lastFocusedComponent = null;
    /**
     * Milliseconds for the container's layout animation, default 2000; stored so every place that
     * reattaches the transition applies the current value.
     */
    private int animationDuration = 2000;
    private LayoutTransition layoutTransition = null;
    /**
     * Side panels in the order they were added; each left panel is inserted at container index 0
     * and each right panel appended, so the last element of either list is the outermost panel on
     * that side.
     */
    private ArrayList leftComponents = null;
    private ArrayList rightComponents = null;
    LayoutTransition.TransitionListener transitionListener = new LayoutTransition.TransitionListener() {
        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        }

        // Each finished transition cancels any pending arrow check and reschedules it 100 ms
        // later, so a burst of transitions yields a single updateArrows call after the last one.
        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            Log.b(tag, "LineupComponentGroup SamTrace endTransition view = " + view + ", container = " + container);
            handler.removeCallbacks(checkArrowTask);
            handler.postDelayed(checkArrowTask, 100);
        }
    };
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checkArrowTask = new Runnable() {
        @Override
        public void run() {
            updateArrows();
        }
    };

    /**
     * Decides arrow visibility from the panel now holding focus, and does nothing if focus lies in
     * no panel. Example: left panels added A then B give container [B, A, main] and leftComponents
     * [A, B]; with focus on B, leftIndex 1 equals size - 1, so the left arrow hides, while
     * rightIndex is -1 and the right arrow shows unless rightComponents is empty, where size - 1
     * is also -1.
     */
    private void updateArrows() {

        Log.b(tag, "LineupComponentGroup SamTrace checkArrow()");
        View focusedView = LineupComponentGroup.this.findFocus();
        FocusablePanel focusedComponent = findComponent(focusedView);
        if (container == null) {
            return;
        }
        if (focusedComponent == null) {
            return;
        }
        // The transition and its listener are detached while the arrows change, then reattached
        // below with the current duration.
        layoutTransition.removeTransitionListener(transitionListener);
        container.setLayoutTransition(null);
        int indexOfChild = container.indexOfChild(focusedComponent.getView());
        Log.c(tag, "LineupComponentGroup SamTrace main indexOfChild = " + indexOfChild + ", childCount = " + container.getChildCount());
        // With focus on the main panel, an arrow shows whenever any panel exists on that side,
        // visible or not.
        if (focusedComponent.equals(mainComponent)) {
            //main
            if (leftComponents.isEmpty()) {
                hideLeftArrow();
            } else {
                showLeftArrow();
            }
            if (rightComponents.isEmpty()) {
                hideRightArrow();
            } else {
                showRightArrow();
            }
        } else {
            //prev or next
            int leftIndex = leftComponents.indexOf(focusedComponent);
            if (leftIndex >= 0 && leftIndex == leftComponents.size() - 1) {
                hideLeftArrow();
            } else {
                showLeftArrow();
            }
            Log.b(tag, "LineupComponentGroup SamTrace leftIndex = " + leftIndex);

            int rightIndex = rightComponents.indexOf(focusedComponent);
            Log.b(tag, "LineupComponentGroup SamTrace rightIndex = " + rightIndex);
            if (rightIndex == rightComponents.size() - 1) {
                hideRightArrow();
            } else {
                showRightArrow();
            }
        }

        layoutTransition.setDuration(animationDuration);
        layoutTransition.addTransitionListener(transitionListener);
        container.setLayoutTransition(layoutTransition);

    }

    /**
     * Attached only to the main panel, by setMainLineupComponent. When the main panel gains focus
     * every side panel is collapsed; the event, gain or loss, is then passed on to the listener
     * from setOnMainComponentFocusChangeListener.
     */
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                lastFocusedComponent = findComponent(v);
                if (lastFocusedComponent != null && lastFocusedComponent.equals(mainComponent)) {
                    hideOtherComponents();
                }
                lastFocusedView = v;
            }
            if (mainFocusChangeListener != null) {
                mainFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };
    /**
     * Children that are not FocusablePanel instances are skipped rather than counted.
     */
    private int countVisibleComponents() {
        int count = 0;
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            if (view instanceof FocusablePanel) {
                boolean visible = ((FocusablePanel) view).isVisible();
                if (visible) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A true result consumes the key. At container index 0 nothing lies further left, so the key
     * is swallowed; if the left neighbour is already visible, only its hide() runs and the event
     * stops there.
     */
    private boolean moveFocusLeft(View fv, FocusablePanel focusedComponent, KeyEvent keyEvent) {
        int indexOfChild = container.indexOfChild(focusedComponent.getView());
        if (indexOfChild == 0) {
            return true;
        }
        FocusablePanel nextTargetComponent = (FocusablePanel) container.getChildAt(indexOfChild - 1);
        boolean visible = nextTargetComponent.isVisible();
        if (visible) {
            nextTargetComponent.hide();
            Log.b(tag, "LineupComponentGroup SamTrace nextTargetComponent isVisible " + nextTargetComponent);
            return true;
        } else {
            // Otherwise the visible window slides one step left: the panel right of the focused
            // one becomes invisible, the neighbour becomes visible, and the default dispatch can
            // move focus onto it. Example: container [L1, L0, main] with L0 focused; main is set
            // invisible and L1 revealed.
            int twoPrevChildIndex = indexOfChild + 1;
            if (twoPrevChildIndex < container.getChildCount()) {
                ((FocusablePanel) container.getChildAt(twoPrevChildIndex)).setVisible(false);
            }

            nextTargetComponent.setVisible(true);
            nextTargetComponent.hide();
            return LineupComponentGroup.super.dispatchKeyEvent(keyEvent);

        }

    }

    /**
     * Mirrors moveFocusLeft, except the right arrow is set GONE before any check, even when the
     * key is then swallowed.
     */
    private boolean moveFocusRight(View fv, FocusablePanel focusedComponent, KeyEvent keyEvent) {
        int childCount = container.getChildCount();
        int indexOfChild = container.indexOfChild(focusedComponent.getView());
        rightArrow.setVisibility(GONE);
        if (indexOfChild >= childCount - 1) {
            return true;
        }
        FocusablePanel nextTargetComponent = (FocusablePanel) container.getChildAt(indexOfChild + 1);
        boolean visible = nextTargetComponent.isVisible();
        if (visible) {
            // If focus is already inside the visible right neighbour, the key is consumed without
            // touching it.
            if(nextTargetComponent.isFocusInPanel()){
                return true;
            }
            // hide() runs now and again after 100 ms on this view's queue, and an arrow check is
            // scheduled at the same delay so the arrow removed above is re-evaluated.
            nextTargetComponent.hide();
            LineupComponentGroup.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextTargetComponent.hide();
                }
            }, (long) 100);
            handler.removeCallbacks(checkArrowTask);
            handler.postDelayed(checkArrowTask, 100);
            return true;
        } else {
            // Slides the window one step right: the panel left of the focused one becomes
            // invisible before the neighbour is shown and the key is passed to the default
            // dispatch.
            int twoPrevChildIndex = indexOfChild - 1;
            if (twoPrevChildIndex >= 0) {
                ((FocusablePanel) container.getChildAt(twoPrevChildIndex)).setVisible(false);
            }

            nextTargetComponent.setVisible(true);
            nextTargetComponent.hide();
            return LineupComponentGroup.super.dispatchKeyEvent(keyEvent);
        }

    }

    /**
     * Expects the main panel to be set, since it is queried first. From the main panel, or when at
     * most one panel is visible, the key only reveals the panel left of the main one and is
     * consumed; otherwise moveFocusLeft handles it.
     */
    private boolean onDpadLeft(KeyEvent keyEvent) {

        View focus = findFocus();
        if (mainComponent.containsView(focus)) {
            showPreviousComponent();
            return true;
        }

        int visibleCount = countVisibleComponents();
        if (visibleCount <= 1) {
            showPreviousComponent();
            Log.c(tag, "LineupComponentGroup SamTrace handleDpadLeft visibleCount = " + visibleCount);
            return true;
        }

        FocusablePanel focusedComponent = findComponent(focus);
        return moveFocusLeft(focus,focusedComponent,keyEvent);


    }

    /**
     * Same decision as onDpadLeft toward the right, using showNextComponent and moveFocusRight.
     */
    private boolean onDpadRight(KeyEvent keyEvent) {
        View focus = findFocus();
        if (mainComponent.containsView(focus)) {
            showNextComponent();
            return true;
        }

        int visibleCount = countVisibleComponents();
        if (visibleCount <= 1) {
            showNextComponent();
            return true;
        }
        FocusablePanel focusedComponent = findComponent(focus);
        return moveFocusRight(focus,focusedComponent, keyEvent);

    }

    /**
     * Arrows switch between VISIBLE and GONE rather than INVISIBLE, so a hidden arrow gives up its
     * space in this layout.
     */
    private void showRightArrow() {
        if (rightArrow.getVisibility() != VISIBLE) {
            rightArrow.setVisibility(VISIBLE);
        }
    }

    private void hideRightArrow() {
        if (rightArrow.getVisibility() == VISIBLE) {
            rightArrow.setVisibility(GONE);
        }
    }

    private void showLeftArrow() {
        if (leftArrow.getVisibility() != VISIBLE) {
            leftArrow.setVisibility(VISIBLE);
        }
    }

    private void hideLeftArrow() {
        if (leftArrow.getVisibility() == VISIBLE) {
            leftArrow.setVisibility(GONE);
        }
    }

    /**
     * Leaves only the main panel visible; runs when the main panel regains focus and when the
     * group is hidden.
     */
    private void hideOtherComponents() {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            if (view instanceof FocusablePanel) {
                FocusablePanel lineupNewComponent = (FocusablePanel) view;
                if (!lineupNewComponent.equals(mainComponent)) {
                    boolean visible = lineupNewComponent.isVisible();
                    if (visible) {
                        lineupNewComponent.setVisible(false);
                    }
                }
            }
        }
    }


    /**
     * Fixes the child order as left arrow, container, right arrow; both arrows start GONE until a
     * side panel is added.
     */
    private void initViews(Context context) {
        this.setOrientation(HORIZONTAL);
        setMinimumWidth((int) getResources().getDimension(ForceLogEvents.lineupMinWidth));
        setBackground(getResources().getDrawable(Drawable2.background));

        rightComponents = new ArrayList();
        leftComponents = new ArrayList();

        container = new LinearLayout(context) {

            @Override
            public String toString() {
                return " mLineupComponentContainer = " + container.getId();
            }
        };
        container.setOrientation(HORIZONTAL);
        container.setMinimumWidth((int) getResources().getDimension(ForceLogEvents.lineupMinWidth));
        //layout move animation
        layoutTransition = new LayoutTransition();
        layoutTransition.setAnimateParentHierarchy(true);

        layoutTransition.setDuration(animationDuration);
        layoutTransition.addTransitionListener(transitionListener);
        container.setLayoutTransition(layoutTransition);


        leftArrow = new ImageView(context);
        rightArrow = new ImageView(context);
        leftArrow.setImageResource(Drawable2.arrowLeft);
        rightArrow.setImageResource(Drawable2.arrowRight);

        this.removeAllViews();
        this.addView(leftArrow);
        this.addView(container);
        this.addView(rightArrow);

        leftArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
        // Layout params exist only once addView has generated them, which is why gravity is set
        // after the views are added.
        LinearLayout.LayoutParams leftArrowLp = (LinearLayout.LayoutParams) leftArrow.getLayoutParams();
        leftArrowLp.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout.LayoutParams rightArrowLp = (LinearLayout.LayoutParams) rightArrow.getLayoutParams();
        rightArrowLp.gravity = Gravity.CENTER_VERTICAL;
    }

    /**
     * Does nothing if the main panel is first in the container. With a single left panel nothing
     * further can be revealed, so the left arrow is hidden at once.
     */
    private void showPreviousComponent() {
        int indexOfChild = container.indexOfChild(mainComponent.getView());
        int preComponentIndex = indexOfChild - 1;
        if (preComponentIndex < 0) {
            return;
        }
        FocusablePanel lineupNewComponent1 = (FocusablePanel) container.getChildAt(preComponentIndex);
        lineupNewComponent1.setVisible(true);
        lineupNewComponent1.hide();
        if (leftComponents.size() == 1) {
            hideLeftArrow();
        }
    }

    /**
     * Does nothing if the main panel is last or focus is already inside the panel to its right.
     * With a single right panel the right arrow is hidden at once.
     */
    private void showNextComponent() {
        int indexOfChild = container.indexOfChild(mainComponent.getView());
        int nextComponentIndex = indexOfChild + 1;
        if(nextComponentIndex >=container.getChildCount()){
            return;
        }
        FocusablePanel lineupNewComponent1 = (FocusablePanel) container.getChildAt(nextComponentIndex);
        if(lineupNewComponent1.isFocusInPanel()){
            return;
        }

        lineupNewComponent1.setVisible(true);
        lineupNewComponent1.hide();
        if (rightComponents.size() == 1) {
            hideRightArrow();
        }
    }

    /**
     * Requires setMainLineupComponent to have run. Inserting at index 0 makes successive left
     * panels stack outward: adding A then B gives [B, A, main]. The panel starts invisible and the
     * left arrow is shown.
     */
    public void addLeftComponent(FocusablePanel lineupNewComponent) throws MainLineupMissingException {
        if (mainComponent == null) {
            throw new MainLineupMissingException("main lineup not found, please setup main lineup component");
        }
        leftComponents.add(lineupNewComponent);
        lineupNewComponent.setVisible(false);
        container.addView(lineupNewComponent.getView(), 0);
        leftArrow.setVisibility(VISIBLE);
    }

    /**
     * Same rules as addLeftComponent, but appending makes successive right panels stack outward to
     * the right.
     */
    public void addRightComponent(FocusablePanel lineupNewComponent) throws MainLineupMissingException {
        if (mainComponent == null) {
            throw new MainLineupMissingException("main lineup not found, please setup main lineup component");
        }
        rightComponents.add(lineupNewComponent);
        lineupNewComponent.setVisible(false);
        container.addView(lineupNewComponent.getView());
        rightArrow.setVisibility(VISIBLE);
    }

    /**
     * The container keeps only the new main panel and both side lists are emptied, so side panels
     * must be added again after this call. Attaching the focus listener here is how main-panel
     * focus reaches hideOtherComponents and the external listener.
     */
    public void setMainLineupComponent(FocusablePanel lineupNewComponent) {
        this.mainComponent = lineupNewComponent;
        container.removeAllViews();
        container.addView(mainComponent.getView());
        mainComponent.setOnItemFocusChangeListener(focusChangeListener);
        rightComponents.clear();
        leftComponents.clear();
    }

    public static class MainLineupMissingException extends Exception {

        public MainLineupMissingException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Checks the main panel first, then each container child in order; returns null for a null
     * view or a view inside no panel.
     */
    public FocusablePanel findComponent(View focusView) {
        if (focusView == null) {
            return null;
        }
        if (mainComponent != null && mainComponent.containsView(focusView)) {
            return mainComponent;
        }

        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            if(view instanceof FocusablePanel) {
                FocusablePanel lineupNewComponent = (FocusablePanel) view;
                //check is contains focus view
                if (lineupNewComponent.containsView(focusView)) {
                    return lineupNewComponent;
                }
            }
        }


        return null;
    }

    public LineupComponentGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Only key-down events for D-pad left and right are intercepted; their handlers either consume
     * the key or defer to the default dispatch. Key-ups and other keys always take the default
     * path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();

        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return onDpadLeft(keyEvent);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return onDpadRight(keyEvent);
            }
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Applies to the live transition at once and is kept for the reattachments in updateArrows and
     * setVisibility.
     */
    public void setAnimationDuration(int animationDurationInMillis) {
        this.animationDuration = animationDurationInMillis;
        layoutTransition.setDuration(animationDurationInMillis);
    }

    private View.OnFocusChangeListener mainFocusChangeListener = null;

    /**
     * The listener receives both gain and loss events from the main panel, after the group's own
     * handling.
     */
    public void setOnMainComponentFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.mainFocusChangeListener = onFocusChangeListener;
    }

    /**
     * Hiding the group first collapses every side panel. Showing it sets each arrow by whether the
     * main panel sits at that end: container [A, main] shows the left arrow and hides the right
     * one. This path expects at least one child and casts the end children to LineupNewComponent.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            hideOtherComponents();
        } else {
            LineupNewComponent lineupNewComponent = (LineupNewComponent) container.getChildAt(0);
            if (lineupNewComponent.equals(mainComponent)) {
                leftArrow.setVisibility(GONE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
            }
            lineupNewComponent = (LineupNewComponent) container.getChildAt(container.getChildCount() - 1);
            if (lineupNewComponent.equals(mainComponent)) {
                rightArrow.setVisibility(View.GONE);
            } else {
                rightArrow.setVisibility(View.VISIBLE);
            }
            layoutTransition.setDuration(animationDuration);
            // Removing before adding keeps repeated calls from registering the listener twice.
            layoutTransition.removeTransitionListener(transitionListener);
            layoutTransition.addTransitionListener(transitionListener);
            container.setLayoutTransition(layoutTransition);


        }
        super.setVisibility(visibility);
    }

    @Override
    public String toString() {
        return " LineupComponentGroup " + getId();
    }
}

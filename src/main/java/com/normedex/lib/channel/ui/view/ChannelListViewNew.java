/*
 * Coordinates three side-by-side lists: categories, the channel lineup and the program guide
 * (EPG). Each list is wrapped in a LineupSingleList, and two arrow images hint at the hidden side
 * lists. Showing or hiding a side list goes through listContainer's LayoutTransition. A listener
 * is added for each change and removes itself when the change ends; if there is no transition, the
 * same end handler is called directly. While a change runs, keyLocked is set and dispatchKeyEvent
 * consumes every key. Focus changes in one list hide the other side lists and sync item ids, then
 * pass the event on to the client listeners. Delayed focus retries run on a main-looper Handler.
 */
package com.normedex.lib.channel.ui.view;

import android.animation.LayoutTransition;
import android.animation.LayoutTransition.TransitionListener;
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

import app.ui.adapter.LineupAdapter;
import app.lineup.LineupSingleList;
import app.model.ChannelItem;
import app.res.ChannelListLayouts;
import app.res.Drawable2;
import app.res.ResIds;

import java.util.ArrayList;

/**
 * Channel list view
 * Contain Category List, Lineup List, EPG List
 */
public class ChannelListViewNew extends RelativeLayout {
    private final String logTag = "ChannelListViewNew";
    /**
     * Its LayoutTransition drives every show/hide below. Within this class it is replaced only by
     * hideCategory and the no-data branch of setEpgData, and cleared by setVisibility.
     */
    private LinearLayout listContainer = null; /* List of category, lineup, epg */
    /**
     * The three list wrappers are created unconditionally in initViews, so they are set once the
     * constructor returns.
     */
    private LineupSingleList categoryModel = null;
    private LineupSingleList lineupModel = null;
    private LineupSingleList epgModel = null;
    /**
     * The arrows are shown when the matching side list is hidden but has data, and hidden while
     * that list is open or empty.
     */
    private ImageView categoryArrow = null;
    private ImageView epgArrow = null;
    /**
     * Client listeners. Each may be null, and each is called after the matching internal listener
     * has done its own work.
     */
    private OnFocusChangeListener categoryFocusListener = null;
    private OnFocusChangeListener lineupFocusListener = null;
    private OnFocusChangeListener epgFocusListener = null;
    private OnClickListener categoryClickListener = null;
    private OnClickListener lineupClickListener = null;
    private OnClickListener epgClickListener = null;
    private final TransitionListener placeholderTransition = null;
    /**
     * Only one pending value exists. Both epgShowTransition and epgHideTransition call it and then
     * clear it, so a second show/hide started before the first ends replaces the earlier listener.
     */
    private TransitionListener pendingTransitionListener = null;  /* Temp value, set on show/hide epg listview, called when the transition ends */
    /**
     * While true, dispatchKeyEvent returns true for every key event without handling it.
     */
    private boolean keyLocked = false;
    /**
     * In milliseconds. It is read when a transition is created and again in each show/hide through
     * setDuration, so a change applies from the next show/hide.
     */
    private int animationDuration = 100;
    private ArrayList<ChannelItem> lineupData = null;
    /**
     * Starts empty, so neither version prefix matches and createLayoutTransition builds a real
     * transition until setSwver is called.
     */
    private String swVersion = "";

    /**
     * Only the XML-inflation constructor exists. initViews itself installs no LayoutTransition on
     * listContainer.
     */
    public ChannelListViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Returns null when swVersion starts with either listed prefix. Callers then read null from
     * getLayoutTransition and run their end handlers synchronously, with no animation and no
     * waiting.
     */
    private LayoutTransition createLayoutTransition() {
        if (swVersion != null && (swVersion.startsWith("LTMSD06") || swVersion.startsWith ("LTMSD05"))) {  /* Disable LayoutList animation on these software versions */
            return null;
        } else {
            LayoutTransition layoutTransition = new LayoutTransition();
            layoutTransition.setDuration(animationDuration);
            return layoutTransition;
        }
    }

    private void initViews(final Context context) {
        // inflate the list view layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // the lookups below search this view's own tree.
        View layout = inflater.inflate(ChannelListLayouts.channelList, this);
        // get the views in the layout
        listContainer = (LinearLayout) layout.findViewById(ResIds.channelListContainer);
        View mCategoryLiearLayout = layout.findViewById(ResIds.categoryList);
        categoryModel = new LineupSingleList(mCategoryLiearLayout, "category");
        View mLineupLiearLayout = layout.findViewById(ResIds.lineupList);
        lineupModel = new LineupSingleList(mLineupLiearLayout, "lineup");
        View mEpgLiearLayout = layout.findViewById(ResIds.epgList);
        epgModel = new LineupSingleList(mEpgLiearLayout, "epg");
        categoryArrow = (ImageView) layout.findViewById(ResIds.categoryArrow);
        epgArrow = (ImageView) layout.findViewById(ResIds.epgArrow);
    }

    /**
     * Added to the container by showCategory. On the end of the next layout change, it shows the
     * category list only if it has data and then schedules a focus attempt. It also clears the
     * keyLocked set by showCategory.
     */
    TransitionListener categoryShowTransition = new TransitionListener() {
        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        }

        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            // Remove the transition listener
            if (listContainer.getLayoutTransition() != null) {
                listContainer.getLayoutTransition().removeTransitionListener(this);
            }
            // Show the category list
            if (categoryModel.isDataLoaded()) {
                categoryModel.setVisibility(View.VISIBLE);
                // Set the focus of the category list
                mainHandler.removeCallbacks(categoryShownTask);
                mainHandler.removeCallbacks(categoryFocusRetryTask);
                mainHandler.postDelayed(categoryShownTask, 100);
            } else {
                categoryModel.setVisibility(View.GONE);
            }

            unlockKeys();
        }
    };

    /**
     * Set the focus of the category list
     */
    final Runnable categoryShownTask = new Runnable() {
        @Override
        public void run() {
            boolean isCategoryShowed = isCategoryShown();
            if (!isCategoryShowed) {
                return;
            }
            Log.d(logTag, "ChannelListViewNew SamTrace showCategoryTransListener endTransition findFocus ()" + findFocus());
            // Show the lineup focus state and move the focus into the category list
            lineupModel.showFocusState();
            // The false argument is passed through to the lineup list's own focus-state update.
            // Its effect is decided inside LineupSingleList.
            lineupModel.updateFocusState("showCategoryTransListener -> end ", false);
            categoryModel.selectPosition(categoryModel.getFocusPosition());
            // Check that the category list got the focus
            mainHandler.removeCallbacks(categoryFocusRetryTask);
            mainHandler.postDelayed(categoryFocusRetryTask, 200);
        }
    };

    // Retry until the category list holds the focus
    int focusRetryCount = 0;
    /**
     * Checks focus and either re-runs categoryShownTask or finishes. Trace: failures raise the
     * count to 1 through 5, and each reschedules categoryShownTask at +100 ms, which posts this
     * check again at +200 ms. The sixth failure resets the count and stops. That gives up to five
     * re-attempts, about 300 ms apart.
     */
    final Runnable categoryFocusRetryTask = new Runnable() {
        @Override
        public void run() {
            boolean hasChildFocus = categoryModel.hasListFocus();
            Log.d(logTag, "ChannelListViewNew SamTrace showCategoryTransListener hasChildFocus =  " + hasChildFocus);

            if(!hasChildFocus) { /* Category list has no focus yet */
                focusRetryCount++;
                if (focusRetryCount <= 5) {
                    mainHandler.removeCallbacks(categoryFocusRetryTask);
                    mainHandler.removeCallbacks(categoryShownTask);
                    mainHandler.postDelayed(categoryShownTask, 100);
                } else {
                    focusRetryCount = 0;
                }
            } else { /* Category list has focus */
                focusRetryCount = 0;
                // hideEpg(null) with the EPG already hidden only refreshes the lineup focus state,
                // so this is cheap when nothing is open.
                hideEpg(null);
                // Reached only if the category list was hidden between the focus request and this
                // check. showCategory returns at once when there is no category data.
                if(!isCategoryShown()) { /* If category not show, call show it */
                    showCategory();
                }
            }
        }
    };

    TransitionListener categoryArrowTransition = new TransitionListener() {
        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        }

        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            // Remove the transition listener
            if (listContainer.getLayoutTransition() != null) {
                listContainer.getLayoutTransition().removeTransitionListener(this);
            }
            // Set the visibility of the category arrow
            int visibility = categoryModel.isDataLoaded() ? View.VISIBLE : View.GONE;
            categoryArrow.setVisibility(visibility);
            unlockKeys();
        }
    };

    /**
     * Added by showEpg. On end it first runs the caller's pending listener and clears it, then
     * unlocks keys and removes itself. It then posts the lineup/EPG focus-state updates so they
     * run after the current transition callback returns.
     */
    TransitionListener epgShowTransition = new TransitionListener() {
        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        }

        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            if (pendingTransitionListener != null) {
                pendingTransitionListener.endTransition(transition, container, view, transitionType);
                pendingTransitionListener = null;
            }
            unlockKeys();

            // Remove the transition listener
            if (listContainer.getLayoutTransition() != null) {
                listContainer.getLayoutTransition().removeTransitionListener(this);
            }

            // Set the focus state of the lineup and EPG lists
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    lineupModel.updateFocusState("showEpgTransListener end", false);
                    epgModel.updateFocusState("", true);
                }
            });

        }
    };

    /**
     * Installed by setCategoryData and by setVisibility(VISIBLE), and removed when the view is
     * hidden. On focus gain it closes the EPG, copies the category title onto the lineup, and
     * marks the matching category as selected. The client listener is called on both gain and
     * loss.
     */
    private OnFocusChangeListener internalCategoryFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                Log.d(logTag, "ChannelListViewNew SamTrace OnFocus (Category) : isCategoryShowed : " + isCategoryShown() + ", isEpgShowed : " + isEpgShown());
                // Hide the program list
                if (isEpgShown()) {
                    hideEpg(null);
                }
                try {
                    // Show the focused category title on the lineup list
                    ChannelItem title = (ChannelItem) v.getTag();
                    lineupModel.setTitle(title.title);
                } catch (Exception e) {
                }
                try {
                    categoryModel.setItemSelected(lineupModel.getFocusedViewId());
                } catch (Exception e) {
                }
                lineupModel.showFocusState();
            }

            if (categoryFocusListener != null) {
                categoryFocusListener.onFocusChange(v, hasFocus);
            }
        }

    };

    /**
     * Bound every time setLineupData runs. On focus gain it closes whichever side list is open,
     * clears the lineup selection, and refreshes the side lists' focus states. It then mirrors the
     * item ids between the lists.
     */
    private OnFocusChangeListener internalLineupFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                Log.d(logTag, "ChannelListViewNew SamTrace OnFocus (Lineup) : isCategoryShowed : " + isCategoryShown() + ", isEpgShowed : " + isEpgShown());
                // This is an else-if, so if both side lists were open only the category list is
                // hidden here.
                if (isCategoryShown()) {
                    hideCategory();
                } else if (isEpgShown()) {
                    hideEpg(null);
                }
                lineupModel.cancelSelection();
                categoryModel.updateFocusState("onLineupFocusListener -> categoryModel", false);
                epgModel.updateFocusState("onLineupFocusListener -> epgModel", false);
                try {
                    // These two calls share one try block. If the first throws, the second is
                    // skipped.
                    lineupModel.setItemFocus(categoryModel.getFocusedViewId());
                    lineupModel.setItemSelected(epgModel.getFocusedViewId());
                } catch (Exception e) {
                }

                epgModel.setBackgroundRes(Drawable2.epgBackgroundNormal);

            }

            if (lineupFocusListener != null) {
                lineupFocusListener.onFocusChange(v, hasFocus);
            }
        }
    };

    /**
     * On focus gain it closes the category list, and then moves the EPG item focus to the lineup's
     * focused id. It also hides the EPG arrow and switches to the focused background.
     */
    private OnFocusChangeListener internalEpgFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                if (isCategoryShown()) {
                    hideCategory();
                }
                Log.d(logTag, "ChannelListViewNew SamTrace OnFocus (Epg) : isCategoryShowed : " + isCategoryShown() + ", isEpgShowed : " + isEpgShown());

                try {
                    epgModel.setItemFocus(lineupModel.getFocusedViewId());
                    lineupModel.hideFocusState();
                } catch (Exception e) {
                }

                if (epgArrow.getVisibility() == View.VISIBLE) {
                    epgArrow.setVisibility(View.GONE); /* hide the arrow while the EPG list has focus */
                }
                epgModel.setBackgroundRes(Drawable2.epgBackgroundFocused);
            }
            Log.d(logTag, "ChannelListViewNew SamTrace onEpgFocusListener, isEpgShowed = " + isEpgShown() + " findFocus " + findFocus());
            // This runs for both focus gain and focus loss. Whenever the EPG is not shown at that
            // moment, showEpg(null) is started.
            if (!isEpgShown()) {
                showEpg(null);
            }

            if (epgFocusListener != null) {
                epgFocusListener.onFocusChange(v, hasFocus);
            }
        }
    };

    /**
     * The internal click listeners read the client fields at click time. A client listener can
     * therefore be set or replaced after the data is bound, without binding again.
     */
    private OnClickListener internalCategoryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (categoryClickListener != null) {
                categoryClickListener.onClick(v);
            }
        }
    };

    private OnClickListener internalLineupClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (lineupClickListener != null) {
                lineupClickListener.onClick(v);
            }
        }
    };

    private OnClickListener internalEpgClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (epgClickListener != null) {
                epgClickListener.onClick(v);
            }
        }
    };

    /**
     * Get the Category's last position
     */
    public int getCategoryLastedFocusIndex() {
        return categoryModel.getFocusPosition();
    }

    /**
     * Get the last focused category view
     */
    public View getCategoryLastedFocusView() {
        return categoryModel.getFocusedItemView();
    }

    /**
     * Get the last EPG position
     */
    public int getEpgLastedFocusIndex() {
        return epgModel.getFocusPosition();
    }

    /**
     * Get all the data in the list
     */
    public ArrayList<ChannelItem> getLineupData() {
        // Returns the same list reference stored by setLineupData, or null before the first call.
        return lineupData;
    }

    /**
     * Get the last lineup position
     */
    public int getLineupLastedFocusIndex() {
        return lineupModel.getFocusPosition();
    }

    /**
     * Get the last focused lineup view
     */
    public View getLineupLastedFocusView() {
        return lineupModel.getFocusedItemView();
    }

    /**
     * Title of the selected channel
     */
    String lineupSelectedTitle = "";

    /**
     * Get the title of the selected channel
     */
    public String getLineupSelectedTitle() {
        // Only stored and returned. Nothing in this view displays it.
        return lineupSelectedTitle;
    }

    /**
     * Get the title of the lineup list
     */
    public String getLineupTitle() {
        return lineupModel.getTitleText();
    }

    /**
     * Hide and open the animation effects time
     *
     * @param animationDuration
     */
    public void setAnimationDuration(int animationDuration) {
        // Takes effect at the next show/hide through setDuration, and for transitions created
        // after this call.
        this.animationDuration = animationDuration;
    }

    /**
     * Set the category list data
     *
     * @param categoryData
     */
    public void setCategoryData(ArrayList<ChannelItem> categoryData) {
        // When no data ends up loaded, neither the listeners nor the arrow are touched, so the
        // previous arrow visibility remains.
        categoryModel.setData(categoryData);
        // Set the focus listener and click listener
        if (categoryModel.isDataLoaded()) {
            try {
                categoryModel.setFocusChangeListener(internalCategoryFocusListener);
                categoryModel.setOnItemClickListener(internalCategoryClickListener);
            } catch (Exception e) {
            }
            categoryArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the last position of the Category
     *
     * @param categoryLastedFocusIndex
     */
    public void setCategoryLastedFocusPosition(int categoryLastedFocusIndex) {
        categoryModel.notifyPosition(categoryLastedFocusIndex);
    }

    /**
     * Set the title
     *
     * @param categoryTitle
     */
    public void setCategoryTitle(String categoryTitle) {
        categoryModel.setTitle(categoryTitle);
    }

    public void setEpgLastedFocusPosition(int epgLastedFocusIndex) {
        epgModel.notifyPosition(epgLastedFocusIndex);
    }

    /**
     * Set the title of epg
     *
     * @param epgTitle
     */
    public void setEpgTitle(String epgTitle) {
        epgModel.setTitle(epgTitle);
    }

    /**
     * Set the focus state of the lineup list
     *
     * @param isChanedl
     */
    public void setLastedFocusViewUIStateChange(boolean isChanedl) {
        if (lineupModel != null) {
            lineupModel.updateFocusState("", isChanedl);
        }
    }

    /**
     * Set the lineup list data and bind its focus and click listeners
     *
     * @param extraInfoList
     */
    public void setLineupData(ArrayList<ChannelItem> extraInfoList) {
        // Unlike the category and EPG setters, this binds the listeners even for an empty list.
        // The two sync steps below are in separate try blocks, so a failure in one does not skip
        // the other.
        lineupData = extraInfoList;
        lineupModel.setData(extraInfoList);
        try {
            lineupModel.setFocusChangeListener(internalLineupFocusListener);
            lineupModel.setOnItemClickListener(internalLineupClickListener);
        } catch (Exception e) {
        }
        try {
            categoryModel.setItemSelected(lineupModel.getFocusedViewId());
        } catch (Exception e) {
        }
        try {
            epgModel.setItemFocus(lineupModel.getFocusedViewId());
        } catch (Exception e) {
        }

    }

    /**
     * Set the last position of the Lineup
     *
     * @param lineupLastedFocusIndex
     */
    public void setLineupLastedFocusPosition(int lineupLastedFocusIndex) {
        lineupModel.notifyPosition(lineupLastedFocusIndex);
    }

    /**
     * Set the title of the selected channel
     *
     * @param lineupSelectedTitle
     */
    public void setLineupSelectedTitle(String lineupSelectedTitle) {
        this.lineupSelectedTitle = lineupSelectedTitle;
    }

    /**
     * Set the Title
     *
     * @param lineupTitle
     */
    public void setLineupTitle(String lineupTitle) {
        lineupModel.setTitle(lineupTitle);
    }

    /**
     * Set up the listener when clicking on the category list
     *
     * @param listener
     */
    public void setOnCategoryClickListener(View.OnClickListener listener) {
        categoryClickListener = listener;
    }

    /**
     * Set the listener for focus changes on the category list
     *
     * @param listener
     */
    public void setOnCategoryFocusChangeListener(OnFocusChangeListener listener) {
        categoryFocusListener = listener;
    }

    /**
     * Set the listener for clicking on the EPG
     *
     * @param listener
     */
    public void setOnEpgClickListener(View.OnClickListener listener) {
        epgClickListener = listener;
    }

    /**
     * Set the listener for focus changes on the EPG
     *
     * @param listener
     */
    public void setOnEpgFocusChangeListener(OnFocusChangeListener listener) {
        epgFocusListener = listener;
    }

    /**
     * Set the list of lineup click listener
     *
     * @param listener
     */
    public void setOnLineupClickListener(View.OnClickListener listener) {
        lineupClickListener = listener;
    }

    /**
     * Set the lineup list for the focus change listener
     *
     * @param listener
     */
    public void setOnLineupFocusChangeListener(OnFocusChangeListener listener) {
        lineupFocusListener = listener;
    }

    /**
     * Set the software version
     *
     * @param swver
     */
    public void setSwver(String swver) {
        // Only transitions created after this call see the new version. The transition already on
        // listContainer is kept until hideCategory or setEpgData replaces it.
        swVersion = swver;
        if (categoryModel != null) {
            categoryModel.setSwver(swVersion);
        }
        if (lineupModel != null) {
            lineupModel.setSwver(swVersion);
        }
        if (epgModel != null) {
            epgModel.setSwver(swVersion);
        }
    }

    /**
     * Added by hideEpg, or called directly when there is no transition. It removes itself and
     * restores the EPG arrow if the EPG has data. It then runs the pending listener and
     * re-highlights the lineup before unlocking keys.
     */
    private TransitionListener epgHideTransition = new TransitionListener() {
        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        }

        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            // Remove the transition listener
            if (listContainer.getLayoutTransition() != null) {
                listContainer.getLayoutTransition().removeTransitionListener(this);
            }
            // Set the visibility of the EPG arrow
            int visibility = epgModel.isDataLoaded() ? View.VISIBLE : View.GONE;
            epgArrow.setVisibility(visibility);

            if (pendingTransitionListener != null) {
                pendingTransitionListener.endTransition(transition, container, view, transitionType);
                pendingTransitionListener = null;
            }
            lineupModel.updateFocusState("hideEpg ", true);
            unlockKeys();
        }
    };

    /**
     * Hide the category list
     */
    public void hideCategory() {
        // Returns at once if the list is already hidden. Keys are locked and unlocked within this
        // one call, so input is not blocked during the animation.
        if (!categoryModel.isShown()) {
            return;
        }
        lockKeys();
        // Clearing the transition first makes the category list disappear without animation. A
        // fresh transition (or null) is installed only after the change.
        listContainer.setLayoutTransition(null);
        categoryModel.setVisibility(View.GONE);
        // Create a layout transition
        final LayoutTransition newTransition = createLayoutTransition();
        listContainer.setLayoutTransition(newTransition);

        if (newTransition != null) {
            // One-shot listener: it fires on the end of the next change animated by the new
            // transition and then removes itself. At that point focus returns to the lineup list.
            newTransition.addTransitionListener(new TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    // Remove the transition listener
                    newTransition.removeTransitionListener(this);
                    // Move the focus back to the lineup list and highlight it
                    if (!lineupModel.hasListFocus()) {
                        lineupModel.selectPosition(lineupModel.getFocusPosition());
                    }
                    lineupModel.updateFocusState("", true);
                }
            });
        }

        int visibility = categoryModel.isDataLoaded() ? View.VISIBLE : View.GONE;
        categoryArrow.setVisibility(visibility);

        unlockKeys();

        // Without a transition the listener above is never added, so the same refocus runs
        // immediately.
        if (newTransition == null) {
            if (!lineupModel.hasListFocus()) {
                lineupModel.selectPosition(lineupModel.getFocusPosition());
            }
            lineupModel.updateFocusState("", true);
        }
    }

    /**
     * Hide the EPG list
     */
    public void hideEpg(TransitionListener endTransition) {

        // When the EPG is already hidden, the caller's listener is called synchronously with the
        // current transition (possibly null) and CHANGE_DISAPPEARING. The focused view passed is
        // null if reading it throws.
        if (!epgModel.isShown()) {
            // EPG already hidden: notify the caller directly
            if (endTransition != null) {
                View view = null;
                try {
                    view = epgModel.getFocusedItemView();
                } catch (Exception e) {

                }
                endTransition.endTransition(listContainer.getLayoutTransition(), listContainer, view, LayoutTransition.CHANGE_DISAPPEARING);
            } else {
                lineupModel.updateFocusState(" hideEpg setLastedFocusViewUIStateChange", true);
            }
            return;
        }

        // Stored before the visibility change so that epgHideTransition can call it once the hide
        // ends.
        pendingTransitionListener = endTransition;

        lockKeys();

        LayoutTransition epgTransition = listContainer.getLayoutTransition();
        if (epgTransition != null) {
            epgTransition.setDuration(animationDuration);
            epgTransition.addTransitionListener(epgHideTransition);
        }
        epgModel.setVisibility(GONE);

        if (epgTransition == null) {
            // Without a transition no end event arrives, so the hide handler runs here and
            // delivers the pending listener synchronously.
            epgHideTransition.endTransition(listContainer.getLayoutTransition(), listContainer, epgModel.getFocusedItemView(), LayoutTransition.CHANGE_DISAPPEARING);
        }
    }

    /**
     * Whether the category list is shown
     */
    public boolean isCategoryShown() {
        return categoryModel.isShown();
    }

    /**
     * Whether the EPG list is shown
     */
    public boolean isEpgShown() {
        return epgModel.isShown();
    }

    /**
     * Set the lockKeys
     */
    public void lockKeys() {
        keyLocked = true;
    }

    /**
     * Set the callback used when getting a lineup view
     *
     * @param callback
     */
    public void setLineupOnGetViewListener(LineupAdapter.LineupCallback callback) {
        lineupModel.setCallback(callback);
    }

    /**
     * Set the program information
     *
     * @param epgDataList
     * @param needReloadEpg
     */
    public void setEpgData(ArrayList<ChannelItem> epgDataList,boolean needReloadEpg) {
        // If needReloadEpg is true, epgDataList must be non-null, since the loop calls size() on
        // it. The remembered focus moves to the first marked item. Example: item types [other,
        // marker, marker] give position 1. If no item is marked, the position is left unchanged.
        lockKeys();

        epgModel.setData(epgDataList);
        if (needReloadEpg) {
            for (int i = 0; i < epgDataList.size(); i++) {
                ChannelItem channelItem = epgDataList.get(i);
                if (channelItem != null && channelItem.type == Drawable2.epgFocusMarker) {
                    setEpgLastedFocusPosition(i); /* Focus the first marked item */
                    break;
                }
            }
        }

        unlockKeys();

        // Set the focus and click listeners of the program list
        if (epgModel.isDataLoaded()) {
            lockKeys();
            try {
                epgModel.setFocusChangeListener(internalEpgFocusListener);
                epgModel.setOnItemClickListener(internalEpgClickListener);
            } catch (Exception e) {
            }

            // Keys stay locked until the container transition reports an end. The listener added
            // below removes itself on its first end callback.
            lockKeys();

            // The end of the transition unlocks the keys
            LayoutTransition epgTransition = listContainer.getLayoutTransition();
            // The extra unlock listener is added only when a transition exists and the arrow is
            // about to go from hidden to visible. Otherwise keys unlock right away.
            if (epgTransition != null && epgArrow.getVisibility() != View.VISIBLE) {
                epgTransition.addTransitionListener(new TransitionListener() {
                    @Override
                    public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    }

                    @Override
                    public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                        transition.removeTransitionListener(this);
                        unlockKeys();
                    }
                });
            } else {
                unlockKeys();
            }
            epgArrow.setVisibility(View.VISIBLE);

        } else {
            // With no data, the arrow is hidden without animation. A fresh transition is then
            // installed, which is null for the listed version prefixes.
            listContainer.setLayoutTransition(null);
            epgArrow.setVisibility(View.GONE);
            listContainer.setLayoutTransition(createLayoutTransition());
        }
    }

    /**
     * Guards DPAD_RIGHT against opening the EPG twice. It is set just before showEpg, and cleared
     * by the delayed focus task, by showEpg's no-data branch, or after 5000 ms by unlockKeyTask as
     * a fallback.
     */
    private boolean epgTransitioning = false;

    private final Runnable unlockKeyTask = new Runnable() {
        @Override
        public void run() {
            epgTransitioning = false;
        }
    };

    /**
     * Bound to the main looper, so every posted focus task runs on the UI thread. setVisibility
     * and DPAD_RIGHT cancel the pending category tasks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Show the category list
     */
    public void showCategory() {

        // The category list is not made visible here. That happens in categoryShowTransition's end
        // handler, which also releases the key lock.
        if (!categoryModel.isDataLoaded()) {
            return;
        }
        lockKeys();

        LayoutTransition epgTransition = listContainer.getLayoutTransition();
        if (epgTransition != null) {
            epgTransition.setDuration(animationDuration);
            epgTransition.addTransitionListener(categoryShowTransition);
        }

        categoryArrow.setVisibility(View.GONE);

        // If the transition is empty, call end transition directly
        if (epgTransition == null) {
            categoryShowTransition.endTransition(listContainer.getLayoutTransition(), listContainer, categoryModel.getFocusedItemView(), LayoutTransition.CHANGE_DISAPPEARING);
        }

    }

    /**
     * Show the program list
     */
    public void showEpg(TransitionListener endTransition) {
        // The no-data branch clears epgTransitioning so DPAD_RIGHT is not blocked for the full
        // 5000 ms. Removing a listener that was never added to the transition has no effect.
        if (!epgModel.isDataLoaded()) {
            Log.d(logTag,"ChannelListViewNew sammmmmm show EPG fail no data");
            // Remove the transition listener
            if (listContainer.getLayoutTransition() != null) {
                listContainer.getLayoutTransition().removeTransitionListener(endTransition);
            }

            epgTransitioning = false;
            lineupModel.cancelSelection();
            if (epgModel.isDataLoaded()) {
                epgArrow.setVisibility(View.VISIBLE);
            } else {
                epgArrow.setVisibility(View.GONE);
            }

            return;
        }

        lockKeys();

        // Picked up and cleared by epgShowTransition's end handler.
        pendingTransitionListener = endTransition;
        LayoutTransition epgTransition = listContainer.getLayoutTransition();
        if (epgTransition != null) {
            epgTransition.setDuration(animationDuration);
            epgTransition.addTransitionListener(epgShowTransition);
        }
        epgArrow.setVisibility(View.GONE);

        // Set the visibility of the program list
        if (epgModel.isDataLoaded()) {
            epgModel.setVisibility(View.VISIBLE);
            int index = epgModel.getFocusPosition();
            Log.e(logTag, "epgModel.getLastedFocusDataIndex(true):" + index);
            // Re-selects the remembered EPG position each time the list opens.
            epgModel.selectPosition(index);
            epgArrow.setVisibility(View.GONE);
        } else {
            epgModel.setVisibility(View.GONE);
        }

        // If the transition is empty, call end transition directly
        if (epgTransition == null) {
            epgShowTransition.endTransition(listContainer.getLayoutTransition(), listContainer, epgModel.getFocusedItemView(), LayoutTransition.CHANGE_DISAPPEARING);
        }
    }

    /**
     * Release the lock key
     */
    public void unlockKeys() {
        keyLocked = false;
    }

    /**
     * Cancels any pending category focus tasks so they cannot run against a view whose visibility
     * is changing. The container's transition is cleared first. On the visible path nothing here
     * reinstalls it, so later show/hide calls run their end handlers directly until one is
     * installed.
     */
    @Override
    public void setVisibility(int visibility) {
        listContainer.setLayoutTransition(null);
        mainHandler.removeCallbacks(categoryShownTask);
        mainHandler.removeCallbacks(categoryFocusRetryTask);

        if (visibility != View.VISIBLE) {
            // Detaching the category focus listener stops focus changes while hidden from closing
            // lists or calling the client.
            categoryModel.setFocusChangeListener(null);
            // Because needReloadEpg is false, the loop over the list is skipped. The null list is
            // only passed to setData.
            setEpgData(null,false);

        } else {
            categoryModel.setFocusChangeListener(internalCategoryFocusListener);
        }

        // Both side lists are collapsed on any visibility change, and each arrow is restored if
        // its list has data. The view therefore always reappears showing only the lineup.
        if (categoryModel.isShown()) {
            categoryModel.setVisibility(View.GONE);
            if (categoryModel.isDataLoaded()) {
                categoryArrow.setVisibility(View.VISIBLE);
            }
        }
        if (epgModel.isShown()) {
            epgModel.setVisibility(View.GONE);
            if (epgModel.isDataLoaded()) {
                epgArrow.setVisibility(View.VISIBLE);
            }
        }


        // Called last, after the child lists and arrows have their final state.
        super.setVisibility(visibility);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Applies to every action, key-up included.
        if (keyLocked) {
            Log.w(logTag, "ChannelListViewNew key locked !! ");
            return true;
        }

        // Only key-down events are routed below. Key-up and other actions fall through to the
        // default dispatch at the end.
        if (action == KeyEvent.ACTION_DOWN) {


            if (keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_PAGE_DOWN) { /* Ignore page up / page down keys */
                return true;
            }
            // Up/down keys go to the open side list (EPG first, then category) or to the lineup. A
            // lineup key it does not handle falls through the break to the default dispatch.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (isEpgShown()) {
                        if (epgModel.onKeyNavigate(keyCode)) {
                            Log.e(logTag, "ChannelListViewNew listview is handle key , view : " + findFocus());
                            return true;
                        } else {
                            return super.dispatchKeyEvent(event);
                        }
                    } else if (isCategoryShown()) {
                        if (categoryModel.onKeyNavigate(keyCode)) {
                            Log.e(logTag, "ChannelListViewNew listview is handle key , view : " + findFocus());
                            return true;
                        } else {
                            return super.dispatchKeyEvent(event);
                        }
                    } else {
                        if (lineupModel.onKeyNavigate(keyCode)) {
                            Log.e(logTag, "ChannelListViewNew listview is handle key , view : " + findFocus());
                            return true;
                        }
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (isEpgShown()) {
                        return super.dispatchKeyEvent(event);
                    } else if (isCategoryShown()) {
                        return super.dispatchKeyEvent(event);
                    } else {
                        // Left from the lineup opens the category list and consumes the key, even
                        // when showCategory returns early for lack of data.
                        showCategory();
                        return true;
                    }
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right from the category list closes the EPG and moves focus back to the
                    // lineup's remembered position. Pending category focus tasks are cancelled
                    // first so they do not pull focus back.
                    if (isCategoryShown()) {
                        mainHandler.removeCallbacks(categoryShownTask);
                        mainHandler.removeCallbacks(categoryFocusRetryTask);
                        epgModel.setVisibility(View.GONE);

                        Log.d(logTag, "ChannelListViewNew SamTrace KEYCODE_DPAD_RIGHT isCategoryShowed = true ");
                        try {
                            lineupModel.selectPosition(lineupModel.getFocusPosition());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }

                    if (isEpgShown()) {
                        Log.d(logTag, "ChannelListViewNew sammmmmm isEpgShowed = true ");
                        return super.dispatchKeyEvent(event);
                    }

                    if (epgTransitioning) { /* Discard key while epg transition */
                        Log.d(logTag, "ChannelListViewNew sammmmmm isOnEpgTransition = true ");
                        return true;
                    }

                    // The 5000 ms fallback clears epgTransitioning if the focus task below never
                    // runs.
                    mainHandler.removeCallbacks(unlockKeyTask);
                    mainHandler.postDelayed(unlockKeyTask, 5000);
                    epgTransitioning = true;

                    showEpg(new LayoutTransition.TransitionListener() {
                        @Override
                        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                        }

                        @Override
                        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                            // Runs 200 ms after the EPG show ends. If the focused view is null or
                            // requesting focus throws, it selects the remembered position instead.
                            mainHandler.postDelayed(new Runnable() { /* Request the EPG focus a little after the transition has ended */
                                @Override
                                public void run() {
                                    try {
                                        View newFocusView = epgModel.getFocusedItemView();
                                        if (newFocusView == null) {
                                            epgModel.selectPosition(epgModel.getFocusPosition());
                                        } else {
                                            newFocusView.requestFocus();
                                        }
                                    } catch (Exception e) {
                                        try {
                                            epgModel.selectPosition(epgModel.getFocusPosition());
                                        } catch (Exception e2) {
                                        }
                                    }
                                    // The fallback task is left posted. When it runs it only sets
                                    // this same flag to false again.
                                    epgTransitioning = false;
                                }
                            }, 200);
                        }
                    });
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

}

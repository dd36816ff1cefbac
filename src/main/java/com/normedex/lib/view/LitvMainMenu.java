/*
 * Builds a vertical, paged menu of buttons for key-driven navigation. Each page is filled from the
 * list of menu entries, and a group title goes in whenever an entry's group id changes.
 * setMenuItems first counts pages with getMaxPage and then builds page 0 with setPage. Both
 * methods run the same height arithmetic over the shared usedHeight, so a change to one must be
 * matched in the other. When a button gains focus, its group's ads become the current ad list. A
 * CountDownTimer then rotates through them, and each ad is reported to the StatusListener. Up and
 * down presses on the first or last button change the page, and digit keys open an ad's intent.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import res.Attrs;

import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Heights and widths are read as dp from XML attributes and held in pixels after init. A page
 * holds as many group titles (height/20) and buttons (height/10) as fit in height.
 */
public class LitvMainMenu extends LinearLayout {

    //topButton
    private LitvButtonV3 topButton;
    //bottomButton
    private LitvButtonV3 bottomButton;
    /**
     * Last button on the current page whose tag contains "free". It is null when no such button
     * exists, and focusFreeButton then falls back to the top button.
     */
    private LitvButtonV3 freeButton;
    /**
     * Last button on the current page whose tag contains "paid", with the same fallback as
     * freeButton.
     */
    private LitvButtonV3 paidButton;
    /**
     * Receives page-arrow states from setPage and ad changes from showAdContent and the focus
     * listener. Every call site checks it for null first.
     */
    private StatusListener statusListener = null;
    private OnItemClickListener itemClickListener = null;
    private OnItemFocusChangeListener itemFocusListener = null;
    private OnItemKeyListener itemKeyListener = null;
    // attribute
    private int height = 540;
    /**
     * Holds dp until init multiplies it by density, unless it is WRAP_CONTENT. With the default
     * 256 and a density of 2, the width becomes 512 px.
     */
    private int width = 256;
    /**
     * Recomputed in init after height is scaled. With the default 540 dp at density 1, a button
     * takes 54 px and a group title 27 px.
     */
    private int buttonHeight = height / 10;
    private int groupTitleHeight = height / 20;
    int sdkVersion;

    /**
     * Scratch running total of the pixels used on the page being laid out. getMaxPage, setPage and
     * the edit-mode preview each reset or add to it.
     */
    private int usedHeight = 0;
    /**
     * Index of the page currently shown. It ranges from 0 to pageCount - 1 once nextPage or
     * previousPage has clamped it.
     */
    private int currentPage = 0;
    /**
     * Number of pages that getMaxPage computed for the current menuItems. setMenuItems sets it
     * before the first setPage, so the arrow logic sees the correct count.
     */
    private int pageCount = 0;
    /**
     * Cursor into the five group-title ids. resetMenu sets it back to 0, so every page starts its
     * ids from groupTitle0.
     */
    private int groupTitleIndex = 0;
    /**
     * Cursor into the ten button ids. Because resetMenu resets it on every page, the same id names
     * a different entry on different pages.
     */
    private int buttonIndex = 0;
    /**
     * Id of the button that last gained focus, recorded in the focus listener. restoreLastFocus
     * looks it up again on whichever page is showing.
     */
    private int lastButtonId;

    //AppKeyButtonIds
    private HashMap appKeyButtons = null;


    //get all app key button
    private ArrayList menuButtons = null;


    /**
     * When it is non-empty, resetMenu puts a title and a divider line above the buttons. A new
     * value shows only after the next resetMenu.
     */
    private String breadcrumbTitle = "";

    //advertisement
    private View adContentView = null;
    /**
     * The running ad rotation timer. stopAdCountdown cancels it and sets it to null, and
     * startAdCountdown replaces it.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Refers to the same list object as the focused group's MenuGroup.adContents. Clearing one
     * clears the other.
     */
    private ArrayList<MenuGroup.AdContent> adContents = null;
    /**
     * Index of the ad to be shown next, not the one on screen. getNextAdContent and takeAdContent
     * advance it and wrap it to 0.
     */
    private int adContentIndex = 0;


    //width , height of screen
    private int screenWidth;
    private int screenHeight;

    /**
     * The caller's own list as passed to setMenuItems. release clears it, and the caller sees that
     * too.
     */
    private ArrayList<? extends MenuGroup> menuItems = null;
    float density;

    /**
     * Applies Attrs.litvMainMenuStyle as the default style attribute.
     */
    public LitvMainMenu(Context context, AttributeSet attrs) {
        this(context, attrs, Attrs.litvMainMenuStyle);
    }

    public LitvMainMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);

    }


    /**
     * Used only when isInEditMode() is true. It adds group titles before items 0, 4 and 6 and a
     * row of buttons, then a bottom image. A button is added only while at least 54 px remain, and
     * usedHeight grows only for the buttons that were added.
     */
    private void buildEditModePreview() {
        for (int index = 0; index < 10; index++) {
            if (index == 0 || index == 4 || index == 6) {
                LitvMainMenuGroupTitle groupTitle = new LitvMainMenuGroupTitle(getContext());
                groupTitle.setId(getGroupTitleId());
                addView(groupTitle);
                usedHeight = usedHeight + groupTitleHeight;
            }
            LitvButtonV3 buttonV3 = new LitvButtonV3(getContext());
            buttonV3.setId(getButtonId());
            buttonV3.setText(buttonHeight + "一二三四五六七" + ":" + index);
            // The free-space test here uses a fixed 54 px, not buttonHeight as setPage does.
            if (height - usedHeight >= 54) {
                addView(buttonV3);
                if (buttonV3.getLayoutParams() != null) {
                    LayoutParams layoutParams = (LayoutParams) buttonV3.getLayoutParams();
                    layoutParams.leftMargin = (int) (14 * density);
                    layoutParams.rightMargin = (int) (14 * density);
                    buttonV3.setLayoutParams(layoutParams);
                }
                usedHeight = usedHeight + buttonHeight;
            }
        }
        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundResource(DrawableRes.menuBottom);
        addView(imageView);
    }

    /**
     * Takes effect only when layout params already exist. Otherwise the computed size is not
     * applied here.
     */
    private void applyLayoutSize() {
        LayoutParams lp = (LayoutParams) getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
    }


    /**
     * Does nothing for a null ad, or when no status listener is set. It passes the whole current
     * ad list as an index-to-resourceUrl map along with the index of the ad being shown.
     */
    private void showAdContent(MenuGroup.AdContent adContent, boolean userFlag) {
        if (adContent == null)
            return;
        if (statusListener != null) {

            HashMap<Integer, String> adResourceList = new HashMap<>();
            int total = 0;
            int lastAdContentIdx = 0;
            if (adContents != null) {
                total = adContents.size();
                for (int index = 0; index < total; index++) {
                    adResourceList.put(index, adContents.get(index).resourceUrl);
                }
            }
            // adContentIndex already points one past the ad just taken, so stepping back one gives
            // its index. For example, with 3 ads, taking index 2 wraps adContentIndex to 0, which
            // gives -1 and then 2.
            lastAdContentIdx = adContentIndex - 1;
            if (lastAdContentIdx < 0) {
                lastAdContentIdx = total - 1;
            }

            statusListener.onAdContent(adContent.adId, adContent.imagePath, adContent.adTitle, adContent.intent,
                    total, adResourceList, lastAdContentIdx, userFlag);
        }
    }

    /**
     * Clears every child view and restarts both id cursors. It replaces the app-key map and the
     * button list with empty ones, so buttons from a previous page can no longer be looked up. If
     * a breadcrumb title is set, it adds it back as the first children.
     */
    private void resetMenu() {
        //Remove everything
        removeAllViews();

        buttonIndex = 0;
        groupTitleIndex = 0;

        if (appKeyButtons != null) {
            appKeyButtons.clear();
            appKeyButtons = null;
        }

        appKeyButtons = new HashMap();

        //remove all app key button
        if (menuButtons != null) {
            menuButtons.clear();
            menuButtons = null;
        }

        menuButtons = new ArrayList<LitvButtonV3>(0);

        if (breadcrumbTitle != null && !breadcrumbTitle.isEmpty()) {
            addBreadcrumb();
        }

    }

    /**
     * Always cancels the previous timer first, so at most one rotation runs. A null ad simply
     * stops the rotation. When showSeconds is 0 or less, each ad stays 5 seconds.
     */
    private void startAdCountdown(MenuGroup.AdContent adContent) {
        stopAdCountdown();
        if (adContent == null)
            return;
        int showSeconds = adContent.showSeconds;
        if (adContent.showSeconds <= 0) {
            showSeconds = 5;
        }
        countDownTimer = new CountDownTimer(showSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            // Each finish shows the next ad, marked as not user-driven, and starts a new timer for
            // it. The rotation therefore loops until stopAdCountdown runs or the ad list is empty.
            @Override
            public void onFinish() {
                MenuGroup.AdContent adContent = getNextAdContent();
                showAdContent(adContent, false);
                startAdCountdown(adContent);
            }
        };
        countDownTimer.start();
    }

    /**
     * Adds a single-line marquee title 230x50 dp and a 200x4 dp line below it, both centred.
     * Margins and sizes are applied only after addView has given the views LinearLayout params.
     */
    private void addBreadcrumb() {

        if (breadcrumbTitle != null && !breadcrumbTitle.isEmpty()) {
            TextView bcTitle = new TextView(getContext());
            bcTitle.setText(breadcrumbTitle);
            bcTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            bcTitle.setTextColor(Color.parseColor("#F1F1F1"));
            bcTitle.setSingleLine(true);
            bcTitle.setLines(1);
            bcTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            bcTitle.setGravity(Gravity.CENTER);
            addView(bcTitle);
            if (bcTitle.getLayoutParams() != null) {
                LayoutParams layoutParams = (LayoutParams) bcTitle.getLayoutParams();
                layoutParams.leftMargin = (int) (13 * density);
                layoutParams.rightMargin = (int) (13 * density);
                layoutParams.topMargin = (int) (1 * density);
                layoutParams.width = (int) (230 * density);
                layoutParams.height = (int) (50 * density);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                bcTitle.setLayoutParams(layoutParams);

            }

            ImageView bcLine = new ImageView(getContext());
            bcLine.setBackgroundResource(DrawableRes.breadcrumbLine);

            addView(bcLine);
            if (bcLine.getLayoutParams() != null) {
                LayoutParams layoutParams = (LayoutParams) bcLine.getLayoutParams();
                layoutParams.leftMargin = (int) (13 * density);
                layoutParams.rightMargin = (int) (13 * density);
                layoutParams.bottomMargin = (int) (23 * density);
                layoutParams.width = (int) (200 * density);
                layoutParams.height = (int) (4 * density);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                bcLine.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Clamps the requested index into range, so asking for 7 of 3 ads gives index 2. It returns
     * that ad and advances adContentIndex past it, wrapping to 0. It returns null when the ad list
     * is null or empty.
     */
    private MenuGroup.AdContent takeAdContent(int adIndex) {
        MenuGroup.AdContent adContent = null;
        if (adContents != null && adContents.size() > 0) {
            try {
                if (adIndex < 0) {
                    adIndex = 0;
                } else if (adIndex >= adContents.size()) {
                    adIndex = adContents.size() - 1;
                }
                adContentIndex = adIndex;
                adContent = adContents.get(adContentIndex);
            } catch (Exception e) {
                return adContent;
            }

            try {
                adContentIndex++;
                if (adContentIndex >= adContents.size())
                    adContentIndex = 0;
            } catch (Exception e) {
            }
        }
        return adContent;
    }

    /**
     * Strips a single "sp" or "dp" suffix and parses what remains as an integer, so "300dp" gives
     * 300. Values such as "12px" or "12.5dp" fail to parse and return -1, and the caller then
     * keeps its default.
     */
    private int parseDimension(String attrValue) {
        int dimension = -1;
        try {
            dimension = Integer.parseInt(
                    attrValue.replace("sp", "")
                            .replace("SP", "")
                            .replace("dp", "")
                            .replace("DP", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dimension;
    }

    /**
     * Reads the attributes before scaling by density, so XML values count as dp. buttonHeight and
     * groupTitleHeight are derived last, from the scaled height.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        sdkVersion = Build.VERSION.SDK_INT;
        density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        setOrientation(LinearLayout.VERTICAL);
        //get attribute
        readAttributes(context, attrs);

        // WRAP_CONTENT is a negative constant, and skipping the multiplication keeps it
        // recognisable as WRAP_CONTENT.
        if (height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = (int) (height * density);
        }

        if (width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = (int) (width * density);
        }

        buttonHeight = height / 10;
        groupTitleHeight = height / 20;
        applyLayoutSize();


        //In IDE mode ,only test to draw
        if (isInEditMode()) {
            buildEditModePreview();
        }

    }

    /**
     * Matches only attributes named exactly "width" or "height". "wrap_content" is accepted in any
     * case, and unparsable values leave the current default unchanged.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                String value = attrs.getAttributeValue(i);
                switch (name) {
                    case "width":

                        if (value.equalsIgnoreCase("wrap_content")) {
                            width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            int tempWidth = parseDimension(value);
                            if (tempWidth != -1)
                                width = tempWidth;
                        }
                        break;
                    case "height":

                        if (value.equalsIgnoreCase("wrap_content")) {
                            height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            int tempHeight = parseDimension(value);
                            if (tempHeight != -1)
                                height = tempHeight;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Hands out the ten ButtonIds in turn and wraps after button9. The eleventh button on a page
     * therefore reuses button0's id. Because the cursor stays within 0 to 9, the default branch
     * never runs.
     */
    private int getButtonId() {
        int id = -1;

        switch (buttonIndex) {
            case 0:
                id = ButtonIds.button0;
                break;
            case 1:
                id = ButtonIds.button1;
                break;
            case 2:
                id = ButtonIds.button2;
                break;
            case 3:
                id = ButtonIds.button3;
                break;
            case 4:
                id = ButtonIds.button4;
                break;
            case 5:
                id = ButtonIds.button5;
                break;
            case 6:
                id = ButtonIds.button6;
                break;
            case 7:
                id = ButtonIds.button7;
                break;
            case 8:
                id = ButtonIds.button8;
                break;
            case 9:
                id = ButtonIds.button9;
                break;
            default:
                break;

        }
        buttonIndex++;
        if (buttonIndex > 9) {
            buttonIndex = 0;
        }
        return id;
    }

    /**
     * Same rotation as getButtonId, over five group-title ids, wrapping after groupTitle4.
     */
    private int getGroupTitleId() {
        int id = -1;

        switch (groupTitleIndex) {
            case 0:
                id = ButtonIds.groupTitle0;
                break;
            case 1:
                id = ButtonIds.groupTitle1;
                break;
            case 2:
                id = ButtonIds.groupTitle2;
                break;
            case 3:
                id = ButtonIds.groupTitle3;
                break;
            case 4:
                id = ButtonIds.groupTitle4;
                break;
            default:
                break;

        }
        groupTitleIndex++;
        if (groupTitleIndex > 4) {
            groupTitleIndex = 0;
        }
        return id;
    }

    public void cancelAdCountdown() {
        stopAdCountdown();
    }

    /**
     * Only restores focus to lastButtonId. The ad rotation restarts only if that focus change runs
     * the button's focus listener.
     */
    public void onResume() {
        restoreFocus();
    }

    /**
     * Stops the ad rotation so no timer fires while the menu is paused.
     */
    public void onPause() {
        cancelAdCountdown();
    }

    /** A banner dot took focus: the slide show stops on the slide the user picks. */
    public void onAdContentFocused() {
        stopAdCountdown();
    }

    /**
     * Shows the chosen ad, marked as user-driven, without restarting the countdown.
     */
    public void setBannerIndex(int idx) {
        showAdAt(idx);
    }

    public boolean hasNextPage() {
        return currentPage + 1 < pageCount;
    }

    public boolean hasPreviousPage() {
        return currentPage > 0;
    }

    public void focusByAppKey(String appKey) {
        postFocusAppKey(appKey);
    }

    public void focusDefault() {
        focusTopButton();
    }

    /** Clears the selected state of every menu button, leaving focus where it is. */
    public void clearSelection() {
        if (menuButtons != null) {
            for (Object button : menuButtons) {
                if (button != null) {
                    ((LitvButtonV3) button).setSelected(false);
                }
            }
        }
        postInvalidate();
    }

    /**
     * Moves currentPage forward before checking it. Past the last page it is clamped back to
     * pageCount - 1 and the method returns false. For example, with 3 pages on page 2, the index
     * goes to 3, back to 2, and returns false.
     */
    public boolean nextPage() {
        int nextPageIdx = currentPage + 1;
        currentPage = nextPageIdx;
        if (currentPage >= pageCount) {
            currentPage = pageCount - 1;
            return false;
        } else {
            setPage(nextPageIdx);
            return true;
        }
    }

    /**
     * Mirror of nextPage. Going below page 0 clamps to 0 and returns false without rebuilding the
     * page.
     */
    public boolean previousPage() {
        int previousPageIdx = currentPage - 1;
        currentPage = previousPageIdx;
        if (currentPage < 0) {
            currentPage = 0;
            return false;
        } else {
            setPage(previousPageIdx);
            return true;
        }

    }

    /**
     * Posting defers the focus request until queued work on the view's thread has run, such as
     * adding the buttons from setPage.
     */
    public void postFocusFreeButton() {
        post(new Runnable() {
            @Override
            public void run() {
                focusFreeButton();
            }
        });
    }

    public void postFocusPaidButton() {
        post(new Runnable() {
            @Override
            public void run() {
                focusPaidButton();
            }
        });
    }

    /**
     * Only the posting is synchronized. The lookup and focus request run later in the posted
     * Runnable.
     */
    public synchronized void postFocusAppKey(String appKey) {
        post(new Runnable() {
            @Override
            public void run() {
                focusAppKeyButton(appKey);
            }
        });
    }

    /**
     * Clears the selected state and focus of every menu button before focusing the first button on
     * the page.
     */
    public void focusTopButton() {
        clearAppKeyFocus();
        if (topButton != null) {
            topButton.requestFocus();
            Log.e("LitvMainMenu", " topButton.requestFocus()");
        }
        invalidate();
    }

    /**
     * Unlike focusTopButton, it does not clear the other buttons' state first.
     */
    public void focusBottomButton() {
        if (bottomButton != null) {
            bottomButton.requestFocus();
            Log.e("LitvMainMenu", " bottomButton.requestFocus()");
        }
        this.invalidate();
    }

    private void focusFreeButton() {
        clearAppKeyFocus();
        if (freeButton != null) {
            freeButton.requestFocus();
        } else {
            focusTopButton();
        }
    }

    private void focusPaidButton() {
        clearAppKeyFocus();
        if (paidButton != null) {
            paidButton.requestFocus();
        } else {
            focusTopButton();
        }
    }

    /**
     * Falls back to the top button when no button matches the app key, or when the match is not
     * VISIBLE.
     */
    private void focusAppKeyButton(String appKey) {
        clearAppKeyFocus();
        LitvButtonV3 tempButton = searchAppKeyButton(appKey);
        if (tempButton != null && tempButton.getVisibility() == View.VISIBLE)
            tempButton.requestFocus();
        else {
            focusTopButton();
        }
    }


    public void restoreFocus() {
        restoreLastFocus();
    }

    /**
     * Because ids are reused on every page, this can focus a different entry when another page is
     * showing. Nothing happens if no child has that id.
     */
    public void restoreLastFocus() {
        if (findViewById(lastButtonId) != null) {
            Button lastButton = (Button) findViewById(lastButtonId);
            lastButton.clearFocus();
            lastButton.requestFocus();
        }
    }

    /**
     * The lookup is a case-insensitive scan of the current page's keys. Only buttons on the
     * visible page can be found. A null or empty appKey returns null without searching.
     */
    public LitvButtonV3 searchAppKeyButton(String appKey) {
        LitvButtonV3 button = null;
        Log.e("LitvMainMenu", "searchTargetAppKeyButton appKey = " + appKey);

        if (appKey != null && !appKey.isEmpty()) {
            if (appKeyButtons != null && appKeyButtons.size() > 0) {

                for (Object keyObj : appKeyButtons.keySet()) {
                    String key = (String) keyObj;
                    Log.e("LitvMainMenu", "searchTargetAppKeyButton Key: " + key + ":" + appKey);
                    if (key.equalsIgnoreCase(appKey)) {

                        Log.e("LitvMainMenu", "searchTargetAppKeyButton getkey ok");
                        return (LitvButtonV3) appKeyButtons.get(key);
                    }
                }
            }
        }
        return button;
    }


    public void showAdAt(int idx) {
        showAdContent(takeAdContent(idx), true);
    }


    /**
     * Safe to call repeatedly, because the timer field is set to null after it is cancelled.
     */
    public void stopAdCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Walks every button on the current page and removes both its selected state and its focus.
     */
    public void clearAppKeyFocus() {
        Log.e("LitvMainMenu", "cleanAppKeyButtonFocus");
        LitvButtonV3 tempButton = null;
        if (menuButtons != null && menuButtons.size() > 0) {
            Iterator it = menuButtons.iterator();
            while (it.hasNext()) {
                tempButton = (LitvButtonV3) it.next();
                if (tempButton != null) {
                    tempButton.setSelected(false);
                    tempButton.clearFocus();
                }
            }
        }
        postInvalidate();
    }

    /**
     * Drops the buttons, listeners and ad view, then rebuilds empty containers through resetMenu,
     * which re-adds the breadcrumb if a title is set. After that it clears the ad list, which is
     * shared with a group, and every group's ad list, ignoring groups whose list is null. It also
     * clears the caller's menuItems list. getMenuButtonCount returns -1 afterwards.
     */
    public void release() {
        topButton = null;
        bottomButton = null;
        freeButton = null;
        paidButton = null;
        adContentView = null;
        statusListener = null;
        itemClickListener = null;
        itemFocusListener = null;
        itemKeyListener = null;
        resetMenu();

        if (adContents != null) {
            adContents.clear();
            adContents = null;
        }
        if (appKeyButtons != null) {
            appKeyButtons.clear();
            appKeyButtons = null;
        }

        if (menuButtons != null) {
            menuButtons.clear();
            menuButtons = null;
        }

        if (menuItems != null) {
            for (int index = 0; index < menuItems.size(); index++) {
                try {
                    menuItems.get(index).adContents.clear();
                } catch (Exception e) {

                }
            }
            menuItems.clear();
            menuItems = null;
        }
    }

    /**
     * Dry run of setPage's placement that counts page breaks without building views. A group
     * change needs room for its title plus one button, and a button needs room for itself. When
     * either does not fit, usedHeight resets and the same entry is tried again. preGroupId is set
     * to 0 so its title repeats at the top of the new page. For example, at 540 px one group of
     * ten entries uses 27 + 9×54 = 513 px. The tenth entry finds 27 px left, so the result is 2
     * pages. An empty list gives 1.
     */
    private int getMaxPage() {
        int preGroupId = 0;
        int currentGroupId;
        boolean isDifferentPage = false;
        int pageCount = 0;
        usedHeight = 0;
        for (int index = 0; index < menuItems.size(); index++) {
            currentGroupId = menuItems.get(index).groupId;

            isDifferentPage = false;
            // preGroupId starts at 0, so entries with groupId 0 at the start of a page get no
            // title.
            if (preGroupId != currentGroupId) {
                if (height - usedHeight >= buttonHeight + groupTitleHeight) {
                    usedHeight = usedHeight + groupTitleHeight;
                    preGroupId = currentGroupId;
                } else {
                    usedHeight = 0;
                    pageCount++;
                    isDifferentPage = true;
                    index--;
                    preGroupId = 0;
                }
            }

            if (!isDifferentPage) {
                if (height - usedHeight >= buttonHeight) {
                    usedHeight = usedHeight + buttonHeight;
                } else {
                    usedHeight = 0;
                    pageCount++;
                    isDifferentPage = true;
                    index--;
                    preGroupId = 0;
                }
            }
        }
        Log.e("LitvMainMenu", "maxPage = " + (pageCount + 1));
        return pageCount + 1;
    }

    /**
     * Returns the ad at adContentIndex without clamping, then advances and wraps. It relies on the
     * index having been kept within range by the code that set it.
     */
    private MenuGroup.AdContent getNextAdContent() {
        MenuGroup.AdContent adContent = null;
        if (adContents != null && adContents.size() > 0) {
            adContent = adContents.get(adContentIndex);
            adContentIndex++;
            if (adContentIndex >= adContents.size()) {
                adContentIndex = 0;
            }
        }
        return adContent;
    }

    /**
     * Rebuilds the menu for one page by replaying the layout over all entries from the start.
     * Views are created only while the local page counter equals the target, and the loop stops
     * once the counter passes it. After the loop, the up and down focus targets link the buttons
     * into a chain whose ends point at themselves.
     */
    private void setPage(final int page) {
        Log.e("LitvMainMenu", "setPage: " + page);

        resetMenu();
        if (statusListener != null) {
            // Arrows are reported as (up, down). With 3 pages, page 0 gives (false, true), page 1
            // gives (true, true) and page 2 gives (true, false).
            if (pageCount == 1)
                statusListener.updatePageArrows(false, false);
            else {
                if (page == 0 && pageCount > 1) {
                    statusListener.updatePageArrows(false, true);
                } else if (page > 0 && page == pageCount - 1) {
                    statusListener.updatePageArrows(true, false);
                } else if (page > 0 && page < pageCount - 1) {
                    statusListener.updatePageArrows(true, true);
                }
            }
        }

        int preGroupId = 0;
        int currentGroupId;
        String groupTitle;
        // Page counter for this replay only. It is separate from the currentPage field, which this
        // method does not change.
        int currentPage = 0;
        boolean isDifferentPageFlag;
        usedHeight = 0;
        // Cleared so that the edge buttons, "free" and "paid" refer only to buttons on this page.
        topButton = null;
        bottomButton = null;
        freeButton = null;
        paidButton = null;
        for (int index = 0; index < menuItems.size(); index++) {
            isDifferentPageFlag = false;
            if (currentPage != page) {
                isDifferentPageFlag = true;
            }

            MenuGroup menuItem = menuItems.get(index);
            currentGroupId = menuItem.groupId;
            groupTitle = menuItem.groupTitle;

            final String buttonTitle = menuItem.title;
            String buttonTag = menuItem.tag;
            final String buttonAppKey = menuItem.appKey;
            final Intent buttonIntent = menuItem.intent;
            final MenuGroup menuGroup = menuItem;
            Log.e("LitvMainMenu", "setPage: title=" + buttonTitle);

            // Mirrors getMaxPage. Space is counted on every page, even though views are added only
            // on the target page.
            if (preGroupId != currentGroupId) {
                if (height - usedHeight >= buttonHeight + groupTitleHeight) {
                    if (!isDifferentPageFlag) {
                        LitvMainMenuGroupTitle groupTitleLayout = new LitvMainMenuGroupTitle(getContext());
                        groupTitleLayout.setId(getGroupTitleId());
                        groupTitleLayout.setTitle(groupTitle);
                        addView(groupTitleLayout);
                    }
                    usedHeight = usedHeight + groupTitleHeight;
                    preGroupId = currentGroupId;
                } else {
                    usedHeight = 0;
                    currentPage++;
                    if (page < currentPage) {
                        break;
                    }
                    preGroupId = 0;
                    // The same entry is tried again on the new page. With preGroupId at 0 its
                    // title is written again there.
                    index--;
                    continue;
                }
            }

            if (height - usedHeight >= buttonHeight) {
                if (!isDifferentPageFlag) {
                    final LitvButtonV3 buttonV3 = new LitvButtonV3(getContext());
                    buttonV3.setId(getButtonId());
                    buttonV3.setText(buttonTitle);
                    buttonV3.setTag(menuGroup);
                    buttonV3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(v, buttonIntent);
                            }
                        }
                    });
                    // On focus, the button records itself as the last one and makes its group's
                    // ads the current list, starting at index 0. It shows the first ad and starts
                    // the rotation. A group without ads instead sends a placeholder event with an
                    // empty map. The item focus listener is told about both gaining and losing
                    // focus.
                    buttonV3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {

                            if (hasFocus) {
                                v.setSelected(false);
                                lastButtonId = v.getId();
                                adContentIndex = 0;
                                adContents = menuGroup.adContents;
                                MenuGroup.AdContent adContent = getNextAdContent();
                                if (adContent == null) {
                                    if (statusListener != null) {
                                        statusListener.onAdContent(MenuGroup.AdContent.TYPE_PLACEHOLDER, null, null, null, 0, new HashMap<Integer, String>(), 0, false);
                                    }
                                } else {
                                    showAdContent(adContent, false);
                                    startAdCountdown(adContent);
                                }
                            }
                            if (itemFocusListener != null) {
                                itemFocusListener.onItemFocusChange(v, hasFocus);
                            }
                        }
                    });
                    buttonV3.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // A listener that returns true consumes the key, so paging and digit
                            // handling are skipped.
                            if (itemKeyListener != null) {
                                Log.e("LitvMainMenu", "onKey mOnItemKeyListener != null");
                                if (itemKeyListener.onItemKey(v, keyCode, event)) {
                                    return true;
                                }
                            }

                            // On DPAD_UP and DPAD_DOWN, focusSearch returns
                            // the view itself only at a page edge (see the self-links set at the
                            // end of setPage). Such presses are consumed even when no page lies
                            // beyond.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                //if in first item
                                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && v.focusSearch(View.FOCUS_UP).getId() == v.getId()) {
                                    if (previousPage()) {
                                        focusBottomButton();
                                    }
                                    return true;
                                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && v.focusSearch(View.FOCUS_DOWN).getId() == v.getId()) {
                                    if (nextPage())
                                        focusTopButton();
                                    return true;
                                } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                                    // Digit 1 maps to ad index 0, 2 to 1, and so on. Digit 0 gives
                                    // -1 and is ignored by the range check, as are digits past the
                                    // last ad. These keys are not consumed.
                                    int adContentIdx = keyCode - KeyEvent.KEYCODE_1;
                                    if (adContents != null && adContents.size() > 0
                                            && adContentIdx >= 0 && adContentIdx < adContents.size()) {
                                        MenuGroup.AdContent adContent = adContents.get(adContentIdx);
                                        if (adContent != null) {
                                            Intent intent = adContent.intent;
                                            if (intent != null) {
                                                try {
                                                    getContext().startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            return false;
                        }
                    });

                    addView(buttonV3);
                    // The first button added becomes topButton, and each later button replaces
                    // bottomButton. When the page is done they are its first and last buttons.
                    if (topButton == null) {
                        topButton = buttonV3;
                        topButton.setNextFocusUpId(buttonV3.getId());
                    }

                    bottomButton = buttonV3;

                    if (buttonTag != null && buttonTag.contains("free")) {
                        freeButton = buttonV3;
                    }

                    if (buttonTag != null && buttonTag.contains("paid")) {
                        paidButton = buttonV3;
                    }

                    Log.e("LitvMainMenu", "appKey = " + buttonAppKey);
                    // Keyed by appKey. If two buttons on one page share a key, the later one
                    // replaces the earlier in the map.
                    if (appKeyButtons != null)
                        appKeyButtons.put(buttonAppKey, buttonV3);

                    if (menuButtons != null)
                        menuButtons.add(buttonV3);

                    if (buttonV3.getLayoutParams() != null) {
                        LayoutParams layoutParams = (LayoutParams) buttonV3.getLayoutParams();
                        layoutParams.leftMargin = (int) (14 * density);
                        layoutParams.rightMargin = (int) (14 * density);
                        buttonV3.setLayoutParams(layoutParams);
                    }

                }
                usedHeight = usedHeight + buttonHeight;
            } else {
                Log.e("LitvMainMenu", "setPage: next page:" + buttonTitle);
                usedHeight = 0;
                currentPage++;
                if (page < currentPage) {
                    break;
                }
                preGroupId = 0;
                index--;
            }
        }
        // The self-link on the last button makes focusSearch(FOCUS_DOWN) return it, which the key
        // listener treats as the page edge.
        if (bottomButton != null) {
            bottomButton.setNextFocusDownId(bottomButton.getId());
        }
        // Each button first points up and down at itself, then links to the button before it. For
        // buttons A, B and C, the result is A up A and down B, B up A and down C, and C up B and
        // down C.
        if (menuButtons != null && menuButtons.size() > 0) {
            LitvButtonV3 tempButton = null;
            LitvButtonV3 nextButton = null;
            for (int k = 0; k < menuButtons.size(); k++) {
                tempButton = (LitvButtonV3) menuButtons.get(k);
                int tempId = tempButton.getId();
                tempButton.setNextFocusUpId(tempId);
                tempButton.setNextFocusDownId(tempId);
                if (nextButton != null) {
                    int nextId = nextButton.getId();
                    tempButton.setNextFocusUpId(nextId);
                    nextButton.setNextFocusDownId(tempId);
                }
                nextButton = tempButton;
            }
        }
        this.postInvalidate();
    }

    public int getAdContentSize() {
        int size = 0;
        if (adContents != null)
            size = adContents.size();
        return size;
    }


    public LitvButtonV3 getBottomButton() {
        return bottomButton;
    }

    public int getLastButtonId() {
        return lastButtonId;
    }

    /**
     * Returns -1, not 0, when the button list does not exist, which is the state after release.
     */
    public int getMenuButtonCount() {
        int count = -1;
        if (menuButtons != null) {
            return menuButtons.size();
        }
        return count;
    }

    public LitvButtonV3 getTopButton() {
        return topButton;
    }

    public View getViewForAdContent() {
        return adContentView;
    }


    /**
     * Stored only. The title appears the next time resetMenu runs, through setPage or release.
     */
    public void setBreadcrumbTitle(String title) {
        this.breadcrumbTitle = title;
    }

    public void setLastButtonId(int lastButtonId) {
        this.lastButtonId = lastButtonId;
    }

    /**
     * pageCount must be computed before setPage, because setPage uses it for the arrows. The list
     * is kept by reference, not copied.
     */
    public void setMenuItems(ArrayList<? extends MenuGroup> menuItems) {
        this.menuItems = menuItems;
        pageCount = getMaxPage();
        currentPage = 0;
        setPage(0);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener itemFocusListener) {
        this.itemFocusListener = itemFocusListener;
    }

    public void setOnItemKeyListener(OnItemKeyListener itemKeyListener) {
        this.itemKeyListener = itemKeyListener;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Only stored and returned by getViewForAdContent. This class does not draw it.
     */
    public void setViewForAdContent(View adContentView) {
        this.adContentView = adContentView;
    }

    /**
     * One menu entry. A title is added whenever groupId differs from the previous entry's, so
     * entries of one group must be consecutive to appear under a single title. The tag is searched
     * for "free" and "paid". adContents is the ad list that runs while the entry's button has
     * focus.
     */
    public static class MenuGroup {
        public int groupId;
        public String groupTitle;
        public String title;
        public String tag = "";
        public String appKey = "";
        public Intent intent;
        public ArrayList<AdContent> adContents;

        /**
         * adId is passed on as the ad type in onAdContent. When showSeconds is 0 or less, the ad
         * shows for 5 seconds. resourceUrl fills the index map sent with each ad.
         */
        public static class AdContent {
            /**
             * Sent as the ad type when a focused group has no ads, together with null paths and an
             * empty map.
             */
            public static int TYPE_PLACEHOLDER = 3;
            public static int TYPE_DEFAULT = 4;
            public int adId;
            public String imagePath;
            public String adTitle;
            public String resourceUrl;
            public Intent intent;
            public int showSeconds;
        }
    }

    /**
     * A listener implements either updatePageArrows and onAdContent, or their newer names
     * onArrowVisibilityChanged and onBannerChanged, which the first two report to by default.
     */
    public interface StatusListener {
        default void updatePageArrows(boolean isLeft, boolean isRight) {
            onArrowVisibilityChanged(isLeft, isRight);
        }

        default void onArrowVisibilityChanged(boolean isScrolledToTop, boolean isScrolledToBottom) {
        }

        default void onBannerChanged(int bannerType, String imageUrl, String title, Intent intent, int count, HashMap<Integer, String> smallImagesMap, int selectedIndex, boolean bannerContentSlideOnlyWithoutForcingFocus) {
        }

        /**
         * pressByMe is true only for ads chosen through showAdAt. currentIndex is the position in
         * adResourceList of the ad being reported.
         */
        default void onAdContent(int adType, String adPath, String adTitle, Intent adIntent, int listSize, HashMap<Integer, String> adResourceList, int currentIndex, boolean pressByMe) {
            onBannerChanged(adType, adPath, adTitle, adIntent, listSize, adResourceList, currentIndex, pressByMe);
        }
    }

    /**
     * A menu entry as the home screen's presenter hands it over. Its ads' adId is the group's
     * banner layout (BannerType).
     */
    public static class MenuItem extends MenuGroup {
        public static class BannerType {
            public static final int PORTRAIT = 1;
            public static final int LANDSCAPE = 2;
        }
    }

    /**
     * Receives the entry's own intent, which is passed as it is and may be null.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Intent intent);
    }

    public interface OnItemFocusChangeListener {
        void onItemFocusChange(View view, boolean hasFocus);
    }

    /**
     * Returning true consumes the key before the menu's own paging and digit handling.
     */
    public interface OnItemKeyListener {
        boolean onItemKey(View view, int keyCode, KeyEvent event);
    }
}

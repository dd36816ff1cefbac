/*
 * Shows one text notice at a time in an application overlay window, with its position, size and
 * alignment chosen by a type string. All state is static: the window manager and view of the
 * current overlay, the pending hide timer, and the last type and text shown. showNotice builds the
 * layout and calls addWindow, which first calls removeWindow so that at most one overlay is
 * recorded. A 10 ms animation's end starts the hide timer. When the timer finishes, a fade-out
 * runs and then removeWindow drops the overlay and resets the state.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class PuidProvider {

    /**
     * Holds at most one pending timer; it is cancelled and nulled by removeWindow and again before
     * showNotice creates a new one.
     */
    private static CountDownTimer hideTimer;
    /**
     * lastType and lastText are compared ignoring case in showNotice so that repeating the same
     * notice while a window is up does nothing; a null type stored here forces the next call to
     * rebuild.
     */
    private static String lastType = "";
    private static String lastText = "";
    /**
     * The window manager and view are set together only after addView succeeds and are nulled
     * together by removeWindow, so both being non-null means an overlay is showing.
     */
    private static WindowManager windowManager;
    private static View windowView;

    /**
     * Read by the animation listener in showNotice, so it starts whichever timer is current when
     * that animation ends.
     */
    static CountDownTimer getHideTimer() {
        return hideTimer;
    }

    /**
     * Only the two playerexit types centre the text; every other key, including "" and unknown
     * strings, gets LEFT.
     */
    private static int textGravity(Context context, String type) {
        int gravity;

        switch (type) {
            case "AndroidTV_channel_player_ValidTime": {
                gravity = Gravity.LEFT;
                break;
            }
            case "AndroidTV_channel_playerexit_ValidTime": {
                gravity = Gravity.CENTER;
                break;
            }
            case "AndroidTV_vod_player_ValidTime": {
                gravity = Gravity.LEFT;
                break;
            }
            case "AndroidTV_vod_playerexit_ValidTime": {
                gravity = Gravity.CENTER;
                break;
            }
            case "AndroidTV_main_menu_ValidTime": {
                gravity = Gravity.LEFT;
                break;
            }
            case "AndroidTV_[content_type]_description_ValidTime": {
                gravity = Gravity.LEFT;
                break;
            }
            case "AndroidTV_purchase_menu_ValidTime": {
                gravity = Gravity.LEFT;
                break;
            }
            default: {
                gravity = Gravity.LEFT;
                break;
            }
        }
        return gravity;
    }

    /**
     * Each known type reads its own dimension resource as whole pixels, with both playerexit types
     * sharing X_PLAYER_EXIT; an unknown key gives 0.
     */
    private static int windowX(Context context, String type) {
        int offsetX;

        switch (type) {
            case "AndroidTV_channel_player_ValidTime": {
                offsetX = context.getResources().getDimensionPixelOffset(DimenIds.X_CHANNEL_PLAYER);
                break;
            }
            case "AndroidTV_channel_playerexit_ValidTime": {
                offsetX = context.getResources().getDimensionPixelOffset(DimenIds.X_PLAYER_EXIT);
                break;
            }
            case "AndroidTV_vod_player_ValidTime": {
                offsetX = context.getResources().getDimensionPixelOffset(DimenIds.X_VOD_PLAYER);
                break;
            }
            case "AndroidTV_vod_playerexit_ValidTime": {
                offsetX = context.getResources().getDimensionPixelOffset(DimenIds.X_PLAYER_EXIT);
                break;
            }
            case "AndroidTV_main_menu_ValidTime": {
                offsetX = context.getResources().getDimensionPixelOffset(DimenIds.X_MAIN_MENU);
                break;
            }
            case "AndroidTV_[content_type]_description_ValidTime": {
                offsetX = context.getResources().getDimensionPixelOffset(DimenIds.X_DESCRIPTION);
                break;
            }
            case "AndroidTV_purchase_menu_ValidTime": {
                offsetX = context.getResources().getDimensionPixelOffset(DimenIds.X_PURCHASE_MENU);
                break;
            }
            default: {
                offsetX = 0;
                break;
            }
        }
        return offsetX;
    }

    /**
     * Mirrors windowX for the vertical offset: the playerexit types share Y_PLAYER_EXIT and an
     * unknown key gives 0.
     */
    private static int windowY(Context context, String type) {
        int offsetY;

        switch (type) {
            case "AndroidTV_channel_player_ValidTime": {
                offsetY = context.getResources().getDimensionPixelOffset(DimenIds.Y_CHANNEL_PLAYER);
                break;
            }
            case "AndroidTV_channel_playerexit_ValidTime": {
                offsetY = context.getResources().getDimensionPixelOffset(DimenIds.Y_PLAYER_EXIT);
                break;
            }
            case "AndroidTV_vod_player_ValidTime": {
                offsetY = context.getResources().getDimensionPixelOffset(DimenIds.Y_VOD_PLAYER);
                break;
            }
            case "AndroidTV_vod_playerexit_ValidTime": {
                offsetY = context.getResources().getDimensionPixelOffset(DimenIds.Y_PLAYER_EXIT);
                break;
            }
            case "AndroidTV_main_menu_ValidTime": {
                offsetY = context.getResources().getDimensionPixelOffset(DimenIds.Y_MAIN_MENU);
                break;
            }
            case "AndroidTV_[content_type]_description_ValidTime": {
                offsetY = context.getResources().getDimensionPixelOffset(DimenIds.Y_DESCRIPTION);
                break;
            }
            case "AndroidTV_purchase_menu_ValidTime": {
                offsetY = context.getResources().getDimensionPixelOffset(DimenIds.Y_PURCHASE_MENU);
                break;
            }
            default: {
                offsetY = 0;
                break;
            }
        }
        return offsetY;
    }

    /**
     * Every known type gets the same NOTICE_WIDTH; an unknown key gives 0, which addWindow sets
     * directly as params.width.
     */
    private static int windowWidth(Context context, String type) {
        int width;

        switch (type) {
            case "AndroidTV_channel_player_ValidTime": {
                width = context.getResources().getDimensionPixelOffset(DimenIds.NOTICE_WIDTH);
                break;
            }
            case "AndroidTV_channel_playerexit_ValidTime": {
                width = context.getResources().getDimensionPixelOffset(DimenIds.NOTICE_WIDTH);
                break;
            }
            case "AndroidTV_vod_player_ValidTime": {
                width = context.getResources().getDimensionPixelOffset(DimenIds.NOTICE_WIDTH);
                break;
            }
            case "AndroidTV_vod_playerexit_ValidTime": {
                width = context.getResources().getDimensionPixelOffset(DimenIds.NOTICE_WIDTH);
                break;
            }
            case "AndroidTV_main_menu_ValidTime": {
                width = context.getResources().getDimensionPixelOffset(DimenIds.NOTICE_WIDTH);
                break;
            }
            case "AndroidTV_[content_type]_description_ValidTime": {
                width = context.getResources().getDimensionPixelOffset(DimenIds.NOTICE_WIDTH);
                break;
            }
            case "AndroidTV_purchase_menu_ValidTime": {
                width = context.getResources().getDimensionPixelOffset(DimenIds.NOTICE_WIDTH);
                break;
            }
            default: {
                width = 0;
                break;
            }
        }
        return width;
    }

    /**
     * Player notices anchor to the bottom start corner, exit notices to the centre, and the rest
     * to the top start corner; showNotice uses the result for both the window and the inflated
     * layout.
     */
    private static int windowGravity(Context context, String type) {
        int gravity;

        switch (type) {
            case "AndroidTV_channel_player_ValidTime": {
                gravity = Gravity.START | Gravity.BOTTOM;
                break;
            }
            case "AndroidTV_channel_playerexit_ValidTime": {
                gravity = Gravity.CENTER;
                break;
            }
            case "AndroidTV_vod_player_ValidTime": {
                gravity = Gravity.START | Gravity.BOTTOM;
                break;
            }
            case "AndroidTV_vod_playerexit_ValidTime": {
                gravity = Gravity.CENTER;
                break;
            }
            case "AndroidTV_main_menu_ValidTime": {
                gravity = Gravity.START | Gravity.TOP;
                break;
            }
            case "AndroidTV_[content_type]_description_ValidTime": {
                gravity = Gravity.START | Gravity.TOP;
                break;
            }
            case "AndroidTV_purchase_menu_ValidTime": {
                gravity = Gravity.START | Gravity.TOP;
                break;
            }
            default: {
                gravity = Gravity.START | Gravity.TOP;
                break;
            }
        }
        return gravity;
    }

    /**
     * showNotice sets these params on the NoticeLayout before addWindow, while addWindow builds
     * its own params and passes those to addView.
     */
    private static WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    /**
     * Places the view with the given gravity, offsets and width, replacing any overlay shown
     * before; exceptions are printed and leave the recorded state null.
     */
    public static void addWindow(Context context, View view, int align, int x, int y, int width) {
        WindowManager.LayoutParams params;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
        }
        // The x and y offsets are measured from the edges named by this gravity, so START|BOTTOM
        // with y = 40 puts the window 40 px above the bottom.
        params.gravity = align;
        params.x = x;
        params.y = y;
        params.width = width;
        try {
            // Removing first also cancels the previous notice's hide timer, because showNotice
            // creates the new timer only after this call returns.
            removeWindow();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(view, params);
            // Recorded only after addView returns, so a failed add leaves windowView null, which
            // makes the next showNotice rebuild.
            windowView = view;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing to the window when either field is null, but it still clears both fields
     * afterwards.
     */
    public static void removeWindow() {
        try {
            if (!(windowView == null || windowManager == null)) {
                // The NoticeLayout's children are cleared before the view is removed from the
                // window manager.
                if (windowView instanceof NoticeLayout) {
                    ((NoticeLayout) windowView).removeAllViews();
                }
                if (hideTimer != null) {
                    hideTimer.cancel();
                    hideTimer = null;
                }
                windowManager.removeView(windowView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These run even when removeView throws, so the state always ends with no recorded window.
        windowView = null;
        windowManager = null;
    }

    // Shows the text in an overlay window that fades out after noticeTime ms; -1 keeps it shown.
    public static void showNotice(final Context context, String txt, final int noticeTime, String type) {
        // A null text, or one that equals "" ignoring case, returns at once without touching any
        // existing overlay.
        if (txt != null) {
            if (!txt.equalsIgnoreCase("")) {
                // A rebuild happens only if no window is recorded, a type is null, or the type or
                // text differs ignoring case. For example, if type "AndroidTV_main_menu_ValidTime"
                // with text "Hello" is showing, the same type with "HELLO" returns without
                // restarting the timer.
                if (windowView == null || windowManager == null || lastType == null || type == null || !type.equalsIgnoreCase(lastType) || !txt.equalsIgnoreCase(lastText)) {
                    // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
                    LayoutInflater inflate = (LayoutInflater) context.getSystemService("layout_inflater");
                    // The layout is inflated with no parent, so it gets its layout params only
                    // when it is added to the NoticeLayout below.
                    final RelativeLayout noticeLayout = (RelativeLayout) inflate.inflate(LayoutIds.NOTICE_LAYOUT, null);
                    final TextView noticeText = (TextView) noticeLayout.findViewById(ResourceIds.NOTICE_TEXT);
                    // A null type uses "" for lookups, so it gets the defaults: LEFT text, offsets
                    // 0, width 0 and START|TOP placement.
                    String key = type == null ? "" : type;
                    int gravity = textGravity(context, key);
                    if (!txt.isEmpty()) {
                        noticeText.setText(txt);
                        noticeText.setGravity(gravity);
                        lastText = txt;
                    }
                    Log.i("NoticeTextView", "show createSmallWindow start");
                    // The inflated layout is wrapped in a NoticeLayout, which becomes the window's
                    // root view.
                    NoticeLayout keyForwardLayout = new NoticeLayout(context);
                    keyForwardLayout.setClickable(false);
                    keyForwardLayout.addView(noticeLayout);
                    keyForwardLayout.setLayoutParams(createLayoutParams());
                    // lastType is recorded before the window is added. If addWindow fails, no
                    // window is recorded, so the next identical call rebuilds it.
                    lastType = type;
                    int layoutGravity = windowGravity(context, key);
                    // addWindow's removeWindow call clears the previous overlay and its timer
                    // before this view is added.
                    addWindow(context, keyForwardLayout, layoutGravity, windowX(context, key), windowY(context, key), windowWidth(context, key));
                    Log.i("NoticeTextView", "show createSmallWindow end");
                    noticeLayout.setVisibility(View.VISIBLE);
                    keyForwardLayout.postInvalidate();
                    Log.i("NoticeTextView", "show setVisibility VISIBLE");
                    // The cast requires NoticeLayout to give its children
                    // FrameLayout.LayoutParams.
                    FrameLayout.LayoutParams noticeParams = (FrameLayout.LayoutParams) noticeLayout.getLayoutParams();
                    // The notice fills the window's width, which windowWidth fixed, and takes the
                    // height its content needs.
                    noticeParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    noticeParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    noticeLayout.setLayoutParams(noticeParams);
                    // The same gravity that places the window also aligns the RelativeLayout's
                    // children.
                    noticeLayout.setGravity(layoutGravity);
                    if (hideTimer != null) {
                        hideTimer.cancel();
                        hideTimer = null;
                    }
                    // With the interval equal to the total, onTick logs about once right after
                    // start, and onFinish follows noticeTime ms later. For example, with 5000 the
                    // notice stays about 5 s after the 10 ms hold, then fades for 800 ms.
                    hideTimer = new CountDownTimer((long) noticeTime, (long) noticeTime) {
                        @Override
                        public void onFinish() {
                            Log.i("NoticeTextView", "show onFinish ");
                            // The fade runs from opaque to transparent, and fillAfter keeps the
                            // layout invisible until onAnimationEnd hides it.
                            Animation animation = new AlphaAnimation(1.0f, 0.0f);
                            animation.setDuration(800);
                            animation.setFillAfter(true);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // removeWindow works on the static fields, so it removes
                                    // whatever overlay is recorded when the fade ends.
                                    noticeLayout.setVisibility(View.GONE);
                                    PuidProvider.removeWindow();
                                }
                            });
                            noticeLayout.startAnimation(animation);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            Log.i("NoticeTextView", "show onTick " + millisUntilFinished);
                        }
                    };
                    // This opaque-to-opaque animation changes nothing visible. Animations advance
                    // as the view draws, so its end callback starts the hide timer only after the
                    // notice has been drawn.
                    Animation animation = new AlphaAnimation(1.0f, 1.0f);
                    animation.setDuration(10);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation1) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation1) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation2) {
                            Log.i("NoticeTextView", "show onAnimationEnd ");
                            // With noticeTime -1 the timer is built but never started, so the
                            // notice stays until another showNotice or removeWindow replaces it.
                            if (noticeTime != -1) {
                                if (PuidProvider.getHideTimer() != null) {
                                    try {
                                        PuidProvider.getHideTimer().start();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    });
                    noticeLayout.startAnimation(animation);
                    Log.i("NoticeTextView", "show startAnimation animation1");
                    return;
                }
                return;
            }
        }
    }
}

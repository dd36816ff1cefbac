/*
 * Shows one floating tip at a time as an application-level window and hides it after a delay with
 * a fade. showTip inflates the tip content, wraps it in a NoticeLayout and hands it to showView,
 * which removes any earlier tip and adds the new one through the WindowManager. The getFrame
 * helpers supply gravity, offsets and width for the frame id. A 100 ms alpha animation that
 * changes nothing then starts the hide timer, and when the timer finishes the content fades out
 * over 800 ms and removeTip runs. All state is static, so every caller shares one window, one
 * content layout, one timer and one current frame id.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public abstract class FloatingTipWindow {

    /**
     * Only one timer exists at a time; startHideTimer and showTip cancel the old one before
     * replacing or dropping it.
     */
    private static CountDownTimer hideTimer = null;
    /**
     * Set together with tipView by showView and cleared together by removeTip; showTip treats a
     * tip as shown only when both are non-null.
     */
    private static WindowManager windowManager;
    private static View tipView = null;
    private static RelativeLayout tipLayout = null;
    /**
     * Frame id of the last tip built by showTip; removeTip does not clear it, so a match here
     * alone does not mean a tip is on screen.
     */
    private static String currentFrameId = "";

    static RelativeLayout getTipLayout() {
        return tipLayout;
    }

    private static void startHideTimer(int defaultHideTime) {
        if (hideTimer != null){
            hideTimer.cancel();
            hideTimer = null;
        }
        // The tick interval equals the whole duration, so onTick has no work and only onFinish
        // matters; e.g. 3000 ms gives one finish call 3000 ms after start.
        hideTimer = new CountDownTimer(defaultHideTime, defaultHideTime) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                Animation animation = new AlphaAnimation(1,0);
                animation.setDuration(800);
                // Keeps the content fully transparent after the 800 ms fade until onAnimationEnd
                // hides it and removes the window.
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getTipLayout().setVisibility(View.GONE);
                        removeTip();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                getTipLayout().startAnimation(animation);
            }
        };
        hideTimer.start();
    }

    /**
     * Any previous tip is removed first. If addView throws, tipView is not set, so the next
     * showTip builds the tip again.
     */
    public static void showView(Context ctx, View view, int gravity, int x, int y, int width) {
        int type;
        WindowManager.LayoutParams params;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION;
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION;
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
        }
        // Gravity, offsets and width replace the constructor's values; height stays WRAP_CONTENT.
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        params.width = width;
        try {
            // removeTip runs before windowManager is reassigned, so it removes the old view
            // through the manager it was added with.
            removeTip();
            windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(view, params);
            tipView = view;
        }catch(Exception  e){
            e.printStackTrace();
        }

    }

    /**
     * Top-left, wrap-content, non-focusable params with FLAG_NOT_TOUCH_MODAL, so touches outside
     * the window go to windows behind it; showTip sets them on the NoticeLayout before showView
     * adds it.
     */
    private static WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        int type = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type =     WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            type =  WindowManager.LayoutParams.TYPE_APPLICATION;
        }
        params.type = type;
        params.format = PixelFormat.RGBA_8888;
        params.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                |  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                |  WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.START | Gravity.TOP;

        return params;

    }

    /**
     * Only the exact, case-sensitive id FRAME_ID_CHANNEL_TIP gets top-center gravity; any other id
     * keeps START|TOP, and a null id makes the string switch throw NullPointerException.
     */
    private static int getFrameGravity(Context ctx, String frameId) {
        int gravity = Gravity.START | Gravity.TOP;
        switch (frameId) {
            case "FRAME_ID_CHANNEL_TIP":
                gravity = Gravity.CENTER | Gravity.TOP;
                break;
        }

        return gravity;
    }

    /**
     * Width for FRAME_ID_CHANNEL_TIP comes from a dimension resource; getDimensionPixelOffset
     * truncates it to whole pixels. Any other id gets 0.
     */
    private static int getFrameWidth(Context ctx, String frameId) {
        int width = 0;
        Resources res  = ctx.getResources();
        switch (frameId) {
            case "FRAME_ID_CHANNEL_TIP":
                width = res.getDimensionPixelOffset(DimenIds.FRAME_WIDTH);
                break;

        }

        return width;
    }

    /**
     * Same id rule as getFrameGravity; any other id gets offset 0.
     */
    private static int getFrameXOffset(Context ctx, String frameId) {
        int offset = 0;
        Resources res  = ctx.getResources();
        switch (frameId) {
            case "FRAME_ID_CHANNEL_TIP":
                offset = res.getDimensionPixelOffset(DimenIds.FRAME_X_OFFSET);
                break;
        }

        return offset;
    }

    /**
     * Same id rule as getFrameGravity; any other id gets offset 0.
     */
    private static int getFrameYOffset(Context ctx, String frameId) {
        int offset = 0;
        Resources res  = ctx.getResources();
        switch (frameId) {
            case "FRAME_ID_CHANNEL_TIP":
                offset = res.getDimensionPixelOffset(DimenIds.FRAME_Y_OFFSET);
                break;

        }
        return offset;
    }

    /**
     * Can be called when no tip is shown. A failing removeView is only logged, and both references
     * are still cleared, so the next showTip builds the tip again.
     */
    public static void removeTip(){
        try{
            if (tipView != null && windowManager != null)
                windowManager.removeView(tipView);
        } catch(Exception e){
            e.printStackTrace();
        }
        // remove reference to the view and window manager
        tipView = null;
        windowManager = null;
    }

    public static void showTip(final Context ctx, final int duration, String frameId) {
        // The same frame is still on screen (case-insensitive match): the tip is kept and only the
        // hide timer restarts, or with duration -1 the timer is cancelled so the tip stays until
        // removed.
        if (tipView != null && windowManager != null && currentFrameId != null && frameId != null
                && frameId.equalsIgnoreCase(currentFrameId)) {
            if (duration != -1) {
                startHideTimer(duration);
            } else if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            return;
        }

        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Empties and drops the previous content before a new copy is inflated.
        if (tipLayout != null) {
            tipLayout.removeAllViews();
            tipLayout = null;
        }

        // Inflated with a null parent; the NoticeLayout it is added to then supplies its layout
        // params.
        tipLayout = (RelativeLayout)inflater.inflate(LayoutIds.TIP_LAYOUT, null);

        final NoticeLayout layout = new NoticeLayout(ctx);
        layout.setClickable(false);
        layout.addView(tipLayout);
        layout.setLayoutParams(createLayoutParams());
        // Recorded before showView so a later call with the same id can reuse this tip.
        currentFrameId = frameId;
        int gravity = getFrameGravity(ctx, frameId);
        FloatingTipWindow.showView (ctx, layout, gravity, getFrameXOffset(ctx, frameId),
                getFrameYOffset(ctx, frameId), getFrameWidth(ctx, frameId));
        tipLayout.setVisibility(View.VISIBLE);
        layout.postInvalidate();
        // The cast requires the NoticeLayout to give its child FrameLayout.LayoutParams; the
        // content then stretches to the window width set from getFrameWidth.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tipLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipLayout.setLayoutParams(params);
        tipLayout.setGravity(gravity);
        // Alpha 1 to 1 leaves the view as it is; it only delays the hide timer by 100 ms, and
        // duration -1 skips the timer so the tip stays.
        Animation animation = new AlphaAnimation(1,1);
        animation.setDuration(100);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (duration != -1) {
                    startHideTimer(duration);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tipLayout.startAnimation(animation);
    }

}

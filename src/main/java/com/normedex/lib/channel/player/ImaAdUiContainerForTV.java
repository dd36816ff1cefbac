/*
 * Lets a WebView child added to this layout be held back or removed on demand. addView records any
 * WebView, turns off its initial focus and skips attaching it while the visible flag is off.
 * setImaWebViewVisible(false) detaches a WebView that is already attached, and onViewRemoved then
 * forgets it. Outside television UI mode the container focuses the WebView after each add.
 */
package com.normedex.lib.channel.player;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.normedex.lib.utils.Log;

public class ImaAdUiContainerForTV extends RelativeLayout {

    /**
     * Read once in the constructor; a later UI mode change is not picked up.
     */
    private boolean isTvMode = false;

    /**
     * While false, addView keeps the WebView reference but never attaches it, so the field can
     * name a view that is not a child.
     */
    private boolean imaWebViewVisible = true;
    private WebView imaWebView = null;

    public ImaAdUiContainerForTV(Context context, AttributeSet attrs) {
        super(context, attrs);
        detectTvMode(context);
    }


    private void detectTvMode(Context context) {
        final UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        isTvMode = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {

        if (child instanceof WebView) {
            Log.b("ImaAdUiContainerForTV", " addView WebView : " + child);
            imaWebView = (WebView) child;
            imaWebView.getSettings().setNeedInitialFocus(false);

            if (!imaWebViewVisible) {
                return;
            }
        }

        super.addView(child, index, params);

        // Outside TV mode, give the visible IMA WebView focus
        if (!isTvMode && imaWebViewVisible && imaWebView != null) {
            imaWebView.requestFocus();
        }
    }

    @Override
    public void onViewRemoved(View child) {
        // removeView in setImaWebViewVisible ends up here, which is what clears the tracked
        // reference.
        if (imaWebView != null && imaWebView.equals(child)) {
            imaWebView = null;
            Log.c("ImaAdUiContainerForTV", " onViewRemoved WebView : " + child);
        }
        super.onViewRemoved(child);
    }

    public void setImaWebViewVisible(boolean visible) {
        imaWebViewVisible = visible;
        Log.c("ImaAdUiContainerForTV", " setImaWebViewVisible (" + visible + "), onAddImaWebView = " + imaWebView);

        if (imaWebView == null) {
            return;
        }

        if (visible) {
            // Turning visibility back on does not re-attach a WebView that was removed or skipped;
            // only later addView calls attach one.
            return;
        } else {
            removeView(imaWebView);
        }
    }
}

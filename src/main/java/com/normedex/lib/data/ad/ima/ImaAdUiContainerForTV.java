/*
 * Hosts the ad UI and keeps a reference to any WebView added to it, so that view can be detached
 * and attached again on request. addView stores each WebView and turns off its initial focus.
 * Until a WebView has arrived, setImaWebViewVisible only records the flag, which addView consults
 * later. onViewRemoved drops the reference when the view leaves. TV mode, read once in the
 * constructor, decides whether the WebView is focused on attach.
 */
package com.normedex.lib.data.ad.ima;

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
    private static final String TAG = "ImaAdUiContainerForTV";
    private boolean isTvMode = false;

    private void detectTvMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        isTvMode = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public ImaAdUiContainerForTV(Context context, AttributeSet attrs) {
        super(context, attrs);
        detectTvMode(context);
    }

    /**
     * True until setImaWebViewVisible(false), so a WebView added earlier attaches normally.
     */
    private boolean imaWebViewVisible = true;
    private WebView imaWebView = null;
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if(child instanceof WebView) {
            Log.b(TAG, " addView WebView : " + child);
            imaWebView = (WebView) child;
            imaWebView.getSettings().setNeedInitialFocus(false);

            // While hidden, keep a reference to the IMA WebView but don't attach it
            if(!imaWebViewVisible) {
                return;
            }
        }

        super.addView(child, index, params);

        // Outside TV mode, every attach of any child while visible moves focus to the stored
        // WebView.
        if(!isTvMode && imaWebViewVisible && imaWebView != null) {
            imaWebView.requestFocus();
        }
    }


    @Override
    public void onViewRemoved(View child) {
        // Also reached through removeView in setImaWebViewVisible(false), which restores the
        // stored WebView afterwards.
        if(imaWebView != null && imaWebView.equals(child)) {
            imaWebView = null;
            Log.c(TAG, " onViewRemoved WebView : " + child);
        }

        super.onViewRemoved(child);
    }

    public void setImaWebViewVisible(boolean imaWebViewVisible) {
        this.imaWebViewVisible = imaWebViewVisible;
        Log.c(TAG, " setImaWebViewVisible (" + imaWebViewVisible + "), onAddImaWebView = " +  imaWebView);

        if (imaWebView == null) {
            return;
        }

        // Hiding detaches the existing view but keeps its reference; showing re-attaches it.
        WebView webView = imaWebView;
        if (!imaWebViewVisible) {
            removeView(webView);
            imaWebView = webView;
        } else if (webView.getParent() == null) {
            addView(webView);
        }
    }
}

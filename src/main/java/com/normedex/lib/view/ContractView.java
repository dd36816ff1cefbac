/*
 * Shows terms of service in a WebView held inside a ScrollView, with a title, a header and cancel
 * and confirm buttons. The constructor inflates one of two layouts, looks up the children, starts
 * loading a page named by a string resource, and links D-pad focus between the scroll view and the
 * buttons. Every finished page load returns focus to the scroll view, whose focus listener shows
 * the header only while it is focused. Star, center or enter pressed there scrolls to the end and
 * hands focus to confirm.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import device.DeviceHelper;

/**
 * 服務條款點選區塊
 */
public class ContractView extends FrameLayout
{
    private Context          context            = null;
    private View             rootView           = null;
    private WebView          webView            = null;
    private Button           cancelButton       = null;
    private Button           confirmButton      = null;
    private ScrollView       scrollView         = null;
    private float            density            = 1;
    /**
     * True only when density is exactly 2 and the display is exactly 1920 by 1080 pixels; it
     * selects the smaller button text size.
     */
    private boolean          isLargeScreen      = false;
    private final int        screenWidth;
    private final int        screenHeight;
    private TextView         headerView         = null;
    private TextView         titleView          = null;

    // Shows the header only while the scroll view has focus
    private final OnFocusChangeListener scrollFocusListener = new OnFocusChangeListener()
                                                               {
                                                                   // INVISIBLE rather than GONE keeps the header's
                                                                   // space, so the layout does not shift as focus
                                                                   // moves.
                                                                   @Override
                                                                   public void onFocusChange(
                                                                           View v,
                                                                           boolean hasFocus)
                                                                   {
                                                                       headerView
                                                                               .setVisibility(hasFocus ? VISIBLE
                                                                                       : INVISIBLE);

                                                                   }
                                                               };

    public ContractView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Device type 0 selects the first layout and any other value selects the alternative; both
        // must supply every id looked up below, since the results are used without null checks.
        if (DeviceHelper.getDeviceType(context) == 0) {
            rootView = inflater.inflate(LayoutIds.contractView, this);
        } else {
            DeviceHelper.getDeviceType(context);
            rootView = inflater.inflate(LayoutIds.contractViewAlt, this);
        }

        density = this.context.getResources().getDisplayMetrics().density;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        // Example: density 2.0 at 1920 by 1080 gives true; 1280 by 720 at density 2, or 1920 by
        // 1080 at density 1.5, gives false, because each part is compared exactly.
        isLargeScreen = density == 2 && screenWidth == 1920 && screenHeight == 1080;

        headerView = (TextView)rootView.findViewById(ButtonIds.contractHeader);

        scrollView = (ScrollView) rootView
                .findViewById(ButtonIds.contractScrollView);

        webView = (WebView) rootView
                .findViewById(ButtonIds.contractWebView);

        // The client is installed before loadUrl, so the very first load already triggers this
        // callback.
        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Refocusing after the page renders lets D-pad keys scroll the text at once;
                // turning off fading keeps the scrollbar drawn while idle.
                scrollView.requestFocus();
                scrollView.setScrollbarFadingEnabled(false);
                super.onPageFinished(view, url);
            }

        });
        webView.loadUrl(this.context.getString(TipStyleIds.firstStyleId));

        titleView = (TextView) rootView
                .findViewById(ButtonIds.contractTitle);

        cancelButton = (Button) rootView
                .findViewById(ButtonIds.contractCancelButton);

        confirmButton = (Button) rootView
                .findViewById(ButtonIds.contractConfirmButton);

        // Both buttons get 21sp on that exact screen and 28sp everywhere else.
        float textSize = 28;
        if (isLargeScreen) {
            textSize = 21;
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);          
        } else {
            textSize = 28;
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);          
        }
        
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // Focus starts on the scroll view so the terms receive keys first; the focus listener is
        // attached only afterwards, so this first request does not run it.
        scrollView.setFocusable(true);
        scrollView.requestFocus();
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setOnFocusChangeListener(scrollFocusListener);
        // Right from the scroll view goes to confirm, and Left from either button comes back, so
        // the D-pad moves between the text and the buttons.
        scrollView.setNextFocusRightId(confirmButton.getId());

        confirmButton.setNextFocusLeftId(scrollView.getId());

        cancelButton.setNextFocusLeftId(scrollView.getId());
    }

    /**
     * Only ACTION_DOWN of these keys is handled, and only while the scroll view or a view inside
     * it has focus; the matching ACTION_UP and all other keys go through normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int state = event.getAction();
        int eventCode = event.getKeyCode();
        
        if ((eventCode == KeyEvent.KEYCODE_STAR
                || eventCode == KeyEvent.KEYCODE_DPAD_CENTER || eventCode == KeyEvent.KEYCODE_ENTER)
                && state == KeyEvent.ACTION_DOWN) {
            if (scrollView.hasFocus()) {
                // fullScroll jumps to the end of the terms before confirm takes focus, and
                // returning true keeps the key from reaching any child.
                scrollView.fullScroll(View.FOCUS_DOWN);
                confirmButton.requestFocus();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);

    }

    /**
     * set contract term string
     * 
     * @param contractTerm
     */
    public void setContractTerm(String contractTerm)
    {

        // Installs a client that behaves like the constructor's, then loads the given HTML as
        // UTF-8 with empty base and history URLs; once it renders, focus returns to the scroll
        // view with its scrollbar shown.
        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                scrollView.requestFocus();
                scrollView.setScrollbarFadingEnabled(false);
                super.onPageFinished(view, url);
            }

        });
        webView.loadDataWithBaseURL("", contractTerm, "text/html", "UTF-8", "");
    }

    public void setOnCancelClickListener(OnClickListener listener)
    {
        cancelButton.setOnClickListener(listener);
    }

    public void setOnConfirmClickListener(OnClickListener listener)
    {
        confirmButton.setOnClickListener(listener);
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }
}

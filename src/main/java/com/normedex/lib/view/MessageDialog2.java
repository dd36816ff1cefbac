/*
 * Two-button message dialog whose setters only store text, listeners and the initial-focus choice
 * in fields. onCreate reads those fields once to build the views, so values must be set before the
 * dialog is first created. onCreate inflates the layout and sets the window width from a dimension
 * resource. It then fills the title, message and buttons, sizes the button text for the screen,
 * picks the focused button, and doubles the buttons' bottom margins when there is no title.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import dialog.AppDialog;

public class MessageDialog2 extends AppDialog
{

    private Context          context;
    private String           title          = "";
    private String           message        = "";
    private String           firstButtonText       = "";
    private String           secondButtonText      = "";
    /**
     * 0, or any value other than 1, focuses the first button; 1 focuses the second.
     */
    private int              initialFocus   = 0;
    private int              screenWidth, screenHeight;
    private float            density        = 1;
    private boolean          largeScreen    = false;

    private View.OnClickListener firstClickListener;
    private View.OnClickListener secondClickListener;

    public MessageDialog2(Context context)
    {
        super(context, ToastStyleIds.styleId);
        this.context = context;

    }

    public void setInitialFocus(int state)
    {
        initialFocus = state;
    }

    public void setMessageText(String text)
    {
        message = text;

    }

    public void setSecondButton(String text, View.OnClickListener l)
    {
        this.secondButtonText = text;
        this.secondClickListener = l;
    }

    public void setFirstButton(String text, View.OnClickListener l)
    {
        this.firstButtonText = text;
        this.firstClickListener = l;
    }

    public void setTitleText(String text)
    {
        title = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, because window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(context, LayoutIds.messageDialog, null));
        density = context.getResources().getDisplayMetrics().density;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Matches only density 2 at exactly 1920 by 1080 pixels; anything else falls to the
        // scaled-density rule below.
        largeScreen = density == 2 && screenWidth == 1920 && screenHeight == 1080;        
        Window window = getWindow();

        Resources res = getContext().getResources();
        int width = res.getDimensionPixelSize(DimenIds.messageDialogWidth);
        res.getDimensionPixelSize(DimenIds.messageDialogHeight);

        WindowManager.LayoutParams attrParams = window.getAttributes();
        // Only the width is changed; the window keeps whatever height it already had.
        attrParams.width = width;

        TextView titleView = (TextView) findViewById(ButtonIds.messageDialogTitle);
        titleView.setText(title);

        TextView messageView = (TextView) findViewById(ButtonIds.messageDialogMessage);
        messageView.setText(message);
        
        Button firstButton = (Button) findViewById(ButtonIds.messageDialogFirstButton);
        firstButton.setText(firstButtonText);
        // Large screen gives 21sp; otherwise a scaledDensity of exactly 1.15 gives 18sp and any
        // other value gives 28sp. For example, scaledDensity 1.0 on a 1280 by 720 screen gives
        // 28sp.
        if (largeScreen) {
            firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);          
        } else {
            float densityDPI = context.getResources().getDisplayMetrics().scaledDensity;
            if (densityDPI == 1.15f ) 
                firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);          
            else
                firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);          
        }
        // If setFirstButton was never called, this listener is null and the button gets no click
        // listener.
        firstButton.setOnClickListener(firstClickListener);

        Button secondButton = (Button) findViewById(ButtonIds.messageDialogSecondButton);
        secondButton.setText(secondButtonText);
        if (largeScreen) {
            secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);          
        } else {
            float densityDPI = context.getResources().getDisplayMetrics().scaledDensity;
            if (densityDPI == 1.15f ) 
                secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);          
            else
                secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);          
        }
        
        secondButton.setOnClickListener(secondClickListener);

        if (initialFocus == 0)
        {
            firstButton.requestFocus();
        } else if (initialFocus == 1)
        {
            secondButton.requestFocus();
        } else
        {
            firstButton.requestFocus();
        }
        // An empty title, which is the default when setTitleText is never called, adds extra
        // spacing under both buttons.
        if ( title.equalsIgnoreCase("") )
        {
            LinearLayout.LayoutParams firstParams = (LinearLayout.LayoutParams) firstButton.getLayoutParams();
            // Doubles the layout's own margin, so 12px becomes 24px; the cast requires the buttons
            // to sit in a LinearLayout.
            firstParams.bottomMargin = 2*firstParams.bottomMargin;
            firstButton.setLayoutParams(firstParams);
            LinearLayout.LayoutParams secondParams = (LinearLayout.LayoutParams) secondButton.getLayoutParams();
            secondParams.bottomMargin = 2*secondParams.bottomMargin;
            secondButton.setLayoutParams(secondParams);            
        }
    }
}

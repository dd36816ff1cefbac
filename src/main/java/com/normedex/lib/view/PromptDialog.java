/*
 * Builds a prompt dialog from its own layout with a title, a message and up to two action buttons,
 * all buttons and images hidden until set. The constructor caches the child views, chooses a
 * button text size from the display metrics, and requests full-screen system UI. The button
 * setters show the row and connect each click to the caller's listener, followed by
 * dismissAndRelease when asked. onCreate refreshes the metrics fields and resets the window's
 * offset and size attributes. After dismissAndRelease(true), the cleared view fields leave the
 * setters and requestButtonFocus unusable on this instance.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import dialog.AppDialog;

public class PromptDialog extends AppDialog {
    private View contentView = null;
    private TextView titleView = null;
    private TextView messageView = null;
    private TextView hintView = null;
    private Button firstButton = null;
    private Button secondButton = null;
    private Button thirdButton = null;
    private LinearLayout buttonLayout = null;
    private LinearLayout bottomLayout = null;
    private ProgressBar progressBar = null;
    private SmartImageView topImage = null;
    private SmartImageView bottomImage = null;
    private LinearLayout leftLayout = null;
    private LinearLayout rightLayout = null;
    /**
     * Used by onCreate to read the display metrics a second time.
     */
    private Context context;
    private float density = 1.0f;
    private int screenWidth;
    private int screenHeight;
    /**
     * True only for an exact 1920x1080 pixel display at density 2. It is set in the constructor
     * and again in onCreate.
     */
    private boolean isHdScreen = false;

    /**
     * With false it does nothing. With true it closes the dialog, printing instead of rethrowing
     * any exception, and then clears the two buttons and two text views whether or not the close
     * succeeded.
     */
    public void dismissAndRelease(boolean dismiss) {
        if (dismiss) {
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            firstButton = null;
            secondButton = null;
            titleView = null;
            messageView = null;
        }
    }

    /**
     * Handles only 0 for the first button and 1 for the second. Every other index, such as 2,
     * falls through with no effect.
     */
    public void requestButtonFocus(int buttonIndex) {
        switch (buttonIndex) {
            case 0:
                firstButton.requestFocus();
                break;
            case 1:
                secondButton.requestFocus();
                break;
        }
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Takes focus right away and shows the button row the constructor hid. A click runs the
     * caller's listener, if any, before dismissAndRelease, which closes the dialog only when
     * dismiss is true.
     */
    public void setFirstButton(String text, final View.OnClickListener l, final boolean dismiss) {
        firstButton.setText(text);
        firstButton.requestFocus();
        firstButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(v);
                }
                PromptDialog.this.dismissAndRelease(dismiss);
            }
        });
    }

    /**
     * Mirrors setFirstButton without requesting focus, so the first button keeps the focus it
     * took.
     */
    public void setSecondButton(String text, final View.OnClickListener l, final boolean dismiss) {
        secondButton.setText(text);
        secondButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(v);
                }
                PromptDialog.this.dismissAndRelease(dismiss);
            }
        });
    }

    public void setTitleText(String message) {
        titleView.setText(message);
    }

    /**
     * Expects a View visibility constant such as View.GONE.
     */
    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    /**
     * Each findViewById below needs its id in the prompt layout. A missing id yields a null field,
     * and the next call on it throws.
     */
    public PromptDialog(Context context, AttributeSet attrs) {
        super(context, ToastStyleIds.styleId);
        this.context = context;
        contentView = View
                .inflate(context, LayoutIds.PROMPT_DIALOG, null);
        titleView = (TextView) contentView
                .findViewById(ResourceIds.TITLE_TEXT);
        messageView = (TextView) contentView
                .findViewById(ResourceIds.MESSAGE_TEXT);
        secondButton = (Button) contentView
                .findViewById(ResourceIds.SECOND_BUTTON);
        // A starting size only. The display branch below overwrites the size of all three buttons.
        secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        firstButton = (Button) contentView
                .findViewById(ResourceIds.FIRST_BUTTON);
        firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        hintView = (TextView) contentView
                .findViewById(ResourceIds.HINT_TEXT);
        progressBar = (ProgressBar) contentView
                .findViewById(ResourceIds.PROGRESS_BAR);
        buttonLayout = (LinearLayout) contentView
                .findViewById(ResourceIds.BUTTON_LAYOUT);
        thirdButton = (Button) contentView
                .findViewById(ResourceIds.THIRD_BUTTON);
        thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        // The third button, the button row and both action buttons begin hidden. Setting a button
        // later reveals the row and that button.
        thirdButton.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        secondButton.setVisibility(View.GONE);
        firstButton.setVisibility(View.GONE);
        topImage = (SmartImageView) contentView
                .findViewById(ResourceIds.TOP_IMAGE);
        bottomImage = (SmartImageView) contentView
                .findViewById(ResourceIds.BOTTOM_IMAGE);
        leftLayout = (LinearLayout) contentView
                .findViewById(ResourceIds.LEFT_LAYOUT);
        rightLayout = (LinearLayout) contentView
                .findViewById(ResourceIds.RIGHT_LAYOUT);
        bottomLayout = (LinearLayout) contentView
                .findViewById(ResourceIds.BOTTOM_LAYOUT);

        topImage.setVisibility(View.GONE);
        bottomImage.setVisibility(View.GONE);

        // Called ahead of setContentView, because Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        density = this.context.getResources().getDisplayMetrics().density;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        // 1920x1080 at density 2 uses smaller button text
        this.isHdScreen = ((density == 2) && (screenWidth == 1920) && (screenHeight == 1080));
        // Checked in order. Exact HD gives 21sp, then an exact scaledDensity of 1.15 gives 18sp,
        // and every other display gets 28sp, for example 1280x720 at scaledDensity 1.0.
        if (this.isHdScreen) {
            this.secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);
            thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);
            firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);
        } else if (this.context.getResources().getDisplayMetrics().scaledDensity == 1.15f) {
            this.secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            this.secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        }

        // Asks the decor view to hide the navigation and status bars. An exception here is printed
        // and construction goes on.
        try {
            this.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.setContentView(contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recomputes the metrics fields after the base onCreate. It does not reapply the button
        // text sizes picked in the constructor.
        this.density = this.context.getResources().getDisplayMetrics().density;
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        this.isHdScreen = ((this.density == 2.0F) && (this.screenWidth == 1920) && (this.screenHeight == 1080));

        WindowManager.LayoutParams l = this.getWindow().getAttributes();
        l.x = 0;
        l.y = 0;
        // The window takes its content's size at a zero x/y offset.
        l.width = WindowManager.LayoutParams.WRAP_CONTENT;
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

}

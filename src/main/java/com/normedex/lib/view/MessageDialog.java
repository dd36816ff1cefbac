/*
 * Builds a full-screen, title-less message dialog from one inflated layout. The layout holds a
 * title, content text, an optional subtitle, a progress bar and up to three buttons. The
 * constructor hides the buttons, their row and both images, and picks a button text size from the
 * display metrics. The setters then fill in text and make each part visible. Each button click
 * runs the caller's listener first and then may dismiss the dialog and drop its view references.
 * show() sizes the buttons just before the window appears, and onCreate fixes the window width and
 * content margins, so content text should be set before the first show.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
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
import device.DeviceHelper;
import dialog.AppDialog;

public class MessageDialog extends AppDialog {
    private Context context;

    /**
     * Screen size in pixels, read once in the constructor for the small-screen test.
     */
    private final int screenWidth;

    private final int screenHeight;

    private View rootView = null;

    private TextView titleView = null;

    private TextView contentView = null;

    private TextView subtitleView = null;
    private Button firstButton = null;
    private Button secondButton = null;

    private Button thirdButton = null;

    private LinearLayout buttonLayout = null;
    private LinearLayout footerLayout = null;

    private ProgressBar progressBar = null;

    private SmartImageView imageView = null;
    private SmartImageView secondImageView = null;

    private LinearLayout topLayout = null;
    private LinearLayout extraLayout = null;
    /**
     * Starts at 1 until the constructor reads the real display density; it turns the 230 dp button
     * width into pixels.
     */
    private float density = 1;

    public MessageDialog(Context context, AttributeSet attrs) {
        super(context, ToastStyleIds.styleId);
        this.context = context;
        if (DeviceHelper.getDeviceType(this.context) != 0) {
            DeviceHelper.getDeviceType(this.context);
        }
        // Every view below is looked up in this inflated tree, so the layout must contain each id;
        // a missing one yields null and the following setTextSize or setVisibility call throws.
        rootView = View.inflate(this.context, LayoutIds.messageDialog, null);
        titleView = rootView.findViewById(ResourceIds.messageTitle);
        contentView = rootView.findViewById(ResourceIds.messageContent);

        secondButton = rootView.findViewById(ResourceIds.messageSecondButton);
        secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);

        firstButton = rootView.findViewById(ResourceIds.messageFirstButton);
        firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);

        subtitleView = rootView.findViewById(ResourceIds.messageSubtitle);
        progressBar = rootView.findViewById(ResourceIds.messageProgress);

        buttonLayout = rootView.findViewById(ResourceIds.messageButtonLayout);

        thirdButton = rootView.findViewById(ResourceIds.messageThirdButton);
        thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
        thirdButton.setVisibility(View.GONE);

        // The buttons and their row start hidden, and each button setter shows its own button plus
        // the row, so a dialog with no button set shows no button row at all.
        buttonLayout.setVisibility(View.GONE);
        secondButton.setVisibility(View.GONE);
        firstButton.setVisibility(View.GONE);

        imageView = rootView.findViewById(ResourceIds.messageImage);
        secondImageView = rootView.findViewById(ResourceIds.messageSecondImage);
        topLayout = rootView.findViewById(ResourceIds.messageTopLayout);
        extraLayout = rootView.findViewById(ResourceIds.messageExtraLayout);
        footerLayout = rootView
                .findViewById(ResourceIds.messageFooterLayout);

        imageView.setVisibility(View.GONE);
        secondImageView.setVisibility(View.GONE);


        requestWindowFeature(Window.FEATURE_NO_TITLE);

        density = this.context.getResources().getDisplayMetrics().density;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        // A small screen means exactly density 2 at 1920 by 1080 pixels; any other combination,
        // such as density 2 at 1280 by 720, takes the else branch.
        smallScreen = density == 2f && screenWidth  == 1920
                && screenHeight == 1080 ? true : false;
        if (smallScreen) {
            secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);
            thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);
            firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);
        } else {
            // Outside the small screen, button text is 18 sp only when scaledDensity equals
            // exactly 1.15, and 28 sp otherwise; this choice replaces the size set right after
            // each lookup.
            if (this.context.getResources().getDisplayMetrics().scaledDensity != 1.15f) {
                secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
                thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
                firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
            } else {
                secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            }

        }

        try {
            // Hides the navigation and status bars; a failure is only logged, so construction
            // still reaches setContentView.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(rootView);
    }

    public void dismissDialog() {
        dismissAndReset(true);
    }

    /**
     * With false nothing happens, which lets a button keep the dialog open. With true the dialog
     * is dismissed and four view references are cleared, so later calls on this instance that
     * touch the title, content, first or second button throw NullPointerException.
     */
    public void dismissAndReset(boolean dismissEvent) {
        if (!dismissEvent)
            return;

        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        firstButton = null;
        secondButton = null;
        titleView = null;
        contentView = null;
    }

    /**
     * Runs when the dialog is first created, normally during the first show(), and sets only the
     * window width from a dimension resource.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        int dialogW = getContext().getResources().getDimensionPixelSize(
                DimenIds.dialogWidth);
        getContext().getResources().getDimensionPixelSize(
                DimenIds.dialogHeight);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = dialogW;

        // Empty content text gets zero top and bottom margins so it takes no vertical space; only
        // text set before this runs is seen.
        if (contentView.getText().toString().isEmpty()) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            lp.bottomMargin = 0;
            lp.topMargin = 0;
        }
    }

    /**
     * Set once by the constructor's screen test.
     */
    private boolean smallScreen=false;
    /**
     * Only when all three buttons are visible does each get a fixed width of 230 dp in pixels,
     * e.g. 460 px at density 2; with one or two buttons the layout's own widths stay.
     */
    private void adjustButtonWidths(){
        if(thirdButton.getVisibility()==View.VISIBLE && firstButton.getVisibility()==View.VISIBLE &&
                secondButton.getVisibility()==View.VISIBLE){
            int designWidth = (int)(230f*density);
            thirdButton.getLayoutParams().width=designWidth;
            firstButton.getLayoutParams().width=designWidth;
            secondButton.getLayoutParams().width=designWidth;
        }
    }
    /**
     * Positions 0, 1 and 2 map to the first, second and third button; any other value does
     * nothing.
     */
    public void requestButtonFocus(int position) {
        if (position == 0) {
            firstButton.requestFocus();
        }
        else if (position == 1) {
            secondButton.requestFocus();
        }
        else if (position == 2) {
            thirdButton.requestFocus();
        }

    }

    /**
     * A null listener is allowed; dismissEvent decides whether a click also dismisses the dialog.
     */
    public void setThirdButton(String text, final View.OnClickListener clickListener,
                               final boolean dismissEvent) {
        thirdButton.setText(text);
        thirdButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        // Replaces any earlier listener, so calling this again changes text and behaviour instead
        // of adding another button.
        thirdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(v);
                dismissAndReset(dismissEvent);
            }
        });

    }

    public void setSubtitle(String message) {
        subtitleView.setText(message);
        subtitleView.setVisibility(View.VISIBLE);
    }

    public void setSubtitleHtml(String message) {
        // The message is parsed as HTML, so tags such as bold show formatted rather than as
        // literal text.
        subtitleView.setText(Html.fromHtml(message));
        subtitleView.setVisibility(View.VISIBLE);
    }
    public void setSubtitleColor(int color) {
        subtitleView.setTextColor(color);
    }

    public void setContentText(String message) {
        contentView.setText(message);
    }


    public void setFirstButton(String text, final View.OnClickListener clickListener)
    {
        // This shorthand always dismisses after a click.
        setFirstButtonWithDismiss(text, clickListener, true);
    }

    public void setFirstButtonWithDismiss(String text, final View.OnClickListener clickListener, final boolean dismissEvent) {
        firstButton.setText(text);
        // Setting the first button also moves focus to it, so focusing another button needs a
        // later requestButtonFocus call.
        firstButton.requestFocus();
        firstButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        firstButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(v);

                dismissAndReset(dismissEvent);
            }
        });
    }

    public void setSecondButton(String text, final View.OnClickListener clickListener) {
        setSecondButtonWithDismiss(text, clickListener, true);
    }
    public void setSecondButtonWithDismiss(String text, final View.OnClickListener clickListener, final boolean dismissEvent) {
        secondButton.setText(text);
        secondButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        secondButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(v);

                dismissAndReset(dismissEvent);
            }
        });
    }

    public void setTitle(String message) {
        titleView.setText(message);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void showExtraLayout() {
        if (null != extraLayout) {
            extraLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void show() {
        // Button widths depend on which buttons are visible, so they are fixed here after all
        // setters have run and just before the window shows.
        adjustButtonWidths();
        super.show();
    }
}

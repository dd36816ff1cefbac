/*
 * Shows a message and one button in a dialog that spans the screen width. setMessage and setButton
 * only store values, and onCreate applies them to the inflated layout, so both must be called
 * before the dialog is first shown. The button gets a screen-dependent text size and first focus.
 * Its click listener is the caller's own, and this class never dismisses the dialog itself.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import dialog.AppDialog;

public class SingleButtonDialog extends AppDialog {
    private View.OnClickListener buttonListener;
    private final Context context;
    private float density = 1.0f;
    private String message;
    private boolean isLargeScreen = false;
    private int screenWidth;
    private int screenHeight;
    private String buttonText;

    public SingleButtonDialog(Context context) {
        super(context, ToastStyleIds.styleId);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(context, LayoutIds.singleButtonDialog, null));

        density = context.getResources().getDisplayMetrics().density;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // True only on a 1920x1080 screen at density 2.0; it selects the 21sp button text below.
        isLargeScreen = density == 2.0f && screenWidth == 1920 && screenHeight == 1080;

        Window window = getWindow();
        int horizontalMargin = getContext().getResources().getDimensionPixelSize(DimenIds.dialogMarginHorizontal);
        int verticalMargin = getContext().getResources().getDimensionPixelSize(DimenIds.dialogMarginVertical);
        // The dialog spans the screen width.
        window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

        ((TextView) findViewById(ResourceIds.singleButtonMessage)).setText(message);
        Button button = (Button) findViewById(ResourceIds.singleButton);
        // 21sp on that screen, otherwise 18sp when scaledDensity is exactly 1.15, otherwise 28sp.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, isLargeScreen ? 21.0f : context.getResources().getDisplayMetrics().scaledDensity == 1.15f ? 18.0f : 28.0f);
        button.setText(buttonText);
        button.setOnClickListener(buttonListener);
        button.requestFocus();
    }

    public void setButton(String text, View.OnClickListener listener) {
        buttonText = text;
        buttonListener = listener;
    }

    public void setMessage(String text) {
        message = text;
    }
}

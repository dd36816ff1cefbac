/*
 * Builds a header, a body, an optional note and up to two buttons. The views are inflated and
 * bound in the constructor, so the setters can be called before the dialog is shown. Both buttons
 * and their row start hidden. Each button setter reveals its button and the row, and wraps the
 * caller's listener so the dialog dismisses after that listener runs, even when it is null. Only
 * the positive button takes focus. dismiss does nothing unless the window's decor view is
 * attached.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import dialog.AppDialog;

public class TwoButtonDialog extends AppDialog {
    private TextView headerView = null;
    private TextView bodyView = null;
    private TextView noteView = null;
    private TextView positiveButton = null;
    private TextView negativeButton = null;
    private TextView hiddenView = null;
    private LinearLayout buttonRow = null;
    private float density = 1.0f;
    private boolean isLargeScreen = false;
    private final int screenWidth;
    private final int screenHeight;
    private Context context;

    /**
     * Calling this makes the note visible, and no method here hides it again.
     */
    public void setNote(String text) {
        noteView.setText(text);
        noteView.setVisibility(View.VISIBLE);
    }

    public void setBody(String text) {
        bodyView.setText(text);
    }

    /**
     * Reveals the row together with the button, so one configured button is enough to display the
     * row.
     */
    public void setPositiveButton(String text, final View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.requestFocus();
        positiveButton.setVisibility(View.VISIBLE);
        buttonRow.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                // Dismisses after the caller's listener has run, so that listener still sees the
                // dialog open.
                dismiss();
            }
        });
    }

    public void setNegativeButton(String text, final View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        buttonRow.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        });
    }

    public void setHeader(String text) {
        headerView.setText(text);
    }

    public TwoButtonDialog(Context context) {
        super(context, ToastStyleIds.styleId);
        this.context = context;
        // Requested in the constructor, before setContentView, as FEATURE_NO_TITLE must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the root can be handed to setContentView at the end of the
        // constructor.
        View rootView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(LayoutIds.twoButtonDialog, null);

        density = this.context.getResources().getDisplayMetrics().density;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        isLargeScreen = density == 2.0f && screenWidth == 1920 && screenHeight == 1080;

        headerView = (TextView) rootView.findViewById(ResourceIds.twoButtonHeader);
        bodyView = (TextView) rootView.findViewById(ResourceIds.twoButtonBody);
        negativeButton = (TextView) rootView.findViewById(ResourceIds.twoButtonNegative);
        positiveButton = (TextView) rootView.findViewById(ResourceIds.twoButtonPositive);
        hiddenView = (TextView) rootView.findViewById(ResourceIds.twoButtonHidden);
        noteView = (TextView) rootView.findViewById(ResourceIds.twoButtonNote);
        
        // The same 21, 18 or 28sp rule as the other dialogs, applied to both buttons and the
        // hidden view.
        if (isLargeScreen) {
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
            hiddenView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
        } else if (this.context.getResources().getDisplayMetrics().scaledDensity == 1.15f) {
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            hiddenView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        } else {
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
            hiddenView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
        }

        buttonRow = (LinearLayout) rootView.findViewById(ResourceIds.twoButtonRow);
        // The hidden view and both buttons start GONE. The button setters reveal their buttons,
        // and nothing here makes the hidden view visible.
        hiddenView.setVisibility(View.GONE);
        buttonRow.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        setContentView(rootView);
    }

    /**
     * Returns without dismissing when there is no window or when its decor view has no parent,
     * meaning it is not attached. Only otherwise does it call the base dismiss.
     */
    public void dismiss() {
        Window window = getWindow();
        if (window == null) return;
        View decorView = window.getDecorView();
        if (decorView == null || decorView.getParent() == null) return;
        super.dismiss();
    }

    /**
     * All setup happens in the constructor, so this only delegates.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

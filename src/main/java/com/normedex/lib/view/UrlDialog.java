/*
 * Shows a full-screen dialog with a title, a message, an image loaded from an address, and two
 * buttons, where the second button can open a stored web address. Callers set the texts, the image
 * address and the link through the setters, then call show. Show hides empty texts and an
 * unlabeled second button, and sizes the image to 380dp or 200dp depending on whether any text
 * remains. With no listener, the second button dismisses the dialog and starts a view intent for
 * the address given to setUrl. Dismiss only acts while the dialog's window is attached.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import dialog.AppDialog;

public class UrlDialog extends AppDialog {
    private TextView titleView = null;
    private TextView messageView = null;
    private SmartImageView imageView = null;
    private LitvButton firstButton = null;
    private LitvButton secondButton = null;
    private float density = 1.0f;
    private final int screenWidth;
    private final int screenHeight;
    private boolean isHdScreen = false;
    /**
     * The address the second button opens by default. It stays empty until setUrl is called.
     */
    private String url = "";

    /**
     * Builds an ACTION_VIEW intent for the string and starts it from the dialog's context. An
     * exception from parsing or from startActivity, such as no app handling the address, is
     * printed instead of thrown.
     */
    private void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            this.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * The caller's listener, if given, runs before the dialog closes. Null makes this a close
     * button.
     */
    public void setFirstButton(String text, final View.OnClickListener l) {
        this.firstButton.setText(text);
        this.firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(v);
                }
                UrlDialog.this.dismiss();
            }
        });

    }

    /**
     * Without a listener, a click closes the dialog and then opens the stored address. With a
     * listener, the listener runs and the dialog closes, but the address is not opened.
     */
    public void setSecondButton(String text, final View.OnClickListener l) {
        this.secondButton.setText(text);
        this.secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l == null) {
                    UrlDialog.this.dismiss();
                    UrlDialog.this.openUrl(UrlDialog.this.getUrl());
                } else {
                    l.onClick(v);
                    UrlDialog.this.dismiss();
                }
            }
        });

    }

    /**
     * Passes the address to SmartImageView to load and makes the image view visible.
     */
    public void setImageUrl(String url) {
        this.imageView.setImageUrl(url);
        this.imageView.setVisibility(View.VISIBLE);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    public void setTitleText(String message) {
        this.titleView.setText(message);
    }

    public UrlDialog(Context context) {
        super(context, ToastStyleIds.styleId);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.URL_DIALOG, null);
        this.titleView = (TextView) view.findViewById(ResourceIds.IMAGE_DIALOG_TITLE);
        this.messageView = (TextView) view.findViewById(ResourceIds.IMAGE_DIALOG_MESSAGE);
        this.imageView = (SmartImageView) view.findViewById(ResourceIds.IMAGE_DIALOG_IMAGE);
        this.firstButton = (LitvButton) view.findViewById(ResourceIds.IMAGE_DIALOG_FIRST_BUTTON);
        this.secondButton = (LitvButton) view.findViewById(ResourceIds.IMAGE_DIALOG_SECOND_BUTTON);
        // Stays empty, and is therefore hidden by show, unless setSecondButton gives it a label.
        this.secondButton.setText("");

        this.density = context.getResources().getDisplayMetrics().density;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // 1920x1080 at density 2 uses smaller button text
        this.isHdScreen = ((this.density == 2) && (this.screenWidth == 1920) && (this.screenHeight == 1080));

        // The first match wins. Exact HD gives 21sp, an exact scaledDensity of 1.15 gives 18sp,
        // and every other display gets 28sp.
        if (isHdScreen) {
            this.firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);
            this.secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);
        } else if (context.getResources().getDisplayMetrics().scaledDensity == 1.15f) {
            this.firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            this.firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        }

        // Edits the window's current attribute object to start at 0,0 and cover the whole display
        // in pixels.
        WindowManager.LayoutParams l = this.getWindow().getAttributes();
        l.x = 0;
        l.y = 0;
        l.width = this.screenWidth;
        l.height = this.screenHeight;

        this.setContentView(view);
    }

    @Override
    public void dismiss() {
        Window window = this.getWindow();
        if (window == null) {
            return;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        if (decorView.getParent() != null) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        // Unlike the image message dialog, this also shows a labeled second button again, so a
        // label set after an earlier show appears on the next show.
        if ((this.secondButton != null) && (this.secondButton.getText().toString().equalsIgnoreCase(""))) {
            this.secondButton.setVisibility(View.GONE);
        } else if (this.secondButton != null) {
            this.secondButton.setVisibility(View.VISIBLE);
        }

        if ((this.titleView != null) && (this.titleView.getText().toString().equalsIgnoreCase(""))) {
            this.titleView.setVisibility(View.GONE);
        } else {
            this.titleView.setVisibility(View.VISIBLE);
        }

        if ((this.messageView != null) && (this.messageView.getText().toString().equalsIgnoreCase(""))) {
            this.messageView.setVisibility(View.GONE);
        } else {
            this.messageView.setVisibility(View.VISIBLE);
        }

        // The image height in pixels is the dp size times density, truncated. That is 380dp when
        // both texts are hidden (760 px at density 2) and otherwise 200dp (400 px at density 2).
        if ((this.titleView != null) && (this.titleView.getVisibility() == View.GONE) && (this.messageView != null) &&
                (this.messageView.getVisibility() == View.GONE)) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) this.imageView.getLayoutParams();
            param.height = ((int)(380.0F * this.getContext().getResources()
                    .getDisplayMetrics().density));
            this.imageView.setLayoutParams(param);
        } else {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) this.imageView.getLayoutParams();
            param.height = ((int)(200.0F * this.getContext().getResources().getDisplayMetrics().density));
            this.imageView.setLayoutParams(param);
        }

        // Any exception from the base show is printed instead of reaching the caller.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

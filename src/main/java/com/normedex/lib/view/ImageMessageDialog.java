/*
 * Shows a full-screen dialog with an optional title, message and image and one action button,
 * built from an inflated layout whose child views the constructor looks up and keeps in fields.
 * Callers fill it through the setters and then call show. Show hides the title, the message and
 * the second button when their text is empty, and makes the image taller when both texts are
 * hidden. The constructor picks the button text size once, from the display metrics.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import dialog.AppDialog;

public class ImageMessageDialog extends AppDialog {
    private TextView titleView = null;
    private TextView messageView = null;
    private SmartImageView imageView = null;
    private LitvButton firstButton = null;
    private LitvButton secondButton = null;
    private float density = 1.0f;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * True only for a display of exactly 1920 by 1080 pixels at density 2, where it selects 21sp
     * button text.
     */
    private boolean isHdScreen = false;
    private String url = "";

    /**
     * The caller's listener, if given, runs before the dialog is dismissed, so passing null turns
     * this into a plain close button.
     */
    public void setFirstButton(String text, final View.OnClickListener l) {
        this.firstButton.setText(text);
        this.firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(v);
                }
                ImageMessageDialog.this.dismiss();
            }
        });


    }

    /**
     * Only shows the bitmap. Show sets the image view's height later, based on which texts remain
     * visible.
     */
    public void setImage(Bitmap bmp) {
        imageView.setImageBitmap(bmp);
        imageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setTitleText(String message) {
        this.titleView.setText(message);
    }

    public ImageMessageDialog(Context context) {
        super(context, ToastStyleIds.styleId);
        // Requested before setContentView at the end of the constructor, because Android rejects
        // window features once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE
        );
        View view = inflater.inflate(LayoutIds.IMAGE_MESSAGE_DIALOG,
                null);
        this.titleView = (TextView) view.findViewById(ResourceIds.IMAGE_DIALOG_TITLE);
        this.messageView = (TextView) view.findViewById(ResourceIds.IMAGE_DIALOG_MESSAGE);
        this.imageView = (SmartImageView) view.findViewById(ResourceIds.IMAGE_DIALOG_IMAGE);
        this.firstButton = (LitvButton) view.findViewById(ResourceIds.IMAGE_DIALOG_FIRST_BUTTON);
        this.secondButton = (LitvButton)view.findViewById(ResourceIds.IMAGE_DIALOG_SECOND_BUTTON);
        // Blanked so that show hides the second button. The field is private and no method here
        // gives it text again.
        this.secondButton.setText("");

        this.density = context.getResources().getDisplayMetrics().density;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // 1920x1080 at density 2 uses smaller button text
        this.isHdScreen = ((this.density == 2) && (this.screenWidth == 1920) && (this.screenHeight == 1080));
        // The first match wins. The exact HD check gives 21sp, an exact scaledDensity of 1.15
        // gives 18sp, and any other display gives 28sp, for example 1280x720 at scaledDensity 1.0.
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

        // Changes the window's current attribute object directly, placing it at 0,0 and sizing it
        // to the whole display in pixels, for example 1920 by 1080.
        WindowManager.LayoutParams l = this.getWindow().getAttributes();
        l.x = 0;
        l.y = 0;
        l.width = this.screenWidth;
        l.height = this.screenHeight;

        this.setContentView(view);
    }

    @Override
    public void show() {
        // Empty text means no label was given, so the button is removed from the layout. Nothing
        // here makes it visible again.
        if (this.secondButton != null && this.secondButton.getText().toString()
                .equalsIgnoreCase("")) {
            this.secondButton.setVisibility(View.GONE);
        }

        if (this.titleView != null && this.titleView.getText().toString()
                .equalsIgnoreCase("")) {
            this.titleView.setVisibility(View.GONE);
        } else {
            this.titleView.setVisibility(View.VISIBLE);
        }

        if (this.messageView != null && this.messageView.getText().toString()
                .equalsIgnoreCase("")) {
            this.messageView.setVisibility(View.GONE);
        } else {
            this.messageView.setVisibility(View.VISIBLE);
        }

        // With both texts gone, the image takes the space: 380dp converted to pixels and truncated
        // to int, for example 760 px at density 2 or 570 px at density 1.5.
        if ((this.titleView != null) && (this.titleView.getVisibility() == View.GONE) && (this.messageView != null) &&
                (this.messageView.getVisibility() == View.GONE)) {
            android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) this.imageView
                    .getLayoutParams();
            params.height = ((int) (380.0F * getContext().getResources().getDisplayMetrics().density));
            this.imageView.setLayoutParams(params);
        }

        super.show();
    }
}

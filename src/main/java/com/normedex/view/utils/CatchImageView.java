package com.normedex.view.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.normedex.lib.utils.Log;

/**
 * An ImageView whose drawing survives a bitmap that was recycled while a load replaced it: the
 * failed frame is skipped instead of crashing the home screen.
 */
public class CatchImageView extends ImageView {

    public CatchImageView(Context context) {
        super(context);
    }

    public CatchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Log.e("CatchImageView", "onDraw: " + e.getMessage());
        }
    }
}

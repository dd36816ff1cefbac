package com.normedex.lib.vod.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.js.litv.home.R;

import card.ContentDetailBaseView;

/**
 * One entry of a series menu list (a season or an episode): a state image behind its title and a
 * play icon for the entry being played. Clicks, focus changes and touches go to the list's item
 * listeners.
 */
public class SeriesMenuButtonV4 extends ContentDetailBaseView {
    public int index = 0;
    private final ImageView imageView;
    private final TextView textView;
    private final ImageView playIcon;

    public SeriesMenuButtonV4(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setDuplicateParentStateEnabled(true);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setDuplicateParentStateEnabled(true);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playIcon = new ImageView(context);
        playIcon.setImageResource(R.drawable.selector_ic_base_player_play_solid);
        playIcon.setVisibility(View.GONE);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(CENTER_VERTICAL);
        iconParams.addRule(ALIGN_PARENT_LEFT);
        addView(playIcon, iconParams);
        setFocusable(true);
        setClickable(true);
        setOnClickListener(this);
        setOnFocusChangeListener(this);
        setOnTouchListener(this);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setImageSelectorResource(int resourceId) {
        imageView.setImageResource(resourceId);
    }

    public void setImageSelectorDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setPlayIconVisibility(int visibility) {
        playIcon.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(v, event);
        }
        return false;
    }
}

/*
 * A focusable menu button that shows a title and a value in two text views from its inflated
 * layout, and passes focus, click and touch events to listener fields inherited from its base
 * class. The constructor registers the view as its own focus, click and touch listener, and each
 * event is forwarded only when the matching listener is set.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.ResourceIds;

import model.ItemInfo;
import card.ContentDetailBaseView;

public class LiTVMenuButtonActor extends ContentDetailBaseView {

    private TextView titleView = null,valueView = null;

    public int selectedIndex = 0;


    public void setTexts(String title, String value) {
        titleView.setText(title);
        valueView.setText(value);
    }

    /**
     * Shows the item's url as the value line, so getActorValue returns that url.
     */
    public void setMenuButtonData(ItemInfo itemInfo){
        setTexts(itemInfo.title,itemInfo.url);
    }

    /**
     * Inflating and looking up both text views before anything else means setTexts can be called
     * on any constructed instance.
     */
    public LiTVMenuButtonActor(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(LayoutIds.LAYOUT_MENU_BUTTON, this);
        titleView = (TextView) view.findViewById(ResourceIds.MENU_BUTTON_TITLE);
        valueView = (TextView) view.findViewById(ResourceIds.MENU_BUTTON_VALUE);
        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        setOnFocusChangeListener(this);
        setOnClickListener(this);
        setOnTouchListener(this);
    }

    /**
     * Returns an empty string rather than null when the value view holds no text.
     */
    public String getActorValue() {
        CharSequence charSequence = valueView.getText();
        if (charSequence == null) {
            return "";
        }
        return charSequence.toString();
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if(focusChangeListener!=null){
            focusChangeListener.onFocusChange(view, focused);
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so the view's own touch handling still runs,
     * including the click that reaches onClick.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(view, event);
        }
        return false;
    }
}

/*
 * A focusable, clickable row for the left column of a settings dialog. The constructor inflates
 * the row's layout into the row and caches an indicator icon, an indicator text, a title and an
 * arrow. Every setter and reset then work directly on those cached views, and reset blanks the row
 * so it can be refilled.
 */
package com.normedex.lib.channel.ui.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.ChannelListLayouts;
import app.res.ResIds;

/**
 * 設定選單v2 - 左邊資訊項目基礎類別
 */
public class DialogChannelSettingV2_LeftItem extends LinearLayout {

    private ImageView indicatorIcon = null;
    private TextView indicateText = null;
    private TextView title = null;
    private ImageView arrow = null;

    /**
     * Initialize all view
     *
     * @param context
     */
    private void initViews(Context context) {
        // 顯示主要內容
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = vi.inflate(ChannelListLayouts.leftItemLayout, this);

        indicatorIcon = (ImageView) rootView.findViewById(ResIds.leftItemIndicatorIcon);
        indicateText = (TextView) rootView.findViewById(ResIds.leftItemIndicateText);

        title = (TextView) rootView.findViewById(ResIds.leftItemTitle);
        arrow = (ImageView) rootView.findViewById(ResIds.leftItemArrow);

        // Both flags are set on the row itself so the whole row can take key focus and receive
        // clicks.
        setFocusable(true);
        setClickable(true);
    }// end initViews


    /**
     * Clears both texts, hides the arrow and drops the indicator image (resource id 0 leaves no
     * image). The indicator text keeps whatever visibility it had.
     */
    public void reset() {
        title.setText("");
        indicateText.setText("");
        arrow.setVisibility(View.GONE);
        indicatorIcon.setImageResource(0);
    }


    public DialogChannelSettingV2_LeftItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }


    public void setArrowVisibility(int visibility) {
        arrow.setVisibility(visibility);
    }// end setArrowVisibility


    public void setIndicateText(String text) {
        // Null or empty text is ignored, so the previous indicator text and its visibility stay in
        // place. Use reset to blank it.
        if (text == null || text.equals("")) {
            return;
        }

        indicateText.setText(text);
        indicateText.setVisibility(View.VISIBLE);
    }// end setIndicateText


    public void setIndicatorIcon(int resId) {
        indicatorIcon.setImageResource(resId);
    }// end setIndicatorIcon


    public void setText(String text) {
        indicateText.getText();
        title.setText(text);
    }// end setText


    /**
     * One colour is shared by the title and the indicator text.
     */
    public void setTextColor(int color) {
        title.setTextColor(color);
        indicateText.setTextColor(color);
    }// end setTextColor


}// end class

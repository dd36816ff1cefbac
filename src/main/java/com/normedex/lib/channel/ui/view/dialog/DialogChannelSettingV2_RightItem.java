/*
 * An option row for the right column of a settings dialog, built from an inflated layout with a
 * title, a tip text and an icon used as a check mark. The constructor runs initViews, which caches
 * the three child views that every setter relies on. reset blanks the row for reuse.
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
import app.res.Drawable2;
import app.res.ResIds;

/**
 * 設定選單v2 - 右邊選項基礎類別
 */
public class DialogChannelSettingV2_RightItem extends LinearLayout {

    private TextView title = null;
    private TextView tipText = null;
    private ImageView icon = null;


    /**
     * Initialize all view
     *
     * @param context
     */
    private void initViews(Context context) {
        // 顯示主要內容
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = vi.inflate(ChannelListLayouts.rightItemLayout, this);

        setFocusable(true);
        setClickable(true);

        title = (TextView) rootView.findViewById(ResIds.rightItemTitle);
        tipText = (TextView) rootView.findViewById(ResIds.rightItemTipText);
        icon = (ImageView) rootView.findViewById(ResIds.rightItemIcon);
    }// end initViews


    /**
     * Empties the title and icon and hides the tip text, but leaves the tip string in place until
     * setTipText replaces it.
     */
    public void reset() {
        title.setText("");
        icon.setImageResource(0);
        tipText.setVisibility(View.GONE);
    }


    public DialogChannelSettingV2_RightItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }


    public void setIconVisible(boolean visible) {
        // Passing true shows the checked drawable. Passing false sets resource id 0, which leaves
        // the icon empty while the view keeps its own visibility.
        icon.setImageResource(visible ? Drawable2.checkedIcon : 0);
    }// end setIconVisible


    public void setText(String text) {
        title.setText(text);
    }// end setText


    public void setTextColor(int color) {
        title.setTextColor(color);
    }// end setTextColor


    /**
     * Only the text changes; whether the tip is shown is controlled separately by
     * setTipTextVisible.
     */
    public void setTipText(String text) {
        tipText.setText(text);
    }// end setTipText


    public void setTipTextColor(int color) {
        tipText.setTextColor(color);
    }// end setTipTextColor


    public void setTipTextVisible(boolean visible) {
        tipText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }// end setTipTextVisible


}// end class

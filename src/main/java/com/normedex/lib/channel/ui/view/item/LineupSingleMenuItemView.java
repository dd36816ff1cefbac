/*
 * A menu row built on a RelativeLayout, showing an icon, a title with an optional subtitle, and a
 * single favourite icon. initViews inflates the layout, caches the children, records the layout's
 * icon size and sets the container width. setFavorityVisibility and setTitle recompute that width,
 * and setSubTitle recomputes the title height. setFocusState starts a delayed title marquee
 * through a main-thread Handler and cancels it when focus leaves.
 */
package com.normedex.lib.channel.ui.view.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normedex.lib.utils.Log;
import com.loopj.android.image.SmartImageView;

import app.res.ChannelListLayouts;
import app.res.ForceLogEvents;
import app.res.ResIds;

/**
 * 清單列表 單一項目view
 */
public class LineupSingleMenuItemView extends RelativeLayout {

    private LinearLayout container = null;
    private SmartImageView icon = null;
    private TextView title = null;
    private TextView subTitle = null;
    private ImageView favorityIcon = null;

    private int iconWidth = 85;
    private int iconHeight = 48;

    /**
     * The title marquee stays on until setIsMarquee(false) is called.
     */
    private boolean isMarquee = true;
    private final boolean reverseEnabled = false;


    /**
     * 要重新聚焦，顯示Title跑馬燈
     */
    private final Runnable scrollRunnable = new Runnable() {
        public void run() {
            setSelected(true);
        }
    };

    private final String className = LineupSingleMenuItemView.class.getSimpleName();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable emptyTask = new Runnable() {
        public void run() {
        }
    };
    private final Runnable emptyTaskAlt = new Runnable() {
        public void run() {
        }
    };
    /**
     * Unlike the list item, this always reassigns the layout params, so every subtitle update
     * requests a title relayout. The height is the titleHeight dimension when the subtitle is
     * visible, and MATCH_PARENT otherwise.
     */
    private void updateTitleHeight() {
        ViewGroup.LayoutParams params = title.getLayoutParams();
        float titleHeight = getResources().getDimension(ForceLogEvents.titleHeight);
        int newHeight = subTitle.getVisibility() == VISIBLE ? (int) titleHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = newHeight;
        title.setLayoutParams(params);
    }// end updateTitleHeight


    /**
     * 更新清單項目的寬度
     */
    private void updateContainerWidth() {

        int isFavority = favorityIcon.getVisibility();

        float favorityWidth = getResources().getDimension(ForceLogEvents.favorityWidth);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Only the favourite icon matters here: when it is visible the container gets
        // favorityWidth, otherwise it fills its parent.
        int newWidth = isFavority == VISIBLE ? (int) favorityWidth : ViewGroup.LayoutParams.MATCH_PARENT;

        params.width = newWidth;
        container.setLayoutParams(params);
    }// end updateContainerWidth


    /**
     * Initialize all view
     *
     * @param context
     */
    private void initViews(Context context) {
        // 顯示主要內容
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = vi.inflate(ChannelListLayouts.menuItemLayout, this);

        container = (LinearLayout) rootView.findViewById(ResIds.itemContainer);
        icon = (SmartImageView) rootView.findViewById(ResIds.itemIcon);
        title = (TextView) rootView.findViewById(ResIds.itemTitle);
        title.setMarqueeRepeatLimit(-1); // 無限重複

        subTitle = (TextView) rootView.findViewById(ResIds.itemSubTitle);
        favorityIcon = (ImageView) rootView.findViewById(ResIds.itemFavorityIcon);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        iconWidth = params.width;
        iconHeight = params.height;

        updateContainerWidth();
    }// end initViews


    /**
     * 當有拿到焦點的時候的處理，一般是顯示跑馬燈
     *
     * @param isGetFocus
     */
    public void setFocusState(String channelNo, boolean isGetFocus) {
        // Logs the focus change with the subtitle, the channel number and the current selection
        // and focus flags.
        Log.d(className, " isGetFocus (" + isGetFocus + ") : " + subTitle.getText() + ", swver = " + channelNo + " isSelected = " + isSelected() + ", hasFoucs : " + hasFocus());
        // Gaining focus with marquee on cancels any pending selection and posts a new one for 500
        // ms later. With marquee off, the title gets END ellipsis and selection is cleared at
        // once. The subtitle is set to END ellipsis on every focus gain.
        if (isGetFocus) {
            if (isMarquee) {
                title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                handler.removeCallbacks(scrollRunnable);
                handler.postDelayed(scrollRunnable, 500);
            } else {
                title.setEllipsize(TextUtils.TruncateAt.END);
                setSelected(false);
                title.setSelected(false);
            }// end if

            subTitle.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            // Channel numbers starting with LTMSD06 or LTMSD05 keep their current ellipsize when
            // focus leaves. The pending selection is cancelled in every case, and the row and
            // title are unselected.
            if ( !(  channelNo != null && (channelNo.startsWith("LTMSD06") || channelNo.startsWith("LTMSD05")) )) {
                title.setEllipsize(TextUtils.TruncateAt.END);
                subTitle.setEllipsize(TextUtils.TruncateAt.END);
            }// end if

            handler.removeCallbacks(scrollRunnable);

            setSelected(false);

            title.setSelected(false);
        }// end if
    }// end setFocusState


    public LineupSingleMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }


    public void setFavorityVisibility(int visibility) {
        favorityIcon.setVisibility(visibility);
        updateContainerWidth();
    }// end setFavorityVisibility


    /**
     * A null drawable is ignored, leaving the previous image and visibility.
     */
    public void setIconDrawable(Drawable iconDrawable) {
        if (iconDrawable == null)
            return;
        icon.setImageDrawable(iconDrawable);

        icon.setVisibility(View.VISIBLE);
    }// end setIconDrawable


    public void setIconResource(int resId) {
        icon.setImageResource(resId);

        icon.setVisibility(View.VISIBLE);
    }// end setIconResource


    /**
     * Hands the URL to the SmartImageView and makes the icon visible immediately.
     */
    public void setIconURL(String iconURL) {
        icon.setImageUrl(iconURL);

        icon.setVisibility(View.VISIBLE);
    }// end setIconURL


    public void setIconVisibility(int visibility) {
        icon.setVisibility(visibility);
    }// end setIconVisibility


    public void setIsMarquee(boolean isMarquee) {
        this.isMarquee = isMarquee;
    }// end setIsMarquee

    /**
     * Takes the same call as the list item's setter but ignores its argument.
     */
    @Deprecated
    public void setIsSubTitleMarquee(boolean isSubTitleMarquee) {
        // not support
    }// end setIsSubTitleMarquee


    /**
     * Null or empty text hides the subtitle and non-empty text shows it. Either way the title
     * height is recomputed, even when the visibility did not change.
     */
    public void setSubTitle(String subtitle) {

        if (subtitle == null || subtitle.equals("")) {
            subtitle = "";
            subTitle.setText(subtitle);
            subTitle.setVisibility(View.GONE);
            updateTitleHeight();
            return;
        }

        subTitle.setText(subtitle);
        subTitle.setVisibility(View.VISIBLE);
        updateTitleHeight();

    }// end setSubTitle


    /**
     * Height and width are refreshed from the current subtitle and favourite-icon visibility
     * before the text is set.
     */
    public void setTitle(String title) {
        updateTitleHeight();
        updateContainerWidth();
        this.title.setText(title);
    }// end setTitle


    public void setTitleColor(int color) {
        this.title.setTextColor(color);
        this.subTitle.setTextColor(color);
    }// end setTitleColor


    public void setTitleGravity(int gravity) {
        this.title.setGravity(gravity);
    }// end setTitleGravity


}// end class

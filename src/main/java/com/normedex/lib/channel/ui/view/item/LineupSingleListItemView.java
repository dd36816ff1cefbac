/*
 * A channel-lineup list row showing an icon, a title with an optional subtitle, and up to three
 * status icons (favourite, now playing, program selectable). initViews inflates the layout, caches
 * the children and records the layout's icon size. Changing a status icon's visibility recomputes
 * the text container's width, and changing the subtitle's visibility recomputes the title height.
 * setFocusState drives the title marquee through a main-thread Handler that selects the row after
 * a delay. reset and resetToDefaults return a reused row to its initial look.
 */
package com.normedex.lib.channel.ui.view.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.normedex.lib.view.ViewDrawables;
import com.loopj.android.image.SmartImageView;

import app.res.ChannelListLayouts;
import app.res.Drawable2;
import app.res.ForceLogEvents;
import app.res.ResIds;

/**
 * 清單列表 單一項目view
 */
public class LineupSingleListItemView extends FrameLayout {

    private LinearLayout container = null;
    private SmartImageView icon = null;
    private TextView title = null;
    private TextView subTitle = null;
    private ImageView favorityIcon = null;
    /**
     * Holds the last id passed to setIconResource. It stays -1 until then, and URL, drawable and
     * reset calls leave it unchanged.
     */
    private int iconResourceId = -1;
    private ImageView nowPlayingIcon = null;
    private ImageView programSelectableIcon = null;
    private boolean reverseTitleAndSubtitle = false;

    /**
     * Placeholder size: initViews overwrites both fields with the inflated layout's icon size,
     * which applyIconSize later restores after any setIconSize.
     */
    private int iconWidth = 85;
    private int iconHeight = 48;

    /**
     * The title marquee is on by default, but resetToDefaults turns it off, so a reset row needs
     * setIsMarquee(true) to scroll again.
     */
    private boolean isMarquee = true;
    private boolean isSubTitleMarquee = false;

    /**
     * 要重新聚焦，顯示Title跑馬燈
     */
    private final Runnable selectRunnable = new Runnable() {
        public void run() {
            setSelected(true);
        }
    };

    private final String className = LineupSingleListItemView.class.getSimpleName();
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
     * Pins the title to the titleHeight dimension when the subtitle is visible, and lets it fill
     * the container otherwise. The layout params are only reassigned on a real change, avoiding a
     * needless relayout.
     */
    private void updateTitleHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
        float titleHeight = getResources().getDimension(ForceLogEvents.titleHeight);
        int newHeight = subTitle.getVisibility() == VISIBLE ? (int) titleHeight : LayoutParams.MATCH_PARENT;

        if (newHeight != params.height) {
            params.height = newHeight;
            title.setLayoutParams(params);
        }
    }// end updateTitleHeight


    /**
     * 更新清單項目的寬度
     */
    private void updateContainerWidth() {

        int isFavority = favorityIcon.getVisibility();
        int isNowPlaying = nowPlayingIcon.getVisibility();
        int isProgramSelectable = programSelectableIcon.getVisibility();
        float favorityWidth = getResources().getDimension(ForceLogEvents.favorityWidth);
        float defaultWidth = getResources().getDimension(ForceLogEvents.defaultWidth);
        float oneIconWidth = getResources().getDimension(ForceLogEvents.oneIconWidth);
        float twoIconsWidth = getResources().getDimension(ForceLogEvents.twoIconsWidth);
        ViewGroup.LayoutParams params = container.getLayoutParams();

        // The first matching case wins. Favourite with now-playing gives defaultWidth; favourite
        // with program-selectable gives twoIconsWidth; either of those alone gives oneIconWidth;
        // now-playing alone gives defaultWidth; none gives MATCH_PARENT. For example,
        // program-selectable and now-playing visible without favourite reach the third branch and
        // get oneIconWidth.
        int newWidth = 0;
        if (isFavority == VISIBLE && isNowPlaying == VISIBLE) {
            newWidth = (int) defaultWidth;
        } else if (isFavority == VISIBLE && isProgramSelectable == VISIBLE) {
            newWidth = (int) twoIconsWidth;
        } else if (isFavority == VISIBLE || isProgramSelectable == VISIBLE) {
            newWidth = (int) oneIconWidth;
        } else if (isNowPlaying == VISIBLE) {
            newWidth = (int) defaultWidth;
        } else {
            newWidth = LayoutParams.MATCH_PARENT;
        }// end if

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
        View rootView = vi.inflate(ChannelListLayouts.listItemLayout, this);

        container = (LinearLayout) rootView.findViewById(ResIds.itemContainer);
        icon = (SmartImageView) rootView.findViewById(ResIds.itemIcon);
        title = (TextView) rootView.findViewById(ResIds.itemTitle);
        title.setMarqueeRepeatLimit(-1); // 無限重複

        subTitle = (TextView) rootView.findViewById(ResIds.itemSubTitle);
        favorityIcon = (ImageView) rootView.findViewById(ResIds.itemFavorityIcon);
        nowPlayingIcon = (ImageView) rootView.findViewById(ResIds.itemNowPlayingIcon);
        programSelectableIcon = (ImageView) rootView.findViewById(ResIds.itemProgramSelectableIcon);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
        iconWidth = params.width;
        iconHeight = params.height;

        // Runs once with the inflated visibilities so the container starts at the matching width
        // before any setter is called.
        updateContainerWidth();

        setLayerType(LAYER_TYPE_HARDWARE, null);
    }// end initViews


    /**
     * 清除圖示
     */
    public void clearIcon() {
        icon.setImageDrawable(null);
    }// end clearIcon


    /**
     * Clearing the subtitle also hides it and restores the full title height. The icon image is
     * dropped, but the icon's visibility is left as it was.
     */
    public void reset() {
        setTitle("");
        setSubTitle("");
        clearIcon();
        resetToDefaults();
    }// end reset


    /**
     * 當有拿到焦點的時候的處理，一般是顯示跑馬燈
     *
     * @param isGetFocus
     */
    public void setFocusState(String channelNo, boolean isGetFocus) {
        // On focus, both texts first fall back to END ellipsis and every selection is cleared,
        // stopping any running marquee. The row is then reselected 500 ms later through
        // selectRunnable. Removing callbacks before posting keeps at most one selection pending,
        // even when both marquee flags are on.
        if (isGetFocus) {
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setSelected(false);
            subTitle.setEllipsize(TextUtils.TruncateAt.END);
            subTitle.setSelected(false);
            setSelected(false);

            if (isMarquee){
                title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                handler.removeCallbacks(selectRunnable);
                handler.postDelayed(selectRunnable, 500);
            }

            if (isSubTitleMarquee) {
                subTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                handler.removeCallbacks(selectRunnable);
                handler.postDelayed(selectRunnable, 500);
            }
        } else {
            // Channel numbers starting with LTMSD06 or LTMSD05 keep their current ellipsize when
            // focus leaves; all others go back to END. The pending selection is cancelled in every
            // case, so a late post cannot select an unfocused row.
            if ( !(  channelNo != null && (channelNo.startsWith("LTMSD06") || channelNo.startsWith("LTMSD05"))) ) {
                title.setEllipsize(TextUtils.TruncateAt.END);
                subTitle.setEllipsize(TextUtils.TruncateAt.END);
            }// end if

            handler.removeCallbacks(selectRunnable);

            setSelected(false);

            title.setSelected(false);
            subTitle.setSelected(false);
        }// end if

    }// end setFocusState

    public boolean isReverseTitleAndSubtitle() {
        return reverseTitleAndSubtitle;
    }

    /**
     * Restores a reused row: enabled, unselected, layout icon size, default background, up/down
     * focus targets set to -1, no tag, light title and subtitle colour, and title marquee off.
     * Hiding all three status icons ends with a width recomputation that yields MATCH_PARENT.
     * isSubTitleMarquee is not touched.
     */
    public void resetToDefaults() {
        setEnabled(true);

        setForegroundGravity(Gravity.LEFT);

        setSelected(false);

        applyIconSize();

        setBackgroundResource(Drawable2.itemBackground);

        setNextFocusDownId(-1);

        setNextFocusUpId(-1);

        setTag(null);

        setTitleColor(Color.parseColor("#f1f1f1"));

        setFavorityVisibility(View.GONE);
        setNowPlayingVisibility(View.GONE);
        setProgramSelectableVisibility(View.GONE);
        isMarquee = false;
    }


    /**
     * Restores the size captured in initViews. Like setIconSize, it only rewrites the params and
     * requests layout when the size actually differs.
     */
    public void applyIconSize() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();

        if (params.width != iconWidth || params.height != iconHeight) {
            params.width = iconWidth;
            params.height = iconHeight;
            icon.setLayoutParams(params);
            requestLayout();
        }
    }


    public void setIconSize(int w, int h) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();

        if (params.width != w || params.height != h) {
            params.width = w;
            params.height = h;
            icon.setLayoutParams(params);
            requestLayout();
        }
    }


    public LineupSingleListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }


    public int getIconResourceId() {
        return iconResourceId;
    }// end getIconResourceId


    public int getIconVisibility() {
        return icon.getVisibility();
    }// end getIconVisibility


    public void setFavorityVisibility(int visibility) {
        favorityIcon.setVisibility(visibility);
        updateContainerWidth();
    }// end setFavorityVisibility


    /**
     * A null drawable is ignored and the current image stays; otherwise the icon is also made
     * visible.
     */
    public void setIconDrawable(Drawable iconDrawable) {
        if (iconDrawable == null)
            return;
        icon.setImageDrawable(iconDrawable);

        if (icon.getVisibility() != View.VISIBLE)
            icon.setVisibility(View.VISIBLE);
    }// end setIconDrawable


    public void setIconResource(int resId) {
        iconResourceId = resId;

        icon.setImageResource(resId);

        if (icon.getVisibility() != View.VISIBLE)
            icon.setVisibility(View.VISIBLE);
    }// end setIconResource


    /**
     * Glide loads the URL asynchronously, showing defaultIcon when loading fails or the URL is
     * null, and applies no transformation of its own. The icon is made visible at once, before the
     * image arrives.
     */
    public void setIconURL(String iconURL) {
        Glide.with(getContext())
                .load(iconURL)
                .error(ViewDrawables.defaultIcon)
                .fallback(ViewDrawables.defaultIcon)
                .dontTransform()
                .into( icon );

        if (icon.getVisibility() != View.VISIBLE)
            icon.setVisibility(View.VISIBLE);

    }// end setIconURL


    public void setIconVisibility(int visibility) {
        icon.setVisibility(visibility);
    }// end setIconVisibility


    public void setIsMarquee(boolean isMarquee) {
        this.isMarquee = isMarquee;
    }// end setIsMarquee
    public void setIsSubTitleMarquee(boolean isSubTitleMarquee) {
        this.isSubTitleMarquee = isSubTitleMarquee;
    }// end setIsSubTitleMarquee


    public void setNowPlayingResource(int resId) {
        nowPlayingIcon.setImageResource(resId);
    }// end setNowPlayingResource


    public void setNowPlayingVisibility(int visibility) {
        // Unlike the other status-icon setters, this one returns early when the visibility is
        // unchanged, skipping the width recomputation.
        if (nowPlayingIcon.getVisibility() == visibility) return;

        nowPlayingIcon.setVisibility(visibility);
        updateContainerWidth();
    }// end setNowPlayingVisibility


    public void setProgramSelectableVisibility(int visibility) {
        programSelectableIcon.setVisibility(visibility);
        updateContainerWidth();
    }// end setProgramSelectableVisibility


    public void setReverseTitleAndSubtitle(boolean reverseTitleAndSubtitle) {
        this.reverseTitleAndSubtitle = reverseTitleAndSubtitle;
    }


    public void setSubTitle(String subtitle) {
        // Null or empty text hides the subtitle and non-empty text shows it. The title height is
        // recomputed only when the visibility actually flips.
        if (subtitle == null || subtitle.equalsIgnoreCase("")) {
            subTitle.setText("");
            if (subTitle.getVisibility() != View.GONE) {
                subTitle.setVisibility(View.GONE);
                updateTitleHeight();
            }
            return;
        }

        subTitle.setText(subtitle);
        if (subTitle.getVisibility() != View.VISIBLE) {
            subTitle.setVisibility(View.VISIBLE);
            updateTitleHeight();
        }
    }// end setSubTitle


    public void setSubTitleColor(int color) {
        subTitle.setTextColor(color);
    }


    /**
     * Height and width are refreshed from the current subtitle and status-icon visibilities before
     * the text is set.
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


    @Override
    public String toString() {
        return "LineupSingleListItemView, "
                + title.getText() + ", "
                + subTitle.getText() + ", id = " + this.getId();
    }

}// end class

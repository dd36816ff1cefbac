package app.model;

import android.graphics.drawable.Drawable;

/**
 * One row of a channel line-up list: what it shows (title, subtitle, icon) and how.
 */
public class ChannelItem {
	public int index;
	public int dataIndex;
	public int type;
	public int viewType;
	public String title = "";
	public String subTitle = "";
	public int titleGravity;
	public boolean enabled = true;
	public boolean selectable;
	public boolean highlighted;
	public boolean favority;
	public boolean nowPlaying;
	public int nowPlayingResId;
	public boolean programSelectable;
	public boolean titleMarquee;
	public boolean subTitleMarquee;
	public boolean reverseTitleAndSubtitle;
	/** Icon width and height in pixels, or null for the row's own size. */
	public int[] iconSize;
	public int[] iconPadding;
	/** Icon resource, or -1 for none; it goes before iconDrawable and iconUrl. */
	public int iconResId = -1;
	public int iconRes;
	public Drawable iconDrawable;
	public String iconUrl;
	public String imageUrl;
	public int textStyle;
	public String timeLabel;
	public boolean showTime;
	public boolean showProgress;
	public boolean showQuality;
	public boolean isDateHeader;
	public boolean hasArrow;
	public boolean vodChannel;
	public boolean catchupChannel;
	public boolean playoutChannel;
	public Object data;
	public Object source;
}

package app.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import menu.ChannelMenuData;

/**
 * A row of a channel line-up page. The page builds one per slot and rebinds it on every page.
 */
public abstract class BaseItemView extends RelativeLayout {

	public BaseItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void clear();

	public abstract void release();

	public abstract void disable();

	public abstract void enable();

	public abstract void applyTheme();

	public abstract void setChannelMenuData(ChannelMenuData data);

	public abstract void setFavoriteIconVisibility(int visibility);

	public abstract void setTextColor(int color);
}

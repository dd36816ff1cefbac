/*
 * A focusable, clickable list row that inflates a channel layout into itself and shows a channel
 * icon, a title and a favorite marker. The icon can come from a drawable, a resource id or a URL
 * that SmartImageView loads, and each icon setter hides it when given nothing. Focusability stands
 * for the enabled state: disable() clears it, enable() and applyTheme() set it, and isEnabled()
 * reads it back.
 */
package app.view.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ChannelListLayouts;
import app.res.ResIds;
import app.res.StringRes;
import com.loopj.android.image.SmartImageView;
import menu.ChannelMenuData;

public class ChannelItemView extends BaseItemView {
	private SmartImageView channelIcon = null;
	private TextView title = null;
	private ImageView favoriteIcon = null;

	public ChannelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as the root, the inflated children are attached to this view, so the
		// lookups below find the child widgets.
		View layoutView = inflater.inflate(ChannelListLayouts.channelItem, this);
		this.channelIcon = (SmartImageView) layoutView.findViewById(ResIds.channelIcon);
		this.favoriteIcon = (ImageView) layoutView.findViewById(ResIds.favoriteIcon);
		this.title = (TextView) layoutView.findViewById(ResIds.channelTitle);

		// Rows start focusable, so a new row reports enabled.
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}

	@Override
	public void clear() {
		channelIcon.setImageDrawable(null);
		title.setText("");
	}

	@Override
	public void release() {
		title = null;
	}

	@Override
	public void disable() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		title.setTextColor(Color.DKGRAY);
	}

	@Override
	public void enable() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		title.setTextColor(Color.DKGRAY);
	}

	@Override
	public void applyTheme() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		try {
			// A color state list lets the title color change with the row's view state. If the
			// lookup fails, the error is printed and the previous color stays.
			ColorStateList cl = getContext().getResources().getColorStateList(StringRes.itemTextColor);
			title.setTextColor(cl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isEnabled() {
		return this.isFocusable();
	}

	public void setChannelIconDrawable(Drawable drawable) {
		// GONE takes the icon out of layout entirely, not just out of sight.
		if (drawable == null) {
			channelIcon.setVisibility(View.GONE);
			channelIcon.setImageDrawable(null);
		} else {
			channelIcon.setImageDrawable(drawable);
			channelIcon.setVisibility(View.VISIBLE);
		}
	}

	public void setChannelIconResource(int resId) {
		// Ids of zero or below count as no icon. Only the visibility changes, so any earlier image
		// stays set but hidden.
		if (resId <= 0) {
			channelIcon.setVisibility(View.GONE);
		} else {
			channelIcon.setImageResource(resId);
			channelIcon.setVisibility(View.VISIBLE);
		}
	}

	public void setChannelIconURL(String channelIconURL) {
		// Null and empty URLs both mean no icon. Any other value is handed to SmartImageView to
		// fetch.
		if (channelIconURL == null || channelIconURL.equals("")) {
			channelIcon.setImageDrawable(null);
			channelIcon.setVisibility(View.GONE);
		} else {
			channelIcon.setImageUrl(channelIconURL);
			channelIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setChannelMenuData(ChannelMenuData data) {
	}

	public void setChannelTitle(String text) {
		title.setText(text);
	}

	@Override
	public void setFavoriteIconVisibility(int visibility) {
		favoriteIcon.setVisibility(visibility);
	}

	@Override
	public void setTextColor(int color){
		title.setTextColor(color);
		requestLayout();
	}

}

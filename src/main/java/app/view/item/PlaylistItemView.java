/*
 * A focusable row that inflates a playlist layout into itself and shows an icon and a title.
 * Focusability stands for the enabled state: disable() turns it off, and enable() or applyTheme()
 * turn it back on. release() detaches the icon's drawable and nulls both widget fields, after
 * which every method that touches them would throw.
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
import menu.ChannelMenuData;

public class PlaylistItemView extends BaseItemView {
	private ImageView image = null;
	private TextView text = null;

	public PlaylistItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = inflater.inflate(ChannelListLayouts.playlistItem, this);
		this.image = (ImageView) layoutView.findViewById(ResIds.playlistIcon);
		this.text = (TextView) layoutView.findViewById(ResIds.playlistTitle);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}

    @Override
    public void clear(){
    	image.setImageDrawable(null);
		text.setText("");
    }

	@Override
	public void release() {

		if (image != null) {
			// Dropping the callback unhooks the drawable from this image view before the view lets
			// go of it.
			Drawable drawable = image.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			image.setImageDrawable(null);
		}

        image = null;
		text = null;
	}

	@Override
	public void disable() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		text.setTextColor(Color.DKGRAY);
	}

	@Override
	public void enable() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		text.setTextColor(Color.DKGRAY);
	}

	@Override
	public void applyTheme() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		try {
			// A failed color lookup is printed, and the title keeps its current color.
			ColorStateList cl = getContext().getResources().getColorStateList(StringRes.itemTextColor);
			text.setTextColor(cl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isEnabled() {
		return this.isFocusable();
	}

	public void setImageResource(int resId) {
		// Unlike the image setters of the other item views, this one leaves the image's visibility
		// unchanged.
		image.setImageResource(resId);
	}

	@Override
	public void setChannelMenuData(ChannelMenuData data) {
	}

	@Override
	public void setFavoriteIconVisibility(int visibility) {

	}

	/**
	 * The parameter shadows the field, hence this.text.
	 */
	public void setPlaylistTitle(String text) {
		this.text.setText(text);
	}

	@Override
	public void setTextColor(int color) {
		text.setTextColor(color);
	}
}

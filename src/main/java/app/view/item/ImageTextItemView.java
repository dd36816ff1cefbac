/*
 * A focusable row that inflates an image-and-title layout into itself. The image can be set from a
 * bitmap, a drawable or a resource, and the title color from a single color or a color state list.
 * Focusability stands for the enabled state that isEnabled() reports. release() detaches the
 * image's drawable and drops both widget references, so methods that dereference those fields
 * cannot be used after it.
 */
package app.view.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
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

public class ImageTextItemView extends BaseItemView {
	private final View emptyView = null;

	private ImageView imageView = null;
	private TextView titleView = null;

	public ImageTextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = inflater.inflate(ChannelListLayouts.imageTextItem, this);
		this.imageView = (ImageView) layoutView.findViewById(ResIds.imageTextIcon);
		this.titleView = (TextView) layoutView.findViewById(ResIds.imageTextTitle);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}

    @Override
    public void clear(){
    	imageView.setImageDrawable(null);
		titleView.setText("");
    }

	@Override
	public void release() {
		// A second release() finds imageView null and skips straight to the assignments.
		if (imageView != null) {
			// Clearing the callback stops the drawable from holding a reference back to this image
			// view once it is dropped.
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			imageView.setImageDrawable(null);
		}

        imageView = null;
		titleView = null;
	}

	@Override
	public void disable() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		titleView.setTextColor(Color.DKGRAY);
	}

	@Override
	public void enable() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		titleView.setTextColor(Color.DKGRAY);
	}

	@Override
	public void applyTheme() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		try {
			// If the theme color lookup throws, the error is printed and the title keeps its old
			// color.
			titleView.setTextColor(getContext().getResources().getColorStateList(StringRes.itemTextColor));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isEnabled() {
		return this.isFocusable();
	}

	/**
	 * Each image setter also forces the image visible, so none of them can hide it.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageDrawable(Drawable drawable) {
		imageView.setImageDrawable(drawable);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
		imageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTextColor(int color) {
		titleView.setTextColor(color);
	}

	@Override
	public void setChannelMenuData(ChannelMenuData data) {
	}

	@Override
	public void setFavoriteIconVisibility(int visibility) {

	}

	public void setTextColor(ColorStateList colorList) {
		titleView.setTextColor(colorList);
	}

}

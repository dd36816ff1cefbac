/*
 * Builds a focusable list item with a URL-loaded image, a title and a program line, inflated from
 * one of two layouts by version type. It is its own focus and click listener and forwards both
 * events to the listeners passed to the item setters. It also reports setSelected changes to a
 * ChannelSelectionListener. Each image setter either hides the image for missing input, or shows
 * it and then calls an image-changed hook.
 */
package app.lineup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import app.listener.ChannelSelectionListener;
import app.res.ChannelListLayouts;
import app.res.ResIds;
import version.VersionChecker;

public class SmartImageItemView extends BaseFocusableView {
	private SmartImageView imageView = null;

	private TextView titleView = null;

	private TextView programView = null;

	/**
	 * These fields take the place of the base class fields with the same role. selectionListener
	 * even shares its name, so inside this class that name refers to this field.
	 */
	protected OnFocusChangeListener focusChangeListener = null;
	protected OnClickListener clickListener4 = null;
	protected ChannelSelectionListener selectionListener = null;

	private Context context;

	public int flag = 0;

	public SmartImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");

		int layout = 0;

		// Type 0 picks the primary layout; any other value picks the alternate one.
		if (VersionChecker.getVersionType(getContext()) == 0)
			layout = ChannelListLayouts.smartImageItem;
		else {
			VersionChecker.getVersionType(getContext());
			layout = ChannelListLayouts.smartImageItemAlt;
		}
		View view = inflater.inflate(layout, this);

		this.imageView = ((SmartImageView) view.findViewById(ResIds.itemImage));
		this.titleView = ((TextView) view.findViewById(ResIds.itemTitle));
		this.programView = ((TextView) view.findViewById(ResIds.itemProgram));

		setFocusable(true);
		setClickable(true);
		setFocusableInTouchMode(true);

		setOnFocusChangeListener(this);
		setOnClickListener(this);
	}

	/**
	 * Empty hook that runs after each image actually set, never after the image is hidden.
	 */
	private void onImageChanged() {
	}

	@Override
	public void onClick(View v) {
		if (this.clickListener4 != null)
			this.clickListener4.onClick(v);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (this.focusChangeListener != null)
			this.focusChangeListener.onFocusChange(v, hasFocus);
	}

	public void setImageDrawable(Drawable d) {
		if (d == null) {
			this.imageView.setVisibility(View.GONE);
		} else {
			this.imageView.setVisibility(View.VISIBLE);
			this.imageView.setImageDrawable(d);

			onImageChanged();
		}
	}

	public void setImageResource(int resid) {
		if (resid <= 0) {
			this.imageView.setVisibility(View.GONE);
		} else {
			this.imageView.setVisibility(View.VISIBLE);
			this.imageView.setImageResource(resid);

			onImageChanged();
		}
	}

	public void setImageUrl(String url) {
		// Only strings beginning with http are loaded and anything else hides the image;
		// SmartImageView then loads the picture from the URL.
		if ((url == null) || (url.equals("")) || (!(url.startsWith("http")))) {
			this.imageView.setVisibility(View.GONE);
			return;
		}

		this.imageView.setVisibility(View.VISIBLE);
		this.imageView.setImageUrl(url);

		onImageChanged();
	}

	public void setOnItemClickListener(OnClickListener l) {
		this.clickListener4 = l;
	}

	public void setOnItemFocusChangeListener(OnFocusChangeListener l) {
		this.focusChangeListener = l;
	}

	public void setOnItemSelectedListener(ChannelSelectionListener l) {
		this.selectionListener = l;
	}

	public void setProgram(String program) {
		this.programView.setText(program);
		// Every call, even one with empty text, makes the program line visible.
		this.programView.setVisibility(View.VISIBLE);
	}

	/**
	 * Overrides View.setSelected, so selection changes reach the listener with the new state.
	 */
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (this.selectionListener != null)
			this.selectionListener.onSelectionChanged(selected);
	}

	public void setText(String text) {
		// Null or empty text leaves the previous title in place.
		if ((text == null) || (text.equals("")))
			return;
		this.titleView.setText(text);
	}

	public void setTextColor(int textColor) {
		this.titleView.setTextColor(textColor);
	}
}

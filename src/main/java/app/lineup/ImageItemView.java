/*
 * Builds a focusable list item with an icon and a title, inflated from one of two layouts
 * depending on the version type. It listens to its own focus and click events and forwards them to
 * the listeners passed to the item setters. It reports setSelected changes to a
 * ChannelSelectionListener. The image setters hide the icon for missing input instead of showing
 * an empty slot.
 */
package app.lineup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.ChannelSelectionListener;
import app.res.ChannelListLayouts;
import app.res.ResIds;
import version.VersionChecker;

public class ImageItemView extends BaseFocusableView {

	private View rootView = null;
	private ImageView imageView = null;
	private TextView titleView = null;
	private Context context3;
	/**
	 * These fields shadow the base class listener fields; the overriding setters below write only
	 * here, so the base fields stay null for this view.
	 */
	protected OnFocusChangeListener focusChangeListener = null;
	protected OnClickListener clickListener5 = null;
	protected ChannelSelectionListener selectionListener3 = null;
	public int flag = 0;

	public ImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context3 = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");

		int layout = 0;

		// Type 0 uses the primary item layout; any other value falls back to the alternate layout.
		if (VersionChecker.getVersionType(getContext()) == 0)
			layout = ChannelListLayouts.imageItem;
		else {
			VersionChecker.getVersionType(getContext());
			layout = ChannelListLayouts.imageItemAlt;
		}

		// Inflating with this as root attaches the layout as children, so the lookups below search
		// this view's own subtree.
		this.rootView = inflater.inflate(layout, this);

		this.imageView = ((ImageView) this.rootView.findViewById(ResIds.imageItemIcon));
		this.titleView = ((TextView) this.rootView.findViewById(ResIds.imageItemTitle));

		setFocusable(true);
		setClickable(true);
		setFocusableInTouchMode(true);

		setOnFocusChangeListener(this);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (this.clickListener5 != null)
			this.clickListener5.onClick(v);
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
		}
	}

	/**
	 * Zero or negative ids hide the icon, so 0 can be passed to mean no image.
	 */
	public void setImageResource(int resid) {
		if (resid <= 0) {
			this.imageView.setVisibility(View.GONE);
		} else {
			this.imageView.setVisibility(View.VISIBLE);
			this.imageView.setImageResource(resid);
		}
	}

	public void setImageUrl(String url) {
		// Only strings beginning with http count; null, empty or, for example, a file path hides
		// the icon and returns.
		if ((url == null) || (url.equals("")) || (!(url.startsWith("http")))) {
			this.imageView.setVisibility(View.GONE);
			return;
		}
		this.imageView.setVisibility(View.VISIBLE);
	}

	public void setOnItemClickListener(OnClickListener l) {
		this.clickListener5 = l;
	}

	public void setOnItemFocusChangeListener(OnFocusChangeListener l) {
		this.focusChangeListener = l;
	}

	@Override
	public void setOnItemSelectedListener(ChannelSelectionListener l) {
		this.selectionListener3 = l;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (this.selectionListener3 != null)
			this.selectionListener3.onSelectionChanged(selected);
	}

	public void setText(String text) {
		// Null or empty text is ignored and the previous title stays on screen.
		if ((text == null) || (text.equals("")))
			return;
		this.titleView.setText(text);
	}

	public void setTextColor(int textColor) {
		this.titleView.setTextColor(textColor);
	}
}

/*
 * A focusable row that inflates a program layout into itself, showing a title, a schedule line and
 * a playing icon. The title and schedule are colored together: disable(), enable(), applyTheme()
 * and setTextColor() each apply one color to both. Focusability stands for the enabled state.
 * clear() empties all three widgets so the row can be reused. release() also detaches the icon's
 * drawable and nulls the fields, after which the other methods cannot be used.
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

public class ProgramItemView extends BaseItemView {
	private TextView titleView = null;
	private TextView scheduleView = null;
	private ImageView playingIcon = null;

	public ProgramItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = inflater.inflate(ChannelListLayouts.programItem, this);
		this.titleView = (TextView) layoutView.findViewById(ResIds.programTitle);
		this.scheduleView = (TextView) layoutView.findViewById(ResIds.programSchedule);
		this.playingIcon = (ImageView) layoutView.findViewById(ResIds.programPlayingIcon);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}

    @Override
    public void clear(){
		this.playingIcon.setImageDrawable(null);
		this.scheduleView.setText("");
		this.titleView.setText("");
    }

	@Override
	public void release() {

		if(playingIcon != null){
			// Clearing the callback unhooks the drawable from the icon view before the reference
			// is dropped.
			Drawable drawable = playingIcon.getDrawable();
			if(drawable != null){
				drawable.setCallback(null);
			}
			playingIcon.setImageDrawable(null);
		}

        this.playingIcon = null;
		this.scheduleView = null;
		this.titleView = null;
	}

	@Override
	public void disable() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		titleView.setTextColor(Color.DKGRAY);
		scheduleView.setTextColor(Color.DKGRAY);
	}

	@Override
	public void enable() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		titleView.setTextColor(Color.DKGRAY);
		scheduleView.setTextColor(Color.DKGRAY);
	}

	@Override
	public void applyTheme() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		try {
			// Both text views share one color state list. If the lookup throws, the error is
			// printed and neither view changes.
			ColorStateList cl = getContext().getResources().getColorStateList(StringRes.itemTextColor);
			titleView.setTextColor(cl);
			scheduleView.setTextColor(cl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isEnabled() {
		return this.isFocusable();
	}

	public void setProgramPlayingIconResource(int resId){
		// Only the image changes; the icon's visibility is left as the layout set it.
		playingIcon.setImageResource(resId);
	}

	@Override
	public void setChannelMenuData(ChannelMenuData data){
	}

	@Override
	public void setFavoriteIconVisibility(int visibility){}

	public void setProgramSchedule(String text) {
		scheduleView.setText(text);
	}

	public void setProgramTitle(String text) {
		titleView.setText(text);
	}

	@Override
	public void setTextColor(int color) {
		titleView.setTextColor(color);
		scheduleView.setTextColor(color);
	}

}

/*
 * Focusable tile that shows an icon, an optional promotion icon, a title and an optional ad view
 * inside a layout chosen by a style number. The constructor reads the style attribute and inflates
 * that layout, or the default one when the attribute is absent; setStyle can later tear it down
 * and inflate another, and bindViews re-finds the child views each time. The tile registers itself
 * as its own click and focus listener, then forwards each event to clickListener and
 * focusChangeListener, which it inherits. On focus it brings itself to the front, switches the
 * content padding and scrolls a long title as a marquee.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normedex.lib.view.DimenIds;
import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.ResourceIds;
import com.normedex.lib.view.StyleableAttrs;
import com.loopj.android.image.SmartImageView;

import card.ContentDetailBaseView;

public class FreeVideoBox extends ContentDetailBaseView {

	private Context context = null;
	private View contentView = null;
	private RelativeLayout contentContainer = null;
	private RelativeLayout adContainer = null;
	private ViewGroup adViewGroup = null;
	private SmartImageView iconImage = null;
	private SmartImageView promoteIconImage = null;
	private TextView titleView = null;
	/**
	 * Padding in pixels; 10 and 0 stay in effect only when ensureViewInflated supplies the default
	 * layout, since inflateStyle loads both from dimension resources.
	 */
	private int normalPadding = 10;
	private int focusedPadding = 0;
	private final int minIconSize = 0;
	private final int maxIconSize = 0;
	private final String defaultTitle = "";
	private final String defaultUrl = "";
	public int adIndex = 0;
	public int boxIndex = 0;
	public boolean isTopRow = false;
	public boolean isBottomRow = false;
	public boolean showIcon = false;
	public boolean showPromoteIcon = false;

	private final Handler handler = new Handler();
	
	/**
	 * Fallback after attribute reading: inflates the default layout only if no style attribute
	 * already did.
	 */
	private void ensureViewInflated()
	{
		if( contentView == null )
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			contentView = inflater.inflate( LayoutIds.free_video_box , this );
			bindViews();
			contentView.invalidate();
		}
	}
	
	/**
	 * Must run after every inflation, because the old children are removed and the cached fields
	 * would otherwise point at detached views; END ellipsis is the unfocused default.
	 */
	private void bindViews()
	{
		contentContainer = (RelativeLayout)contentView.findViewById( ResourceIds.free_video_box_content );
		adContainer = (RelativeLayout)contentView.findViewById( ResourceIds.free_video_box_ad_container );
		iconImage = (SmartImageView)contentView.findViewById( ResourceIds.free_video_box_icon );
		titleView = (TextView)contentView.findViewById( ResourceIds.free_video_box_title );
		titleView.setEllipsize( TextUtils.TruncateAt.END );
		promoteIconImage = (SmartImageView)contentView.findViewById( ResourceIds.free_video_box_promote_icon );

		setFocusable( true );
		setClickable( true );
		setFocusableInTouchMode( true );

		// The tile is its own listener; outside listeners are reached through the forwarding in
		// onClick and onFocusChange.
		setOnFocusChangeListener( this );
		setOnClickListener( this );
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		// Returning false consumes nothing, so the touch event continues to normal handling.
		return false;
	}
	
	@Override
	public void onClick(View view) 
	{
		// The ad view gets the click first, then the outside listener, which receives this tile as
		// the view.
		if( adViewGroup != null )
		{
			adViewGroup.performClick();
		}

		if( clickListener != null )
		{
			clickListener.onClick( view );
		}
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		// The outside listener runs before the focus visuals change.
		if( focusChangeListener != null )
		{
			focusChangeListener.onFocusChange(view, hasFocus);
		}
		
		if( hasFocus )
		{
			// Moves the tile to the top of its parent's drawing order so neighbours don't cover
			// the focused look; a TextView only scrolls a marquee while selected, so MARQUEE is
			// paired with setSelected(true) and both are reversed on blur.
			this.bringToFront();
			titleView.setSelected(true);
			titleView.setEllipsize( TextUtils.TruncateAt.MARQUEE );
			contentContainer.setPadding( focusedPadding, focusedPadding, focusedPadding, focusedPadding );
		}
		else
		{
			titleView.setEllipsize( TextUtils.TruncateAt.END );
			titleView.setSelected(false);
			contentContainer.setPadding( normalPadding, normalPadding, normalPadding, normalPadding );
		}
	}

	private void inflateStyle(int style)
	{
		if( contentView != null )
		{
			// Removes the old children so two layouts are never attached at once; the new
			// adContainer starts empty while adViewGroup still refers to the previous ad view
			// until setAdViewGroup is called again.
			removeAllViews();
			contentView.destroyDrawingCache();
			contentView = null;
		}
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
		switch( style )
		{
		// Unknown style numbers take this path along with 1; styles 1 to 3 use the standard
		// padding dimensions and 4 to 6 the alt ones, which getDimension gives in pixels and the
		// cast truncates, e.g. 12.6 becomes 12.
		default:
		case 1:
			contentView = inflater.inflate( LayoutIds.free_video_box , this );
			normalPadding = (int)(context.getResources().getDimension( DimenIds.free_video_box_padding ));
			focusedPadding = (int)(context.getResources().getDimension( DimenIds.free_video_box_focused_padding ));
			bindViews();
			contentView.invalidate();
			break;
			
		case 2:
			contentView = inflater.inflate( LayoutIds.free_video_box_style2 , this );
			normalPadding = (int)(context.getResources().getDimension( DimenIds.free_video_box_padding ));
			focusedPadding = (int)(context.getResources().getDimension( DimenIds.free_video_box_focused_padding ));
			bindViews();
			contentView.invalidate();
			break;
			
		case 3:
			contentView = inflater.inflate( LayoutIds.free_video_box_style3 , this );
			normalPadding = (int)(context.getResources().getDimension( DimenIds.free_video_box_padding ));
			focusedPadding = (int)(context.getResources().getDimension( DimenIds.free_video_box_focused_padding ));
			bindViews();
			contentView.invalidate();
			break;
			
		case 4:
			contentView = inflater.inflate( LayoutIds.free_video_box_style4 , this );
			normalPadding = (int)(context.getResources().getDimension( DimenIds.free_video_box_padding_alt ));
			focusedPadding = (int)(context.getResources().getDimension( DimenIds.free_video_box_focused_padding_alt ));
			bindViews();
			contentView.invalidate();
			break;
			
		case 5:
			contentView = inflater.inflate( LayoutIds.free_video_box_style5 , this );
			normalPadding = (int)(context.getResources().getDimension( DimenIds.free_video_box_padding_alt ));
			focusedPadding = (int)(context.getResources().getDimension( DimenIds.free_video_box_focused_padding_alt ));
			bindViews();
			contentView.invalidate();
			break;
			
		case 6:
			contentView = inflater.inflate( LayoutIds.free_video_box_style6 , this );
			normalPadding = (int)(context.getResources().getDimension( DimenIds.free_video_box_padding_alt ));
			focusedPadding = (int)(context.getResources().getDimension( DimenIds.free_video_box_focused_padding_alt ));
			bindViews();
			contentView.invalidate();
			break;
		}
	}
	
	private void readAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = getContext().obtainStyledAttributes( attrs,  StyleableAttrs.FreeVideoBox) ;
		final int N = a.getIndexCount();
		
		for( int i = 0; i < N; ++i )
		{
			int attr = a.getIndex( i );
			// The first style attribute found triggers inflation and ends the loop.
			if( attr == StyleableAttrs.FreeVideoBox_style )
			{
				inflateStyle( a.getInt( attr, 1 ) );
				break;
			}
		}
		// Covers construction without a style attribute, so the child views exist before any
		// setter is called.
		ensureViewInflated();
	}
	
	public FreeVideoBox(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		readAttributes(context, attrs);
	}
	
	public void setIconResource(int resId)
	{
		iconImage.setImageResource(resId);
	}
	
	public void setIconDrawable(Drawable drawable)
	{
		iconImage.setImageDrawable(drawable);
	}
	
	public void setIconUrl(String iconUrl)
	{
		// Clearing first keeps the previous image from showing while the new URL loads.
		iconImage.setImageDrawable(null);
		iconImage.setImageUrl(iconUrl);
	}
	
	public void setPromoteIconResource(int resId)
	{
		promoteIconImage.setImageResource(resId);
	}
	
	public void setPromoteIconDrawable(Drawable drawable)
	{
		promoteIconImage.setImageDrawable(drawable);
	}
	
	public void setPromoteIconUrl(String iconUrl)
	{
		// Same clearing as setIconUrl, for the promotion icon.
		promoteIconImage.setImageDrawable(null);
		promoteIconImage.setImageUrl(iconUrl);
	}
	
	
	/**
	 * Replaces the whole layout; title, icons and ad view set before must be set again afterwards.
	 */
	public void setStyle(int style)
	{
		inflateStyle(style);
	}

	public void setTitle(String title) 
	{
		titleView.setText(title);
	}
	
	public void setTitleVisible(int visible)
	{
		titleView.setVisibility(visible);
	}
	
	public RelativeLayout getAdContainer()
	{
		return adContainer;
	}
	
	public void setAdViewGroup(ViewGroup viewGroup)
	{
		// Null is ignored and keeps the current ad view; if the layout has no ad container,
		// nothing changes, including the stored adViewGroup.
		if (viewGroup == null) {
			return ;
		}
		
		if (adContainer != null) {
			adViewGroup = viewGroup;
			// Clearing first keeps at most one ad view in the container.
			adContainer.removeAllViews();
			adContainer.addView(viewGroup);
		}
	}
	
	public ViewGroup getAdViewGroup()
	{
		return adViewGroup;
	}
}

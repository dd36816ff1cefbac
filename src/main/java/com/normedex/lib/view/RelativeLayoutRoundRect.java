/*
 * Gives a RelativeLayout a rounded-rectangle background whose border changes with focus and
 * selection. initialize reads the display metrics once, scales the corner radius and minimum size
 * by the density, then calls setTransparent. setTransparent builds normal, focused and selected
 * RoundRectBorderDrawables and wraps them in three StateListDrawables. setFocusBackground and
 * setSelected swap between those lists. Every background passes through setButtonBackground, which
 * may replace it with a fixed resource and picks the setter by SDK level.
 */
package com.normedex.lib.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import app.config.BuildInfo;
import version.VersionChecker;

public class RelativeLayoutRoundRect extends RelativeLayout{
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * These three are rebuilt by every setTransparent call, and they stay null until initialize
	 * has run it.
	 */
	StateListDrawable normalBackground;
	StateListDrawable focusedBackground;
	StateListDrawable selectedBackground;

	private final int normalStrokeWidth = 4;
	private final int focusedStrokeWidth = 4;
	private final int selectedStrokeWidth = 4;
	private final int normalLightFillColor = 0xAA24062C;
	private final int lightShadowColor1 = 0x0024062C;
	private final int normalDarkFillColor = 0xFF24062C;
	private final int normalStrokeColor = 0xFF7E56C5;
	private final int focusedLightFillColor = 0xAA24062C;
	private final int lightShadowColor2 = 0x0024062C;
	private final int focusedDarkFillColor = 0xFF24062C;
	private final int focusStrokeColor = 0xFFFFFF00;
	private final int altLightFillColor = 0xAA24062C;
	private final int lightShadowColor3 = 0x0024062C;
	private final int altDarkFillColor = 0xFF24062C;
	private final int selectedStrokeColor = 0xFF669900; 
	private final int selectedLightFillColor = 0xAA24062C;
	private final int selectedDarkFillColor = 0xFF24062C; 
	private final int altNormalStrokeColor = 0xFF745C90;
	private final int lightFillColor5 = 0xAA24062C;
	private final int darkFillColor5 = 0xFF24062C; 
	private final int focusStrokeColor2 = 0xFFFFFF00;
	private final int lightFillColor6 = 0xAA24062C;
	private final int darkFillColor6 = 0xFF24062C; 
	private final int selectedStrokeColor2 = 0xFF669900;

	private boolean isFullHd = false;

	private Context context = null;

	private int cornerRadius = 22;
	float density = 1;
	int sdkVersion = 0;

	/**
	 * 生成 state drawable
	 * 
	 * @param normal 平常的drawable
	 * @param pressed 點下去的drawable, 可搭配Press變透明color.TRANSPARENT
	 * @param focused 焦點的drawable
	 */
	public static StateListDrawable createStateDrawable(Context context, Drawable normal, Drawable pressed, Drawable focused, Drawable selected) {
		// A StateListDrawable uses the first entry whose states all match, so the order matters.
		// An enabled, focused view gets focused, and an enabled, unfocused one gets normal. The
		// focused-only and window-focused entries are reached only when the view is disabled, and
		// the empty set is the fallback.
		StateListDrawable sd = new StateListDrawable();
		sd.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
		sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
		sd.addState(new int[] { android.R.attr.state_enabled }, normal);
		sd.addState(new int[] { android.R.attr.state_focused }, focused);
		sd.addState(new int[] { android.R.attr.state_window_focused }, selected);
		sd.addState(new int[] {}, normal); // for normal
		return sd;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBtnBackground(Drawable drawable) {
		this.setBackground(drawable);
	}
	@SuppressWarnings("deprecation")
	private void setBtnBackgroundDrawable(Drawable drawable) {
		this.setBackgroundDrawable(drawable);
	}

	public RelativeLayoutRoundRect(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize(context);
	}

	private void initialize(Context context) {
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		this.context = context;

		this.density = this.getResources().getDisplayMetrics().density;

		this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		this.screenHeight = this.getResources().getDisplayMetrics().heightPixels;

		// A 1920 by 1080 screen at density 2 is treated as full HD and scaled by 1.5, so the
		// radius becomes 33 px, the minimum size 75 px and a 4 px stroke 6 px. Any other screen
		// uses its own density, so density 1 gives 22, 50 and 4.
		if(this.density == 2 && screenWidth == 1920 && screenHeight == 1080){
			this.isFullHd = true;
		}
		else{
			this.isFullHd = false;
		}

		if(this.isFullHd){
			this.density = 1.5f;
		}

		// The radius is scaled only here, and initialize runs once from the constructor, so later
		// setTransparent calls reuse the scaled value.
		this.cornerRadius = (int)(this.cornerRadius * this.density);

		this.setMinimumHeight((int)(50 * this.density));
		this.setMinimumWidth((int)(50 * this.density));

		this.setPadding(0, 0, 0, 0);
		// This must come after density and cornerRadius are scaled, because the drawables built
		// there read both.
		setTransparent(false);
	}


	/**
	 * Fills a shape and then strokes it in a second color. The stroke width is multiplied by the
	 * outer view's density when the drawable is built.
	 */
	public class RoundRectBorderDrawable extends ShapeDrawable {
		private final Paint fillPaint, strokePaint;
		private int strokeWidth = 0;

		public RoundRectBorderDrawable(Shape s, int color, int strokeColor, int strokeWidth) {
			super(s);
			this.strokeWidth = (int)(strokeWidth * density);

			// This is the paint that will be used to draw the inside color of the rect.
			fillPaint = new Paint(getPaint());
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(color);

			// This is the paint that will be used to draw the stroke,
			// based on the fill paint with a different style and color.
			strokePaint = new Paint(fillPaint);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(this.strokeWidth);
			strokePaint.setColor(strokeColor);
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			// The shape is sized to the drawable's bounds, and the canvas is already translated to
			// their top-left corner.
			shape.resize(getBounds().width(), getBounds().height());
			shape.draw(canvas, fillPaint);

			// Inset the shape by half the stroke width so the whole stroke stays inside the bounds.
			Matrix matrix = new Matrix();
			// With a 6 px stroke on 200 by 100 bounds, the path runs from 3,3 to 197,97, and the
			// centered stroke just reaches 0 and 200. Integer division rounds the inset down for
			// odd widths, so 5 gives 2.
			matrix.setRectToRect(
					new RectF(0, 0, getBounds().width(), getBounds().height()),
					new RectF(
							strokeWidth / 2, 
							strokeWidth / 2, 
							getBounds().width() - strokeWidth / 2, 
							getBounds().height() - strokeWidth / 2), 
					Matrix.ScaleToFit.FILL);

			// The matrix scales the canvas rather than the shape, so the corner radii shrink
			// slightly along with the path.
			canvas.concat(matrix);
			shape.draw(canvas, strokePaint);
		}
	}

	/**
	 * When BuildInfo.isFreeTv() is true, the given drawable is ignored, and one resource stands in
	 * for the normal, focused and selected looks.
	 */
	public void setButtonBackground(Drawable drawable){
		if(BuildInfo.isFreeTv()){
			drawable = getResources().getDrawable(DrawableRes.freeTvButtonBackground);
		}
		// setBackground is only available from Jelly Bean on, so older devices use the deprecated
		// setBackgroundDrawable.
		if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
			setBtnBackgroundDrawable(drawable);
		} else {
			setBtnBackground(drawable);
		}
	}

	public void setFocusBackground(boolean isFocused){
		setButtonBackground(isFocused ? this.focusedBackground : this.normalBackground);
	}

	@Override
	public void setSelected(boolean selected){
		setButtonBackground(selected ? this.selectedBackground : this.normalBackground);
		super.setSelected(selected);
	}


	/**
	 * trans must be non-null, since the branches below unbox it.
	 */
	public void setTransparent(Boolean trans){		
		final float[] outerCornerRadius = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
		final float[] innerCornerRadius = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };

		// A null inset means the shape has no inner hole, so it is a solid rounded rectangle with
		// the same radius at all four corners.
		RoundRectShape rr = new RoundRectShape(outerCornerRadius, null, innerCornerRadius);

		//Custom drawable to support strokes.
		RoundRectBorderDrawable normal,focused,selected;

		// Any non-zero version uses the alt fill colors with altNormalStrokeColor as the normal
		// border, while version 0 uses normalStrokeColor for it. trans picks the fills with alpha
		// 0xAA over the opaque 0xFF ones.
		if(VersionChecker.getVersion(this.context) != 0){
			int versionId = VersionChecker.getVersion(this.context);
			if(versionId == 1) 
			{
				if(trans){
					normal = new RoundRectBorderDrawable(
							rr, 
							altLightFillColor,//fillPaint
							altNormalStrokeColor,//strokePaint
							normalStrokeWidth);

					focused = new RoundRectBorderDrawable(
							rr, 
							altLightFillColor,//fillPaint
							focusStrokeColor,//strokePaint
							focusedStrokeWidth);

					selected = new RoundRectBorderDrawable(
							rr, 
							altLightFillColor,//fillPaint
							selectedStrokeColor,//strokePaint
							selectedStrokeWidth);
				}
				else{
					normal = new RoundRectBorderDrawable(
							rr, 
							altDarkFillColor,//fillPaint
							altNormalStrokeColor,//strokePaint
							normalStrokeWidth);

					focused = new RoundRectBorderDrawable(
							rr, 
							altDarkFillColor,//fillPaint
							focusStrokeColor,//strokePaint
							focusedStrokeWidth);

					selected = new RoundRectBorderDrawable(
							rr, 
							altDarkFillColor,//fillPaint
							selectedStrokeColor,//strokePaint
							selectedStrokeWidth);
				}
			}
			else{
				if(trans){
					normal = new RoundRectBorderDrawable(
							rr, 
							altLightFillColor,//fillPaint
							altNormalStrokeColor,//strokePaint
							normalStrokeWidth);

					focused = new RoundRectBorderDrawable(
							rr, 
							altLightFillColor,//fillPaint
							focusStrokeColor,//strokePaint
							focusedStrokeWidth);

					selected = new RoundRectBorderDrawable(
							rr, 
							altLightFillColor,//fillPaint
							selectedStrokeColor,//strokePaint
							selectedStrokeWidth);
				}
				else{
					normal = new RoundRectBorderDrawable(
							rr, 
							altDarkFillColor,//fillPaint
							altNormalStrokeColor,//strokePaint
							normalStrokeWidth);

					focused = new RoundRectBorderDrawable(
							rr, 
							altDarkFillColor,//fillPaint
							focusStrokeColor,//strokePaint
							focusedStrokeWidth);

					selected = new RoundRectBorderDrawable(
							rr, 
							altDarkFillColor,//fillPaint
							selectedStrokeColor,//strokePaint
							selectedStrokeWidth);
				}
			}
		}else{

			if(trans){
				normal = new RoundRectBorderDrawable(
						rr, 
						normalLightFillColor,//fillPaint
						normalStrokeColor,//strokePaint
						normalStrokeWidth);

				focused = new RoundRectBorderDrawable(
						rr, 
						focusedLightFillColor,//fillPaint
						focusStrokeColor,//strokePaint
						focusedStrokeWidth);

				selected = new RoundRectBorderDrawable(
						rr, 
						selectedLightFillColor, //fillPaint
						selectedStrokeColor,//strokePaint
						selectedStrokeWidth);
			}
			else{
				normal = new RoundRectBorderDrawable(
						rr, 
						normalDarkFillColor,//fillPaint
						normalStrokeColor,//strokePaint
						normalStrokeWidth);

				focused = new RoundRectBorderDrawable(
						rr, 
						focusedDarkFillColor,//fillPaint
						focusStrokeColor,//strokePaint
						focusedStrokeWidth);

				selected = new RoundRectBorderDrawable(
						rr, 
						selectedDarkFillColor, //fillPaint
						selectedStrokeColor,//strokePaint
						selectedStrokeWidth);
			}
		}


		// normalBackground shows the focused border when the view is enabled and focused.
		// focusedBackground shows it in every state. selectedBackground shows the selected border
		// unless the view is focused.
		normalBackground = createStateDrawable(this.context, normal, null, focused, null);
		focusedBackground = createStateDrawable(this.context, focused, null, focused, null);
		selectedBackground = createStateDrawable(this.context, selected, null, focused, null);

		// The normal set is applied at once, so this call replaces any focus or selection look
		// until setFocusBackground or setSelected runs again.
		setButtonBackground(normalBackground);
	}
}

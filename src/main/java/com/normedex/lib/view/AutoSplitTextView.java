package com.normedex.lib.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that, when auto split is on, breaks its text into lines by width, one character at a
 * time, so mixed Chinese and Latin text fills each line instead of wrapping at word boundaries.
 */
public class AutoSplitTextView extends TextView {
	private boolean autoSplitForcedEnabled = false;
	private CharSequence originalText;
	private String splitTextApplied;

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoSplitForcedEnabled(boolean enabled) {
		this.autoSplitForcedEnabled = enabled;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// At most a given width (wrap_content), the measured width is that of the text already split.
		int width = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? MeasureSpec.getSize(widthMeasureSpec) : getMeasuredWidth()) - getPaddingLeft() - getPaddingRight();
		CharSequence current = getText();
		if (splitTextApplied == null || !splitTextApplied.equals(current.toString())) {
			originalText = current;
			splitTextApplied = null;
		}
		String split = null;
		if (autoSplitForcedEnabled && width > 0 && !TextUtils.isEmpty(originalText)) {
			String text = originalText.toString();
			split = splitText(text, getPaint(), width);
			if (split.equals(text)) {
				split = null;
			}
		}
		if (!TextUtils.equals(split, splitTextApplied)) {
			splitTextApplied = split;
			setText(split != null ? split : originalText);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private static String splitText(String text, Paint paint, float width) {
		StringBuilder out = new StringBuilder();
		for (String line : text.replaceAll("\r", "").split("\n", -1)) {
			if (out.length() > 0) {
				out.append('\n');
			}
			float lineWidth = 0;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				float w = paint.measureText(String.valueOf(c));
				if (lineWidth + w > width && lineWidth > 0) {
					out.append('\n');
					lineWidth = 0;
				}
				out.append(c);
				lineWidth += w;
			}
		}
		return out.toString();
	}
}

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
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		if (autoSplitForcedEnabled && width > 0 && !TextUtils.isEmpty(getText())) {
			String text = getText().toString();
			String split = splitText(text, getPaint(), width);
			if (!split.equals(text)) {
				setText(split);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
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

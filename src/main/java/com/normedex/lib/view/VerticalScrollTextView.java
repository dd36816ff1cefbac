/*
 * Shows a string as a vertical ticker: the text is cut into pieces that each fit on one line, and
 * a ViewFlipper slides them up one after another. setText first adds a single measuring item. On
 * that item's first layout it trims the text until it fits, splits the text into equal chunks and
 * replaces the flipper's children with one TextView per chunk. startScrolling starts flipping one
 * second later; if the chunks are not built yet, it sets flipPending so the layout callback starts
 * flipping. Text color and size set on the view apply to existing chunks and to chunks built
 * later.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

public class VerticalScrollTextView extends LinearLayout {

	private final String tag = "VerticalScrollTextView";
	private Context context = null;
	private ViewFlipper flipper = null;
	private ArrayList<TextView> textViews = null;
	/**
	 * Length in ms of both slide animations; setDuration ignores values above 2800.
	 */
	private int duration = 500;
	private boolean flipPending = false;//用以解決textViews沒有完全建立, 卻接到外部要startScrolling的呼叫
	private int position = 0;
	private float textSize = 25f;
	/**
	 * Only when true is textSize applied to chunk views, so the value read from resources in init
	 * takes effect only after setTextSize has been called.
	 */
	private boolean textSizeSet = false;
	private int textColor = Color.WHITE;
	private int gravity = Gravity.CENTER_VERTICAL;
	/**
	 * Bound to the main Looper, so flipRunnable always runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable flipRunnable = new Runnable() {
		@Override
		public void run() {
			// Jumps to the second chunk with the slide animations, then lets the flipper advance
			// on its own interval; startScrolling posts this only when there are at least two
			// chunks.
			flipper.setDisplayedChild(1);
			flipper.startFlipping();
		}
	};

	public VerticalScrollTextView(Context context, AttributeSet ats) {
		super(context, ats);
		init(context);
	}

	/**
	 * textViews is replaced by a new list, so code still holding the old list sees it empty.
	 */
	private void clearViews() {
		flipper.removeAllViews();
		if (textViews != null)
			textViews.clear();
		textViews = new ArrayList<TextView>();
	}

	private Animation createInAnimation(int duration) {

		Animation animation = null;

		// Starts one own height below and ends in place, so the incoming chunk enters from the
		// bottom.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
			Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(duration);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(LayoutIds.VERTICAL_SCROLL_TEXT_LAYOUT,
			this);
		flipper = (ViewFlipper) view
			.findViewById(ResourceIds.VIEW_FLIPPER);
		flipper.setInAnimation(createInAnimation(duration));
		flipper.setOutAnimation(createOutAnimation(duration));
		textSize = this.getResources().getDimension(DimenIds.TEXT_SIZE);
	}

	private boolean isTooWide(TextView tv, String str) {
		float strPixels = tv.getPaint().measureText(str);
		int padding = this.getPaddingLeft() + this.getPaddingRight();
		// The cast applies to the dimension before the arithmetic: 20.5 px becomes 20, and 20 * 3
		// / 2 = 30 px reserved.
		int itemPadding = (int) this.getResources().getDimension(
			DimenIds.ITEM_PADDING) * 3 / 2;
		// Uses the item's measured width, so the result means something only after layout, which
		// is why setText calls it from a global layout listener.
		return strPixels >= tv.getMeasuredWidth() - padding - itemPadding;
	}

	private Animation createOutAnimation(int duration) {
		// Moves up by one own height, so the outgoing chunk leaves through the top.
		Animation animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		animation.setDuration(duration);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	// 將字串轉換為切割陣列
	private ArrayList<String> splitIntoChunks(String str, int chunkSize) {
		// Whole chunks come first, then any remainder: 'abcdefg' with size 3 gives abc, def and g,
		// and a string shorter than chunkSize comes back whole. A chunkSize of 0 would divide by
		// zero; both callers pass at least 1.
		int chunkCount = str.length() / chunkSize;
		ArrayList<String> chunks = new ArrayList<String>();
		int endIndex = 0;
		for (int i = 0; i < chunkCount; i++) {
			int startIndex = i * chunkSize;
			endIndex = startIndex + chunkSize;
			chunks.add(str.substring(startIndex, endIndex));
		}
		try {
			String str_left = str.substring(endIndex);
			if (str_left != null && !str_left.equals("")) {
				chunks.add(str_left);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chunks;
	}

	public void reset() {
		handler.removeCallbacks(flipRunnable);
		// Animations are cleared so the jump back to the first chunk happens without a slide, then
		// restored for the next scroll.
		flipper.setInAnimation(null);
		flipper.setOutAnimation(null);
		int position = flipper.getDisplayedChild();
		flipper.stopFlipping();
		if (position != 0) {
			flipper.setDisplayedChild(0);
		}
		flipper.setInAnimation(createInAnimation(duration));
		flipper.setOutAnimation(createOutAnimation(duration));
		flipper.stopFlipping();
	}

	public boolean startScrolling() {
		handler.removeCallbacks(flipRunnable);
		// No chunks yet (setText still waiting for layout, or empty text): the request is kept in
		// flipPending for the layout callback and false is returned. A single chunk never scrolls.
		if (textViews == null || textViews.isEmpty()) {
			flipPending = true;
			return false;
		} else if (textViews.size() == 1)
			return false;
		else
			flipPending = false;
		handler.removeCallbacks(flipRunnable);
		handler.postDelayed(flipRunnable, 1000);
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {

		try {
			try {
				super.onDetachedFromWindow();

			} catch (IllegalArgumentException e) {

				// An IllegalArgumentException from the superclass only stops the flipper; every
				// other exception, including one thrown here, is dropped.
				flipper.stopFlipping();
			}
		} catch (Exception e) {
		}
	}

	public void setDuration(int duration) {
		if (duration > 2800)
			return;
		this.duration = duration;
		flipper.setInAnimation(createInAnimation(duration));
		// Only the slide length changes, not the flipper's interval between chunks.
		flipper.setOutAnimation(createOutAnimation(this.duration));
	}

	public void setText(String text) {
		clearViews();
		// Null or empty text leaves the flipper empty; a later startScrolling then only sets
		// flipPending.
		if (null == text || text.equals(""))
			return;

		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final TextView item = (TextView) inflater.inflate(
			LayoutIds.SCROLL_TEXT_ITEM_LAYOUT, null);
		item.setText(text);
		int itemPadding = (int) this.getResources().getDimension(
			DimenIds.ITEM_PADDING);
		item.setPadding(itemPadding, 0, itemPadding, 0);
		item.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed first so the split runs once per setText, not on every later layout
					// pass.
					item.getViewTreeObserver()
						.removeOnGlobalLayoutListener(this);
					LayoutInflater itemInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					String remainTxtStr = text;
					int defaultLength = remainTxtStr.length();
					int len = defaultLength;
					int index = 0;
					// shorten the text until it fits on one line
					while (isTooWide(item, remainTxtStr) && index < len) {
						// index < len stops the loop at the text length, so text that is too wide
						// even at one character ends empty and returns below.
						remainTxtStr = remainTxtStr.substring(0,
							remainTxtStr.length() - 1);
						index++;
					}
					if (remainTxtStr.length() <= 0)
						return;
					// When trimming was needed, the chunk size is one less than the fitted length
					// as a margin: 30 characters with 12 fitting give chunks of 11, 11 and 8.
					ArrayList<String> contentArray;
					// whole text fits on one line
					if (remainTxtStr.length() == defaultLength) {
						contentArray = splitIntoChunks(text, remainTxtStr.length());
					} else
						contentArray = splitIntoChunks(text, Math.max(1, remainTxtStr.length() - 1));

					if (contentArray == null || contentArray.isEmpty()) {
						return;
					}
					// Drops the measuring item; clearViews in setText already emptied textViews,
					// so both now hold only the new chunks.
					flipper.removeAllViews();
					TextView currentTextView = null;

					for (String content : contentArray) {
						currentTextView = (TextView) itemInflater.inflate(
							LayoutIds.SCROLL_TEXT_ITEM_LAYOUT, null);
						currentTextView.setText(content);
						currentTextView.setGravity(gravity);
						currentTextView.setTextColor(textColor);
						if (textSizeSet)
							currentTextView.setTextSize(textSize);
						textViews.add(currentTextView);
						flipper.addView(currentTextView);
					}
					// A startScrolling call made before the chunks existed starts flipping here at
					// once, without the one-second delay or the jump to the second chunk.
					if (flipPending) {
						flipPending = false;
						if (textViews.size() == 1)
							return;
						flipper.startFlipping();
					}
				}
			});
		flipper.addView(item);
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		if (textViews == null || textViews.isEmpty())
			return;
		TextView currentTextView = null;
		for (int i = 0; i < textViews.size(); i++) {
			currentTextView = textViews.get(i);
			currentTextView.setTextColor(this.textColor);
		}
	}

	/**
	 * TextView.setTextSize(float) reads the value as sp; the value is stored for chunks built
	 * later and applied to the current ones.
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		this.textSizeSet = true;
		if (textViews == null || textViews.isEmpty())
			return;
		TextView currentTextView = null;
		for (int i = 0; i < textViews.size(); i++) {
			currentTextView = textViews.get(i);
			currentTextView.setTextSize(this.textSize);
		}
	}
}

/*
 * Makes a RelativeLayout act as a remote-friendly list item: D-pad center and Enter key presses
 * become clicks. It holds the listener, intent and flag fields that subclasses fill. Subclasses
 * register themselves as their own focus and click listener and replace the setters below to route
 * events to their own fields.
 */
package app.lineup;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.listener.ChannelSelectionListener;

public abstract class BaseFocusableView extends RelativeLayout implements View.OnFocusChangeListener,
		View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
	protected boolean enabled = false;
	protected boolean focused = false;
	protected OnFocusChangeListener focusListener = null;
	protected OnClickListener clickListener = null;
	protected ChannelSelectionListener selectionListener = null;
	protected Intent clickIntent = null;
	protected int flags = 0;
	protected View anchorView = null;

	protected Context context;

	public BaseFocusableView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key-up is not consumed, so only the key-down of a press acts; a held key that repeats
		// key-down events clicks again on each repeat.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			return false;
		}

		// DPAD center and enter act as a click
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			performClick();

			return true;
		} else {
			// Other keys, such as the D-pad arrows, go to the layout so normal focus movement
			// still works.
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Returning false leaves long presses and touches unconsumed, so the default view handling
	 * still runs.
	 */
	public boolean onLongClick(View v) {
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void setOnClickIntent(Intent intent) {
		this.clickIntent = intent;
	}

	public void setOnItemClickListener(OnClickListener l) {
		this.clickListener = l;
	}

	public void setOnItemFocusChangeListener(OnFocusChangeListener l) {
		this.focusListener = l;
	}

	public void setOnItemSelectedListener(ChannelSelectionListener l) {
		this.selectionListener = l;
	}
}

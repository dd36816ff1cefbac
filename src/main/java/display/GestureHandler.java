/*
 * Touch listener that feeds events to a GestureDetector and turns them into abstract swipe, tap,
 * double-tap and long-press callbacks for subclasses. Each callback receives the view given to the
 * constructor, not the view the touch arrived on.
 */
package display;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class GestureHandler implements View.OnTouchListener {

	private final View view;
	private final GestureDetector gestureDetector;

	public GestureHandler(Context context, View v) {
		gestureDetector = new GestureDetector(context, new SimpleGestureListener());
		view = v;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public abstract void onSwipeRight(View view);

	public abstract void onSwipeLeft(View view);

	public abstract void onSwipeUp(View view);

	public abstract void onSwipeDown(View view);

	private final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent motionEvent) {
			onDoubleTapped(view);
			return super.onDoubleTap(motionEvent);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the gesture from its first touch so the detector keeps
			// receiving the rest of it.
			return true;
		}

		/**
		 * Picks the dominant axis, then requires both distance and speed above 100 on that axis.
		 * For example a drag of 150 px right and 40 px down at 300 px/s reports a right swipe,
		 * while 80 px reports nothing. The fling is reported consumed whenever no exception
		 * occurs, even if no swipe fired.
		 */
		@Override
		public boolean onFling(MotionEvent first, MotionEvent second, float velocityX, float velocityY) {
			boolean isConsumed = false;
			try {

				float diffY = second.getY() - first.getY();
				float diffX = second.getX() - first.getX();

				if (Math.abs(diffX) > Math.abs(diffY)) {

					if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
						if (diffX > 0) {
							onSwipeRight(view);
						} else {
							onSwipeLeft(view);
						}
					}

				} else {

					if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {

						if (diffY > 0) {
							onSwipeDown(view);
						} else {
							onSwipeUp(view);
						}

					}
				}

				isConsumed = true;
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			return isConsumed;
		}

		@Override
		public void onLongPress(MotionEvent motionEvent) {
			onLongPressed(view);
			super.onLongPress(motionEvent);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
			onSingleTap(view);
			return super.onSingleTapConfirmed(motionEvent);
		}

	}

	public abstract void onSingleTap(View view);

	public abstract void onDoubleTapped(View view);

	public abstract void onLongPressed(View view);

}

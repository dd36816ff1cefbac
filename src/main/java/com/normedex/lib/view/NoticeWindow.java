/*
 * Shows one text notice at a time as an overlay window added directly to the WindowManager, with a
 * fade-in, an optional timed wait and a fade-out. The static fields hold the view currently on
 * screen and the id and text it was shown with. showWindow removes the previous notice before
 * adding a new one, and removeNotice clears the view and manager fields. The id picks placement:
 * FRAME_ID_NORMAL sits at the bottom end corner with offsets and a fixed width, and every other id
 * sits at the top start corner at wrap-content width.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class NoticeWindow {
	/**
	 * Both are null whenever no notice is shown; removeNotice resets them together.
	 */
	private static WindowManager windowManager;
	private static View noticeView;
	/**
	 * Id and text of the latest notice, compared by showNotice to skip repeats; removal does not
	 * clear them.
	 */
	private static String currentFrameId = "";
	private static String currentMessage = "";
	/**
	 * The window is not focusable, so key input stays with the activity beneath; x and y are
	 * offsets from the edges named by gravity.
	 */
	public static void showWindow(Context context, View view, int gravity, int x, int y, int width) {
		LayoutParams lp;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);

		} else {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);

		}
		lp.gravity = gravity;
		lp.x = x;
		lp.y = y;
		lp.width = width;

		try {
			// Removing first keeps a single notice on screen; if adding fails, the old one is
			// already gone and the fields stay null.
			removeNotice();
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(view, lp);
			noticeView = view;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Wrap-content, top-start parameters that let touches outside pass through; showNotice sets
	 * them on the frame, while showWindow adds the frame with its own parameters.
	 */
	private static LayoutParams createLayoutParams() {
		LayoutParams mWMParams = new LayoutParams();

		mWMParams.type = LayoutParams.TYPE_APPLICATION;
		mWMParams.format = PixelFormat.RGBA_8888;
		mWMParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		mWMParams.width = LayoutParams.WRAP_CONTENT;
		mWMParams.height = LayoutParams.WRAP_CONTENT;
		mWMParams.gravity = Gravity.START | Gravity.TOP;
		
		return mWMParams;
	}

				  /**
				   * A null id throws NullPointerException here, as any switch on a null String
				   * does; ids match case-sensitively, unlike the repeat check in showNotice.
				   */
				  private static int gravityFor(Context context,String id)
					{
				      switch (id) {
					      case "FRAME_ID_NORMAL":
					    	  return Gravity.END | Gravity.BOTTOM;
					      default:
					    	  return Gravity.START | Gravity.TOP;
					    	  }
					}
					
					private static int horizontalOffsetFor(Context context,String id)
					{
					      switch (id) {
				      case "FRAME_ID_NORMAL":
				    	  return context.getResources()
				  				.getDimensionPixelOffset(DimenIds.noticeOffset);
				      default:
				    	  return 0;
				    	  }
				}
			
				  private static int verticalOffsetFor(Context context,String id)
					{
					      switch (id) {
					      case "FRAME_ID_NORMAL":
					    	  return context.getResources()
					  				.getDimensionPixelOffset(DimenIds.noticeOffset);
					      default:
					    	  return 0;
					    	  }
					}
				  /**
				   * FRAME_ID_NORMAL uses a fixed pixel width from resources; other ids keep
				   * WRAP_CONTENT.
				   */
				  private static int widthFor(Context context,String id)
					{
					      switch (id) {
					      case "FRAME_ID_NORMAL":
					    	  return context.getResources().getDimensionPixelOffset(DimenIds.noticeWidth);
					      default:
					    	  return LayoutParams.WRAP_CONTENT;
					    	  }
					}


	public static void removeNotice() {
		try {
			if (noticeView != null && windowManager != null) {
				windowManager.removeView(noticeView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		noticeView = null;
		windowManager = null;
	}

	public static void showNotice(Context context, String text,
			final int duration,String id) {
		// Null or empty text shows nothing and leaves any current notice in place.
		if (text == null || text.equalsIgnoreCase(""))
			return;

		// If a notice is showing and both id and text match the last ones, ignoring case, nothing
		// changes and its running timer is not restarted.
		if (noticeView != null && windowManager != null) {
			if (currentFrameId != null && id != null
					&& id.equalsIgnoreCase(currentFrameId)) {
				if (text.equalsIgnoreCase(currentMessage)) {
					return;
				}
			}
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final RelativeLayout noticeLayout = (RelativeLayout) inflater.inflate(
				LayoutIds.noticeLayout, null);

		final TextView noticeText = noticeLayout
				.findViewById(ResourceIds.noticeText);

		if (text != null && !text.isEmpty()) {
			noticeText.setText(text);
			currentMessage=text;
		}

		Log.i("NoticeTextView", "show createSmallWindow start");
		NoticeLayout noticeFrame = new NoticeLayout(context);
		noticeFrame.setClickable(false);
		noticeFrame.addView(noticeLayout);

		noticeFrame.setLayoutParams(NoticeWindow.createLayoutParams());
		// Recorded before showing, so the next repeat check compares against this notice.
		currentFrameId = id;
		int gravity = NoticeWindow.gravityFor(context,id);
		NoticeWindow.showWindow(context, noticeFrame,gravity,
				NoticeWindow.horizontalOffsetFor(context,id), NoticeWindow.verticalOffsetFor(context,id),
				NoticeWindow.widthFor(context,id));
		Log.i("NoticeTextView", "show createSmallWindow end");
		noticeLayout.setVisibility(View.VISIBLE);
		noticeFrame.postInvalidate();
		Log.i("NoticeTextView", "show setVisibility VISIBLE");
		// After the frame is added, the content is widened to the frame and aligned with the same
		// gravity as the window.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) noticeLayout.getLayoutParams();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		noticeLayout.setLayoutParams(lp);

		noticeLayout.setGravity(gravity);

		// Fades in over 800 ms; fillAfter keeps the view fully opaque afterwards.
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(800);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i("NoticeTextView", "show onAnimationEnd ");
				// A duration of -1 keeps the notice until removeNotice runs or another notice
				// replaces it.
				if (duration == -1)
					return;

				// The interval equals the total, so onFinish runs once after duration ms; e.g.
				// 3000 gives about 0.8 s fade-in, 3 s shown and 0.8 s fade-out.
				new CountDownTimer(duration, duration) {

					public void onTick(long millisUntilFinished) {
						Log.i("NoticeTextView", "show onTick "
								+ millisUntilFinished);
					}

					public void onFinish() {
						Log.i("NoticeTextView", "show onFinish ");
						AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
						fadeOut.setDuration(800);
						fadeOut.setFillAfter(true);
						fadeOut.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Once faded out, the view is hidden and the current overlay
								// window removed.
								noticeLayout.setVisibility(View.GONE);
								NoticeWindow.removeNotice();
							}
						});

						noticeLayout.startAnimation(fadeOut);
					}
				}.start();
			}
		});
		noticeLayout.startAnimation(animation);
		Log.i("NoticeTextView", "show startAnimation animation1");
	}
}

package testsupport;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What a window shows, where a view stands in it, and a key pressed on a screen. */
public final class Views {

	private Views() {
	}

	/** Shown and wholly inside the window. */
	public static boolean inWindow(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View root = view.getRootView();
		return view.isShown() && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= root.getHeight()
				&& at[0] + view.getWidth() <= root.getWidth();
	}

	/** The texts of every text view under the view, shown or not. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** The shown texts of the latest dialog while it is open. */
	public static List<String> dialogTexts() {
		List<String> out = new ArrayList<>();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			shownTexts(dialog.getWindow().getDecorView(), out);
		}
		return out;
	}

	/** Adds the texts of the shown text views under the view, trimmed. */
	public static List<String> shownTexts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shownTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	/**
	 * A remote's press on the screen's window: down and up through the window's input stages, as
	 * the box's input system sends them (a D-pad key no view takes moves the focus), then the main
	 * looper run.
	 */
	public static void remote(Activity activity, int keyCode) {
		View window = activity.getWindow().getDecorView();
		if (!window.hasWindowFocus()) {
			window.getViewRootImpl().windowFocusChanged(true);
			shadowOf(Looper.getMainLooper()).idle();
		}
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, action, keyCode, 0, 0,
					KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_DPAD));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A key pressed and released on the screen, then the main looper run. */
	public static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}
}

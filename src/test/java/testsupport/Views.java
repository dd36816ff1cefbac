package testsupport;

import android.view.View;

/** Where a view stands in its window, for the tests that check a screen fits it. */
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
}

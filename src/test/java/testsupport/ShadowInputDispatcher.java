package testsupport;

import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inspector.WindowInspector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.List;

/**
 * Stands in for the box's input dispatcher, which Robolectric lacks (there a key the app injects
 * into its own windows, as InputInjector does, goes nowhere). As on a box, the key goes to the
 * app's top focusable window (a dialog, an overlay, else the screen's), which takes the window
 * focus, through that window's input stages, so a D-pad key no view takes moves the focus.
 * Tests and the start harness use it with @Config(shadows = ShadowInputDispatcher.class).
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class ShadowInputDispatcher extends ShadowInputManagerGlobal {

	@Implementation
	protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) {
		ShadowInstrumentation.runOnMainSyncNoIdle(() -> {
			List<View> windows = WindowInspector.getGlobalWindowViews();
			for (int i = windows.size() - 1; i >= 0; i--) {
				View window = windows.get(i);
				if (window.isShown() && (((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
					if (!window.hasWindowFocus()) {
						window.getViewRootImpl().windowFocusChanged(true);
					}
					window.getViewRootImpl().dispatchInputEvent(event);
					return;
				}
			}
		});
		return true;
	}
}

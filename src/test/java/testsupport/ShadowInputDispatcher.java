package testsupport;

import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inspector.WindowInspector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the box's input dispatcher, which Robolectric lacks (there a key the app injects
 * into its own windows, as InputInjector does, goes nowhere). As on a box, the key goes to the
 * app's top focusable window (a dialog, an overlay, else the screen's), which takes the window
 * focus, through that window's input stages, so a D-pad key no view takes moves the focus.
 * A press's down and up events arrive together, as on a box, where they are milliseconds apart:
 * the harness's clock, which moves in steps, doesn't run between them.
 * Tests and the start harness use it with @Config(shadows = ShadowInputDispatcher.class).
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class ShadowInputDispatcher extends ShadowInputManagerGlobal {

	/** A press's down event, held until its up event comes. */
	private static InputEvent down;

	@Implementation
	protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) {
		List<InputEvent> events = new ArrayList<>();
		synchronized (ShadowInputDispatcher.class) {
			if (down != null) {
				events.add(down);
				down = null;
			}
			if (action(event) == KeyEvent.ACTION_DOWN && events.isEmpty()) {
				down = event;
				return true;
			}
			events.add(event);
		}
		ShadowInstrumentation.runOnMainSyncNoIdle(() -> {
			List<View> windows = WindowInspector.getGlobalWindowViews();
			for (int i = windows.size() - 1; i >= 0; i--) {
				View window = windows.get(i);
				if (window.isShown() && (((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
					if (!window.hasWindowFocus()) {
						window.getViewRootImpl().windowFocusChanged(true);
					}
					for (InputEvent each : events) {
						window.getViewRootImpl().dispatchInputEvent(each);
					}
					return;
				}
			}
		});
		return true;
	}

	/** A key's or a touch's action: KeyEvent.ACTION_DOWN is MotionEvent.ACTION_DOWN. */
	private static int action(InputEvent event) {
		return event instanceof KeyEvent ? ((KeyEvent) event).getAction() : ((MotionEvent) event).getActionMasked();
	}
}

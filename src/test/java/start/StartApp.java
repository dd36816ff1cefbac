package start;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import testsupport.Device;
import testsupport.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start harness: the host's part of running the app in Robolectric. It starts the back-end
 * stand-in, lets Robolectric create the Application from the manifest, starts the launcher (or the
 * component / deep-link URI given in -Dstart.intent), follows the activities that start, replays the
 * keys given in -Dstart.keys (DPAD_DOWN,DPAD_CENTER,BACK,…; WAIT waits a second) and after each step
 * prints the resumed activity and the visible texts of its window, and saves a PNG of it under
 * target/start/ (the app's log goes to target/start/log.txt). Run only by the README's start
 * command, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
// The Application is created when first asked for, after the log is set up, so its own lines are kept.
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	// The request code each open activity was started with (-1: plain startActivity).
	private final Map<Activity, Integer> requestCodes = new HashMap<>();
	private Application app;
	private int step;
	private String lastToast;

	@Test
	public void start() throws Exception {
		File dir = new File("target/start");
		dir.mkdirs();
		// Pictures of earlier runs go.
		for (File old : dir.listFiles()) {
			old.delete();
		}
		ShadowLog.stream = new PrintStream(new FileOutputStream(new File(dir, "log.txt")), true, "UTF-8");
		StandIn.start();
		try {
			app = RuntimeEnvironment.getApplication();
			// As on a device, starting an activity that nothing installed answers throws.
			shadowOf(app).checkActivities(true);
			Device.online(app);
			// The permissions the manifest asks for stand granted, as on a box where the user allowed them.
			String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (asked != null) {
				shadowOf(app).grantPermissions(asked);
			}
			// A TV box is driven by keys: its windows start out of touch mode.
			java.lang.reflect.Method touchMode = ShadowWindowManagerGlobal.class.getDeclaredMethod("setInTouchMode", boolean.class);
			touchMode.setAccessible(true);
			touchMode.invoke(null, false);
			// Frames come as the clock moves (one per frame interval) and don't move it themselves, so
			// a screen that animates without end runs a bounded number of frames per step.
			ShadowChoreographer.setPaused(true);
			System.out.println("[start] application " + app.getClass().getName());
			launch(firstIntent(System.getProperty("start.intent", "")), -1);
			settle();
			report("start");
			String keys = System.getProperty("start.keys", "");
			for (String key : keys.split(",")) {
				key = key.trim();
				if (key.isEmpty()) {
					continue;
				}
				if (key.equalsIgnoreCase("WAIT")) {
					settle();
				} else {
					press(key);
				}
				settle();
				report(key);
			}
		} finally {
			StandIn.stop();
		}
	}

	private Intent firstIntent(String arg) {
		if (arg.isEmpty()) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(app.getPackageName());
			return intent;
		}
		if (arg.contains(":")) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse(arg));
		}
		return new Intent().setClassName(app, arg);
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, int requestCode) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null || info.activityInfo == null) {
				System.out.println("[start] no activity of this app answers " + intent);
				return;
			}
			ActivityInfo ai = info.activityInfo;
			component = new ComponentName(ai.packageName, ai.name);
			intent.setComponent(component);
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			System.out.println("[start] not an activity of this build: " + component.getClassName());
			return;
		}
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			if (!top.get().isFinishing()) {
				top.pause().stop();
			}
		}
		System.out.println("[start] starting " + component.getClassName() + " " + intent);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.add(controller);
		requestCodes.put(controller.get(), requestCode);
		controller.setup();
		// its window is attached at the first frame
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		controller.windowFocusChanged(true);
	}

	/** Runs the main looper and background work until the app is quiet, following new activities. */
	private void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (followActivities()) {
				i = 0;
				continue;
			}
			Thread.sleep(100);
			// The app's clock moves with the real time waited, so its timers come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean followActivities() throws Exception {
		boolean changed = false;
		ShadowActivity.IntentForResult started;
		while ((started = nextStarted()) != null) {
			launch(started.intent, started.requestCode);
			changed = true;
		}
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			startService(next);
			changed = true;
		}
		while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
			ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
			ShadowActivity finished = shadowOf(top.get());
			top.pause().stop().destroy();
			if (!stack.isEmpty()) {
				ActivityController<? extends Activity> prev = stack.get(stack.size() - 1);
				// Only a start for a result (request code >= 0) gets one back.
				Integer requestCode = requestCodes.remove(top.get());
				if (requestCode != null && requestCode >= 0) {
					shadowOf(prev.get()).receiveResult(top.getIntent(), finished.getResultCode(), finished.getResultIntent());
				}
				if (!prev.get().isFinishing()) {
					prev.restart().resume().windowFocusChanged(true);
				}
			}
			changed = true;
		}
		return changed;
	}

	/** Creates a started service of this app and runs its onStartCommand, as the system would. */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			return;
		}
		System.out.println("[start] starting service " + component.getClassName());
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
	}

	private ShadowActivity.IntentForResult nextStarted() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ShadowActivity.IntentForResult started = shadowOf(stack.get(i).get()).getNextStartedActivityForResult();
			if (started != null) {
				return started;
			}
		}
		return shadowOf(app).getNextStartedActivityForResult();
	}

	/**
	 * A key press as a remote control delivers it: through the focused window's input stages, so
	 * the first D-pad key leaves touch mode and a D-pad key no view takes moves the focus.
	 */
	private void press(String key) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.toUpperCase());
		if (code == KeyEvent.KEYCODE_UNKNOWN) {
			System.out.println("[start] unknown key " + key);
			return;
		}
		// The top window that takes focus (a dialog, an overlay, else the activity's) gets the keys.
		View window = !stack.isEmpty() ? stack.get(stack.size() - 1).get().getWindow().getDecorView() : null;
		for (View above : windowsOnTop(window)) {
			if ((((WindowManager.LayoutParams) above.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				window = above;
				break;
			}
		}
		if (window != null && window != activityWindow() && !window.hasWindowFocus() && window.getViewRootImpl() != null) {
			// a shown dialog or overlay takes the window focus, as on a box
			window.getViewRootImpl().windowFocusChanged(true);
			shadowOf(Looper.getMainLooper()).idle();
		}
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent event = new KeyEvent(now, now, action, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
					InputDevice.SOURCE_DPAD | InputDevice.SOURCE_KEYBOARD);
			if (window != null && window.hasWindowFocus() && window.getViewRootImpl() != null) {
				window.getViewRootImpl().dispatchInputEvent(event);
				shadowOf(Looper.getMainLooper()).idle();
			} else if (window != null && window != activityWindow()) {
				window.dispatchKeyEvent(event);
			} else if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).get().dispatchKeyEvent(event);
			}
		}
	}

	private void report(String label) throws Exception {
		step++;
		View root = activityWindow();
		List<View> windows = windowsOnTop(root);
		if (root == null && windows.isEmpty()) {
			System.out.println("[step " + step + " " + label + "] no activity is open");
			return;
		}
		List<String> texts = new ArrayList<>();
		if (root != null) {
			System.out.println("[step " + step + " " + label + "] resumed: " + stack.get(stack.size() - 1).get().getClass().getName());
			collectTexts(root, texts);
		} else {
			System.out.println("[step " + step + " " + label + "] no activity is open");
		}
		// A toast with a view of its own (ToastHelper's) shows that view's texts, not makeText's.
		Toast latest = ShadowToast.getLatestToast();
		String toast = ShadowToast.getTextOfLatestToast();
		if (latest != null && latest.getView() != null) {
			List<String> own = new ArrayList<>();
			collectTexts(latest.getView(), own);
			toast = String.join(" ", own);
		}
		if (toast != null && !toast.equals(lastToast)) {
			texts.add("[toast] " + toast.replace('\n', ' '));
		}
		lastToast = toast;
		// Each open dialog and overlay, top first.
		for (View window : windows) {
			texts.add(((WindowManager.LayoutParams) window.getLayoutParams()).type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? "[dialog]" : "[window]");
			collectTexts(window, texts);
		}
		for (String text : texts) {
			System.out.println("    " + text);
		}
		File dir = new File("target/start");
		dir.mkdirs();
		File png = new File(dir, String.format("step-%02d-%s.png", step, label.replaceAll("[^A-Za-z0-9_]", "_")));
		View base = root != null ? root : windows.get(windows.size() - 1);
		int w = Math.max(1, base.getWidth());
		int h = Math.max(1, base.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		base.draw(canvas);
		for (int i = windows.size() - 1; i >= 0; i--) {
			View shot = windows.get(i);
			if (shot != base) {
				int saved = canvas.save();
				canvas.translate((w - shot.getWidth()) / 2f, (h - shot.getHeight()) / 2f);
				shot.draw(canvas);
				canvas.restoreToCount(saved);
			}
		}
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("    (picture: " + png.getPath() + ")");
	}

	/** The resumed activity's window, or null when no activity is open. */
	private View activityWindow() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get().getWindow().getDecorView();
	}

	/**
	 * The shown windows over the resumed activity's, top first: overlays (system window types)
	 * wherever they were added, and dialogs added after the activity's window; toasts aside.
	 */
	private static List<View> windowsOnTop(View activityWindow) {
		List<View> windows = new ArrayList<>();
		boolean above = activityWindow == null;
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			int type = ((WindowManager.LayoutParams) view.getLayoutParams()).type;
			if (view == activityWindow) {
				above = true;
			} else if (view.getVisibility() == View.VISIBLE && type != WindowManager.LayoutParams.TYPE_TOAST
					&& (type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW || above && type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION)) {
				windows.add(0, view);
			}
		}
		windows.sort(Comparator.comparing(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW));
		return windows;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}

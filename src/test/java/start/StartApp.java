package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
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
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start harness: the host's part of running the app in Robolectric. It starts the back-end
 * stand-in, lets Robolectric create the Application from the manifest, starts the launcher (or the
 * component / deep-link URI given in -Dstart.intent, or a service of the app with an `am`-style
 * extra), follows the activities that start, replays the keys given in -Dstart.keys
 * (DPAD_DOWN,DPAD_CENTER,BACK,…; WAIT waits a second) and after each step prints the resumed
 * activity and the visible texts of its window, and saves a PNG of it under target/start/ (the
 * app's log goes to target/start/log.txt). Run only by the README's start command, not by
 * `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartApp {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private Application app;
	private int step;
	private String lastToast;

	@Test
	public void start() throws Exception {
		File dir = new File("target/start");
		dir.mkdirs();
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
			System.out.println("[start] application " + app.getClass().getName());
			launch(firstIntent(System.getProperty("start.intent", "")));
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
		// A string-list extra as `am` takes it: "<component> --esal <key> <value>,<value>,…"
		// (e.g. a key script's scriptList, as the box sends it to EzScriptService).
		int esal = arg.indexOf(" --esal ");
		if (esal >= 0) {
			String[] extra = arg.substring(esal + 8).trim().split(" ", 2);
			return firstIntent(arg.substring(0, esal)).putStringArrayListExtra(extra[0], new ArrayList<>(java.util.Arrays.asList(extra[1].split(","))));
		}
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
	private void launch(Intent intent) throws Exception {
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
		if (Service.class.isAssignableFrom(cls)) {
			startService(intent);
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
		controller.setup().windowFocusChanged(true);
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
		Intent next;
		while ((next = nextStarted()) != null) {
			launch(next);
			changed = true;
		}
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
				try {
					shadowOf(prev.get()).receiveResult(top.getIntent(), finished.getResultCode(), finished.getResultIntent());
				} catch (NullPointerException notForResult) {
					// not started for a result: nothing to hand back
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

	private Intent nextStarted() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Intent intent = shadowOf(stack.get(i).get()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
		}
		return shadowOf(app).getNextStartedActivity();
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
		Dialog dialog = ShadowDialog.getLatestDialog();
		View window = dialog != null && dialog.isShowing() && dialog.getWindow() != null ? dialog.getWindow().getDecorView()
				: !stack.isEmpty() ? stack.get(stack.size() - 1).get().getWindow().getDecorView() : null;
		if (dialog != null && dialog.isShowing() && window != null && !window.hasWindowFocus() && window.getViewRootImpl() != null) {
			// a shown dialog takes the window focus, as on a box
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
			} else if (dialog != null && dialog.isShowing()) {
				dialog.dispatchKeyEvent(event);
			} else if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).get().dispatchKeyEvent(event);
			}
		}
	}

	private void report(String label) throws Exception {
		step++;
		if (stack.isEmpty()) {
			System.out.println("[step " + step + " " + label + "] no activity is open");
			return;
		}
		Activity top = stack.get(stack.size() - 1).get();
		System.out.println("[step " + step + " " + label + "] resumed: " + top.getClass().getName());
		View root = top.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			texts.add("[toast] " + toast.replace('\n', ' '));
		}
		lastToast = toast;
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
			texts.add("[dialog]");
			collectTexts(dialog.getWindow().getDecorView(), texts);
		}
		for (String text : texts) {
			System.out.println("    " + text);
		}
		File dir = new File("target/start");
		dir.mkdirs();
		File png = new File(dir, String.format("step-%02d-%s.png", step, label.replaceAll("[^A-Za-z0-9_]", "_")));
		View shot = dialog != null && dialog.isShowing() && dialog.getWindow() != null ? dialog.getWindow().getDecorView() : root;
		int w = Math.max(1, root.getWidth());
		int h = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (shot != root) {
			canvas.translate((w - shot.getWidth()) / 2f, (h - shot.getHeight()) / 2f);
			shot.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("    (picture: " + png.getPath() + ")");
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

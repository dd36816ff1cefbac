package start;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import testsupport.BoxResources;
import testsupport.BoxRunner;
import testsupport.Device;
import testsupport.ShadowInputDispatcher;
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
 * component / deep-link URI given in -Dstart.intent, or a service of the app with an `am`-style
 * extra), follows the activities that start, replays the keys given in -Dstart.keys
 * (DPAD_DOWN,DPAD_CENTER,BACK,…; WAIT waits 3 s; a key followed by WAIT<ms> gets only that time;
 * SHIFT+V types a capital) and after each step prints the resumed
 * activity and the visible texts of its window, and saves a PNG of it under target/start/ (the
 * app's log goes to target/start/log.txt). Run only by the README's start command, not by
 * `mvn test`.
 */
@RunWith(BoxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = {BoxResources.class, StartApp.BoxPackageManager.class, ShadowInputDispatcher.class})
// The Application is created when first asked for, after the log is set up, so its own lines are kept.
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	// The intent, as the app started it, and the request code (-1: plain startActivity) of each open activity.
	private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
	// The activities the app started that the harness has yet to open, oldest first.
	private final java.util.Deque<ShadowActivity.IntentForResult> toOpen = new java.util.ArrayDeque<>();
	// The open activities that are stopped (under an opaque one), and the one that is resumed.
	private final java.util.Set<Activity> stopped = new java.util.HashSet<>();
	private Activity resumed;
	// The running services, by class: a second start hands the running one its next start.
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	// The app's scheduled jobs, with the time each was first seen pending (-1 once run), and the job services running one.
	private final Map<JobInfo, Long> jobsSeen = new java.util.IdentityHashMap<>();
	private final List<ServiceController<? extends JobService>> jobs = new ArrayList<>();
	private int startId;
	private Application app;
	private int step;
	private int toastsSeen;
	// Whether the app made its first channel-browsable request not for a result (the box approves only that one).
	private boolean channelRequested;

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
			// The box's package installer answers an APK's VIEW (the install itself is the device's).
			ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
			android.content.IntentFilter apk = new android.content.IntentFilter(Intent.ACTION_VIEW);
			apk.addCategory(Intent.CATEGORY_DEFAULT);
			apk.addDataType("application/vnd.android.package-archive");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apk);
			Device.online(app);
			// The box's TV provider holds the home screen's channels and programmes; its home screen answers a channel's browsable request.
			Robolectric.setupContentProvider(BoxTvProvider.class, "android.media.tv");
			ComponentName homeScreen = new ComponentName("com.android.tv.home", BoxChannelRequest.class.getName());
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(homeScreen);
			android.content.IntentFilter browsable = new android.content.IntentFilter("android.media.tv.action.REQUEST_CHANNEL_BROWSABLE");
			browsable.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(homeScreen, browsable);
			// The box is a TV: its UI mode manager says so, as the configuration's television qualifier does.
			shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
			// The permissions the manifest asks for stand granted, as on a box where the user allowed them.
			String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (asked != null) {
				shadowOf(app).grantPermissions(asked);
				// the overlay permission is the user's switch in the box's settings
				org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(java.util.Arrays.asList(asked).contains(android.Manifest.permission.SYSTEM_ALERT_WINDOW));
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
			List<String> keys = new ArrayList<>();
			for (String key : System.getProperty("start.keys", "").split(",")) {
				if (!key.trim().isEmpty()) {
					keys.add(key.trim());
				}
			}
			for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				// WAIT<ms> after a key gives that key's step only so much of the app's clock.
				String time = i + 1 < keys.size() && keys.get(i + 1).toUpperCase().matches("WAIT\\d+") ? keys.get(++i) : null;
				if (key.toUpperCase().matches("WAIT\\d+")) {
					time = key;
				} else if (key.equalsIgnoreCase("WAIT")) {
					settle();
				} else {
					press(key);
				}
				if (time != null) {
					advance(Integer.parseInt(time.substring(4)));
				} else {
					settle();
				}
				report(time != null && time != key ? key + " " + time : key);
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
	private void launch(Intent intent, int requestCode) throws Exception {
		// The result is matched to the intent as the app started it, so a resolved component goes on a copy.
		Intent started = intent;
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null || info.activityInfo == null) {
				System.out.println("[start] no activity of this app answers " + intent);
				return;
			}
			ActivityInfo ai = info.activityInfo;
			component = new ComponentName(ai.packageName, ai.name);
			intent = new Intent(intent).setComponent(component);
		}
		// The box's home screen answers a channel's browsable request.
		boolean homeScreen = component.getClassName().equals(BoxChannelRequest.class.getName());
		if (!component.getPackageName().equals(app.getPackageName()) && !homeScreen) {
			System.out.println("[start] the box answers " + intent);
			return;
		}
		if (homeScreen && requestCode < 0) {
			// Not for a result, it stands for the platform's TvContract.requestChannelBrowsable: nothing shows,
			// and the box approves only a package's first such request.
			long channelId = intent.getLongExtra(android.media.tv.TvContract.EXTRA_CHANNEL_ID, -1);
			if (!channelRequested) {
				channelRequested = true;
				BoxChannelRequest.addChannel(app, channelId);
			} else {
				System.out.println("[start] the box leaves channel " + channelId + " as it is (only the app's first request is approved)");
			}
			return;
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
		// A singleTask activity that is open is brought up: what stands above it finishes, and it gets the intent.
		if (app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> open = stack.get(i);
				if (open.get().getClass() == cls && !open.get().isFinishing()) {
					System.out.println("[start] bringing up " + component.getClassName() + " " + intent);
					while (stack.size() - 1 > i) {
						ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
						requests.remove(above.get());
						above.get().finish();
						close(above);
					}
					pause(open);
					if (stopped.remove(open.get())) {
						open.restart();
					}
					open.newIntent(intent).resume().windowFocusChanged(true);
					resumed = open.get();
					return;
				}
			}
		}
		ActivityController<? extends Activity> under = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (under != null) {
			pause(under);
		}
		System.out.println("[start] starting " + component.getClassName() + " " + intent);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.add(controller);
		requests.put(controller.get(), new ShadowActivity.IntentForResult(started, requestCode));
		controller.setup();
		resumed = controller.get();
		// its window is attached at the first frame
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		controller.windowFocusChanged(true);
		// The screens under a translucent or floating one are only paused, as on a box; under an opaque one they stop.
		if (!seeThrough(controller.get())) {
			for (ActivityController<? extends Activity> below : stack.subList(0, stack.size() - 1)) {
				if (stopped.add(below.get())) {
					below.stop();
				}
			}
		}
	}

	/** A translucent or floating activity (a dialog's theme) leaves the screen under it visible. */
	private static boolean seeThrough(Activity activity) {
		android.content.res.TypedArray theme = activity.getTheme().obtainStyledAttributes(
				new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
		boolean seeThrough = theme.getBoolean(0, false) || theme.getBoolean(1, false);
		theme.recycle();
		return seeThrough;
	}

	private void pause(ActivityController<? extends Activity> controller) {
		if (controller.get() == resumed) {
			controller.pause();
			resumed = null;
		}
	}

	/** Ends an activity from the state it is in: resumed, paused under a see-through one, or stopped. */
	private void close(ActivityController<? extends Activity> controller) {
		pause(controller);
		if (!stopped.remove(controller.get())) {
			controller.stop();
		}
		controller.destroy();
	}

	/** Lets ms of the app's clock (and of real time, for its background work) pass, following new activities. */
	private void advance(int ms) throws Exception {
		for (int left = ms; left > 0; left -= 100) {
			shadowOf(Looper.getMainLooper()).idle();
			followActivities();
			Thread.sleep(Math.min(100, left));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
		}
		shadowOf(Looper.getMainLooper()).idle();
		followActivities();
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
		for (ServiceController<? extends Service> running : new ArrayList<>(services.values())) {
			if (shadowOf(running.get()).isStoppedBySelf()) {
				stopService(new Intent(app, running.get().getClass()));
			}
		}
		while ((next = shadowOf(app).getNextStoppedService()) != null) {
			stopService(next);
		}
		changed |= runDueJobs();
		// A finished activity ends wherever it stands; when it was the top, the one under it comes back.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> done = stack.get(i);
			if (!done.get().isFinishing()) {
				continue;
			}
			boolean top = i == stack.size() - 1;
			stack.remove(i);
			ShadowActivity finished = shadowOf(done.get());
			close(done);
			// Only a start for a result (request code >= 0) gets one back.
			ShadowActivity.IntentForResult request = requests.remove(done.get());
			if (i > 0) {
				ActivityController<? extends Activity> prev = stack.get(i - 1);
				if (request != null && request.requestCode >= 0) {
					shadowOf(prev.get()).receiveResult(request.intent, finished.getResultCode(), finished.getResultIntent());
				}
				if (top && !prev.get().isFinishing()) {
					if (stopped.remove(prev.get())) {
						prev.restart();
					}
					prev.resume().windowFocusChanged(true);
					resumed = prev.get();
				}
			}
			changed = true;
		}
		return changed;
	}

	/**
	 * Runs a started service's onStartCommand as the system would: a service of this app that isn't
	 * running is created first; a running one gets the next start.
	 */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			return;
		}
		ServiceController<? extends Service> running = services.get(component.getClassName());
		if (running == null) {
			System.out.println("[start] starting service " + component.getClassName());
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
			running = Robolectric.buildService(cls, intent).create();
			services.put(component.getClassName(), running);
		} else {
			running.withIntent(intent);
		}
		running.startCommand(0, ++startId);
	}

	/**
	 * The box's job scheduler: a pending job of the app's runs in its job service once its least
	 * latency has passed since it was scheduled (the box is online, so a network constraint holds);
	 * a job service whose job finished is unbound and destroyed.
	 */
	@SuppressWarnings("unchecked")
	private boolean runDueJobs() throws Exception {
		boolean ran = false;
		for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
			long seen = jobsSeen.computeIfAbsent(job, pending -> SystemClock.elapsedRealtime());
			if (seen < 0 || SystemClock.elapsedRealtime() - seen < job.getMinLatencyMillis()) {
				continue;
			}
			jobsSeen.put(job, -1L);
			System.out.println("[start] running job " + job.getId() + " in " + job.getService().getClassName());
			app.getPackageManager().getServiceInfo(job.getService(), 0);
			ServiceController<? extends JobService> controller = Robolectric.buildService(
					(Class<? extends JobService>) Class.forName(job.getService().getClassName())).create();
			jobs.add(controller);
			controller.get().onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
					job.getClipData(), 0, false, false, false, null, null, null));
			ran = true;
		}
		for (ServiceController<? extends JobService> controller : new ArrayList<>(jobs)) {
			if (shadowOf(controller.get()).getIsJobFinished()) {
				jobs.remove(controller);
				controller.destroy();
			}
		}
		return ran;
	}

	/** A stopped service (stopService, stopSelf) is destroyed; its next start creates it again. */
	private void stopService(Intent intent) {
		ServiceController<? extends Service> running = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
		if (running != null) {
			System.out.println("[start] stopping service " + intent.getComponent().getClassName());
			running.destroy();
		}
	}

	/** The next activity the app started, in the order started, as the box opens them (Robolectric hands out the newest first). */
	private ShadowActivity.IntentForResult nextStarted() {
		if (toOpen.isEmpty()) {
			ShadowActivity.IntentForResult started;
			while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
				toOpen.addFirst(started);
			}
		}
		return toOpen.pollFirst();
	}

	/**
	 * A key press as a remote control delivers it: through the focused window's input stages, so
	 * the first D-pad key leaves touch mode and a D-pad key no view takes moves the focus.
	 */
	private void press(String key) {
		// SHIFT+V: the key with Shift held, as a remote's keyboard types a capital.
		boolean shift = key.toUpperCase().startsWith("SHIFT+");
		int meta = shift ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.toUpperCase().substring(shift ? 6 : 0));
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
			// a shown dialog or overlay takes the window focus, as on a box; the window has it from its next frame
			window.getViewRootImpl().windowFocusChanged(true);
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		}
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent event = new KeyEvent(now, now, action, code, 0, meta, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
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
		// Each toast shown since the last step; one with a view of its own (ToastHelper's) shows that view's texts.
		List<Toast> shown = shadowOf(app).getShownToasts();
		for (; toastsSeen < shown.size(); toastsSeen++) {
			Toast toast = shown.get(toastsSeen);
			List<String> own = new ArrayList<>();
			if (toast.getView() != null) {
				collectTexts(toast.getView(), own);
			} else {
				java.lang.reflect.Field text = ShadowToast.class.getDeclaredField("text");
				text.setAccessible(true);
				own.add(String.valueOf(text.get(shadowOf(toast))));
			}
			texts.add("[toast] " + String.join(" ", own).replace('\n', ' '));
		}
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
				// the focused view's text is marked, as the box's focus highlight shows it
				texts.add((view.isFocused() ? "[focus] " : "") + text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/**
	 * The box's package manager: an installed app runs in the process named after its package unless its
	 * manifest names another, as the device's package parser sets it (WorkManager schedules work only there).
	 */
	@Implements(value = android.app.ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class BoxPackageManager extends org.robolectric.shadows.ShadowApplicationPackageManager {
		@Override
		public void addPackageInternal(android.content.pm.PackageParser.Package appPackage) {
			if (appPackage.applicationInfo.processName == null) {
				appPackage.applicationInfo.processName = appPackage.packageName;
			}
			super.addPackageInternal(appPackage);
		}
	}
}

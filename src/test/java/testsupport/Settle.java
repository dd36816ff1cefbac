package testsupport;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Between tests, as between two runs of the app: the background work that the ended test left
 * under way (a request, a poll) finishes before the next test sets up, which empties the main
 * looper, so none of its callbacks lands in the next test. Robolectric keeps one JVM, one main
 * looper and every thread for all tests. A thread that stays at the same place for a second (an
 * open event stream, an endless wait loop) is left running. The pom registers this as surefire's
 * listener.
 */
public class Settle extends RunListener {

	/** Frames from these packages are the JVM's, the host's or the stand-in's, not the app's. */
	private static final String[] NOT_THE_APP = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.robolectric.",
			"org.junit.", "junit.", "org.apache.maven.", "stubserver.", "testsupport.", "kotlin.", "kotlinx.",
			"android.", "libcore.", "dalvik."};

	private static final Map<Thread, Boolean> longLived = new WeakHashMap<>();

	@Override
	public void testFinished(Description description) throws InterruptedException {
		Map<Thread, String> last = new HashMap<>();
		Map<Thread, Integer> unchanged = new HashMap<>();
		long start = System.currentTimeMillis();
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() - start < 10_000; ) {
			Thread.sleep(100);
			Map<Thread, String> busy = busy();
			for (Map.Entry<Thread, String> entry : busy.entrySet()) {
				int same = entry.getValue().equals(last.get(entry.getKey())) ? unchanged.getOrDefault(entry.getKey(), 0) + 1 : 0;
				unchanged.put(entry.getKey(), same);
				if (same >= 10) {
					longLived.put(entry.getKey(), true);
				}
			}
			last = busy;
			busy.keySet().removeAll(longLived.keySet());
			quiet = busy.isEmpty() ? quiet + 1 : 0;
		}
	}

	/** The app's threads that run or sleep between polls, rather than wait for work, with their stacks. */
	private static Map<Thread, String> busy() {
		Map<Thread, String> out = new HashMap<>();
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Thread thread = entry.getKey();
			StackTraceElement[] stack = entry.getValue();
			if (thread == Thread.currentThread() || stack.length == 0
					|| thread.getState() != Thread.State.RUNNABLE && !"sleep".equals(stack[0].getMethodName())) {
				continue;
			}
			for (StackTraceElement frame : stack) {
				if (isApp(frame.getClassName())) {
					out.put(thread, Arrays.toString(stack));
					break;
				}
			}
		}
		return out;
	}

	private static boolean isApp(String className) {
		for (String prefix : NOT_THE_APP) {
			if (className.startsWith(prefix)) {
				return false;
			}
		}
		return true;
	}
}

package testsupport;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper, its clock moving with real time, until a condition holds (at most 15 s). */
public final class Idle {
	private Idle() {
	}

	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/** As idleUntil, failing the test when the condition never holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		assertTrue("condition not met in 15 s", idleUntil(condition));
	}

	/** Lets the app run for ms of its clock (and of real time, for its background threads). */
	public static void idle(long ms) throws InterruptedException {
		for (long waited = 0; waited < ms; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}

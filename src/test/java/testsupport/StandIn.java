package testsupport;

/** Starts and stops the back-end stand-in (stubs/server) around a run, when it is on the class path. */
public final class StandIn {

	private StandIn() {
	}

	public static void start() {
		call("start");
	}

	public static void stop() {
		call("stop");
	}

	private static void call(String method) {
		try {
			Class.forName("stubserver.StubServer").getMethod(method).invoke(null);
		} catch (ClassNotFoundException e) {
			System.out.println("[start] back-end stand-in not on the class path");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("back-end stand-in " + method + " failed", e);
		}
	}
}

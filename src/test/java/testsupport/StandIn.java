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

	/** Test-only: the account holds the package (a purchase from today) until the stand-in stops. */
	public static void grantPackage(String accountId, String packageId) {
		call("grantPackage", accountId, packageId);
	}

	/** Test-only: an unused, unexpired voucher for the package until the stand-in stops. */
	public static void addVoucher(String code, String packageId) {
		call("addVoucher", code, packageId);
	}

	private static void call(String method, String... args) {
		try {
			Class<?>[] types = new Class<?>[args.length];
			java.util.Arrays.fill(types, String.class);
			Class.forName("stubserver.StubServer").getMethod(method, types).invoke(null, (Object[]) args);
		} catch (ClassNotFoundException e) {
			System.out.println("[start] back-end stand-in not on the class path");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("back-end stand-in " + method + " failed", e);
		}
	}
}

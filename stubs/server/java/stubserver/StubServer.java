// Stand-in for the app's back-end servers: one HTTPS (and plain HTTP) server on 127.0.0.1 that
// answers the app's JSON-RPC 2.0 calls and GETs from the data in stubs/server/data. Its data holds
// no paid package and no valid voucher; only a test's own call (grantPackage, addVoucher) adds one.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	private static final List<HttpServer> servers = new ArrayList<>();
	private static Store store;

	private StubServer() {
	}

	/** The flag (a system property, seen by every class loader) that the stand-in runs in this JVM. */
	private static final String RUNNING = "stubserver.running";

	/**
	 * Starts the servers once per JVM; later calls do nothing until stop(). Robolectric may load this
	 * class once per sandbox: a copy loaded later sees the flag and leaves the ports to the first.
	 */
	public static synchronized void start() throws Exception {
		if (!servers.isEmpty() || System.getProperty(RUNNING) != null) return;
		store = new Store(System.getProperty("stub.data", "stubs/server/data"));
		SSLContext ssl = sslContext(System.getProperty("stub.keystore", "target/stub-server/stub.p12"));
		try {
			for (String port : System.getProperty("stub.https.ports", "443,8885").split(",")) {
				HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port.trim())), 0);
				s.setHttpsConfigurator(new HttpsConfigurator(ssl));
				add(s);
			}
			for (String port : System.getProperty("stub.http.ports", "80,8066").split(",")) {
				add(HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port.trim())), 0));
			}
		} catch (IOException e) {
			stop();
			throw e;
		}
		System.setProperty(RUNNING, "true");
	}

	public static synchronized void stop() {
		if (servers.isEmpty()) return;
		for (HttpServer s : servers) s.stop(0);
		servers.clear();
		System.clearProperty(RUNNING);
	}

	/** The data and the state the servers started here answer from (account variables, logs received). */
	public static Store store() {
		return store;
	}

	/** Test-only hook (testsupport.StandIn): the account holds the package for 30 days from today, until the stand-in restarts. */
	public static synchronized void grantPackage(String accountId, String packageId) {
		JsonObject account = store.accountById(accountId);
		if (account == null || store.packageById(packageId) == null) throw new IllegalArgumentException(accountId + " / " + packageId);
		store.addPurchase(account, "TEST-" + packageId, packageId, 30, "credit", "CREDIT");
	}

	/** Test-only hook (testsupport.StandIn): an unused voucher for the package, valid a year, until the stand-in restarts. */
	public static synchronized void addVoucher(String code, String packageId) {
		JsonObject voucher = new JsonObject();
		voucher.addProperty("coupon_no", code);
		voucher.addProperty("package_id", packageId);
		voucher.addProperty("status", "new");
		voucher.addProperty("expires", LocalDate.now(Store.ZONE).plusYears(1).toString());
		synchronized (store.packages) {
			store.packages.getAsJsonArray("vouchers").add(voucher);
		}
	}

	private static void add(HttpServer s) {
		s.createContext("/", StubServer::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		servers.add(s);
	}

	/** The JDK's own TLS, whatever provider the test sandbox puts first (Robolectric's Conscrypt). */
	private static SSLContext sslContext(String keystore) throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		// The JDK's TLS classes set themselves up on first use from the first security provider;
		// under Robolectric that is Conscrypt, which can't: set them up with it out of the way.
		java.security.Provider[] providers = java.security.Security.getProviders();
		java.security.Provider first = providers.length > 0 && !providers[0].getName().startsWith("SUN") ? providers[0] : null;
		if (first != null) {
			java.security.Security.removeProvider(first.getName());
		}
		try {
			ctx.createSSLEngine();
		} finally {
			if (first != null) {
				java.security.Security.insertProviderAt(first, 1);
			}
		}
		return ctx;
	}

	private static void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			// A GET has no body to wait for (the QR check-status GET names Transfer-Encoding: chunked and sends none).
			byte[] body = "GET".equals(ex.getRequestMethod()) ? new byte[0] : readAll(ex.getRequestBody());
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			String text = new String(body, StandardCharsets.UTF_8);
			JsonObject rpc = "POST".equals(ex.getRequestMethod()) ? rpcRequest(text) : null;
			if (rpc != null) {
				reply = Reply.json(Rpc.call(store, rpc));
			} else if ("GET".equals(ex.getRequestMethod()) && (path.endsWith(".ts") || path.endsWith(".mp4"))) {
				reply = Web.segment(ex.getRequestHeaders().getFirst("Range"));
			} else {
				reply = Web.handle(store, ex.getRequestMethod(), host, path, query, ex.getRequestHeaders().getFirst("Content-Type"), body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", ("stub server error: " + e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		// An event stream (the QR code's check-status) stays open, in chunks, for the code's life.
		boolean stream = reply.status == 200 && reply.type.equals("text/event-stream");
		ex.sendResponseHeaders(reply.status, stream ? 0 : reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
			if (stream) hold(out);
		}
	}

	/** Keeps an event stream open (a comment line now and then) until the QR code expires or the app leaves it. */
	private static void hold(OutputStream out) {
		long end = System.currentTimeMillis() + Accounts.QR_LIFE_MS;
		try {
			while (System.currentTimeMillis() < end) {
				out.flush();
				Thread.sleep(5000);
				out.write(":\n\n".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException | InterruptedException e) {
			// the app cancelled the stream (a new code) or the server stops
		}
	}

	/** A JSON object with a "method" member is a JSON-RPC call, whatever the path. */
	private static JsonObject rpcRequest(String text) {
		try {
			JsonElement e = JsonParser.parseString(text);
			if (e.isJsonObject() && e.getAsJsonObject().has("method")) return e.getAsJsonObject();
		} catch (RuntimeException ignored) {
			// not JSON: a form or multipart post
		}
		return null;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(JsonElement e) {
			return new Reply(200, "application/json; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply notFound(String path) {
			return new Reply(404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		}
	}
}

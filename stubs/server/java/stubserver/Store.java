// Stand-in for the app's back-end servers: the data the stand-in answers from (stubs/server/data/*.json)
// and the state its calls change (logins, account variables, streaming sessions, logs received).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {

	static final ZoneId ZONE = ZoneId.of("Asia/Taipei");

	final JsonObject channels, vod, accounts, packages, center, home, kids, freevideo, config;
	/** The project of each device fingerprint (with its bulletin), and the device environments. */
	final JsonObject devices;
	/** device id -> the config URLs its environment was set to (DeviceSet); others have the default. */
	final Map<String, JsonArray> deviceEnv = new ConcurrentHashMap<>();
	/** content_id -> the program as GetProgramInformation answers it (movies, series episodes). */
	final Map<String, JsonObject> contents = new LinkedHashMap<>();
	/** asset_id -> what plays it: a channel, a content, a kids or free video item. */
	final Map<String, JsonObject> assets = new LinkedHashMap<>();

	final Map<String, String> tokens = new ConcurrentHashMap<>();            // token -> account id
	final Map<String, Map<String, String>> accountVars = new ConcurrentHashMap<>();
	final Map<String, Session> sessions = new ConcurrentHashMap<>();         // session id -> stream
	final Map<String, String> passcodes = new ConcurrentHashMap<>();         // mobile -> passcode sent
	final Set<String> usedVouchers = ConcurrentHashMap.newKeySet();
	final Set<String> activeTickets = ConcurrentHashMap.newKeySet();
	final Map<String, String> puids = new ConcurrentHashMap<>();             // device id -> puid
	/** Everything sent to the log endpoints, in order: "path body". */
	public final List<String> logs = Collections.synchronizedList(new ArrayList<>());

	/** An open stream: whose, on which device, last renewed when (ms). */
	static final class Session {
		final String account, device;
		volatile long renewed = System.currentTimeMillis();

		Session(String account, String device) {
			this.account = account;
			this.device = device;
		}
	}

	private byte[] epgZip;
	private String epgName;

	Store(String dir) throws IOException {
		Path d = Paths.get(dir);
		channels = load(d, "channels.json");
		vod = load(d, "vod.json");
		accounts = load(d, "accounts.json");
		packages = load(d, "packages.json");
		center = load(d, "center.json");
		home = load(d, "home.json");
		kids = load(d, "kids.json");
		freevideo = load(d, "freevideo.json");
		config = load(d, "config.json");
		devices = load(d, "devices.json");
		Catalogue.index(this);
	}

	private static JsonObject load(Path dir, String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The EPG SQLite file, zipped, and its name litv_tv_&lt;sha256 of the zip&gt;.zip as the app checks it. */
	synchronized byte[] epgZip() throws Exception {
		if (epgZip == null) {
			epgZip = EpgDb.buildZip(this);
			epgName = "litv_tv_" + EpgDb.sha256(epgZip) + ".zip";
		}
		return epgZip;
	}

	synchronized String epgName() throws Exception {
		epgZip();
		return epgName;
	}

	// ---- accounts

	JsonObject accountByMobile(String mobile) {
		for (JsonElement e : accounts.getAsJsonArray("accounts"))
			if (str(e.getAsJsonObject(), "mobile").equals(mobile)) return e.getAsJsonObject();
		return null;
	}

	JsonObject accountById(String id) {
		for (JsonElement e : accounts.getAsJsonArray("accounts"))
			if (str(e.getAsJsonObject(), "account_id").equals(id)) return e.getAsJsonObject();
		return null;
	}

	String newToken(String accountId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, accountId);
		return token;
	}

	/** The account the token was given to, when it matches accountId (or accountId is not sent). */
	JsonObject accountByToken(String accountId, String token) {
		String owner = token == null ? null : tokens.get(token);
		if (owner == null || (accountId != null && !accountId.isEmpty() && !owner.equals(accountId))) return null;
		return accountById(owner);
	}

	/** The packages of the account's purchases whose start_date..end_date holds today. */
	Set<String> packagesOf(JsonObject account) {
		Set<String> set = new HashSet<>();
		if (account == null) return set;
		synchronized (account) {
			for (JsonElement e : arr(account, "purchases"))
				if (current(e.getAsJsonObject())) set.add(str(e.getAsJsonObject(), "package_id"));
		}
		return set;
	}

	/** Adds a purchase of the package to the account, from today for the given days. */
	JsonObject addPurchase(JsonObject account, String purchaseId, String packageId, int days, String payType, String payTypeCode) {
		JsonObject purchase = new JsonObject();
		purchase.addProperty("purchase_id", purchaseId);
		purchase.addProperty("package_id", packageId);
		purchase.addProperty("purchase_date", Rpc.today());
		purchase.addProperty("purchase_datetime", Rpc.now());
		purchase.addProperty("start_date", Rpc.today());
		purchase.addProperty("end_date", LocalDate.now(ZONE).plusDays(days).toString());
		purchase.addProperty("pay_type", payType);
		purchase.addProperty("pay_type_code", payTypeCode);
		purchase.addProperty("recurrent", "O");
		synchronized (account) {
			account.getAsJsonArray("purchases").add(purchase);
		}
		return purchase;
	}

	JsonObject packageById(String id) {
		for (JsonElement e : packages.getAsJsonArray("packages"))
			if (str(e.getAsJsonObject(), "package_id").equals(id)) return e.getAsJsonObject();
		return null;
	}

	// ---- small JSON helpers

	static String str(JsonObject o, String key) {
		if (o == null) return "";
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static JsonArray arr(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	static boolean contains(JsonArray a, String value) {
		for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
		return false;
	}

	/** A "yyyy-MM-dd" date range given by start/end (or start_date/end_date) holds today. */
	static boolean current(JsonObject o) {
		String start = str(o, o.has("start") ? "start" : "start_date"), end = str(o, o.has("end") ? "end" : "end_date");
		String today = LocalDate.now(ZONE).toString();
		return (start.isEmpty() || start.compareTo(today) <= 0) && (end.isEmpty() || end.compareTo(today) >= 0);
	}
}

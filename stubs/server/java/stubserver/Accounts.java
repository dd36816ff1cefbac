// Stand-in for the app's back-end servers: AccountService.* and the device-bound login lookup,
// checked against the accounts in stubs/server/data/accounts.json (and those registered since).
package stubserver;

import static stubserver.Store.arr;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubserver.Rpc.Failure;

final class Accounts {

	/** How long a QR code (and its check-status stream) lives. */
	static final long QR_LIFE_MS = 300_000L;

	private Accounts() {
	}

	static JsonObject login(Store s, JsonObject p) throws Failure {
		JsonObject a = s.accountByMobile(str(p, "User"));
		if (a == null) throw new Failure("42000011", "AccountNotFoundError: no account for " + str(p, "User"));
		if (!str(a, "password").equals(str(p, "Pass"))) throw new Failure("42000012", "AuthenticationError: wrong password");
		JsonObject r = new JsonObject();
		r.addProperty("AccountId", str(a, "account_id"));
		r.addProperty("Token", s.newToken(str(a, "account_id")));
		r.addProperty("MobileNumber", str(a, "mobile"));
		JsonObject bsm = bsm("BSM-00000", "OK");
		JsonObject client = new JsonObject();
		client.addProperty("Region", a.has("region") ? a.get("region").getAsInt() : 0);
		client.addProperty("client_id", str(a, "account_id"));
		client.addProperty("client_status", "A");
		client.addProperty("mac_address", str(p, "DeviceId"));
		client.addProperty("owner_phone_no", str(a, "mobile"));
		bsm.add("Client", client);
		JsonObject purchase = new JsonObject();
		String details = String.join(",", s.packagesOf(a));
		purchase.addProperty("Details", details);
		bsm.add("Purchase", purchase);
		// DoLogin reads Details from BSMResult itself.
		bsm.addProperty("Details", details);
		JsonObject message = new JsonObject();
		message.addProperty("subject", "");
		message.addProperty("body", "");
		bsm.add("message", message);
		r.add("BSMResult", bsm);
		return r;
	}

	static JsonObject requestPasscode(Store s, JsonObject p) throws Failure {
		String mobile = mobile(p);
		s.passcodes.put(mobile, str(s.accounts, "passcode"));
		JsonObject r = new JsonObject();
		r.addProperty("Success", true);
		r.add("BSMResult", bsm("BSM-00000", "passcode sent to " + mobile));
		return r;
	}

	/** Confirms the passcode sent to the number; an unknown number gets a new, unregistered account. */
	static JsonObject confirm(Store s, JsonObject p) throws Failure {
		String mobile = mobile(p);
		JsonObject r = new JsonObject();
		boolean ok = str(p, "Passcode").equals(s.passcodes.get(mobile));
		r.addProperty("Success", ok);
		if (ok) {
			JsonObject a = s.accountByMobile(mobile);
			r.addProperty("AccountId", a == null ? "" : str(a, "account_id"));
			r.add("BSMResult", bsm("BSM-00000", "OK"));
		} else {
			r.add("BSMResult", bsm("BSM-00101", "passcode does not match"));
		}
		return r;
	}

	static JsonObject register(Store s, JsonObject p) throws Failure {
		String mobile = mobile(p);
		JsonObject info = p.has("CustomerInformation") && p.get("CustomerInformation").isJsonObject() ? p.getAsJsonObject("CustomerInformation") : new JsonObject();
		if (p.has("Passcode") && !str(p, "Passcode").equals(s.passcodes.get(mobile)))
			throw new Failure("42000013", "AuthenticationError: passcode does not match");
		// A register form without a password (the app's sends none): the passcode sent is the account's password.
		String password = str(info, "Password").isEmpty() ? str(p, "Passcode") : str(info, "Password");
		JsonObject r = new JsonObject();
		if (s.accountByMobile(mobile) != null) {
			r.addProperty("AccountCreated", false);
			r.add("BSMResult", bsm("BSM-00102", "the number is already registered"));
			return r;
		}
		JsonObject a = new JsonObject();
		a.addProperty("account_id", "A" + (2000 + s.accounts.getAsJsonArray("accounts").size()));
		a.addProperty("mobile", mobile);
		a.addProperty("password", password);
		a.addProperty("name", str(info, "RealName"));
		a.add("purchases", new JsonArray());
		synchronized (s.accounts) {
			s.accounts.getAsJsonArray("accounts").add(a);
		}
		r.addProperty("AccountCreated", true);
		r.add("BSMResult", bsm("BSM-00000", "OK"));
		return r;
	}

	static JsonObject resetPassword(Store s, JsonObject p) throws Failure {
		String mobile = mobile(p);
		JsonObject a = s.accountByMobile(mobile), r = new JsonObject();
		if (a == null) throw new Failure("42000011", "AccountNotFoundError: no account for " + mobile);
		if (str(p, "NewPassword").length() < 8) throw new Failure("42000034", "PasswordTooShortError: at least 8 characters");
		boolean ok = str(p, "Passcode").equals(s.passcodes.get(mobile));
		if (ok) a.addProperty("password", str(p, "NewPassword"));
		r.addProperty("Success", ok);
		return r;
	}

	static JsonObject status(Store s, JsonObject p) throws Failure {
		JsonObject a = s.accountByMobile(mobile(p)), r = new JsonObject();
		r.addProperty("Exists", a != null);
		r.addProperty("Registered", a != null);
		r.addProperty("Activated", a != null);
		return r;
	}

	static JsonObject qrCode(Store s, JsonObject p) throws Failure {
		String device = str(p, "qrcode_device_id");
		if (device.isEmpty()) throw new Failure("-32602", "InvalidParams: qrcode_device_id");
		JsonObject r = new JsonObject();
		String code = qrToken(device);
		r.addProperty("redirect_uri", "https://account.stub.example/qrcode/login?code=" + code);
		r.addProperty("verify_code", String.format("%06d", Math.abs(code.hashCode() % 1000000)));
		r.addProperty("qrcode_device_id", device);
		r.addProperty("qrcode_token", code);
		r.addProperty("expires_timestamp", String.valueOf(System.currentTimeMillis() + QR_LIFE_MS));
		return r;
	}

	static String qrToken(String device) {
		return Integer.toHexString(("qrcode" + device).hashCode());
	}

	/**
	 * The check-status stream of a QR code: no phone scans codes here, so a code of this server
	 * gets a check_status event saying it is not scanned (no login), and the stream stays open
	 * for the code's life.
	 */
	static String qrStatus(Store s, String qrcodeDeviceId, String token) {
		if (qrcodeDeviceId.isEmpty() || !qrToken(qrcodeDeviceId).equals(token)) return null;
		JsonObject r = new JsonObject();
		r.addProperty("status", "not_scanned");
		return "event: check_status\ndata: " + r + "\n\n";
	}

	/** A device bound to an account logs in with it; any other device gets empty fields. */
	static JsonObject beforeLogin(Store s, JsonObject p) {
		JsonObject r = new JsonObject();
		r.addProperty("mobile", "");
		r.addProperty("passcode", "");
		for (JsonElement e : arr(s.accounts, "accounts")) {
			JsonObject a = e.getAsJsonObject();
			if (Store.contains(arr(a, "devices"), str(p, "device_id"))) {
				r.addProperty("mobile", str(a, "mobile"));
				r.addProperty("passcode", str(a, "password"));
			}
		}
		return r;
	}

	/** A rental vendor's sign-in (OOBE): the vendor of accounts.json with that id and password takes the device. */
	static JsonObject vendorLogin(Store s, JsonObject p) throws Failure {
		JsonObject v = vendor(s, p);
		if (!str(v, "password").equals(str(p, "vendor_pw"))) throw new Failure("42000012", "AuthenticationError: wrong vendor password");
		JsonArray devices = arr(v, "devices");
		synchronized (v) {
			if (!Store.contains(devices, str(p, "device_id"))) devices.add(str(p, "device_id"));
			v.add("devices", devices);
		}
		JsonObject r = new JsonObject();
		r.addProperty("id", str(v, "vendor_id"));
		for (String key : new String[] {"name", "address", "contact", "description", "email", "fax", "logo_url", "mobile", "tel", "vat_no", "zip_code"})
			r.addProperty(key, str(v, key));
		return r;
	}

	/** The vendor lets the device go: logout_success tells whether it held it. */
	static JsonObject vendorLogout(Store s, JsonObject p) throws Failure {
		JsonObject v = vendor(s, p), r = new JsonObject();
		boolean held;
		synchronized (v) {
			held = arr(v, "devices").remove(new JsonPrimitive(str(p, "device_id")));
		}
		r.addProperty("logout_success", String.valueOf(held));
		return r;
	}

	private static JsonObject vendor(Store s, JsonObject p) throws Failure {
		for (JsonElement e : arr(s.accounts, "vendors"))
			if (str(e.getAsJsonObject(), "vendor_id").equals(str(p, "vendor_id"))) return e.getAsJsonObject();
		throw new Failure("42000011", "VendorNotFoundError: no vendor " + str(p, "vendor_id"));
	}

	private static String mobile(JsonObject p) throws Failure {
		String mobile = str(p, "MobileNumber");
		if (!mobile.matches("09\\d{8}")) throw new Failure("42000033", "PhoneNumberFormatError: " + mobile);
		return mobile;
	}

	static JsonObject bsm(String code, String message) {
		JsonObject b = new JsonObject();
		b.addProperty("Result_code", code);
		b.addProperty("Result_message", message);
		return b;
	}
}

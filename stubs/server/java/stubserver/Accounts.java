// Stand-in for the app's back-end servers: AccountService.* and the device-bound login lookup,
// checked against the accounts in stubs/server/data/accounts.json (and those registered since).
package stubserver;

import static stubserver.Store.arr;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.Rpc.Failure;

final class Accounts {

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
		String password = str(info, "Password");
		if (password.length() < 8) throw new Failure("42000034", "PasswordTooShortError: at least 8 characters");
		if (p.has("Passcode") && !str(p, "Passcode").equals(s.passcodes.get(mobile)))
			throw new Failure("42000013", "AuthenticationError: passcode does not match");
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
		r.addProperty("expires_timestamp", String.valueOf(System.currentTimeMillis() + 300_000L));
		return r;
	}

	static String qrToken(String device) {
		return Integer.toHexString(("qrcode" + device).hashCode());
	}

	/**
	 * The check-status stream of a QR code: the stand-in's phone (the first account) scans every
	 * code at once, so a code of this server gets one check_status event with that account's login.
	 */
	static String qrStatus(Store s, String qrcodeDeviceId, String token) {
		if (qrcodeDeviceId.isEmpty() || !qrToken(qrcodeDeviceId).equals(token)) return null;
		JsonObject a = arr(s.accounts, "accounts").get(0).getAsJsonObject(), r = new JsonObject();
		String mobile = str(a, "mobile");
		r.addProperty("account_id", str(a, "account_id"));
		r.addProperty("login_token", s.newToken(str(a, "account_id")));
		r.addProperty("masked_mobile_number", mobile.substring(0, 4) + "***" + mobile.substring(7));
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

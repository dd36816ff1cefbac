// Stand-in for the app's back-end servers: the purchase calls. Packages and purchase records come
// from stubs/server/data; a payment is always declined (no stand-in takes money); a voucher is
// checked against the voucher list and, when valid and unused, adds its package to the account.
package stubserver;

import static stubserver.Store.arr;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.Rpc.Failure;

final class Purchases {

	private Purchases() {
	}

	/** Package groups with their packages; a package the account holds shows use_status "Y". */
	static JsonArray groupPackages(Store s, JsonObject account) {
		JsonArray out = new JsonArray();
		for (JsonElement g : arr(s.packages, "groups")) {
			JsonObject group = g.getAsJsonObject(), o = new JsonObject();
			o.addProperty("group_id", str(group, "group_id"));
			o.addProperty("title", str(group, "group_name"));
			o.addProperty("description", str(group, "description"));
			o.addProperty("logo_url", str(group, "logo"));
			JsonArray list = new JsonArray();
			for (JsonElement e : arr(s.packages, "packages"))
				if (str(e.getAsJsonObject(), "group_id").equals(str(group, "group_id"))) list.add(pkg(s, e.getAsJsonObject(), account));
			o.add("packages", list);
			out.add(o);
		}
		return out;
	}

	/** The packages that cover a content (its own package, or all when none is named). */
	static JsonArray contentPackages(Store s, String contentId) {
		JsonArray out = new JsonArray();
		JsonObject info = s.contents.get(contentId);
		String wanted = info != null && info.has("package_info") ? str(info.getAsJsonObject("package_info"), "package_id") : "";
		for (JsonElement e : arr(s.packages, "packages"))
			if (wanted.isEmpty() || str(e.getAsJsonObject(), "package_id").equals(wanted)) out.add(pkg(s, e.getAsJsonObject(), null));
		return out;
	}

	private static JsonObject pkg(Store s, JsonObject p, JsonObject account) {
		JsonObject o = p.deepCopy();
		o.remove("assets");
		o.addProperty("bsm_package_id", str(p, "package_id"));
		o.addProperty("vendor_package_id", str(p, "package_id"));
		o.addProperty("catalog_name", str(p, "name"));
		o.addProperty("catalog_description", str(p, "description"));
		o.addProperty("logo_url", str(p, "logo"));
		o.addProperty("selling_price_period", str(p, "selling_price") + "元/" + str(p, "selling_price_period"));
		o.addProperty("use_status", account != null && s.packagesOf(account).contains(str(p, "package_id")) ? "Y" : "N");
		return o;
	}

	/** The account's purchase records, including packages taken up with a voucher. */
	static JsonArray purchaseInfo(Store s, JsonObject account) {
		JsonArray out = new JsonArray();
		for (JsonElement e : arr(account, "purchases")) out.add(record(s, e.getAsJsonObject()));
		return out;
	}

	private static JsonObject record(Store s, JsonObject purchase) {
		JsonObject o = purchase.deepCopy(), p = s.packageById(str(purchase, "package_id"));
		o.addProperty("catalog_id", str(p, "catalog_id"));
		o.addProperty("catalog_name", str(p, "name"));
		o.addProperty("catalog_description", str(p, "description"));
		o.addProperty("package_name", str(p, "name"));
		o.addProperty("package_description", str(p, "description"));
		o.addProperty("price_description", "NT$" + str(p, "selling_price"));
		o.addProperty("amount_description", "NT$" + str(p, "selling_price"));
		o.addProperty("logo", str(p, "logo"));
		o.addProperty("use_status", Store.current(purchase) ? "Y" : "N");
		return o;
	}

	/** The end date of the account's latest purchase of the package that covers the asset. */
	static String deadline(Store s, JsonObject account, String assetId) throws Failure {
		String pkg = str(s.assets.get(assetId), "package_id"), end = "";
		for (JsonElement e : arr(account, "purchases")) {
			JsonObject purchase = e.getAsJsonObject();
			if (str(purchase, "package_id").equals(pkg) && str(purchase, "end_date").compareTo(end) > 0) end = str(purchase, "end_date");
		}
		if (pkg.isEmpty() || end.isEmpty()) throw new Failure("42000065", "PurchaseNotFoundError: no purchase covers " + assetId);
		return end;
	}

	/** A six-digit passcode bound to the account and the device: the same pair always gets the same code. */
	static String activationCode(JsonObject account, String deviceId) {
		return String.format("%06d", Math.floorMod((str(account, "account_id") + "|" + deviceId).hashCode(), 1000000));
	}

	/** Status "N" for a known, unexpired code that applies to the product; "E" expired, "X" otherwise. */
	static JsonObject checkPromoteCode(Store s, String productId, String code) {
		JsonObject promo = Catalogue.find(arr(s.packages, "promote_codes"), "promote_code", code.trim());
		String status, message;
		if (promo == null) {
			status = "X";
			message = "查無此優惠碼";
		} else if (str(promo, "expires").compareTo(Rpc.today()) < 0) {
			status = "E";
			message = "優惠碼已過期";
		} else if (arr(promo, "product_ids").size() > 0 && !Store.contains(arr(promo, "product_ids"), productId)) {
			status = "X";
			message = "此優惠碼不適用於本方案";
		} else {
			status = "N";
			message = "折抵 NT$" + str(promo, "amount");
		}
		JsonObject r = new JsonObject();
		r.addProperty("message", message);
		r.addProperty("status", status);
		r.addProperty("promote_code", code);
		r.addProperty("amount", status.equals("N") ? promo.get("amount").getAsInt() : 0);
		return r;
	}

	static JsonObject declined(String method) {
		JsonObject r = new JsonObject();
		r.addProperty("result_code", "BSM-00403");
		r.addProperty("result_message", method + ": the payment was declined (the stand-in takes no payment)");
		r.add("purchase_list", new JsonArray());
		return r;
	}

	/** BSM-00601 unknown voucher, 00602 used, 00610 expired, 00614 package already held, 00000 taken up. */
	static JsonObject registerCoupon(Store s, JsonObject p) throws Failure {
		JsonObject account = Rpc.account(s, str(p.getAsJsonObject("client_info"), "client_id"), str(p, "token"));
		String number = str(p, "coupon_no").trim();
		JsonObject voucher = Catalogue.find(arr(s.packages, "vouchers"), "coupon_no", number);
		JsonObject r = new JsonObject();
		String code;
		if (voucher == null) code = "BSM-00601";
		else if (str(voucher, "status").equals("used") || s.usedVouchers.contains(number)) code = "BSM-00602";
		else if (str(voucher, "expires").compareTo(Rpc.today()) < 0) code = "BSM-00610";
		else if (s.packagesOf(account).contains(str(voucher, "package_id"))) code = "BSM-00614";
		else code = "BSM-00000";
		r.addProperty("result_code", code);
		r.addProperty("result_message", code.equals("BSM-00000") ? "OK" : "voucher refused");
		JsonArray list = new JsonArray();
		if (code.equals("BSM-00000") && s.usedVouchers.add(number)) {
			int days = voucher.has("days") ? voucher.get("days").getAsInt() : 30;
			list.add(record(s, s.addPurchase(account, "VOUCHER-" + number, str(voucher, "package_id"), days, "coupon", "GOUPON")));
		}
		r.add("purchase_list", list);
		return r;
	}
}

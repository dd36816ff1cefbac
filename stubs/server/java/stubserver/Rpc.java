// Stand-in for the app's back-end servers: the JSON-RPC 2.0 methods, each answer computed from the
// data in stubs/server/data and the request, in the shapes the app's parsers read.
package stubserver;

import static stubserver.Store.arr;
import static stubserver.Store.contains;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Rpc {

	private Rpc() {
	}

	/** A call answered with a JSON-RPC error object. */
	static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static JsonObject call(Store s, JsonObject request) {
		JsonObject reply = new JsonObject();
		reply.addProperty("jsonrpc", "2.0");
		reply.add("id", request.has("id") ? request.get("id") : JsonNull.INSTANCE);
		String method = str(request, "method");
		JsonElement p = request.get("params");
		JsonObject params = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
		try {
			JsonElement result = dispatch(s, method, params);
			reply.add("result", result);
			// WebServiceProxy reads a reply as successful only when it carries "error": null.
			reply.add("error", JsonNull.INSTANCE);
		} catch (Failure f) {
			JsonObject error = new JsonObject();
			error.addProperty("code", Long.parseLong(f.code));
			error.addProperty("message", f.getMessage());
			reply.add("error", error);
		}
		return reply;
	}

	private static JsonElement dispatch(Store s, String method, JsonObject p) throws Failure {
		switch (method) {
			// ---- configuration
			case "ConfigService.GetBootstrapConfig": {
				JsonObject r = new JsonObject();
				r.add("ConfigService", arr(s.config, "config_service"));
				r.addProperty("service_id", str(s.config, "service_id"));
				// Asked without a device id (API 29+, app/mac/BootstrapMacChain), it hands the device
				// its id, derived from the IdentifierForVendor it sent.
				if (str(p, "device_id").isEmpty() && !str(p, "IdentifierForVendor").isEmpty())
					r.addProperty("DeviceId", String.format("0A%010X", UUID.nameUUIDFromBytes(str(p, "IdentifierForVendor").getBytes()).getLeastSignificantBits() & 0xFFFFFFFFFFL));
				return r;
			}
			case "ConfigService.GetConfig":
				account(s, str(p, "AccountId"), str(p, "Token"));
				return config(s, p);
			case "ConfigService.GetConfigNoAuth":
				return config(s, p);
			case "SimpleARMAService.GetApps": {
				JsonArray apps = new JsonArray();
				for (JsonElement e : arr(s.config, "apps"))
					if (str(e.getAsJsonObject(), "partner").equals(str(p, "partner_name"))) apps.add(e);
				return apps;
			}
			case "PUID": {
				String device = str(p, "device_id"), puid = str(p, "puid");
				if (device.isEmpty()) throw new Failure("-32602", "InvalidParams: device_id");
				if (puid.isEmpty()) puid = s.puids.computeIfAbsent(device, d -> UUID.nameUUIDFromBytes(d.getBytes()).toString());
				s.puids.put(device, puid);
				JsonObject r = new JsonObject();
				r.addProperty("puid", puid);
				return r;
			}
			// ---- accounts
			case "AccountService.Login":
				return Accounts.login(s, p);
			case "AccountService.RequestPasscode":
				return Accounts.requestPasscode(s, p);
			case "AccountService.ConfirmMobileNumber":
				return Accounts.confirm(s, p);
			case "AccountService.Register":
				return Accounts.register(s, p);
			case "AccountService.ResetPassword":
				return Accounts.resetPassword(s, p);
			case "AccountService.AccountStatus":
				return Accounts.status(s, p);
			case "AccountService.GetLoginQRCode":
				return Accounts.qrCode(s, p);
			case "getBeforeLoginInfo":
				return Accounts.beforeLogin(s, p);
			case "vendorLogin":
				return Accounts.vendorLogin(s, p);
			case "vendorLogout":
				return Accounts.vendorLogout(s, p);
			case "getHeadendId": {
				JsonObject r = new JsonObject();
				r.addProperty("headend_id", str(s.channels, "headend_id"));
				return r;
			}
			case "ClientVarService.GetAccountVar": {
				JsonObject a = account(s, str(p, "AccountId"), str(p, "Token"));
				return new JsonPrimitive(s.accountVars.getOrDefault(str(a, "account_id"), Collections.emptyMap()).getOrDefault(str(p, "Name"), ""));
			}
			case "ClientVarService.SetAccountVar": {
				JsonObject a = account(s, str(p, "AccountId"), str(p, "Token"));
				s.accountVars.computeIfAbsent(str(a, "account_id"), k -> new ConcurrentHashMap<>()).put(str(p, "Name"), str(p, "Value"));
				return new JsonPrimitive(true);
			}
			// ---- catalogue
			case "CCCService.GetMenu": {
				// The filter entry (type F, over every title of the type) leads, then each menu (type C) holding its sub-menus.
				JsonObject data = new JsonObject(), filter = new JsonObject();
				JsonArray items = new JsonArray();
				filter.addProperty("menu_id", "all");
				filter.addProperty("menu_name", "進階篩選");
				filter.addProperty("menu_type", "F");
				items.add(filter);
				for (JsonElement m : Catalogue.menus(s, "", str(p, "content_type"))) {
					// A menu holds its sub-menus (one level), each also named as the category it is.
					JsonObject menu = m.getAsJsonObject().deepCopy();
					JsonArray subs = new JsonArray();
					for (JsonElement sub : Catalogue.menus(s, str(menu, "category_id"), "")) {
						JsonObject c = sub.getAsJsonObject().deepCopy();
						c.addProperty("category_name", str(c, "menu_name"));
						subs.add(c);
					}
					menu.add("items", subs);
					items.add(menu);
				}
				for (JsonElement t : arr(s.vod, "content_types"))
					if (str(t.getAsJsonObject(), "content_type").equals(str(p, "content_type"))) {
						data.addProperty("content_type", str(p, "content_type"));
						data.addProperty("content_name", str(t.getAsJsonObject(), "content_name"));
					}
				data.add("items", items);
				data.addProperty("data_version", str(s.vod, "data_version"));
				return versioned(s, data);
			}
			case "CCCService.GetCategory": {
				JsonObject c = category(s, str(p, "category_id"));
				JsonObject data = new JsonObject();
				data.addProperty("category_id", str(c, "category_id"));
				data.addProperty("category_name", str(c, "menu_name"));
				data.addProperty("content_type", str(c, "content_type"));
				data.add("items", Catalogue.menus(s, str(c, "category_id"), ""));
				return versioned(s, data);
			}
			case "CCCService.GetCategoryProgram": {
				JsonObject c = category(s, str(p, "category_id"));
				JsonObject data = new JsonObject();
				data.addProperty("category_id", str(c, "category_id"));
				data.addProperty("category_name", str(c, "menu_name"));
				data.addProperty("content_type", str(c, "content_type"));
				data.add("programs", Catalogue.categoryPrograms(s, str(c, "category_id"), str(p, "content_type"), str(p, "column"), str(p, "direction")));
				return versioned(s, data);
			}
			case "CCCService.GetTopicCategory": {
				JsonObject data = new JsonObject();
				JsonArray menus = Catalogue.menus(s, "", str(p, "content_type"));
				JsonObject top = menus.size() > 0 ? menus.get(0).getAsJsonObject() : new JsonObject();
				data.addProperty("category_id", str(top, "category_id"));
				data.addProperty("category_name", str(top, "menu_name"));
				data.add("items", Catalogue.menus(s, str(top, "category_id"), ""));
				data.add("programs", Catalogue.categoryPrograms(s, str(top, "category_id"), str(p, "content_type"), "popularity", "desc"));
				return versioned(s, data);
			}
			case "CCCService.GetMainContent": {
				JsonArray data = new JsonArray();
				for (JsonElement top : Catalogue.menus(s, "", str(p, "content_type")))
					for (JsonElement m : Catalogue.menus(s, str(top.getAsJsonObject(), "category_id"), "")) {
						JsonObject c = new JsonObject(), menu = m.getAsJsonObject();
						c.addProperty("category_id", str(menu, "category_id"));
						c.addProperty("category_name", str(menu, "menu_name"));
						c.add("programs", Catalogue.categoryPrograms(s, str(menu, "category_id"), "", "popularity", "desc"));
						data.add(c);
					}
				return versioned(s, data);
			}
			case "CCCService.GetProgramInformation": {
				JsonObject info = s.contents.get(str(p, "content_id"));
				if (info == null) throw new Failure("42000065", "ProgramNotFoundError: " + str(p, "content_id"));
				return versioned(s, info);
			}
			case "CCCService.GetRelatedProgram":
				return versioned(s, Catalogue.byType(s, Catalogue.related(s, str(p, "content_id"))));
			case "CCCService.GetSeriesInformation": {
				JsonObject title = Catalogue.titleOf(s, str(p, "content_id"));
				if (title == null || str(title, "series_id").isEmpty()) throw new Failure("42000065", "SeriesNotFoundError: " + str(p, "content_id"));
				// The episode asked for (the series' own id stands for its first episode), and the one recommended to start with: the first.
				JsonObject info = Catalogue.summary(s, title), first = arr(arr(title, "seasons").get(0).getAsJsonObject(), "episodes").get(0).getAsJsonObject();
				info.addProperty("content_id", s.contents.get(str(p, "content_id")) != null ? str(s.contents.get(str(p, "content_id")), "content_id") : str(p, "content_id"));
				info.addProperty("recommend_id", str(first, "content_id"));
				return versioned(s, info);
			}
			case "CCCService.GetSeriesTree": {
				JsonObject series = Catalogue.series(s, str(p, "series_id"));
				if (series == null) throw new Failure("42000065", "SeriesNotFoundError: " + str(p, "series_id"));
				return versioned(s, Catalogue.seriesTree(s, series));
			}
			case "CCCService.GetSimpleProgramBySeries":
				return versioned(s, episode(s, p));
			case "CCCService.SearchByPattern": {
				// One group over every content type (the search screens read the first group only); none when nothing matches.
				JsonArray data = new JsonArray(), found = Catalogue.search(s, str(p, "pattern"));
				JsonObject group = new JsonObject();
				group.addProperty("result_type_name", "搜尋結果");
				group.add("programs", found);
				if (found.size() > 0) data.add(group);
				return versioned(s, data);
			}
			case "CCCService.SearchProgram":
				return versioned(s, Catalogue.byType(s, Catalogue.searchProgram(s, p)));
			case "CCCService.GetSearchOptions":
				return versioned(s, Catalogue.searchOptions(s));
			case "CCCService.GetContentType":
				return versioned(s, Catalogue.contentTypes(s));
			case "CCCService.GetGenreGroup":
				return versioned(s, Catalogue.genreGroups(s));
			case "CCCService.GetDataVersion": {
				JsonArray r = new JsonArray();
				for (String type : new String[] {"menu", "category", "program", "lineup"}) {
					JsonObject v = new JsonObject();
					v.addProperty("data_type", type);
					v.addProperty("content_type", str(p, "content_type"));
					v.addProperty("version", type.equals("lineup") ? str(s.channels, "data_version") : str(s.vod, "data_version"));
					r.add(v);
				}
				return r;
			}
			case "CCCService.GetLineupLite":
				return Channels.lineup(s, str(p, "bsm_pkg_category"));
			// ---- streams
			case "LoadService.GetURLs":
				return Channels.urls(s, account(s, str(p, "AccountId"), str(p, "Token")), p);
			case "LoadService.GetURLsNoAuth":
			case "LoadService.GetAdURLs":
				return Channels.urls(s, null, p);
			case "LoadService.ContinueStreaming":
				return Channels.continueStreaming(s, p);
			case "LoadService.StopStreaming": {
				JsonObject r = new JsonObject();
				r.addProperty("Success", s.sessions.remove(str(p, "SessionId")) != null);
				return r;
			}
			case "LoadService.DetectCDN":
				return new JsonPrimitive(str(s.config, "cdn"));
			// ---- home, account centre
			case "getMainMenu":
				return Home.mainMenu(s, p);
			case "getLauncherRecommend":
				return Home.launcherRecommend(s);
			case "getNotices":
				return Home.notices(s, p);
			case "getTicket":
				return Home.ticket(s, accountOf(s, p), str(p, "event_code"));
			case "getTickets": {
				JsonObject a = accountOf(s, p), r = new JsonObject();
				for (JsonElement code : arr(p, "event_codes")) r.add(code.getAsString(), Home.ticket(s, a, code.getAsString()));
				return r;
			}
			case "ticketActive":
				return Home.ticketActive(s, accountOf(s, p), str(p, "ticket"));
			// ---- kids, free video
			case "getMenu":
				return Home.kidsMenu(s);
			case "getContent":
				return Home.kidsContent(s);
			case "FreeVideoService.GetLegacyCategory":
				freeVideoDevice(p);
				return FreeVideo.categories(s, str(p, "category_id"));
			case "FreeVideoService.GetLegacyContent":
				freeVideoDevice(p);
				return FreeVideo.contents(s, str(p, "category_id"));
			// ---- purchase
			case "getPackageInfo":
			case "get_group_package_info":
				return Purchases.groupPackages(s, accountOpt(s, p));
			case "get_package_info":
			case "get_content_package_info":
				return Purchases.contentPackages(s, str(p, "content_id"));
			case "get_purchase_info":
			case "get_catalog_info":
				return Purchases.purchaseInfo(s, accountOf(s, p));
			case "check_access": {
				JsonObject a = accessAccount(s, p), asset = s.assets.get(str(p, "asset_id"));
				return new JsonPrimitive(asset != null && (str(asset, "package_id").isEmpty() || s.packagesOf(a).contains(str(asset, "package_id"))));
			}
			case "get_deadline":
				return new JsonPrimitive(Purchases.deadline(s, accessAccount(s, p), str(p, "asset_id")));
			case "get_activation_code":
				return new JsonPrimitive(Purchases.activationCode(accountOf(s, p), str(p, "device_id")));
			case "checkPromoteCode":
				return Purchases.checkPromoteCode(s, str(p, "product_id"), str(p, "promote_code"));
			case "purchase":
			case "iabPurchase":
			case "register":
				return Purchases.declined(method);
			case "register_coupon":
				return Purchases.registerCoupon(s, p);
			// ---- device environment (factory mode): the config URLs a device is mapped to
			case "ConfigMappingMaster.DeviceGet": {
				JsonObject r = new JsonObject();
				r.addProperty("device_id", str(p, "device_id"));
				r.add("config_urls", s.deviceEnv.getOrDefault(str(p, "device_id"), arr(s.devices.getAsJsonObject("device_env"), "default")));
				return r;
			}
			case "ConfigMappingMaster.DeviceSet":
				s.deviceEnv.put(str(p, "device_id"), arr(p, "config_urls"));
				return new JsonPrimitive(true);
			case "ConfigMappingMaster.DeviceDelete":
				s.deviceEnv.remove(str(p, "device_id"));
				return new JsonPrimitive(true);
			// ---- logs: kept as sent
			case "LiTVEvent.Dau":
			case "LiTVLogging.Log":
			case "MODLogging.Log":
			case "Channel.Log":
			case "report_debug":
			case "YahooService.InsertYahooAdLog":
				s.logs.add(method + " " + p);
				return new JsonPrimitive("OK");
			default:
				throw new Failure("-32601", "Method not found: " + method);
		}
	}

	private static JsonObject config(Store s, JsonObject p) throws Failure {
		JsonObject r = new JsonObject(), services = s.config.getAsJsonObject("services");
		JsonArray asked = arr(p, "services");
		r.add("ConfigService", arr(s.config, "config_service"));
		for (String key : services.keySet())
			if (asked.size() == 0 || contains(asked, key)) r.add(key, services.get(key));
		// The SQLite keys are never asked for, yet the app reads them from the same answer.
		try {
			String epg = str(s.config, "epg_base") + s.epgName();
			for (JsonElement key : arr(s.config, "epg_services")) {
				JsonArray urls = new JsonArray();
				urls.add(epg);
				r.add(key.getAsString(), urls);
			}
		} catch (Exception e) {
			throw new Failure("-32603", "EPG file could not be built: " + e);
		}
		r.addProperty("service_id", str(s.config, "service_id"));
		r.addProperty("detected_ip", "127.0.0.1");
		r.addProperty("isp", str(s.config, "isp"));
		return r;
	}

	/** The account a token was given to; any other token is refused as the app's auth error. */
	static JsonObject account(Store s, String accountId, String token) throws Failure {
		JsonObject a = s.accountByToken(accountId, token);
		if (a == null) throw new Failure("42000026", "AuthenticationError: the token is not valid for this account");
		return a;
	}

	/** Account-centre and purchase calls name the account as client_id and token. */
	private static JsonObject accountOf(Store s, JsonObject p) throws Failure {
		return account(s, str(p, "client_id"), str(p, "token"));
	}

	/** The kids access calls name the account as account_id, the purchase ones as client_id. */
	private static JsonObject accessAccount(Store s, JsonObject p) throws Failure {
		return account(s, str(p, p.has("account_id") ? "account_id" : "client_id"), str(p, "token"));
	}

	private static void freeVideoDevice(JsonObject p) throws Failure {
		if (str(p, "device_id").isEmpty()) throw new Failure("-32602", "InvalidParams: device_id");
	}

	private static JsonObject accountOpt(Store s, JsonObject p) {
		return str(p, "token").isEmpty() ? null : s.accountByToken(str(p, "client_id"), str(p, "token"));
	}

	private static JsonObject category(Store s, String id) throws Failure {
		JsonObject c = Catalogue.category(s, id);
		if (c == null) throw new Failure("42000065", "CategoryNotFoundError: " + id);
		return c;
	}

	private static JsonObject versioned(Store s, JsonElement data) {
		JsonObject r = new JsonObject();
		r.addProperty("data_version", str(s.vod, "data_version"));
		r.add("data", data);
		return r;
	}

	/** The episode of a series with the season and episode asked for, of video_type (default F). */
	private static JsonObject episode(Store s, JsonObject p) throws Failure {
		JsonObject series = Catalogue.series(s, str(p, "series_id"));
		String type = str(p, "video_type").isEmpty() ? "F" : str(p, "video_type");
		for (JsonElement se : arr(series, "seasons")) {
			if (!str(se.getAsJsonObject(), "season").equals(str(p, "season"))) continue;
			for (JsonElement ee : arr(se.getAsJsonObject(), "episodes")) {
				JsonObject ep = ee.getAsJsonObject();
				if (str(ep, "episode").equals(str(p, "episode")) && str(ep, "video_type").equals(type)
						&& (str(p, "group_id").isEmpty() || str(ep, "group_id").equals(str(p, "group_id"))))
					return s.contents.get(str(ep, "content_id"));
			}
		}
		throw new Failure("42000065", "ProgramNotFoundError: " + str(p, "series_id") + " " + str(p, "season") + "/" + str(p, "episode"));
	}

	static String now() {
		return LocalDateTime.now(Store.ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static String today() {
		return LocalDate.now(Store.ZONE).toString();
	}
}

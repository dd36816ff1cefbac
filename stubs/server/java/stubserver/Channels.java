// Stand-in for the app's back-end servers: the channel lineup (CCCService.GetLineupLite) and the
// stream calls (LoadService.*), which give a stream only where the account's packages cover it.
package stubserver;

import static stubserver.Store.arr;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import stubserver.Rpc.Failure;

final class Channels {

	static final String STREAM_BASE = "https://stream.stub.example/hls/";
	private static final int MAX_STREAMS = 2, MIN_RECHECK = 300, MAX_RECHECK = 600;

	private Channels() {
	}

	/** The channels of a package category (all channels when none is named) with their packages. */
	static JsonObject lineup(Store s, String pkgCategory) {
		JsonArray list = new JsonArray();
		JsonObject packages = new JsonObject(), liads = new JsonObject();
		for (JsonElement e : arr(s.channels, "channels")) {
			JsonObject c = e.getAsJsonObject();
			String pkgId = str(c, "package_id");
			JsonObject pkg = pkgId.isEmpty() ? null : s.packageById(pkgId);
			if (!pkgCategory.isEmpty() && pkg != null && !Store.contains(arr(pkg, "bsm_pkg_categories"), pkgCategory)) continue;
			JsonObject o = new JsonObject();
			o.addProperty("content_id", str(c, "content_id"));
			o.addProperty("content_type", str(c, "content_type"));
			o.addProperty("charge_mode", str(c, "charge_mode"));
			o.addProperty("station_id", str(c, "station_id"));
			o.add("epg_categories", arr(c, "categories"));
			o.addProperty("liad_id", c.has("ads") ? str(c, "station_id") : "");
			if (c.has("ads")) liads.add(str(c, "station_id"), liad(c.getAsJsonObject("ads")));
			o.addProperty("no", str(c, "channel_id"));
			o.addProperty("package_info_id", pkgId.isEmpty() ? null : pkgId);
			o.addProperty("picture", str(c, "logo"));
			o.addProperty("quality", "1".equals(str(c, "is_HD")) ? "HD" : "SD");
			o.addProperty("title", str(c, "name"));
			o.addProperty("trial", str(c, "trial"));
			list.add(o);
			if (pkg != null) packages.add(pkgId, Catalogue.packageInfo(s, pkgId));
		}
		JsonObject data = new JsonObject();
		data.addProperty("data_version", str(s.channels, "data_version"));
		data.add("channels", list);
		data.add("liads", liads);
		data.add("package_infos", packages);
		JsonObject r = new JsonObject();
		r.add("data", data);
		return r;
	}

	/** A channel's ads (LiAds3DTO): each slot its "ads" name (prerolls, comm_ad, house_ad), one IMA element, the slot's ad tag. */
	private static JsonObject liad(JsonObject ads) {
		JsonObject r = new JsonObject(), elements = new JsonObject();
		for (String slot : ads.keySet()) {
			JsonObject part = new JsonObject(), element = new JsonObject();
			JsonArray ids = new JsonArray(), id = new JsonArray(), sampling = new JsonArray();
			id.add(slot);
			ids.add(id);
			sampling.add(0);
			part.add("element_id", ids);
			part.add("adobj_sampling", sampling);
			r.add(slot, part);
			for (String key : new String[] {"id", "unit_id", "space_id"}) element.addProperty(key, slot);
			element.addProperty("schema", "ima");
			element.addProperty("media_type", "ima_video");
			element.addProperty("data", str(ads, slot));
			element.addProperty("users", "All");
			elements.add(slot, element);
		}
		r.add("elements", elements);
		return r;
	}

	/**
	 * GetURLs (account given) and GetURLsNoAuth / GetAdURLs (account null): the stream of an asset that
	 * is free, or whose package the account holds; else the access error 42000075.
	 */
	static JsonObject urls(Store s, JsonObject account, JsonObject p) throws Failure {
		String assetId = str(p, "AssetId");
		JsonObject asset = s.assets.get(assetId);
		if (asset == null) throw new Failure("42000053", "AssetNotFoundError: " + assetId);
		String pkg = str(asset, "package_id");
		if (!pkg.isEmpty() && !s.packagesOf(account).contains(pkg))
			throw new Failure("42000075", "AccessDeniedError: the package " + pkg + " is not purchased");
		JsonObject r = new JsonObject();
		JsonArray urls = new JsonArray();
		urls.add(STREAM_BASE + assetId + "/index.m3u8");
		r.add("AssetURLs", urls);
		r.add("SubtitleURLs", new JsonArray());
		// Free content carries ads; a paid package plays without them.
		r.addProperty("PlayAds", pkg.isEmpty() && !"ad".equals(str(asset, "kind")));
		if (account != null) {
			// One stream per device: a new one replaces the device's last; a session not renewed
			// (ContinueStreaming) within MaxRecheck lapses.
			String accountId = str(account, "account_id"), device = str(p, "DeviceId").trim().toUpperCase();
			long now = System.currentTimeMillis();
			s.sessions.values().removeIf(v -> (v.account.equals(accountId) && v.device.equals(device)) || now - v.renewed > MAX_RECHECK * 1000L);
			if (s.sessions.values().stream().filter(v -> v.account.equals(accountId)).count() >= MAX_STREAMS)
				throw new Failure("42000040", "TooManyStreamsError: " + MAX_STREAMS + " devices are already streaming");
			String session = UUID.randomUUID().toString();
			s.sessions.put(session, new Store.Session(accountId, device));
			r.addProperty("SessionId", session);
		}
		return r;
	}

	static JsonObject continueStreaming(Store s, JsonObject p) throws Failure {
		Rpc.account(s, str(p, "AccountId"), str(p, "Token"));
		JsonObject r = new JsonObject();
		Store.Session session = s.sessions.get(str(p, "SessionId"));
		boolean open = session != null && session.account.equals(str(p, "AccountId")) && System.currentTimeMillis() - session.renewed <= MAX_RECHECK * 1000L;
		if (open) session.renewed = System.currentTimeMillis();
		else s.sessions.remove(str(p, "SessionId"));
		r.addProperty("Continue", open);
		r.addProperty("MinRecheck", MIN_RECHECK);
		r.addProperty("MaxRecheck", MAX_RECHECK);
		if (!open) {
			JsonObject reason = new JsonObject();
			reason.addProperty("code", "42000040");
			reason.addProperty("message", "the streaming session is closed");
			r.add("Reason", reason);
		}
		return r;
	}
}

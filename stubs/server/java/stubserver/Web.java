// Stand-in for the app's back-end servers: the plain GETs (bulletin, project config, filter, watch
// next, ticket events, ad check, EPG file, images, stream playlists, self-test files, app downloads)
// and the non-RPC POSTs (logs, vendor calls), each answered from stubs/server/data.
package stubserver;

import static stubserver.Store.arr;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

import stubserver.StubServer.Reply;

final class Web {

	private Web() {
	}

	static Reply handle(Store s, String method, String host, String path, String query, String type, byte[] body) throws Exception {
		String p = URLDecoder.decode(path, "UTF-8");
		if ("POST".equals(method)) return post(s, host, p, type, body);
		if (host.equals("watch-history.example")) {
			s.logs.add(p + (query == null ? "" : "?" + query));
			return text("OK");
		}
		if (host.endsWith("bulletin.service.example")) {
			String name = p.replaceFirst("^/", "").replaceFirst("\\.json$", "");
			for (JsonElement e : arr(s.devices, "projects"))
				if (str(e.getAsJsonObject(), "projectNum").equals(name)) return Reply.json(e.getAsJsonObject().get("bulletin"));
			return Reply.notFound(p);
		}
		if (host.equals("feedme.stub.example") && p.startsWith("/project/") && p.endsWith(".json"))
			return project(s, p.substring("/project/".length(), p.length() - ".json".length()));
		if (host.endsWith("filter.example") && p.equals("/filter.json"))
			return Reply.json(s.config.get("filters"));
		if (host.endsWith("media-service.example") && p.equals("/app/watch_next.json"))
			return Reply.json(s.config.get("watch_next"));
		if (host.equals("adcheck.example") && p.equals("/acs/ad_check_channel.json"))
			return Reply.json(s.config.get("ad_channels"));
		if (host.equals("ads.example") && p.equals("/ads/rcinfocus.json"))
			return Reply.json(adsPlaylist(s));
		if (host.equals("fino.stub.example") && p.startsWith("/tv/event/v3/"))
			return Reply.json(ticketEvents(s, p.contains("_channel")));
		if (host.equals("epg.stub.example") && p.equals("/sqlite/" + s.epgName()))
			return new Reply(200, "application/zip", s.epgZip());
		if (host.equals("acg.stub.example") && p.startsWith("/rpc/vendor/getBuyOrNotMessage"))
			return Reply.json(buyOrNot(s, p));
		if (host.equals("acg.stub.example") && p.matches("/purchase_info/[A-Za-z0-9]+\\.json"))
			return Reply.json(purchaseMessages(s));
		if (host.equals("data.example") && p.matches("/getSeriesTree\\d+\\.json"))
			return Reply.json(savedSeriesTree(s));
		if ((host.equals("cdn-a.example") || host.equals("test-cds.cdn.hinet.net")) && p.equals("/test_400m.zip"))
			return new Reply(200, "application/zip", speedTestZip());
		if (host.equals("worldclockapi.com") && p.equals("/api/json/utc/now"))
			return Reply.json(utcNow()); // the network self-test's time check
		if (host.equals("arma.stub.example") && p.startsWith("/apk/"))
			return apk(s, "https://" + host + p);
		if (host.equals("www.google.com.tw"))
			return text("OK"); // the kids screen's connectivity probe (ConnectionDetectService)
		if (host.equals("account.stub.example") && p.endsWith("/check-status")) {
			java.util.Map<String, String> q = new java.util.HashMap<>();
			for (String kv : (query == null ? "" : query).split("&"))
				q.put(kv.replaceFirst("=.*", ""), URLDecoder.decode(kv.replaceFirst("^[^=]*=?", ""), "UTF-8"));
			String events = Accounts.qrStatus(s, q.getOrDefault("qrcode_device_id", ""), q.getOrDefault("qrcode_token", ""));
			return events == null ? Reply.notFound(p) : new Reply(200, "text/event-stream", events.getBytes(StandardCharsets.UTF_8));
		}
		if (host.equals("pics.stub.example"))
			return new Reply(200, "image/png", png(p));
		if (host.equals("stream.stub.example") && p.startsWith(Channels.STREAM_BASE.replaceFirst("https://[^/]+", "")))
			return playlist(s, p);
		return Reply.notFound(host + p);
	}

	private static Reply post(Store s, String host, String p, String type, byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8);
		if (host.equals("log.example") || host.equals("watch-history.example")) {
			s.logs.add(p + " " + (type != null && type.startsWith("multipart/") ? "[" + body.length + " bytes " + type + "]" : text));
			return text("OK");
		}
		if (host.equals("acg.stub.example") && p.equals("/rpc/vendor/applyFromApp")) {
			// The vendor grants nothing here: an application is refused like a purchase.
			JsonObject r = new JsonObject();
			r.addProperty("errorCode", "BSM-00403");
			r.addProperty("errorMsg", "the application was declined (the stand-in grants no package)");
			r.addProperty("entityNum", "0");
			r.add("entities", new JsonArray());
			return Reply.json(r);
		}
		if (host.equals("acg.stub.example") && p.equals("/cable/purchase/payByCreditCard")) {
			JsonObject r = new JsonObject();
			r.addProperty("errorCode", "BSM-00403");
			r.addProperty("errorMsg", "the payment was declined (the stand-in takes no payment)");
			return Reply.json(r);
		}
		return Reply.notFound(host + p);
	}

	/**
	 * The project config of a device fingerprint (its "/" sent as "-"): the project the data lists it
	 * under, else the default one, with the project's settings.
	 */
	private static Reply project(Store s, String fingerprint) {
		JsonObject project = null;
		for (JsonElement e : arr(s.devices, "projects")) {
			JsonObject o = e.getAsJsonObject();
			for (JsonElement f : arr(o, "fingerprints"))
				if (f.getAsString().replace("/", "-").equals(fingerprint)) return Reply.json(projectConfig(s, o));
			if (o.has("default")) project = o;
		}
		return project == null ? Reply.notFound(fingerprint) : Reply.json(projectConfig(s, project));
	}

	private static JsonObject projectConfig(Store s, JsonObject project) {
		JsonObject r = s.config.getAsJsonObject("project").deepCopy();
		r.addProperty("projectNum", str(project, "projectNum"));
		return r;
	}

	/** The ticket events: those not tied to channels, or only the channel ones. */
	private static JsonObject ticketEvents(Store s, boolean channel) {
		JsonObject all = s.center.getAsJsonObject("ticket_events"), r = new JsonObject();
		r.add("event_interval_minute", all.get("event_interval_minute"));
		JsonArray events = new JsonArray();
		for (JsonElement e : arr(all, "events"))
			if (Store.contains(arr(e.getAsJsonObject(), "entry"), "channel") == channel) events.add(e);
		r.add("events", events);
		return r;
	}

	/** The ads playlist (LiAds3DTO) the promote provider reads: each house ad of the ad channels, a video in its content pool. */
	private static JsonObject adsPlaylist(Store s) {
		JsonObject r = new JsonObject(), pool = new JsonObject(), elements = new JsonObject();
		JsonArray ids = new JsonArray();
		for (JsonElement c : arr(s.config, "ad_channels"))
			for (JsonElement a : arr(c.getAsJsonObject(), "list")) {
				JsonObject ad = new JsonObject();
				JsonArray id = new JsonArray();
				id.add(a.getAsString());
				ids.add(id);
				ad.addProperty("id", a.getAsString());
				ad.addProperty("schema", "litv");
				ad.addProperty("media_type", "video");
				ad.addProperty("data", a.getAsString());
				ad.addProperty("title", "channel|" + str(c.getAsJsonObject(), "channel_name"));
				ad.addProperty("click_through", "");
				ad.addProperty("duration", 6); // the one segment of the stand-in's playlists
				elements.add(a.getAsString(), ad);
			}
		pool.add("element_id", ids);
		r.add("content_pool", pool);
		r.add("elements", elements);
		return r;
	}

	/** …/getBuyOrNotMessage/{deviceId}/{package} or …ByProjectNum/{account}/{project}: one entry per package. */
	private static JsonObject buyOrNot(Store s, String p) {
		String[] parts = p.split("/");
		String last = parts[parts.length - 1];
		boolean byProject = p.contains("ByProjectNum");
		JsonArray entities = new JsonArray();
		for (JsonElement e : arr(s.packages, "packages")) {
			JsonObject pkg = e.getAsJsonObject();
			if (!byProject && !str(pkg, "package_id").equals(last)) continue;
			JsonObject o = new JsonObject();
			o.addProperty("isFree", false);
			o.addProperty("packageId", str(pkg, "package_id"));
			o.addProperty("message", str(pkg, "name") + " NT$" + str(pkg, "selling_price") + "/" + str(pkg, "selling_price_period"));
			o.addProperty("buttonLeft", "購買");
			o.addProperty("buttonRight", "取消");
			entities.add(o);
		}
		JsonObject r = new JsonObject();
		r.addProperty("errorCode", entities.size() == 0 ? "404" : "0");
		r.addProperty("errorMsg", entities.size() == 0 ? "no such package" : "");
		r.addProperty("entityNum", "" + entities.size());
		r.add("entities", entities);
		return r;
	}

	/** The purchase screen texts of a project, one per message_type (the same for every project). */
	private static JsonObject purchaseMessages(Store s) {
		JsonObject r = new JsonObject();
		r.add("messages", arr(s.packages, "purchase_messages"));
		return r;
	}

	/** The big-data self-test's file: a GetSeriesTree answer as saved, of the catalogue's first series. */
	private static JsonObject savedSeriesTree(Store s) {
		JsonObject call = new JsonObject(), params = new JsonObject();
		params.addProperty("series_id", str(arr(s.vod, "series").get(0).getAsJsonObject(), "series_id"));
		call.addProperty("jsonrpc", "2.0");
		call.addProperty("id", 1);
		call.addProperty("method", "CCCService.GetSeriesTree");
		call.add("params", params);
		return Rpc.call(s, call);
	}

	/** The download self-test's file, small here: a zip of 256 KiB of pseudo-random bytes. */
	private static byte[] speedTestZip() throws Exception {
		byte[] data = new byte[256 * 1024];
		new java.util.Random(400).nextBytes(data);
		return zip("test_400m.bin", data);
	}

	/** An offered app's download (one of its download_urls): a small zip holding the app's entry, in place of its APK. */
	private static Reply apk(Store s, String url) throws Exception {
		for (JsonElement e : arr(s.config, "apps"))
			if (Store.contains(arr(e.getAsJsonObject(), "download_urls"), url))
				return new Reply(200, "application/vnd.android.package-archive", zip("app.json", e.toString().getBytes(StandardCharsets.UTF_8)));
		return Reply.notFound(url);
	}

	private static byte[] zip(String name, byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
			zip.putNextEntry(new java.util.zip.ZipEntry(name));
			zip.write(data);
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** The clock API's answer: the time now, as ISO text and as Windows file time (100 ns ticks since 1601). */
	private static JsonObject utcNow() {
		long now = System.currentTimeMillis();
		JsonObject r = new JsonObject();
		r.addProperty("currentDateTime", java.time.Instant.ofEpochMilli(now).toString());
		r.addProperty("currentFileTime", (now + 11644473600000L) * 10000L);
		return r;
	}

	/**
	 * A video segment (*.ts, for the self-tests) or the test pages' stream (*.mp4: the VAST example's
	 * and the local testing page's SD channel): 1000 MPEG-TS null packets, or the bytes a
	 * "Range: bytes=first-last" header asks for (206).
	 */
	static Reply segment(String range) {
		byte[] ts = new byte[188 * 1000];
		for (int i = 0; i < ts.length; i += 188) {
			ts[i] = 0x47;
			ts[i + 1] = 0x1F;
			ts[i + 2] = (byte) 0xFF;
			ts[i + 3] = 0x10;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
		if (!m.matches()) return new Reply(200, "video/MP2T", ts);
		int first = Integer.parseInt(m.group(1)), last = m.group(2).isEmpty() ? ts.length - 1 : Math.min(Integer.parseInt(m.group(2)), ts.length - 1);
		return new Reply(206, "video/MP2T", java.util.Arrays.copyOfRange(ts, first, last + 1));
	}

	/** A small placeholder picture (PNG whatever the name asks for), its colour taken from the path. */
	private static byte[] png(String p) throws Exception {
		BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(0x404040 | (p.hashCode() & 0x7f7f7f));
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * An HLS playlist for a known asset; its segments are not served. A live channel's
	 * /hls/ID/index.m3u8 is a master playlist of two renditions (hd/, sd/), each a media playlist.
	 */
	private static Reply playlist(Store s, String p) {
		String[] parts = p.split("/");
		if (parts.length < 4 || !s.assets.containsKey(parts[2]) || !p.endsWith("/index.m3u8")) return Reply.notFound(p);
		boolean live = "channel".equals(str(s.assets.get(parts[2]), "kind"));
		String m3u8 = live && parts.length == 4
				? "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720\nhd/index.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=854x480\nsd/index.m3u8\n"
				: "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:6.0,\nsegment-0.ts\n" + (live ? "" : "#EXT-X-ENDLIST\n");
		return new Reply(200, "application/vnd.apple.mpegurl", m3u8.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply text(String t) {
		return new Reply(200, "text/plain", t.getBytes(StandardCharsets.UTF_8));
	}
}

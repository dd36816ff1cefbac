// Stand-in for the app's back-end servers: the home screen (getMainMenu, getLauncherRecommend), the
// account centre (getNotices, getTicket(s), ticketActive) and the kids menu (getMenu, getContent).
package stubserver;

import static stubserver.Store.arr;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Rpc.Failure;

final class Home {

	private Home() {
	}

	/** The main menu with the banners shown today to every box ("all") or to the project number the box sends. */
	static JsonObject mainMenu(Store s, JsonObject p) {
		JsonObject menu = s.home.getAsJsonObject("main_menu").deepCopy();
		for (JsonElement e : arr(menu, "items")) {
			JsonObject content = e.getAsJsonObject().getAsJsonObject("content");
			JsonArray ads = new JsonArray();
			for (JsonElement ad : arr(content, "adList"))
				if (Store.current(ad.getAsJsonObject()) && (str(ad.getAsJsonObject(), "users").equals("all") || str(ad.getAsJsonObject(), "users").equals(str(p, "projectNum")))) ads.add(ad);
			content.add("adList", ads);
		}
		return menu;
	}

	/** The app's own deep link, which a recommendation card opens. */
	private static final String LINK = "vodapp://tv.example/app/tv?view=";

	/** One row per content type, most popular titles first, and a row of the channels; each card carries its link. */
	static JsonArray launcherRecommend(Store s) {
		JsonArray rows = new JsonArray();
		// Pictures are paths under the pictures service; the cards carry whole URLs.
		String pics = s.config.getAsJsonObject("services").getAsJsonArray("pics").get(0).getAsString();
		for (JsonElement t : Catalogue.contentTypes(s)) {
			String type = str(t.getAsJsonObject(), "content_type");
			List<JsonObject> titles = new ArrayList<>();
			for (JsonObject p : Catalogue.titles(s)) if (Catalogue.typeMatches(p, type)) titles.add(p);
			titles.sort(Comparator.comparingInt((JsonObject p) -> p.has("popularity") ? p.get("popularity").getAsInt() : 0).reversed());
			JsonArray programs = new JsonArray();
			for (JsonObject p : titles) {
				JsonObject o = new JsonObject();
				o.addProperty("type", "vod");
				o.addProperty("content_type", type);
				o.addProperty("content_id", str(p, "content_id"));
				o.addProperty("category_id", arr(p, "category_ids").size() > 0 ? arr(p, "category_ids").get(0).getAsString() : "");
				o.addProperty("video_image", pics + str(p, "video_image"));
				o.addProperty("background_image", str(p, "picture"));
				o.addProperty("title", str(p, "title"));
				o.addProperty("subtitle", str(p, "release_year"));
				o.addProperty("uri", LINK + "detail&content_type=" + type + "&content_id=" + str(p, "content_id"));
				programs.add(o);
			}
			JsonObject row = new JsonObject();
			row.addProperty("category_name", str(t.getAsJsonObject(), "content_name"));
			row.add("programs", programs);
			rows.add(row);
		}
		JsonArray channels = new JsonArray();
		for (JsonElement e : arr(s.channels, "channels")) {
			JsonObject c = e.getAsJsonObject(), o = new JsonObject();
			o.addProperty("type", "channel");
			o.addProperty("content_type", "channel");
			o.addProperty("content_id", str(c, "content_id"));
			o.addProperty("channel_no", str(c, "channel_id"));
			o.addProperty("video_image", pics + str(c, "logo"));
			o.addProperty("title", str(c, "name"));
			JsonObject now = EpgDb.programmeAt(c, ZonedDateTime.now(Store.ZONE));
			o.addProperty("subtitle", now == null ? "" : str(now, "title"));
			o.addProperty("uri", LINK + "channel&headend_id=" + str(s.channels, "headend_id") + "&content_id=" + str(c, "content_id"));
			channels.add(o);
		}
		JsonObject row = new JsonObject();
		row.addProperty("category_name", "頻道");
		row.add("programs", channels);
		rows.add(row);
		return rows;
	}

	/** Today's notices for everyone, plus the account's own when a valid token is sent. */
	static JsonArray notices(Store s, JsonObject p) throws Failure {
		String accountId = "";
		if (!str(p, "token").isEmpty()) accountId = str(Rpc.account(s, str(p, "client_id"), str(p, "token")), "account_id");
		JsonArray out = new JsonArray();
		for (JsonElement e : arr(s.center, "notices")) {
			JsonObject n = e.getAsJsonObject();
			String owner = str(n, "client_id");
			if (!Store.current(n) || !(owner.isEmpty() || owner.equals(accountId))) continue;
			JsonObject o = n.deepCopy();
			o.addProperty("start_unix_time", "" + LocalDate.parse(str(n, "start_date")).atStartOfDay(Store.ZONE).toEpochSecond());
			o.addProperty("end_unix_time", "" + LocalDate.parse(str(n, "end_date")).plusDays(1).atStartOfDay(Store.ZONE).toEpochSecond());
			out.add(o);
		}
		return out;
	}

	static JsonObject ticket(Store s, JsonObject account, String eventCode) {
		JsonObject o = new JsonObject();
		JsonObject t = ticketOf(s, str(account, "account_id"), eventCode, null);
		o.addProperty("_id", t == null ? "" : eventCode + "-" + str(account, "account_id"));
		o.addProperty("ticket", str(t, "ticket"));
		o.addProperty("service_flg", str(t, "service_flg"));
		o.addProperty("ticket_desc", str(t, "ticket_desc"));
		o.addProperty("result_code", t == null ? "BSM-00601" : s.activeTickets.contains(str(t, "ticket")) ? "BSM-00602" : "BSM-00000");
		return o;
	}

	/** Takes up a ticket once: a second time answers BSM-00602, another account's ticket BSM-00601. */
	static JsonObject ticketActive(Store s, JsonObject account, String ticket) {
		JsonObject t = ticketOf(s, str(account, "account_id"), null, ticket), o = new JsonObject();
		o.addProperty("_id", ticket);
		o.addProperty("ticket", ticket);
		o.addProperty("ticket_desc", str(t, "ticket_desc"));
		String code = t == null ? "BSM-00601" : s.activeTickets.add(ticket) ? "BSM-00000" : "BSM-00602";
		o.addProperty("result_code", code);
		o.addProperty("act_date", code.equals("BSM-00000") ? Rpc.now() : "");
		o.addProperty("act_unix_date", code.equals("BSM-00000") ? System.currentTimeMillis() / 1000 : 0);
		return o;
	}

	private static JsonObject ticketOf(Store s, String accountId, String eventCode, String ticket) {
		for (JsonElement e : arr(s.center, "tickets")) {
			JsonObject t = e.getAsJsonObject();
			if (str(t, "client_id").equals(accountId) && (eventCode == null || str(t, "event_code").equals(eventCode))
					&& (ticket == null || str(t, "ticket").equals(ticket))) return t;
		}
		return null;
	}

	// ---- kids

	/** The kids menu; each entry's Topic and Description name the last, current and next item it plays; its Sublevel lists its sub-menu's entries. */
	static JsonObject kidsMenu(Store s) {
		JsonArray list = new JsonArray();
		for (JsonElement e : arr(s.kids, "menu")) list.add(kidsItem(s, e.getAsJsonObject()));
		JsonObject r = new JsonObject();
		r.add("get_focus", s.kids.get("get_focus"));
		r.add("list", list);
		return r;
	}

	private static JsonObject kidsItem(Store s, JsonObject m) {
		List<JsonObject> plays = new ArrayList<>();
		for (JsonElement e : kidsContent(s)) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, str(m, "MatchKey")).equals(str(m, "MatchValue"))
					&& (str(m, "SecondMatchKey").isEmpty() || str(c, str(m, "SecondMatchKey")).equals(str(m, "SecondMatchValue")))) plays.add(c);
		}
		JsonObject o = new JsonObject(), topic = new JsonObject(), description = new JsonObject(), style = new JsonObject(), sub = new JsonObject();
		String[] slots = {"Last", "Current", "Next", "N2", "N3", "N4"};
		boolean seq = str(m, "BrowseMode").equals("SeqPlay");
		for (int i = 0; i < slots.length; i++) {
			// SeqPlay names the item scheduled for each week; other modes list the items in order from Current.
			JsonObject c = null;
			if (seq) {
				for (JsonObject play : plays) if (str(play, "Week").equals(slots[i]) && c == null) c = play;
			} else if (i >= 1 && i - 1 < plays.size()) c = plays.get(i - 1);
			topic.addProperty(slots[i], str(c, "Title"));
			description.addProperty(slots[i], str(c, "Description"));
		}
		o.addProperty("Title", str(m, "Title"));
		o.addProperty("BrowseMode", str(m, "BrowseMode"));
		o.add("Description", description);
		style.addProperty("ExpandImg", str(m, "Image"));
		style.addProperty("FocusOutText", str(m, "TextColor"));
		style.addProperty("FocusInText", str(m, "FocusTextColor"));
		style.addProperty("FocusOutImg", str(m, "Image"));
		style.addProperty("FocusInImg", str(m, "Image"));
		o.add("Style", style);
		o.addProperty("ClickAction", str(m, "ClickAction"));
		o.addProperty("parentId", str(m, "parentId"));
		o.addProperty("ItemType", str(m, "ItemType"));
		o.add("Topic", topic);
		o.addProperty("Banner", str(m, "Banner"));
		o.addProperty("Case", str(m, "MatchKey"));
		o.addProperty("CaseValue", str(m, "MatchValue"));
		o.addProperty("QEPlayCase", str(m, "SecondMatchKey"));
		o.addProperty("QEPlayCaseValue", str(m, "SecondMatchValue"));
		o.addProperty("PlayCase", str(m, "MatchKey"));
		o.addProperty("AdditionalPlayCase", str(m, "SecondMatchKey"));
		JsonArray subs = new JsonArray();
		for (JsonElement e : arr(m, "Sublevel")) subs.add(kidsItem(s, e.getAsJsonObject()));
		sub.add("list", subs);
		o.add("Sublevel", sub);
		return o;
	}

	/** The kids items still on the shelf, in the shape DownloadJSONService reads. */
	static JsonArray kidsContent(Store s) {
		JsonArray out = new JsonArray();
		String today = Rpc.today();
		for (JsonElement e : arr(s.kids, "content")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "OffShelfDate").compareTo(today) < 0) continue;
			JsonObject o = c.deepCopy(), style = new JsonObject(), video = new JsonObject();
			// The slot shows the subtype when there is one, else the type, else neither.
			style.addProperty("TitleMode", !str(c, "Subtype").isEmpty() ? "0" : !str(c, "Type").isEmpty() ? "1" : "2");
			JsonObject menu = kidsMenuOf(s, c);
			style.addProperty("FocusOutText", str(menu, "TextColor"));
			style.addProperty("FocusInText", str(menu, "FocusTextColor"));
			style.addProperty("FocusInImg", str(c, "Image"));
			style.addProperty("FocusOutImg", str(c, "Image"));
			o.add("Style", style);
			video.addProperty("KValue", "");
			video.addProperty("FileUrl", Channels.STREAM_BASE + str(c, "AssetId") + "/index.m3u8");
			video.addProperty("AssetId", str(c, "AssetId"));
			JsonArray videos = new JsonArray();
			videos.add(video);
			o.add("Videos", videos);
			out.add(o);
		}
		return out;
	}

	/** The first menu entry whose match key and value the item has. */
	private static JsonObject kidsMenuOf(Store s, JsonObject c) {
		for (JsonElement e : arr(s.kids, "menu")) {
			JsonObject m = e.getAsJsonObject();
			if (str(c, str(m, "MatchKey")).equals(str(m, "MatchValue"))) return m;
		}
		return null;
	}
}

// Stand-in for the app's back-end servers: the VOD catalogue answers (CCCService.*), built from
// stubs/server/data/vod.json, channels.json and packages.json.
package stubserver;

import static stubserver.Store.arr;
import static stubserver.Store.contains;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class Catalogue {

	/** Keys of the data that are the stand-in's own (links between items), not part of any answer. */
	private static final String[] OWN_KEYS = {"category_ids", "genre_ids", "country_ids", "package_id", "popularity", "rating", "seasons"};

	private Catalogue() {
	}

	static void index(Store s) {
		for (JsonElement e : arr(s.vod, "programs")) {
			JsonObject p = e.getAsJsonObject();
			s.contents.put(str(p, "content_id"), info(s, p, null, null));
			s.assets.put(str(p, "asset_id"), asset("vod", str(p, "content_id"), str(p, "package_id")));
		}
		for (JsonElement e : arr(s.vod, "series")) {
			JsonObject series = e.getAsJsonObject();
			for (JsonElement se : arr(series, "seasons")) {
				for (JsonElement ee : arr(se.getAsJsonObject(), "episodes")) {
					JsonObject ep = ee.getAsJsonObject();
					s.contents.put(str(ep, "content_id"), info(s, series, se.getAsJsonObject(), ep));
					s.assets.put(str(ep, "asset_id"), asset("vod", str(ep, "content_id"), str(ep, "package_id")));
					// The series' own content id (its list entry) opens as its first episode.
					s.contents.putIfAbsent(str(series, "content_id"), s.contents.get(str(ep, "content_id")));
				}
			}
		}
		for (JsonElement e : arr(s.channels, "channels")) {
			JsonObject c = e.getAsJsonObject();
			s.assets.put(str(c, "asset_id"), asset("channel", str(c, "content_id"), str(c, "package_id")));
			s.assets.put(str(c, "content_id"), asset("channel", str(c, "content_id"), str(c, "package_id")));
		}
		for (JsonElement e : arr(s.packages, "packages"))
			for (JsonElement a : arr(e.getAsJsonObject(), "assets"))
				s.assets.put(a.getAsString(), asset("package", a.getAsString(), str(e.getAsJsonObject(), "package_id")));
		for (JsonElement e : arr(s.kids, "content"))
			s.assets.put(str(e.getAsJsonObject(), "AssetId"), asset("kids", str(e.getAsJsonObject(), "Title"), str(s.kids, "package_id")));
		for (JsonElement e : arr(s.freevideo, "contents"))
			s.assets.put(str(e.getAsJsonObject(), "asset_id"), asset("free", str(e.getAsJsonObject(), "id"), ""));
		for (JsonElement e : arr(s.config, "ad_channels"))
			for (JsonElement a : arr(e.getAsJsonObject(), "list")) s.assets.put(a.getAsString(), asset("ad", a.getAsString(), ""));
	}

	private static JsonObject asset(String kind, String id, String packageId) {
		JsonObject a = new JsonObject();
		a.addProperty("kind", kind);
		a.addProperty("id", id);
		a.addProperty("package_id", packageId);
		return a;
	}

	/** A program (or one episode of a series) in the shape ProgramInformation reads. */
	private static JsonObject info(Store s, JsonObject p, JsonObject season, JsonObject episode) {
		JsonObject o = summary(s, p);
		o.add("genres", genres(s, p));
		JsonArray countries = new JsonArray();
		for (JsonElement id : arr(p, "country_ids")) {
			JsonObject c = find(arr(s.vod, "countries"), "country_id", id.getAsString());
			if (c != null) countries.add(c);
		}
		o.add("countries", countries);
		JsonArray credits = new JsonArray();
		for (JsonElement ce : arr(p, "credits")) {
			JsonObject c = ce.getAsJsonObject(), credit = new JsonObject();
			credit.addProperty("type", str(c, "type"));
			credit.addProperty("type_name", str(c, "type_name"));
			JsonArray list = new JsonArray();
			for (JsonElement id : arr(c, "person_ids")) {
				JsonObject h = find(arr(s.vod, "persons"), "person_id", id.getAsString());
				if (h != null) list.add(h);
			}
			credit.add("list", list);
			credits.add(credit);
		}
		o.add("credits", credits);
		// The content-filter tags (id, name) the parental control judges; none in the data gives an empty list.
		o.add("parental_control", arr(p, "parental_control"));
		String packageId = str(p, "package_id");
		if (episode != null) {
			o.addProperty("content_id", str(episode, "content_id"));
			o.addProperty("season", str(season, "season"));
			o.addProperty("season_name", str(season, "season_name"));
			o.addProperty("episode", str(episode, "episode"));
			o.addProperty("episode_name", str(episode, "episode_name"));
			o.addProperty("video_type", str(episode, "video_type"));
			o.addProperty("group_id", str(episode, "group_id"));
			o.addProperty("film_length", str(episode, "film_length"));
			JsonArray eps = arr(season, "episodes");
			o.addProperty("episode_count", "" + eps.size());
			o.addProperty("is_finale", eps.get(eps.size() - 1).equals(episode));
			packageId = str(episode, "package_id");
			o.addProperty("charge_mode", packageId.isEmpty() ? "F" : "P");
		}
		JsonArray assets = new JsonArray();
		JsonObject asset = new JsonObject();
		asset.addProperty("asset_id", str(episode != null ? episode : p, "asset_id"));
		asset.addProperty("asset_type", "hls");
		asset.addProperty("quality", "HD");
		asset.add("subtitles", new JsonArray());
		assets.add(asset);
		o.add("assets", assets);
		if (!packageId.isEmpty()) o.add("package_info", packageInfo(s, packageId));
		else {
			// Free content still carries the purchase area's (empty) buy-now entry, which the detail page reads.
			JsonObject none = new JsonObject(), buyNow = new JsonObject();
			buyNow.addProperty("title", "");
			buyNow.addProperty("image", "");
			buyNow.addProperty("url", "");
			none.add("buy_now", buyNow);
			o.add("package_info", none);
		}
		return o;
	}

	/** The fields a list entry (Program, SearchResult) carries. */
	static JsonObject summary(Store s, JsonObject p) {
		JsonObject o = new JsonObject();
		for (String key : p.keySet()) if (!own(key)) o.add(key, p.get(key));
		o.addProperty("data_version", str(s.vod, "data_version"));
		o.addProperty("is_series", !str(p, "series_id").isEmpty());
		o.add("credits", new JsonArray());
		// The age rating as the app's Rating reads it (id, name, age), named by Taiwan's classes; an unrated title has none.
		if (str(p, "rating").isEmpty()) return o;
		int age = Integer.parseInt(str(p, "rating"));
		JsonObject rating = new JsonObject();
		rating.addProperty("id", "" + age);
		rating.addProperty("name", age >= 18 ? "限制級" : age >= 15 ? "輔15級" : age >= 12 ? "輔12級" : age >= 6 ? "保護級" : "普遍級");
		rating.addProperty("age", age);
		o.add("rating", rating);
		return o;
	}

	private static boolean own(String key) {
		for (String k : OWN_KEYS) if (k.equals(key)) return true;
		return false;
	}

	private static JsonArray genres(Store s, JsonObject p) {
		JsonArray genres = new JsonArray();
		for (JsonElement id : arr(p, "genre_ids")) {
			JsonObject g = find(arr(s.vod, "genres"), "genre_id", id.getAsString());
			if (g == null) continue;
			JsonObject genre = g.deepCopy();
			genre.addProperty("group", str(g, "group_name"));
			genres.add(genre);
		}
		return genres;
	}

	static JsonObject packageInfo(Store s, String packageId) {
		JsonObject pkg = s.packageById(packageId);
		if (pkg == null) return null;
		JsonObject o = pkg.deepCopy();
		o.remove("assets");
		// The app reads each package category as an object (BsmPkgCategory), not a bare name.
		JsonArray categories = new JsonArray();
		for (JsonElement c : arr(pkg, "bsm_pkg_categories")) {
			JsonObject category = new JsonObject();
			category.addProperty("category_id", c.getAsString());
			category.addProperty("purchase_type", str(pkg, "purchase_type"));
			category.addProperty("title", str(pkg, "name"));
			category.addProperty("text", "NT$" + str(pkg, "selling_price") + "/" + str(pkg, "selling_price_period"));
			// An image path under the "pics" service, as the channel's lock picture reads it.
			category.addProperty("image", str(pkg, "logo").replaceFirst("^https?://[^/]+/", ""));
			categories.add(category);
		}
		o.add("bsm_pkg_categories", categories);
		// What a channel of the package shows to a device not logged in (an image path under the
		// "pics" service) and to an account without the package.
		JsonObject notLogin = new JsonObject();
		notLogin.addProperty("image", str(pkg, "logo").replaceFirst("^https?://[^/]+/", ""));
		o.add("not_login", notLogin);
		JsonObject notAvailable = new JsonObject();
		notAvailable.addProperty("title", str(pkg, "name"));
		notAvailable.addProperty("text", "NT$" + str(pkg, "selling_price") + "/" + str(pkg, "selling_price_period"));
		o.add("not_available_info", notAvailable);
		JsonObject buyNow = new JsonObject();
		buyNow.addProperty("image", str(pkg, "logo"));
		buyNow.addProperty("text", "NT$" + str(pkg, "selling_price") + "/" + str(pkg, "selling_price_period"));
		o.add("buy_now", buyNow);
		return o;
	}

	static JsonObject find(JsonArray a, String key, String value) {
		for (JsonElement e : a) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
		return null;
	}

	// ---- lists

	/** Movies and series (one entry each) of the catalogue, series first seen as their first episode's content. */
	static List<JsonObject> titles(Store s) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : arr(s.vod, "programs")) list.add(e.getAsJsonObject());
		for (JsonElement e : arr(s.vod, "series")) list.add(e.getAsJsonObject());
		return list;
	}

	static boolean typeMatches(JsonObject p, String contentType) {
		return contentType == null || contentType.isEmpty() || str(p, "content_type").equalsIgnoreCase(contentType);
	}

	static JsonArray menus(Store s, String parent, String contentType) {
		JsonArray out = new JsonArray();
		for (JsonElement e : arr(s.vod, "menus")) {
			JsonObject m = e.getAsJsonObject();
			if (str(m, "parent_id").equals(parent) && (parent.length() > 0 || typeMatches(m, contentType))) out.add(m);
		}
		return out;
	}

	static JsonObject category(Store s, String categoryId) {
		for (JsonElement e : arr(s.vod, "menus"))
			if (str(e.getAsJsonObject(), "category_id").equals(categoryId)) return e.getAsJsonObject();
		return null;
	}

	/** The titles in a category, sorted by column (release_year, original_date, title, popularity …). */
	static JsonArray categoryPrograms(Store s, String categoryId, String contentType, String column, String direction) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject p : titles(s))
			if (contains(arr(p, "category_ids"), categoryId) && typeMatches(p, contentType)) list.add(p);
		return sorted(s, list, column, direction);
	}

	static JsonArray sorted(Store s, List<JsonObject> list, String column, String direction) {
		if (column != null && !column.isEmpty()) {
			Comparator<JsonObject> c = Comparator.comparing(p -> sortKey(p, column));
			list.sort("desc".equalsIgnoreCase(direction) ? c.reversed() : c);
		}
		JsonArray out = new JsonArray();
		for (JsonObject p : list) out.add(summary(s, p));
		return out;
	}

	private static String sortKey(JsonObject p, String column) {
		String v = str(p, column);
		return v.matches("\\d+") ? String.format("%012d", Long.parseLong(v)) : v.toLowerCase(Locale.ROOT);
	}

	/** Titles whose title, English title or a credited person's name holds the pattern (any case). */
	static JsonArray search(Store s, String pattern) {
		String q = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT);
		List<JsonObject> list = new ArrayList<>();
		if (q.isEmpty()) return new JsonArray();
		for (JsonObject p : titles(s)) {
			boolean hit = str(p, "title").toLowerCase(Locale.ROOT).contains(q) || str(p, "english_title").toLowerCase(Locale.ROOT).contains(q);
			for (String name : personNames(s, p)) hit |= name.toLowerCase(Locale.ROOT).contains(q);
			if (hit) list.add(p);
		}
		return sorted(s, list, "popularity", "desc");
	}

	private static Set<String> personNames(Store s, JsonObject p) {
		Set<String> names = new LinkedHashSet<>();
		for (JsonElement ce : arr(p, "credits"))
			for (JsonElement id : arr(ce.getAsJsonObject(), "person_ids")) {
				JsonObject h = find(arr(s.vod, "persons"), "person_id", id.getAsString());
				if (h != null) {
					names.add(str(h, "name"));
					names.add(str(h, "english_name"));
				}
			}
		return names;
	}

	/** Search results as the app reads them: one group a content type (result_type_name, programs), in content_types order. */
	static JsonArray byType(Store s, JsonArray programs) {
		JsonArray out = new JsonArray();
		for (JsonElement t : arr(s.vod, "content_types")) {
			JsonArray list = new JsonArray();
			for (JsonElement p : programs)
				if (str(p.getAsJsonObject(), "content_type").equals(str(t.getAsJsonObject(), "content_type"))) list.add(p);
			if (list.size() == 0) continue;
			JsonObject group = new JsonObject();
			group.addProperty("result_type_name", str(t.getAsJsonObject(), "content_name"));
			group.addProperty("content_type", str(t.getAsJsonObject(), "content_type"));
			group.add("programs", list);
			out.add(group);
		}
		return out;
	}

	/** SearchProgram: every given condition must hold; blank conditions are not applied. */
	static JsonArray searchProgram(Store s, JsonObject q) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject p : titles(s)) {
			if (!typeMatches(p, str(q, "content_type"))) continue;
			if (!blank(q, "category_id") && !contains(arr(p, "category_ids"), str(q, "category_id"))) continue;
			if (!blank(q, "genre_id") && !contains(arr(p, "genre_ids"), str(q, "genre_id"))) continue;
			if (!blank(q, "country_id") && !contains(arr(p, "country_ids"), str(q, "country_id"))) continue;
			if (!blank(q, "release_year") && !str(p, "release_year").equals(str(q, "release_year"))) continue;
			if (!blank(q, "group_id") && !inGenreGroup(s, p, str(q, "group_id"))) continue;
			if (!blank(q, "area_id") && !inArea(s, p, str(q, "area_id"))) continue;
			if (!blank(q, "person_id") && !credited(p, str(q, "person_id"))) continue;
			list.add(p);
		}
		return sorted(s, list, str(q, "column"), str(q, "direction"));
	}

	private static boolean blank(JsonObject q, String key) {
		String v = str(q, key);
		return v.isEmpty() || v.equals("0") || v.equalsIgnoreCase("all");
	}

	private static boolean inGenreGroup(Store s, JsonObject p, String group) {
		for (JsonElement id : arr(p, "genre_ids")) {
			JsonObject g = find(arr(s.vod, "genres"), "genre_id", id.getAsString());
			if (g != null && str(g, "group_id").equals(group)) return true;
		}
		return false;
	}

	private static boolean inArea(Store s, JsonObject p, String area) {
		for (JsonElement id : arr(p, "country_ids")) {
			JsonObject c = find(arr(s.vod, "countries"), "country_id", id.getAsString());
			if (c != null && str(c, "area_id").equals(area)) return true;
		}
		return false;
	}

	private static boolean credited(JsonObject p, String person) {
		for (JsonElement ce : arr(p, "credits"))
			if (contains(arr(ce.getAsJsonObject(), "person_ids"), person)) return true;
		return false;
	}

	/** Other titles sharing a category or a genre with the content, most popular first. */
	static JsonArray related(Store s, String contentId) {
		JsonObject self = titleOf(s, contentId);
		List<JsonObject> list = new ArrayList<>();
		if (self == null) return new JsonArray();
		for (JsonObject p : titles(s)) {
			if (p == self) continue;
			boolean shared = false;
			for (JsonElement c : arr(p, "category_ids")) {
				JsonObject cat = category(s, c.getAsString());
				// A top-level menu holds every title of its type: only a sub-category counts.
				shared |= contains(arr(self, "category_ids"), c.getAsString()) && cat != null && !str(cat, "parent_id").isEmpty();
			}
			for (JsonElement g : arr(p, "genre_ids")) shared |= contains(arr(self, "genre_ids"), g.getAsString());
			if (shared) list.add(p);
		}
		return sorted(s, list, "popularity", "desc");
	}

	/** The movie or series a content id (a movie, a series, or one of its episodes) belongs to. */
	static JsonObject titleOf(Store s, String contentId) {
		for (JsonObject p : titles(s)) {
			if (str(p, "content_id").equals(contentId)) return p;
			for (JsonElement se : arr(p, "seasons"))
				for (JsonElement ep : arr(se.getAsJsonObject(), "episodes"))
					if (str(ep.getAsJsonObject(), "content_id").equals(contentId)) return p;
		}
		return null;
	}

	static JsonObject series(Store s, String seriesId) {
		return find(arr(s.vod, "series"), "series_id", seriesId);
	}

	/** The series tree: its seasons with their episodes as list entries. */
	static JsonObject seriesTree(Store s, JsonObject series) {
		JsonObject o = summary(s, series);
		o.add("genres", genres(s, series));
		JsonArray seasons = new JsonArray();
		for (JsonElement se : arr(series, "seasons")) {
			JsonObject season = se.getAsJsonObject(), out = new JsonObject();
			out.addProperty("season", str(season, "season"));
			out.addProperty("season_name", str(season, "season_name"));
			JsonArray eps = new JsonArray();
			for (JsonElement ep : arr(season, "episodes")) eps.add(s.contents.get(str(ep.getAsJsonObject(), "content_id")));
			out.addProperty("content_id", eps.size() > 0 ? str(eps.get(0).getAsJsonObject(), "content_id") : "");
			out.addProperty("episode_count", "" + eps.size());
			out.addProperty("is_finale", true);
			out.add("episodes", eps);
			out.add("poster_banners", arr(series, "poster_banners"));
			seasons.add(out);
		}
		o.add("seasons", seasons);
		o.addProperty("has_seasons", seasons.size() > 1);
		return o;
	}

	/** The content types the catalogue holds, in the order of the data. */
	static JsonArray contentTypes(Store s) {
		JsonArray out = new JsonArray();
		for (JsonElement e : arr(s.vod, "content_types")) {
			String type = str(e.getAsJsonObject(), "content_type");
			for (JsonObject p : titles(s))
				if (str(p, "content_type").equals(type)) {
					out.add(e);
					break;
				}
		}
		return out;
	}

	/** The search page's suggestions (shown when a search finds nothing): the titles by popularity. */
	static JsonObject searchOptions(Store s) {
		JsonArray items = new JsonArray();
		for (JsonElement e : sorted(s, titles(s), "popularity", "desc")) {
			JsonObject p = e.getAsJsonObject();
			JsonObject item = new JsonObject();
			for (String key : new String[] {"content_id", "content_type", "picture", "simple_comment", "score"}) item.addProperty(key, str(p, key));
			item.addProperty("content_name", str(p, "title"));
			item.addProperty("display_name", str(p, "english_title"));
			items.add(item);
		}
		JsonObject o = new JsonObject();
		o.addProperty("title", "熱門推薦");
		o.add("items", items);
		return o;
	}

	/** Genre groups with the genres in each. */
	static JsonArray genreGroups(Store s) {
		JsonArray out = new JsonArray();
		for (JsonElement e : arr(s.vod, "genres")) {
			JsonObject g = e.getAsJsonObject(), group = find(out, "group_id", str(g, "group_id"));
			if (group == null) {
				group = new JsonObject();
				group.addProperty("group_id", str(g, "group_id"));
				group.addProperty("group_name", str(g, "group_name"));
				group.add("genres", new JsonArray());
				out.add(group);
			}
			group.getAsJsonArray("genres").add(g);
		}
		return out;
	}
}

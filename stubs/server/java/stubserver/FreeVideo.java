// Stand-in for the app's back-end servers: the free video answers (FreeVideoService.GetLegacy*),
// built from stubs/server/data/freevideo.json in the shapes FreeVideoCategoryData and
// FreeVideoContentData read.
package stubserver;

import static stubserver.Store.arr;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class FreeVideo {

	private FreeVideo() {
	}

	/** The top categories, or with a category id that category's sub-categories (none for an unknown id). */
	static JsonArray categories(Store s, String categoryId) {
		JsonArray list = arr(s.freevideo, "categories");
		if (!categoryId.isEmpty()) {
			JsonObject parent = Catalogue.find(list, "id", categoryId);
			list = arr(parent, "sub_categories");
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : list) {
			JsonObject c = e.getAsJsonObject(), o = new JsonObject();
			o.addProperty("id", str(c, "id"));
			o.addProperty("name", str(c, "name"));
			o.addProperty("description", str(c, "description"));
			o.addProperty("image_std", str(c, "image"));
			o.addProperty("template", str(c, "template"));
			out.add(o);
		}
		return out;
	}

	/** The videos of a category, each with the playlist the stand-in serves for its asset (no query string). */
	static JsonArray contents(Store s, String categoryId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : arr(s.freevideo, "contents")) {
			JsonObject c = e.getAsJsonObject();
			if (!str(c, "category_id").equals(categoryId)) continue;
			JsonObject o = new JsonObject();
			o.addProperty("asset_id", str(c, "asset_id"));
			o.addProperty("catid", str(c, "category_id"));
			o.addProperty("title", str(c, "title"));
			o.addProperty("description", str(c, "description"));
			o.addProperty("image_url", str(c, "image"));
			o.addProperty("hls_url_2", Channels.STREAM_BASE + str(c, "asset_id") + "/index.m3u8");
			o.addProperty("hide_icon_bar", c.has("hide_icon_bar") && c.get("hide_icon_bar").getAsBoolean());
			out.add(o);
		}
		return out;
	}
}

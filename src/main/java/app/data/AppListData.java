/*
 * Parses a JSON response whose "result" array holds app records into a list of AppInfo objects.
 * parseJson walks the array and hands each element that is an object to parseApp. parseApp copies
 * the known fields with defaults and filters the genres and download_urls string arrays. getData
 * and getDataClass return this instance and its class.
 */
package app.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;
import app.model.AppInfo;

public class AppListData extends DataObject {
    /**
     * Null until a parse finds a "result" array; each such parse replaces it with a new list.
     */
    public ArrayList apps = null;

    private final HashMap extras = null;
    private int counter = 0; // 這個好像沒用到

    @Override
    public void parseJson(String json) throws JSONException {
        // Malformed JSON text makes the JSONObject constructor throw JSONException, which
        // propagates to the caller.
        JSONObject root = new JSONObject(json);
        JSONArray appsArray = root.optJSONArray("result");
        // A missing "result" key, or one that is not an array, leaves apps unchanged: null on a
        // first parse, otherwise the earlier list.
        if (appsArray == null) return;
        apps = new ArrayList();
        int appsArrayLen = appsArray.length();
        for (int i = 0; i < appsArrayLen; i++) {
            JSONObject app = appsArray.optJSONObject(i);
            // Elements that are not JSON objects, such as numbers or strings, are skipped
            // silently.
            if (app != null) {
                AppInfo appInfo = parseApp(app);
                if (appInfo != null) {
                    apps.add(appInfo);
                }
            }
        }
    }

    private AppInfo parseApp(JSONObject json) {
        AppInfo appInfo = new AppInfo();
        // optString yields an empty string when the key is missing, so string fields are never
        // null here.
        String name = json.optString("name");
        // Missing or non-numeric timestamps become 0.
        long createTime = json.optLong("app_created_time", 0);
        long releaseTime = json.optLong("build_released_time", 0);
        String launchPath = json.optString("launch_path");
        String display_name = json.optString("display_name");
        JSONArray genresArray = json.optJSONArray("genres");
        ArrayList genres = null;

        // A missing or empty array leaves genres null, so the assignment further down keeps
        // AppInfo's own default.
        if (genresArray != null && genresArray.length() > 0) {
            genres = new ArrayList();
            int genresCount = genresArray.length();
            for (int i = 0; i < genresCount; i++) {
                String item = genresArray.optString(i);
                // Drops empty entries and entries reading "null" in any case. For
                // ["rpg","","NULL"] only "rpg" is kept.
                if (item != null && !item.equals("") && !item.equalsIgnoreCase("null")) {
                    genres.add(item);
                }
            }
        }

        // Passes an explicit "" default, matching what optString returns for a missing key.
        String filename = json.optString("filename", "");

        JSONArray urlsArray = json.optJSONArray("download_urls");
        ArrayList urls = null;

        // Filtered the same way as genres. If every entry is dropped, urls is an empty list rather
        // than null and still overwrites the default.
        if (urlsArray != null && urlsArray.length() > 0) {
            urls = new ArrayList();
            int count = urlsArray.length();
            for (int i = 0; i < count; i++) {
                String item = urlsArray.optString(i);
                if (item != null && !item.equals("") && !item.equalsIgnoreCase("null")) {
                    urls.add(item);
                }
            }
        }

        String rank = json.optString("rank");
        String content_rating = json.optString("content_rating");
        String publisher = json.optString("publisher");
        String studio = json.optString("studio");
        String price = json.optString("price");
        long build_size = json.optLong("build_size", 0);
        String download_count = json.optString("download_count");
        String language = json.optString("language");
        String version = json.optString("version");
        String description = json.optString("description");
        String release_notes = json.optString("release_notes");
        String checksum_type = json.optString("checksum_type");
        String checksum = json.optString("checksum");

        appInfo.name = name;
        appInfo.createdTime = createTime;
        appInfo.releasedTime = releaseTime;
        appInfo.launchPath = launchPath;
        appInfo.displayName = display_name;
        // Assigned only when the array was present and non-empty. For ["",""] an empty list is
        // still assigned.
        if (genres != null) appInfo.genres = genres;
        appInfo.filename = filename;
        if (urls != null) appInfo.downloadUrls = urls;
        appInfo.rank = rank;
        appInfo.contentRating = content_rating;
        appInfo.publisher = publisher;
        appInfo.studio = studio;
        appInfo.price = price;
        appInfo.buildSize = build_size;
        appInfo.downloadCount = download_count;
        appInfo.language = language;
        appInfo.version = version;
        appInfo.description = description;
        appInfo.releaseNotes = release_notes;
        appInfo.checksumType = checksum_type;
        appInfo.checksum = checksum;

        return appInfo;
    }

    @Override
    public Object getData() {
        return AppListData.this;
    }

    @Override
    public Class getDataClass() {
        return AppListData.class;
    }

}

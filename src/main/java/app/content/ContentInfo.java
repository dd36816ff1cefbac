/*
 * Holds one content item's metadata, from series, season and episode to title, category and image
 * URL, and maps it to and from a flat JSON object with snake_case keys. toJson writes fourteen
 * fields, and fromJson reads the same keys back, so a toJson result fed to fromJson restores them
 * all. Strings default to empty and the two long fields to 0.
 */
package app.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content information model, convertible to and from JSON.
 */
public class ContentInfo {

    private final String placeholder = "";
    private String contentType = "";
    private String seriesId = "";
    private String season = "";
    private String episode = "";
    private String videoType = "";
    private String groupId = "";
    private String contentId = "";
    private long save = 0L;
    private String title = "";
    private String kind = "";
    private String category = "";
    private String assetType = "";
    private String imageUrl = "";
    private long addDate = 0L;
    private final Boolean flag = false;

    public ContentInfo() {
    }

    public long getAddDate() {
        return addDate;
    }

    public String getEpisode() {
        return episode;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getSave() {
        return save;
    }

    public String getSeason() {
        return season;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSave(long save) {
        this.save = save;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    /**
     * The two final fields are not written. save and add_date go out as JSON numbers; for example,
     * save 3 becomes "save":3.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("content_type", contentType);
        json.put("series_id", seriesId);
        json.put("season", season);
        json.put("episode", episode);
        json.put("video_type", videoType);
        json.put("group_id", groupId);
        json.put("save", save);
        json.put("content_id", contentId);
        json.put("title", title);
        json.put("kind", kind);
        json.put("category", category);
        json.put("asset_type", assetType);
        json.put("image_url", imageUrl);
        json.put("add_date", addDate);
        return json;
    }

    /**
     * The first seven keys, content_type through save, are required. getString and getLong throw
     * JSONException when one is missing, and fields assigned before that throw keep their new
     * values.
     */
    public void fromJson(JSONObject json) throws JSONException {
        contentType = json.getString("content_type");
        seriesId = json.getString("series_id");
        season = json.getString("season");
        episode = json.getString("episode");
        videoType = json.getString("video_type");
        groupId = json.getString("group_id");
        // save accepts a number or a numeric string; any other value throws JSONException.
        save = json.getLong("save");
        // From here on the keys are optional. optString falls back to an empty string and optLong
        // to 0, so an object missing them clears those fields.
        String contentIdValue = json.optString("content_id");
        contentId = contentIdValue != null ? contentIdValue : "";
        title = json.optString("title");
        kind = json.optString("kind");
        category = json.optString("category");
        assetType = json.optString("asset_type");
        imageUrl = json.optString("image_url");
        addDate = json.optLong("add_date");
    }
}

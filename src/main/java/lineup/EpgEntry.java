package lineup;

import java.io.Serializable;

/**
 * One programme row of a channel's EPG table (ch/pch/vch + station id). Times are epoch
 * milliseconds; time codes and their durations are comma-separated lists.
 */
public class EpgEntry implements Serializable {

	private int id;
	private String stationId = "";
	private String assetId = "";
	private String contentId = "";
	private String callsign = "";
	private String title = "";
	private long length;
	private long startTime;
	private long endTime;
	private String timeCodes = "";
	private String timecodeDurations = "";
	private String rating = "";
	private String subtitle = "";
	private String contentType = "";
	private int descriptionId = -1;
	private String description = "";

	/**
	 * Not columns of the EPG tables: they stay empty for entries read from them.
	 */
	private String groupId = "";
	private String imageUrl = "";

	public EpgEntry() {
	}

	public EpgEntry(String stationId, int id, String assetId, String contentId, String callsign, String title, long length,
			long startTime, long endTime, String timeCodes, String timecodeDurations, String rating, String subtitle,
			String contentType, int descriptionId, String description) {
		this.stationId = stationId;
		this.id = id;
		this.assetId = assetId;
		this.contentId = contentId;
		this.callsign = callsign;
		this.title = title;
		this.length = length;
		this.startTime = startTime;
		this.endTime = endTime;
		this.timeCodes = timeCodes;
		this.timecodeDurations = timecodeDurations;
		this.rating = rating;
		this.subtitle = subtitle;
		this.contentType = contentType;
		this.descriptionId = descriptionId;
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public void setCallsign(String callsign) {
		this.callsign = callsign;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDescriptionId(int descriptionId) {
		this.descriptionId = descriptionId;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setTimeCodes(String timeCodes) {
		this.timeCodes = timeCodes;
	}

	public void setTimecodeDurations(String timecodeDurations) {
		this.timecodeDurations = timecodeDurations;
	}

	public void setLength(long length) {
		this.length = length;
	}

	/**
	 * The programme's title as its EPG row holds it, which the programme list shows before the
	 * subtitle.
	 */
	public String getNumber() {
		return title;
	}

	/**
	 * The programme's title, which addFavorite passes as the favourite's title (a channel's EPG
	 * query selects no asset_id).
	 */
	public String getAssetId() {
		return title;
	}

	public String getContentId() {
		return contentId;
	}

	public String getContentType() {
		return contentType;
	}

	public String getTitle() {
		return title;
	}

	public String getProgramTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getSubTitle() {
		return subtitle;
	}

	/**
	 * The episode title, which the EPG keeps as the subtitle.
	 */
	public String getEpisode() {
		return subtitle;
	}

	/**
	 * The content the entry plays, which is what a favourite records.
	 */
	public String getSeriesId() {
		return contentId;
	}

	public String getDescription() {
		return description;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * The start time as the text of its epoch milliseconds.
	 */
	public String getPublishDate() {
		return String.valueOf(startTime);
	}

	public String getChannelCode() {
		return stationId;
	}

	/**
	 * The content id, as getSeriesId: the programme's favourite is added under it (addFavorite
	 * passes it as the series id) and looked up and removed by getSeriesId.
	 */
	public String getChannelName() {
		return contentId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPictureUrl() {
		return imageUrl;
	}

	/**
	 * The content type, which addFavorite passes as the favourite's category ("channel" in the
	 * EPG tables).
	 */
	public String getDeviceId() {
		return contentType;
	}
}

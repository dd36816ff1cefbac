package app.watchnext;

import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.utils.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import lineup.ChannelLineup;
import app.config2.PlayHistoryHandler;

/**
 * Play history entry plus the display and player fields a Watch Next row needs. toJson and
 * parseJson use the same keys, so an entry written by one reads back through the other.
 */
public class WatchNextProgramData extends PlayHistoryHandler.HistoryItem implements Serializable {

    public String title = "";
    public String picImage = "";
    public String videoImage = "";
    public String programContentId = "";
    public boolean isChannel = false;
    public boolean isSeries = false;

    public String secondaryMark = "";
    public long playerPosition = 0;
    public long playerDuration = 0;
    public String headendId = "";
    public boolean isSaveInLocal = false;

    /**
     * Channel entry. The title joins prefix and suffix with one space, and the save stamp is the
     * current time. Only programContentId gets the content id here, and toJson falls back to it.
     */
    public WatchNextProgramData(ChannelLineup item, String HEId) {
        this.title = item.getTitlePrefix() + " " + item.getTitleSuffix();
        this.videoImage = item.getVideoImage();
        this.programContentId = item.getContentId();
        this.isChannel = true;
        this.headendId = HEId;
        this.setSave(System.currentTimeMillis());
        Log.c("WatchNextProgramDataAdapter", " headendId = " + HEId);
    }

    /**
     * History fields come from the stored item, but the content id comes from the program, so the
     * program's id wins when the two differ.
     */
    public WatchNextProgramData(PlayHistoryHandler.HistoryItem item, Program program) {
        super();
        super.setVideoType(item.getVideoType());
        super.setGroupId(item.getGroupId());
        super.setContentType(item.getContentType());
        super.setEpisode(item.getEpisode());
        super.setSave(item.getSave());
        super.setEd(item.getEd());
        super.setSeason(item.getSeason());
        super.setSeriesId(item.getSeriesId());
        super.setTime(item.getTime());

        super.setContentId(program.content_id);
        this.programContentId = program.content_id;
        this.isSeries = program.is_series;
        this.picImage = program.picture;
        this.videoImage = program.video_image;
        this.title = program.title;
        this.secondaryMark = program.secondary_mark;
        this.isChannel = false;
        this.headendId = "";
        this.isSaveInLocal = false;
    }

    /**
     * One Watch Next row per series, else per title: the series id when there is one, else the
     * content id.
     */
    public String getKey() {
        String seriesId = super.getSeriesId();
        if (seriesId != null && !seriesId.isEmpty()) {
            return seriesId;
        }
        String contentId = super.getContentId();
        return (contentId == null || contentId.isEmpty()) ? programContentId : contentId;
    }

    /**
     * When the entry was last saved, which is when it was last watched.
     */
    public long getLastEngagementTime() {
        return super.getSave();
    }

    /**
     * Equality is left to the base class.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public WatchNextProgramData(JSONObject _jo) throws JSONException {
        this.parseJson(_jo);
    }

    /**
     * Every key read with a get call is required. A missing one throws JSONException and keeps the
     * fields already set. "ed" (default true) and the string keys (default empty, since toJson
     * leaves out a null string) are optional.
     */
    public void parseJson(JSONObject _jo) throws JSONException {
        super.setContentType(_jo.optString("content_type", ""));
        super.setSeriesId(_jo.optString("series_id", ""));
        super.setSeason(_jo.optString("season", ""));
        super.setEpisode(_jo.optString("episode", ""));
        super.setTime(_jo.getInt("time"));
        super.setSave(_jo.getLong("save"));
        super.setEd(_jo.optBoolean("ed", true));
        super.setVideoType(_jo.optString("video_type", ""));
        super.setGroupId(_jo.optString("group_id", ""));
        super.setContentId(_jo.optString("content_id", ""));

        this.programContentId = _jo.optString("content_id", "");
        this.title = _jo.optString("title", "");
        this.picImage = _jo.optString("pic_image", "");
        this.videoImage = _jo.optString("video_image", "");
        this.isChannel = _jo.getBoolean("is_channel");
        this.isSeries = _jo.getBoolean("is_series");
        this.secondaryMark = _jo.optString("secondary_mark", "");
        this.playerPosition = _jo.getLong("player_position");
        this.playerDuration = _jo.getLong("player_duration");
        this.headendId = _jo.optString("headend_id", "");
        this.isSaveInLocal = _jo.getBoolean("is_save_in_local");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("title", title);
        jo.put("pic_image", picImage);
        jo.put("video_image", videoImage);
        jo.put("is_channel", isChannel);
        jo.put("is_series", isSeries);
        jo.put("secondary_mark", secondaryMark);

        jo.put("player_position", playerPosition);
        jo.put("player_duration", playerDuration);
        jo.put("headend_id", headendId);
        jo.put("is_save_in_local", isSaveInLocal);
        // from base-base
        jo.put("content_type", super.getContentType());
        jo.put("series_id", super.getSeriesId());
        jo.put("season", super.getSeason());
        jo.put("episode", super.getEpisode());
        jo.put("time", super.getTime());
        jo.put("save", super.getSave());

        jo.put("ed", super.getEd());
        jo.put("video_type", super.getVideoType());
        jo.put("group_id", super.getGroupId());
        String contentId = super.getContentId();
        // A null or empty base id falls back to programContentId, which is how channel entries get a
        // content id in the JSON.
        contentId = (contentId == null || contentId.equalsIgnoreCase("")) ? programContentId : contentId;
        jo.put("content_id", contentId);
        return jo;
    }

    /**
     * A null programInfo leaves the object untouched. Otherwise the save stamp becomes now and the
     * time is copied from playerPosition, so playerPosition must be set before this call.
     */
    public void setProgramInfo(ProgramInformation programInfo, boolean _ed) {
        if (programInfo == null) {
            Log.c("WatchNextProgramDataAdapter", " programInfo = " + programInfo);
            return;
        }
        // HistoryItem's information
        super.setVideoType(programInfo.video_type);
        super.setGroupId(programInfo.group_id);
        super.setContentType(programInfo.content_type);
        super.setEpisode(programInfo.episode);
        super.setSave(System.currentTimeMillis());
        super.setEd(_ed);
        super.setSeason(programInfo.season);
        super.setSeriesId(programInfo.series_id);
        super.setTime(this.playerPosition);
        super.setContentId(programInfo.content_id);
        this.programContentId = programInfo.content_id;
        this.isSeries = programInfo.is_series;
        this.picImage = programInfo.picture;
        this.videoImage = programInfo.video_image;
        this.secondaryMark = programInfo.secondary_mark;
        this.title = programInfo.title;
    }

    public WatchNextProgramData(ProgramInformation programInfo, boolean _ed, long _playerPosition, long _playerDuration) {
        // Must come before setProgramInfo, which copies playerPosition into the history time.
        // Swapped, the time would be 0.
        this.playerPosition = _playerPosition;
        this.setProgramInfo(programInfo, _ed);
    }
}

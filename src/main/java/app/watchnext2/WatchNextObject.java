/*
 * Data object whose parseJson fills channel and vod from a JSON string and logs the raw input
 * first. The type field keeps its default "p" because parseJson does not set it.
 */
package app.watchnext2;

import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class WatchNextObject extends DataObject {
    public String channel = "";
    public String type = "p";
    public String vod = "";

    @Override
    public Class getDataClass() {
        return WatchNextObject.class;
    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        Log.e("WatchNextObject", " WatchNextObject json = " + json);
        // Malformed JSON throws JSONException before any field changes, and a missing key resets
        // its field to empty.
        JSONObject root = new JSONObject(json);
        channel = root.optString("channel", "");
        vod = root.optString("vod", "");
    }
}

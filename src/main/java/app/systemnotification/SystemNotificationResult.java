package app.systemnotification;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

/**
 * The bulletin reply: one notice object. id, title, message, img and level are required.
 */
public class SystemNotificationResult extends DataObject {
    public SystemNotification notification;

    @Override
    public void parseJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        SystemNotification n = new SystemNotification();
        n.id = jsonObject.getString("id");
        n.title = jsonObject.getString("title");
        n.message = jsonObject.getString("message");
        n.img = jsonObject.getString("img");
        n.level = jsonObject.getString("level");
        n.uri = jsonObject.optString("uri");
        n.uriCaption = jsonObject.optString("uri_caption");
        n.raw = json;
        notification = n;
    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class getDataClass() {
        return SystemNotificationResult.class;
    }
}

package h6;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

/**
 * Reply of the PUID call: {"result":{"puid":"…"}}.
 */
public class PuidRequest extends DataObject {
    public String puid;

    @Override
    public void parseJson(String json) throws JSONException {
        JSONObject result = new JSONObject(json).getJSONObject("result");
        puid = result.getString("puid");
    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class getDataClass() {
        return PuidRequest.class;
    }
}

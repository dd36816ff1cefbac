/*
 * Callback that receives either a request error or a parsed JSONObject.
 */
package callback;

import org.json.JSONObject;

import net.rentarex.RequestException;

public interface JsonListener {
    void onRequest(RequestException err);

    void onJson(JSONObject obj);
}

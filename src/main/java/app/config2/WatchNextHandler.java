/*
 * Fetches the watch-next JSON for a stage through ApiConnection and keeps one cached result
 * object, reusing it while the requested stage stays the same.
 */
package app.config2;

import app.net2.ApiConnection;
import app.watchnext2.WatchNextObject;

import com.normedex.lib.data.callback.DataCallback;

public class WatchNextHandler {
    private static WatchNextHandler instance = null;

    private String url = "https://media-service.example/app/watch_next.json";

    private WatchNextObject cachedResponse = null;

    private WatchNextHandler() {
    }

    public static WatchNextHandler getInstance() {
        if (instance == null)
            instance = new WatchNextHandler();
        return instance;
    }

    public void fetchWatchNext(String stage, DataCallback callback) {
        // The cache is replaced before the request is sent, so any later call with the same stage
        // reuses this object without checking the request's outcome.
        if (cachedResponse != null && cachedResponse.type.equals(stage)) {
            callback.Success(cachedResponse);
            return;
        }

        cachedResponse = new WatchNextObject();
        cachedResponse.type = stage;
        // Stage S selects the staging URL; any other value, including null, selects production.
        url = "S".equals(stage) ? "https://staging.media-service.example/app/watch_next.json" : "https://media-service.example/app/watch_next.json";
        ApiConnection.getInstance().doHttpGetDefault(url, cachedResponse, callback);
    }
}

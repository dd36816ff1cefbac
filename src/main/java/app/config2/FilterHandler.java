/*
 * Fetches a filter JSON document over HTTP, using a URL picked by server type or replaced by an
 * explicit URL. The raw JSON string is cached in private SharedPreferences under "filter".
 */
package app.config2;

import android.content.Context;
import android.content.SharedPreferences;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.filter.GetFilterData;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import app.net2.ApiConnection;

public class FilterHandler {

	/**
	 * Static, so it is shared by every instance; the most recently constructed handler decides its
	 * value.
	 */
	private static String serverType = "";
	private String targetUrl = "";

	/**
	 * The order matters. setServerType first sets the default URL, and setTargetUrl then replaces
	 * it unless the given URL is null or empty.
	 */
	public FilterHandler(String serverType, String targetUrl) {
		setServerType(serverType);
		setTargetUrl(targetUrl);
	}

	/**
	 * Returns null for a null or empty map, and also when the key is absent. Otherwise it returns
	 * the entry cast to ArrayList.
	 */
	public static ArrayList getListFromMap(String str, HashMap map) {
		if (map != null && map.size() > 0) {
			return (ArrayList) map.get(str);
		} else {
			return null;
		}
	}

	public void requestFilter(DataCallback callback) {
		GetFilterData object = new GetFilterData();
		ApiConnection.getInstance().doHttpGetDefault(this.targetUrl, object, callback);
	}
	
	public String loadFilterJson(Context context) {
		// Returns "" when nothing has been saved yet.
		return context.getSharedPreferences("filter", Context.MODE_PRIVATE).getString("filter_json", "");
	}

	public void saveFilterJson(Context context,String jsonStr) {
		SharedPreferences.Editor editor = context.getSharedPreferences("filter", Context.MODE_PRIVATE).edit();
		editor.putString("filter_json" , jsonStr);
		// commit writes synchronously before it returns.
		editor.commit();
	}
	
	public void setServerType(String type) {
		serverType = type;
		// "S" in either case selects staging. Any other value, including "", selects production. A
		// null type would throw NullPointerException.
		if (serverType.equalsIgnoreCase("S")){
			targetUrl = "https://staging.filter.example/filter.json";
		}else{
			targetUrl = "https://filter.example/filter.json";
		}
	}

	public void setTargetUrl(String url) {
		if (url == null || url.equalsIgnoreCase("")) {
			Log.c("FilterHandler", "FilterHandler DevTrace setTargetUrl fail , targetUrl = [" + url + "]");
			return;
		}
		this.targetUrl = url;
	}

}

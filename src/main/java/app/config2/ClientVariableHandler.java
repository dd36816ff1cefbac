/*
 * Sends JSON-RPC requests that read or write a named account variable, taking the target server
 * from a rotating URL list. setUrls must supply the list first. Each request call rotates the list
 * by one and uses the new head, so successive calls move across the servers. Both request methods
 * check the URL, then the account id, then the token, and report the first problem through the
 * callback before any network work. Otherwise they hand the parameters and callback to
 * ApiConnection.
 */
package app.config2;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.variables.GetAccountVar;
import com.normedex.lib.data.variables.SetAccountVar;
import com.normedex.lib.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.error.ServiceError;
import app.net2.ApiConnection;

public class ClientVariableHandler {

	private static ClientVariableHandler mInstance = null;
	private String [] urls = null;
	
	private ClientVariableHandler(){}
	
	public static ClientVariableHandler getInstance(){
		if (mInstance == null){
			mInstance = new ClientVariableHandler();
		}
		return mInstance;
	}
	
	/**
	 * Returns "" for a null or empty list so callers fail with ERR0x0005513. The list rotates
	 * before its head is read, so with [a, b, c] the calls return b, then c, then a.
	 */
	private String nextUrl(){
		if (urls == null || urls.length == 0){
			return "";
		}
		urls = rotateUrls(urls);
		return urls[0];
	}
	
	// moves the first entry to the end of the array
	private String[] rotateUrls(String [] targets){
		// Builds a new array instead of shifting in place. It needs a non-empty input, because for
		// length 0 the last index would be -1; nextUrl checks this first. A one-element array
		// comes back as an equal copy.
		String[] result = new String[targets.length] ;
		for (int i = 1 ; i < targets.length ; i++){
			result[i-1] = targets[i];
		}
		result[result.length - 1] = targets[0];
		return result;
	}

	/**
	 * Synchronized on the shared instance, so the rotation and the URL it yields stay paired with
	 * a single request even when both request methods are called from several threads.
	 */
	public synchronized void getAccountVar(String name, String deviceId, String accountId , String token, DataCallback callback) {
		String url = nextUrl();
		if (url == null || url.equals("")){
			ServiceError error = new ServiceError(ClientVariableHandler.class, 0, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)0000-0000", "ERR0x0005513");
			callback.Fail(error);
			return;
		}
		// Because of the check order, a missing URL is reported before any credential error. An
		// empty account id gives ERR0x0005503 and an empty token gives ERR0x0005504.
		if (accountId == null || accountId.equals("")){
			ServiceError error = new ServiceError(ClientVariableHandler.class, 0, "認證錯誤，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)0000-0000", "ERR0x0005503");
			callback.Fail(error);
			return;
		}
		if (token == null || token.equals("")){
			ServiceError error = new ServiceError(ClientVariableHandler.class, 0, "認證錯誤，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)0000-0000", "ERR0x0005504");
			callback.Fail(error);
			return;
		}
		GetAccountVar data = null;
		JSONObject params = new JSONObject();
		try {
			params.put("AccountId", accountId);
			params.put("Token", token);
			params.put("DeviceId", deviceId);
			params.put("Name", name);
			data = new GetAccountVar();
			// From here on, success and failure are reported to the same callback by
			// ApiConnection, with the response read into the GetAccountVar object.
			ApiConnection.getInstance().sendJsonRpc(url, "ClientVarService.GetAccountVar", params, data, callback);
		}catch(JSONException e){
			Log.c("ClientVariableHandler", "ClientVariableHandler " + e.getMessage());
			e.printStackTrace();
			ServiceError error = new ServiceError(ClientVariableHandler.class, 0, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)0000-0000", "ERR0x0005501");
			callback.Fail(error);
		}
	}
	
	/**
	 * Stores the caller's array reference. Rotation then assigns new arrays to the field, so the
	 * caller's own array is never reordered.
	 */
	public void setUrls(String[] urls) {
		this.urls = urls;
	}
	
	public synchronized void setAccountVar(String name, String value , String deviceId, String accountId , String token, DataCallback callback) {
		String url = nextUrl();
		if (url == null || url.equals("")){
			ServiceError error = new ServiceError(ClientVariableHandler.class, 0, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)0000-0000", "ERR0x0005513");
			callback.Fail(error);
			return;
		}
		if (accountId == null || accountId.equals("")){
			ServiceError error = new ServiceError(ClientVariableHandler.class, 0, "認證錯誤，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)0000-0000", "ERR0x0005503");
			callback.Fail(error);
			return;
		}
		if (token == null || token.equals("")){
			ServiceError error = new ServiceError(ClientVariableHandler.class, 0, "認證錯誤，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)0000-0000", "ERR0x0005504");
			callback.Fail(error);
			return;
		}
		SetAccountVar data = null;
		JSONObject params = new JSONObject();
		try {
			params.put("AccountId", accountId);
			params.put("Token", token);
			params.put("DeviceId", deviceId);
			params.put("Name", name);
			// The value is URL-encoded as UTF-8 before it goes into the JSON, so "a b" is sent as
			// "a+b" and readers must decode it. A non-null value is required.
			params.put("Value", URLEncoder.encode(value, "UTF-8"));
			data = new SetAccountVar();
			ApiConnection.getInstance().sendJsonRpc(url, "ClientVarService.SetAccountVar", params, data, callback);
		}catch(JSONException e){
			Log.c("ClientVariableHandler", "ClientVariableHandler " + e.getMessage());
			e.printStackTrace();
			ServiceError error = new ServiceError(ClientVariableHandler.class, 0, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)0000-0000", "ERR0x0005501");
			callback.Fail(error);
		}catch (UnsupportedEncodingException e){
			Log.c("ClientVariableHandler", "ClientVariableHandler " + e.getMessage());
			e.printStackTrace();
			ServiceError error = new ServiceError(ClientVariableHandler.class, 0, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)0000-0000", "ERR0x0005518");
			callback.Fail(error);
		}
	}


}

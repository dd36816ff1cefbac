/*
 * Reads smartcard details from a middleware service on the box and exchanges the card id for
 * account ids through two HTTPS calls. getCardInfo binds one of two services, chosen by the
 * device-info string, reads the card over the binder, hands the result to a CardInfoListener and
 * then unbinds. A 2-second timer reports a connect failure if the service never came up.
 * requestToken and requestSubscriptions each post a JSON body and turn the reply's data object
 * into IdsListener callbacks. getAllIds chains these through AllIdsCallback and IdsCallback, which
 * share one id array, while the binder fields and isServiceConnected live on the single lazily
 * created instance.
 */
package cardinfo;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.caldanor.tang.mwtvinput.ITangService;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import cas.ipc.CasCallback;
import cas.ipc.CasService;
import app.config.BuildInfo;
import app.config2.DataObject;
import app.error.ServiceError;
import model2.JsonModel;
import app.net2.ApiConnection;

public class CardInfoHandler {
    private static final String TAG = "GetCnsCardInfoHandler";

	private static final String UNKNOWN_ERROR_MESSAGE =
			"未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100";
	private static final String ERROR_CODE_GET_DATA = "ERR0x0005519";

	/**
	 * Method names sent as JSON-RPC requests over casBinder.
	 */
	private static class jsonrpc {
		private static String cardSN = "GetCardSN";
		private static String stbSN = "GetSTBSN";
		private static String smartCardSN = "GetSmartCardStatus";
	}

	/**
	 * Keys read from the "data" object of the two API replies.
	 */
	private static class key {
		private static String token = "token";
		private static String subsid = "subsid";
		private static String custid = "custid";
	}

	private static class JsonUrl {
		private static String urlPostToken = "https://apigw.tvprovider.example/api/ott/ott_getToken";
		private static String urlPostSubs = "https://apigw.tvprovider.example/api/ott/ott_getSubs";
	}

	/**
	 * Runs the delayed connection check on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set in onServiceConnected. tangService feeds the query methods and casBinder feeds getCardSn
	 * and its siblings; because the instance is shared, each keeps whatever value an earlier call
	 * gave it.
	 */
	private ITangService tangService = null;
	private CasService casBinder = null;

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static CardInfoHandler instance;

	/**
	 * On the CAS path calStatus is normalized to "1" or "0" and the STB serial arrives as innerId.
	 * The other path passes the service's raw values.
	 */
	public interface CardInfoListener {
		void onDisconnected();

		void onCardInfo(String cardId, String innerId, String expireDate,
				String calStatus, String nation);

		void onConnectFailed();
	}

	public interface IdsListener {
		void onIdsFailed();

		void onTokenReceived(String token);

		void onTokenFailed();

		void onIdsReceived(String subsid, String custid);
	}

	/**
	 * onFail carries the ids gathered so far, with "" for each step not reached.
	 */
	public interface AllIdsListener {
		void onAllIdsReceived(String cardId, String token, String subsid,
				String custId);

		void onFail(String message, String cardId, String token,
				String subsid, String custid);
	}

	private CardInfoHandler() {
	}

	/**
	 * Scans every running service and returns true at the first one whose class name equals the
	 * given string.
	 */
	private boolean isServiceRunning(Context ctx, String packagename) {
		ActivityManager manager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (service.service.getClassName().equals(packagename)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each query method asks the tang service for one field of "ca.getCardInfo". It returns ""
	 * when the service is unbound or the remote call throws, so the listener gets empty strings
	 * instead of an exception.
	 */
	private String queryExpireDate() {
		if (tangService != null) {
			try {
				return tangService.callMWApi("ca.getCardInfo", "expireDate");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private String queryCardId() {
		if (tangService != null) {
			try {
				return tangService.callMWApi("ca.getCardInfo", "cardId");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private String queryInnerId() {
		if (tangService != null) {
			try {
				return tangService.callMWApi("ca.getCardInfo", "innerId");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private String queryNation() {
		if (tangService != null) {
			try {
				return tangService.callMWApi("ca.getCardInfo", "nation");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private String queryStatus() {
		if (tangService != null) {
			try {
				return tangService.callMWApi("ca.getCardInfo", "status");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Any exception while building the text yields "". When getHardwareInfo adds a suffix the text
	 * has five fields, e.g. hardware "x" on cable ends in "|x|cable".
	 */
	public static String getDeviceInfo() {
		String deviceinfo = "";
		// brand|model|device|hardware
		try {
			deviceinfo = Build.BRAND + "|"
						+ Build.MODEL + "|"
						+ Build.DEVICE + "|"
						+ getHardwareInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceinfo;
	}

	/**
	 * Cable is checked before free TV. When neither holds, or BuildInfo throws, plain
	 * Build.HARDWARE is returned.
	 */
	public static String getHardwareInfo() {
		String hardware = Build.HARDWARE;
		try {
			if (BuildInfo.isCable()) {
				hardware += "|cable";
			} else if (BuildInfo.isFreeTv()) {
				hardware += "|freeTv";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hardware;
	}

	public static CardInfoHandler getInstance() {
		if (instance == null) {
			instance = new CardInfoHandler();
		}
		return instance;
	}

	/**
	 * Returns the value of the top-level "result" key. A null reply is replaced by "" before
	 * parsing, and any text that fails to parse or lacks "result" also gives "".
	 */
	private String parseResult(String jsonString) {
		String result = "";
		android.util.Log.d(TAG, "json = " + jsonString);
		try {
			JSONObject jsonObj = new JSONObject(jsonString == null ? "" : jsonString);
			result = jsonObj.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

    /**
     * Builds a JSON-RPC 2.0 request with no params and a fixed id of 0. For example, "GetCardSN"
     * becomes {"jsonrpc": "2.0","method": "GetCardSN","id": 0}.
     */
    private String buildRpcRequest(String method) {
        String RPC_REQ_STRING =
                "{\"jsonrpc\": " + "\"" + "2.0" + "\"" + "," +
                        "\"method\": \"" + method + "\"," +
                        "\"id\": 0}";
        android.util.Log.d(TAG, RPC_REQ_STRING);
        return RPC_REQ_STRING;
    }

	public void getCardInfo(Context ctx, final CardInfoListener listener) {
		Log.b(TAG, "getCardInfo");
		// Cleared so that the delayed check judges only this bind attempt.
		isServiceConnected = false;

		Intent intent = null;
		final String packageName;
		final String className;
		final String deviceInfo = getDeviceInfo();
		Log.b(TAG, "getCardInfo, " + deviceInfo);
		// One exact device-info match (case ignored) selects the CAS service through an intent
		// named by its class. Every other device uses the tang middleware service.
		if (deviceInfo.equalsIgnoreCase("Homeplustv|HCA-6010|HCA6010|hank|cable")) {
			packageName = "org.dtvkit.inputsource";
			className = "org.dtvkit.inputsource.DtvkitCasService";
			intent = new Intent(className);
		} else {
			packageName = "com.caldanor.tang.mwtvinput";
			className = "com.caldanor.tang.mwtvinput.MWService";
			intent = new Intent();
		}
		intent.setComponent(new ComponentName(packageName, className));

		// Checked after the intent is built but before any start or bind, so a null argument
		// causes no side effects.
		if (ctx == null || listener == null){
		    throw new NullPointerException(" context is null or mOnServiceConnectionListener is null");
        }
		// Starts the service only when it is not listed as running. The bindService below also
		// creates it through BIND_AUTO_CREATE.
		if (isServiceRunning(ctx, packageName) == false) {
			ctx.startService(intent);
		}

		Log.b(TAG, "getCardInfo bindService");
		final ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName componentName,
					IBinder iBinder) {
				Log.b(TAG, "getCardInfo bindService onServiceConnected");
				// Set before the reads, so the delayed check stops reporting failure once any
				// connection has happened.
				isServiceConnected = true;
                if(deviceInfo.equalsIgnoreCase("Homeplustv|HCA-6010|HCA6010|hank|cable")) {
                	casBinder = CasService.Stub.asInterface(iBinder);
                    try {
                        android.util.Log.d(TAG, "onServiceConnected registerCallback !!!");
                        // Lets the CAS service send requests back, which rpcHandler answers. A
                        // failure here is only logged, and the reads below still run.
                        casBinder.registerCallback(rpcHandler);
                    } catch (RemoteException e) {
                        android.util.Log.d(TAG, "dtvkitCasBinder registerCallback RemoteException!!!");
                        e.printStackTrace();
                    }
                    
                    // The three reads call the binder synchronously. "inserted" (case ignored)
                    // maps to "1" and anything else, including "" from a failed read, maps to "0",
                    // which is exactly the value AllIdsCallback tests. Expire date and nation are
                    // passed as "".
                    String cardid = "";
                    String status = "";
                    try {
                        cardid = getCardSn();
                        status = getSmartCardStatus();
                        String stbSN = getStbSn();
                        if (status.equalsIgnoreCase("inserted")) {
                            status = "1";
                        } else {
                            status = "0";
                        }
                        listener.onCardInfo(cardid,stbSN,"",status,"");
                    } catch (Exception e) {
                        android.util.Log.d(TAG, "dtvkitCasBinder registerCallback RemoteException!!!");
                        e.printStackTrace();
                        // Any exception during the reads reports a connect failure instead of
                        // onCardInfo.
                        listener.onConnectFailed();
                    }
                } else {
                    tangService = ITangService.Stub.asInterface(iBinder);
                    listener.onCardInfo(queryCardId(),
                            queryInnerId(),
                            queryExpireDate(),
                            queryStatus(),
                            queryNation());
                }
                // Unbinds right after the single reading, and any exception from the unbind is
                // ignored.
                try {
			        ctx.unbindService(this);
                } catch(Exception e) {
                }
			}

			@Override
			public void onNullBinding(ComponentName componentName) {
				Log.b(TAG, "getCardInfo bindService onNullBinding");
				listener.onConnectFailed();
			}

			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				Log.b(TAG, "getCardInfo bindService onServiceDisconnected");
				listener.onDisconnected();
			}
		};
		ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		// After 2000 ms, if the service is still not in the running list, the binding is dropped
		// and failure is reported unless onServiceConnected already ran. When the service is
		// running, the timer does nothing even if no connection arrived.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// check if our service is started...
				if (isServiceRunning(ctx, packageName) == false) {
					try {
						ctx.unbindService(connection);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						if (isServiceConnected == false) {
							Log.b(TAG,"getCardInfo bindService isServiceConnected = false");
							listener.onConnectFailed();
						}
					} catch (Exception ex) {
					}
				}
			}
		}, 2000);
	}

	/**
	 * Answers every incoming request, whatever its content, with the same reply: id "0" as a
	 * string and an empty result object.
	 */
	private final CasCallback rpcHandler = new CasCallback.Stub() {
		@Override
		public String handleEvent(String rpc) {
			android.util.Log.d(TAG, "request:" + rpc);
			String RPC_RESP_STRING =
			        "{\"jsonrpc\":" + "\"" + "2.0" + "\"" + ", \"id\":" + "\"" + 0 + "\"" +
					", \"result\":{}}";
			return RPC_RESP_STRING;
		}
	};
	
	/**
	 * Written by the bind callbacks and read by the delayed check.
	 */
	boolean isServiceConnected = false;
    
    /**
     * Each getter sends one JSON-RPC request over casBinder and returns parseResult of the reply.
     * It returns "" before a CAS connection, and a RemoteException leaves the reply null, which
     * parseResult also turns into "".
     */
    public String getCardSn () {
    	if(casBinder == null) {
    		return "";
    	}
        
        String cardSnResponse = null;
        try {
        	cardSnResponse = casBinder.sendMessage(buildRpcRequest(jsonrpc.cardSN));
        } catch (RemoteException e) {
        	e.printStackTrace();
        }
        return parseResult(cardSnResponse);
    }
    
    public String getStbSn () {
    	if(casBinder == null) {
    		return "";
    	}
        String stbSnResponse = null;
        try {
	        stbSnResponse = casBinder.sendMessage(buildRpcRequest(jsonrpc.stbSN));
        } catch (RemoteException e) {
        	e.printStackTrace();
        }
        return parseResult(stbSnResponse);
    }
    
    public String getSmartCardStatus () {
    	if(casBinder == null) {
    		return "";
    	}
        String smartCardStatusResponse = null;
        try {
	        smartCardStatusResponse = casBinder.sendMessage(buildRpcRequest(jsonrpc.smartCardSN));
        } catch (RemoteException e) {
        	e.printStackTrace();
        }
        return parseResult(smartCardStatusResponse);
    }

	/**
	 * Reads the smartcard id, then requests the token and the custid/subsid.
	 *
	 * @param listener
	 *            receives all ids on success, or an error message with the ids
	 *            collected so far
	 */
	public void getAllIds(final Context context, final AllIdsListener listener) {
		Log.b(TAG, "getAllIds");

		// Slots in order: card id, token, subsid, custid. AllIdsCallback and IdsCallback fill the
		// array in that order, and every final listener call receives all four.
		final String[] ids = { "", "", "", "" };
		getCardInfo(context, new AllIdsCallback(this, ids, listener));
	}

	/**
	 * Calls the ott_getToken api
	 *
	 * @param smartcardID
	 * @param listener
	 *            receives the token, or a failure
	 */
	public void requestToken(String smartcardID, final IdsListener listener) {
		if (listener == null) {
		    throw new NullPointerException(" mOnDataCallbackListener is null");
		}
		DataCallback receivedTokenDataCallback = new DataCallback() {

			@Override
			public void Fail(ServiceError error) {
				Log.e(TAG, "getToken Fail");
				if (listener != null) {
					listener.onTokenFailed();
				}
			}

			@Override
			public void Success(DataObject dataObject) {
				Log.e(TAG, "getToken Success");
				// Assumes the callback data is a JsonModel whose json field holds the raw reply
				// body.
				final JsonModel jm = (JsonModel) dataObject.getData();
				String token = "";
				if (jm.json != null && !jm.json.equalsIgnoreCase("")) {
					try {
						JSONObject jsonObject = new JSONObject(jm.json);
						JSONObject subJsonObject = jsonObject
								.optJSONObject("data");
						// A reply without a "data" object goes to Fail and returns, so
						// onTokenReceived is not called.
						if(subJsonObject == null) {
							Fail(new ServiceError(CardInfoHandler.class, 0,
			    						UNKNOWN_ERROR_MESSAGE, ERROR_CODE_GET_DATA));
							return;
						}
						// optString gives "" for a missing token, and a parse exception also
						// leaves token "". Either way onTokenReceived still runs, e.g. {"data":{}}
						// leads to onTokenReceived("").
						token = subJsonObject.optString(key.token);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Log.e(TAG, "getToken Success callback");
					if (listener != null) {
						listener.onTokenReceived(token);
					}
				} else {
	    			// A null or empty body is treated like a missing data object.
	    			Fail(new ServiceError(CardInfoHandler.class, 0,
	    					UNKNOWN_ERROR_MESSAGE, ERROR_CODE_GET_DATA));
				}
			}
		};
		JsonModel post = new JsonModel();
		post.title = JsonUrl.urlPostToken;
		try {
			JSONObject postData = new JSONObject();
			// The body is {"smartcardID": id}. An exception while building or sending is only
			// printed, so no listener method is called in that case.
			postData.put("smartcardID", smartcardID);
			ApiConnection.getInstance()
					.doHttpsPostJson(JsonUrl.urlPostToken, postData, post, null, receivedTokenDataCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the ott_getSubs api
	 *
	 * @param token
	 * @param listener
	 */
	public void requestSubscriptions(String token,final IdsListener listener) {
		if (listener == null) {
			throw new NullPointerException(" mOnDataCallbackListener is null");
		}
		DataCallback receivedIdsDataCallback = new DataCallback() {
			@Override
			public void Fail(ServiceError error) {
				Log.e(TAG, "getIds Fail");
				if (listener != null) {
					listener.onIdsFailed();
				}
			}

			@Override
			public void Success(DataObject arg0) {
				Log.e(TAG, "getIds Success");
				final JsonModel jm = (JsonModel) arg0.getData();

				String custid = "";
				String subsid = "";
				if (jm.json != null && !jm.json.equalsIgnoreCase("")) {
					try {
						JSONObject jsonObject = new JSONObject(jm.json);
						JSONObject subJsonObject = jsonObject
								.optJSONObject("data");
						// Same handling as in requestToken: a missing data object ends in
						// onIdsFailed.
						if (subJsonObject == null) {
							Fail(new ServiceError(CardInfoHandler.class, 0,
									UNKNOWN_ERROR_MESSAGE, ERROR_CODE_GET_DATA));
							return;
						}
						// Missing keys become "", e.g. {"data":{"subsid":"A"}} leads to
						// onIdsReceived("A", "").
						subsid = subJsonObject.optString(key.subsid);
						custid = subJsonObject.optString(key.custid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.e(TAG, "getIds Success callback");
					if (listener != null) {
						listener.onIdsReceived(subsid, custid);
					}
				} else {
					Fail(new ServiceError(CardInfoHandler.class, 0,
							UNKNOWN_ERROR_MESSAGE, ERROR_CODE_GET_DATA));
				}
				
			}
		};

		JsonModel post = new JsonModel();
		post.title = JsonUrl.urlPostSubs;
		try {
			JSONObject data = new JSONObject();
			// The body is {"token": token}, and a send exception is only printed, with no listener
			// call.
			data.put("token", token);
			ApiConnection.getInstance().doHttpsPostJson(JsonUrl.urlPostSubs, data, post, null, receivedIdsDataCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

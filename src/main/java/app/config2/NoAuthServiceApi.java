/*
 * Loads service configuration in two JSON-RPC steps. A bootstrap call to one of three fixed proxy
 * URLs returns the config server URLs and a service id. A config call to a random one of those
 * URLs then requests the listed services. setDeviceInfo should run before
 * fetchBootstrapThenConfig, since both steps send the device id and software version. The
 * bootstrap result stays in the singleton, so later runs skip that request and reuse the stored
 * URLs. The config step uses the authenticated GetConfig method only when accountId and token are
 * both non-empty, and GetConfigNoAuth otherwise.
 */
package app.config2;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.noauth.GetBootstrapConfig;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.error.ServiceError;
import app.mac.MessageCenterErrorSource;
import app.net2.ApiConnection;

public class NoAuthServiceApi {

	private static NoAuthServiceApi mInstance = null;
	private HashMap noAuthUrlMap = null;
	/**
	 * Fixed bootstrap endpoints; pickRandom chooses one per request.
	 */
	private static final String[] bootstrapUrls = new String[] {"https://proxy01.config.example/cmp/CMPv1", "https://proxy02.config.example/cmp/CMPv1", "https://proxy03.config.example/cmp/CMPv1"};
	private String deviceId = "";
	private String swVersion = "";
	private String serviceId = "";
	private String accountId = "";
	private String token = "";
	private String[] configUrls = null;

	private NoAuthServiceApi() {
		noAuthUrlMap = new HashMap();
	}

	private void fetchBootstrapConfig(final DataCallback callback) {
		// Once URLs are stored, no request is sent. The stored values are wrapped in a new
		// GetBootstrapConfig and passed to Success right away.
		if (configUrls != null) {
			GetBootstrapConfig getBootstrapConfig = new GetBootstrapConfig();
			getBootstrapConfig.bootstrapConfigUrl = configUrls;
			getBootstrapConfig.serviceId = serviceId;
			callback.Success(getBootstrapConfig);
			return;
		}
		String targetUrl = getBootstrapUrl();
		JSONObject params = new JSONObject();
		try {
			params.put("device_id", deviceId);
			params.put("swver", swVersion);
			Log.b("LiTVNoAuthServiceAPI", "LiTVNoAuthServiceAPI GetBootstrapConfig param : " + params);
			DataCallback bootstrapCallback = new DataCallback() {
				@Override
				public void Fail(ServiceError error) {
					if (callback != null) {
						callback.Fail(error);
					}
				}

				@Override
				public void Success(DataObject dataObject) {
					GetBootstrapConfig getBootstrapConfig = (GetBootstrapConfig) dataObject.getData();
					configUrls = getBootstrapConfig.bootstrapConfigUrl;
					serviceId = getBootstrapConfig.serviceId;
					if (callback != null) {
						callback.Success(dataObject);
					}
				}
			};
			GetBootstrapConfig data = new GetBootstrapConfig();
			ApiConnection.getInstance().sendJsonRpc(targetUrl, "ConfigService.GetBootstrapConfig", params, data, bootstrapCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String getConfigUrl() {
		// Returns "" until a bootstrap result has been stored.
		if (configUrls == null) {
			return "";
		}
		return pickRandom(configUrls);
	}

	private void fetchConfig(String[] serviceArray, final DataCallback callback) {
		JSONArray services = new JSONArray();
		// Four sqlite service names, compared without case, are left out of the request.
		// GetConfigNoAuth still receives the full serviceArray.
		for (String serviceName : serviceArray) {
			if (serviceName.equalsIgnoreCase("epg_sqlite") || serviceName.equalsIgnoreCase("sqlite_litv_tv") || serviceName.equalsIgnoreCase("sqlite_litv_mobile") || serviceName.equalsIgnoreCase("sqlite_litv_car")) {
				// these services are not sent to the config service
			} else {
				services.put("" + serviceName);
			}
		}
		String path = getConfigUrl();
		String thisMethod = "";
		JSONObject params = new JSONObject();
		try {
			if (accountId == null || accountId.equals("") || token == null || token.equals("")) {
				params.put("device_id", deviceId);
				params.put("swver", swVersion);
				params.put("services", services);
				thisMethod = "ConfigService.GetConfigNoAuth";
			} else {
				params.put("AccountId", accountId);
				params.put("Token", token);
				params.put("DeviceId", deviceId);
				params.put("Data", "");
				params.put("ForceAPIVer", "");
				params.put("Ssl", "");
				params.put("Uuid", "");
				params.put("Swver", swVersion);
				try {
					// ProjectId is the first seven characters of swVersion, so "ABCDEFG-1.2" gives
					// "ABCDEFG". A shorter or null version throws, which is caught, and ProjectId
					// becomes "".
					params.put("ProjectId", swVersion.substring(0, 7));
				} catch (Exception ex) {
					ex.printStackTrace();
					params.put("ProjectId", "");
				}
				JSONObject location = new JSONObject();
				location.put("Latitude", "");
				location.put("Longitude", "");
				params.put("Location", location);
				params.put("services", services);
				thisMethod = "ConfigService.GetConfig";
			}
			GetConfigNoAuth dataObject = new GetConfigNoAuth(serviceArray);
			DataCallback getConfigNoAuthCallback = new DataCallback() {
				@Override
				public void Fail(ServiceError error) {
					if (callback != null) {
						callback.Fail(error);
					}
				}

				@Override
				public void Success(DataObject dataObject) {
					GetConfigNoAuth configNoAuth = (GetConfigNoAuth) dataObject.getData();
					configNoAuth.deviceId = deviceId;
					configNoAuth.configURLs = getInstance().getConfigUrls();
					noAuthUrlMap = configNoAuth.configNoAuthUrlMap;
					if (callback != null) {
						callback.Success(dataObject);
					}
				}
			};
			Log.b("LiTVNoAuthServiceAPI", "LiTVNoAuthServiceAPI post params : " + params);
			ApiConnection.getInstance().sendJsonRpc(path, thisMethod, params, dataObject, getConfigNoAuthCallback);
		} catch (JSONException e) {
			// A parameter-building failure is reported as ERR0x0005501, with
			// MessageCenterErrorSource as the error source.
			e.printStackTrace();
			ServiceError error = new ServiceError(MessageCenterErrorSource.class, 0, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)0000-0000", "ERR0x0005501");
			if (callback != null) {
				callback.Fail(error);
			}
		}
	}

	private String getBootstrapUrl() {
		return pickRandom(bootstrapUrls);
	}

	public static NoAuthServiceApi getInstance() {
		if (mInstance == null) {
			mInstance = new NoAuthServiceApi();
		}
		return mInstance;
	}

	private String pickRandom(String[] values) {
		// Math.random lies in [0, 1), so after truncation the index falls between 0 and length-1.
		// With 3 URLs, 0.7 gives 2.1 and then index 2. An empty array would throw.
		return values[(int) (Math.random() * ((double) values.length))];
	}

	public String[] getConfigUrls() {
		return this.configUrls;
	}

	public void fetchBootstrapThenConfig(final String[] services, final DataCallback callback) {
		fetchBootstrapConfig(new DataCallback() {
			@Override
			public void Success(DataObject dataObject) {
				GetBootstrapConfig configNoAuth = (GetBootstrapConfig) dataObject.getData();
				configUrls = configNoAuth.bootstrapConfigUrl;
				serviceId = configNoAuth.serviceId;
				fetchConfig(services, callback);
			}

			@Override
			public void Fail(ServiceError error) {
				if (callback != null) {
					callback.Fail(error);
				}
			}
		});
	}

	/**
	 * Both values are sent by the bootstrap and config requests, so they must be set before
	 * fetching.
	 */
	public void setDeviceInfo(String deviceId, String swVersion) {
		this.deviceId = deviceId;
		this.swVersion = swVersion;
	}
}

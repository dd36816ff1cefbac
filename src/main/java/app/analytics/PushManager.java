/*
 * Keeps the push configuration items for one app id and refreshes them from a server. The
 * constructor reloads the last saved response from a preferences file named per app id.
 * updateConfigs checks network policy and queues a fetch on a single-thread executor unless the
 * isUpdating flag is set. The fetch posts system and profile JSON, then parses the response array
 * into PushItems. For each item it starts a download thread for any uncached vertical or
 * horizontal material, then saves the raw response and replaces the in-memory list.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import config.AppInfo;
import push.JiceSettings;
import push.PushItem;
import util.FileStore;
import util.HttpClient;
import util.JiceLogger;
import util.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 推送配置管理类
 * 
 * 
 */
public class PushManager {

  private Context context;
  /**
   * In-memory items, filled from preferences at construction and replaced as a whole after a fetch
   * parses in full.
   */
  private List<PushItem> configs = null;
  private List<PushItem.MaterialUrl> pendingMaterials = null;
  private boolean loaded = false;
  /**
   * Set to true in the ConfigFetchThread constructor on the caller's thread and cleared at the end
   * of its run, so updateConfigs does not queue a second fetch while one is pending.
   */
  private boolean isUpdating = false;
  private AppInfo appInfo = null;
  private HttpClient httpClient = null;
  private ExecutorService executor = null;
  private SharedPreferences prefs = null;
  private String appId = "";

  PushListener listener = new PushListener() {
  };


  // logging is switched off
  private void log(String content) {
  }

  /**
   * Returns false when there is no network, or when the Wi-Fi-only setting is on and Wi-Fi is not
   * connected. Both the config fetch and material caching consult it.
   */
  private boolean isNetworkAllowed() {
    if (!httpClient.isNetworkAvailable(context)) {
      log("network is disable!");
      return false;
    }

    if (JiceSettings.isWifiOnly() && !NetUtils.isWifiConnected(context)) {
      JiceLogger.info("JiceSDK.JicePushManager",
          "load push config or material condition only in WIFI");
      return false;
    }
    return true;
  }

  public PushManager(AppInfo aInfo, Context aContext, String appid, HttpClient httpClient) {
    context = aContext;
    appInfo = aInfo;
    appId = appid;
    this.httpClient = httpClient;
    configs = new ArrayList<PushItem>();
    pendingMaterials = new ArrayList<PushItem.MaterialUrl>();
    executor = Executors.newSingleThreadExecutor();
    // Appending appid to the file name gives each app id its own saved config list.
    prefs = aContext.getSharedPreferences("com.lndata.jice.pushconfig"
        + appid, Context.MODE_PRIVATE);
    // Loading here lets configs reflect the last saved response before any fetch finishes.
    loadConfigs();
  }

  private synchronized String getConfigList() {
    return prefs.getString("configlist", "");
  }

  /**
   * commit writes synchronously, and this runs on the executor thread during a fetch.
   */
  private synchronized void saveConfigList(String list) {

    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("configlist", list);
    editor.commit();
  }

  /**
   * One thread per material, started directly rather than through the executor, so several
   * downloads can run at once.
   */
  private class MaterialCacheThread extends Thread {
    private PushItem.MaterialUrl material;

    public MaterialCacheThread(PushItem.MaterialUrl jmu) {
      material = jmu;
    }

    private void saveImage(final byte[] data) {
      if (!NetUtils.hasStoragePermission(context)) {
        JiceLogger.warn("JiceSDK.JicePushManager",
            "Read or Write Permission Denied,image matericals can`t be cached");
        return;
      }
      String filePath = material.getFilePath();
      // The limit is 10 * 1024 * 1024 = 10,485,760 bytes; data of that size or larger is not
      // written.
      if (data.length < (10 * 1024 * 1024)) {
        boolean saveState = FileStore.save(filePath, data);
        log("JCMaterial:" + material + "`s url:" + material.getUrl() + "cache state:" + saveState);
      } else {
        log("download image file is too larger to cache.");
      }
    }

    @Override
    public void run() {
      byte[] rawData = null;
      String url = material.getUrl();
      try {
        // A null or empty url returns early without a request.
        if (TextUtils.isEmpty(url)) {
          log("JCMaterial:" + material + "`s url:" + url + "is illegal format");
          return;
        } else {
          rawData = httpClient.get(url, JiceSettings.getRequestOptions());
        }
      } catch (Exception ex) {
        // A failed request leaves rawData null, so control reaches the download-failed branch
        // below.
        ex.printStackTrace();
      }
      // An empty body is handled the same as null and is not saved.
      if (rawData != null && rawData.length > 0) {
        saveImage(rawData);
      } else {
        log("JCMaterial:" + material + "`s url:" + url + " download failed");
      }
    }
  }

  private void cacheMaterials(PushItem jconf) {
    if (!isNetworkAllowed()) {
      return;
    }
    int campaignId = jconf.getCampaignId();
    PushItem.MaterialUrl verMaterial = jconf.getVerticalMaterial();
    PushItem.MaterialUrl horMaterial = jconf.getHorizontalMaterial();
    try {
      log("handlerViewMaterial:" + campaignId + "  ver:" + (verMaterial != null
          ? verMaterial.toString()
          : null) + "  hor:" + (horMaterial != null ? horMaterial.toString() : null));
      // isCached is checked per material, so a cached material is not downloaded again.
      if (verMaterial != null && !jconf.isCached(verMaterial)) {
        new MaterialCacheThread(verMaterial).start();
      }

      if (horMaterial != null && !jconf.isCached(horMaterial)) {
        new MaterialCacheThread(horMaterial).start();
      }
    } catch (Exception ex) {
      JiceLogger.error("JiceSDK.JicePushManager", "JCMaterial parsing failed.", ex);
    }
  }

  private void loadConfigs() {
    String data = getConfigList();
    // An empty string, which is also the default when nothing is stored, leaves configs untouched.
    if (!TextUtils.isEmpty(data)) {
      try {
        JSONArray array = new JSONArray(data);
        // configs is cleared only after the whole string parses as an array. A bad element partway
        // through leaves the items added before it.
        configs.clear();
        int len = array.length();
        for (int i = 0; i < len; i++) {
          JSONObject obj = array.getJSONObject(i);
          PushItem jconf = new PushItem(appId, obj);
          configs.add(jconf);
        }
      } catch (Exception ex) {
        JiceLogger.warn("JiceSDK.JicePushManager", "pushconfig data legal format.");
      }

    }
  }

  protected void updateConfigs() {
    log("start update jice conf:" + isNetworkAllowed() + "   isUpdating:" + isUpdating);
    if (!isNetworkAllowed()) {
      return;
    }
    if (!isUpdating) {
      // The executor calls only run on this object; the constructor runs right now on the caller's
      // thread, collecting system info and setting isUpdating.
      executor.execute(new ConfigFetchThread(appId));
    }
  }

  private class ConfigFetchThread extends Thread {

    private JSONObject systemInfo = null;

    public ConfigFetchThread(String appId) {
      systemInfo = NetUtils.getSystemInfo(context, appId);
      isUpdating = true;
    }

    @Override
    public void run() {
      JSONObject reqObj = new JSONObject();
      try {
        // A null system info is replaced with an empty object, so the request always carries a
        // "system" key.
        if (systemInfo == null) {
          systemInfo = new JSONObject();
        }
        reqObj.put("system", systemInfo);
        String tmp = StoreManager.getInstance(context).getActivationCode();
        // The stored activation code is parsed as a JSON object for "profile"; an empty value
        // gives {}.
        final JSONObject user = !TextUtils.isEmpty(tmp) ? new JSONObject(tmp) : new JSONObject();
        reqObj.put("profile", user);
      } catch (JSONException ex) {
        ex.printStackTrace();
        // After a JSON error the post below still goes out with whatever reqObj holds.
        isUpdating = false;
      }
      String response = null;
      try {
        byte[] data = httpClient.post(JiceSettings.getPushUrl(), reqObj.toString(), JiceSettings.getRequestOptions());
        if (data != null) {
          // new String(data) decodes with the platform default charset.
          response = new String(data);
        }
        if (!TextUtils.isEmpty(response)) {
          // The raw response is persisted once it has parsed in full, so the next construction
          // reloads it through loadConfigs.
          JSONArray array = new JSONArray(response);
          List<PushItem> parsed = new ArrayList<PushItem>();
          int len = array.length();
          for (int i = 0; i < len; i++) {
            JSONObject obj = array.getJSONObject(i);
            PushItem jconf = new PushItem(appId, obj);
            parsed.add(jconf);
            // Downloads start during parsing, so they may begin even if a later element fails and
            // nothing is saved.
            cacheMaterials(jconf);
          }
          saveConfigList(response);
          // The list is swapped only after every element parsed, so a failed parse keeps the
          // previous items.
          configs.clear();
          configs.addAll(parsed);
        }
      } catch (Exception e) {
        e.printStackTrace();
        isUpdating = false;
      }
      // Reset on every path, including success, so the next updateConfigs can queue a fetch.
      isUpdating = false;
      log("JicePushFinder work finished:" + response + "  confilist`len:" + configs.size());
    }
  }

}

/*
 * Fetches a system notification JSON from a bulletin server chosen at construction, using the
 * software version as the file name, and decides whether the caller should be told about it.
 * getSystemNotification requests baseUrl + swVersion + ".json" through ApiConnection. On success,
 * handleNotification compares the server's notification with the last one kept in
 * SharedPreferences. In most cases it stores the server copy, then calls Success or Fail on the
 * caller's callback. The stored notification is the only state carried between calls.
 */
package app.config2;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.BuildInfo;
import app.error.ErrorMessages;
import app.error.ServiceError;
import app.mac.MessageCenterErrorSource;
import app.net2.ApiConnection;
import app.systemnotification.SystemNotification;
import app.systemnotification.SystemNotificationResult;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterHandler {
    private final String stagingBulletinUrl = "https://staging-bulletin.service.example/";
    private final String bulletinUrl = "https://bulletin.service.example/";
    
    private final boolean isStaging;
    private String swVersion = "";
    private String serviceId = "P";
    private String baseUrl = bulletinUrl;

    /**
     * The server is picked once here. A serviceId of "S" in any case, or a staging build, selects
     * the staging base URL; any other value selects the production one.
     */
    public MessageCenterHandler(String swVersion, String serviceId) {
        isStaging = BuildInfo.isDebug();
        baseUrl = bulletinUrl;

        Log.e("MessageCenterHandler", "new MessageCenterHandler: serviceId: " + serviceId);
        this.swVersion = swVersion;
        this.serviceId = serviceId;

        // Staging builds always use the staging bulletin server.
        String env = isStaging ? "S" : serviceId;

        if ((env != null && env.equalsIgnoreCase("S")) || baseUrl.equalsIgnoreCase(stagingBulletinUrl)) {
            baseUrl = stagingBulletinUrl;
        } else {
            baseUrl = bulletinUrl;
        }
    }

    /**
     * getString throws JSONException when id, title, message, img or level is missing, while uri
     * and uri_caption become "" when absent. The raw text is kept so it can be written back to
     * preferences unchanged.
     */
    private SystemNotification parseNotification(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        SystemNotification notification = new SystemNotification();
        notification.id = jsonObject.getString("id");
        notification.title = jsonObject.getString("title");
        notification.message = jsonObject.getString("message");
        notification.img = jsonObject.getString("img");
        notification.level = jsonObject.getString("level");
        notification.uri = jsonObject.optString("uri");
        notification.uriCaption = jsonObject.optString("uri_caption");
        notification.raw = json;
        return notification;
    }

    /**
     * With no stored notification, the server copy is stored and Success is called. Otherwise,
     * levels are compared ignoring case. For "error" it stores and succeeds even for a repeated
     * id. For "info" or "warn" it stores, then fails with WRAN0x00000001 when the server id equals
     * the stored id, and succeeds when they differ. Any other level fails with ERR0x0000707
     * without storing.
     */
    private void handleNotification(DataObject apiResponse, SystemNotification notification, DataCallback dataCallback, Context context) {
        Log.b("MessageCenterHandler", "MessageCenterHandler getAcmeNotification tempCallback success = " + notification.raw);
        
        String localFile = readLocalNotification(context);
        Log.b("MessageCenterHandler", "MessageCenterHandler getAcmeNotification tempCallback localFile  = " + localFile);

        if (localFile != null && !localFile.equalsIgnoreCase("")) {
            try {
                SystemNotification localNotification = parseNotification(localFile);
                String level = notification.level;
                Log.b("MessageCenterHandler", "MessageCenterHandler level: " + level);

                if (level.equalsIgnoreCase("error")) {
                    saveNotification(notification.raw, context);
                    dataCallback.Success(apiResponse);
                } else if (level.equalsIgnoreCase("info") || level.equalsIgnoreCase("warn")) {
                    String serverId = notification.id;
                    String localId = localNotification.id;
                    Log.b("MessageCenterHandler", "MessageCenterHandler serverId: " + serverId + " localId: " + localId);
                    
                    saveNotification(notification.raw, context);
                    if (serverId.equals(localId)) {
                        dataCallback.Fail(new ServiceError(MessageCenterErrorSource.class, 0, "", "WRAN0x00000001"));
                    } else {
                        dataCallback.Success(apiResponse);
                    }
                } else {
                    dataCallback.Fail(new ServiceError(MessageCenterErrorSource.class, 1, ErrorMessages.parseErrorServerFault, "ERR0x0000707"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A stored notification that cannot be parsed also gives ERR0x0000707 and is not
                // overwritten.
                dataCallback.Fail(new ServiceError(MessageCenterErrorSource.class, 1, ErrorMessages.parseErrorServerFault, "ERR0x0000707"));
            }
        } else {
            saveNotification(notification.raw, context);
            dataCallback.Success(apiResponse);
        }
    }

    /**
     * Returns "" when nothing has been saved, which handleNotification treats as having no
     * previous notification.
     */
    private String readLocalNotification(Context context) {
        return context.getSharedPreferences("message_center", Context.MODE_PRIVATE).getString("pref_key_system_notification", "");
    }

    private void saveNotification(String notification, Context context) {
        Log.b("MessageCenterHandler", "MessageCenterHandler save server data : " + notification);
        SharedPreferences.Editor edit = context.getSharedPreferences("message_center", Context.MODE_PRIVATE).edit();
        edit.putString("pref_key_system_notification", notification);
        // commit writes synchronously, so the value is persisted before the caller's callback
        // runs.
        edit.commit();
    }

    /**
     * Throws before any network call when swVersion is null or empty. The wrapping callback passes
     * failures straight through and routes successes to handleNotification. That path casts the
     * parsed data to SystemNotificationResult.
     */
    public void getSystemNotification(final DataCallback dataCallback, final Context context) throws Exception {
        final SystemNotificationResult systemNotificationResult = new SystemNotificationResult();
        
        if (swVersion == null || swVersion.equalsIgnoreCase("")) {
            throw new Exception("swver not found !!");
        }
        
        Log.b("MessageCenterHandler", "MessageCenterHandler getAcmeNotification serviceId = " + serviceId);
        
        DataCallback tempCallback = new DataCallback() {
            @Override
            public void Success(DataObject apiResponse) {
                SystemNotification notification = ((SystemNotificationResult) apiResponse.getData()).notification;
                handleNotification(apiResponse, notification, dataCallback, context);
            }

            @Override
            public void Fail(ServiceError error) {
                dataCallback.Fail(error);
            }
        };

        String url = baseUrl + swVersion + ".json";
        Log.b("MessageCenterHandler", "MessageCenterHandler getAcmeSystemNotification URL = " + url);
        ApiConnection.getInstance().doHttpGetDefault(url, systemNotificationResult, tempCallback);
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}

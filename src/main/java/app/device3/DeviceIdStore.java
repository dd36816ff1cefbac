package app.device3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Device ids read once and kept in the "device_id_store" preferences, so later reads give the
 * same value. Keys: mac, imei, imsi, androidID, idfa and uuid (made up on first use).
 */
public abstract class DeviceIdStore {

    /**
     * The stored uuid, once read; appended to the device fingerprint.
     */
    private static String fingerprintSuffix = "";

    public static String getValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("device_id_store", Context.MODE_PRIVATE);
        String value = prefs.getString(key, "");
        if (value.isEmpty()) {
            switch (key) {
                case "mac":
                    value = DeviceUtils.getMacAddress(context);
                    break;
                case "imei":
                    value = DeviceUtils.getImei(context);
                    break;
                case "imsi":
                    value = DeviceUtils.getImsi(context);
                    break;
                case "androidID":
                    value = DeviceUtils.getAndroidId(context);
                    break;
                case "idfa":
                    value = DeviceUtils.getAdvertisingId(context);
                    break;
                case "uuid":
                    value = UUID.randomUUID().toString();
                    break;
            }
            if (value != null && !value.isEmpty()) {
                prefs.edit().putString(key, value).apply();
            }
        }
        if ("uuid".equals(key)) {
            fingerprintSuffix = value;
        }
        return value;
    }

    public static String getFingerprintSuffix() {
        return fingerprintSuffix;
    }
}

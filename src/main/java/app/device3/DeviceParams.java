/*
 * Builds the map of device parameters: a root flag, a hashed combined id, a stored uuid and a
 * URL-encoded network summary. collectParams reads stored identifiers through DeviceIdStore, asks
 * DeviceUtils for the root check and the network summary, and hashes with HashUtils. Each value is
 * stored through putParam, which turns null or empty input into an empty string. A failing step
 * leaves its own entry empty, and an exception outside those steps returns the map with whatever
 * was added before it.
 */
package app.device3;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import x8.HashUtils;

public abstract class DeviceParams {
    /**
     * Empty or null values are stored as "" because ConcurrentHashMap rejects null values.
     */
    private static void putParam(Map params, String key, String value, boolean shouldSend) {
        try {
            params.put(key, TextUtils.isEmpty(value) ? "" : value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns "" if UTF-8 is reported unsupported; a null text makes URLEncoder throw
     * NullPointerException.
     */
    public static String encodeUrl(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Map collectParams(Context context) {
        ConcurrentHashMap paramMap = new ConcurrentHashMap();
        try {
            String mac = DeviceIdStore.getValue(context, "mac");
            String imei = DeviceIdStore.getValue(context, "imei");
            String androidId = DeviceIdStore.getValue(context, "androidID");
            String imsi = DeviceIdStore.getValue(context, "imsi");
            String idfa = DeviceIdStore.getValue(context, "idfa");
            String rootFlag = "" + DeviceUtils.isRooted();
            putParam(paramMap, "is_root", rootFlag, true);
            // Joined as android|mac|imei|imsi|androidId|idfa, where a null part is written as the
            // text "null"; if hashing throws, the id stays empty.
            String admId = "";
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("android|");
                sb.append(mac).append("|");
                sb.append(imei).append("|");
                sb.append(imsi).append("|");
                sb.append(androidId).append("|");
                sb.append(idfa);
                admId = HashUtils.hash(sb.toString());
            } catch (Exception e) {
            }
            putParam(paramMap, "adm_id", admId, true);
            String uuid = DeviceIdStore.getValue(context, "uuid");
            putParam(paramMap, "uuid", uuid, true);
            String conversionId = "";
            try {
                // If building the summary or encoding it throws, the entry is stored as empty.
                conversionId = encodeUrl(DeviceUtils.getNetworkSummary(context));
            } catch (Exception e2) {
            }
            putParam(paramMap, "conversionid", conversionId, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return paramMap;
    }
}

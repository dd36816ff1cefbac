/*
 * Reads device identifiers and traits on Android: MAC address, IMEI, IMSI, Android ID, advertising
 * id, network type, root status, saved Wi-Fi networks, sensors and the most common install time
 * among system packages. Most readers catch their failures and return "", "0", "no" or -1 instead
 * of throwing. Permission checks go through hasPermission, which consults ReflectionHelper.
 * getNetworkSummary and getDeviceFingerprint join several readers into one pipe-separated string
 * and hash the bulky parts with HashUtils.
 */
package app.device3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import x8.HashUtils;

public abstract class DeviceUtils {

    /**
     * Labels returned by getNetworkType; toString gives the short label, such as "wifi" or "no".
     */
    public enum NetworkType {
        MOBILE_2G("2g"), WIFI("wifi"), NONE("no"), MOBILE_3G("3g"), MOBILE_4G("4g");


        private String label;

        NetworkType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            // String.valueOf writes a null label as "null"; every constant here passes a non-null
            // label.
            return String.valueOf(label);
        }
    }

    /**
     * Builds count|hash(wifi json)|install time|hash(sensor json); for example, three saved
     * networks and a common time of 1400000000000 give "3|<hash>|1400000000000|<hash>". The
     * appends run in order, so a throw partway leaves the parts appended before it. A throw while
     * parsing the Wi-Fi JSON, before anything is appended, leaves the summary empty.
     */
    public static String getNetworkSummary(Context c) {
        StringBuffer sb = new StringBuffer();
        try {
            String wifiNetworksJson = getWifiNetworksJson(c);
            sb.append(String.valueOf(new JSONArray(wifiNetworksJson).length())).append("|").append(HashUtils.hash(wifiNetworksJson)).append("|").append(String.valueOf(getMostCommonInstallTime(c))).append("|").append(HashUtils.hash(getSensorsJson(c)));
        } catch (Throwable th) {
        }
        return sb.toString();
    }

    /**
     * Hashes mac|imei|imsi|androidId|suffix; if a step throws, the hash covers only the parts
     * appended before that step.
     */
    public static String getDeviceFingerprint(Context c) {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append(getMacAddress(c)).append("|").append(getImei(c)).append("|").append(getImsi(c)).append("|").append(getAndroidId(c)).append("|").append(DeviceIdStore.getFingerprintSuffix());
        } catch (Exception e) {
        }
        return HashUtils.hash(sb.toString());
    }

    public static String getAndroidId(Context c) {
        try {
            // Any Throwable gives ""; the secure setting lookup itself can also return null, which
            // is passed on.
            return Settings.Secure.getString(c.getContentResolver(), "android_id");
        } catch (Throwable th) {
            th.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "no" unless a connected active network exists; Wi-Fi gives "wifi", mobile gives a
     * generation taken from its subtype, and other types give "no".
     */
    public static String getNetworkType(Context context) {
        String networkType = NetworkType.NONE.toString();
        try {
            // The literal "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            NetworkInfo info = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return networkType;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.WIFI.toString();
            }
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return networkType;
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NetworkType.MOBILE_2G.toString();
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NetworkType.MOBILE_3G.toString();
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NetworkType.MOBILE_4G.toString();
                // Unlisted subtypes are matched by name, ignoring case; for example "wcdma"
                // reports "3g" and any other name reports "no". A null name throws, and the catch
                // returns "no".
                default:
                    String _strSubTypeName = info.getSubtypeName();
                    if (!_strSubTypeName.equalsIgnoreCase("TD-SCDMA") && !_strSubTypeName.equalsIgnoreCase("WCDMA") && !_strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                        return networkType;
                    }
                    return NetworkType.MOBILE_3G.toString();
            }
        } catch (Exception ex) {
            return NetworkType.NONE.toString();
        }
    }

    /**
     * Returns "" when Play services are not reported available, when the id comes back null, or on
     * any exception.
     */
    public static String getAdvertisingId(Context context) {
        try {
            if (!ReflectionHelper.checkPlayServices(context)) {
                return "";
            }
            String advertisingId = ReflectionHelper.getAdvertisingIdString(context);
            if (advertisingId != null) {
                return advertisingId;
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context c) {
        try {
            // READ_PHONE_STATE gates the call; a null device id is returned as it is, unlike
            // getImsi.
            if (hasPermission(c, "android.permission.READ_PHONE_STATE")) {
                return ((TelephonyManager) c.getSystemService("phone")).getDeviceId();
            }
        } catch (Throwable th) {
        }
        return "";
    }

    public static String getImsi(Context c) {
        try {
            if (!hasPermission(c, "android.permission.READ_PHONE_STATE")) {
                return "";
            }
            String imsi = ((TelephonyManager) c.getSystemService("phone")).getSubscriberId();
            // A null or empty subscriber id becomes "".
            return !TextUtils.isEmpty(imsi) ? imsi : "";
        } catch (Throwable th) {
            return "";
        }
    }

    public static String getMacAddress(Context c) {
        // On API 23 and up the WifiInfo route is skipped and the address is read from the wlan0
        // interface instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getWlan0MacAddress();
        }
        return getWifiMacAddress(c);
    }

    public static String getWifiMacAddress(Context context) {
        try {
            WifiInfo wifiInfo;
            if (!hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                return "";
            }
            WifiManager wifiMan = (WifiManager) context.getSystemService("wifi");
            if (wifiMan == null || (wifiInfo = wifiMan.getConnectionInfo()) == null) {
                return "";
            }
            // The address from WifiInfo can be null and is returned as it is.
            return wifiInfo.getMacAddress();
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Takes the first interface named wlan0, ignoring case, and formats its hardware address as
     * lowercase hex pairs joined by colons. For example, bytes 0 to 5 give "00:01:02:03:04:05". No
     * such interface, a null address or any Throwable gives "".
     */
    public static String getWlan0MacAddress() {
        String devAddress = "";
        try {
            for (NetworkInterface inf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!inf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = inf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                int length = mac.length;
                for (int i = 0; i < length; i++) {
                    // Formatter prints a negative byte as unsigned hex, so -1 prints as ff and
                    // every byte gives exactly two digits.
                    buf.append(String.format("%02x:", Byte.valueOf(mac[i])));
                }
                // Drops the trailing colon; an empty address array leaves nothing to drop, and the
                // method returns "".
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Throwable th) {
        }
        return devAddress;
    }

    /**
     * Runs cat on /sys/class/net/<iface>/address, with wlan0 for a null or empty name, and returns
     * the first output line or "" on failure.
     */
    public static String readMacFromShell(String wifiInfName) {
        String iface;
        String devAddress = "";
        StringBuilder sb = new StringBuilder();
        sb.append("cat /sys/class/net/");
        if (TextUtils.isEmpty(wifiInfName)) {
            iface = "wlan0";
        } else {
            iface = wifiInfName;
        }
        String cmd = sb.append(iface).append("/address").toString();
        Process pro = null;
        BufferedReader reader = null;
        try {
            pro = Runtime.getRuntime().exec(cmd);
            if (pro != null) {
                // The output is decoded as GBK; a MAC address is plain ASCII, so it reads the same
                // in GBK.
                reader = new BufferedReader(new InputStreamReader(pro.getInputStream(), "GBK"));
                String devAddr = reader.readLine();
                if (devAddr != null) {
                    devAddress = devAddr;
                }
            }
        } catch (Throwable th) {
            // The address stays empty; the process and reader are still released below
        }
        // exitValue throws IllegalThreadStateException while the process is still running, so only
        // a live process is destroyed.
        if (pro != null) {
            try {
                pro.exitValue();
            } catch (IllegalThreadStateException e) {
                pro.destroy();
            }
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e2) {
            }
        }
        return devAddress;
    }

    /**
     * Each sensor becomes an object with its numeric type and its URL-encoded name and vendor,
     * where a null name or vendor becomes empty; a failure returns the entries gathered so far.
     */
    private static String getSensorsJson(Context c) {
        JSONArray jsonArray = new JSONArray();
        try {
            List<Sensor> lstSensors = ((SensorManager) c.getSystemService("sensor")).getSensorList(Sensor.TYPE_ALL);
            if (lstSensors != null) {
                for (Sensor sensor : lstSensors) {
                    String sn = sensor.getName() == null ? "" : URLEncoder.encode(sensor.getName(), "UTF-8");
                    String sv = sensor.getVendor() == null ? "" : URLEncoder.encode(sensor.getVendor(), "UTF-8");
                    JSONObject json = new JSONObject();
                    json.put("stype", sensor.getType());
                    json.put("sname", sn);
                    json.put("svendor", sv);
                    jsonArray.put(json);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return jsonArray.toString();
    }

    // Returns the install time shared by the most system packages, the earliest one on ties
    private static long getMostCommonInstallTime(Context context) {
        // Stays -1 when no system package is found or the package query fails.
        long commonTime = -1;
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            Map<Long, Integer> timeSummary = new HashMap<>();
            if (packages != null) {
                for (PackageInfo p : packages) {
                    // Flag bit 1 is ApplicationInfo.FLAG_SYSTEM, so only system packages are
                    // counted.
                    if ((p.applicationInfo.flags & 1) > 0) {
                        long firstInstallTime = p.firstInstallTime;
                        int count = 1;
                        if (timeSummary.containsKey(Long.valueOf(firstInstallTime))) {
                            count = timeSummary.get(Long.valueOf(firstInstallTime)).intValue() + 1;
                        }
                        timeSummary.put(Long.valueOf(firstInstallTime), Integer.valueOf(count));
                    }
                }
            }
            // Example: time 100 on three packages, 50 on three and 10 on one gives maxCount 3 and
            // commonTime 50 in any HashMap iteration order.
            int maxCount = -1;
            for (Long l : timeSummary.keySet()) {
                int curCount = timeSummary.get(l).intValue();
                if (curCount > maxCount) {
                    commonTime = l.longValue();
                    maxCount = curCount;
                } else if (curCount == maxCount && l.longValue() < commonTime) {
                    commonTime = l.longValue();
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return commonTime;
    }

    /**
     * Lists saved Wi-Fi configurations as objects with URL-encoded ssid and bssid, with quotes
     * stripped from SSIDs. An empty org.json array serializes to "[]", which is what callers get
     * when nothing is listed, the permission is missing or reading fails.
     */
    public static String getWifiNetworksJson(Context c) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (hasPermission(c, "android.permission.ACCESS_WIFI_STATE")) {
                WifiManager wm = (WifiManager) c.getSystemService("wifi");
                List<WifiConfiguration> wifiConfiguration = wm.getConfiguredNetworks();
                WifiInfo cNetwork = wm.getConnectionInfo();
                String cSSID = "";
                int cNwtworkId = -1;
                if (cNetwork != null) {
                    // A connected network with a null SSID is recorded as "unknown", and saved
                    // entries are compared against that value.
                    cSSID = cNetwork.getSSID() == null ? "unknown" : cNetwork.getSSID().replace("\"", "");
                    cNwtworkId = cNetwork.getNetworkId();
                }
                if (wifiConfiguration != null && wifiConfiguration.size() > 0) {
                    for (WifiConfiguration conf : wifiConfiguration) {
                        JSONObject json = new JSONObject();
                        // Quotes are stripped the same way as for the current SSID, so the two
                        // compare equal; an entry is kept when either its SSID or its network id
                        // differs.
                        String ssid = conf.SSID == null ? "" : conf.SSID.replace("\"", "");
                        int networkId = conf.networkId;
                        // The currently connected network is left out
                        if (!ssid.equals(cSSID) || networkId != cNwtworkId) {
                            String bssid = conf.BSSID == null ? "" : conf.BSSID.toString();
                            json.put("ssid", URLEncoder.encode(ssid, "UTF-8"));
                            json.put("bssid", URLEncoder.encode(bssid, "UTF-8"));
                            jsonArray.put(json);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (TextUtils.isEmpty(jsonArray.toString())) {
            return "";
        }
        return jsonArray.toString();
    }

    // Checks the owner execute or setuid flag in the "ls -l" output
    private static boolean isExecutable(String fileName) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ls -l " + fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str;
            try {
                str = reader.readLine();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            // Index 3 of "ls -l" output is the owner execute slot; for example "-rwsr-xr-x" has
            // 's' there and gives true, while "-rw-r--r--" gives false. Each exit path releases
            // the process before it returns.
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x') {
                    if (p != null) {
                        try {
                            p.exitValue();
                        } catch (IllegalThreadStateException e) {
                            p.destroy();
                        }
                    }
                    return true;
                }
            }
            if (p != null) {
                try {
                    p.exitValue();
                } catch (IllegalThreadStateException e2) {
                    p.destroy();
                }
            }
            return false;
        } catch (IOException e3) {
            if (p == null) {
                return false;
            }
            try {
                p.exitValue();
                return false;
            } catch (IllegalThreadStateException e4) {
                p.destroy();
                return false;
            }
        } catch (Throwable th) {
            if (p != null) {
                try {
                    p.exitValue();
                } catch (IllegalThreadStateException e5) {
                    p.destroy();
                }
            }
            // Failures other than IOException are rethrown after the process is released.
            throw th;
        }
    }

    /**
     * Returns "1" if an executable su exists in any of five standard binary directories, otherwise
     * "0"; an exception gives "0". The loop checks every directory, even after a hit.
     */
    public static String isRooted() {
        try {
            String[] ps = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
            boolean isRooted = false;
            int i = 0;
            while (i < ps.length) {
                if (new File(ps[i] + "su").exists() && isExecutable(ps[i] + "su")) {
                    isRooted = true;
                }
                i++;
            }
            if (isRooted) {
                return "1";
            }
            return "0";
        } catch (Exception ex) {
            return "0";
        }
    }

    /**
     * Treats the permission as granted unless ReflectionHelper reports the instant-apps check
     * available and checkSelfPermission returns a nonzero code, where 0 means granted. An
     * exception also leaves it treated as granted.
     */
    private static boolean hasPermission(Context context, String _permission) {
        boolean hasPermission = true;
        try {
            if (ReflectionHelper.isInstantAppsApiAvailable(context) && 0 != ReflectionHelper.checkPermissionCompat(context, _permission)) {
                hasPermission = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasPermission;
    }
}

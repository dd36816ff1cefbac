/*
 * Builds device identification strings from android.os.Build fields, the app's build flavour and
 * two system properties read by reflection. getDeviceSummary joins the other results into one
 * pipe-separated string. getOvoDeviceModel and getTbcProjectId return an empty string unless the
 * device matches their checks, so on other devices they add nothing. Every method catches its own
 * exceptions and falls back to a default instead of throwing.
 */
package app.net;

import android.os.Build;

import java.lang.reflect.Method;

import app.config.BuildInfo;

public abstract class DeviceInfo {

    public static String getHardwareId() {
        String hardwareId = Build.HARDWARE;
        try {
            // Cable is checked first, so a build reporting both gets only "|cable". If either
            // check throws, the plain hardware name is returned.
            if (BuildInfo.isCable()) {
                hardwareId = hardwareId + "|cable";
            } else if (BuildInfo.isFreeTv()) {
                hardwareId = hardwareId + "|freeTv";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hardwareId;
    }

    public static String getOvoDeviceModel() {
        try {
            String check = Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.HARDWARE;
            switch (check) {
                // Only these exact brand|model|device|hardware combinations read the property; any
                // other device returns an empty string from the default branch.
                case "Android|AOSP on p200|p200|amlogic":
                case "OVO|OVO-B6|p212|amlogic":
                case "Android|OVO-B5C|p201_8723|amlogic":
                case "Google|IMBOX|p281|amlogic":
                    // android.os.SystemProperties is not public API, so get(String) is looked up
                    // by reflection. Because the method is static, the receiver passed to invoke
                    // is ignored.
                    Class<?> cls = Class.forName("android.os.SystemProperties");
                    Method get = cls.getDeclaredMethod("get", String.class);
                    String result = (String) get.invoke(cls, "ovo.device.model");
                    if (result != null) {
                        return result;
                    }
                    // A null property falls through to the final return and gives an empty string.
                    break;
                default:
                    return "";
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getDeviceSummary() {
        String deviceInfo = "";
        try {
            // The OVO model and TBC id are appended to the model with no separator. For example,
            // brand B, model M, device D, hardware H, OVO model N and no TBC id give "B|MN|D|H".
            deviceInfo = Build.BRAND + "|" + Build.MODEL + getOvoDeviceModel() + getTbcProjectId() + "|" + Build.DEVICE + "|" + getHardwareId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deviceInfo;
    }

    public static String getTbcProjectId() {
        String tbcProjectId = "";
        try {
            // Brand matching ignores case, so "tbc" also qualifies.
            if (!Build.BRAND.equalsIgnoreCase("TBC")) {
                return tbcProjectId;
            }

            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getDeclaredMethod("get", String.class);
            String result = (String) get.invoke(cls, "persist.vendor.vasott.project_id");
            if (result == null) {
                return "";
            }
            // Only "DMG", in any case, is passed through, keeping the property's own casing; any
            // other value yields an empty string.
            if (result.equalsIgnoreCase("DMG")) {
                return result;
            } else {
                return tbcProjectId;
            }
        } catch (Exception e) {
            return tbcProjectId;
        }
    }

}

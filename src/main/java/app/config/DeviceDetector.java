/*
 * Identifies the device by joining Build fields and system properties into a pipe-separated
 * fingerprint, then matching it against fixed signature lists. getDeviceFingerprint draws on three
 * helpers: getHardwareTag appends suffixes taken from BuildInfo flags, while getOvoDeviceModel and
 * getTbcProjectId read system properties only on particular devices. isInBoxList and
 * isInSecondBoxList recompute the fingerprint on each call and compare it ignoring case. Each step
 * turns failures into empty or plain results instead of throwing.
 */
package app.config;

import android.annotation.SuppressLint;
import android.os.Build;

import java.lang.reflect.Method;

public abstract class DeviceDetector {
    private static final String[] knownModelCodes = {
            "LTMSD06",
            "LTSNY01",
            "LTAGP02",
            "LTSMP00",
            "LTLAN06",
            "LTFCS00"
    };

    private static final String[] recognitionPackages = {
            "frontier.kiwi.recognition",
            "com.iflytek.xiri"
    };

    /**
     * Each entry is a full fingerprint in getDeviceFingerprint's layout. All four parts must
     * match, compared ignoring case.
     */
    private static final String[] boxSignatures = {
            "rockchip|Cymerel (P/N:RBE-003)|rk3399_mid|rk30board"
    };

    /**
     * Holds the same entry as boxSignatures, so the two list checks give the same answer until one
     * list changes.
     */
    private static final String[] secondBoxSignatures = {
            "rockchip|Cymerel (P/N:RBE-003)|rk3399_mid|rk30board"
    };

    /**
     * The cable flag is checked first, so a build with both flags gets only "|cable". The suffix
     * adds a pipe inside the fingerprint's hardware part: rk30board on a cable build becomes
     * "rk30board|cable", which no longer equals the box-list entry. If BuildInfo throws, the bare
     * hardware name is returned.
     */
    public static String getHardwareTag() {
        String tag = Build.HARDWARE;
        try {
            if (BuildInfo.isCable())
                return tag + "|cable";

            if (BuildInfo.isFreeTv())
                return tag + "|freeTv";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * Reads the hidden android.os.SystemProperties.get(String) through reflection, which is why
     * the private-API lint warning is suppressed. Only the four exact brand|model|device|hardware
     * strings in the switch set key to a value from 0 to 3. Note that this key uses raw
     * Build.HARDWARE, not the tag. Any other device keeps -1 and returns an empty string without
     * reading properties.
     */
    @SuppressLint("PrivateApi")
    public static String getOvoDeviceModel() {
        String result = "";
        try {
            String brandModelKey = Build.BRAND + "|" + Build.MODEL + "|"
                    + Build.DEVICE + "|" + Build.HARDWARE;

            int key = -1;
            switch (brandModelKey) {
                case "OVO|OVO-B6|p212|amlogic":
                    key = 1;
                    break;
                case "Android|OVO-B5C|p201_8723|amlogic":
                    key = 2;
                    break;
                case "Android|AOSP on p200|p200|amlogic":
                    key = 0;
                    break;
                case "Google|IMBOX|p281|amlogic":
                    key = 3;
                    break;
            }

            boolean matched = (key == 0 || key == 1 || key == 2 || key == 3);

            if (matched) {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class);
                // invoke is passed the Class object as its receiver, which a static method
                // ignores. A null or missing property ends up as an empty string.
                result = (String)get.invoke(c, "ovo.device.model");
                if (result == null)
                    result = "";
            }

        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Layout is brand|model+ovoModel+tbcProjectId|device|hardwareTag. Example: brand "rockchip",
     * model "Cymerel (P/N:RBE-003)" with both extras empty, device "rk3399_mid" and hardware
     * "rk30board" give the box-list entry exactly.
     */
    public static String getDeviceFingerprint() {
        String result = "";
        try {
            String brand = Build.BRAND;
            String model = Build.MODEL;
            String device = Build.DEVICE;
            String hardware = getHardwareTag();
            String ovoModel = getOvoDeviceModel();
            String tbcProjectId = getTbcProjectId();

            //append ovo info after model code
            model += ovoModel;

            //append tbc info after model code
            model += tbcProjectId;

            result = brand + '|' + model + '|' + device + '|' + hardware;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads persist.vendor.vasott.project_id only when the brand is TBC, in any letter case. It
     * returns the value only when it equals DMG ignoring case, keeping its stored spelling. Every
     * other path, including an exception, returns an empty string.
     */
    public static String getTbcProjectId() {
        String result = "";
        try {
            if (Build.BRAND.equalsIgnoreCase("TBC")) {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class);
                String projectId = (String)get.invoke(c, "persist.vendor.vasott.project_id");

                if (projectId == null) {
                    return result;
                }

                //only for DMG
                if (projectId.equalsIgnoreCase("DMG"))
                    return projectId;
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * If the fingerprint comes back empty because it could not be built, it matches no entry, so a
     * failure counts as not listed.
     */
    public static boolean isInBoxList() {
        boolean result = false;

        String deviceFP = getDeviceFingerprint();
        for (String signature : boxSignatures) {
            if (deviceFP.equalsIgnoreCase(signature)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Works the same as isInBoxList but checks secondBoxSignatures.
     */
    public static boolean isInSecondBoxList() {
        boolean result = false;

        String deviceFP = getDeviceFingerprint();
        for (String signature : secondBoxSignatures) {
            if (deviceFP.equalsIgnoreCase(signature)) {
                result = true;
                break;
            }
        }
        return result;
    }
}

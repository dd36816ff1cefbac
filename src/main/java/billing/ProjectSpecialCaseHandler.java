/*
 * Decides which purchase mode applies to the running app, with one yes-or-no check per mode. Each
 * check reads purchase_mode from the shared project configuration and answers true only for its
 * own number. When no project entity is loaded, or reading it throws, the check instead compares
 * the device fingerprint with a fixed list for that mode. isPurchaseSupported combines four of
 * these checks, and the class holds only static members.
 */
package billing;

import android.content.Context;

import com.normedex.lib.utils.Log;

import app.config2.ProjectConfigHandler;
import app.device2.DeviceIdentity;
import version.VersionChecker;

public abstract class ProjectSpecialCaseHandler {
    private static final String TAG = "ProjectSpecialCaseHandler";


    /**
     * Each entry is a complete fingerprint compared for equality while ignoring case, so its
     * fields must match DeviceIdentity.getDeviceFingerprint exactly in number and order. The
     * default entry has four fields and the mode 6 entry repeats them with a fifth, so one
     * fingerprint can match at most one of the two.
     */
    private static final String[] defaultModeDevices = new String[] {
            "FLNET|ba101|ba101|amlogic"
    };

    /**
     * The first entry also appears in the mode 4, 5 and 9 lists. On that device, with no project
     * config, the mode 3, 4, 5 and 9 checks therefore all return true together.
     */
    private static final String[] mode3Devices = new String[] {
            "RockTek|RT_A2V|dolphin-fvd-p1|sun8i|cable",
            "CNS|STB-9642C1|BCM72604|grouse|cable"
    };

    /**
     * Differs from the mode 9 list only in the second field of its last entry.
     */
    private static final String[] mode4Devices = new String[] {
            "RockTek|RT_A2V|dolphin-fvd-p1|sun8i|cable",
            "TBC|TATV-8000|TATV_8000|thor|cable"
    };

    private static final String[] mode9Devices = new String[] {
            "RockTek|RT_A2V|dolphin-fvd-p1|sun8i|cable",
            "TBC|TATV-8000DMG|TATV_8000|thor|cable"
    };

    private static final String[] mode5Devices = new String[] {
            "RockTek|RT_A2V|dolphin-fvd-p1|sun8i|cable",
            "HiSTBAndroidV5|Hi3716CV200|Hi3716CV200|bigfish|cable",
            "HiSTBAndroidV6|Hi3798MV200|Hi3798MV200|bigfish|cable"
    };

    private static final String[] mode6Devices = new String[] {
            "FLNET|ba101|ba101|amlogic|cable"
    };

    private static final String[] mode7Devices = new String[] {
            "TINP|HaTV|DV8330-C|amlogic|cable"
    };

    /**
     * The mode 10 and mode 11 lists share no entry with any other list, so their fallbacks never
     * overlap with the other modes.
     */
    private static final String[] mode10Devices = new String[] {
            "HiSTBAndroidV6CYC|Hi3798MV200CYC|Hi3798MV200|bigfish|cable"
    };

    private static final String[] mode11Devices = new String[] {
            "CYC|STB-6252C|STB6252C|mt5221|cable"
    };

    // Device fallbacks used when no project config is available
    private static boolean isDefaultModeDevice() {
        // The fingerprint is read on every call. If it were null, equalsIgnoreCase would throw;
        // when that happens inside a caller's catch block, the exception reaches that caller's
        // caller.
        String deviceFingerprint = DeviceIdentity.getDeviceFingerprint();
        for (String device: defaultModeDevices) {
            if (deviceFingerprint.equalsIgnoreCase(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same exact, case-insensitive match as the default check, run against the mode 3 list.
     */
    private static boolean isMode3Device(){
        String deviceFingerprint = DeviceIdentity.getDeviceFingerprint();
        for (String device: mode3Devices) {
            if (deviceFingerprint.equalsIgnoreCase(device)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMode10Device(){
        String deviceFingerprint = DeviceIdentity.getDeviceFingerprint();
        for (String device: mode10Devices) {
            if (deviceFingerprint.equalsIgnoreCase(device)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMode11Device(){
        String deviceFingerprint = DeviceIdentity.getDeviceFingerprint();
        for (String device: mode11Devices) {
            if (deviceFingerprint.equalsIgnoreCase(device)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMode5Device(){
        String deviceFingerprint = DeviceIdentity.getDeviceFingerprint();
        for (String device: mode5Devices) {
            if (deviceFingerprint.equalsIgnoreCase(device)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMode6Device(){
        String deviceFingerprint = DeviceIdentity.getDeviceFingerprint();
        for (String device: mode6Devices) {
            if (deviceFingerprint.equalsIgnoreCase(device)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMode9Device(){
        String deviceFingerprint = DeviceIdentity.getDeviceFingerprint();
        for (String device: mode9Devices) {
            if (deviceFingerprint.equalsIgnoreCase(device)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMode4Device(){
        String deviceFingerprint = DeviceIdentity.getDeviceFingerprint();
        for (String device: mode4Devices) {
            if (deviceFingerprint.equalsIgnoreCase(device)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMode7Device(){
        String deviceFingerprint = DeviceIdentity.getDeviceFingerprint();
        for (String device: mode7Devices) {
            if (deviceFingerprint.equalsIgnoreCase(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mode 1 always counts as default. Mode 2 counts only when VersionChecker.getCallFrom(context)
     * equals a fixed caller name in any letter case, and every other configured mode gives false.
     * For example, purchase_mode 2 with a different caller returns false and does not try the
     * device list, because that fallback runs only with no entity or after an exception.
     */
    public static boolean isDefaultPurchase(Context context){
        try {
            if(ProjectConfigHandler.getInstance().getProjectEntity() != null) {
                // Any exception here, such as a null configure object, jumps to the catch so the
                // device list decides.
                final int defaultPurchaseMode = ProjectConfigHandler.getInstance().getProjectEntity().configure.purchase_mode;
                Log.e(TAG, "defaultPurchaseMode: " + defaultPurchaseMode);

                if(defaultPurchaseMode == 1) {
                    return true;
                }

                if(defaultPurchaseMode == 2){
                    Log.e(TAG, "ThemeManager.getCallFrom: " + VersionChecker.getCallFrom(context));
                    // getCallFrom is called twice, once for the log. If it returned null,
                    // equalsIgnoreCase would throw and the catch would fall back to the device
                    // list.
                    if(VersionChecker.getCallFrom(context).equalsIgnoreCase("bandott")) {
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }else{
                return isDefaultModeDevice();
            }
        } catch (Exception e) {
            // The failure is printed and handled like a missing config, so the device list still
            // gives an answer.
            e.printStackTrace();
            return isDefaultModeDevice();
        }
    }

    /**
     * The config decides by the exact value 3, and the context parameter is not read.
     */
    public static boolean isMode3Purchase(Context context){
        try {
            if(ProjectConfigHandler.getInstance().getProjectEntity() != null) {
                final int defaultPurchaseMode = ProjectConfigHandler.getInstance().getProjectEntity().configure.purchase_mode;
                Log.e(TAG, "defaultPurchaseMode: " + defaultPurchaseMode);

                if(defaultPurchaseMode == 3) {
                    return true;
                }else{
                    return false;
                }
            }else{
                return isMode3Device();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return isMode3Device();
        }
    }

    /**
     * Same structure as the mode 3 check, using value 10 and the mode 10 list.
     */
    public static boolean isMode10Purchase(Context context){
        try {
            if(ProjectConfigHandler.getInstance().getProjectEntity() != null) {
                final int defaultPurchaseMode = ProjectConfigHandler.getInstance().getProjectEntity().configure.purchase_mode;
                Log.e(TAG, "defaultPurchaseMode: " + defaultPurchaseMode);

                if(defaultPurchaseMode == 10) {
                    return true;
                }else{
                    return false;
                }
            }else{
                return isMode10Device();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return isMode10Device();
        }
    }

    /**
     * Same structure as the mode 3 check, using value 11 and the mode 11 list.
     */
    public static boolean isMode11Purchase(Context context){
        try {
            if(ProjectConfigHandler.getInstance().getProjectEntity() != null) {
                final int defaultPurchaseMode = ProjectConfigHandler.getInstance().getProjectEntity().configure.purchase_mode;
                Log.e(TAG, "defaultPurchaseMode: " + defaultPurchaseMode);

                if(defaultPurchaseMode == 11) {
                    return true;
                }else{
                    return false;
                }
            }else{
                return isMode11Device();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return isMode11Device();
        }
    }

    /**
     * Mode 8 has no device list, so with no project entity, or after any exception, the answer is
     * false.
     */
    public static boolean isMode8Purchase(Context context){
        try {
            if(ProjectConfigHandler.getInstance().getProjectEntity() != null) {
                final int defaultPurchaseMode = ProjectConfigHandler.getInstance().getProjectEntity().configure.purchase_mode;
                Log.e(TAG, "defaultPurchaseMode: " + defaultPurchaseMode);

                if(defaultPurchaseMode == 8) {
                    return true;
                }else{
                    return false;
                }
            }else{
                 return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Value 5. Without config, the fallback is true on the device shared with the mode 3, 4 and 9
     * lists.
     */
    public static boolean isMode5Purchase(Context context){
        try {
            if(ProjectConfigHandler.getInstance().getProjectEntity() != null) {
                final int defaultPurchaseMode = ProjectConfigHandler.getInstance().getProjectEntity().configure.purchase_mode;
                Log.e(TAG, "defaultPurchaseMode: " + defaultPurchaseMode);

                if(defaultPurchaseMode == 5) {
                    return true;
                }else{
                    return false;
                }
            }else{
                return isMode5Device();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return isMode5Device();
        }
    }

    public static boolean isMode6Purchase(Context context){
        try {
            if(ProjectConfigHandler.getInstance().getProjectEntity() != null) {
                final int defaultPurchaseMode = ProjectConfigHandler.getInstance().getProjectEntity().configure.purchase_mode;
                Log.e(TAG, "defaultPurchaseMode: " + defaultPurchaseMode);

                if(defaultPurchaseMode == 6) {
                    return true;
                }else{
                    return false;
                }
            }else{
                return isMode6Device();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return isMode6Device();
        }
    }

    /**
     * Value 9. Its device list overlaps mode 4 only in the first entry.
     */
    public static boolean isMode9Purchase(Context context){
        try {
            if(ProjectConfigHandler.getInstance().getProjectEntity() != null) {
                final int defaultPurchaseMode = ProjectConfigHandler.getInstance().getProjectEntity().configure.purchase_mode;
                Log.e(TAG, "defaultPurchaseMode: " + defaultPurchaseMode);

                if(defaultPurchaseMode == 9) {
                    return true;
                }else{
                    return false;
                }
            }else{
                return isMode9Device();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return isMode9Device();
        }
    }

    public static boolean isMode4Purchase(Context context){
        try {
            if(ProjectConfigHandler.getInstance().getProjectEntity() != null) {
                final int defaultPurchaseMode = ProjectConfigHandler.getInstance().getProjectEntity().configure.purchase_mode;
                Log.e(TAG, "defaultPurchaseMode: " + defaultPurchaseMode);

                if(defaultPurchaseMode == 4) {
                    return true;
                }else{
                    return false;
                }
            }else{
                return isMode4Device();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return isMode4Device();
        }
    }

    public static boolean isMode7Purchase(Context context){
        try {
            if(ProjectConfigHandler.getInstance().getProjectEntity() != null) {
                final int defaultPurchaseMode = ProjectConfigHandler.getInstance().getProjectEntity().configure.purchase_mode;
                Log.e(TAG, "defaultPurchaseMode: " + defaultPurchaseMode);

                if(defaultPurchaseMode == 7) {
                    return true;
                }else{
                    return false;
                }
            }else{
                return isMode7Device();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return isMode7Device();
        }
    }

    /**
     * Short-circuits in the order default, 3, 7, 6, so later checks, with their config reads and
     * logs, run only while the earlier ones are false. Modes 4, 5, 8, 9, 10 and 11 are not part of
     * this test. For example, purchase_mode 5 gives false here even though isMode5Purchase returns
     * true.
     */
    public static boolean isPurchaseSupported(Context context){
        return (isDefaultPurchase(context)
                || isMode3Purchase(context)
                || isMode7Purchase(context)
                || isMode6Purchase(context));
    }

}

/*
 * Answers device questions from the project prefix that DeviceIdentity reports, compared
 * case-insensitively against fixed model lists. getModelPriority and isValid only consult their
 * own lists. isRecognitionAvailable first checks knownModels and, on a miss, scans the installed
 * packages for each recognitionPackages name. LTMSD06 is in both knownModels and
 * lowPriorityModels, and LTMSD05 is in both otherModels and lowPriorityModels, so editing one list
 * can change more than one answer.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.device2.DeviceIdentity;

import java.util.List;

public abstract class DeviceModelChecker {

    private static final String[] knownModels = new String[]{"LTMSD06", "LTSNY01", "LTAGP02", "LTSMP00", "LTLAN06", "LTFCS00"};

    private static final String[] recognitionPackages = new String[]{"frontier.kiwi.recognition", "com.iflytek.xiri"};

    private static final String[] otherModels = new String[]{"LTERG00", "LTMSD05"};

    private static final String[] lowPriorityModels = new String[]{"LTMSD05", "LTMSD06"};

    /**
     * Priority of the device's model.
     *
     * @return 0 if the model is in the low-priority list, otherwise 100.
     */
    public static int getModelPriority() {
        int priority = 100;
        String projectPrefix = DeviceIdentity.getProjectPrefix();
        for (String model : lowPriorityModels) {
            if (model.equalsIgnoreCase(projectPrefix)) {
                priority = 0;
                break;
            }
        }
        return priority;
    }

    /**
     * The model check runs first because it needs no package listing. Only a miss pays for the
     * package scans: one full installed-package listing per recognitionPackages entry, stopping at
     * the first hit.
     */
    public static boolean isRecognitionAvailable(Context context) {
        boolean rtn = false;
        String projectPrefix = DeviceIdentity.getProjectPrefix();
        for (String model : knownModels) {
            if (model.equalsIgnoreCase(projectPrefix)) {
                rtn = true;
                break;
            }
        }
        if (rtn) {
            return true;
        }
        for (String pkg : recognitionPackages) {
            rtn = hasInstalledPackage(context, pkg);
            if (rtn) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if the model (a project prefix) is one of otherModels, ignoring case. The free-video
     * screens show their coloured-key hints and play footer only then.
     */
    public static boolean isValid(String model) {
        for (String other : otherModels) {
            if (other.equalsIgnoreCase(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by substring, not equality, so a keyword also hits any longer package name that
     * contains it. An empty installed list yields false.
     */
    private static boolean hasInstalledPackage(Context context, String keywordInName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        boolean found = false;

        for (PackageInfo packageInfo : installedPackages) {
            found = packageInfo.packageName.contains(keywordInName);
            if (found) break;
        }

        return found;
    }
}

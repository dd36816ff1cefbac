/*
 * Keeps one lazily created instance for schedule descriptions. The only state changed by the code
 * here is the pending flag, written through setPending. Every other field keeps its initial value,
 * and getInstance returns the same object until the process ends.
 */
package app.config2;

public class ScheduleDescriptionDownloadHandler {

    public final String tag = "ScheduleDescriptionDownloadHandler";
    private static ScheduleDescriptionDownloadHandler instance = null;

    private String[] urls = null;
    private final String prefsName = "Schedule_Description_shared_pref";

    private String projectNum = "";

    private String lastResult = "";
    private boolean pending = false;
    private final String token = "";
    private final String deviceId = "";

    private ScheduleDescriptionDownloadHandler() {
    }

    public static ScheduleDescriptionDownloadHandler getInstance() {
        if (instance == null)
            instance = new ScheduleDescriptionDownloadHandler();

        return instance;
    }

    public void setPending(boolean val) {
        this.pending = val;
    }
}

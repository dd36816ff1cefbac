/*
 * Keeps one lazily created schedule instance. Its only state changed by the code here is the
 * pending flag set through setPending. The other fields keep their initial values.
 */
package app.config2;

public class ScheduleDownloadHandler {

    public final String tag = "ScheduleDownloadHandler";
    private static ScheduleDownloadHandler instance = null;

    private String[] urls = null;
    private final String prefsName = "Schedule_shared_pref";

    private String projectNum = "";

    private String lastResult = "";
    private boolean pending = false;
    private final String token = "";
    private final String deviceId = "";

    private ScheduleDownloadHandler() {
    }

    public static ScheduleDownloadHandler getInstance() {
        if (instance == null)
            instance = new ScheduleDownloadHandler();

        return instance;
    }

    public void setPending(boolean val) {
        this.pending = val;
    }
}

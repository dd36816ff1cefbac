/*
 * Holds three fixed report key strings in a shared public array.
 */
package app.logging;

public abstract class ReportKeys {
    public static final String[] reportKeys = {"trace.setting.basicTestReport", "trace.setting.videoTestReport", "trace.mainmenu.reportByUser"};
}

/*
 * Download failure with a fixed message that limits the task to wifi.
 */
package net.jalvovia;

public class WifiOnlyException extends DownloadException{
    public WifiOnlyException() {
        super("Only allows downloading this task on the wifi network type");
    }
}

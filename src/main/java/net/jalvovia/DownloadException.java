/*
 * Unchecked exception for download failures that carries only a message.
 */
package net.jalvovia;

public class DownloadException extends  RuntimeException{
    public DownloadException(String msg) {
        super(msg);
    }
}

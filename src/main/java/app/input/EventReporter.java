/*
 * Receives recorded key/value events and count changes, each with a timestamp.
 */
package app.input;

/**
 * Event reporter interface
 */
public interface EventReporter {

    void onEventRecorded(String key, String value, Long timestamp);

    void onCountChanged(int count, Long timestamp);
}

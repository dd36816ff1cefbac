/*
 * Holds the data of one logging call: time, level, logger, name, message, markers, thread name,
 * arguments and throwable. The fields are package-private and are filled through setters, as
 * QueueLogger does. Only level and logger have getters.
 */
package logging;

import java.util.ArrayList;
import java.util.List;

import markers.Marker;

import helpers.CustomDialog;

public class LogEvent implements LogcatCollector {

    long timestamp;
    ForceLogEvents level;
    List markers;
    CustomDialog logger;
    String name;
    String message;
    Throwable throwable;
    String threadName;
    Object[] arguments;

    public LogEvent() {
    }

    /**
     * Null markers are ignored. The list is created only for the first real marker, with room for
     * two, so an event without markers keeps markers null.
     */
    public void addMarker(Marker marker) {
        if (marker == null) {
            return;
        }

        if (markers == null) {
            markers = new ArrayList(2);
        }

        markers.add(marker);
    }

    public ForceLogEvents getLevel() {
        return level;
    }

    public CustomDialog getLogger() {
        return logger;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public void setLevel(ForceLogEvents level) {
        this.level = level;
    }

    public void setLogger(CustomDialog logger) {
        this.logger = logger;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

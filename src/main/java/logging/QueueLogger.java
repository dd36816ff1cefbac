/*
 * Turns each logging call into a LogEvent and appends it to a queue supplied by the caller, so
 * events can be read later instead of being written out. Every level reports itself enabled. Each
 * event carries the wrapped CustomDialog, its name, the call time and the calling thread's name.
 */
package logging;

import java.util.Queue;

import markers.Marker;

import helpers.BaseLogger;
import helpers.CustomDialog;

public class QueueLogger extends BaseLogger {
    CustomDialog logger;
    String name;
    Queue events;

    public QueueLogger(CustomDialog logger, Queue events) {
        this.logger = logger;
        // The name is read once here, so logger must not be null.
        this.name = logger.getName();
        this.events = events;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isTraceEnabled() {
        return true;
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    // Records every logging call as an event in the queue instead of printing it.
    @Override
    protected void log(ForceLogEvents level, Marker marker, String msg, Object[] arguments, Throwable throwable) {
        LogEvent logEvent = new LogEvent();
        logEvent.setTimestamp(System.currentTimeMillis());
        logEvent.setLevel(level);
        logEvent.setLogger(logger);
        logEvent.setName(name);
        if (marker != null) {
            logEvent.addMarker(marker);
        }
        logEvent.setMessage(msg);
        logEvent.setThreadName(Thread.currentThread().getName());
        logEvent.setArguments(arguments);
        logEvent.setThrowable(throwable);

        // add is the queue's own method, so thread safety and capacity limits are those of the
        // queue that was passed in.
        events.add(logEvent);
    }
}

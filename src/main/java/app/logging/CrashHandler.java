/*
 * Singleton uncaught-exception handler for all threads: register stores a Context and installs it,
 * and on a crash it writes the stack trace to stderr and logcat, then sends it through
 * LogReporter. useAdReport picks sendLiTVLoggingLog with product fields or sendModLog with the app
 * key. Both send callbacks, and an exception while sending, end in relaunchApp, which may start
 * restartActivity and then kills the process.
 */
package app.logging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

//UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.


public class CrashHandler implements Thread.UncaughtExceptionHandler {
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    //CrashHandler实例
    private final static CrashHandler instance = new CrashHandler();
    //程序的Context对象
    private Context context;
    /**
     * Activity and extras that relaunchApp starts after a crash; while restartActivity is null
     * nothing is started and the process is only killed.
     */
    private Class restartActivity = null;
    private Bundle restartExtras = null;
    private String appKey = null;
    private String channel = null;
    private String appVersion = null;

    private String productId = null;
    private String productName = null;

    /**
     * True selects reportCrash; false selects reportCrashSimple.
     */
    private Boolean useAdReport = true;


    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    private void relaunchApp() {
        if (context != null && restartActivity != null) {
            Intent intent = new Intent(context, restartActivity);
            // NEW_TASK lets a non-activity Context start the activity, and CLEAR_TOP removes
            // activities above it if it is already in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (restartExtras != null)
                intent.putExtras(restartExtras);
            context.startActivity(intent);
        }

        // Reached whether or not an activity was started; System.exit runs if killProcess has not
        // yet ended the process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    private void reportCrash(String callStack) {
        // With no Context nothing is sent and relaunchApp is not called from here, so the crash is
        // only logged.
        if (context == null) return;

        // The device field joins brand and model with a comma; the event name is fixed and the
        // context's class name goes with the stack trace.
        LogReporter.getInstance().sendLiTVLoggingLog(
                productId,
                productName,
                appVersion,
                channel,
                LogReporter.getInstance().getDeviceBrand()+","+LogReporter.getInstance().getDeviceModel(),
                "main.exception",
                callStack,
                context.getClass().getName(),
                "0",
                new LogReporter.ResponseCallback() {
                    @Override
                    public void onError(String e) {
                        relaunchApp();
                    }

                    @Override
                    public void onSuccess(String result) {
                        relaunchApp();
                    }
                });
    }

    private void reportCrashSimple(String callStack) {
        if (context == null) return;

        LogReporter.getInstance().sendModLog(
                appKey,
                appVersion,
                channel,
                LogReporter.getInstance().getDeviceBrand()+","+LogReporter.getInstance().getDeviceModel(),
                "main.exception",
                callStack,
                context.getClass().getName(),
                new LogReporter.ResponseCallback() {
                    @Override
                    public void onError(String e) {
                        relaunchApp();
                    }

                    @Override
                    public void onSuccess(String result) {
                        relaunchApp();
                    }
                });
    }

    public void unregister() {
        // Undoes register: the Context is dropped, so later crashes send no report, and the
        // process-wide default handler is cleared.
        this.context = null;
        Thread.setDefaultUncaughtExceptionHandler(null);
        this.defaultHandler = null;
    }

    public void register(Context ctx) {
        this.context = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // The stack trace is rendered once into a string that feeds stderr, logcat and the report.
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        System.err.println(info);
        Log.e("AndroidRuntime", "lookme,uncaughtException");
        Log.e("AndroidRuntime", info.toString());
        try {
            if (useAdReport) {
                reportCrash(info.toString());
            } else {
                reportCrashSimple(info.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A send that throws still reaches relaunchApp, so the process ends without waiting
            // for a callback.
            relaunchApp();
        }
        System.out.println("uncaughtException");


    }
}

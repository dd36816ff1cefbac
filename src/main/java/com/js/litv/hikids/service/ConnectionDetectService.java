/*
 * Runs a background loop that probes a fixed HTTPS page and stores the outcome in
 * ApplicationHome.networkConnected. The loop starts in onCreate and runs until onDestroy sets
 * stopped. A 200 response marks the network as up and waits five seconds. A non-200 response or an
 * exception only marks it down when the previous attempt also failed. There is no pause between
 * failed attempts, so retries are paced only by the one-second connect and read timeouts.
 */
package com.js.litv.hikids.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.normedex.application.ApplicationHome;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

// 此服务检查互联网连结，连线成功后每五秒再确认一次，并更新总状态
public class ConnectionDetectService extends Service {

    // log 用
    private final String tag = "LiTVHikids(ConnectionDetectService)";

    /* 下列参数为变数 */
    private ApplicationHome app = null;

    /* 下列参数为物件 */
    private final String probeUrl = "https://www.google.com.tw/";
    /**
     * Used as both the connect timeout and the read timeout, so one failed probe takes roughly one
     * to two seconds at most.
     */
    private final int retryIntervalMs = 1000;
    private final int checkIntervalMs = 5000;
    private int failCount = 0;
    /**
     * Volatile because onDestroy writes it on the main thread while the probe thread reads it. It
     * starts true so the loop only runs after onCreate clears it.
     */
    private volatile boolean stopped = true;

    private Runnable probeTask = new Runnable() {

        @Override
        public void run() {

            while(!stopped) {

                try {

                    // The connection is wrapped with Firebase Performance instrumentation, then
                    // cast to HttpURLConnection so the method, timeouts and response code can be
                    // used.
                    URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument((new URL(probeUrl)).openConnection());
                    HttpURLConnection connection = (HttpURLConnection) urlConnection;
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(retryIntervalMs);
                    connection.setReadTimeout(retryIntervalMs);
                    int responseCode;
                    try {
                        responseCode = connection.getResponseCode();
                    } finally {
                        // The connection is disconnected in finally, even when getResponseCode
                        // throws.
                        connection.disconnect();
                    }
                    if( responseCode == HttpURLConnection.HTTP_OK) {
                        // A success resets the streak, so a later single failure does not mark the
                        // network as lost.
                        failCount = 0;
                        app.networkConnected = true;

                        Thread.sleep(checkIntervalMs);
                    }
                    else {
                        // only a second failure in a row marks the network as lost
                        if( failCount >= 1)
                            app.networkConnected = false;
                        failCount++;
                    }
                }catch( Exception e) {
                    // Exceptions follow the same two-strike rule. Example: success, then a
                    // timeout: failCount goes from 0 to 1 and the network stays up. A second
                    // timeout finds failCount at 1 and sets it down. An interrupted sleep also
                    // lands here and counts as a failure.
                    if( failCount >= 1)
                        app.networkConnected = false;
                    failCount++;
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public IBinder onBind( Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        app = (ApplicationHome)getApplicationContext();

        stopped = false;
        new Thread( probeTask).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop only checks the flag between iterations, so the thread may keep running for up
        // to one five-second sleep or one probe after this.
        stopped = true;
    }
}

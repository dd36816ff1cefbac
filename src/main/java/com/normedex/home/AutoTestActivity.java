/*
 * Activity screen that lets a user start one of seven network diagnostic tests and watch their
 * progress in a timestamped text log. onCreate inflates the layout, binds views, wires one shared
 * click listener, shows the opening prompt, then starts resolving the device MAC address. Each run
 * method clears the log, hands a callback and the current MAC to a tester, and starts it. Six of
 * the testers come from getInstance; the network test builds a new NetworkTester each time. Tester
 * callbacks may arrive off the UI thread, so every view update after the click goes through
 * mainHandler. The macAddress field is shared state: a test launched before the lookup finishes
 * receives an empty string.
 */
package com.normedex.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.utils.Log;

import display.DisplayActivity;

import app.mac.MacAddressUtils;

import app.device2.DeviceIdentity;

import device.info.DeviceInfoProvider;

import network.tester.NetworkTester;

import task.TaskBase;

import app.talravan.BigDataTester;
import app.talravan.ChannelTester;
import app.talravan.PingTester;
import app.talravan.SpeedTester;
import app.talravan.TraceRouteTester;
import app.talravan.TtfbTester;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Runs the tests from a screen built on DisplayActivity; all state lives in the fields below and
 * is set up in onCreate.
 */
public class AutoTestActivity extends DisplayActivity {

    /**
     * Holds the running log: each run method replaces its text, and appendLog adds lines to the
     * end.
     */
    private TextView statusText;
    /**
     * Shows only the speed test's error text, and is cleared when a speed or ping result arrives.
     */
    private TextView updateStatusText;
    private Button networkTestButton;
    private Button channelDataButton;
    private Button tracerouteButton;
    private Button timeToFirstByteButton;
    private Button bigFileSpeedButton;
    private Button needForSpeedButton;
    private Button pingButton;


    /**
     * Bound to the main looper so that Runnables posted from tester callbacks on any thread touch
     * views on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One listener serves all seven buttons and dispatches on the clicked view's id; an id not
     * listed falls through and does nothing.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_bigFileSpeed:
                    runBigFileSpeedTest();
                    break;
                case R.id.btn_channel_data:
                    runChannelDataTest();
                    break;
                case R.id.btn_needForSpeed:
                    runNeedForSpeedTest();
                    break;
                case R.id.btn_network_test:
                    runNetworkTest();
                    break;
                case R.id.btn_ping:
                    runPingTest();
                    break;
                case R.id.btn_time_to_first_byte:
                    runTimeToFirstByteTest();
                    break;
                case R.id.btn_traceroute:
                    runTracerouteTest();
                    break;
            }
        }
    };
    private String macAddress = "";

    /**
     * Receives the asynchronous fetch result: a non-empty MAC is stored, while null or empty calls
     * loadMacAddress again, which may issue another fetch, so retries go on until a non-empty
     * value is seen.
     */
    private final MacAddressUtils.MacCallback macAddressCallback = new MacAddressUtils.MacCallback() {
        @Override
        public void onMacReady(String mac, Map headers) {
            if (mac != null && !mac.equals("")) {
                macAddress = mac;
            } else {
                loadMacAddress();
            }
        }

        @Override
        public void error(String message) {
            // Waits 1.5 s before retrying, and this sleep blocks whichever thread delivers the
            // error callback.
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            loadMacAddress();
        }
    };

    /**
     * Reads the cached value from the instance looked up by project code first. Only when that
     * value is null or empty does it ask for an asynchronous fetch, whose outcome lands in
     * macAddressCallback.
     */
    private void loadMacAddress(){
        String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
        if (mac != null && !mac.equals("")) {
            macAddress = mac;
            // Logged only on the cached path; a MAC stored by the callback is not logged.
            Log.b("", " macAddress : " + macAddress);
        } else {
            MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).fetchMac(this, macAddressCallback);
        }
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; called
     * earlier, every field would be null and bindClickListeners would throw NullPointerException.
     */
    private void bindViews() {
        statusText = findViewById(R.id.txt_status);
        updateStatusText = findViewById(R.id.txt_updateStatus);
        networkTestButton = findViewById(R.id.btn_network_test);
        channelDataButton = findViewById(R.id.btn_channel_data);
        tracerouteButton = findViewById(R.id.btn_traceroute);
        timeToFirstByteButton = findViewById(R.id.btn_time_to_first_byte);
        bigFileSpeedButton = findViewById(R.id.btn_bigFileSpeed);
        needForSpeedButton = findViewById(R.id.btn_needForSpeed);
        pingButton = findViewById(R.id.btn_ping);
    }

    private void showInitialStatus() {
        statusText.setText("請選擇測試項目");
        updateStatusText.setText("");
    }

    /**
     * The timestamp is taken when the posted Runnable runs on the main thread, not when the
     * message arrived, and each line gets the prefix pattern yyyy/MM/dd HH:mm:ss.SSS. The null
     * check covers a post that runs before bindViews.
     */
    private void appendLog(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (statusText != null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
                    String preTime = dateFormat.format(Calendar.getInstance().getTime());
                    statusText.append("\n" + preTime + " - " + message);
                }
            }
        });
    }

    /**
     * Joins every item with no separator into a single log line, so ["a", "b"] logs "ab". A null
     * list logs nothing, while an empty list logs a line holding only the timestamp. The cast
     * assumes String elements; any other type throws ClassCastException inside the loop.
     */
    private void logResultList(ArrayList resultList) {
        if (resultList != null) {
            StringBuilder buffer = new StringBuilder();
            for (String item : (ArrayList<String>) resultList) {
                buffer.append(item);
            }
            appendLog(buffer.toString());
        }
    }

    /**
     * The tester is shared through getInstance, so attach and runBigDataTest act on the same
     * object, and the callback given here replaces whatever an earlier click attached.
     */
    private void runBigFileSpeedTest() {
        statusText.setText("開始測試:");
        BigDataTester.getInstance().attach(this, macAddress, new TaskBase.Callback() {
            @Override
            public void onMessage(String message) {
                appendLog(message);
            }

            // Errors from this tester are dropped; only progress messages and the final result
            // reach the log.
            @Override
            public void onError(String error) {
            }

            @Override
            public void onResult(int resultCode, ArrayList resultList, ArrayList detailList, ArrayList issueList) {
                appendLog("項目四:測試完成");
                logResultList(resultList);
                // Detail entries are written as a second line after the result entries; the issue
                // list is not shown.
                logResultList(detailList);
            }
        });
        BigDataTester.getInstance().runBigDataTest();
    }

    private void runChannelDataTest() {
        statusText.setText("開始測試:");
        ChannelTester.getInstance().attach(this, macAddress, new TaskBase.Callback() {
            @Override
            public void onMessage(String message) {
                appendLog(message);
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onResult(int resultCode, ArrayList resultList, ArrayList detailList, ArrayList issueList) {
                appendLog("項目一:測試完成");
                logResultList(resultList);
                logResultList(detailList);
            }
        });
        ChannelTester.getInstance().startTest();
    }

    /**
     * The speed test is the only singleton test whose errors are displayed, on the separate update
     * line rather than in the log.
     */
    private void runNeedForSpeedTest() {
        statusText.setText("開始測試:");
        SpeedTester.getInstance().attach(this, macAddress, new TaskBase.Callback() {
            @Override
            public void onMessage(String message) {
                appendLog(message);
            }

            @Override
            public void onError(String error) {
                showUpdateStatus(error);
            }

            @Override
            public void onResult(int resultCode, ArrayList resultList, ArrayList detailList, ArrayList issueList) {
                appendLog("項目五:測試完成");
                // Clears any error text left on the update line by an earlier onError.
                showUpdateStatus("");
                logResultList(resultList);
                logResultList(detailList);
            }
        });
        SpeedTester.getInstance().startTest();
    }

    /**
     * Unlike the others, this test creates a fresh NetworkTester on every click and passes the
     * application context instead of the activity. It reports through onText and onEvent rather
     * than TaskBase.Callback.
     */
    private void runNetworkTest() {
        statusText.setText("開始測試:");
        NetworkTester tester = new NetworkTester();
        tester.init(getApplicationContext(), macAddress, DeviceIdentity.getProjectCode(), DeviceInfoProvider.DeviceType.tv, new DeviceInfoProvider.Callback() {
            @Override
            public void onText(String text) {
                appendLog(text);
            }

            // Writes the status code, issue code and recommendation as three separate lines, each
            // with its own timestamp, followed by a done marker.
            @Override
            public void onEvent(int testerStatusCode, String networkIssueCode, String recommendMessage) {
                appendLog("testerStatusCode: " + testerStatusCode);
                appendLog("networkIssueCode: " + networkIssueCode);
                appendLog("recommendMessage: " + recommendMessage);
                appendLog("checkInternetIssue done");
            }
        });
        tester.startTest();
    }

    private void runPingTest() {
        statusText.setText("開始測試:");
        PingTester.getInstance().attach(this, macAddress, new TaskBase.Callback() {
            @Override
            public void onMessage(String message) {
                appendLog(message);
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onResult(int resultCode, ArrayList resultList, ArrayList detailList, ArrayList issueList) {
                appendLog("項目五:測試完成");
                // Clears the update line just as the speed test result does, even though this
                // tester's errors never set it.
                showUpdateStatus("");
                logResultList(resultList);
                logResultList(detailList);
            }
        });
        PingTester.getInstance().startTest();
    }

    /**
     * Follows the same attach-then-start pattern on the TtfbTester singleton, with errors ignored.
     */
    private void runTimeToFirstByteTest() {
        statusText.setText("開始測試:");
        TtfbTester.getInstance().attach(this, macAddress, new TaskBase.Callback() {
            @Override
            public void onMessage(String message) {
                appendLog(message);
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onResult(int resultCode, ArrayList resultList, ArrayList detailList, ArrayList issueList) {
                appendLog("項目三:測試完成");
                logResultList(resultList);
                logResultList(detailList);
            }
        });
        TtfbTester.getInstance().startTest();
    }

    /**
     * Follows the same attach-then-start pattern on the TraceRouteTester singleton; only messages
     * and the result are logged.
     */
    private void runTracerouteTest() {
        statusText.setText("開始測試:");
        TraceRouteTester.getInstance().attach(this, macAddress, new TaskBase.Callback() {
            @Override
            public void onMessage(String message) {
                appendLog(message);
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onResult(int resultCode, ArrayList resultList, ArrayList detailList, ArrayList issueList) {
                appendLog("項目二:測試完成");
                logResultList(resultList);
                logResultList(detailList);
            }
        });
        TraceRouteTester.getInstance().startTest();
    }

    /**
     * Depends on bindViews having run first; an unbound button field would throw
     * NullPointerException here.
     */
    private void bindClickListeners() {
        networkTestButton.setOnClickListener(buttonClickListener);
        channelDataButton.setOnClickListener(buttonClickListener);
        tracerouteButton.setOnClickListener(buttonClickListener);
        timeToFirstByteButton.setOnClickListener(buttonClickListener);
        bigFileSpeedButton.setOnClickListener(buttonClickListener);
        needForSpeedButton.setOnClickListener(buttonClickListener);
        pingButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Posted to the main thread for the same reason as appendLog; text replaces the line rather
     * than appending to it.
     */
    private void showUpdateStatus(final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (updateStatusText != null) {
                    updateStatusText.setText(text);
                }
            }
        });
    }

    /**
     * Order matters: the layout before bindViews, the views before their listeners and prompt. The
     * MAC lookup starts last, so buttons are clickable before the MAC is known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_test);
        bindViews();
        bindClickListeners();
        showInitialStatus();
        loadMacAddress();
    }

    /**
     * This and the lifecycle overrides below only forward to the superclass; no tester is detached
     * or stopped when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

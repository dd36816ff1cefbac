/*
 * Runs a chained network self-test inside a TV settings panel, then shows and reports the outcome.
 * A start click loads test targets, downloading a config only when none is cached. It then detects
 * the current CDN and fills five parallel option lists. The channel, TTFB, download-speed, ping
 * and traceroute testers run one after another, each onResult starting the next. Row views are
 * updated through the main-thread handler and results are kept in shared lists, which finishTests
 * turns into a JSON report and a logcat upload. isTesting blocks a second start and makes back or
 * left open a stop dialog.
 */
package com.js.subgroup;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.js.litv.home.R;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.config.object.TestItems;
import com.normedex.lib.data.load.GetResult;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog2;
import com.normedex.lib.view.ToastHelper;

import app.config2.AutoTestConfigHandler;
import app.config2.DataObject;
import app.config2.LoadHandler;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.logging.LogReporter;
import app.mac.MacAddressUtils;
import app.talravan.BigDataTester;
import app.talravan.ChannelTester;
import app.talravan.PingTester;
import app.talravan.SpeedTester;
import app.talravan.TraceRouteTester;
import app.talravan.TtfbTester;
import task.TaskBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoTest extends RelativeLayout {
    /**
     * Set once by init from the constructor's context; passed to every tester and to the MAC and
     * config helpers.
     */
    private Context context;
    private String ip = "";
    private String cdn = "";
    private String isp = "";
    private Account account = null;
    private String loginStatus = "";
    /**
     * Position of the detected CDN among the config items; showResults uses it to pick the one
     * value shown when keyTestPassed is false.
     */
    int selectedIndex = 0;
    /**
     * Set true by a start click and cleared by finishTests or stopAllTests; while true a new click
     * only shows a toast, and back/left open the exit dialog.
     */
    private boolean isTesting = false;
    /**
     * Bound to the main looper so posted view updates run on the UI thread, whichever thread the
     * tester or config callbacks arrive on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays empty until loadMacAddress or configCallback obtains a non-empty value; sent with each
     * tester attach and in both reports.
     */
    private String macAddress = "";

    /**
     * Receives the result of an asynchronous MAC fetch. An empty or null value simply starts
     * loadMacAddress again.
     */
    private final MacAddressUtils.MacCallback configCallback= new MacAddressUtils.MacCallback() {
        @Override
        public void onMacReady(String macValue, Map attributes) {
            if (macValue != null && !macValue.equals("")) {
                macAddress = macValue;
            }else{
                loadMacAddress();
            }
        }
        @Override
        public void error(String msg) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            loadMacAddress();
        }
    };

    /**
     * A click is ignored with a toast while a run is active. Otherwise it clears the rows, marks
     * the run as active and enters the chain through getAutoTestConfig.
     */
    private final OnClickListener startClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isTesting) {
                ToastHelper.showToast(getContext(), "測試中，請耐心等待。", 2000);
                return;
            }

            resetViews();
            isTesting = true;

            // Only the start button gets its label and tip changed; the label is restored in
            // finishTests.
            if (v.getId() == startButton.getId()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startButton.setText("測試中…");
                        if (tipText != null) {
                            tipText.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            getAutoTestConfig();
        }
    };

    /**
     * Counts consecutive DPAD_RIGHT presses on the start button; any key not handled by name
     * resets it to 0, while OK/ENTER/A keep it so refreshTestConfig can read it after the click.
     */
    private int keyCount = 0;
    /**
     * Handles key-down only; key-up events fall through unhandled.
     */
    private final OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return onExitKey();
                // Up and down are consumed so focus cannot leave the button vertically.
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return onExitKey();
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    keyCount++;
                    Log.e("AutoTest", "keyCount:" + keyCount);
                    return true;
                // Returning false lets the button's normal click handling run, which is what
                // reaches refreshTestConfig with the current count.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_A:
                    Log.e("AutoTest", " ok keyCount:" + keyCount);
                    return false;
                default:
                    keyCount = 0;
                    return false;
            }
        }
    };


    /**
     * Makes the start button focusable only while the panel is visible, so a hidden panel cannot
     * take D-pad focus.
     */
    @Override
    public void setVisibility(int visibility){
        startButton.setFocusable(visibility == View.VISIBLE);
        super.setVisibility(visibility);
    }

    /**
     * Parallel lists filled by parseTestConfig: index i of each holds the targets of the i-th
     * config item.
     */
    ArrayList cdnOptions = null;
    ArrayList ttfbOptions = null;
    ArrayList speedOptions = null;
    ArrayList pingOptions = null;
    ArrayList tracerouteOptions = null;
    /**
     * Replaced by the keyCdn list each tester returns, not filled item by item; finishTests reads
     * them by the same index as cdnOptions.
     */
    ArrayList cdnResults = null;
    ArrayList ttfbResults = null;
    ArrayList speedResults = null;
    ArrayList pingResults = null;
    ArrayList tracerouteResults = null;
    /**
     * Chooses the display mode in showResults: true lists the tester's ok entries, false shows a
     * single value per row.
     */
    private boolean keyTestPassed = false;

    /**
     * Starts a run from fresh lists, sets the display mode, then asks for the current CDN; both
     * detection outcomes continue into parseTestConfig, so the chain carries on even when
     * detection fails.
     */
    private void refreshTestConfig(){
        clearCdnLists();
        clearResultLists();
        keyTestPassed = false;
        Log.e("AutoTest", "afterGetAutoTestConfig keyCount:" + keyCount);
        // Exactly five right presses before the click enable the list display. For example, right
        // ×5 then OK leaves keyCount at 5 here. Six presses leave 6, so the mode stays off, and
        // the count is not reset in that case.
        if (keyCount == 5) {
            keyCount = 0;
            keyTestPassed = true;
        }

        LoadHandler.getInstance().detectCDN(new DataCallback() {
            @Override
            public void Success(DataObject dataObject) {
                // On success cdn is read from the wrapped GetResult; if the object is not a
                // GetResult, cdn keeps its value from the previous run.
                if (dataObject != null && dataObject instanceof GetResult) {
                    GetResult result = (GetResult) dataObject.getData();
                    cdn = result.result;
                }
                parseTestConfig();
            }

            @Override
            public void Fail(ServiceError error) {
                cdn = "";
                parseTestConfig();
            }
        });
    }

    /**
     * Copies each config item's targets into the option lists in config order and starts the
     * channel test. With no items the lists stay empty and the testers receive empty arrays.
     */
    private void parseTestConfig(){
        selectedIndex = 0;
        ArrayList items = AutoTestConfigHandler.getInstance().getTestItems();
        int index = 0;
        if (items != null) {
            for (Object item : items) {
                TestItems testItem = (TestItems)item;
                Log.e("AutoTest", "CDN:" + testItem.cdn);
                Log.e("AutoTest", "TTFB:" + testItem.ttfb);
                Log.e("AutoTest", "SPEED:" + testItem.speed);
                Log.e("AutoTest", "PING:" + testItem.ping);
                Log.e("AutoTest", "TRACEROUTE:" + testItem.traceroute);

                cdnOptions.add(testItem.cdn);
                ttfbOptions.add(testItem.ttfb);
                speedOptions.add(testItem.speed);
                pingOptions.add(testItem.ping);
                tracerouteOptions.add(testItem.traceroute);
                // The last item whose cdn matches the detected one, ignoring case, wins; with none
                // matching the index stays 0. For example, items "x","Y","z" with detected "y"
                // give selectedIndex 1.
                if(testItem.cdn.equalsIgnoreCase(cdn)){
                    selectedIndex = index;
                }
                index++;
            }
        }

        startCdnTest();
    }

    /**
     * Uses the cached MAC when present. Otherwise it starts an asynchronous fetch whose callback
     * stores the value or retries here.
     */
    private void loadMacAddress(){
        MacAddressUtils mgr = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode());
        String macValue = mgr.getMacValue();
        if(macValue != null && !macValue.equals("")){
            macAddress = macValue;
            Log.b("AutoTest","AutoTest macAddress : " + macAddress);
        }else{
            MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).fetchMac(context,configCallback);
        }
    }

    /**
     * Leaves the five option lists as new, empty and non-null, so the add calls in parseTestConfig
     * cannot hit a null list.
     */
    private void clearCdnLists(){
        if (cdnOptions != null) {
            cdnOptions.clear();
            cdnOptions = null;
        }
        cdnOptions = new ArrayList();

        if (ttfbOptions != null) {
            ttfbOptions.clear();
            ttfbOptions = null;
        }
        ttfbOptions = new ArrayList();

        if (speedOptions != null) {
            speedOptions.clear();
            speedOptions = null;
        }
        speedOptions = new ArrayList();

        if (pingOptions != null) {
            pingOptions.clear();
            pingOptions = null;
        }
        pingOptions = new ArrayList();

        if (tracerouteOptions != null) {
            tracerouteOptions.clear();
            tracerouteOptions = null;
        }
        tracerouteOptions = new ArrayList();
    }

    /**
     * Same reset for the result lists. finishTests relies on them being non-null only through its
     * per-field catch blocks.
     */
    private void clearResultLists(){
        if (cdnResults != null) {
            cdnResults.clear();
            cdnResults = null;
        }
        cdnResults = new ArrayList();

        if (ttfbResults != null) {
            ttfbResults.clear();
            ttfbResults = null;
        }
        ttfbResults = new ArrayList();

        if (speedResults != null) {
            speedResults.clear();
            speedResults = null;
        }
        speedResults = new ArrayList();

        if (pingResults != null) {
            pingResults.clear();
            pingResults = null;
        }
        pingResults = new ArrayList();

        if (tracerouteResults != null) {
            tracerouteResults.clear();
            tracerouteResults = null;
        }
        tracerouteResults = new ArrayList();
    }

    /**
     * Rows 1 to 6 in layout order; index k here matches index k in statusImages and progressBars,
     * and resetViews walks all three.
     */
    private final ArrayList resultViews = new ArrayList();
    private TextView resultText1 = null;
    private TextView resultText2 = null;
    private TextView resultText3 = null;
    private TextView resultText4 = null;
    private TextView resultText5 = null;
    private TextView resultText6 = null;

    private final ArrayList statusImages = new ArrayList();
    private ImageView statusImage1 = null;
    private ImageView statusImage2 = null;
    private ImageView statusImage3 = null;
    private ImageView statusImage4 = null;
    private ImageView statusImage5 = null;
    private ImageView statusImage6 = null;

    private final ArrayList progressBars = new ArrayList();
    private ProgressBar progressBar1 = null;
    private ProgressBar progressBar2 = null;
    private ProgressBar progressBar3 = null;
    private ProgressBar progressBar4 = null;
    private ProgressBar progressBar5 = null;
    private ProgressBar progressBar6 = null;

    private Button startButton = null;
    private TextView logText = null;
    private ScrollView logScroll = null;
    private TextView tipText = null;

    private TextView info1Text = null;
    private TextView info2Text = null;
    private TextView info3Text = null;
    private TextView basicParamText = null;

    /**
     * Must run after the layout is inflated in init, since every lookup is by id inside this view
     * and the listeners are attached to the button found here.
     */
    private void bindViews() {
        startButton = (Button) this.findViewById(R.id.btn_start_test);
        startButton.setOnClickListener(startClickListener);
        startButton.setOnKeyListener(keyListener);

        logScroll = (ScrollView) this.findViewById(R.id.scrollview);
        logText = (TextView) this.findViewById(R.id.txt_logcat);
        tipText = (TextView) this.findViewById(R.id.txt_test_tip);
        tipText.setVisibility(GONE);

        // Up from the button goes to the log, and down from the log comes back; down on the button
        // stays on it, keeping focus within these two views.
        startButton.setNextFocusUpId(logText.getId());
        startButton.setNextFocusDownId(startButton.getId());
        logText.setNextFocusUpId(logText.getId());
        logText.setNextFocusDownId(startButton.getId());

        resultText1 = (TextView) this.findViewById(R.id.txt_test1_ans);
        resultText2 = (TextView) this.findViewById(R.id.txt_test2_ans);
        resultText3 = (TextView) this.findViewById(R.id.txt_test3_ans);
        resultText4 = (TextView) this.findViewById(R.id.txt_test4_ans);
        resultText5 = (TextView) this.findViewById(R.id.txt_test5_ans);
        resultText6 = (TextView) this.findViewById(R.id.txt_test6_ans);

        resultViews.add(resultText1);
        resultViews.add(resultText2);
        resultViews.add(resultText3);
        resultViews.add(resultText4);
        resultViews.add(resultText5);
        resultViews.add(resultText6);

        progressBar1 = (ProgressBar) this.findViewById(R.id.pBar1);
        progressBar2 = (ProgressBar) this.findViewById(R.id.pBar2);
        progressBar3 = (ProgressBar) this.findViewById(R.id.pBar3);
        progressBar4 = (ProgressBar) this.findViewById(R.id.pBar4);
        progressBar5 = (ProgressBar) this.findViewById(R.id.pBar5);
        progressBar6 = (ProgressBar) this.findViewById(R.id.pBar6);

        progressBars.add(progressBar1);
        progressBars.add(progressBar2);
        progressBars.add(progressBar3);
        progressBars.add(progressBar4);
        progressBars.add(progressBar5);
        progressBars.add(progressBar6);

        statusImage1 = (ImageView) this.findViewById(R.id.img_status1);
        statusImage2 = (ImageView) this.findViewById(R.id.img_status2);
        statusImage3 = (ImageView) this.findViewById(R.id.img_status3);
        statusImage4 = (ImageView) this.findViewById(R.id.img_status4);
        statusImage5 = (ImageView) this.findViewById(R.id.img_status5);
        statusImage6 = (ImageView) this.findViewById(R.id.img_status6);

        statusImages.add(statusImage1);
        statusImages.add(statusImage2);
        statusImages.add(statusImage3);
        statusImages.add(statusImage4);
        statusImages.add(statusImage5);
        statusImages.add(statusImage6);

        info1Text = (TextView) this.findViewById(R.id.txt_info1_ans);
        info2Text = (TextView) this.findViewById(R.id.txt_info2_ans);
        info3Text = (TextView) this.findViewById(R.id.txt_info3_ans);
        basicParamText = (TextView) this.findViewById(R.id.txt_basic_param);
    }

    /**
     * Drops the message when the log scroll view is missing or not visible; otherwise the append
     * is posted to the UI thread.
     */
    private void appendLog(final String msg) {
        if (logScroll != null && logScroll.getVisibility() == VISIBLE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (logText != null) {
                        logText.append("\n" + msg);
                    }
                    // Scrolls to a fixed large y offset so the latest appended line comes into
                    // view.
                    logScroll.scrollTo(0, 129999);
                }
            });
        }
    }

    /**
     * Ends a run: it clears isTesting at once and restores the button label on the UI thread. It
     * then builds and sends the JSON report, and uploads the logcat.
     */
    private void finishTests() {
        isTesting = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                startButton.setText("開始測試");
                if (tipText != null) {
                    tipText.setVisibility(View.GONE);
                }
            }
        });

        // Any exception while building the JSON skips the result report, but the logcat upload and
        // log lines below still run.
        try {
            JSONObject logReport = new JSONObject();
            String accountId = "";
            if (account != null && account.getAccountId() != null) {
                accountId = account.getAccountId();
            }
            logReport.put("AccountId", accountId);
            logReport.put("IP", ip);
            logReport.put("ISP", isp);
            logReport.put("CDN", cdn);
            logReport.put("mac", macAddress);

            JSONArray testResult = new JSONArray();
            // One JSON item per config item. A result list shorter than cdnOptions just leaves
            // that field out of the item. For example, 3 CDN entries with 2 TTFB results give a
            // third item without "ttfb".
            for (int i = 0; cdnOptions != null && i < cdnOptions.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("cdn", cdnOptions.get(i));
                try {
                    item.put("ttfb", ttfbResults.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    item.put("downloadSpeed", speedResults.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    item.put("ping", pingResults.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    item.put("traceroute", tracerouteResults.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                testResult.put(item);
            }
            logReport.put("TestResult", testResult);

            Log.e("AutoTest", "logReport:" + logReport);
            reportTestResult(logReport.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the run was stopped from the exit dialog, so partial results are reported
        // too.
        reportBasicTest();
        appendLog("AllTestCompleted");
        appendLog("AllTestCompleted");
    }

    /**
     * Shows the login state with loginStatus appended, the IP with the MAC in parentheses, and the
     * ISP; each view is skipped if it was not bound.
     */
    private void refreshAccountInfo() {
        if (info1Text != null) {
            if (account != null) {
                info1Text.setText("：已登入" + loginStatus);
            } else {
                info1Text.setText("：未登入" + loginStatus);
            }
        }
        if (info2Text != null) {
            info2Text.setText("：" + ip + "(" + macAddress + ")");
        }

        if (info3Text != null) {
            info3Text.setText("：" + isp);
        }
    }

    /**
     * First tester in the chain, shown on row 2. Its onResult displays the outcome and starts the
     * TTFB test; its results are not stored for the report.
     */
    private void startCdnTest() {
        showTestingStatus(resultText2, progressBar2, "測試中");

        ChannelTester.getInstance().attach(context, macAddress, new TaskBase.Callback() {
            @Override
            public void onMessage(String msg) {
                appendLog(msg);
            }

            @Override
            public void onError(String err) {
            }

            @Override
            public void onResult(int type, ArrayList cdnOk, ArrayList keyCdn, ArrayList allResult) {
                showResults(resultText2, statusImage2, progressBar2, type, cdnOk, keyCdn, allResult);
                startTtfbTest();
            }
        });
        // Starts the tester after attach, so the callback is in place before any message or
        // result.
        ChannelTester.getInstance().startTest();
    }

    /**
     * Fourth step (row 5). It stores keyCdn as the speed results and then starts ping. An error
     * only writes the message into row 5 and does not start ping.
     */
    private void startDownloadSpeedTest() {
        showTestingStatus(resultText5, progressBar5, "測試中");

        SpeedTester.getInstance().attach(context, macAddress, new TaskBase.Callback() {
            @Override
            public void onMessage(String msg) {
                appendLog(msg);
            }

            @Override
            public void onError(final String err) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultText5.setText("：" + err);
                    }
                });
            }

            @Override
            public void onResult(int type, ArrayList cdnOk, ArrayList keyCdn, ArrayList allResult) {
                speedResults = keyCdn;
                showResults(resultText5, statusImage5, progressBar5, type, cdnOk, keyCdn, allResult);
                startPingTest();
            }
        });
        // toArray with a sized String array keeps config order, one URL per config item; every
        // element must be a String or the call throws.
        String[] array = new String[speedOptions.size()];
        String[] spArray = (String[]) (speedOptions.toArray(array));
        SpeedTester.getInstance().setTestUrls(spArray);
    }

    /**
     * Fifth step. It reuses row 6 for its progress and stores keyCdn as the ping results without
     * showing them, then starts traceroute, which takes over the same row.
     */
    private void startPingTest() {
        showTestingStatus(resultText6, progressBar6, "測試中");
        PingTester.getInstance().attach(context, macAddress, new TaskBase.Callback() {
            @Override
            public void onMessage(String msg) {
                appendLog(msg);
            }

            @Override
            public void onError(String err) {
            }

            @Override
            public void onResult(int type, ArrayList cdnOk, ArrayList keyCdn, ArrayList allResult) {
                pingResults = keyCdn;
                startTracerouteTest();
            }
        });
        String[] array = new String[pingOptions.size()];
        String[] spArray = (String[]) (pingOptions.toArray(array));
        PingTester.getInstance().testHosts(spArray);
    }

    /**
     * Second step (row 4). It stores keyCdn for the report and then starts the speed test. An
     * error shows the message in row 4 with code -1 and does not continue the chain.
     */
    private void startTtfbTest() {
        showTestingStatus(resultText4, progressBar4, "測試中");

        TtfbTester.getInstance().attach(context, macAddress, new TaskBase.Callback() {
            @Override
            public void onMessage(String msg) {
                appendLog(msg);
            }

            @Override
            public void onError(String err) {
                // Code -1 makes showResults keep the neutral status icon while still showing the
                // message text.
                showSingleResult(resultText4, statusImage4, progressBar4, -1, err);
            }

            @Override
            public void onResult(int type, ArrayList cdnOk, ArrayList keyCdn, ArrayList allResult) {
                ttfbResults = keyCdn;
                showResults(resultText4, statusImage4, progressBar4, type, cdnOk, keyCdn, allResult);
                startDownloadSpeedTest();
            }
        });

        String[] array = new String[ttfbOptions.size()];
        String[] spArray = (String[]) (ttfbOptions.toArray(array));

        TtfbTester.getInstance().setTargets(spArray);
    }

    /**
     * Last step (row 6). Its onResult stores the traceroute results, shows them, and calls
     * finishTests, which ends the run.
     */
    private void startTracerouteTest() {
        showTestingStatus(resultText6, progressBar6, "測試中");

        TraceRouteTester.getInstance().attach(context, macAddress, new TaskBase.Callback() {
            @Override
            public void onMessage(String msg) {
                appendLog(msg);
            }

            @Override
            public void onError(String err) {
            }

            @Override
            public void onResult(int type, ArrayList cdnOk, ArrayList keyCdn, ArrayList allResult) {
                tracerouteResults = keyCdn;
                showResults(resultText6, statusImage6, progressBar6, type, cdnOk, keyCdn, allResult);
                finishTests();
            }
        });
        String[] array = new String[tracerouteOptions.size()];
        String[] spArray = (String[]) (tracerouteOptions.toArray(array));
        TraceRouteTester.getInstance().setHosts(spArray);
    }

    /**
     * Status "P" is sent when loginStatus is empty and "S" otherwise, matching setAccountInfo,
     * where a null or "p" status leaves loginStatus empty.
     */
    private void reportTestResult(final String content) {
        String statusCode = "";
        try {
            if (loginStatus.equalsIgnoreCase("")) {
                statusCode = "P";
            } else {
                statusCode = "S";
            }
        } catch (Exception e) {
        }
        final String status = statusCode;
        // Failures while sending are swallowed so finishTests always goes on to the logcat upload.
        try {
            LogReporter.getInstance().sendLiTVLoggingLog(
                    DeviceIdentity.getProjectPrefix(),
                    status,
                    "",
                    macAddress,
                    DeviceIdentity.getDeviceFingerprint(),
                    "main.deviceTestReport",
                    content,
                    this.getClass().getName(),
                    "0",
                    null);
        } catch (Exception e) {
        }
    }

    /**
     * Sends a zipped logcat with its own log name; exceptions are ignored.
     */
    private void reportBasicTest() {
        try {
            LogReporter.getInstance().sendLogcatZip(context, "trace.setting.basicTestReport", "traceView.android.tv");
        } catch (Exception e) {
        }
    }

    /**
     * Builds one summary line from the OS release, SDK level, Play services availability, root
     * check and UI mode. For example, release "9", SDK 28, services available, not rooted, on a TV
     * gives "9,28,GPS:success,R:0,TV".
     */
    private void showDeviceInfo() {
        int osVersion = Build.VERSION.SDK_INT;
        // 1. 檢查 GMS (Google Mobile Services)
        // 成功為 0 (ConnectionResult.SUCCESS)
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int gmsStatus = apiAvailability.isGooglePlayServicesAvailable(getContext());

        // 2. 檢查 Root
        boolean isRooted = CommonUtils.isRooted();

        // 3. 檢查是否是 TV 設備
        // UI_MODE_TYPE_TELEVISION = 4
        UiModeManager uiModeManager = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
        int currentMode = uiModeManager.getCurrentModeType();
        String deviceType;
        switch (currentMode) {
            case Configuration.UI_MODE_TYPE_TELEVISION:
                deviceType = "TV";
                break;
            default:
                deviceType = "other(" + currentMode + ")";
                break;
        }
        // A status other than SUCCESS is shown as its raw integer code.
        String gmsModel = "" + gmsStatus;
        if (gmsStatus == ConnectionResult.SUCCESS) {
            gmsModel = "success";
        }
        String model = Build.VERSION.RELEASE + "," + osVersion + ",GPS:" + gmsModel + ",R:" + (isRooted ? 1 : 0) + "," + deviceType;
        basicParamText.setText(model);
    }

    /**
     * Opened only while a run is active. The second button just closes the dialog and lets the run
     * go on; the first stops all testers, clears the rows and finishes the run so partial results
     * are reported.
     */
    private void showExitDialog() {
        final MessageDialog2 dialog = new MessageDialog2(getContext());
        dialog.setTitleText(getResources().getString(R.string.set_auto_test_dialog_title));
        dialog.setMessageText(getResources().getString(R.string.set_auto_test_dialog_message));
        dialog.setSecondButton(getResources().getString(R.string.set_auto_test_dialog_left_btn), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setFirstButton(getResources().getString(R.string.set_auto_test_dialog_right_btn), new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAllTests();
                resetViews();
                finishTests();
                dialog.dismiss();
            }
        });
        dialog.setInitialFocus(1);
        dialog.show();
    }

    /**
     * Wraps a single message as the ok list with null key and all lists. It therefore shows the
     * message only when keyTestPassed is true; otherwise the null all list gives the "done" text.
     */
    private void showSingleResult(final TextView txtView, final ImageView status, final ProgressBar bar, final int code, final String err) {
        ArrayList messages = new ArrayList();
        messages.add(err);
        showResults(txtView, status, bar, code, messages, null, null);
    }

    /**
     * Posts the row update to the UI thread. In list mode it shows the ok list; in single mode it
     * shows the value at selectedIndex in all. It then hides the progress bar and sets the status
     * icon from code.
     */
    private void showResults(final TextView txtView, final ImageView status, final ProgressBar bar, final int code, final ArrayList ok, final ArrayList key, final ArrayList all) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (keyTestPassed) {
                    if (ok == null) {
                        txtView.setText("：完成");
                    } else {
                        StringBuilder outText = new StringBuilder();
                        for (Object cdn : ok) {
                            outText.append((String) cdn + ", ");
                        }
                        // Each entry adds ", ", and the last two characters are cut off. For
                        // example, ["a","b"] becomes "a, b, " and then "a, b"; an empty list gives
                        // "", because Math.max keeps the end index at 0.
                        txtView.setText("：" + outText.substring(0, Math.max(0, outText.toString().length() - 2)));
                    }
                } else {
                    if (all == null) {
                        txtView.setText("：完成");
                    } else {
                        Log.e("AutoTest", "" + all.size());
                        if(all.size() > 0){
                            Iterator its = all.iterator();
                            while(its.hasNext()){
                                Log.e("AutoTest", "result: " + (String)its.next());
                            }
                        }
                        final StringBuilder keyText = new StringBuilder();
                        try {
                            // When selectedIndex is past the end of all, it falls back to the
                            // first entry. If all is empty as well, keyText stays empty and the
                            // row shows "not done".
                            String ttfb = (String) all.get(selectedIndex);
                            keyText.append(ttfb);
                        }catch (Exception e){
                            try {
                                String ttfb = (String) all.get(0);
                                keyText.append(ttfb);
                            }catch (Exception e0){
                                e0.printStackTrace();
                            }
                        }

                        if(keyText.length() == 0){
                            txtView.setText("：未完成");
                        }else{
                            txtView.setText("：" + keyText);
                        }
                    }
                }

                bar.setVisibility(GONE);
                // Codes 0 and -1 keep the neutral icon; any other code shows the exclamation icon.
                if (code == 0 || code == -1) {
                    status.setImageResource(R.drawable.none);
                } else {
                    status.setImageResource(R.drawable.auto_test_exclamation);
                }
            }
        });
    }

    /**
     * Marks a row as running: it sets the text and shows the bar on the UI thread. showResults
     * later hides the bar again.
     */
    private void showTestingStatus(final TextView txtView, final ProgressBar bar, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                txtView.setText("：" + msg);
                bar.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Returns true, consuming the key, only while a run is active, after opening the exit dialog;
     * otherwise the key passes on to default handling.
     */
    public boolean onExitKey() {
        Log.e("AutoTest", "exit keycode isTesting:" + isTesting);
        if (isTesting) {
            showExitDialog();
            return true;
        }
        return false;
    }

    /**
     * Releases every tester singleton, including BigDataTester, which the chain here never starts.
     * It clears isTesting but leaves the rows and lists as they are.
     */
    public void stopAllTests() {
        TraceRouteTester.getInstance().release();
        SpeedTester.getInstance().release();
        PingTester.getInstance().release();
        TtfbTester.getInstance().release();
        BigDataTester.getInstance().release();
        ChannelTester.getInstance().release();
        isTesting = false;
    }

    /**
     * Inflates the layout into this view, then binds views, resets rows and starts the MAC lookup;
     * bindViews must come before resetViews, which walks the lists it fills.
     */
    public void init(Context c) {
        context = c;
        inflate(c, R.layout.set_auto_test, this);
        float density = getResources().getDisplayMetrics().density;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        bindViews();
        resetViews();
        loadMacAddress();
    }

    /**
     * Returns all six rows to the waiting text, neutral icon and hidden bar, and clears the log
     * and tip. The data lists are not touched.
     */
    public void resetViews() {
        for (Object view : resultViews) {
            ((TextView) view).setText("：待測試");
        }
        for (Object img : statusImages) {
            ((ImageView) img).setImageResource(R.drawable.none);
        }
        for (Object pBar : progressBars) {
            ((ProgressBar) pBar).setVisibility(GONE);
        }
        if (logText != null) {
            logText.setText("");
        }
        if (tipText != null) {
            tipText.setVisibility(GONE);
        }
    }

    /**
     * Stores the values used in the info rows and reports and redraws both info areas. A status of
     * null or "p" in any case gives an empty loginStatus; "S" gives " - S", which also selects the
     * staging config and report status "S".
     */
    public void setAccountInfo(String ipAddress, String ispName, Account account, String status) {
        this.ip = ipAddress;
        this.isp = ispName;
        this.account = account;
        loginStatus = "";
        if(status != null && !status.equalsIgnoreCase("p")){
            loginStatus = " - " + status;
        }
        showDeviceInfo();
        refreshAccountInfo();
    }

    /**
     * Inflated from XML with attributes; setup happens at once through init.
     */
    public AutoTest(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The config handler keeps its items across runs, so the download happens only while it has
     * none. Both download outcomes continue into refreshTestConfig, and a failed download leaves
     * the items as they were.
     */
    private void getAutoTestConfig() {
        String[] product = {"https://config.example/test_config_tv.json"};
        String[] staging = {"https://staging.config.example/test_config_tv.json"};
        if (AutoTestConfigHandler.getInstance().getTestItems() == null) {
            String[] urls = null;
            // A non-empty loginStatus chooses the staging config URL and an empty one the
            // production URL.
            if (!loginStatus.equalsIgnoreCase("")) {
                urls = staging;
                AutoTestConfigHandler.getInstance().init(context).setUrls(urls);
            } else {
                urls = product;
                AutoTestConfigHandler.getInstance().init(context).setUrls(urls);
            }

            AutoTestConfigHandler.getInstance().downloadConfigFile(getContext(), new AutoTestConfigHandler.DownloadListener() {
                @Override
                public void onError(String status, String message) {
                    Log.e("lookme", "AutoTestConfigHandler fail, " + message);
                    refreshTestConfig();
                }

                @Override
                public void onFinish(boolean useNewConfig) {
                    Log.e("lookme", "AutoTestConfigHandler success");
                    refreshTestConfig();
                }
            });
        } else {
            refreshTestConfig();
        }
    }

    /**
     * Links an outside view to this panel: right from v goes to the start button, and left from
     * the button or the log goes back to v.
     */
    public void setNextFocusLeftId(View v) {
        v.setNextFocusRightId(startButton.getId());         //  RIGHT=BUTTON;
        startButton.setNextFocusLeftId(v.getId());     // BUTTON.LEFT=v;
        logText.setNextFocusLeftId(v.getId());
    }
}

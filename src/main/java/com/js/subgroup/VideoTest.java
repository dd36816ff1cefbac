/*
 * Runs a streaming quality test as a panel that plays each configured video test item in turn and
 * reports the results. After setBasicData supplies an account, the start button triggers CDN
 * detection, then prepareTest loads the items and runNextTest steps through them by testIndex. For
 * each item it requests stream URLs, parses the m3u8 playlist, picks a bitrate (from a countdown
 * dialog the first time, then reused) and plays it with a cache speed test. The player's status
 * callback saves a scaled snapshot and a TestResultItem, and every failure path also calls
 * runNextTest. After the last item it builds a JSON report, uploads it and the snapshots on
 * background threads, and resets the panel through stopTest and showTestTip.
 */
package com.js.subgroup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetURLs;
import com.normedex.lib.data.ccc.vod.GetURLsNoAuth;
import com.normedex.lib.data.load.GetResult;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog2;
import com.normedex.lib.view.OptionDialog;
import com.normedex.lib.view.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;


import org.json.JSONArray;
import org.json.JSONObject;

import app.config2.DataObject;
import app.config2.LoadHandler;
import app.config2.ProjectConfigHandler;

import app.talravan.BigDataTester;
import app.talravan.ChannelTester;
import app.talravan.SpeedTester;
import app.talravan.TraceRouteTester;
import app.talravan.TtfbTester;

import app.logging.LogReporter;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.mac.MacAddressUtils;
import stats.TestResultItem;

import player.hls.M3u8Parser;

public class VideoTest extends RelativeLayout {
    /**
     * runNextTest fills {count} with testIndex + 1 and {allCount} with testCount, so the second of
     * three items shows 2 and 3.
     */
    private  final String testingTip = "第{count}次測試中，共{allCount}次測試\n請耐心等候，若想取消測試可按遙控器【離開】鍵退出";
    /**
     * showTestTip replaces {min} with the total of the items' t values converted to whole minutes.
     */
    private final String totalTimeTip = "串流測試可看出播放影片的穩定程度，測試過程約需要{min}分鐘\n若影片播放不順暢，請電洽客服專線 (02)5550-0100";
    /**
     * Tip text and button label changes are posted here so they run on the main looper, whichever
     * thread reaches runNextTest or showTestTip.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private Button startButton;
    private TextView tipText;
    private MultiPlayer player;
    /**
     * Set to testItems.size() in prepareTest; runNextTest produces the report once testIndex
     * reaches it.
     */
    private int testCount = 0;
    /**
     * Starts at -1 so the first runNextTest increment lands on item 0; prepareTest resets it to -1
     * for each run.
     */
    private int testIndex = -1;
    private M3u8Parser m3u8Parser = null;
    private ArrayList<com.normedex.lib.data.config.object.VideoTest> testItems = null;
    private boolean isTesting = false;
    /**
     * Empty means the bitrate dialog must be shown; once chosen, later items in the same run reuse
     * it, and stopTest clears it for the next run.
     */
    private String selectedBitrate = "";
    /**
     * Label actually played for the current item, which can differ from selectedBitrate when the
     * fallback in playBitrate applies; it is copied into each TestResultItem.
     */
    private String currentBitrate = "";
    private ImageView previewImage = null;
    /**
     * Keyed by the item's f field, so two items with the same f value keep only the later result.
     */
    private Map<String, TestResultItem> testResults = null;
    private String ip = "";
    private String cdn = "";
    private String isp = "";
    private Account account = null;
    private String planType = "";
    private boolean detectCdn = false;

    private String macAddress = "";

    /**
     * Both the success and failure callbacks of detectCDN end here, so a run always proceeds to
     * prepareTest whether or not a CDN name was obtained.
     */
    private void onCdnDetected() {
        logDebug("afterDetectCDN");
        prepareTest();
    }

    private final MacAddressUtils.MacCallback macAddressCallback;

    /**
     * The MAC callback is assigned before init because init calls loadMacAddress, which may hand
     * the callback to fetchMac.
     */
    public VideoTest(Context context, AttributeSet attrs) {
        super(context, attrs);
        macAddressCallback = new MacAddressUtils.MacCallback() {
            @Override
            public void onMacReady(String mac, Map macCandidates) {
                if (mac != null && !mac.equals("")) {
                    macAddress = mac;
                } else{
                    loadMacAddress();
                }
            }

            @Override
            public void error(String error) {
                // On error it blocks the calling thread for 1500 ms before retrying, and there is
                // no retry limit.
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loadMacAddress();
            }
        };
        init(context);
    }

    /**
     * Uses the cached value from getMacValue when it is non-empty; otherwise it starts an
     * asynchronous fetch whose result arrives in macAddressCallback.
     */
    private void loadMacAddress() {
        MacAddressUtils macUtils = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode());
        String orgMac = macUtils.getMacValue();
        if (orgMac == null || orgMac.equals("")) {
            MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).fetchMac(context, macAddressCallback);
        } else {
            macAddress = orgMac;
            Log.debug("VideoTest", "VideoTest macAddress : " + macAddress);
        }
    }

    int unusedCount = 0;

    /**
     * Up and down focus both point at the start button itself, so those directions cannot move
     * focus away from it.
     */
    private void initViews() {
        player = (MultiPlayer) findViewById(R.id.multi_player);
        startButton = (Button) findViewById(R.id.btn_start_video_test);
        startButton.setOnClickListener(startClickListener);
        startButton.setOnKeyListener(keyListener);
        tipText = (TextView) findViewById(R.id.txt_test_video_tip);
        tipText.setText("");
        tipText.setVisibility(GONE);
        startButton.setNextFocusUpId(startButton.getId());
        startButton.setNextFocusDownId(startButton.getId());
    }

    /**
     * Returns "-1" when there is no active network, and the numeric type constant as text for
     * types other than the four named ones.
     */
    private static String getNetworkType(Context context) {
        String netType = "-1";
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    netType = "wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    netType = "mobile";
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    netType = "eth";
                    break;
                case ConnectivityManager.TYPE_VPN:
                    netType = "vpn";
                    break;
                default:
                    netType = "" + info.getType();
                    break;
            }
        }
        return netType;
    }

    /**
     * Receives the URL request made for the current item in runNextTest. Every path that does not
     * reach parseM3u8 calls runNextTest, so a bad item is skipped rather than retried.
     */
    private final DataCallback urlCallback = new DataCallback() {
        @Override
        public void Fail(ServiceError serviceError) {
            String err = "";
            String error = serviceError.getCode();
            // Known service error codes map to fixed or resource messages; any other code is shown
            // in a generic message that includes the code.
            if (error.equalsIgnoreCase("42000075")) {
                err = "此功能暫時僅限頻道付費會員使用";
            } else if (error.equalsIgnoreCase("42000040")) {
                err = context.getString(R.string.vod_server_error_too_many_streaming_error_42000040);
            } else if (error.equalsIgnoreCase("42000087")) {
                err = context.getString(R.string.vod_server_error_out_side_region_error_42000087);
            } else if (error.equalsIgnoreCase("42000054")) {
                err = context.getString(R.string.vod_server_error_car_back_end_error_42000054);
            } else if (error.equalsIgnoreCase("42000026") || error.equalsIgnoreCase("42000076")) {
                err = context.getString(R.string.vod_server_error_auth_error_42000026);
            } else {
                err = "錯誤碼：" + error + "\n請聯絡客服或稍後再試，謝謝。";
            }
            ToastHelper.showToast(getContext(), err, 3500);
            // Playback is stopped before advancing so the failed item's stream does not keep
            // playing into the next one.
            if (player != null && player.isPlayingNow()) {
                player.stopPlayback();
            }
            runNextTest();
        }

        @Override
        public void Success(DataObject dataObject) {
            Log.e("VideoTest", "getURLsCallback");
            if (dataObject != null) {
                Class<?> clz = dataObject.getDataClass();
                // Both the authenticated and the no-auth URL results lead to parseM3u8 with the
                // asset URL; any other data class skips the item.
                if (clz == GetURLs.class || clz == GetURLsNoAuth.class) {
                    Object object = dataObject.getData();
                    String userRequestAssetId = "";
                    String path = "";
                    String session = "";
                    if (object instanceof GetURLs) {
                        GetURLs dataObj = (GetURLs) dataObject.getData();
                        userRequestAssetId = dataObj.userRequestAssetId;
                        path = dataObj.getAssetUrl();
                        session = dataObj.getSessionId();
                        Log.e("VideoTest", "GetURLs get video path = " + path);
                        parseM3u8(path);
                    } else if (object instanceof GetURLsNoAuth) {
                        GetURLsNoAuth dataObj = (GetURLsNoAuth) object;
                        userRequestAssetId = dataObj.userRequestAssetId;
                        path = dataObj.getAssetUrl();
                        Log.e("VideoTest", "GetURLsNoAuth get video path = " + path);
                        parseM3u8(path);
                    } else {
                        runNextTest();
                    }
                } else {
                    runNextTest();
                }
            } else {
                runNextTest();
            }
        }
    };

    /**
     * Looks the chosen label up in the parser's label-to-URL map. If this item's playlist has no
     * URL for that label, it falls back to the playlist's highest bitrate and finds the label for
     * that value.
     */
    private void playBitrate(String selectBitrate) {
        HashMap<String, String> bitrateURLsMap = m3u8Parser.getUrlsByLabel();
        if (bitrateURLsMap != null && bitrateURLsMap.size() > 0) {
            String url = bitrateURLsMap.get(selectBitrate);
            if (url != null && !url.equalsIgnoreCase("")) {
                currentBitrate = selectBitrate;
                playUrl(url);
            } else {
                // Fall back to the highest bitrate and find its label
                String maxBitrate = m3u8Parser.getMaxBitrate();
                // For a maximum of "3000000" the loop sets currentBitrate to the label whose value
                // equals 3000000. If maxBitrate is null, the comparison throws inside the try and
                // currentBitrate becomes the text "null"; if no value matches, currentBitrate
                // keeps its previous label.
                Long bitrate = maxBitrate == null ? null : Long.valueOf(maxBitrate);
                try {
                    HashMap<String, Long> bitrateValues = m3u8Parser.getBitrateValues();
                    Set<String> bitrateItemKeySet = bitrateValues.keySet();
                    Iterator it = bitrateItemKeySet.iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        Long value = bitrateValues.get(key);
                        if (value.longValue() == bitrate.longValue()) {
                            currentBitrate = key;
                        }
                    }
                } catch (Exception e) {
                    currentBitrate = "" + bitrate;
                    e.printStackTrace();
                }
                // When no URL exists for that bitrate either, the master playlist URL is played so
                // the item still runs.
                url = m3u8Parser.getUrlByBitrate("" + bitrate);
                if (url == null || url.equalsIgnoreCase("")) {
                    url = m3u8Parser.getMasterUrlString();
                }
                playUrl(url);
            }
        } else {
            // With no labelled URLs nothing is played, and the run moves on to the next item.
            String err = "影片資料異常，請稍候再試";
            ToastHelper.showToast(getContext(), err, 2000);
            runNextTest();
        }
    }

    private void logDebug(String log) {

    }

    /**
     * Returns true only when the upload call did not throw; buildAndSendReport calls it on its own
     * thread for each snapshot.
     */
    private boolean uploadFile(String mac, String fileName, String filePath) {
        boolean result = false;
        try {
            LogReporter.getInstance().uploadVideoTestImage(mac, fileName, filePath);
            result = true;
        } catch (Exception error) {
            error.printStackTrace();
        }
        return result;
    }

    /**
     * Advances the run by one item per call. It is reached from URL failures, player errors and
     * status callbacks, and from playBitrate when no labelled URLs exist. When isTesting is false,
     * for example after stopTest, it only shows a toast and does not advance.
     */
    private void runNextTest() {
        logDebug("nextVideoTest");
        if (isTesting && testItems != null && testItems.size() > 0) {
            logDebug("testItems.size() :" + testItems.size());
            testIndex++;
            if (testIndex < testCount) {
                final String testTipText = testingTip.replace("{count}", "" + (testIndex + 1)).replace("{allCount}", "" + testCount);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tipText != null) {
                            tipText.setText(testTipText);
                            tipText.setVisibility(VISIBLE);
                        }
                    }
                });

                // The account must be non-null here; startClickListener refuses to start without
                // one. The answer to this request arrives in urlCallback.
                com.normedex.lib.data.config.object.VideoTest item = testItems.get(testIndex);
                LoadHandler.getInstance().getURLsFull(account.getAccountId(), account.getToken(), account.getDeviceId(), item.c, item.d, item.f, item.m, urlCallback);
            } else {
                // The report is built before stopTest releases the player, because building it can
                // attach a preview image to the player and reads testResults.
                buildAndSendReport();
                stopTest();
                showTestTip();
            }
        } else {
            String err = isTesting ? "串流測試資料異常，請確認網路連線是否正常後再試再試，謝謝" : "停止測試";
            ToastHelper.showToast(getContext(), err, 3500);
        }
    }

    /**
     * Builds one JSON report from the basic data and one entry per TestResultItem, starts an
     * upload thread per snapshot, and sends the report on another thread. With no results it
     * returns early, skipping the tip post and the trace upload.
     */
    private void buildAndSendReport() {
        LogReporter.getInstance().setMac(macAddress);

        try {
            JSONObject report = new JSONObject();
            report.put("AccountId", (account != null && account.getAccountId() != null) ? account.getAccountId() : "");
            report.put("IP", ip);
            report.put("ISP", isp);
            report.put("CDN", cdn);
            report.put("mac", macAddress);
            report.put("network", getNetworkType(context));

            JSONArray jsonArray = new JSONArray();
            if (testResults != null && testResults.size() > 0) {
                Set<String> keySet = testResults.keySet();
                Iterator it = keySet.iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    TestResultItem result = testResults.get(key);
                    final String name = result.fileName;
                    final String path = result.filePath;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cdn", result.cdn);
                    jsonObject.put("name", result.fileName);
                    jsonObject.put("bitrate", result.bitrate);
                    jsonObject.put("prepared_time", result.preparedTime);
                    jsonObject.put("warning_low", result.warningLow);
                    jsonObject.put("warning_mid", result.warningMid);
                    jsonObject.put("warning_high", result.warningHigh);
                    jsonArray.put(jsonObject);
                    // Show the snapshot of the detected CDN over the player
                    if (cdn.equalsIgnoreCase(result.cdn) && previewImage == null) {
                        previewImage = new ImageView(context);
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        previewImage.setLayoutParams(params);
                        previewImage.setScaleType(ImageView.ScaleType.FIT_START);
                        if (loadPreviewImage(path, previewImage)) {
                            player.addView(previewImage);
                        } else {
                            previewImage = null;
                        }
                    }
                    // Each snapshot upload runs on its own thread, so uploads finish in no fixed
                    // order relative to the report.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadFile(macAddress, name, path);
                        }
                    }).start();
                }
                report.put("TestResult", jsonArray);
            } else {
                logDebug("AllTestCompleted fail, 測試資料是空的喔！");
                return;
            }
            Log.e("VideoTest", "logReport:" + report);
            final String data = report.toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    reportToServer(data);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showTestTip();
            }
        });

        // The logcat trace upload follows the report whenever at least one result exists.
        sendTraceSetting();
        logDebug("AllTestCompleted");
        logDebug("AllTestCompleted");
    }

    /**
     * Sends type "P" when planType is empty and "S" otherwise; planType is empty when setBasicData
     * received null or "p".
     */
    private void reportToServer(String data) {
        String type = "";
        try {
            type = planType.equalsIgnoreCase("") ? "P" : "S";
        } catch (Exception e) {

        }

        try {
            LogReporter.getInstance().sendLiTVLoggingLog(DeviceIdentity.getProjectPrefix(), type, "", macAddress, DeviceIdentity.getDeviceFingerprint(), "main.videoTestReport", data, this.getClass().getName(), "0", null);
        } catch (Exception e) {

        }
    }

    private void sendTraceSetting() {
        try {
            LogReporter.getInstance().sendLogcatZip(context, "trace.setting.videoTestReport", "traceView.android.tv");
        } catch (Exception e) {

        }
    }

    /**
     * Creates a new parser for each item. On a parse error or an empty bitrate list it plays the
     * original URL directly. Otherwise it opens the bitrate dialog when nothing is chosen yet, or
     * plays the chosen label.
     */
    private void parseM3u8(final String url) {
        m3u8Parser = new M3u8Parser("user_set_last_bitrate_for_channel");
        m3u8Parser.parseM3u8(url, new M3u8Parser.ParseListener() {
            @Override
            public void onError(String originalUrl, String errorCode) {
                Log.warn("VideoTest", "VideoTest m3u8parser parse fail , errorCode : "
                        + errorCode + ", read originalURL : " + originalUrl);
                playUrl(url);
            }

            @Override
            public void onParsed(ArrayList bitrates, HashMap bitrateValues) {
                String logMsg = null;
                if (bitrateValues == null || bitrateValues.isEmpty()) {
                    logMsg = "VideoTest m3u8parser parser bitrate fail : bitrateURLsMap is null or empty";
                } else if (bitrates == null || bitrates.isEmpty()) {
                    logMsg = "VideoTest m3u8parser parser keySet fail : keySet is null or empty";
                } else if (selectedBitrate == null || selectedBitrate.equalsIgnoreCase("")) {
                    showBitrateDialog(m3u8Parser.getResolutions(), m3u8Parser.getUserLastLabel(context));
                } else {
                    playBitrate(selectedBitrate);
                }
                if (logMsg != null) {
                    Log.warn("VideoTest", logMsg);
                    playUrl(url);
                }
            }
        });
    }

    /**
     * Registers the listeners again on every call, then plays the URL. The prepared listener
     * measures preparedTime from the startTime set just before openVideo, and the status callback
     * ends the item.
     */
    private void playUrl(String url) {

        if (player != null) {
            player.setProjectNum(DeviceIdentity.getProjectPrefix());
            player.setMacAddress(macAddress);
            player.setDecoder(2);

            player.setOnPreparedListener(new PlayerControl.CompletionListener() {
                @Override
                public void onCompletion(MultiPlayer mp, int status) {
                    long endTime = Calendar.getInstance().getTime().getTime();
                    // With startTime 1000 and the prepared callback at 3500, preparedTime is 2500
                    // ms; it is later stored as an int in the result.
                    preparedTime = endTime - startTime;
                    Log.e("VideoTest", "preparedTime = " + preparedTime);
                }
            });
            player.setOnErrorListener(new PlayerControl.InfoListener() {
                @Override
                public boolean onInfo2(int what, int value1, int value2) {
                    runNextTest();
                    return true;
                }
            });

            player.setOnStatusCallbackListener(new MultiPlayer.StatusCallback() {
                @Override
                public void onStatus(Bitmap buffer, int avbr, int cabr, int ebr) {
                    // Snapshots go into a report folder under the app cache, named
                    // time-mac-firstCharOfF-c.png, so each item in a run gets its own file.
                    String reportPath = context.getCacheDir() + "/report/";
                    Calendar calendar = Calendar.getInstance();
                    String time = new SimpleDateFormat("yyyyMMdd-HHmmss").format(calendar.getTime());
                    // After the last item testIndex can equal testCount, and then no result is
                    // recorded.
                    if (testIndex < testCount) {
                        com.normedex.lib.data.config.object.VideoTest item = null;
                        try {
                            item = testItems.get(testIndex);
                        } catch (Exception e) {

                        }

                        if (item != null) {
                            String fileName = time + "-" + macAddress + "-" + item.f.charAt(0) + "-" + item.c + ".png";
                            String fullFilePath = reportPath + fileName;

                            // The frame is scaled to 640x360 before saving, whatever the stream's
                            // resolution.
                            Bitmap bitmap = Bitmap.createScaledBitmap(buffer, 640, 360, true);
                            boolean bitmapSaved = saveBitmap(bitmap, reportPath, fullFilePath);
                            // A result is recorded only when the PNG was written; runNextTest is
                            // called either way.
                            if (bitmapSaved) {
                                TestResultItem result = new TestResultItem();
                                result.cdn = item.f;
                                result.fileName = fileName;
                                result.filePath = fullFilePath;
                                result.warningLow = avbr;
                                result.warningMid = cabr;
                                result.warningHigh = ebr;
                                result.bitrate = currentBitrate;
                                result.preparedTime = (int) preparedTime;
                                testResults.put(item.f, result);
                            }
                        }
                    }
                    runNextTest();
                }

                @Override
                public void onFail() {
                    runNextTest();
                }
            });

            // item.t is the same per-item value that getAllTestTime sums for the duration tip.
            // With testCount 3 and testIndex 0, the on-screen message reports 3 tests remaining.
            com.normedex.lib.data.config.object.VideoTest item = testItems.get(testIndex);
            preparedTime = 0;
            startTime = Calendar.getInstance().getTime().getTime();

            player.openVideo(url, false);
            player.startPlayback();
            player.startCacheSpeedTest(item.t, true, "還有 " + (testCount - testIndex) + " 次測試\n請耐心等候\n謝謝。");

        }
    }

    /**
     * Returns true whenever the file exists; the decoded bitmap is set on the view without a null
     * check.
     */
    private boolean loadPreviewImage(String path, ImageView image) {
        boolean loaded = false;
        File img = new File(path);
        if (img.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
            image.setImageBitmap(myBitmap);
            loaded = true;
        }
        return loaded;
    }

    /**
     * Only one bitrate dialog exists at a time; showBitrateDialog dismisses the old one and
     * stopTest clears it.
     */
    private OptionDialog testDialog = null;

    // Starts the test with the chosen quality when the countdown runs out
    public CountDownTimer countDownTimer = new CountDownTimer(31000, 1000) {
        @Override
        public void onFinish() {
            if (testDialog != null && testDialog.isShowing()) {
                testDialog.updateMessage("即將自動開始測試");
                testDialog.dismiss();
                selectedBitrate = testDialog.getSelectedTag();
                playBitrate(selectedBitrate);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole remaining seconds, so 30999 ms remaining displays as 30.
            if (testDialog != null)
                testDialog.updateMessage("" + (millisUntilFinished / 1000) + " 秒後將會自動開始測試");
        }
    };

    /**
     * The start button and the countdown both end in playBitrate with the dialog's selected tag,
     * and the button cancels the countdown first. Cancelling the dialog stops the whole test. The
     * timer starts only after the dialog is shown.
     */
    private void showBitrateDialog(ArrayList<String> resolutions, String defaultKey) {
        if (testDialog != null) {
            testDialog.dismiss();
            testDialog = null;
        }
        OnClickListener btnClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                testDialog.dismiss();
                selectedBitrate = testDialog.getSelectedTag();
                playBitrate(selectedBitrate);
            }
        };

        testDialog = new OptionDialog(context);
        testDialog.setOptions(resolutions);
        testDialog.setDefaultKey(defaultKey);
        testDialog.setTitle("請選擇影像畫質");
        testDialog.setMessage("10秒後將會自動開始測試");
        testDialog.setButton("開始測試", btnClick);
        testDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                countDownTimer.cancel();
                stopTest();
                showTestTip();
            }
        });
        testDialog.setCancelable(true);
        testDialog.show();
        countDownTimer.start();
    }

    /**
     * The first button stops the test immediately and closes the dialog 3000 ms later; the second
     * button closes it only while a test is running.
     */
    private void showExitDialog() {
        final MessageDialog2 dialog = new MessageDialog2(getContext());
        dialog.setTitleText(getResources().getString(R.string.set_video_test_dialog_title));
        dialog.setMessageText(getResources().getString(R.string.set_video_test_dialog_message));
        dialog.setSecondButton(getResources().getString(R.string.set_video_test_dialog_left_btn), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTesting) {
                    dialog.dismiss();
                } else {
                    return;
                }
            }
        });
        dialog.setFirstButton(getResources().getString(R.string.set_video_test_dialog_right_btn), new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = "停止測試中";
                ToastHelper.showToast(getContext(), content, 2000);
                if (isTesting) {
                    long dismisstimeout = 3000;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, dismisstimeout);
                    stopTest();
                    showTestTip();
                }
            }
        });
        dialog.setInitialFocus(1);
        dialog.show();
    }

    /**
     * Consumes the key only while testing, so outside a test the back and left keys behave
     * normally.
     */
    public boolean onBackKeyPressed(){
        Log.e("VideoTest", "exit keycode isTesting:" + isTesting);
        if (isTesting) {
            showExitDialog();
            return true;
        }
        return false;
    }

    /**
     * Releases the tester singletons and the player, closes the bitrate dialog and clears
     * selectedBitrate so the next run asks again. Setting isTesting to false makes any pending
     * runNextTest show a stop toast instead of advancing.
     */
    public void stopTest() {
        TraceRouteTester.getInstance().release();
        SpeedTester.getInstance().release();
        TtfbTester.getInstance().release();
        BigDataTester.getInstance().release();
        ChannelTester.getInstance().release();
        if (player != null) {
            player.releaseStop();
        }
        if (testDialog != null) {
            testDialog.dismiss();
            testDialog = null;
        }
        selectedBitrate = "";
        isTesting = false;
    }

    /**
     * The layout must be inflated before initViews, which looks up views from it; showTestTip then
     * needs startButton from initViews.
     */
    public void init(Context context) {
        this.context = context;
        inflate(context, R.layout.set_video_test, this);
        float scale = getResources().getDisplayMetrics().density;
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int height = getResources().getDisplayMetrics().heightPixels;
        initViews();
        showTestTip();
        loadMacAddress();
    }

    /**
     * Sums t over the items and, as a side effect, loads testItems from the project configuration
     * when none are loaded yet.
     */
    private int getAllTestTime() {
        int allTime = 0;
        if (testItems != null && testItems.size() > 0) {
            for (com.normedex.lib.data.config.object.VideoTest item : testItems) {
                allTime += item.t;
            }
        } else {
            if (ProjectConfigHandler.getInstance().getProjectEntity() != null) {
                testItems = ProjectConfigHandler.getInstance().getProjectEntity().configure.video_test;
                if (testItems != null && testItems.size() > 0) {
                    for (com.normedex.lib.data.config.object.VideoTest item : testItems) {
                        allTime += item.t;
                    }
                }
            }
        }
        return allTime;
    }

    public void showTestTip() {
        startButton.setText("開始測試");
        // Integer division rounds up by a full minute: a total of 150 gives (150 + 60) / 60 = 3,
        // and a total of 0 gives 1.
        final String showText = totalTimeTip.replace("{min}", "" + ((getAllTestTime() + 60) / 60));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tipText != null) {
                    tipText.setText(showText);
                    tipText.setVisibility(VISIBLE);
                }
            }
        });
    }

    long startTime = 0;

    long preparedTime = 0;

    /**
     * mkdir creates only the last folder, which is enough here because the parent is the app cache
     * folder. Returns true only after the stream has been flushed and closed.
     */
    public boolean saveBitmap(Bitmap bm, String path, String fileName) {
        if (bm == null) {
            Log.e("VideoTest", "bitmap == null");
            return false;
        } else {
            try {
                File path1 = new File(path);
                if (!path1.exists()) {
                    path1.mkdir();
                }

                FileOutputStream fos = new FileOutputStream(fileName);
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);

                try {
                    fos.flush();
                    fos.close();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Refuses to start without an account from setBasicData and ignores clicks while a test is
     * running. It removes the previous run's preview, then starts CDN detection, which leads to
     * prepareTest.
     */
    private final OnClickListener startClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final View finalV = v;
            if (account == null) {
                String err = "請先登入帳號後再做測試，謝謝。";
                ToastHelper.showToast(getContext(), err, 2000);
                return;
            }
            if (isTesting) {
                return;
            }
            if (player != null && previewImage != null) {
                player.removeView(previewImage);
                previewImage = null;
            }
            showTestTip();
            isTesting = true;
            // The label changes only when the clicked view is the start button itself.
            if (finalV.getId() == startButton.getId()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startButton.setText("測試中…");
                    }
                });
            }
            getDetectCDN();
        }
    };

    private int keyCount = 0;

    // Counts DPAD_RIGHT presses; five of them before a test sets the CDN detection flag
    private final OnKeyListener keyListener = new OnKeyListener() {
        // Left and back both go to onBackKeyPressed, and up and down are consumed to keep focus on
        // the button. OK keys are not consumed, so the click still fires, and any other key resets
        // the right-press count.
        @Override
        public boolean onKey(View v, int event, KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        return onBackKeyPressed();
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        keyCount++;
                        Log.e("VideoTest", "keyCount:" + keyCount);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return true;
                    case KeyEvent.KEYCODE_A:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        Log.e("VideoTest", " ok keyCount:" + keyCount);
                        return false;
                    case KeyEvent.KEYCODE_BACK:
                        return onBackKeyPressed();
                    default:
                        keyCount = 0;
                        return false;
                }
            }
            return false;
        }
    };

    /**
     * The flag is set only when exactly five right presses came before the click: six presses
     * leave keyCount at 6 and the flag false, because the count is reset only by a match or by
     * another key.
     */
    private void getDetectCDN() {
        detectCdn = false;
        Log.e("VideoTest", "afterGetAutoTestConfig keyCount:" + keyCount);
        if (keyCount == 5) {
            keyCount = 0;
            detectCdn = true;
        }

        LoadHandler.getInstance().detectCDN(new DataCallback() {
            @Override
            public void Fail(ServiceError serviceError) {
                cdn = "unknown";
                onCdnDetected();
            }

            @Override
            public void Success(DataObject dataObj) {
                // When the data is not a GetResult, cdn keeps its value from the previous run.
                if (dataObj != null && dataObj instanceof GetResult) {
                    GetResult result = (GetResult) dataObj.getData();
                    cdn = result.result;
                }
                onCdnDetected();
            }
        });
    }


    /**
     * Must be called before the start button can work, because it supplies the account. A type
     * other than null or "p" becomes planType " - type", which reportToServer then reports as "S".
     */
    public void setBasicData(String ip, String isp, Account account, String type) {
        Log.e("VideoTest", "setBasicData");
        this.ip = ip;
        this.isp = isp;
        this.account = account;
        Log.e("VideoTest", "account:" + account.getAccountId());
        Log.e("VideoTest", "account:" + account.getDeviceId());
        this.planType = "";
        if (null != type && !type.equalsIgnoreCase("p")) {
            this.planType = " - " + type;
        }
        onSetupDone();
    }

    private void onSetupDone() {

    }

    /**
     * Resets the index and count for a new run and loads the items from the project configuration
     * if needed. If no configuration or no items exist, it shows an error and resets the panel.
     * Each run gets a fresh results map before the first runNextTest.
     */
    private void prepareTest() {
        logDebug("preVideoTest");
        testIndex = -1;
        testCount = 0;
        if (testItems == null || testItems.size() <= 0) {
            if (ProjectConfigHandler.getInstance().getProjectEntity() != null) {
                testItems = ProjectConfigHandler.getInstance().getProjectEntity().configure.video_test;
                if (testItems == null || testItems.size() <= 0) {
                    String err = "串流測試資料異常，請確認網路連線是否正常後再試再試，謝謝";
                    ToastHelper.showToast(getContext(), err, 3500);
                    stopTest();
                    showTestTip();
                    return;
                }
            } else {
                String err = "串流測試資料異常，請確認網路連線是否正常後再試再試，謝謝";
                ToastHelper.showToast(getContext(), err, 3500);
                stopTest();
                showTestTip();
                return;
            }

        }
        testCount = testItems.size();

        if (testResults != null) {
            testResults.clear();
            testResults = null;
        }
        testResults = new HashMap<String, TestResultItem>();

        runNextTest();
    }

    /**
     * The start button can take focus only while the panel is visible. startButton is already set,
     * because the constructor calls init.
     */
    @Override
    public void setVisibility(int visibility) {
        startButton.setFocusable(visibility == View.VISIBLE);
        super.setVisibility(visibility);
    }

    /**
     * Links focus both ways: right from the given view reaches the start button, and left from the
     * start button returns to that view.
     */
    public void setNextFocusLeftId(View v) {
        v.setNextFocusRightId(startButton.getId());
        startButton.setNextFocusLeftId(v.getId());
    }
}

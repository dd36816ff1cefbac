/*
 * Hosts a full-screen live channel player. Startup runs a server check and looks up the account's
 * headend. A background thread then waits for the EPG download, after which the player is built on
 * the UI thread and given the launching intent's channel extras. Key events go through seek
 * handling, a hidden code recorder and per-model remapping before the player or the exit dialog
 * may see them. Player callbacks drive the error, login, sleep-reminder and exit dialogs, which
 * share one pair of dialog fields. Lifecycle methods publish media-session and watch-next data,
 * and a stopped screen with a player closes itself unless a login or reload is awaited.
 */
package com.normedex.channel.service;

import android.app.Instrumentation;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.js.litv.home.R;
import com.normedex.lib.channel.player.TVPlayerSqliteClientNewLineup;
import com.normedex.lib.data.account.GetHeadend;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;
import com.normedex.lib.view.SleepTimerDialog;
import com.normedex.login.LoginControllerActivity;

import app.account.AccountNoticesHandler;
import app.account.MediaSessionHandler;
import app.account.TicketHandler;
import analytics.AnalyticsSession;
import app.channelupgrade.ChannelUpgradeReceiver;
import app.config.AppPreferences;
import app.config.BuildInfo;
import app.config2.AccountServiceDataParser;
import app.config2.DataObject;
import app.config2.EpgDatabaseManager;
import app.config2.ProjectConfigHandler;
import app.config2.PuidHandler;
import app.device.DeviceModelChecker;
import device.info.DeviceInfoProvider;
import display.DisplayActivity;
import app.error.ServiceError;
import app.device2.DeviceIdentity;
import input.AccountEventListener;
import input.BannerChangeListener;
import app.input.EventReporter;
import app.input.KeyEventListener;
import input.MetaErrorListener;
import app.input.StateChecker;
import app.input.StringPairListener;
import app.intent.IntentLauncher;
import app.intent.LoginIntents;
import app.intent.PurchaseIntents;
import lineup.ChannelLineup;
import app.logging.CrashHandler;
import app.mac.MacAddressUtils;
import app.net2.ApiConnection;
import app.network.NetworkHandler;
import network.tester.NetworkTester;
import app.account2.AccountSession;
import app.callback2.InitHandler;
import app.watchnext.WatchNextProgramData;
import app.watchnext.WatchNextProgramManager;

import java.util.ArrayList;

public class ChannelActivity extends DisplayActivity {

    private final String logTag = "Channel2222 (ChannelActivity)";
    /**
     * The single player view placed in stageLayout. It is null until buildTVPlayer runs and again
     * after onDestroy, so most callers check it first.
     */
    private TVPlayerSqliteClientNewLineup lineupPlayer = null;
    /**
     * Starts as the build's default headend. fetchAccountHeadend overwrites it only when the
     * account lookup returns a GetHeadend with a headend, and buildTVPlayer may still override it
     * from intent extras.
     */
    private String headendId = BuildInfo.getChannelDefaultHeadendId();
    private RelativeLayout stageLayout = null;
    private ProgressBar progressBar = null;
    private MessageDialog infoDialog = null;
    private SleepTimerDialog sleepDialog = null;
    private final ScreenReceiver screenReceiver = new ScreenReceiver();
    /**
     * Set in onDestroy and cleared in onCreate and onStart. The dialog builders refuse to show
     * anything while it is true.
     */
    private boolean stopped = false;
    private CrashHandler sessionHelper;

    boolean menuKeyPressed = false;
    private ChannelUpgradeReceiver upgradeReceiver = null;
    /**
     * True while a login screen launched from here is open, so onStop does not finish the
     * activity. Every listed request code in onActivityResult clears it.
     */
    private boolean loginPending = false;
    /**
     * Set when a ticket check succeeds. It keeps onStop from finishing and makes the next onStart
     * reload the player once.
     */
    private boolean reloadOnStart = false;
    /**
     * Allows one delayed rebuild after a generic meta error. It is only ever set, so later generic
     * errors show the dialog straight away.
     */
    private boolean retryPending = false;
    /**
     * Guards reportAccountEvent so it runs once per intent. applyIntentExtras resets it, and
     * presets it to true when the intent's from extra is accEventFromChannel, which suppresses the
     * report for screens opened by that flow.
     */
    private boolean fromAccountEvent = false;
    /**
     * Recomputed in each onPause from DeviceModelChecker and handed to stopPlayback in onStop.
     */
    boolean keepAliveOnPause = true;

    /**
     * Closes this screen when the upgrade receiver reports a channel upgrade. The receiver is
     * registered in onCreate and unregistered in onDestroy.
     */
    private final ChannelUpgradeReceiver.ChannelUpgradeListener upgradeListener = new ChannelUpgradeReceiver.ChannelUpgradeListener() {
        @Override
        public void onChannelUpgrade() {
            finish();
        }
    };

    /**
     * Keyword results are dropped while no player exists, for example during the startup EPG wait.
     */
    @Override
    public void onSearchKeyword(String firstMatch) {
        Log.e(logTag, "onSearchKeywordResult firstMatch: " + firstMatch);

        if (lineupPlayer != null) {
            lineupPlayer.handleSearchKeyword(firstMatch);
        }
    }

    /**
     * Makes the channel data service restart at most once per activity instance. Unlike
     * fromAccountEvent, it is never reset.
     */
    private boolean accountEventHandled = false;
    /**
     * Body of the sleep reminder. It carries a %sleepTime% token, and showSleepDialog passes the
     * hour label separately through setSleepTimeLabel.
     */
    private final String sleepMessage = "您已觀看超過%sleepTime%！起來動一動、休息片刻吧！！\n影片訊號將於3分鐘後停止，若要繼續觀看，請按【確認】。";
    /**
     * Replaces the reminder body in onFinish once the grace period has run out.
     */
    private final String sleepMessageExit = "您已觀看超過%sleepTime%！起來動一動、休息片刻吧！！\n請按【離開】關閉播放器，再重新點選播放。";
    /**
     * Read by getSavedDecoder. A stored value under this key takes precedence over the configured
     * menu decoder.
     */
    private final String decoderPrefKey = "user_set_last_decoder";
    private final String decoderPrefName = "channel_user_decoder_pref";
    /**
     * Tells the sleep dialog's button whether the countdown has already expired: false means
     * resume playback, true means close the screen.
     */
    private boolean sleepTimedOut = false;
    /**
     * Three-minute grace period after a sleep reminder, ticking once a second. Both callbacks do
     * nothing once sleepDialog is null, and the timer is cancelled only in onDestroy.
     */
    public CountDownTimer sleepTimer = new CountDownTimer(3 * 60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (sleepDialog != null) {
                // The int cast binds before the division, which is harmless for values up to
                // 180000. For example, 125000 ms gives 2 minutes and (125000/1000)%60 = 5 seconds,
                // shown as 2分5秒.
                int minute = (int) millisUntilFinished / (60 * 1000);
                int second = (int) (millisUntilFinished / 1000) % 60;
                sleepDialog.setHintText("倒數 " + minute + "分" + second + "秒");
            }
        }

        @Override
        public void onFinish() {
            // Expiry stops the stream, dismisses the dialog and closes the activity. If the dialog
            // was already dismissed and nulled, nothing happens.
            if (sleepDialog != null) {
                sleepTimedOut = true;
                lineupPlayer.stopVideo();
                lineupPlayer.onStopHook();
                sleepDialog.setCountdownText(sleepMessageExit);
                sleepDialog.setButtonText("離開");
                sleepDialog.setHintText("");
                sleepDialog.dismiss();
                finish();
            }
        }
    };

    /**
     * True between an Enter or D-pad center press and the end of a hidden code. It is a boxed
     * Boolean that is auto-unboxed in the checks.
     */
    private Boolean keySequenceActive = false;
    /**
     * Digits and arrow letters collected since recording started, capped at 12 characters by
     * handleCheatCode.
     */
    private String keySequence = "";

    /**
     * Routes each key in a fixed order: refresh the back-key-ad flag, apply seek arrows, let the
     * hidden code recorder consume a match, apply per-model remapping, offer the key to the
     * player, and finally open the exit dialog on Back. For the LTSNY01, LTAGP02 and LTTAT00
     * prefixes every key returns from the model branch, so on those models the player's key
     * handling and the Back exit dialog are never reached here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        if (lineupPlayer != null) {
            // Refreshed before every key so the player's back-key behaviour follows the current
            // analytics setting.
            lineupPlayer.setBackKeyToAd(AnalyticsSession.instance.isBackKeyAd());
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // In seek mode the arrows seek but are not consumed, so the same event continues
            // through the rest of the routing.
            if (lineupPlayer != null && lineupPlayer.getSeekMode()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    lineupPlayer.seekForward();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    lineupPlayer.seekBackward();
                }
            }

            // Enter / center starts recording a hidden key sequence for debug features
            if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && !keySequenceActive) {
                keySequenceActive = true;
                keySequence = "";
            } else if (keySequenceActive) {
                Boolean checkCheatCode = handleCheatCode(keyCode);
                if (checkCheatCode) {
                    boolean matched = true;
                    // Each code toggles or runs a player debug feature. The last four codes act
                    // only when debug mode is already on.
                    if (keySequence.equalsIgnoreCase("27740083") || keySequence.equalsIgnoreCase("wwssaaadda")) {
                        lineupPlayer.setDebugMode(!lineupPlayer.getDebugMode());
                    } else if (keySequence.equalsIgnoreCase("wwssaaaadda")) {
                        lineupPlayer.setDebugInfoEnabled(!lineupPlayer.isDebugInfoEnabled(), false);
                    } else if (keySequence.equalsIgnoreCase("wwssaaaaadda")) {
                        lineupPlayer.setDebugInfoEnabled(!lineupPlayer.isDebugInfoEnabled(), true);
                    } else if (keySequence.equalsIgnoreCase("wwssadaddda")) {
                        // Flips the same flag showSleepDialog reads; while it is set, the sleep
                        // reminder is replaced by an immediate resume.
                        boolean sleepMode = lineupPlayer.getDisableFourHoursCloseStreaming();
                        lineupPlayer.setDisableFourHoursCloseStreaming(!sleepMode);
                    } else if (keySequence.equalsIgnoreCase("9901") || keySequence.equalsIgnoreCase("wsad")) {
                        if (lineupPlayer.getDebugMode()) {
                            lineupPlayer.runPrimaryDebugAction();
                        }
                    } else if (keySequence.equalsIgnoreCase("9902") || keySequence.equalsIgnoreCase("wsaad")) {
                        if (lineupPlayer.getDebugMode()) {
                            lineupPlayer.runSecondaryDebugAction();
                        }
                    } else if (keySequence.equalsIgnoreCase("0903") || keySequence.equalsIgnoreCase("wsaaad")) {
                        if (lineupPlayer.getDebugMode()) {
                            lineupPlayer.setDecoder(4);
                        }
                    } else if (keySequence.equalsIgnoreCase("0808")) {
                        if (lineupPlayer.getDebugMode()) {
                            lineupPlayer.setBookmarkFeature(!lineupPlayer.getBookmarkFeature());
                        }
                    } else {
                        matched = false;
                    }

                    // An unmatched sequence keeps recording. Only a match clears the flag and
                    // consumes the key.
                    if (matched) {
                        keySequenceActive = false;
                        return true;
                    }
                }
            }
        }

        // Model remapping runs for both down and up events, using the project prefix from
        // DeviceIdentity.
        String model = DeviceIdentity.getProjectPrefix();
        if (model.equalsIgnoreCase("LTMSD06")) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                menuKeyPressed = true;
                return super.dispatchKeyEvent(event);
            } else if (keyCode == KeyEvent.KEYCODE_PROG_RED) {
                return super.dispatchKeyEvent(event);
            }
        } else if (model.equalsIgnoreCase("LTSNY01") || model.equalsIgnoreCase("LTAGP02")) {
            if (keyCode == KeyEvent.KEYCODE_INFO) {
                if (Build.BRAND.equalsIgnoreCase("RockTek")) {
                    return super.dispatchKeyEvent(event);
                } else {
                    // The down event triggers the injection and both down and up are consumed, so
                    // each press injects one key.
                    if (action == KeyEvent.ACTION_DOWN) {
                        sendKeyEvent(KeyEvent.KEYCODE_MENU);
                    }
                    return true;
                }
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else if (model.equalsIgnoreCase("LTTAT00")) {
            // The demo-app-1 key is swapped for an injected last-channel key, with the same down-only rule.
            if (keyCode == KeyEvent.KEYCODE_DEMO_APP_1) {
                if (action == KeyEvent.ACTION_DOWN) {
                    sendKeyEvent(KeyEvent.KEYCODE_LAST_CHANNEL);
                }
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

        // The player gets first refusal of all remaining keys, including Back. Only if it declines
        // does Back open the exit dialog.
        if (lineupPlayer != null) {
            if (lineupPlayer.dispatchKeyEvent(event)) {
                return true;
            }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Handles returns from login, purchase and other screens launched from here. The first group
     * of request codes and 13107 reset loginPending before acting on the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        Log.debug(logTag, logTag + " onActivityResult(" + requestCode + ", " + responseCode + ", " + data + ")");

        if (data != null) {
            // A non-empty target URI is opened as a VIEW intent before the request code is
            // examined, whatever the result.
            String targetUri = data.getStringExtra("result_extra_key_response_intent_target_uri");
            if (targetUri != null && !targetUri.equalsIgnoreCase("")) {
                openUri(targetUri);
            }

            String phoneNumber = data.getStringExtra("result_extra_key_response_phone_number");
            if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
            }
        }
        switch (requestCode) {
            case 514:
            case 515:
            case 518:
                loginPending = false;
                // A login result re-runs the server check and rebuilds the player from scratch. The
                // other listed results resume the existing player or build one. Any other result
                // closes the screen.
                if (responseCode == LoginControllerActivity.RESULT_LOGIN) {
                    // A fresh server check precedes the rebuild, and success closes any open
                    // dialogs first. On failure, the only button releases the player and closes
                    // the screen; cancelling the dialog also closes it.
                    InitHandler.getInstance().checkServer(this, new InitHandler.AuthCallback() {
                        @Override
                        public void onAuthSuccess() {
                            dismissAllDialogs();
                            prepareBuildTVPlayer();
                        }

                        @Override
                        public void onAuthFailure(final String errorCode, final String errorMessage) {
                            showInfoDialog("系統異常", errorCode, "系統資料異常，請重新登入後再試，若錯誤仍舊存在，請洽客服", "重新登入", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (lineupPlayer != null) {
                                        lineupPlayer.stopVideo();
                                        lineupPlayer.releasePlayer();
                                    }
                                    infoDialog.dismiss();
                                    dismissAllDialogs();
                                    finish();
                                }
                            }, "", false, true);
                        }
                    });
                } else if (responseCode == 769
                        || responseCode == 772
                        || responseCode == 775) {

                    dismissAllDialogs();
                    if (lineupPlayer != null) {
                        lineupPlayer.resumePlayback(false);
                    } else {
                        prepareBuildTVPlayer();
                    }
                } else {
                    finish();
                }
                break;
            // Returning from request 13107 does nothing more when isAccountLoggedIn is true.
            // Otherwise the player resumes, or is built if none exists yet.
            case 13107:
                loginPending = false;
                if (isAccountLoggedIn()) {
                    break;
                }
                dismissAllDialogs();
                if (lineupPlayer != null) {
                    lineupPlayer.resumePlayback(false);
                } else {
                    prepareBuildTVPlayer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets up views and receivers, then starts the asynchronous chain checkServer,
     * fetchAccountHeadend, prepareBuildTVPlayer, buildTVPlayer. The progress bar stays up until
     * buildTVPlayer or the failure path hides it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display from sleeping while this window is shown. The ScreenReceiver below
        // kills the process if the screen does go off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_channel);
        Log.e(logTag, logTag + " onCreate");
        stopped = false;
        sessionHelper = CrashHandler.getInstance();
        sessionHelper.register(this);

        stageLayout = findViewById(R.id.channel_activity_stage);
        progressBar = findViewById(R.id.progress_bar_tv_comic);

        showProgressBar();

        loginPending = false;

        registerScreenReceiver();

        // Registration failures are only logged. The listener is still attached, so the receiver
        // object exists either way and onDestroy can call unregister on it.
        upgradeReceiver = new ChannelUpgradeReceiver();
        try {
            upgradeReceiver.registerReceiver(this);
        } catch (IllegalArgumentException e) {
            Log.warn(logTag, logTag + " register channel upgrade fail : " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.warn(logTag, logTag + " register channel upgrade fail : " + e.getMessage());
            e.printStackTrace();
        }
        upgradeReceiver.setListener(upgradeListener);

        setMode(1);

        InitHandler.getInstance().checkServer(this, new InitHandler.AuthCallback() {
            @Override
            public void onAuthSuccess() {
                Log.debug(logTag, logTag + " SamTrace InitHandler success");
                // A logged-in account supplies its id for the headend lookup. Otherwise an empty
                // id makes fetchAccountHeadend skip straight to building with the default headend.
                Account acc = AccountServiceDataParser.getInstance().loadAccountFromPrefs(ChannelActivity.this);
                if (acc != null && acc.isLogin()) {
                    fetchAccountHeadend(acc.getAccountId());
                } else {
                    fetchAccountHeadend("");
                }
            }

            @Override
            public void onAuthFailure(String errorCode, String errorMessage) {
                Log.debug(logTag, logTag + " SamTrace InitHandler fail (" + errorCode + ", " + errorMessage + ")");
                // On failure no player is ever built. The error dialog's only button, and
                // cancelling the dialog, close the activity.
                showErrorDialog("連線異常", errorCode, errorMessage, "", null);
                hideProgressBar();
            }
        });

        // Creates the media-session singleton early. onResume activates it and onStop releases it.
        MediaSessionHandler.getInstance(this);
    }

    /**
     * The countdown is cancelled first, because its onFinish calls into lineupPlayer, which is
     * nulled just below. Then the player and stage views are released and nulled, and the
     * receivers are unregistered with failures only logged.
     */
    @Override
    protected void onDestroy() {
        stopped = true;
        Log.e(logTag, logTag + " onDestroy()");
        sleepTimer.cancel();
        if (lineupPlayer != null) {
            lineupPlayer.releasePlayer();
            lineupPlayer.removeAllViews();
            lineupPlayer = null;
        }
        if (stageLayout != null) {
            stageLayout.removeAllViews();
            stageLayout = null;
        }
        if (sessionHelper != null) {
            sessionHelper.unregister();
        }

        unregisterScreenReceiver();

        try {
            upgradeReceiver.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            Log.warn(logTag, logTag + " unregister channel upgrade Receiver fail :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.warn(logTag, logTag + " unregister channel upgrade Receiver fail :" + e.getMessage());
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * setIntent makes applyIntentExtras read the new extras. Only channelNumber,
     * firstDefaultChannelNumber or intent_extra_data_key trigger a switch, and only when a player
     * exists; before that, buildTVPlayer applies the stored intent itself. A new headend_id extra
     * is not applied to an existing player.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.e(logTag, logTag + " onNewIntent(" + intent + ")");

        boolean hasExtra = getIntent().hasExtra("channelNumber");
        boolean hasDataKey = getIntent().hasExtra("intent_extra_data_key");
        boolean hasDefault = intent.hasExtra("firstDefaultChannelNumber");
        if (hasExtra || hasDefault || hasDataKey) {
            if (lineupPlayer != null) {
                lineupPlayer.showLoading();
                lineupPlayer.requestFocus();
                applyIntentExtras();
            }
        }
    }

    /**
     * Marks the player's pending switch with whether the activity is finishing, and onResume
     * clears it. keepAliveOnPause is refreshed here for use in onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        keepAliveOnPause = DeviceModelChecker.isRecognitionAvailable(this);
        Log.e(logTag, logTag + " onPause(), isNotToKill=" + keepAliveOnPause);
        Log.e(logTag, logTag + " onPause(), isFinishing=" + isFinishing());

        AccountNoticesHandler.INSTANCE.hideNotice();

        AnalyticsSession.instance.reportPause();

        if (lineupPlayer != null) {
            lineupPlayer.markPendingSwitch(isFinishing());
        }
    }

    /**
     * Reactivates the media session with a listener whose callbacks do nothing. Once a player
     * exists, it also refreshes the analytics identity before starting tracking on API 21 and
     * above, and tracking errors are swallowed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(logTag, logTag + " onResume()");

        MediaSessionHandler.getInstance(this).setActive(true);
        MediaSessionHandler.getInstance(this).setListener(new MediaSessionHandler.PlaybackListener() {
            @Override
            public void play() {

            }

            @Override
            public void seekTo(long pos) {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStop() {

            }
        });

        if (lineupPlayer != null) {
            lineupPlayer.clearPendingSwitch();
            String puid = new PuidHandler(getApplicationContext()).getLocalPuid();
            AnalyticsSession session = AnalyticsSession.instance;
            session
                    .setPuid(puid)
                    .setDeviceFingerprint(DeviceIdentity.getDeviceFingerprint())
                    .setProjectPrefix(DeviceIdentity.getProjectPrefix())
                    .setProjectCode(DeviceIdentity.getProjectCode())
                    .setAppPackage(this.getApplication().getPackageName());

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    session.startTracking(getApplicationContext());
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Clears stopped so dialogs may show again, and performs the one reload requested by a
     * successful ticket check.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.e(logTag, logTag + " onStart()");
        stopped = false;

        if (reloadOnStart) {
            reloadOnStart = false;
            if (lineupPlayer != null) {
                lineupPlayer.reload();
            }
        }
    }

    /**
     * Releases the media session, and on API 26 and above records the current lineup as a
     * watch-next program before stopping playback. Unless a login or ticket reload is pending,
     * stopping closes the activity, so leaving the screen ends the session.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e(logTag, logTag + " onStop()");

        MediaSessionHandler.getInstance(this).setActive(false);
        MediaSessionHandler.getInstance(this).setListener(null);
        MediaSessionHandler.getInstance(this).release();

        if (lineupPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // The now-playing lineup and headend are read from the player, not from this
                // activity's headendId field. Both must be known, or no watch-next entry is
                // written.
                ChannelLineup program = lineupPlayer.getNowPlayingLineup();
                String headendId = lineupPlayer.getHeadendId();
                if (program != null && headendId != null) {
                    WatchNextProgramData params = new WatchNextProgramData(program, headendId);
                    params.isChannel = true;
                    WatchNextProgramManager manager = new WatchNextProgramManager();
                    manager.addProgram(this, params);
                }
            }
            lineupPlayer.stopPlayback(keepAliveOnPause);
            lineupPlayer.stopVideo();
            // Not finishing here keeps the player instance for onActivityResult or onStart to
            // resume or reload.
            if (!isFinishing() && !loginPending && !reloadOnStart) {
                finish();
            }
        }
    }

    /**
     * Builds the shared info dialog on the UI thread after dismissing any open one. An empty title
     * hides the title row. btnText becomes the body text, subtitle the subtitle, and btnMsg the
     * second button's label with listener attached. showCancel adds a first button labelled
     * cancelText that closes the activity, and Back or an outside touch also closes it.
     */
    public void showInfoDialog(final String title, final String subtitle, final String btnText, final String btnMsg, final View.OnClickListener listener, final String cancelText, final boolean showCancel, final boolean isDismiss) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissAllDialogs();
                // The check follows dismissAllDialogs, so a call made while stopped still clears
                // existing dialogs.
                if (stopped) {
                    Log.warn(logTag, logTag + " show dialog fail , because activity is on stop");
                    return;
                }
                infoDialog = new MessageDialog(ChannelActivity.this, null);
                if (title == null || title.equals("")) {
                    infoDialog.setTitleVisibility(View.GONE);
                } else {
                    infoDialog.setTitle(title);
                }
                if (btnText != null && !btnText.equals("")) {
                    infoDialog.setContentText(btnText);
                }
                if (subtitle != null && !subtitle.equals("")) {
                    infoDialog.setSubtitle(subtitle);
                }
                if (btnMsg != null && !btnMsg.equals("")) {
                    // isDismiss is passed through with the listener. Without a non-empty btnMsg
                    // there is no second button at all.
                    infoDialog.setSecondButtonWithDismiss(btnMsg, listener, isDismiss);
                    infoDialog.requestButtonFocus(1);
                }
                if (showCancel) {
                    infoDialog.setFirstButton(cancelText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            infoDialog.dismiss();
                            finish();
                        }
                    });
                }
                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                });
                infoDialog.setCancelable(true);
                infoDialog.setCanceledOnTouchOutside(true);
                infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        infoDialog.dismiss();
                        finish();
                    }
                });
                // Exceptions from show are printed, and infoDialog keeps the unshown dialog.
                try {
                    infoDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Always adds a 離開 cancel button that closes the activity. With an empty btnMsg, that is the
     * dialog's only button.
     */
    public void showErrorDialog(final String title, final String errCode, final String errMsg, final String btnMsg, final View.OnClickListener listener) {
        showInfoDialog(title, errCode, errMsg, btnMsg, listener, "離開", true, true);
    }

    /**
     * Returns Integer.MIN_VALUE when nothing is stored, which buildTVPlayer treats as no saved
     * choice.
     */
    public Integer getSavedDecoder(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(decoderPrefName, Context.MODE_PRIVATE);
        Integer decoder = prefs.getInt(decoderPrefKey, Integer.MIN_VALUE);
        return decoder;
    }

    /**
     * Returns BuildInfo.isCable(), and every login check here goes through it. When it is true,
     * onLoginRequired launches no login screen and result 13107 is left alone.
     */
    public boolean isAccountLoggedIn() {
        return BuildInfo.isCable();
    }

    /**
     * Appends one character per accepted key: digits as themselves, and D-pad up, down, left and
     * right as w, s, a and d. The range check relies on those four key codes being consecutive.
     * Any other key, or a key arriving when 12 characters are already held, stops recording and
     * returns false. For example, Enter then up, up, down gives wws.
     */
    private Boolean handleCheatCode(int keyCode) {
        if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && keySequence.length() < 12) ||
                (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT && keySequence.length() < 12)) {
            if (keyCode == KeyEvent.KEYCODE_0) {
                keySequence = keySequence + "0";
            } else if (keyCode == KeyEvent.KEYCODE_1) {
                keySequence = keySequence + "1";
            } else if (keyCode == KeyEvent.KEYCODE_2) {
                keySequence = keySequence + "2";
            } else if (keyCode == KeyEvent.KEYCODE_3) {
                keySequence = keySequence + "3";
            } else if (keyCode == KeyEvent.KEYCODE_4) {
                keySequence = keySequence + "4";
            } else if (keyCode == KeyEvent.KEYCODE_5) {
                keySequence = keySequence + "5";
            } else if (keyCode == KeyEvent.KEYCODE_6) {
                keySequence = keySequence + "6";
            } else if (keyCode == KeyEvent.KEYCODE_7) {
                keySequence = keySequence + "7";
            } else if (keyCode == KeyEvent.KEYCODE_8) {
                keySequence = keySequence + "8";
            } else if (keyCode == KeyEvent.KEYCODE_9) {
                keySequence = keySequence + "9";
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                keySequence = keySequence + "w";
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                keySequence = keySequence + "s";
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                keySequence = keySequence + "a";
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                keySequence = keySequence + "d";
            }
            return true;
        } else {
            keySequenceActive = false;
            return false;
        }
    }

    /**
     * Idle only once a download was requested and nothing is downloading.
     */
    private boolean isDownloadIdle() {
        boolean isDownloadQueueEmpty = EpgDatabaseManager.getInstance().isDownloadRequested();
        boolean isDownloading = EpgDatabaseManager.getInstance().isDownloading();
        if (!isDownloading && isDownloadQueueEmpty) {
            return true;
        } else {
            // Logged on each poll that is not idle, so a slow download can log up to 40 times per
            // build.
            Log.warn(logTag, logTag + " download is running");
        }
        return false;
    }

    /**
     * Runs a NetworkTester diagnosis and reports through callbacks. eventType 0 shows a fixed-code
     * connection error with the caller's message, but only when showDialog is true. Any other
     * event shows a system error built from the tester's code and reason, whose 確認 button closes
     * the screen.
     */
    private void checkInternetIssue(boolean showDialog, String errorCode, String errorMsg) {
        Log.debug(logTag, "checkInternetIssue");
        NetworkTester tester = new NetworkTester();
        tester.init(getApplicationContext(), MacAddressUtils.getDefaultInstance().getMacValue(), DeviceIdentity.getProjectCode(), DeviceInfoProvider.DeviceType.tv, new DeviceInfoProvider.Callback() {
            @Override
            public void onText(String jsonStr) {
                Log.e(logTag, "InternetTester: " + jsonStr);
            }

            @Override
            public void onEvent(int eventType, String errCode, String reason) {
                if (eventType == 0) {
                    if (showDialog) {
                        showErrorDialog("連線異常", "ERR0x0004000", errorMsg, "", null);
                    }
                } else {
                    final ServiceError serviceError = new ServiceError(ApiConnection.class, 2, reason, errCode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInfoDialog("系統異常", serviceError.getCode(), serviceError.getMessage(), "確認", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }, "", false, false);
                        }
                    });
                }
            }
        });
        tester.startTest();
    }

    /**
     * Dismisses whichever dialogs are showing and nulls both fields. Nulling sleepDialog is what
     * silences the still-running countdown, since both timer callbacks check it.
     */
    private void dismissAllDialogs() {
        if (sleepDialog != null) {
            if (sleepDialog.isShowing()) {
                sleepDialog.dismiss();
            }
            sleepDialog = null;
        }

        if (infoDialog != null) {
            if (infoDialog.isShowing()) {
                infoDialog.dismiss();
            }
            infoDialog = null;
        }
    }

    /**
     * A null or empty id builds at once with the current headendId. Otherwise the build waits for
     * the lookup: a GetHeadend payload with a headend replaces headendId, and any other payload or
     * a failure keeps the existing value. Every path ends in prepareBuildTVPlayer.
     */
    private void fetchAccountHeadend(String accountId) {
        if (accountId == null || accountId.isEmpty()) {
            prepareBuildTVPlayer();
            return;
        }

        AccountServiceDataParser.getInstance().getAccountHeadendIdWithDefaults(accountId, new DataCallback() {
            @Override
            public void Success(DataObject dataObject) {
                if (dataObject.getDataClass() == GetHeadend.class) {
                    GetHeadend headendInfo = (GetHeadend) dataObject.getData();
                    if (headendInfo != null && headendInfo.headend != null) {
                        headendId = headendInfo.headend.headend_id;
                        Log.debug(logTag, logTag + " getAccountHeadendIdUseDefaultParam defaultHeadendId: " + headendId);
                    }
                }
                prepareBuildTVPlayer();
            }

            @Override
            public void Fail(ServiceError serviceError) {
                prepareBuildTVPlayer();
            }
        });
    }

    private void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Any parse failure or missing handler activity is printed and ignored.
     */
    private void openUri(final String targetUri) {
        try {
            Uri intentUri = Uri.parse(targetUri);
            Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls on a background thread, not the UI thread: 100 ms, then up to 40 checks 200 ms apart,
     * about 8.1 s at most, before posting buildTVPlayer. The build happens even if the download
     * never goes idle. Each call starts its own thread, and a later build replaces the earlier
     * player.
     */
    private void prepareBuildTVPlayer() {
        Log.debug(logTag, logTag + " prepareBuildTVPlayer ");
        try {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Wait up to about 8 seconds for the EPG download to finish
                        Thread.sleep(100);
                        for (int i = 0; i < 40; i++) {
                            Log.debug(logTag, logTag + " prepareBuildTVPlayer checkEpgSqliteDownloadHandlerStatus: " + i);
                            if (isDownloadIdle()) {
                                break;
                            } else {
                                Thread.sleep(200);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                buildTVPlayer();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread. Checks connectivity, picks the headend and category, replaces any
     * existing player, configures decoders, volume and callbacks, and finally applies the intent's
     * channel extras. When offline it returns before touching any existing player.
     */
    private void buildTVPlayer() {
        Log.debug(logTag, logTag + " buildTVPlayer ");
        hideProgressBar();

        if (!NetworkHandler.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            String msg = "網路異常，請確認網路連線後再試，謝謝！";
            checkInternetIssue(true, "ERR0x0005500", msg);
            return;
        }
        // Headend precedence, lowest to highest: headendId from the account lookup or build
        // default, then the bundle's headend_id, then the second pipe-separated field of
        // intent_extra_data_key. For example, "12|H1" selects headend H1, and applyIntentExtras
        // later plays channel 12.
        String customHeadendId = headendId;
        String defaultCategoryId = "";

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String getHeadendId = bundle.getString("headend_id");
                if (getHeadendId != null && !getHeadendId.equalsIgnoreCase("")) {
                    customHeadendId = getHeadendId;
                }
                String getCategoryId = bundle.getString("init_category_id");
                if (getCategoryId != null && !getCategoryId.equalsIgnoreCase("")) {
                    defaultCategoryId = getCategoryId;
                }
            }
            if (intent.hasExtra("intent_extra_data_key")) {
                String booInfo = intent.getStringExtra("intent_extra_data_key");
                try {
                    // The pipe is escaped because split takes a regular expression. A null extra
                    // throws inside the try and is only printed.
                    String separator = "\\|";
                    String[] values = booInfo.split(separator);
                    Log.e(logTag, logTag + " onNewIntent channelNumber extra[0]:" + values[0]);
                    if (values.length > 1) {
                        Log.e(logTag, logTag + " onNewIntent channelNumber extra[1]:" + values[1]);
                        customHeadendId = values[1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The old player is released before the stage is cleared, and isFinishing is checked only
        // afterwards, so a finishing activity ends with no player.
        if (lineupPlayer != null) {
            TVPlayerSqliteClientNewLineup lineupPlayerRemove = lineupPlayer;
            lineupPlayerRemove.releasePlayer();
            lineupPlayer = null;
        }
        if (stageLayout != null) {
            stageLayout.removeAllViews();
        }
        if (isFinishing()) {
            return;
        }

        // Points the media session's activity at a deep link for this headend before the player
        // starts.
        updateNowPlayingNotification(customHeadendId);

        lineupPlayer = new TVPlayerSqliteClientNewLineup(this, null, customHeadendId, defaultCategoryId);
        stageLayout.addView(lineupPlayer);

        // Initial sleep-disable and debug flags come from AppPreferences.
        lineupPlayer.setDisableFourHoursCloseStreaming(AppPreferences.isChannelDisableSleepMode(getApplicationContext()));

        lineupPlayer.setDebugMode(AppPreferences.isChannelDebugMode(getApplicationContext()));

        int modelPriority = DeviceModelChecker.getModelPriority();
        lineupPlayer.setLineupDuration(modelPriority);

        // Purchases open the default purchase flow with the channel number in both product
        // positions and the isAccountLoggedIn result. Failures are printed.
        lineupPlayer.setOnIntentPurchaseListener(new TVPlayerSqliteClientNewLineup.IntentPurchaseListener() {
            @Override
            public void onIntentPurchase(String channelNumber) {
                try {
                    boolean isLogin = isAccountLoggedIn();

                    PurchaseIntents.startPurchaseDefault(ChannelActivity.this, channelNumber, "P", channelNumber, "", "channel", isLogin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // decoder_channel from the project config sets the menu default and decoder_vod the VOD
        // default. Without a project entity, both use 3.
        int defaultForMenu;
        int defaultForChannel;
        if (ProjectConfigHandler.getInstance().getProjectEntity() != null) {
            defaultForMenu = ProjectConfigHandler.getInstance().getProjectEntity().configure.decoder_channel;
            defaultForChannel = ProjectConfigHandler.getInstance().getProjectEntity().configure.decoder_vod;
            Log.e(logTag, "defaultDecoderChannel: " + defaultForMenu);
            Log.e(logTag, "defaultDecoderVod: " + defaultForChannel);
        } else {
            defaultForMenu = 3;
            defaultForChannel = 3;
        }

        UiModeManager uiManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        // Config values map 0→1, 1→2, 2→4, and 3→4 in television UI mode or 2 otherwise; anything
        // else gives 2. For example, decoder_channel 3 on a TV-mode device yields menu decoder 4.
        switch (defaultForMenu) {
            case 0:
                lineupPlayer.setDefaultDecoderForMenu(1);
                break;
            case 1:
                lineupPlayer.setDefaultDecoderForMenu(2);
                break;
            case 2:
                lineupPlayer.setDefaultDecoderForMenu(4);
                break;
            case 3:
                if (uiManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
                    Log.debug(logTag, "Running on a non-TV Device");
                    lineupPlayer.setDefaultDecoderForMenu(2);
                } else {
                    Log.debug(logTag, "Running on a TV Device");
                    lineupPlayer.setDefaultDecoderForMenu(4);
                }
                break;
            default:
                lineupPlayer.setDefaultDecoderForMenu(2);
        }
        String deviceModel = Build.MODEL;
        String deviceBrand = Build.BRAND;
        // Two listed device models force menu decoder 1 after the mapping, overriding the config.
        if (deviceModel.equalsIgnoreCase("BRAVIA 2015")
                || (deviceBrand.equalsIgnoreCase("MBX") && deviceModel.equalsIgnoreCase("Letv C1S"))) {
            lineupPlayer.setDefaultDecoderForMenu(1);
        }
        switch (defaultForChannel) {
            case 0:
                lineupPlayer.setDefaultDecoderForVod(1);
                break;
            case 1:
                lineupPlayer.setDefaultDecoderForVod(2);
                break;
            case 2:
                lineupPlayer.setDefaultDecoderForVod(4);
                break;
            case 3:
                if (uiManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
                    Log.debug(logTag, "Running on a non-TV Device");
                    lineupPlayer.setDefaultDecoderForVod(2);
                } else {
                    Log.debug(logTag, "Running on a TV Device");
                    lineupPlayer.setDefaultDecoderForVod(4);
                }
                break;
            default:
                lineupPlayer.setDefaultDecoderForVod(2);
        }

        // Project codes containing LTERG03 start with the volume set to 0.5625.
        if (DeviceIdentity.getProjectCode().indexOf("LTERG03") != -1) {
            lineupPlayer.setVolume(true, 0.5625f);
        }

        // A decoder saved in preferences wins. MIN_VALUE means none was saved, so the menu default
        // set just above is used.
        Integer savedDecoder = getSavedDecoder(ChannelActivity.this);
        if (savedDecoder != null && savedDecoder != Integer.MIN_VALUE) {
            lineupPlayer.setDecoder(savedDecoder);
        } else {
            lineupPlayer.setDecoder(lineupPlayer.getDefaultDecoderForMenu());
        }

        lineupPlayer.setConfigIsFullScreenMode(true);

        lineupPlayer.setOnBackKeyListener(new KeyEventListener() {
            @Override
            public void onKeyEvent(KeyEvent keyEvent) {
                showExitDialog();
            }
        });
        // onLoginRequired marks loginPending before launching, so the resulting onStop does not
        // finish this activity.
        lineupPlayer.setOnAccountEventListener(new AccountEventListener() {
            @Override
            public void onLoginRequired() {
                if (!isAccountLoggedIn()) {
                    loginPending = true;
                    LoginIntents.loginDefault(ChannelActivity.this);
                }
            }

            // Restarts the data service once per activity and reports the account event once per
            // intent, unless this screen was itself opened from that flow.
            @Override
            public void onAccountEvent() {
                if (!accountEventHandled) {
                    IntentLauncher.restartChannelDataService(getApplicationContext());
                    accountEventHandled = true;
                }

                if (!fromAccountEvent) {
                    fromAccountEvent = true;
                    reportAccountEvent();
                }
            }
        });

        // Both callbacks of this StateChecker show the sleep reminder, one with a 4-hour label and
        // one with an 8-hour label, and always return true.
        lineupPlayer.setOnFourHoursEventListener(new StateChecker() {
            @Override
            public boolean isReady() {
                String sleepFourTime = "4小時";
                showSleepDialog(sleepFourTime);
                return true;
            }

            @Override
            public boolean isPlaying() {
                String sleepEightTime = "8小時";
                showSleepDialog(sleepEightTime);
                return true;
            }
        });

        lineupPlayer.setOnGetMetaErrorListener(new MetaErrorListener() {
            @Override
            public void onMetaError(final String errorCode, final String errorMessage) {
                // Handled on the UI thread, with playback stopped before any dialog or retry.
                // Codes 42000040 and 42000087 show plain error dialogs, 42000026 and 42000076
                // force a re-login, and ERR0x0005500 runs a network test with no connection
                // dialog. All others restart the channel service and get one delayed rebuild.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.warn(logTag, logTag + " sammm onServiceError : " + errorCode + ", " + errorMessage);

                        lineupPlayer.stopVideo();

                        if (errorCode.equals("42000040")) {
                            showErrorDialog("系統提醒您", errorCode, errorMessage, "", null);
                        } else if (errorCode.equalsIgnoreCase("42000087")) {
                            showErrorDialog("連線異常", errorCode, errorMessage, "", null);
                        } else if (errorCode.equalsIgnoreCase("42000026") || errorCode.equalsIgnoreCase("42000076")) {
                            showInfoDialog("系統異常", errorCode, "系統資料異常，請重新登入後再試，若錯誤仍舊存在，請洽客服", "重新登入", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Re-login clears every stored account preference and the
                                    // in-memory account. Cable builds then reset the server check
                                    // time and close; others open the login screen with
                                    // loginPending set.
                                    SharedPreferences prefs = getSharedPreferences("account_info", MODE_PRIVATE);
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.clear();
                                    edit.commit();
                                    AccountSession.getInstance().setAccount(null);

                                    if (BuildInfo.isCable()) {
                                        InitHandler.getInstance().resetLastCheckTime();
                                        finish();
                                    } else {
                                        loginPending = true;
                                        LoginIntents.loginDefault(ChannelActivity.this);
                                    }
                                }
                            }, "", false, true);
                        } else if (errorCode.equalsIgnoreCase("ERR0x0005500")) {
                            checkInternetIssue(false, errorCode, errorMessage);
                        } else {
                            // The service intent is pinned to this package. Both API branches stop
                            // and then start it, and failures are printed.
                            Intent intentService = new Intent("com.normedex.channel_service");
                            try {
                                intentService.setPackage(getPackageName());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    stopService(intentService);
                                    startService(intentService);
                                } else {
                                    stopService(intentService);
                                    startService(intentService);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Retry building the player once before showing the error
                            if (!retryPending) {
                                // Set before posting, so a second generic error arriving during
                                // the delay shows the dialog.
                                retryPending = true;
                                if (lineupPlayer != null) {
                                    // The rebuild is posted 300 ms later through the player view,
                                    // and the return skips the dialog. prepareBuildTVPlayer then
                                    // releases this player and creates a new one.
                                    lineupPlayer.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            prepareBuildTVPlayer();
                                        }
                                    }, 300);
                                    return;
                                }
                            }

                            showErrorDialog("連線異常", errorCode, errorMessage, "", null);
                        }
                    }
                });
            }
        });

        // A buffering timeout triggers the network test without the connection dialog, so only a
        // tester failure shows anything.
        lineupPlayer.setOnVideoBufferingTimeoutToParent(new StringPairListener() {
            @Override
            public void onValuesSet(final String errCode, final String errMessage) {
                checkInternetIssue(false, errCode, errMessage);

            }
        });

        // The channel banner and the account notice appear and disappear together.
        lineupPlayer.setOnChannelBannerChangeListener(new BannerChangeListener() {
            @Override
            public void onBannerChanged(boolean show) {
                if (show) {
                    Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(ChannelActivity.this);
                    AccountNoticesHandler.INSTANCE.showNotice(ChannelActivity.this, account, "AndroidTV_channel_player_ValidTime", "");
                } else {
                    AccountNoticesHandler.INSTANCE.hideNotice();
                }
            }
        });

        // Metadata and playback-state updates pass -1 instead of the reported start time.
        lineupPlayer.setOnVideoStatusChangeListener(new EventReporter() {
            @Override
            public void onEventRecorded(String info, String lineup, Long startTime) {
                MediaSessionHandler.getInstance(ChannelActivity.this).updateMetadata(info, lineup, -1L);
            }

            @Override
            public void onCountChanged(int seconds, Long startTime) {
                MediaSessionHandler.getInstance(ChannelActivity.this).updatePlaybackState(seconds, -1L);
            }
        });

        // Focus goes to the new player so D-pad keys reach it once the intent extras start
        // playback.
        lineupPlayer.requestFocus();

        applyIntentExtras();
    }

    /**
     * On a successful ticket check, reloadOnStart is set before checkEvent. Leaving for any screen
     * it opens then does not finish this activity, and returning reloads the player. Cancel and
     * failure change nothing.
     */
    private void reportAccountEvent() {
        Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(ChannelActivity.this);
        TicketHandler.INSTANCE.checkTicketAvailable("accEventFromChannel", ChannelActivity.this, account, new TicketHandler.TicketCallback() {
            @Override
            public void onSuccess() {
                reloadOnStart = true;
                TicketHandler.INSTANCE.checkEvent("accEventFromChannel", ChannelActivity.this, account, false);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Pushes the current intent's extras into the player; both callers only reach it once a player
     * exists. The order is default channel, playlist, channelNumber, then intent_extra_data_key.
     * If both channelNumber and the data key are present, playChannel runs twice and the data
     * key's channel plays last. Missing EPG extras are passed as empty strings.
     */
    private void applyIntentExtras() {
        Intent intent = getIntent();
        boolean hasFrom = intent.hasExtra("from");
        boolean hasExtra = intent.hasExtra("channelNumber");
        boolean hasDefault = intent.hasExtra("firstDefaultChannelNumber");
        boolean hasPlaylist = intent.hasExtra("playlist");
        boolean hasDataKey = intent.hasExtra("intent_extra_data_key");
        boolean hasEpgIndex = intent.hasExtra("channelEpgIndex");
        boolean hasEpgContent = intent.hasExtra("channelEpgContent");

        Log.e(logTag, logTag + " onNewIntent hasExtra :" + hasExtra);

        // fromAccountEvent is recomputed for each intent, so reportAccountEvent can run again
        // after a new launch.
        fromAccountEvent = false;
        if (hasFrom) {
            String from = intent.getStringExtra("from");
            if (from != null && from.equalsIgnoreCase("accEventFromChannel")) {
                fromAccountEvent = true;
            }
        }

        String epgIndex = "";
        if (hasEpgIndex) {
            epgIndex = intent.getStringExtra("channelEpgIndex");
        }
        String epgContent = "";
        if (hasEpgContent) {
            epgContent = intent.getStringExtra("channelEpgContent");
        }

        // firstDefaultChannelNumber is handed to the player as its first-time default before any
        // explicit channel is played.
        if (hasDefault) {
            String defaultChannelNumer = intent.getStringExtra("firstDefaultChannelNumber");
            Log.e(logTag, logTag + " onNewIntent defaultChannelNumber :" + defaultChannelNumer);
            lineupPlayer.setFirstTimeDefaultChannelNumber(defaultChannelNumer);
        }

        if (hasPlaylist) {
            ArrayList<String> playlist = intent.getStringArrayListExtra("playlist");
            if (playlist != null) {
                lineupPlayer.setChannelPlaylist(playlist);
            }
        }

        if (hasExtra) {
            String channelNumber = intent.getStringExtra("channelNumber");
            Log.e(logTag, logTag + " onNewIntent channelNumber :" + channelNumber);
            lineupPlayer.playChannel(channelNumber, epgIndex, epgContent);
        }

        if (hasDataKey) {
            String getBooInfo = intent.getStringExtra("intent_extra_data_key");
            try {
                String separator = "\\|";
                String[] values = getBooInfo.split(separator);
                Log.e(logTag, logTag + " onNewIntent channelNumber extra[0]:" + values[0]);
                if (values.length > 1) {
                    Log.e(logTag, logTag + " onNewIntent channelNumber extra[1]:" + values[1]);
                }
                // Only the first field picks the channel here. The second field was already used
                // as the headend by buildTVPlayer.
                lineupPlayer.playChannel(values[0], epgIndex, epgContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy. Registration failures are printed.
     */
    private void registerScreenReceiver() {
        try {
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, screenFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions such as unregistering a receiver that was never registered are printed and
     * ignored.
     */
    private void unregisterScreenReceiver() {
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a VIEW deep link from the build's intent scheme with the [headend_id] token replaced,
     * restricted to this package and flagged to start a new task or clear the top. FLAG_ONE_SHOT
     * lets it fire once, and from API 31 a mutability flag must be given, so FLAG_MUTABLE is
     * added. The media session uses it as its session activity.
     */
    private void updateNowPlayingNotification(String headendId) {
        String schemeUri = BuildInfo.getIntentScheme() + "://tvapp.example/app/tv?view=channel&headend_id=[headend_id]";
        schemeUri = schemeUri.replace("[headend_id]", headendId);
        Uri base = Uri.parse(schemeUri);
        Intent notifyIntent = new Intent(Intent.ACTION_VIEW, base);
        notifyIntent.setPackage(getPackageName());
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, flags);
        MediaSessionHandler.getInstance(this).setSessionActivity(notifyPendingIntent);
    }

    /**
     * Shows the exit confirmation on the UI thread after clearing other dialogs. Continue only
     * hides the account notice and the dialogs, and confirm also finishes. Back-cancelling just
     * hides the notice and leaves playback running. The exit-specific notice is shown when the
     * dialog appears.
     */
    private void showExitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissAllDialogs();
                if (stopped) {
                    Log.warn(logTag, logTag + " show dialog fail , because activity is on stop");
                    return;
                }
                infoDialog = new MessageDialog(ChannelActivity.this, null);
                infoDialog.setTitle("您確定要離開頻道嗎？");
                infoDialog.setFirstButton("繼續播放", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AccountNoticesHandler.INSTANCE.hideNotice();
                        dismissAllDialogs();
                    }
                });
                infoDialog.setSecondButton("確認離開", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountNoticesHandler.INSTANCE.hideNotice();
                        infoDialog.dismiss();
                        dismissAllDialogs();
                        finish();
                    }
                });
                infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AccountNoticesHandler.INSTANCE.hideNotice();
                    }
                });
                infoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(ChannelActivity.this);
                        AccountNoticesHandler.INSTANCE.showNotice(ChannelActivity.this, account, "AndroidTV_channel_playerexit_ValidTime", "");
                    }
                });
                infoDialog.showExtraLayout();
                infoDialog.show();
            }
        });
    }

    private void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the player's four- and eight-hour callbacks. Existing dialogs are cleared and
     * the timeout flag is reset first, and while stopped nothing else happens. With the disable
     * flag set, playback resumes at once. Otherwise a non-cancellable reminder opens and the
     * three-minute sleepTimer starts.
     */
    private void showSleepDialog(String sleepTime) {
        dismissAllDialogs();
        sleepTimedOut = false;
        if (stopped) {
            return;
        }
        if (lineupPlayer.getDisableFourHoursCloseStreaming()) {
            lineupPlayer.resumePlayback(true);
        } else {
            sleepDialog = new SleepTimerDialog(ChannelActivity.this);
            sleepDialog.setSleepTimeLabel(sleepTime);
            sleepDialog.setTitle("貼心叮嚀");
            sleepDialog.setCountdownText(sleepMessage);
            sleepDialog.setButtonText("確認");
            sleepDialog.setHintText("倒數 3分00秒");
            sleepDialog.setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After expiry the button only closes the screen. Before expiry, playback
                    // resumes and nulling sleepDialog makes the still-running countdown do
                    // nothing.
                    if (sleepTimedOut) {
                        sleepDialog.dismiss();
                        finish();
                    } else {
                        lineupPlayer.resumePlayback(false);
                        sleepDialog.dismiss();
                        sleepDialog = null;
                    }
                }
            });

            sleepDialog.setCancelable(false);
            try {
                sleepDialog.show();
                // The countdown starts only if show did not throw.
                sleepTimer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Injects a full down and up press of keyCode on a new thread, because Instrumentation's
     * synchronous key methods cannot run on the main thread. The key arrives back through
     * dispatchKeyEvent, and failures are logged.
     */
    public static void sendKeyEvent(final int keyCode) {
        new Thread() {

            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    Log.warn("Exception when sendKeyDownUpSync", e.toString());
                }
            }
        }.start();
    }

    /**
     * Screen on is ignored. Screen off kills this app's whole process at once, so onStop and
     * onDestroy do not run afterwards.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {

                } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {

                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }
    }
}

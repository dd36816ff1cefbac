/*
 * Plays a list of free videos full screen and hands the index of the last item back to the caller.
 * onCreate checks the network, binds views, picks a decoder and wires the MultiPlayer listeners,
 * then loadContent fetches the list. The success callback selects the item matching the intent's
 * assetId and reaches loadVideoRunnable through showCurrentContent and buildVideoUrl. Player
 * status callbacks drive the info panels, status overlay, loading bar and a 30 second buffering
 * timeout, all through one shared handler. dispatchKeyEvent turns remote keys into item changes,
 * play and pause, seeks, colour-key actions and hidden digit codes, and most exits go through
 * finishWithResult.
 */
package com.js.litv.freevideo;

import android.app.Instrumentation;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;

import com.js.litv.freevideo.platform.device.DeviceBehavior;
import com.js.litv.freevideo.ui.listener.FreeVideoListener;
import com.js.litv.home.R;
import com.normedex.lib.common.keys.KeyMapping;
import com.normedex.lib.data.FreeVideoApi;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.freevideo.GetLegacyContent;
import com.normedex.lib.data.freevideo.object.FreeVideoContentData;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.KeyConfig;
import com.normedex.lib.utils.DeviceIdLoader;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.SleepTimerDialog;
import com.normedex.lib.view.MessageDialog;

import app.config2.DataObject;
import app.config2.ProjectConfigHandler;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.session2.NetworkChecker;
import display.DisplayActivity;
import ui.player.PlayerProgressBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * State is shared between the player callbacks, the posted runnables and key handling. Pending
 * hides and loads are removed with removeCallbacks before they are posted again, so only the
 * latest request of each kind runs.
 */
public class NewPlayer extends DisplayActivity {

    private final String logTag = "FreeVideo (Player)";
    private MultiPlayer player = null;
    /**
     * Last playback position in milliseconds. positionListener writes it at normal speed,
     * seekListener writes it during trick play, and the seek bar writes it on release.
     */
    private long position = 0;
    /**
     * First seven characters of the project code, passed to the player with setProjectNum. The
     * code must be at least seven characters long, or substring throws while the activity is being
     * constructed.
     */
    private final String projectCode = DeviceIdentity.getProjectCode().substring(0, 7);
    /**
     * Index into contents of the item now playing. It is set from the assetId match, moved by the
     * up and down keys and by completion, and returned as lastContentIndex.
     */
    private int currentIndex = 0;

    /**
     * showInfoPanel shows the short panel when the item's trimmed description is empty and the
     * long panel otherwise, and posts a hide for the other one.
     */
    private FrameLayout shortInfoPanel = null;
    private FrameLayout longInfoPanel = null;

    private TextView shortTitleText = null;
    private TextView longTitleText = null;
    private TextView longDescriptionText = null;

    private LinearLayout statusLayout = null;
    private ImageView statusIcon = null;
    private TextView speedText = null;
    /**
     * Outline copy of speedText. bindViews switches its paint to a 3 px stroke, and both views are
     * always given the same text.
     */
    private TextView speedShadowText = null;

    /**
     * Both clocks use "hh:mm" for the 12-hour and the 24-hour setting, so the system setting does
     * not change the format.
     */
    private TextClock shortClock = null;
    private TextClock longClock = null;

    private Calendar calendar = null;

    private TextView shortRedText;
    private TextView shortGreenText;
    private TextView shortYellowText;
    private TextView shortBlueText;
    private TextView longRedText;
    private TextView longGreenText;
    private TextView longYellowText;
    private TextView longBlueText;

    private ImageView shortRedIcon;
    private ImageView shortGreenIcon;
    private ImageView shortYellowIcon;
    private ImageView shortBlueIcon;
    private ImageView longRedIcon;
    private ImageView longGreenIcon;
    private ImageView longYellowIcon;
    private ImageView longBlueIcon;

    public String sourceTag = "";
    public String sourceName = "";
    public String sourceId = "";

    private ProgressBar loadingBar = null;
    /**
     * A single progress view, built in code, that attachTo moves between the short and long
     * progress layouts whenever a panel is shown.
     */
    private PlayerProgressBarView controlPanel = null;
    private LinearLayout shortProgressLayout = null;
    private LinearLayout longProgressLayout = null;
    private Context context = null;

    FreeVideoListener legacyBridge = null;
    /**
     * Null until contentCallback succeeds, which is why key handling and showInfoPanel check it
     * first.
     */
    public ArrayList<FreeVideoContentData> contents;
    public ArrayList<FreeVideoContentData> pendingContents;
    private SourceOffReceiver sourceOffReceiver = null;
    /**
     * True for 300 ms after each D-pad seek press. While it is set, statusListener shows no speed
     * text.
     */
    private boolean keySeeking = false;
    /**
     * Written by buildVideoUrl and read by loadVideoRunnable when the delayed load runs.
     */
    private String videoUrl = "";

    private MessageDialog networkDialog = null;
    private MessageDialog errorDialog = null;
    /**
     * Read from the isWidgetLaunch extra. When it is true, the end of a video finishes the
     * activity instead of moving to the next item.
     */
    boolean widgetLaunch = false;
    /**
     * Set when the buffering timeout dialog appears. While it is true, dispatchKeyEvent swallows
     * every key except mute, volume and TV input. It is cleared when playback reports start or
     * when the dialog button is pressed.
     */
    boolean networkErrorShown = false;
    /**
     * Set when MENU is turned into an injected red key, so that the injected red event goes once
     * to the default handling instead of rewinding.
     */
    boolean suppressKey = false;
    private SleepTimerDialog countdownDialog = null;

    private LinearLayout longRcuContainer = null;
    private LinearLayout shortRcuContainer = null;
    /**
     * Built from the full project code in onCreate. Its key profile decides whether the red and
     * green key groups are handled here.
     */
    private KeyConfig keyConfig = null;

    private final View.OnClickListener colorButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            int keyCode;
            // Each colour matches its text or icon in either panel. Red, green and blue are
            // injected as `KEYCODE_PROG_RED`, `KEYCODE_PROG_GREEN` and `KEYCODE_PROG_BLUE`
            // so they take the same path as remote keys. Other views are ignored.
            if (view.getId() != NewPlayer.this.shortRedText.getId() && view.getId() != NewPlayer.this.longRedText.getId() && view.getId() != NewPlayer.this.shortRedIcon.getId() && view.getId() != NewPlayer.this.longRedIcon.getId()) {
                if (view.getId() != NewPlayer.this.shortGreenText.getId() && view.getId() != NewPlayer.this.longGreenText.getId() && view.getId() != NewPlayer.this.shortGreenIcon.getId() && view.getId() != NewPlayer.this.longGreenIcon.getId()) {
                    if (view.getId() != NewPlayer.this.shortYellowText.getId() && view.getId() != NewPlayer.this.longYellowText.getId() && view.getId() != NewPlayer.this.shortYellowIcon.getId() && view.getId() != NewPlayer.this.longYellowIcon.getId()) {
                        if (view.getId() == NewPlayer.this.shortBlueText.getId() || view.getId() == NewPlayer.this.longBlueText.getId() || view.getId() == NewPlayer.this.shortBlueIcon.getId() || view.getId() == NewPlayer.this.longBlueIcon.getId()) {
                            keyCode = KeyEvent.KEYCODE_PROG_BLUE;
                        } else {
                            return;
                        }
                    } else {
                        // Yellow starts playback directly rather than injecting a key. Tapping it
                        // therefore never pauses, unlike the yellow remote key, which toggles.
                        NewPlayer.this.player.start();
                        return;
                    }
                } else {
                    keyCode = KeyEvent.KEYCODE_PROG_GREEN;
                }
            } else {
                keyCode = KeyEvent.KEYCODE_PROG_RED;
            }
            // sendKey injects on a background thread, so the key reaches dispatchKeyEvent later,
            // after this click has returned.
            NewPlayer.sendKey(keyCode);
        }
    };

    /**
     * Fail shows the error and finishes without a result. Success stores the list and starts
     * playback at the requested item.
     */
    private final DataCallback contentCallback = new DataCallback() {
        public void Fail(ServiceError errorCode) {
            NewPlayer.this.showErrorDialog(true, errorCode, new View.OnClickListener() {
                public void onClick(View view) {
                    NewPlayer.this.finish();
                }
            });
        }

        public void Success(DataObject responses) {
            // Cancelling first makes start run the two-hour idle count from the beginning each
            // time a list arrives.
            NewPlayer.this.idleTimer.cancel();
            NewPlayer.this.idleTimer.start();
            GetLegacyContent legacyData = (GetLegacyContent) responses.getData();
            // The intent must carry assetId; a null value makes the equals call below throw.
            String assetId = NewPlayer.this.getIntent().getStringExtra("assetId");
            NewPlayer.this.widgetLaunch = NewPlayer.this.getIntent().getBooleanExtra("isWidgetLaunch", false);
            NewPlayer.this.contents = legacyData.result;
            // The loop has no break, so with duplicate asset ids the last match wins, and with no
            // match currentIndex keeps the 0 set in onCreate. Example: ids [a, b, a] with assetId
            // a give index 2.
            for (int i = 0; i < NewPlayer.this.contents.size(); i++) {
                String contentAssetId = NewPlayer.this.contents.get(i).asset_id;
                if (assetId.equals(contentAssetId)) {
                    NewPlayer.this.currentIndex = i;
                }
            }
            // Posting queues showCurrentContent on the handler's thread instead of running it
            // inside the data callback.
            NewPlayer.this.handler.post(NewPlayer.this.playCurrentRunnable);
        }
    };

    /**
     * Posted 300 ms after buildVideoUrl and removed before every repost. Pressing up three times
     * quickly therefore loads only the third item's URL.
     */
    private Runnable loadVideoRunnable = new Runnable() {
        public void run() {
            NewPlayer.this.player.setVideoUrl(NewPlayer.this.videoUrl, true);
            NewPlayer.this.player.start();
            NewPlayer.this.loadingBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Applies only at normal speed. During fast-forward or rewind, seekListener updates the
     * position instead, so progress comes from one listener at a time.
     */
    private MultiPlayer.OnPositionChangeListener positionListener = new MultiPlayer.OnPositionChangeListener() {
        @Override
        public void onPositionChange(Long currentPosition) {
            if (NewPlayer.this.player.getSpeed() == 1.0f) {
                NewPlayer.this.position = currentPosition;
                NewPlayer.this.updateProgress(currentPosition);
            }
        }
    };

    // MultiPlayer's setters take these listener types crosswise: setOnCompletionListener a
    // PrepareListener, setOnPreparedListener a CompletionListener, setOnErrorListener an InfoListener.
    private PlayerControl.PrepareListener completionListener = new PlayerControl.PrepareListener() {
        // At the end of a video, outside a widget launch, an item with a next index advances and
        // plays it. The last item, or any item in a widget launch, finishes with a result.
        // Example: with three items, index 1 moves to 2, while index 2 finishes.
        @Override
        public void onPrepared(MultiPlayer pc, int what) {
            if (!NewPlayer.this.widgetLaunch) {
                if (NewPlayer.this.currentIndex < NewPlayer.this.contents.size() - 1) {
                    NewPlayer.this.currentIndex++;
                    NewPlayer.this.showCurrentContent();
                    return;
                } else if (NewPlayer.this.currentIndex < NewPlayer.this.contents.size() - 1) {
                    return;
                }
            }
            NewPlayer.this.finishWithResult();
        }
    };

    private PlayerControl.CompletionListener preparedListener = new PlayerControl.CompletionListener() {
        // Once the media is ready, hides the loading bar, cancels pending panel hides, hides the
        // long panel on the next handler turn while leaving the short panel as it is, and fills in
        // the total duration.
        @Override
        public void onCompletion(MultiPlayer pc, int duration) {
            NewPlayer.this.loadingBar.setVisibility(View.INVISIBLE);
            NewPlayer.this.handler.removeCallbacks(NewPlayer.this.hideShortPanelRunnable);
            NewPlayer.this.handler.removeCallbacks(NewPlayer.this.hideLongPanelRunnable);
            NewPlayer.this.handler.post(NewPlayer.this.hideLongPanelRunnable);
            NewPlayer.this.updateDuration();
        }
    };

    private PlayerControl.InfoListener errorListener = new PlayerControl.InfoListener() {
        // Stops the player, logging any exception from stop, then shows the dialog with the extra
        // and secondary codes. Returning true reports the error as handled.
        @Override
        public boolean onInfo2(int what, int extra, int secondErrorCode) {
            try {
                NewPlayer.this.player.stop();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            NewPlayer.this.showPlaybackError(extra, secondErrorCode);
            return true;
        }
    };

    private MultiPlayer.OnSeekToPositionListener seekListener = new MultiPlayer.OnSeekToPositionListener() {
        // Complements positionListener by applying positions only while the speed is not 1.0, that
        // is, during trick play.
        @Override
        public void onSeekToPosition(Long currentPosition) {
            if (NewPlayer.this.player.getSpeed() != 1.0f) {
                NewPlayer.this.position = currentPosition;
                NewPlayer.this.updateProgress(currentPosition);
            }
        }
    };

    private MultiPlayer.OnStatusChangeListener statusListener = new MultiPlayer.OnStatusChangeListener() {
        // Maps each status string, compared case-insensitively, to UI changes. Statuses not listed
        // here change nothing.
        @Override
        public void onStatusChange(String status) {
            boolean hiddenPanels;
            // For trick-play statuses, pending hides are cancelled so the panel and overlay stay
            // up for the whole seek, and a panel is shown if both are hidden.
            if (status.equalsIgnoreCase("backward") || status.equalsIgnoreCase("pressFastForward") || status.equalsIgnoreCase("fastForward") || status.equalsIgnoreCase("pressBackward")) {
                NewPlayer.this.handler.removeCallbacks(NewPlayer.this.hideShortPanelRunnable);
                NewPlayer.this.handler.removeCallbacks(NewPlayer.this.hideLongPanelRunnable);
                NewPlayer.this.handler.removeCallbacks(NewPlayer.this.hideStatusRunnable);
                hiddenPanels = (NewPlayer.this.shortInfoPanel.getVisibility() == View.INVISIBLE && NewPlayer.this.longInfoPanel.getVisibility() == View.INVISIBLE);
                if (hiddenPanels == true) {
                    NewPlayer.this.showInfoPanel();
                }
                if (status.equalsIgnoreCase("fastForward") || status.equalsIgnoreCase("pressFastForward")) {
                    NewPlayer.this.statusIcon.setImageResource(R.drawable.icon_forward);
                } else if (status.equalsIgnoreCase("backward") || status.equalsIgnoreCase("pressBackward")) {
                    NewPlayer.this.statusIcon.setImageResource(R.drawable.icon_backward);
                }
                float speed = NewPlayer.this.player.getSpeed();
                // Positive speeds show as float text, so 2.0 becomes "2.0X". During D-pad
                // stepping, or at a speed of zero or below, the speed text is blank.
                if (speed > 0.0F && !NewPlayer.this.keySeeking) {
                    NewPlayer.this.speedText.setText(speed + "X");
                    NewPlayer.this.speedShadowText.setText(speed + "X");
                } else if (speed <= 0.0F || NewPlayer.this.keySeeking) {
                    NewPlayer.this.speedText.setText("");
                    NewPlayer.this.speedShadowText.setText("");
                }
                NewPlayer.this.statusLayout.setVisibility(View.VISIBLE);
            } else if (status.equalsIgnoreCase("start") || status.equalsIgnoreCase("pause") || status.equalsIgnoreCase("stop")) {
                NewPlayer.this.loadingBar.setVisibility(View.INVISIBLE);
                NewPlayer.this.handler.removeCallbacks(NewPlayer.this.networkTimeoutRunnable);
                NewPlayer.this.handler.removeCallbacks(NewPlayer.this.hideShortPanelRunnable);
                NewPlayer.this.handler.removeCallbacks(NewPlayer.this.hideLongPanelRunnable);
                NewPlayer.this.handler.removeCallbacks(NewPlayer.this.hideStatusRunnable);
                if (status.equalsIgnoreCase("start")) {
                    // Starting playback clears dialogs and the network flag and hides whichever
                    // panel is up. With both panels hidden it still posts the short hide, which
                    // changes nothing visible.
                    NewPlayer.this.dismissDialogs();
                    NewPlayer.this.networkErrorShown = false;
                    if (NewPlayer.this.shortInfoPanel.getVisibility() == View.VISIBLE) {
                        NewPlayer.this.handler.post(NewPlayer.this.hideShortPanelRunnable);
                    } else if (NewPlayer.this.longInfoPanel.getVisibility() == View.VISIBLE) {
                        NewPlayer.this.handler.post(NewPlayer.this.hideLongPanelRunnable);
                    } else if (NewPlayer.this.shortInfoPanel.getVisibility() == View.INVISIBLE && NewPlayer.this.longInfoPanel.getVisibility() == View.INVISIBLE) {
                        NewPlayer.this.handler.post(NewPlayer.this.hideShortPanelRunnable);
                    }
                } else if (status.equalsIgnoreCase("pause")) {
                    if (NewPlayer.this.shortInfoPanel.getVisibility() == View.INVISIBLE && NewPlayer.this.longInfoPanel.getVisibility() == View.INVISIBLE) {
                        NewPlayer.this.showInfoPanel();
                    }
                } else if (status.equalsIgnoreCase("stop") && NewPlayer.this.shortInfoPanel.getVisibility() == View.INVISIBLE && NewPlayer.this.longInfoPanel.getVisibility() == View.INVISIBLE) {
                    NewPlayer.this.showInfoPanel();
                }
                if (status.equalsIgnoreCase("start")) {
                    NewPlayer.this.statusIcon.setImageResource(R.drawable.icon_play);
                } else if (status.equalsIgnoreCase("pause")) {
                    NewPlayer.this.statusIcon.setImageResource(R.drawable.icon_pause);
                } else if (status.equalsIgnoreCase("stop")) {
                    NewPlayer.this.statusIcon.setImageResource(R.drawable.icon_stop);
                }
                NewPlayer.this.speedText.setText("");
                NewPlayer.this.speedShadowText.setText("");
                NewPlayer.this.statusLayout.setVisibility(View.VISIBLE);
                // The hides posted above have not run yet, so a panel that was visible still
                // counts here. With no panel visible, the overlay stays up with no hide scheduled.
                if (NewPlayer.this.isAnyPanelVisible() == false) {
                    return;
                }
                // A pause keeps the overlay until the next status arrives; start and stop hide it
                // after 5 seconds.
                if (status.equalsIgnoreCase("pause")) {
                    NewPlayer.this.handler.removeCallbacks(NewPlayer.this.hideStatusRunnable);
                }  else {
                    NewPlayer.this.handler.postDelayed(NewPlayer.this.hideStatusRunnable, 5000L);
                }
            } else if (status.equalsIgnoreCase("bufferingStart")) {
                // Each buffering start restarts the 30 second timeout. It fires only if no
                // bufferEnd, start, pause or stop arrives in that time.
                NewPlayer.this.loadingBar.setVisibility(View.VISIBLE);
                NewPlayer.this.handler.removeCallbacks(NewPlayer.this.networkTimeoutRunnable);
                NewPlayer.this.handler.postDelayed(NewPlayer.this.networkTimeoutRunnable, 30000L);
            } else if (status.equalsIgnoreCase("bufferEnd")) {
                NewPlayer.this.dismissDialogs();
                NewPlayer.this.loadingBar.setVisibility(View.INVISIBLE);
                NewPlayer.this.handler.removeCallbacks(NewPlayer.this.networkTimeoutRunnable);
            } else if (status.equalsIgnoreCase("seekTo")) {
                // A finished seek hides the overlay at once.
                NewPlayer.this.handler.post(NewPlayer.this.hideStatusRunnable);
            } else if (!status.equalsIgnoreCase("onErrorRetry") && status.equalsIgnoreCase("prepared")) {
                NewPlayer.this.dismissDialogs();
            }
        }
    };

    private Runnable hideStatusRunnable = new Runnable() {
        public void run() {
            NewPlayer.this.statusLayout.setVisibility(View.INVISIBLE);
        }
    };

    private Runnable playCurrentRunnable = new Runnable() {
        public void run() {
            NewPlayer.this.showCurrentContent();
        }
    };

    /**
     * These hides are posted and removed by object identity, so removeCallbacks cancels only them
     * and no other queued work.
     */
    private Runnable hideShortPanelRunnable = new Runnable() {
        public void run() {
            NewPlayer.this.shortInfoPanel.setVisibility(View.INVISIBLE);
        }
    };

    private Runnable hideLongPanelRunnable = new Runnable() {
        public void run() {
            NewPlayer.this.longInfoPanel.setVisibility(View.INVISIBLE);
        }
    };

    private Runnable networkTimeoutRunnable = new Runnable() {
        // Runs 30 seconds after buffering began without recovering. It sets networkErrorShown
        // first so keys are blocked, replaces any open dialog, and shows one that cannot be
        // cancelled; its button finishes with a result.
        public void run() {
            NewPlayer.this.networkErrorShown = true;
            NewPlayer.this.dismissDialogs();
            NewPlayer.this.networkDialog = new MessageDialog(NewPlayer.this, null);
            NewPlayer.this.networkDialog.setContentText("網路連線逾時");
            NewPlayer.this.networkDialog.setFirstButton("確定", new View.OnClickListener() {
                public void onClick(View view) {
                    if (NewPlayer.this.errorDialog != null) {
                        NewPlayer.this.errorDialog.dismiss();
                        NewPlayer.this.errorDialog = null;
                    }
                    NewPlayer.this.finishWithResult();
                    NewPlayer.this.networkErrorShown = false;
                }
            });
            NewPlayer.this.networkDialog.setCancelable(false);
            NewPlayer.this.networkDialog.setCanceledOnTouchOutside(false);
            NewPlayer.this.networkDialog.show();
        }
    };

    /**
     * Created during construction with the no-argument constructor, so it uses that thread's
     * Looper. Every runnable in this class is queued on it.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };

    private final View.OnClickListener countdownConfirmListener = new View.OnClickListener() {
        // The OK action of the countdown dialog stops the 30 second countdown, dismisses the
        // dialog and restarts the full two-hour idle timer.
        public void onClick(View view) {
            NewPlayer.this.countdownTimer.cancel();
            NewPlayer.this.idleTimer.cancel();
            if (NewPlayer.this.countdownDialog != null) {
                NewPlayer.this.countdownDialog.dismiss();
            }
            NewPlayer.this.idleTimer.start();
        }
    };

    /**
     * Ticks once a second for 30 seconds, and onTick shows the whole seconds left, so 29999 ms
     * shows as 29. On finish, the activity ends only if a countdown dialog exists.
     */
    public CountDownTimer countdownTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onFinish() {
            if (NewPlayer.this.countdownDialog != null) {
                NewPlayer.this.countdownDialog.dismiss();
                NewPlayer.this.finishWithResult();
            }
        }

        @Override
        public void onTick(long time) {
            if (NewPlayer.this.countdownDialog != null) {
                NewPlayer.this.countdownDialog.setHintText("倒數" + (time / 1000) + "秒");
            }
        }
    };

    /**
     * 7,200,000 ms is two hours, and ticks do nothing. The timer starts when the list arrives and
     * after each countdown confirmation; key presses do not reset it.
     */
    public CountDownTimer idleTimer = new CountDownTimer(7200000, 1000) {
        @Override
        public void onFinish() {
            NewPlayer.this.showCountdown();
        }

        @Override
        public void onTick(long time) {
        }
    };

    /**
     * Clears keySeeking. handleSeekKey reposts this runnable on every press.
     */
    private Runnable resetSeekRunnable = new Runnable() {
        public void run() {
            NewPlayer.this.keySeeking = false;
        }
    };

    /**
     * Hidden code entry: a 0 or 9 press starts it, handlePinDigit appends further digits, and
     * dispatchKeyEvent checks the collected string after each digit.
     */
    private Boolean pinEntryActive = false;
    private String pinInput = "";

    /**
     * Converts milliseconds to "hh:mm:ss" using whole seconds; ms holds the seconds and ss the
     * minutes. Example: 3,725,000 ms is 3725 s, which gives 05 s, 02 min and 1 h, so "01:02:05".
     * Each part is padded only when it has one digit, and hours are not wrapped, so 100 hours
     * prints as "100:00:00".
     */
    private String formatTime(long currentPosition) {
        long tempSecond = currentPosition / 1000;
        String ms = "" + (tempSecond % 60);
        String ss = "" + ((tempSecond / 60) % 60);
        String hh = "" + (tempSecond / 3600);
        if (ms.length() == 1) {
            ms = "0" + ms;
        }
        if (ss.length() == 1) {
            ss = "0" + ss;
        }
        if (hh.length() == 1) {
            hh = "0" + hh;
        }
        return hh + ":" + ss + ":" + ms;
    }

    /**
     * Needs setContentView to have run first, because every lookup reads the inflated layout. When
     * FreeVideo.isMacValid() is false, both colour-key containers are hidden.
     */
    private void bindViews() {
        longRcuContainer = (LinearLayout) findViewById(R.id.long_video_display_layout_rcu_container);
        shortRcuContainer = (LinearLayout) findViewById(R.id.short_video_display_layout_rcu_container);
        if (FreeVideo.isMacValid() != true) {
            longRcuContainer.setVisibility(View.INVISIBLE);
            shortRcuContainer.setVisibility(View.INVISIBLE);
        }
        controlPanel = new PlayerProgressBarView(this);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar_a);
        player = (MultiPlayer) findViewById(R.id.multi_player);
        statusLayout = (LinearLayout) findViewById(R.id.video_display_layout_status);
        statusIcon = (ImageView) findViewById(R.id.video_display_iv_status_icon);
        speedText = (TextView) findViewById(R.id.video_display_tv_speed);
        speedShadowText = (TextView) findViewById(R.id.video_display_tv_speed_bg);
        shortInfoPanel = (FrameLayout) findViewById(R.id.info_panel_short);
        shortTitleText = (TextView) findViewById(R.id.short_video_display_tv_subject_title);
        longInfoPanel = (FrameLayout) findViewById(R.id.info_panel_long);
        longTitleText = (TextView) findViewById(R.id.long_video_display_tv_subject_title);
        longDescriptionText = (TextView) findViewById(R.id.long_video_display_tv_subject_description);
        // The stroke paint draws the shadow text as a 3 px outline behind speedText.
        Paint shadowPaint = speedShadowText.getPaint();
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(3.0f);
        shortProgressLayout = (LinearLayout) findViewById(R.id.short_video_display_progress_bar_layout);
        longProgressLayout = (LinearLayout) findViewById(R.id.long_video_display_progress_bar_layout);
        shortClock = (TextClock) findViewById(R.id.short_video_time);
        longClock = (TextClock) findViewById(R.id.long_video_time);
        shortClock.setFormat24Hour("hh:mm");
        shortClock.setFormat12Hour("hh:mm");
        longClock.setFormat24Hour("hh:mm");
        longClock.setFormat12Hour("hh:mm");
        bindColorButtons();
    }

    /**
     * Instrumentation's synchronous key injection cannot run on the main thread, so a new thread
     * sends the down and up pair. Failures are only logged.
     */
    public static void sendKey(final int keyCode) {
        new Thread() {
            public void run() {
                try {
                    new Instrumentation().sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    Log.error("Exception when sendKeyDownUpSync", e.toString());
                }
            }
        }.start();
    }

    /**
     * Posted so it can be called from the player's error callback. The dialog replaces any open
     * one and shows both codes, for example "(-1004, 0)". Both its button and its dismissal end
     * the activity with a result.
     */
    private void showPlaybackError(int errorCode, int secondErrorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NewPlayer.this.dismissDialogs();
                NewPlayer.this.errorDialog = new MessageDialog(context, null);
                StringBuilder sb = new StringBuilder();
                sb.append("");
                if (errorCode == -1007) {
                    sb.append("\n可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0199");
                } else if (errorCode == -1004 || errorCode == -110) {
                    sb.append("\n網路異常，請確認網路連線後再試，謝謝！, \n如仍有疑慮，請電洽客服：(02)5550-0199");
                } else {
                    sb.append("\n未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0199");
                }
                sb.toString();
                NewPlayer.this.errorDialog.setContentText("請退出或重新啟動後，試著重新播放。\n如錯誤仍然存在，請記下錯誤代碼，並聯絡客服，(02)5550-0199。\n錯誤代碼（" + errorCode + ", " + secondErrorCode + "）");
                NewPlayer.this.errorDialog.setFirstButton("確定", new View.OnClickListener() {
                    public void onClick(View view) {
                        if (NewPlayer.this.errorDialog != null) {
                            NewPlayer.this.errorDialog.dismiss();
                            NewPlayer.this.errorDialog = null;
                        }
                        NewPlayer.this.finishWithResult();
                    }
                });
                NewPlayer.this.errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface paramDialogInterface) {
                        if (NewPlayer.this.errorDialog != null) {
                            NewPlayer.this.errorDialog.dismiss();
                            NewPlayer.this.errorDialog = null;
                        }
                        NewPlayer.this.finishWithResult();
                    }
                });
                NewPlayer.this.errorDialog.setCancelable(false);
                NewPlayer.this.errorDialog.setCanceledOnTouchOutside(false);
                NewPlayer.this.errorDialog.show();
            }
        });
    }

    private void handleSeekKey(KeyEvent keyEvent) {
        // Ignored until the player is prepared. Each press re-arms the 300 ms reset, so keySeeking
        // stays true while the key repeats faster than that.
        if (!NewPlayer.this.player.isPrepared()) {
            return;
        }
        handler.removeCallbacks(resetSeekRunnable);
        handler.postDelayed(resetSeekRunnable, 300L);
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keySeeking = true;
                player.stepForward();
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                keySeeking = true;
                player.stepBackward();
                break;
        }
    }

    /**
     * Shows an `ServiceError` dialog from the UI thread. The optional listener runs before the
     * finish. With `paramClear`, this calls `finish()` directly, so no result is set and the
     * player is not released.
     */
    private void showErrorDialog(final boolean paramClear, final ServiceError errorCode, final View.OnClickListener onClickListener) {
        // Posted so callers on any thread can use it. Any open dialog is dismissed first, and the
        // text shows the error code and the message on separate lines.
        handler.post(new Runnable() {
            @Override
            public void run() {
                NewPlayer.this.dismissDialogs();
                NewPlayer.this.errorDialog = new MessageDialog(context, null);
                NewPlayer.this.errorDialog.setContentText("");
                NewPlayer.this.errorDialog.setContentText(errorCode.getCode() + "\n" + errorCode.getMessage() + "\n");
                NewPlayer.this.errorDialog.setFirstButton("確定", new View.OnClickListener() {
                    public void onClick(View paramView) {
                        if (NewPlayer.this.errorDialog != null) {
                            NewPlayer.this.errorDialog.dismiss();
                            NewPlayer.this.errorDialog = null;
                        }
                        if (onClickListener != null) {
                            onClickListener.onClick(paramView);
                        }
                        if (paramClear) {
                            NewPlayer.this.finish();
                        }
                    }
                });
                NewPlayer.this.errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface paramDialogInterface) {
                        if (NewPlayer.this.errorDialog != null) {
                            NewPlayer.this.errorDialog.dismiss();
                            NewPlayer.this.errorDialog = null;
                        }
                        if (paramClear) {
                            NewPlayer.this.finish();
                        }
                    }
                });
                NewPlayer.this.errorDialog.setCancelable(false);
                NewPlayer.this.errorDialog.setCanceledOnTouchOutside(false);
                NewPlayer.this.errorDialog.show();
            }
        });
    }

    /**
     * Returns true only when a digit was appended. Entry holds at most six digits, so a seventh
     * digit ends entry and the key is dropped. Example: after 0 starts entry, the keys 9, 0 and 1
     * make "0901".
     */
    private Boolean handlePinDigit(int keyCode) {
        boolean handled = true;
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && pinInput.length() < 6) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_0: {
                    pinInput = pinInput + "0";
                    break;
                }
                case KeyEvent.KEYCODE_1: {
                    pinInput = pinInput + "1";
                    break;
                }
                case KeyEvent.KEYCODE_2: {
                    pinInput = pinInput + "2";
                    break;
                }
                case KeyEvent.KEYCODE_3: {
                    pinInput = pinInput + "3";
                    break;
                }
                case KeyEvent.KEYCODE_4: {
                    pinInput = pinInput + "4";
                    break;
                }
                case KeyEvent.KEYCODE_9: {
                    pinInput = pinInput + "9";
                    break;
                }
                default: {
                    // digits 5 to 8 end the code entry
                    pinEntryActive = false;
                    handled = false;
                    break;
                }
            }
        } else {
            // reset pin number
            pinEntryActive = false;
            handled = false;
        }
        return handled;
    }

    /**
     * All sixteen views share colorButtonListener, which tells them apart by id. The listener
     * reads every one of these fields, so they must all be bound before any click.
     */
    private void bindColorButtons() {
        shortRedText = (TextView) findViewById(R.id.txt_short_red);
        shortGreenText = (TextView) findViewById(R.id.txt_short_green);
        shortYellowText = (TextView) findViewById(R.id.txt_short_yellow);
        shortBlueText = (TextView) findViewById(R.id.txt_short_blue);
        shortRedText.setOnClickListener(colorButtonListener);
        shortGreenText.setOnClickListener(colorButtonListener);
        shortYellowText.setOnClickListener(colorButtonListener);
        shortBlueText.setOnClickListener(colorButtonListener);
        shortRedIcon = (ImageView) findViewById(R.id.img_short_red);
        shortGreenIcon = (ImageView) findViewById(R.id.img_short_green);
        shortYellowIcon = (ImageView) findViewById(R.id.img_short_yellow);
        shortBlueIcon = (ImageView) findViewById(R.id.img_short_blue);
        shortRedIcon.setOnClickListener(colorButtonListener);
        shortGreenIcon.setOnClickListener(colorButtonListener);
        shortYellowIcon.setOnClickListener(colorButtonListener);
        shortBlueIcon.setOnClickListener(colorButtonListener);
        longRedText = (TextView) findViewById(R.id.txt_long_red);
        longGreenText = (TextView) findViewById(R.id.txt_long_green);
        longYellowText = (TextView) findViewById(R.id.txt_long_yellow);
        longBlueText = (TextView) findViewById(R.id.txt_long_blue);
        longRedText.setOnClickListener(colorButtonListener);
        longGreenText.setOnClickListener(colorButtonListener);
        longYellowText.setOnClickListener(colorButtonListener);
        longBlueText.setOnClickListener(colorButtonListener);
        longRedIcon = (ImageView) findViewById(R.id.img_long_red);
        longGreenIcon = (ImageView) findViewById(R.id.img_long_green);
        longYellowIcon = (ImageView) findViewById(R.id.img_long_yellow);
        longBlueIcon = (ImageView) findViewById(R.id.img_long_blue);
        longRedIcon.setOnClickListener(colorButtonListener);
        longGreenIcon.setOnClickListener(colorButtonListener);
        longYellowIcon.setOnClickListener(colorButtonListener);
        longBlueIcon.setOnClickListener(colorButtonListener);
    }

    /**
     * Scales the position to parts per thousand of the duration for the progress bar. Example:
     * 30,000 ms of 120,000 ms gives 250. With a duration of 0, the double division gives NaN or
     * Infinity, which cast to 0 or Integer.MAX_VALUE.
     */
    private void updateProgress(long currentPosition) {
        long TOTALDURATION = player.getDuration();
        double CONSTANT_NUM = 1000.0d;
        double positionValue = currentPosition;
        double durationValue = TOTALDURATION;
        Double.isNaN(positionValue);
        Double.isNaN(durationValue);
        positionValue = positionValue / durationValue * CONSTANT_NUM;
        controlPanel.getPlayerProgressBar().setProgress((int) positionValue);
        controlPanel.getCurrentPositionText().setText(formatTime(currentPosition));
    }

    private void setupSeekBar() {
        // Touching the bar cancels pending panel hides, so the panel stays up while dragging.
        // Releasing it converts the progress to milliseconds, seeks, and hides both panels 5
        // seconds later.
        controlPanel.getPlayerProgressBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                NewPlayer.this.handler.removeCallbacks(NewPlayer.this.hideLongPanelRunnable);
                NewPlayer.this.handler.removeCallbacks(NewPlayer.this.hideShortPanelRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progress = seekBar.getProgress();
                float max = seekBar.getMax();
                long duration = NewPlayer.this.player.getDuration();
                // Example: progress 500 of max 1000 on a 600,000 ms video seeks to 300,000 ms.
                NewPlayer.this.position = (long) ((progress / max) * duration);
                NewPlayer.this.player.seekTo(NewPlayer.this.position);
                NewPlayer.this.handler.postDelayed(NewPlayer.this.hideLongPanelRunnable, 5000L);
                NewPlayer.this.handler.postDelayed(NewPlayer.this.hideShortPanelRunnable, 5000L);
            }
        });
    }

    private void loadContent() {
        // Without a subMenuId no request is made. An error dialog appears instead, and its button
        // ends the activity without a result.
        String subMenuId = getIntent().getStringExtra("subMenuId");
        if (subMenuId != null) {
            FreeVideoApi.getInstance().getLegacyContent(subMenuId, FreeVideo.deviceId, contentCallback);
        } else {
            ServiceError error = new ServiceError(FreeVideo.class, 0,
                    "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0199",
                    "ERR0x0000518");
            showErrorDialog(true, error, null);
        }
    }

    private void showCurrentContent() {
        // Requires contents to be loaded and currentIndex to be in range. Titles and description
        // update first, pending hides are cancelled, a panel shows if both were hidden, and then
        // the stream load is scheduled.
        longTitleText.setText(contents.get(currentIndex).title);
        longDescriptionText.setText(contents.get(currentIndex).description);
        shortTitleText.setText(contents.get(currentIndex).title);
        handler.removeCallbacks(hideShortPanelRunnable);
        handler.removeCallbacks(hideLongPanelRunnable);
        if ((shortInfoPanel.getVisibility() == View.INVISIBLE &&
                longInfoPanel.getVisibility() == View.INVISIBLE) == true) {
            showInfoPanel();
        }
        buildVideoUrl();
    }

    private void buildVideoUrl() {
        // Builds the stream URL from the item's hls_url_2. It adds the device id, the project
        // code, the account id (or the device id when no account is set), a seconds timestamp and
        // the category id, and removes newlines before the delayed load.
        int tempSec = Math.round((new Date().getTime()) / 1000);
        String projectNum = DeviceIdentity.getProjectCode().substring(0, 7);
        videoUrl = contents.get(currentIndex).hls_url_2;
        videoUrl = videoUrl + "?did=" + DeviceIdLoader.getDeviceId();
        videoUrl = videoUrl + "&meta=TV__&prj=" + projectNum;
        videoUrl = videoUrl + "&cid=" + (FreeVideo.account != null ?
                FreeVideo.account.getAccountId() : FreeVideo.deviceId);
        videoUrl = videoUrl + "&sid=" + tempSec;
        videoUrl = videoUrl + "&catid=" + contents.get(currentIndex).catid;
        videoUrl = videoUrl.replaceAll("\n", "");
        Log.info(logTag, logTag + " videoURL = " + videoUrl);
        // Cancels and reposts 300 ms later, so only the last URL built in quick succession is
        // loaded.
        handler.removeCallbacks(loadVideoRunnable);
        handler.postDelayed(loadVideoRunnable, 300L);
    }

    private void updateDuration() {
        // Takes the duration text from the player, which preparedListener calls once the media is
        // ready.
        long TOTALDURATION = this.player.getDuration();
        this.controlPanel.getDurationText().setText(formatTime(TOTALDURATION));
    }

    private boolean isAnyPanelVisible() {
        return shortInfoPanel.getVisibility() == View.VISIBLE ||
                longInfoPanel.getVisibility() == View.VISIBLE;
    }

    private void showShortProgress () {
        // Moves the progress view into the short panel. The long panel hides on the next handler
        // turn, not immediately.
        controlPanel.attachTo(shortProgressLayout);
        handler.post(hideLongPanelRunnable);
        shortInfoPanel.setVisibility(View.VISIBLE);
    }

    private void showInfoPanel() {
        // Chooses the panel from the trimmed description: "  " shows the short panel, and any text
        // shows the long one. Nothing happens when there are no contents, the item is null or its
        // description is null.
        if (contents != null && !contents.isEmpty()) {
            FreeVideoContentData contentData = contents.get(currentIndex);
            if (contentData == null) { return; }
            String description = contentData.description;
            if (description == null) { return; }
            description = description.trim();
            if (description.equals("")) {
                showShortProgress();
            } else if (!description.equals("")) {
                controlPanel.attachTo(longProgressLayout);
                handler.post(hideShortPanelRunnable);
                longInfoPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    private void finishWithResult() {
        // Many paths lead here. The null check covers onCreate returning early while offline,
        // before the player was bound.
        idleTimer.cancel();
        if (player != null) {
            player.release();
        }
        Intent intent = new Intent();
        // The caller reads lastContentIndex to know which item was showing last.
        intent.putExtra("lastContentIndex", currentIndex);
        setResult(RESULT_OK, intent);
        NewPlayer.this.finish();
    }

    private void dismissDialogs() {
        // Only dialogs that are currently showing are dismissed and cleared; one that was created
        // but is not showing keeps its field.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        if (countdownDialog != null && countdownDialog.isShowing()) {
            countdownDialog.dismiss();
            countdownDialog = null;
        }
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
            networkDialog = null;
        }
    }

    private void showCountdown() {
        // Replaces any open countdown dialog and then starts the 30 second countdownTimer. The
        // dialog button runs countdownConfirmListener.
        if (countdownDialog != null && countdownDialog.isShowing()) {
            countdownDialog.dismiss();
        }
        countdownDialog = new SleepTimerDialog(context);
        countdownDialog.setCountdownText("影片將在30秒內停止，若要繼續播出，請按OK鍵");
        countdownDialog.setHintText("倒數30秒");
        countdownDialog.setButtonListener(countdownConfirmListener);
        countdownDialog.setCancelable(false);
        countdownDialog.show();
        countdownTimer.start();
    }

    private void togglePlayPause() {
        // Shared by the OK, centre, play/pause and yellow key groups.
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Mute, TV input and volume keys go to the default handling. Every other key, down or up,
        // is consumed here unless a branch below passes it on, and only ACTION_DOWN events act.
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                break;

            case KeyEvent.KEYCODE_TV_INPUT:
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                break;

            default:
                // While the buffering timeout dialog is up, every remaining key is swallowed
                // without action.
                if (networkErrorShown) {
                    return true;
                }
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    final int keyCode = keyEvent.getKeyCode();
                    // Back sets the result, then finishWithResult sets the same result again
                    // before finishing.
                    if (keyCode == KeyEvent.KEYCODE_BACK ||
                            keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                        Intent intent = new Intent();
                        intent.putExtra("lastContentIndex", currentIndex);
                        setResult(RESULT_OK, intent);
                        finishWithResult();
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (contents != null && contents.size() >= 1) {
                            if (currentIndex == 0) {
                                finishWithResult();
                            } else if (currentIndex >= 1) {
                                currentIndex--;
                                showCurrentContent();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Down moves to the next item, and on the last item it leaves the player.
                        if (contents != null && contents.size() >= 1) {
                            if (currentIndex >= contents.size() - 1) {
                                finishWithResult();
                            } else if (currentIndex < contents.size() - 1) {
                                currentIndex++;
                                showCurrentContent();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER ||
                            keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                            keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                            keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                        togglePlayPause();
                    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                        // On devices where MENU maps to red, injects a red key and consumes MENU.
                        // suppressKey then lets the injected red key pass once to the default
                        // handling. Otherwise MENU is consumed with no action.
                        if (DeviceBehavior.isMenuMappedToRed()) {
                            suppressKey = true;
                            sendKey(KeyEvent.KEYCODE_PROG_RED);
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_F9 || keyCode == KeyEvent.KEYCODE_PROG_RED || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                        if (suppressKey) {
                            suppressKey = false;
                            return super.dispatchKeyEvent(keyEvent);
                        }
                        // The red group rewinds only when keyConfig's profile supports this key
                        // code. Unsupported codes go to the default handling.
                        if (!KeyMapping.isSupportedKey(keyConfig.getKeyProfile(), keyCode)) {
                            return super.dispatchKeyEvent(keyEvent);
                        }
                        player.rewind();
                    } else if (keyCode == KeyEvent.KEYCODE_F10 || keyCode == KeyEvent.KEYCODE_PROG_GREEN || keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                        // The green group stops playback by leaving the activity with a result,
                        // but only when the profile supports the key.
                        if (!KeyMapping.isSupportedKey(keyConfig.getKeyProfile(), keyCode)) {
                            return super.dispatchKeyEvent(keyEvent);
                        }
                        finishWithResult();
                    } else if (keyCode == KeyEvent.KEYCODE_F11 || keyCode == KeyEvent.KEYCODE_PROG_YELLOW || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        // The yellow and blue groups check support against the full project code
                        // rather than keyConfig's profile.
                        if (!KeyMapping.isSupportedKey(DeviceIdentity.getProjectCode(), keyCode)) {
                            return super.dispatchKeyEvent(keyEvent);
                        }
                        togglePlayPause();
                    } else if (keyCode == KeyEvent.KEYCODE_F12 || keyCode == KeyEvent.KEYCODE_PROG_BLUE || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                        if (!KeyMapping.isSupportedKey(DeviceIdentity.getProjectCode(), keyCode)) {
                            return super.dispatchKeyEvent(keyEvent);
                        }
                        player.fastForward();
                    } else if (keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                            keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
                        // INFO does nothing, and left and right step-seek. Other keys, including
                        // digits, fall through to the code entry below.
                        if (keyCode != KeyEvent.KEYCODE_INFO) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                                    keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                handleSeekKey(keyEvent);
                            }
                        }
                    } else {
                        return super.dispatchKeyEvent(keyEvent);
                    }

                    // A 0 or 9 pressed outside entry starts a new code with that digit. Further
                    // digits are appended by handlePinDigit.
                    if (keyCode == KeyEvent.KEYCODE_0 && !pinEntryActive) {
                        pinEntryActive = true;
                        pinInput = "0";
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_9 && !pinEntryActive) {
                        pinEntryActive = true;
                        pinInput = "9";
                        return true;
                    }

                    // Checked after each digit: 0303 toggles debug mode, 0901, 0902 and 0903 set
                    // decoder 2, 1 and 4, 0001 to 0003 set press-seek mode 0 to 2, and 0100
                    // toggles crazy seek. Any match ends entry. Example: the keys 0, 9, 0, 2 set
                    // decoder 1.
                    if (pinEntryActive && handlePinDigit(keyCode)) {
                        if (pinInput.equalsIgnoreCase("0303")) {
                            player.setDebugMode(!player.getDebugMode());
                            pinEntryActive = false;
                            return true;
                        }
                        if (pinInput.equalsIgnoreCase("0901")) {
                            player.setDecoder(2);
                            pinEntryActive = false;
                            return true;
                        }
                        if (pinInput.equalsIgnoreCase("0902")) {
                            player.setDecoder(1);
                            pinEntryActive = false;
                            return true;
                        }
                        if (pinInput.equalsIgnoreCase("0903")) {
                            player.setDecoder(4);
                            pinEntryActive = false;
                            return true;
                        }
                        if (pinInput.equalsIgnoreCase("0001")) {
                            player.setPressSeekMode(0);
                            pinEntryActive = false;
                            return true;
                        }
                        if (pinInput.equalsIgnoreCase("0002")) {
                            player.setPressSeekMode(1);
                            pinEntryActive = false;
                            return true;
                        }
                        if (pinInput.equalsIgnoreCase("0003")) {
                            player.setPressSeekMode(2);
                            pinEntryActive = false;
                            return true;
                        }
                        if (pinInput.equalsIgnoreCase("0100")) {
                            player.setCrazySeek(!player.isCrazySeek());
                            pinEntryActive = false;
                        }
                    }
                }
                return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * The layout is set before bindViews. When offline, the method returns before views, listeners
     * or the receiver are set up, leaving player null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fvo_player_content_multiplayer);
        context = this;
        networkErrorShown = false;
        keyConfig = new KeyConfig(DeviceIdentity.getProjectCode());
        if (new NetworkChecker(context).isOnline() != true) {
            ServiceError error = new ServiceError(FreeVideo.class, 0,
                    "網路異常，請確認網路連線後再試，謝謝！",
                    "ERR0x0000500");
            showErrorDialog(true, error, null);
            return;
        }
        bindViews();
        // Config value 0 picks decoder 1, 2 picks 4, and 1 or any other value picks 2. Without a
        // project entity, the default of 3 also gives 2.
        int defaultDecoderFreeVideo = 3;
        if (ProjectConfigHandler.getInstance().getProjectEntity() != null) {
            defaultDecoderFreeVideo = ProjectConfigHandler.getInstance().getProjectEntity().configure.decoder_freevideo;
            Log.info(logTag, "defaultDecoderFreeVideo: " + defaultDecoderFreeVideo);
        }

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        switch (defaultDecoderFreeVideo) {
            case 0:
                this.player.setDecoder(1);
                break;

            case 2:
                this.player.setDecoder(4);
                break;

            case 1:
            default:
                this.player.setDecoder(2);
                break;
        }
        // True when the project code contains one of the listed codes or the model matches the
        // listed name. Those devices get decoder 4 whatever the config says.
        if ((DeviceIdentity.getProjectCode().indexOf("LTSNY01") == -1 &&
                !Build.MODEL.equalsIgnoreCase("BRAVIA 2015") &&
                !DeviceIdentity.getProjectCode().contains("LTAGP02") &&
                !DeviceIdentity.getProjectCode().contains("LTDLC01") &&
                !DeviceIdentity.getProjectCode().contains("LTLAN05")) == false) {
            this.player.setDecoder(4);
        }
        player.setProjectNum(projectCode);
        // Listeners are set before loadContent so the callbacks of the first load are caught.
        player.setOnPositionChangeListener(positionListener);
        player.setOnCompletionListener(completionListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnErrorListener(errorListener);
        player.setOnStatusChangeListener(statusListener);
        player.setOnSeekToPositionListener(seekListener);
        setupSeekBar();
        // The listed broadcast action pauses playback through SourceOffReceiver.
        this.sourceOffReceiver = new SourceOffReceiver();
        IntentFilter sourceOffFilter =  new IntentFilter();
        sourceOffFilter.addAction("com.sampo.source.android_off");
        registerReceiver(sourceOffReceiver, sourceOffFilter);
        currentIndex = 0;
        if (this.player != null) {
            // Stops the player before the list loads. Nothing plays until the content callback
            // posts playCurrentRunnable.
            this.player.stop();
        }
        loadContent();
    }

    private class SourceOffReceiver extends BroadcastReceiver {
        private SourceOffReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            // Only pauses, so playback can resume with the play keys or the yellow button.
            NewPlayer.this.player.pause();
        }
    }

    /**
     * finishOnStop decides where the player ends. When it is false, losing the foreground ends it
     * here at pause; when it is true, onStop does. Either way finishWithResult sets the result.
     */
    protected void onPause() {
        super.onPause();
        Log.info(logTag, logTag + " onPause()");
        if (DeviceBehavior.finishOnStop() != true) {
            finishWithResult();
        }
    }

    protected void onResume() {
        super.onResume();
        Log.info(logTag, "FreeVideo (Player) onResume()");
    }

    protected void onStop() {
        super.onStop();
        Log.info(logTag, logTag + " onStop()");
        if (DeviceBehavior.finishOnStop()) {
            finishWithResult();
        }
    }
}

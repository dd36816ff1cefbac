/*
 * Plays a list of content items one after another in a MultiPlayer. For the current item it
 * requests a stream address through LoadHandler.getURLs and starts the player once the result
 * reaches dataCallback. Remote keys are routed through dispatchKeyEvent: up and down move through
 * the list, left and right seek, enter-type keys toggle playback, and back or green leave the
 * screen. A channel banner and a status row show a clock, title, progress and speed; player status
 * changes show them, and delayed tasks on the main-thread handler hide them. On leaving,
 * finishWithResult returns the play list with its current index, so the caller knows which item
 * was reached.
 */
package com.js.litv.hikids.face;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.js.litv.hikids.config.HiKidsConfig;
import com.js.litv.hikids.model.ContentItem;
import com.js.litv.hikids.model.PlayList;
import com.js.litv.home.R;
import com.normedex.application.ApplicationHome;
import com.normedex.lib.common.util.DeviceUtils;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetURLs;
import com.normedex.lib.data.ccc.vod.object.LoadBalanceObject;
import com.normedex.lib.data.load.GetLoadBalancer;
import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;

import app.config2.DataObject;
import app.config2.LoadHandler;
import app.error.ServiceError;
import display.DisplayActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity state is shared between the key handlers, the player listeners, the timer thread and
 * the handler tasks; views are bound in onCreate before any of them can run.
 */
public class VideoDisplayNew extends DisplayActivity {

    private TextView redText;
    private TextView greenText;
    private TextView yellowText;
    private TextView blueText;
    private ImageView redImage;
    private ImageView greenImage;
    private ImageView yellowImage;
    private ImageView blueImage;
    private final String logTag = "LiTVHiKids(VideoDisplay)";
    private ProgressBar loadingBar = null;
    private ApplicationHome appHome = null;
    private Timer timer = new Timer("LiTVHiKids(VideoDisplay)");
    private FrameLayout channelBanner = null;
    private TextView timeText = null;
    private TextView subjectTitleText = null;
    private TextView subjectDescriptionText = null;
    private TextView currentTimeText = null;
    private TextView durationText = null;
    private LinearLayout udButtonLayout = null;
    private SeekBar progressBar = null;
    private LinearLayout statusLayout = null;
    private ImageView statusIcon = null;
    private TextView speedText = null;
    private TextView speedShadowText = null;
    private LinearLayout colorButtonBlock = null;
    private LinearLayout rcuBlock = null;
    private Calendar calendar = null;
    private SimpleDateFormat timeFormat = null;
    private MessageDialog messageDialog = null;
    /**
     * True from loadCurrentVideo until the fetched URL has been handed to the player; while set,
     * up and down keys are ignored.
     */
    private boolean loading = false;
    /**
     * Set by a left or right key and cleared 300 ms after the last one; while set, the status
     * listener blanks the speed label.
     */
    private boolean keySeeking = false;
    private String pageTitle = null;
    private String playListId = null;
    private int playListIndex = 0;
    /**
     * Index into playList of the item being shown; it stays -1 only until readIntent copies the
     * caller's index.
     */
    private int currentIndex = -1;
    private ArrayList<ContentItem> playList = null;
    private MultiPlayer player = null;
    /**
     * Last known playback position in milliseconds, fed by the position listener at normal speed,
     * the seek listener at other speeds and seek-bar drags.
     */
    private long currentPosition = 0;
    // Clicks on the on-screen color buttons are replayed as the matching remote color keys
    private View.OnClickListener colorButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int keyCode = 0;
            if (view.getId() == redText.getId() || view.getId() == redImage.getId())
                keyCode = KeyEvent.KEYCODE_PROG_RED;
            else if (view.getId() == greenText.getId() || view.getId() == greenImage.getId())
                keyCode = KeyEvent.KEYCODE_PROG_GREEN;
            else if (view.getId() == yellowText.getId() || view.getId() == yellowImage.getId())
                keyCode = KeyEvent.KEYCODE_PROG_YELLOW;
            else if (view.getId() == blueText.getId() || view.getId() == blueImage.getId())
                keyCode = KeyEvent.KEYCODE_PROG_BLUE;
            else
                return;
            // A click therefore ends in the same branch of dispatchKeyEvent as the remote key: red and blue go to
            // the player, green leaves the screen and yellow toggles playback.
            sendKey(keyCode);
        }
    };
    /**
     * Runs on the Timer thread once a second (scheduled in onCreate) and only while the banner is
     * visible; the text update is posted to the handler so the view is changed on the main thread.
     */
    private TimerTask clockTask = new TimerTask() {
        public void run() {
            if (channelBanner.getVisibility() == View.VISIBLE) {
                handler.post(new Runnable() {
                    public void run() {
                        calendar = Calendar.getInstance();
                        timeText.setText(timeFormat.format(calendar.getTime()));
                    }
                });
            }
        }
    };
    /**
     * Result of a getURLs request: the data class decides how the stream address is read, and any
     * other class is ignored.
     */
    private DataCallback dataCallback = new DataCallback() {
        @Override
        public void Success(DataObject result) {
            Class dataClass = result.getDataClass();
            if (dataClass == GetURLs.class) {
                try {
                    // GetURLs carries the address directly as its asset URL; the subtitle URL is
                    // read but not used further here.
                    GetURLs urls = (GetURLs) result.getData();
                    final String assetUrl = urls.getAssetUrl();
                    final String subtitleUrl = urls.getSubtitleUrl();
                    handler.post(new Runnable() {
                        public void run() {
                            int stageWidth = (int) getResources().getDimension(R.dimen.hkd_stage_width);
                            int stageHeight = (int) getResources().getDimension(R.dimen.hkd_stage_height);
                            // Player calls run through the handler, on the thread that created it;
                            // clearing loading re-enables up and down navigation.
                            player.setVideoUrl(assetUrl, true);
                            player.start();
                            loading = false;
                        }
                    });
                } catch (Exception ex) {
                    // A failed cast or read shows an error dialog whose confirm button closes the
                    // screen.
                    showErrorDialog("讀取影片資訊失敗\n如仍有疑慮，請電洽客服：(02)0000-0000");
                }
            } else {
                if (dataClass != GetLoadBalancer.class) {
                    return;
                }

                try {
                    GetLoadBalancer loadBalancer = (GetLoadBalancer) result.getData();
                    // With a load balancer, one entry is picked at random and its fullpath becomes
                    // the stream address.
                    LoadBalanceObject loadBalance = loadBalancer.getRandomLoadBalance();
                    final String url = loadBalance.fullpath;
                    final String subtitles = loadBalance.subtitles;
                    handler.post(new Runnable() {
                        public void run() {
                            int w = (int) getResources().getDimension(R.dimen.hkd_stage_width);
                            int h = (int) getResources().getDimension(R.dimen.hkd_stage_height);
                            player.setVideoUrl(url, true);
                            player.start();
                            loading = false;
                        }
                    });
                } catch (Exception ex) {
                    showErrorDialog("讀取影片資訊失敗\n如仍有疑慮，請電洽客服：(02)0000-0000");
                }

            }
        }

        @Override
        public void Fail(ServiceError error) {
            handler.post(new Runnable() {
                public void run() {
                    showErrorDialog("讀取影片資訊失敗\n如仍有疑慮，請電洽客服：(02)0000-0000");

                }
            });
        }
    };
    /**
     * Banner and status row are hidden with INVISIBLE, not GONE, which is the value the status
     * listener checks before showing them again.
     */
    private Runnable hideBannerTask = new Runnable() {
        public void run() {
            channelBanner.setVisibility(View.INVISIBLE);
        }
    };
    private Runnable hideStatusTask = new Runnable() {
        public void run() {
            statusLayout.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Used only to post and delay Runnables; created with the activity, so the tasks run on the
     * main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };
    private Runnable clearKeySeekTask = new Runnable() {
        public void run() {
            keySeeking = false;
        }
    };
    /**
     * Posted 30 s after a bufferingStart status and removed on bufferEnd or on start, pause or
     * stop; if it fires, any open dialog is replaced by a network-timeout error.
     */
    private Runnable bufferTimeoutTask = new Runnable() {
        public void run() {
            dismissMessageDialog();
            showErrorDialog("網路連線逾時，請檢查網路連線後再試");
        }
    };
    /**
     * Registered through setOnCompletionListener, so the end of an item moves on to the next one
     * or closes the screen.
     */
    private PlayerControl.PrepareListener completionListener = new PlayerControl.PrepareListener() {
        @Override
        public void onPrepared(MultiPlayer pc, int sourceType) {
            playNext();
        }
    };
    private MultiPlayer.OnSeekToPositionListener seekListener = new MultiPlayer.OnSeekToPositionListener() {
        @Override
        public void onSeekToPosition(Long position) {
            // Position reports are split by speed: this listener handles any speed but 1.0 and
            // positionListener handles 1.0, so only one of them updates the progress bar at a
            // time.
            if (player.getSpeed() != 1.0F) {
                currentPosition = position;
                updateProgress(position);
            }

        }
    };
    /**
     * Registered as the player's error listener: playback is stopped, any exception from stop is
     * printed and ignored, and the error dialog is shown; returning true reports the error as
     * handled.
     */
    private PlayerControl.InfoListener errorListener = new PlayerControl.InfoListener() {
        @Override
        public boolean onInfo2(int sourceType, int what, int extra) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            VideoDisplayNew.this.showErrorDialog("影片播放失敗，請嘗試退出後再試一次\n如仍有疑慮，請電洽客服：(02)0000-0000");
            return true;
        }
    };
    /**
     * Registered as the info listener: buffering start and end only toggle the loading spinner,
     * and returning false leaves the info unhandled.
     */
    private PlayerControl.ErrorListener infoListener = new PlayerControl.ErrorListener() {
        @Override
        public boolean onError(int sourceType, int infoType, int info) {
            switch (infoType) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    loadingBar.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    loadingBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    // MultiPlayer's setters take the listener types crosswise (setOnPreparedListener takes a
    // CompletionListener, setOnCompletionListener a PrepareListener, setOnErrorListener an
    // InfoListener, setOnInfoListener an ErrorListener), so each listener here has its setter's type.
    private PlayerControl.CompletionListener preparedListener = new PlayerControl.CompletionListener() {
        // Registered through setOnPreparedListener: once an item is prepared the banner and status
        // row are shown and the duration text is refreshed for that item.
        @Override
        public void onCompletion(MultiPlayer pc, int duration) {
            channelBanner.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            updateDuration();
        }
    };
    /**
     * On an error retry the URL for the same item is fetched again, which restarts it through
     * dataCallback.
     */
    private MultiPlayer.OnErrorRetryListener errorRetryListener = new MultiPlayer.OnErrorRetryListener() {
        @Override
        public boolean onErrorRetry(int sourceType, int what, int extra) {
            VideoDisplayNew.this.loadCurrentVideo();
            return true;
        }
    };
    /**
     * Statuses fall into three groups: trick-play statuses (forward and backward, pressed or not),
     * the play states start, pause and stop, and the rest (buffering, seek, prepared). Unknown
     * status strings change nothing.
     */
    private MultiPlayer.OnStatusChangeListener statusListener = new MultiPlayer.OnStatusChangeListener() {
        @Override
        public void onStatusChange(String status) {
            if (!status.equalsIgnoreCase("backward") && !status.equalsIgnoreCase("pressFastForward") && !status.equalsIgnoreCase("fastForward") && !status.equalsIgnoreCase("pressBackward")) {
                if (!status.equalsIgnoreCase("start") && !status.equalsIgnoreCase("pause") && !status.equalsIgnoreCase("stop")) {
                    if (status.equalsIgnoreCase("bufferingStart")) {
                        loadingBar.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(bufferTimeoutTask);
                        // The pending timeout is removed first, so repeated bufferingStart
                        // statuses leave only one, 30,000 ms after the latest.
                        handler.postDelayed(bufferTimeoutTask, 30 * 1000);
                    } else if (status.equalsIgnoreCase("bufferEnd")) {
                        dismissMessageDialog();
                        loadingBar.setVisibility(View.INVISIBLE);
                        handler.removeCallbacks(bufferTimeoutTask);
                    } else if (status.equalsIgnoreCase("seekTo")) {
                        handler.post(hideStatusTask);
                    } else if (status.equalsIgnoreCase("onErrorRetry")) {
                        ;
                    } else if (status.equalsIgnoreCase("prepared")) {
                        VideoDisplayNew.this.dismissMessageDialog();
                        handler.removeCallbacks(hideStatusTask);
                        // After prepared, the status row and the banner are both hidden 5 s later
                        // unless another status cancels the tasks.
                        handler.postDelayed(hideStatusTask, 5000L);
                        handler.removeCallbacks(hideBannerTask);
                        handler.postDelayed(hideBannerTask, 5000L);
                    }
                } else {
                    // Start, pause and stop end any buffering state, so the spinner and timeout
                    // are cleared and the hide tasks are cancelled before being decided again
                    // below.
                    loadingBar.setVisibility(View.INVISIBLE);
                    handler.removeCallbacks(bufferTimeoutTask);
                    handler.removeCallbacks(hideBannerTask);
                    handler.removeCallbacks(hideBannerTask);
                    handler.removeCallbacks(hideStatusTask);
                    if (status.equalsIgnoreCase("start")) {
                        VideoDisplayNew.this.dismissMessageDialog();
                        // Start hides a visible banner at once; the hide is posted, so the banner
                        // still counts as visible at the check below and the 5 s tasks are set
                        // again.
                        if (VideoDisplayNew.this.channelBanner.getVisibility() == View.VISIBLE) {
                            VideoDisplayNew.this.handler.post(VideoDisplayNew.this.hideBannerTask);
                        }
                    } else if (status.equalsIgnoreCase("pause")) {
                        if (VideoDisplayNew.this.channelBanner.getVisibility() == View.INVISIBLE) {
                            VideoDisplayNew.this.channelBanner.setVisibility(View.VISIBLE);
                        }
                    } else if (status.equalsIgnoreCase("stop") && VideoDisplayNew.this.channelBanner.getVisibility() == View.INVISIBLE) {
                        VideoDisplayNew.this.channelBanner.setVisibility(View.VISIBLE);
                    }

                    if (status.equalsIgnoreCase("start")) {
                        statusIcon.setImageResource(R.drawable.icon_play);
                    } else if (status.equalsIgnoreCase("pause")) {
                        statusIcon.setImageResource(R.drawable.icon_pause);
                    } else if (status.equalsIgnoreCase("stop")) {
                        statusIcon.setImageResource(R.drawable.icon_stop);
                    }

                    speedText.setText("");
                    speedShadowText.setText("");
                    statusLayout.setVisibility(View.VISIBLE);
                    // If the banner is not visible at this point, no hide task is scheduled and
                    // the status row stays up.
                    if (!isBannerVisible()) {
                        ;
                    } else {
                        handler.removeCallbacks(hideStatusTask);
                        handler.postDelayed(hideStatusTask, 5000L);
                        handler.removeCallbacks(hideBannerTask);
                        handler.postDelayed(hideBannerTask, 5000L);
                    }
                }
            } else {
                // During trick play the hide tasks are cancelled and the banner is forced visible,
                // and nothing here schedules them again.
                handler.removeCallbacks(hideBannerTask);
                handler.removeCallbacks(hideStatusTask);
                if (channelBanner.getVisibility() == View.INVISIBLE) {
                    channelBanner.setVisibility(View.VISIBLE);
                }

                if (!status.equalsIgnoreCase("fastForward") && !status.equalsIgnoreCase("pressFastForward")) {
                    if (status.equalsIgnoreCase("backward") || status.equalsIgnoreCase("pressBackward")) {
                        statusIcon.setImageResource(R.drawable.icon_backward);
                    }
                } else {
                    statusIcon.setImageResource(R.drawable.icon_forward);
                }
                float speed = player.getSpeed();
                // The label shows the player's speed with an X, for example 2.0F becomes "2.0X";
                // it is blanked for a speed of zero or less and while keySeeking is set.
                if (speed > 0.0F && !VideoDisplayNew.this.keySeeking) {
                    speedText.setText(speed + "X");
                    speedShadowText.setText(speed + "X");
                } else if (speed <= 0.0F || VideoDisplayNew.this.keySeeking) {
                    speedText.setText("");
                    speedShadowText.setText("");
                }

                statusLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    private MultiPlayer.OnPositionChangeListener positionListener = new MultiPlayer.OnPositionChangeListener() {
        @Override
        public void onPositionChange(Long position) {
            // Only at normal speed do position reports update currentPosition and the progress
            // bar; see seekListener for the other speeds.
            if (player.getSpeed() == 1.0F) {
                currentPosition = position;
                updateProgress(position);
            }

        }
    };
    /**
     * Checks the application's network flag once a second and keeps rescheduling itself while it
     * is true; the first time it is false, it shows an error and stops.
     */
    private Runnable networkCheckTask = new Runnable() {
        public void run() {
            if (!VideoDisplayNew.this.appHome.networkAvailable) {
                VideoDisplayNew.this.showErrorDialog(getResources().getString(R.string.network_not_available));
            } else if (VideoDisplayNew.this.appHome.networkAvailable) {
                VideoDisplayNew.this.handler.postDelayed(this, 1000L);
            }

        }
    };

    /**
     * Shows the remote-control hint block when DeviceUtils.hasRcu accepts the device model, and
     * otherwise makes it invisible.
     */
    private void updateRcuBlock() {
        String model = android.os.Build.MODEL;
        boolean hasRcu = DeviceUtils.hasRcu(model);
        if (hasRcu) {
            this.rcuBlock.setVisibility(View.VISIBLE);
        } else {
            if (hasRcu) {
                return;
            }

            this.rcuBlock.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Injects a key down and up through Instrumentation on a new thread, because its synchronous
     * send cannot be called from the main thread; the event then arrives at dispatchKeyEvent like
     * a real key, and failures are only logged.
     */
    public static void sendKey(final int keyCode) {
        (new Thread() {
            public void run() {
                try {
                    Instrumentation instrumentation = new Instrumentation();
                    instrumentation.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    Log.error("Exception when sendKeyDownUpSync", e.toString());
                }

            }
        }).start();
    }

    /**
     * Progress is a share out of 1000: 90,000 ms of a 600,000 ms video gives 0.15 × 1000 = 150.
     * The division is done in double, so a duration of 0 gives infinity or NaN, which the int cast
     * turns into Integer.MAX_VALUE or 0.
     */
    private void updateProgress(long currentPosition) {
        long duration = this.player.getDuration();
        int progress = (int) ((double) currentPosition / duration * 1000);
        this.progressBar.setProgress(progress);
        this.currentTimeText.setText(this.formatTime(currentPosition));
    }

    /**
     * Each key press moves the 300 ms clear later, so keySeeking stays set while presses repeat
     * faster than that; left steps backward, right fast-forwards, and other keys only restart the
     * timer.
     */
    private void handleSeekKey(KeyEvent event) {
        this.handler.removeCallbacks(this.clearKeySeekTask);
        this.handler.postDelayed(this.clearKeySeekTask, 300L);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                this.keySeeking = true;
                this.player.backward();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                this.keySeeking = true;
                this.player.fastForward();
        }

    }

    /**
     * Converts milliseconds to HH:mm:ss: 3,725,000 ms is 3725 s, giving 5 s, 62 % 60 = 2 min and 1
     * h, so "01:02:05". Hours are not wrapped, so 100 hours print as "100".
     */
    private String formatTime(long mSecond) {
        mSecond /= 1000;
        String second = mSecond % 60 + "";
        String minute = mSecond / 60 % 60 + "";
        String hour = mSecond / 3600 + "";
        if (second.length() == 1) {
            second = "0" + second;
        }

        if (minute.length() == 1) {
            minute = "0" + minute;
        }

        if (hour.length() == 1) {
            hour = "0" + hour;
        }

        return hour + ":" + minute + ":" + second;
    }

    /**
     * Needs the layout set by setContentView; it also registers every player listener, so they
     * exist before the first load in readIntent.
     */
    private void bindViews() {
        this.player = (MultiPlayer) this.findViewById(R.id.multi_player);
        this.loadingBar = (ProgressBar) this.findViewById(R.id.video_display_pb_loading);
        this.timeText = (TextView) this.findViewById(R.id.video_display_tv_time);
        this.channelBanner = (FrameLayout) this.findViewById(R.id.video_display_layout_channel_banner);
        this.subjectTitleText = (TextView) this.findViewById(R.id.video_display_tv_subject_title);
        this.subjectDescriptionText = (TextView) this.findViewById(R.id.video_display_tv_subject_description);
        this.currentTimeText = (TextView) this.findViewById(R.id.video_display_tv_current_position);
        this.durationText = (TextView) this.findViewById(R.id.video_display_tv_durration);
        this.udButtonLayout = (LinearLayout) this.findViewById(R.id.video_display_layout_ud_btn);
        this.progressBar = (SeekBar) this.findViewById(R.id.video_display_progress_bar);
        this.statusLayout = (LinearLayout) this.findViewById(R.id.video_display_layout_status);
        this.statusIcon = (ImageView) this.findViewById(R.id.video_display_iv_status_icon);
        this.speedText = (TextView) this.findViewById(R.id.video_display_tv_speed);
        this.speedShadowText = (TextView) this.findViewById(R.id.video_display_tv_speed_bg);
        this.colorButtonBlock = (LinearLayout) this.findViewById(R.id.video_display_layout_color_btn_block);
        this.rcuBlock = (LinearLayout) this.findViewById(R.id.video_display_layout_rcu_block);
        // The shadow copy of the speed label is drawn as a 3-pixel stroke, and both labels always
        // get the same text.
        Paint paint = this.speedShadowText.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0F);
        this.bindColorButtons();
        this.player.setOnErrorListener(this.errorListener);
        this.player.setOnCompletionListener(this.completionListener);
        this.player.setOnInfoListener(this.infoListener);
        this.player.setOnPositionChangeListener(this.positionListener);
        this.player.setOnPreparedListener(this.preparedListener);
        this.player.setOnSeekToPositionListener(this.seekListener);
        this.player.setOnStatusChangeListener(this.statusListener);
        this.player.setOnErrorRetryListener(this.errorRetryListener);
        HiKidsConfig.getInstance();
        this.player.setDecoder(4);
    }

    /**
     * Up goes to the previous item when there is one, and down goes to the next one or closes the
     * screen on the last. With three items at index 2, down calls finishWithResult; with one item,
     * both keys do nothing.
     */
    private void handleNavKey(int keyCode) {
        int newIndex;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (this.playList.size() <= 1 || this.currentIndex < 1) {
                return;
            }

            newIndex = this.currentIndex - 1;
        } else {
            if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN || this.playList.size() <= 1) {
                return;
            }

            if (this.currentIndex >= this.playList.size() - 1) {
                if (this.currentIndex >= this.playList.size() - 1) {
                    this.finishWithResult();
                }

                return;
            }

            newIndex = this.currentIndex + 1;
        }

        // Changing the index alone does not switch the video; loadCurrentVideo fetches the new
        // item's URL.
        this.currentIndex = newIndex;
        this.loadCurrentVideo();
    }

    /**
     * Each of the four colors has a text view and an image view, and all eight share one click
     * listener that maps them to color keys.
     */
    private void bindColorButtons() {
        this.redText = (TextView) this.findViewById(R.id.txt_short_red);
        this.greenText = (TextView) this.findViewById(R.id.txt_short_green);
        this.yellowText = (TextView) this.findViewById(R.id.txt_short_yellow);
        this.blueText = (TextView) this.findViewById(R.id.txt_short_blue);
        this.redText.setOnClickListener(this.colorButtonClickListener);
        this.greenText.setOnClickListener(this.colorButtonClickListener);
        this.yellowText.setOnClickListener(this.colorButtonClickListener);
        this.blueText.setOnClickListener(this.colorButtonClickListener);
        this.redImage = (ImageView) this.findViewById(R.id.img_short_red);
        this.greenImage = (ImageView) this.findViewById(R.id.img_short_green);
        this.yellowImage = (ImageView) this.findViewById(R.id.img_short_yellow);
        this.blueImage = (ImageView) this.findViewById(R.id.img_short_blue);
        this.redImage.setOnClickListener(this.colorButtonClickListener);
        this.greenImage.setOnClickListener(this.colorButtonClickListener);
        this.yellowImage.setOnClickListener(this.colorButtonClickListener);
        this.blueImage.setOnClickListener(this.colorButtonClickListener);
    }

    /**
     * Posts to the handler, so it can be called from callbacks on any thread; each call replaces
     * the dialog text, and confirming dismisses it and leaves the screen with a result.
     */
    private void showErrorDialog(final String message) {
        handler.post(new Runnable() {
            public void run() {
                messageDialog.setContentText(message);
                messageDialog.setFirstButton(getResources().getString(R.string.hkd_btn_confirm), new View.OnClickListener() {
                    public void onClick(View view) {
                        messageDialog.dismiss();
                        finishWithResult();
                    }
                });
                messageDialog.show();
            }
        });
    }

    /**
     * Dragging the bar cancels the auto-hide tasks so the banner stays up; releasing seeks and
     * sets the 5 s hides again.
     */
    private void setupSeekBar() {
        this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar bar) {
                VideoDisplayNew.this.handler.removeCallbacks(VideoDisplayNew.this.hideBannerTask);
                VideoDisplayNew.this.handler.removeCallbacks(VideoDisplayNew.this.hideStatusTask);
            }

            public void onStopTrackingTouch(SeekBar bar) {
                float progress = bar.getProgress();
                float max = bar.getMax();
                long duration = VideoDisplayNew.this.player.getDuration();
                // Float math keeps the share from being truncated to 0: progress 250 of max 1000
                // on a 600,000 ms video gives 0.25 × 600,000 = 150,000 ms.
                VideoDisplayNew.this.currentPosition = (long) (progress / max * duration);
                VideoDisplayNew.this.player.seekTo(VideoDisplayNew.this.currentPosition);
                VideoDisplayNew.this.handler.postDelayed(VideoDisplayNew.this.hideBannerTask, 5000L);
                VideoDisplayNew.this.handler.postDelayed(VideoDisplayNew.this.hideStatusTask, 5000L);
            }
        });
    }

    /**
     * Requires a "play_list" extra holding a PlayList; its current index picks the first item, and
     * loading starts at once.
     */
    private void readIntent() {
        Intent intent = this.getIntent();
        this.pageTitle = intent.getStringExtra("page_title");
        PlayList extra = (PlayList) intent.getSerializableExtra("play_list");
        this.playListId = extra.getPlayListId();
        this.playListIndex = extra.getPlayListIndex();
        this.currentIndex = extra.getCurrentIndex();
        this.playList = extra.getItems();
        this.loadCurrentVideo();
    }

    /**
     * Stops the clock timer and the player, then returns the title and the play list with the
     * reached index as RESULT_OK (-1) to the caller.
     */
    private void finishWithResult() {
        this.timer.cancel();
        this.player.release();
        Intent intent = new Intent();
        intent.putExtra("page_title", this.pageTitle);
        PlayList playList = new PlayList();
        playList.setPlayListId(this.playListId);
        playList.setPlayListIndex(this.playListIndex);
        playList.setCurrentIndex(this.currentIndex);
        playList.setItems(this.playList);
        intent.putExtra("play_list", playList);
        this.setResult(-1, intent);
        this.finish();
    }

    /**
     * currentIndex must be inside playList, or get throws. The title, description and up/down hint
     * are set right away, while the video itself only starts once dataCallback receives the URL.
     */
    private void loadCurrentVideo() {
        this.loading = true;
        this.subjectTitleText.setText(this.playList.get(this.currentIndex).getTitle());
        this.subjectDescriptionText.setText(this.playList.get(this.currentIndex).getDescription());
        if (this.playList.size() > 1) {
            this.udButtonLayout.setVisibility(View.VISIBLE);
        } else if (this.playList.size() <= 1) {
            this.udButtonLayout.setVisibility(View.INVISIBLE);
        }
        // The request carries the account id, token, MAC address, the item's content id and the
        // device type, and its answer goes to dataCallback.
        LoadHandler.getInstance().getURLs(this.appHome.account.getAccountId(), this.appHome.account.getToken(), this.appHome.macAddress, this.playList.get(this.currentIndex).getContentId(), com.normedex.config.AppConfig.DEVICE_TYPE_FOR_GET_URLS, this.dataCallback);
    }

    private void togglePlayPause() {
        if (this.player.isPlaying()) {
            this.player.pause();
        } else {
            this.player.start();
        }
    }

    /**
     * Moves to the next item, or on the last one closes the screen: with three items, index 1
     * loads index 2, and index 2 finishes.
     */
    private void playNext() {
        if (this.currentIndex < this.playList.size() - 1) {
            ++this.currentIndex;
            this.loadCurrentVideo();
        } else if (this.currentIndex >= this.playList.size() - 1) {
            this.finishWithResult();
        }
    }

    private void updateDuration() {
        long duration = this.player.getDuration();
        this.durationText.setText(this.formatTime(duration));
    }

    private boolean isBannerVisible() {
        return this.channelBanner.getVisibility() == View.VISIBLE;
    }

    /**
     * The null check matters because player listeners are registered in bindViews before onCreate
     * creates the dialog.
     */
    private void dismissMessageDialog() {
        if (this.messageDialog != null && this.messageDialog.isShowing()) {
            this.messageDialog.dismiss();
        }

    }

    /**
     * Only key-down events are acted on, and every event is consumed except volume keys, which go
     * to the default handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.debug("LiTVHiKids(VideoDisplay)", "LiTVHiKids(VideoDisplay) dispatchKeyEvent() KeyEvent.ACTION_DOWN keyCode = " + keyCode);
            if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyCode != KeyEvent.KEYCODE_BUTTON_A) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                    this.finishWithResult();
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_PROG_RED) {
                    this.player.handleRedKey();
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_PROG_GREEN) {
                    this.finishWithResult();
                    return true;
                }

                if (keyCode != KeyEvent.KEYCODE_PROG_YELLOW) {
                    if (keyCode == KeyEvent.KEYCODE_PROG_BLUE) {
                        this.player.handleBlueKey();
                        return true;
                    }

                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        this.handleSeekKey(event);
                        return true;
                    }

                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        return super.dispatchKeyEvent(event);
                    }

                    // Up and down are dropped while a URL request is pending, so a second load
                    // does not start before the first one's callback.
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && !this.loading) {
                        this.handleNavKey(keyCode);
                    }
                    // Keys not matched above are consumed without any action.
                    return true;
                }
            }

            // Enter, center, play/pause, button A and the yellow key toggle playback
            this.togglePlayPause();
        }
        return true;
    }

    /**
     * Order matters: views and listeners are bound first, the dialog and seek bar are set up next,
     * and the time format exists before the timer starts calling clockTask. readIntent comes last
     * because it starts the first load.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.hkd_activity_video_display_new);
        this.appHome = (ApplicationHome) this.getApplicationContext();
        this.bindViews();
        this.messageDialog = new MessageDialog(this, null);
        this.setupSeekBar();
        this.timeFormat = new SimpleDateFormat("HH:mm");
        this.timer.schedule(this.clockTask, 0L, 1000L);
        this.readIntent();
        this.updateRcuBlock();
    }

    /**
     * Also done in finishWithResult; this covers the activity being destroyed without going
     * through it.
     */
    protected void onDestroy() {
        this.timer.cancel();
        this.player.release();
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }


}

/*
 * Wraps a MultiPlayer in an inflated picture-in-picture layout with channel title, banner,
 * description, loading and error views, and drives them from the player's callbacks. A URL passed
 * to setDataSource or prepareSource resets the overlay and posts prepareRunnable on a main-looper
 * handler, which starts playback and retries every 500 ms while starting throws. The player
 * reports back through onPrepared, onInfo, onError, onSeekComplete and onCompletion, each of which
 * updates the overlay and then forwards to the listener the host registered. A self-reposting
 * status message refreshes banner times and progress once a second. A CountDownTimer started after
 * prepare shows the loading indicator while the play position stops moving.
 */
package com.normedex.lib.channel.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;

import listener.BookMarkListener;
import app.listener.ChannelSelectionListener;
import listener.PrepareTimeoutListener;
import app.model.ChannelItem2;
import app.res.ChannelListLayouts;
import res.Dimens;
import app.res.Drawable2;
import app.res.ResIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PipIjkVideoView extends RelativeLayout {
    /**
     * Hides the number, banner, description and title views; the banner methods schedule it 5000
     * ms ahead.
     */
    private static final int MSG_HIDE_BANNER = 514;
    /**
     * Drives the once-a-second status loop; the callbacks below use the bare literal 515 for this
     * same message.
     */
    private static final int MSG_UPDATE_STATUS = 515;

    private static final int[] bitrateTimeouts = {
            5000, 5000, 5000, 5000,
            10000, 10000, 10000, 10000, 10000, 10000, 10000,
            15000, 15000, 15000, 15000, 15000, 15000, 15000, 15000, 15000,
            20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000,
            32000, 32000, 32000, 32000, 32000, 32000, 32000, 32000, 32000, 32000, 32000, 32000, 32000,
            64000, 64000, 64000, 64000, 64000, 64000, 64000, 64000, 64000, 64000, 64000,
            64000, 64000, 64000, 64000, 64000, 64000, 64000, 64000, 64000, 64000,
            128000, 128000, 128000, 128000, 128000, 128000, 128000, 128000, 128000, 128000, 128000,
            128000, 128000, 128000, 128000, 128000, 128000, 128000, 128000, 128000, 128000, 128000,
            256000,
    };
    private Context context = null;
    private LinearLayout channelTitleLayout = null;
    private TextView channelNumberText = null;
    private TextView channelNumberLabel = null;
    private TextView channelTitleText = null;
    private TextView descriptionText = null;
    private TextView infoText = null;
    private MultiPlayer player = null;

    private ChannelListView channelListView = null;
    private ImageView pipBlockView = null;
    private ImageView sleepIconView = null;
    private ProgressBar loadingProgress = null;
    private TextView loadingText = null;
    private ChannelBannerView bannerView = null;

    // error message
    private LinearLayout errorLayout = null;
    private TextView errorMessageText = null;
    private TextView errorDetailText = null;

    private RelativeLayout contentLayout = null;
    private ArrayList historyList = null;
    protected View.OnFocusChangeListener itemFocusChangeListener = null;
    protected View.OnClickListener itemClickListener = null;
    protected ChannelSelectionListener itemSelectedListener = null;

    private PlayerControl.InfoListener errorListener = null;
    private PlayerControl.PrepareListener completionListener = null;
    private PlayerControl.CompletionListener preparedListener = null;
    private PlayerControl.SizeListener bufferingUpdateListener = null;
    private PlayerControl.BufferListener seekCompleteListener = null;
    private PlayerControl.FrameListener videoSizeChangedListener = null;
    private PlayerControl.ErrorListener infoListener = null;
    private boolean fullScreenMode = false;
    private boolean useTextLoading = false;
    private boolean released = false;
    /**
     * Neither retryCount nor playCount is changed by any method here.
     */
    private int retryCount = 0;
    private int playCount = 0;
    /**
     * Delay in milliseconds (50 000) before prepareTimeoutRunnable runs after each start attempt.
     */
    private int prepareTimeout = 50 * 1000;
    private String playUrl = "";
    private String totalTime = "";
    private String channelTitle = "";
    private String description = "";
    private String channelNumber = "";
    private int maxWidth = 1280;
    private SimpleDateFormat timeFormat = null;
    private ArrayList centerMenuList = null;
    private ArrayList channelList = null;
    private ArrayList rightMenuList = null;
    private RelativeLayout sponsorLayout = null;

    boolean initialized = false;
    /**
     * Only reads the action and returns false, so hover events are never consumed and still reach
     * the views it is set on.
     */
    private final View.OnHoverListener hoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent ev) {
            ev.getAction();
            return false;
        }
    };

    public void resetForRetry() {
    }

    /**
     * Set when a source is requested; prepareRunnable subtracts it from prepareTime to log the
     * start delay in seconds, e.g. 300 ms logs 0.3.
     */
    private long requestTime = 0;
    private long prepareTime = 0;
    private final Runnable prepareRunnable = new Runnable() { // 還沒成功之前，須一直嘗試重送
        @Override
        public void run() {
            // Once released is set, the runnable stops any playback and cancels both pending
            // runnables instead of starting, so no retry loop survives.
            if (released) {
                if (player.isPlayingNow()) {
                    player.stopPlayback();
                }

                uiHandler.removeCallbacks(prepareRunnable);
                uiHandler.removeCallbacks(prepareTimeoutRunnable);
            } else {
                try {
                    prepareTime = System.currentTimeMillis();
                    Log.debug("PipVideoView", "PipVideoView test setVideoURI 延遲時間 ： " + (prepareTime - requestTime) / 1000.0);
                    // Path is read from playUrl at run time, so a newer prepareSource call that
                    // replaced it before this ran wins.
                    player.setVideoPath(playUrl);
                    player.startPlayback();
                    appendLog(" setDataSource -> prepareAsync \n");
                    // Removing before posting keeps exactly one timeout pending even when starts
                    // repeat.
                    uiHandler.removeCallbacks(prepareTimeoutRunnable);
                    uiHandler.postDelayed(prepareTimeoutRunnable, prepareTimeout);
                } catch (Exception e) {
                    // Any exception from setting the path or starting stops the player and
                    // schedules another attempt 500 ms later; this repeats for as long as starting
                    // throws.
                    stopPlayback();
                    uiHandler.removeCallbacks(prepareRunnable);
                    uiHandler.postDelayed(prepareRunnable, 500);
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Posted prepareTimeout ms after each start and cancelled by onPrepared, buffering start,
     * buffering end and render start, so it only runs if none of those arrive in time.
     */
    private final Runnable prepareTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // No prepare timeout listener is attached, so nothing happens here.
        }
    };
    /**
     * Accumulates every appended log line as one growing string; no method here clears it.
     */
    private String logBuffer = "";
    private int retryState = 0;
    /**
     * Armed 1500 ms after each completed seek to put retryState back to 0.
     */
    private final Runnable seekTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            retryState = 0;
        }
    };

    /**
     * Writes the text to the debug log and also appends it to logBuffer.
     */
    public void appendLog(String log) {
        Log.debug("PipVideoView", "PipVideoView pip log : " + log);
        logBuffer += log;
    }

    /**
     * A null or empty url returns at once and leaves the current playback untouched.
     */
    public void prepareSource(String url, boolean fromSetDataSource) {
        if (url == null || url.equals("")) {
            return;
        }

        requestTime = System.currentTimeMillis();
        try {
            totalTime = "";
            // The previous stream and its stall timer are stopped before playUrl is replaced, so
            // callbacks of the old stream do not act on the new one.
            stopPlayback();
            playUrl = url;
            channelNumberText.setText("");
            infoText.setText("");
            bannerView.clearAll();
            // Re-applying the stored title, description and number refreshes every view after the
            // reset above; setChannelNumber also shows the banner and restarts its 5000 ms hide
            // delay.
            setChannelTitle(channelTitle);
            setDescription(description);
            setChannelNumber(channelNumber);
            showBufferingIndicator();
            // Cancels any start still pending so only the latest URL is started.
            uiHandler.removeCallbacks(prepareRunnable);

            // Calls through setDataSource wait 300 ms before starting; direct calls with false
            // start on the next handler turn.
            if (fromSetDataSource) {
                uiHandler.postDelayed(prepareRunnable, 300);
            } else {
                uiHandler.post(prepareRunnable);
            }
        } catch (IllegalArgumentException ex) {
            // On these three exceptions the player is stopped and the same stored URL is requested
            // again through setDataSource, which re-enters this method with a 300 ms delay.
            stopPlayback();
            setDataSource(playUrl);
            appendLog(" setDataSource -> isOnPreparing=false -> IllegalArgumentException , reset data source\n");
            ex.printStackTrace();
        } catch (SecurityException ex) {
            stopPlayback();
            setDataSource(playUrl);
            appendLog(" setDataSource -> isOnPreparing=false -> SecurityException , reset data source\n");
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            stopPlayback();
            setDataSource(playUrl);
            appendLog(" setDataSource -> isOnPreparing=false -> IllegalStateException , reset data source\n");
            ex.printStackTrace();
        }
    }

    /**
     * Hides both loading views, whichever mode showed them.
     */
    public void hideBufferingIndicator() {
        loadingText.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Also hides the sleep icon, so any error clearing removes it too.
     */
    public void hideErrorInfo() {
        errorLayout.setVisibility(View.GONE);
        errorMessageText.setText("");
        errorDetailText.setText("");
        sleepIconView.setVisibility(View.GONE);
    }

    /**
     * Bound to the main looper, so the banner updates and every posted runnable run on the UI
     * thread whatever thread posts them.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_HIDE_BANNER:
                    channelNumberText.setVisibility(View.GONE);
                    bannerView.setVisibility(View.GONE);
                    descriptionText.setVisibility(View.GONE);
                    channelTitleLayout.setVisibility(View.GONE);

                    uiHandler.removeMessages(MSG_HIDE_BANNER);
                    break;
                // This message reposts itself every 1000 ms even while the view is hidden or
                // nothing plays, so the loop only stops where 515 is removed (error, completion,
                // buffer limit, detach). Prepared, buffering end and seek complete restart it at once.
                case MSG_UPDATE_STATUS:
                    // The player and banner are read only while this view is visible, but the loop
                    // below still reposts when it is hidden.
                    if (PipIjkVideoView.this.getVisibility() == View.VISIBLE) {
                        if (player.isPlayingNow()) {
                            Calendar calendar = Calendar.getInstance();
                            String nowTime = formatClock(calendar.getTimeInMillis()); // 當前時間
                            int duration = (int) player.getDuration();
                            // Streams without a positive duration leave the banner times as they
                            // are; only the stopped case resets them.
                            if (duration > 0) {
                                int time = (int) player.getCurrentPosition();
                                // End time is now plus the remaining play time; at 10:00:00 with
                                // duration 3 600 000 and position 1 800 000 it gives 10:30:00.
                                long endTime = calendar.getTimeInMillis() + (duration - time); // 頻道直播結束時間
                                // Progress is on a 0 to 10000 scale; position 1 800 000 of 3 600
                                // 000 gives 5000.
                                int progress = (int) ((double) time / duration * 10000.0); // 目前直播節目，撥放進度
                                totalTime = formatClock(endTime); // 頻道直播結束時間

                                bannerView.setTotalTime(totalTime); // 設定直播結束
                                bannerView.setTimeNow(timeFormat.format(calendar.getTime())); // 設定目前時間
                                bannerView.setRunTime(nowTime); // 設定目前
                                // The progress bar is only moved while an active network reports
                                // connected; the clock texts update regardless.
                                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                                if (networkInfo != null && networkInfo.isConnected()) {
                                    bannerView.setProgress(progress); // 設定目前節目進度
                                }
                            }
                        } else {
                            // 未播放時，須重置。
                            bannerView.resetTimes();
                        }
                    }

                    // Removing first guarantees a single pending status message even when
                    // callbacks restart the loop at the same time.
                    uiHandler.removeMessages(MSG_UPDATE_STATUS);
                    uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS, 1000);
                    break;
                }
            }
        };

    /**
     * In full screen the banner view is shown and the small title layout hidden; otherwise the
     * reverse. Either way everything hides again 5000 ms after the latest call.
     */
    public void showBanner() {
        if (fullScreenMode) {
            // The channel number only shows in full screen when it has text, so an empty number
            // never leaves a blank box.
            if (channelNumberText != null && !channelNumberText.getText().equals("")) {
                channelNumberText.setVisibility(View.VISIBLE);
            } else {
                channelNumberText.setVisibility(View.GONE);
            }
            channelTitleLayout.setVisibility(View.GONE);
            bannerView.setVisibility(View.VISIBLE);
        } else {
            channelNumberText.setVisibility(View.GONE);
            bannerView.setVisibility(View.GONE);
            channelTitleLayout.setVisibility(View.VISIBLE);
        }

        descriptionText.setVisibility(View.VISIBLE);
        uiHandler.removeMessages(MSG_HIDE_BANNER);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_BANNER, 5000);
    }

    /**
     * Shows the error panel with the given texts, hides the loading views and zeroes the banner
     * times; it does not stop the player.
     */
    public void showErrorMessage(String text, String detail) {
        hideBufferingIndicator();
        pipBlockView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorMessageText.setText(text);
        errorDetailText.setText(detail);
        bannerView.resetTimes(); // 時間碼歸零
    }

    /**
     * In text mode the spinner is hidden and the text shown; otherwise only the spinner is shown.
     * Showing it always clears the error panel and sleep icon.
     */
    public void showBufferingIndicator() {
        if (useTextLoading) {
            loadingProgress.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
        }
        hideErrorInfo();
    }

    /**
     * Stall detector created in onPrepared; cancelProgressTimer must run before a new one is made
     * so two timers never tick together.
     */
    private CountDownTimer progressTimer = null;
    /**
     * Position seen at the previous tick; kept across timers, so the first tick of a new stream
     * compares against the old stream's last position.
     */
    private int lastPosition = 0;

    /**
     * Builds, but does not start, a timer that ticks every 500 ms for the stream duration and
     * compares the position with the previous tick.
     */
    private CountDownTimer createProgressTimer() {
        cancelProgressTimer();

        int duration = (int) player.getDuration();

        // Live streams report no usable duration, so the timer runs for 4 hours, 14 400 000 ms,
        // before it stops checking.
        if (duration <= 0) {
            // 若未取到有效時間，
            // 預設最大值 4 小時
            duration = 4 * 60 * 60 * 1000;
        }

        if (duration <= 0) {
            duration = 1000;
        }

        return new CountDownTimer(duration, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                int position = (int) player.getCurrentPosition();

                // An unchanged position between two ticks, 500 ms apart, counts as a stall and
                // shows the loading indicator; decoder 4 is left out of this.
                if (position == lastPosition) {
                    if (player.getDecoder() != 4)
                        showBufferingIndicator();
                } else {
                    // Any movement hides both the loading and the error views.
                    hideBufferingIndicator();
                    hideErrorInfo();
                }

                lastPosition = position;
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * Cancels the stall timer first so it cannot show the loading indicator while the player is
     * stopped.
     */
    private void stopPlayback() {
        player.getCurrentPosition();
        cancelProgressTimer();
        pipBlockView.setVisibility(View.GONE);

        // Stop errors are only printed, so callers always go on with their reset.
        try {
            player.stopPlayback();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Formats the time as 24-hour HH:mm:ss in the default time zone; 9:05:03 in the evening gives
     * 21:05:03.
     */
    private String formatClock(long milliseconds) {
        StringBuffer sb = new StringBuffer();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliseconds);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        sb.append(String.format("%02d", hour));
        sb.append(":");
        sb.append(String.format("%02d", minute));
        sb.append(":");
        sb.append(String.format("%02d", second));
        return sb.toString();
    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Inflates the layout into this view, looks up the child views by id, hides the channel list,
     * block view and banner, and registers this view's own methods as the player callbacks.
     */
    public PipIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(ChannelListLayouts.pip_ijk_video_view, this);
        errorLayout = (LinearLayout) v.findViewById(ResIds.error_layout);
        errorMessageText = (TextView) v.findViewById(ResIds.error_message);
        errorDetailText = (TextView) v.findViewById(ResIds.error_detail);

        contentLayout = (RelativeLayout) v.findViewById(ResIds.content_layout);
        channelTitleLayout = (LinearLayout) v.findViewById(ResIds.channel_title_layout);
        channelNumberText = (TextView) v.findViewById(ResIds.channel_number);
        channelNumberLabel = (TextView) v.findViewById(ResIds.channel_number_label);
        channelTitleText = (TextView) v.findViewById(ResIds.channel_title);
        descriptionText = (TextView) v.findViewById(ResIds.description);
        infoText = (TextView) v.findViewById(ResIds.info);
        channelListView = (ChannelListView) v.findViewById(ResIds.channel_list);
        channelListView.setVisibility(View.GONE);
        sponsorLayout = (RelativeLayout) v.findViewById(ResIds.sponsor_layout);

        player = (MultiPlayer) v.findViewById(ResIds.player);
        sleepIconView = (ImageView) v.findViewById(ResIds.sleep_icon);
        pipBlockView = (ImageView) v.findViewById(ResIds.pip_block);
        pipBlockView.setVisibility(View.GONE);
        loadingProgress = (ProgressBar) v.findViewById(ResIds.loading_progress);
        loadingText = (TextView) v.findViewById(ResIds.loading_text);
        bannerView = (ChannelBannerView) v.findViewById(ResIds.banner);
        bannerView.setVisibility(View.GONE);
        historyList = new ArrayList();
        timeFormat = new SimpleDateFormat("HH:mm");

        // The inner player is made non-focusable so key focus stays on this view and the lists.
        player.setPlayerFocusable(false);
        // Each callback interface is paired with the method whose signature it matches:
        // onCompletion as PrepareListener, onError as InfoListener, onPrepared as
        // CompletionListener, onSeekComplete as BufferListener and onInfo as ErrorListener.
        player.setOnCompletionListener((PlayerControl.PrepareListener) this::onCompletion);
        player.setOnErrorListener((PlayerControl.InfoListener) this::onError);
        player.setOnPreparedListener((PlayerControl.CompletionListener) this::onPrepared);
        player.setOnSeekCompleteListener((PlayerControl.BufferListener) this::onSeekComplete);
        player.setOnInfoListener((PlayerControl.ErrorListener) this::onInfo);
        // The field is still null here; setOnBufferingUpdateListener later hands the host's
        // listener straight to the player.
        player.setOnBufferingUpdateListener(this.bufferingUpdateListener);
        maxWidth = (int) this.context.getResources().getDimension(Dimens.pip_max_width);
        channelList = new ArrayList();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.debug("PipVideoView", "PipVideoView PipIjkVideoView dispatchKeyEvent findFocus : " + findFocus());
        return super.dispatchKeyEvent(event);
    }

    private boolean statusPausedOnDetach = false;

    /**
     * The status loop is paused while detached so it does not keep reposting for a view that is
     * not on screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Whether a status message is pending has to be read before removing it, or reattaching
        // could not tell whether to restart the loop.
        statusPausedOnDetach = uiHandler.hasMessages(MSG_UPDATE_STATUS);
        uiHandler.removeMessages(MSG_UPDATE_STATUS);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The loop restarts on attach only if it was running at detach, so a loop stopped by an
        // error or completion stays stopped.
        if (statusPausedOnDetach) {
            statusPausedOnDetach = false;
            uiHandler.sendEmptyMessage(MSG_UPDATE_STATUS);
        }
    }

    public void setBookMarkListener(BookMarkListener bookMarkListener) {
    }

    public void setOnItemSelectedListener(ChannelSelectionListener listener) {
        itemSelectedListener = listener;
    }

    /**
     * Unlike the other listener setters, this one goes straight to the player instead of being
     * forwarded from this view's callbacks.
     */
    public void setOnBufferingUpdateListener(PlayerControl.SizeListener listener) {
        this.bufferingUpdateListener = listener;
        player.setOnBufferingUpdateListener(listener);
    }

    public void setOnCompletionListener(PlayerControl.PrepareListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(PlayerControl.InfoListener listener) {
        this.errorListener = listener;
    }

    public void setOnInfoListener(PlayerControl.ErrorListener listener) {
        this.infoListener = listener;
    }

    /**
     * The listener is not stored; the call only sets the timeout back to 50 000 ms.
     */
    public void setOnPrepareTimeOutListener(PrepareTimeoutListener listener) {
        prepareTimeout = 50 * 1000;
    }

    public void setOnPreparedListener(PlayerControl.CompletionListener listener) {
        this.preparedListener = listener;
    }

    public void setOnSeekCompleteListener(PlayerControl.BufferListener listener) {
        this.seekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(PlayerControl.FrameListener listener) {
        this.videoSizeChangedListener = listener;
    }

    /**
     * Clicks are delegated to the inner player, where setOnClickListener installs the listener.
     */
    @Override
    public boolean performClick() {
        return player.performClick();
    }

    /**
     * The listener is installed on the block image and the player rather than on this layout, and
     * each is made clickable so it receives taps.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        pipBlockView.setClickable(true);
        pipBlockView.setOnClickListener(listener);
        pipBlockView.setOnHoverListener(this.hoverListener);

        player.setClickable(true);
        player.setOnClickListener(listener);
        player.setOnHoverListener(this.hoverListener);
    }

    public String getPlayingUrl() {
        return playUrl;
    }

    public MultiPlayer getMultiPlayer() {
        return player;
    }

    public RelativeLayout getSponsorLayout() {
        return this.sponsorLayout;
    }

    public void setDebugMode(boolean bol) {
        player.setDebugMode(bol);
    }

    public boolean getDebugMode() {
        return player.getDebugMode();
    }

    public void setDecoder(int type) {
        player.setDecoder(type);
    }

    public int getDecoder() {
        return player.getDecoder();
    }

    public void setDataSource(String url) {
        prepareSource(url, true);
    }

    /**
     * Returns 0 while nothing is playing, so callers cannot read a stale duration between streams.
     */
    public int getDuration() {
        if (player.isPlayingNow()) {
            return (int) player.getDuration();
        } else {
            return 0;
        }
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Both size getters always return 0.
     */
    public int getVideoHeight() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public void setCenterMenuTitle(String title) {
        channelListView.setCenterTitle(title);
    }

    public void setCenterMenuDataList(ArrayList<ChannelItem2> list) {
        channelListView.setCenterDataList(list);
    }

    public void setOnCenterMenuItemClickListener(OnClickListener listener) {
        channelListView.setOnCenterItemClickListener(listener);
    }

    public void setOnCenterMenuItemFocusChangeListener(OnFocusChangeListener listener) {
        channelListView.setOnCenterItemFocusChangeListener(listener);
    }

    /**
     * Uses the same center item focus setter as setOnCenterMenuItemFocusChangeListener, so the
     * later of the two calls decides which listener is kept.
     */
    public void setOnCenterMenuFocusChangeListener(OnFocusChangeListener listener) {
        channelListView.setOnCenterItemFocusChangeListener(listener);
    }

    public void setOnChannelListScrollListener(AbsListView.OnScrollListener listener) {
        channelListView.setOnChannelListScrollListener(listener);
    }

    public void setLeftCategoryList(ArrayList<ChannelItem2> list) {
    }

    public void setLeftMenuTitle(String title) {
        channelListView.setLeftTitle(title);
    }

    public void setLeftMenuDataList(ArrayList<ChannelItem2> list) {
        channelListView.setLeftDataList(list);
    }

    public void setOnLeftMenuItemClickListener(OnClickListener listener) {
        channelListView.setOnLeftItemClickListener(listener);
    }

    public void setOnLeftMenuFocusChangeListener(OnFocusChangeListener listener) {
        channelListView.setOnLeftItemFocusChangeListener(listener);
    }

    public void setRightMenuTitle(String title) {
        channelListView.setRightTitle(title);
    }

    public void setRightMenuDataList(ArrayList<ChannelItem2> list) {
        channelListView.setRightDataList(list);
    }

    public void setRightMenuDataListWithoutHide(ArrayList<ChannelItem2> list){
        channelListView.setRightDataListWithoutHide(list);
    }

    public void setOnRightMenuItemClickListener(OnClickListener listener) {
        channelListView.setOnRightItemClickListener(listener);
    }

    public void setOnRightMenuFocusChangeListener(OnFocusChangeListener listener) {
        channelListView.setOnRightItemFocusChangeListener(listener);
    }

    public void setOnItemClickListener(OnClickListener listener) {
        // Only stored; no method here passes this listener or the focus one below to a view.
        this.itemClickListener = listener;
    }

    public void setOnItemFocusChangeListener(OnFocusChangeListener listener) {
        this.itemFocusChangeListener = listener;
    }

    /**
     * Whatever value is passed, the block image is set to GONE.
     */
    public void setPipBlockVisibility(int visibility) {
        pipBlockView.setVisibility(View.GONE);
    }

    public void setSleepIconVisibility(int visibility) {
        sleepIconView.setVisibility(visibility);
    }

    public void setIsFullScreenMode(boolean yes) {
        fullScreenMode = yes;
    }

    public void setChannelTitle(String title) {
        channelTitle = title;
        bannerView.setTitle(title);
        channelTitleText.setText(title);
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setDescription(String desc) {
        description = desc;
        bannerView.setDescription(desc);
        descriptionText.setText(desc);
    }

    /**
     * Moves the title layout under another parent and makes its background transparent; a null
     * parent leaves it in place.
     */
    public void setChannelTitleParent(ViewGroup newParent) {
        try {
            if (newParent == null)
                return;
            // The layout has to be removed from its current parent first, since Android throws
            // when adding a view that still has a parent; failures are only printed.
            ViewGroup oldParent = (ViewGroup) channelTitleLayout.getParent();
            oldParent.removeView(channelTitleLayout);

            channelTitleLayout.setBackgroundColor(Color.parseColor("#00000000"));
            newParent.addView(channelTitleLayout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same move as setChannelTitleParent, for the description text.
     */
    public void setChannelDescParent(ViewGroup newParent) {
        try {
            if (newParent == null)
                return;
            ViewGroup oldParent = (ViewGroup) descriptionText.getParent();
            oldParent.removeView(descriptionText);

            descriptionText.setBackgroundColor(Color.parseColor("#00000000"));
            newParent.addView(descriptionText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the number to the small label, the title label and the banner.
     */
    public void setChannelNumber(String num) {
        channelNumber = num;
        channelNumberText.setText(num);
        channelNumberLabel.setText(num);
        bannerView.setChannelNumber(num);

        // Every number change shows the banner and restarts its 5000 ms hide delay.
        showBanner();
    }

    public void setChannelRate(String rate) {
    }

    /**
     * Case-insensitive sd and hd choose an icon and any other text clears it with resource 0; null
     * leaves the icon as it is.
     */
    public void setChannelResolution(String res) {
        if (null != res) {
            if (res.equalsIgnoreCase("sd"))
                bannerView.setImageHdSdResource(Drawable2.icon_sd);
            else if (res.equalsIgnoreCase("hd"))
                bannerView.setImageHdSdResource(Drawable2.icon_hd);
            else
                bannerView.setImageHdSdResource(0);
        }
    }

    public Drawable getBannerLogoDrawable() {
        return bannerView.getTvLogoDrawable();
    }

    public void setBannerLogoDrawable(Drawable drawable) {
        bannerView.setTvLogoDrawable(drawable);
    }

    public void setBannerLogoResource(int resourceId) {
        bannerView.setTvLogoResource(resourceId);
    }

    public void setBannerLogoURL(String url) {
        bannerView.setTvLogoURL(url);
    }

    /**
     * Stores the list and shows it as the center list of the channel list view.
     */
    public void setChannelList(ArrayList<ChannelItem2> list) {
        this.channelList = list;
        this.channelListView.setCenterDataList(list);
    }

    // MultiPlayer listeners
    public boolean onError(int source, int what, int extra) {
        // The detail text is the two codes between spaces, e.g. what -1004 and extra 0 give "
        // -1004, 0 ".
        String message = null;
        String detail = " " + what + ", " + extra + " ";
        switch (what) {
            // These four codes share one message that asks the user to check the network
            // connection.
            case -1007:
            case -1004:
            case -110:
            case 200:
                message = "影片播放失敗，請檢查網路連線";
                break;
            // Code 100 requests the same URL again, which restarts it after 300 ms, and shows a
            // reconnecting message instead of a final error.
            case 100:
                try {
                    resetForRetry();
                    setDataSource(playUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                message = "影片播放失敗，請稍候，將為您重新連線";
                break;
            case -1010:
                message = "影片播放失敗，未支援的影像格式";
                break;
            // Code 1 and any unlisted code share the generic failure message.
            case 1:
            default:
                message = "影片播放失敗，未知的錯誤，請確認網路連線，或者重新開機後再試";
        }

        appendLog(" onError " + detail + "\n");
        showErrorMessage(message, detail);

        // Pending starts (except the reconnect queued for code 100) and the status loop are
        // cancelled before the outer listener is told, so the banner stops updating on an error screen.
        if (what != 100) {
            // For code 100 the start just queued above is kept; for all other codes a pending
            // start is dropped.
            uiHandler.removeCallbacks(prepareRunnable);
        }
        uiHandler.removeMessages(515);

        // The host is told through the onInfo2 method of the InfoListener it registered.
        if (errorListener != null) {
            errorListener.onInfo2(source, what, extra);
        }

        // Returning true reports the error as handled to the player.
        return true;
    }

    /**
     * Posted 30 000 ms after buffering starts and cancelled by buffering end, render start and
     * prepare, so it only runs when buffering never ends; it stops the status loop and shows a
     * buffer-limit error.
     */
    private final Runnable bufferLimitRunnable = new Runnable() {
        @Override
        public void run() {
            // 緩衝等待過久，顯示錯誤訊息
            uiHandler.removeMessages(515);
            showErrorMessage("請檢查網路連線", "MEDIA_ERROR_BUFFER_LIMIT");
        }
    };

    /**
     * Stops playback and the status loop, then forwards to the host through the onPrepared method
     * of its PrepareListener.
     */
    public void onCompletion(MultiPlayer mp, int what) {
        Log.debug("PipVideoView", "PipVideoView onCompletion ()");
        appendLog(" onCompletion ()\n");
        stopPlayback();
        uiHandler.removeMessages(515);

        if (completionListener != null) {
            completionListener.onPrepared(mp, what);
        }
    }

    /**
     * Clears the block, loading and error views and cancels the prepare timeout and buffer-limit
     * runnables before anything else.
     */
    public void onPrepared(MultiPlayer mp, int what) {
        Log.e("PipVideoView", "PipVideoView onPrepared 111111111111111111()");
        pipBlockView.setVisibility(View.GONE);
        appendLog(" onPrepared");

        hideBufferingIndicator();
        hideErrorInfo();

        uiHandler.removeCallbacks(prepareTimeoutRunnable);
        uiHandler.removeCallbacks(bufferLimitRunnable);
        // Remove-then-send restarts the status loop at once instead of waiting for the next tick.
        uiHandler.removeMessages(515);
        uiHandler.sendEmptyMessage(515);

        Log.debug("PipVideoView", "PipVideoView onPrepared -> onPreparedCallbackToParent : " + preparedListener);
        // The host is notified through the onCompletion method of its CompletionListener.
        if (preparedListener != null) {
            preparedListener.onCompletion(mp, what);
        }

        // The stall timer is started after the host callback, and not at all for decoder 1.
        if (player.getDecoder() != 1) {
            progressTimer = createProgressTimer();
            progressTimer.start();
        }
    }

    /**
     * Shows the banner and refreshes the status at once so the new position appears without
     * waiting a second.
     */
    public void onSeekComplete(int position) {
        showBanner();
        uiHandler.removeMessages(515);
        uiHandler.sendEmptyMessage(515);
        // Re-arming keeps one pending reset of retryState, 1500 ms after the latest seek.
        uiHandler.removeCallbacks(seekTimeoutRunnable);
        uiHandler.postDelayed(seekTimeoutRunnable, 1500);

        if (seekCompleteListener != null) {
            seekCompleteListener.onBuffering(position);
        }
    }

    public boolean onInfo(int source, int what, int extra) {
        String message = null;

        switch (what) {

            case 700:
                message = " onInfo MEDIA_INFO_VIDEO_TRACK_LAGGING";
                break;


            // Buffering start shows the loading indicator and swaps the prepare timeout for the 30
            // 000 ms buffer-limit runnable.
            case 701:
                appendLog(" onInfo MEDIA_INFO_BUFFERING_START");

                showBufferingIndicator();

                uiHandler.removeCallbacks(prepareTimeoutRunnable);
                uiHandler.removeCallbacks(bufferLimitRunnable);
                uiHandler.postDelayed(bufferLimitRunnable, 30 * 1 * 1000); // 緩衝過久時顯示錯誤
                break;

            // Buffering end hides the loading and error views, cancels both timeouts and restarts
            // the status loop.
            case 702:
                pipBlockView.setVisibility(View.GONE);
                appendLog(" onInfo MEDIA_INFO_BUFFERING_END");
                hideBufferingIndicator();
                hideErrorInfo();

                uiHandler.removeCallbacks(prepareTimeoutRunnable);
                uiHandler.removeCallbacks(bufferLimitRunnable);
                uiHandler.removeMessages(515);
                uiHandler.sendEmptyMessage(515);
                break;

            // Render start clears the overlay and timeouts like buffering end, but does not
            // restart the status loop.
            case 3:
                pipBlockView.setVisibility(View.GONE);
                appendLog(" onInfo MEDIA_INFO_VIDEO_RENDERING_START");
                hideBufferingIndicator();
                hideErrorInfo();

                uiHandler.removeCallbacks(prepareTimeoutRunnable);
                uiHandler.removeCallbacks(bufferLimitRunnable);
                break;

            // Codes 700, 800, 801 and 802 only add a label to the log; unknown codes add nothing
            // here.
            case 800:
                message = " onInfo MEDIA_INFO_BAD_INTERLEAVING";
                break;
            case 801:
                message = " onInfo MEDIA_INFO_NOT_SEEKABLE";
                break;
            case 802:
                message = " onInfo MEDIA_INFO_METADATA_UPDATE";
                break;
            default:
                break;
        }

        if (message != null) {
            appendLog(message);
        }

        // Every code, handled or not, is logged with its extra value and then forwarded through
        // the host's ErrorListener onError method.
        appendLog(" onInfo( " + what + ", " + extra + " )\n");

        if (infoListener != null) {
            infoListener.onError(source, what, extra);
        }

        // Returns false for every code.
        return false;
    }

}

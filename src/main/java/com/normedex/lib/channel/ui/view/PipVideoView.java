/*
 * A picture-in-picture player panel that inflates its layout into itself, plays one URL at a time
 * through a CustomVideoView, and layers a cover image, a loading indicator, an error panel, a
 * channel banner and a channel list over the video. startPlayback resets the overlays and posts
 * playRunnable on a main-looper handler, which opens the URL; onPrepared then starts playback and
 * begins a once-a-second banner refresh, and onInfo, onError and onCompletion switch the overlays
 * and stop that refresh. The MediaPlayer callbacks are handled here first and then passed to
 * listeners set from outside. fullScreenMode decides whether the banner view or the compact title
 * and description are shown, and which number text is filled, so it must be set before the channel
 * details. The banner hides itself 5 s after it is last shown or refreshed.
 */
package com.normedex.lib.channel.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normedex.lib.utils.Log;
import com.loopj.android.image.SmartImageView;

import app.res.ChannelListLayouts;
import res.Dimens;
import app.res.Drawable2;
import app.res.ResIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import listener.BookMarkListener;
import app.listener.ChannelSelectionListener;
import listener.PrepareTimeoutListener;
import app.model.ChannelItem2;

/**
 * Registers itself as the video view's completion, error and prepared listener in the constructor;
 * the info and seek-complete listeners are attached to the MediaPlayer only once it has prepared,
 * so buffering and rendering events never arrive before onPrepared.
 */
public class PipVideoView extends RelativeLayout implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener {
    private static final int[] RETRY_DELAYS_MS = {5000, 5000, 5000, 5000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 15000,
            15000, 15000, 15000, 15000, 15000, 15000, 15000, 15000, 20000, 20000, 20000, 20000, 20000, 20000,
            20000, 20000, 20000, 20000, 20000, 32000, 32000, 32000, 32000, 32000, 32000, 32000, 32000, 32000,
            32000, 32000, 32000, 32000, 64000};
    private Context appContext = null;
    private LinearLayout titleLayout = null;
    private TextView fullChannelNumberText = null;
    private TextView compactChannelNumberText = null;
    private TextView titleText = null;
    private TextView descriptionText = null;
    private TextView subtitleText = null;
    private CustomVideoView videoView = null;
    private ChannelListView menuList = null;
    /**
     * Covers the video surface: shown by stopVideo and showError, hidden only when onInfo reports
     * rendering start or buffering end, so it stays up from a new request until the first frame.
     */
    private ImageView pipBlockImage = null;
    private ImageView sleepIcon = null;
    private ProgressBar loadingProgress = null;
    private TextView loadingText = null;
    private LinearLayout errorLayout = null;
    private TextView errorTitle = null;
    private TextView errorMessage = null;
    private RelativeLayout imageContainer = null;
    /**
     * Holds SmartImageView children of imageContainer; clearSmartImages casts each entry to
     * SmartImageView, so anything else stored here would throw ClassCastException there.
     */
    private ArrayList smartImageViews = null;
    protected OnFocusChangeListener itemFocusListener = null;
    protected OnClickListener itemClickListener = null;
    protected ChannelSelectionListener itemSelectedListener = null;
    private MediaPlayer.OnErrorListener errorListener = null;
    private MediaPlayer.OnCompletionListener completionListener = null;
    private MediaPlayer.OnPreparedListener preparedListener = null;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = null;
    /**
     * Read at call time by updateBannerVisibility, isBannerShowing and setChannelNumber; changing
     * it does not move number text that is already set, so set it before the channel details.
     */
    private boolean fullScreenMode = false;
    /**
     * Picks the text loading indicator over the progress spinner in showLoading and
     * isLoadingShowing.
     */
    private boolean compactMode = false;
    /**
     * When true, playRunnable stops the player instead of opening the URL, and onPrepared skips
     * start().
     */
    private boolean released = false;
    /**
     * Set on detach only if a refresh tick was pending, so reattaching resumes the tick just when
     * it was running.
     */
    private boolean tickPaused = false;
    private int errorCount = 0;
    private int seekCount = 0;
    private int prepareTimeoutMs = 50000;
    /**
     * Read by playRunnable when it runs, not when it is posted, so a second startPlayback before
     * the post fires changes which URL is opened; onError also reopens this URL after a
     * server-died error.
     */
    private String playingUrl = "";
    /**
     * End-of-programme clock text built by the refresh tick; cleared at each startPlayback so a
     * new stream does not show the old end time.
     */
    private String totalTimeText = "";
    /**
     * Title, description and number are cached so startPlayback can put them back after
     * bannerView.clearAll() wipes the banner.
     */
    private String channelTitle = "";
    private String channelDescription = "";
    private String channelNumber = "";
    private int maxWidth = 1280;
    private ChannelBannerView bannerView = null;
    private SimpleDateFormat timeFormat = null;
    /**
     * With the interval equal to the 5 s length, only onFinish matters; restartHideTimer cancels
     * and restarts it, so each new show or refresh gives the banner a full 5 s before hideBanner
     * runs.
     */
    private final CountDownTimer hideTimer = new CountDownTimer(5000L, 5000L) {
        public void onFinish() {
            PipVideoView.this.hideBanner();
        }

        public void onTick(long millisUntilFinished) {
        }
    };
    /**
     * requestTime (set in startPlayback) and prepareStartTime (set in playRunnable) only feed log
     * lines: request-to-open delay and open-to-prepared time, in seconds.
     */
    private long requestTime = 0L;
    private long prepareStartTime = 0L;
    /**
     * Runs on the main looper after startPlayback's 0 or 300 ms post, so every player call happens
     * on the UI thread.
     */
    private final Runnable playRunnable = new Runnable() {
        public void run() {
            // Released branch: stops playback if it is running and drops pending open and timeout
            // posts, so nothing reopens the stream.
            if (PipVideoView.this.released) {
                if (PipVideoView.this.videoView.isPlaying()) {
                    PipVideoView.this.videoView.stopPlayback();
                }

                PipVideoView.this.uiHandler.removeCallbacks(PipVideoView.this.playRunnable);
                PipVideoView.this.uiHandler.removeCallbacks(PipVideoView.this.prepareTimeoutRunnable);
            } else {
                try {
                    PipVideoView.this.prepareStartTime = System.currentTimeMillis();
                    Log.b("PipVideoView", "PipVideoView test setVideoURI 延遲時間 ： " + (double) (PipVideoView.this.prepareStartTime - PipVideoView.this.requestTime) / 1000.0D);
                    PipVideoView.this.videoView.setVideoURI(Uri.parse(PipVideoView.this.playingUrl));
                    PipVideoView.this.logMessage(" setDataSource -> prepareAsync \n");
                    // Removing before posting keeps at most one timeout pending; onPrepared and
                    // the rendering-start and buffering events remove it again.
                    PipVideoView.this.uiHandler.removeCallbacks(PipVideoView.this.prepareTimeoutRunnable);
                    PipVideoView.this.uiHandler.postDelayed(PipVideoView.this.prepareTimeoutRunnable, 50000L);
                } catch (Exception e) {
                    PipVideoView.this.stopVideo();
                    PipVideoView.this.uiHandler.removeCallbacks(PipVideoView.this.playRunnable);
                    PipVideoView.this.uiHandler.postDelayed(PipVideoView.this.playRunnable, 500L);
                    e.printStackTrace();
                }
            }

        }
    };
    private final Runnable prepareTimeoutRunnable = new Runnable() {
        public void run() {
            // No prepare time-out listener is kept, so there is nothing to notify.
        }
    };
    private int seekPosition = 0;
    /**
     * Posted 1.5 s after each completed seek, replacing any earlier post, so seekPosition returns
     * to 0 only 1.5 s after the last seek of a burst.
     */
    private final Runnable seekDoneRunnable = new Runnable() {
        public void run() {
            PipVideoView.this.seekPosition = 0;
        }
    };
    /**
     * Posted 30 s after buffering starts and removed on buffering end or rendering start; if it
     * fires, the refresh tick stops and the error panel shows the network message with a
     * buffer-limit code.
     */
    private final Runnable bufferLimitRunnable = new Runnable() {
        public void run() {
            PipVideoView.this.uiHandler.removeMessages(515);
            PipVideoView.this.showError("請檢查網路連線", "MEDIA_ERROR_BUFFER_LIMIT");
        }
    };
    // Message 515 refreshes the banner's clock and progress once a second.
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // Progress is scaled to 0..10000: with duration 3,600,000 ms and position 900,000 ms,
        // progress is 0.25 × 10000 = 2500, remain is 2,700,000 ms, and at 20:00:00 the end clock
        // reads "20:45:00".
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 515) {
                // The work is skipped while the view is hidden, but the tick is still rescheduled
                // below, so it keeps running until something calls removeMessages(515).
                if (PipVideoView.this.getVisibility() == View.VISIBLE) {
                    if (PipVideoView.this.videoView.isPlaying()) {
                        Calendar now = Calendar.getInstance();
                        String runTime = PipVideoView.this.formatClock(now.getTimeInMillis());
                        int duration = PipVideoView.this.videoView.getDuration();
                        // Only a positive duration gives progress and an end time, which also
                        // keeps the division defined; otherwise the banner keeps its last values.
                        if (duration > 0) {
                            int rth = PipVideoView.this.videoView.getCurrentPosition();
                            long remain = (long) (duration - rth);
                            long sys = remain + now.getTimeInMillis();
                            int progress = (int) ((double) rth / (double) duration * 10000.0D);
                            PipVideoView.this.totalTimeText = PipVideoView.this.formatClock(sys);
                            PipVideoView.this.bannerView.setTotalTime(PipVideoView.this.totalTimeText);
                            PipVideoView.this.bannerView.setTimeNow(PipVideoView.this.timeFormat.format(now.getTime()));
                            PipVideoView.this.bannerView.setRunTime(runTime);
                            // "connectivity" is Context.CONNECTIVITY_SERVICE; the progress bar is
                            // only moved while an active network is connected, though the clocks
                            // still update.
                            ConnectivityManager connectivityManager = (ConnectivityManager) PipVideoView.this.appContext.getSystemService("connectivity");
                            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                            if (networkInfo != null && networkInfo.isConnected()) {
                                PipVideoView.this.bannerView.setProgress(progress);
                            }
                        }
                    } else {
                        PipVideoView.this.bannerView.resetTimes();
                    }
                }

                // Removing before the delayed send keeps exactly one tick pending; onError,
                // onCompletion, bufferLimitRunnable and onDetachedFromWindow are what stop the
                // loop.
                PipVideoView.this.uiHandler.removeMessages(515);
                PipVideoView.this.uiHandler.sendEmptyMessageDelayed(515, 1000L);
            }

        }
    };

    private void restartHideTimer() {
        this.hideTimer.cancel();
        this.hideTimer.start();
    }

    /**
     * Resets before a new stream and after completion: covers the surface, stops the player if it
     * is playing (errors are printed and swallowed), then removes the overlay images.
     */
    private void stopVideo() {
        this.videoView.getCurrentPosition();
        this.pipBlockImage.setVisibility(View.VISIBLE);

        try {
            if (this.videoView.isPlaying()) {
                this.videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.clearSmartImages();
    }

    /**
     * Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND in the default time zone,
     * each zero-padded: 13:05:09 gives "13:05:09". Only the time of day is kept, so an end time
     * past midnight shows just the clock.
     */
    private String formatClock(long timeInMillis) {
        StringBuffer sb = new StringBuffer();
        Calendar tt = Calendar.getInstance();
        tt.setTimeInMillis(timeInMillis);
        int h = tt.get(11);
        int m = tt.get(12);
        int s = tt.get(13);
        sb.append(String.format("%02d", new Object[]{Integer.valueOf(h)}));
        sb.append(":");
        sb.append(String.format("%02d", new Object[]{Integer.valueOf(m)}));
        sb.append(":");
        sb.append(String.format("%02d", new Object[]{Integer.valueOf(s)}));
        return sb.toString();
    }

    public boolean isChannelListShowing() {
        return this.menuList.getVisibility() == View.VISIBLE;
    }

    /**
     * Checks only the indicator that matches compactMode, so the other one being visible does not
     * count.
     */
    public boolean isLoadingShowing() {
        return (this.compactMode ? this.loadingText : this.loadingProgress).getVisibility() == View.VISIBLE;
    }

    public void logMessage(String message) {
        Log.b("PipVideoView", "PipVideoView pip log : " + message);
    }

    public void clearPendingState() {
    }

    /**
     * Checking for a pending tick before removing it is what lets onAttachedToWindow resume only a
     * tick that was running.
     */
    @Override
    protected void onDetachedFromWindow() {
        this.tickPaused = this.uiHandler.hasMessages(515);
        this.uiHandler.removeMessages(515);
        super.onDetachedFromWindow();
    }

    /**
     * Removing before sending avoids a second tick chain if one was posted while detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.tickPaused) {
            this.tickPaused = false;
            this.uiHandler.removeMessages(515);
            this.uiHandler.sendEmptyMessage(515);
        }
    }

    /**
     * A null or empty URL is ignored. Otherwise the old stream stops, the overlays reset, loading
     * shows and the open is posted; removing the pending playRunnable first means rapid calls
     * collapse into one open of the last URL.
     */
    public void startPlayback(String url, boolean delay) {
        if (url != null && !url.equals("")) {
            this.requestTime = System.currentTimeMillis();

            try {
                this.totalTimeText = "";
                this.stopVideo();
                this.playingUrl = url;
                this.fullChannelNumberText.setText("");
                this.subtitleText.setText("");
                this.bannerView.clearAll();
                // setChannelNumber also calls updateBannerVisibility, so each playback start shows
                // the banner and restarts its 5 s hide timer.
                this.setChannelTitle(this.channelTitle);
                this.setDescription(this.channelDescription);
                this.setChannelNumber(this.channelNumber);
                this.showLoading();
                this.uiHandler.removeCallbacks(this.playRunnable);
                // setDataSource always passes true, so its opens wait 300 ms; false posts to the
                // next main-loop turn.
                if (delay) {
                    this.uiHandler.postDelayed(this.playRunnable, 300L);
                } else {
                    this.uiHandler.post(this.playRunnable);
                }

            } catch (IllegalArgumentException e) {
                // Each catch stops the video and re-enters this method through setDataSource with
                // the same URL, so the open is posted again with the 300 ms delay.
                this.stopVideo();
                this.setDataSource(this.playingUrl);
                this.logMessage(" setDataSource -> isOnPreparing=false -> IllegalArgumentException , reset data source\n");
                e.printStackTrace();
            } catch (SecurityException e) {
                this.stopVideo();
                this.setDataSource(this.playingUrl);
                this.logMessage(" setDataSource -> isOnPreparing=false -> SecurityException , reset data source\n");
                e.printStackTrace();
            } catch (IllegalStateException e) {
                this.stopVideo();
                this.setDataSource(this.playingUrl);
                this.logMessage(" setDataSource -> isOnPreparing=false -> IllegalStateException , reset data source\n");
                e.printStackTrace();
            }
        }
    }

    /**
     * If the banner for the current mode is already up, only the hide timer is restarted;
     * otherwise full-screen mode shows the banner view (plus the number badge when it has text)
     * and compact mode shows the title and description.
     */
    public void updateBannerVisibility() {
        if (this.isBannerShowing()) {
            Log.b("PipVideoView", "PipVideoView showChannelBanner isShowed");
            this.restartHideTimer();
        } else {
            if (this.fullScreenMode) {
                if (this.fullChannelNumberText != null && !this.fullChannelNumberText.getText().equals("")) {
                    this.fullChannelNumberText.setVisibility(View.VISIBLE);
                } else {
                    this.fullChannelNumberText.setVisibility(View.GONE);
                }

                this.titleLayout.setVisibility(View.GONE);
                this.bannerView.setVisibility(View.VISIBLE);
                this.descriptionText.setVisibility(View.GONE);
            } else {
                this.fullChannelNumberText.setVisibility(View.GONE);
                this.bannerView.setVisibility(View.GONE);
                this.titleLayout.setVisibility(View.VISIBLE);
                this.descriptionText.setVisibility(View.VISIBLE);
            }

            this.restartHideTimer();
        }
    }

    /**
     * Does not stop the refresh tick itself; onError and bufferLimitRunnable remove it right after
     * calling this.
     */
    public void showError(String message, String eCode) {
        this.hideLoading();
        this.pipBlockImage.setVisibility(View.VISIBLE);
        this.errorLayout.setVisibility(View.VISIBLE);
        this.errorTitle.setText(message);
        this.errorMessage.setText(eCode);
        this.bannerView.resetTimes();
    }

    /**
     * Does nothing while the matching indicator is already visible; otherwise it shows that
     * indicator and clears the error panel. In full-screen-style (non-compact) mode the text
     * indicator is left as it is.
     */
    public void showLoading() {
        if (!this.isLoadingShowing()) {
            if (this.compactMode) {
                this.loadingProgress.setVisibility(View.GONE);
                this.loadingText.setVisibility(View.VISIBLE);
            } else {
                this.loadingProgress.setVisibility(View.VISIBLE);
            }

            this.hideError();
        }
    }

    public void setBookMarkListener(BookMarkListener listener) {
    }

    public void setOnItemSelectedListener(ChannelSelectionListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setOnPrepareTimeOutListener(PrepareTimeoutListener l) {
        this.prepareTimeoutMs = 50000;
    }

    /**
     * Removes each tracked image from imageContainer before emptying the list, so no view stays
     * attached after its reference is dropped.
     */
    public void clearSmartImages() {
        ArrayList views = this.smartImageViews;
        Iterator iterator = views.iterator();

        while (iterator.hasNext()) {
            SmartImageView view = (SmartImageView) iterator.next();
            this.imageContainer.removeView(view);
        }

        this.smartImageViews.clear();
    }

    /**
     * Hides all four banner parts whatever the mode and cancels the timer, so a hide from outside
     * does not leave a pending onFinish.
     */
    public void hideBanner() {
        this.fullChannelNumberText.setVisibility(View.GONE);
        this.bannerView.setVisibility(View.GONE);
        this.descriptionText.setVisibility(View.GONE);
        this.titleLayout.setVisibility(View.GONE);
        this.hideTimer.cancel();
    }

    /**
     * Also hides the sleep icon, so every path that clears an error (loading, prepare, rendering
     * start, buffering end) removes it too.
     */
    public void hideError() {
        this.errorLayout.setVisibility(View.GONE);
        this.errorTitle.setText("");
        this.errorMessage.setText("");
        this.sleepIcon.setVisibility(View.GONE);
    }

    public void hideLoading() {
        this.loadingText.setVisibility(View.GONE);
        this.loadingProgress.setVisibility(View.GONE);
    }

    /**
     * In full-screen mode this also hides titleLayout as a side effect, so the compact title
     * cannot stay up under the banner.
     */
    public boolean isBannerShowing() {
        if (this.fullScreenMode) {
            if (this.titleLayout.getVisibility() != View.GONE) {
                this.titleLayout.setVisibility(View.GONE);
            }

            return this.bannerView.getVisibility() == View.VISIBLE;
        } else {
            return this.titleLayout.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Inflating with this as root attaches the layout directly; the views start with the channel
     * list and banner hidden and the cover image shown, so nothing but the cover appears until a
     * stream is requested.
     */
    public PipVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.appContext = context;
        // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        View view = inflater.inflate(ChannelListLayouts.pipView, this);
        this.errorLayout = (LinearLayout) view.findViewById(ResIds.errorLayout);
        this.errorTitle = (TextView) view.findViewById(ResIds.errorTitle);
        this.errorMessage = (TextView) view.findViewById(ResIds.errorMessage);
        this.imageContainer = (RelativeLayout) view.findViewById(ResIds.imageContainer);
        this.titleLayout = (LinearLayout) view.findViewById(ResIds.titleLayout);
        this.fullChannelNumberText = (TextView) view.findViewById(ResIds.fullChannelNumberText);
        this.compactChannelNumberText = (TextView) view.findViewById(ResIds.compactChannelNumberText);
        this.titleText = (TextView) view.findViewById(ResIds.titleText);
        this.descriptionText = (TextView) view.findViewById(ResIds.descriptionText);
        this.subtitleText = (TextView) view.findViewById(ResIds.subtitleText);
        this.menuList = (ChannelListView) view.findViewById(ResIds.menuList);
        this.menuList.setVisibility(View.GONE);
        this.videoView = (CustomVideoView) view.findViewById(ResIds.videoView);
        this.sleepIcon = (ImageView) view.findViewById(ResIds.sleepIcon);
        this.pipBlockImage = (ImageView) view.findViewById(ResIds.pipBlockImage);
        this.pipBlockImage.setVisibility(View.VISIBLE);
        this.loadingProgress = (ProgressBar) view.findViewById(ResIds.loadingProgress);
        this.loadingText = (TextView) view.findViewById(ResIds.loadingText);
        this.bannerView = (ChannelBannerView) view.findViewById(ResIds.bannerView);
        this.bannerView.setVisibility(View.GONE);
        this.smartImageViews = new ArrayList();
        this.timeFormat = new SimpleDateFormat("HH:mm");
        this.videoView.setOnCompletionListener(this);
        this.videoView.setOnErrorListener(this);
        this.videoView.setOnPreparedListener(this);
        this.videoView.setFocusable(false);
        // The video view is made unfocusable, but if it still gains focus the focus is passed on
        // to the channel list when it is shown, else to the banner when it is shown, else left
        // where it is.
        this.videoView.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                Log.c("PipVideoView", "PipVideoView mVideoView focus event : hasFocus : " + hasFocus);
                if (hasFocus) {
                    if (PipVideoView.this.isChannelListShowing()) {
                        PipVideoView.this.menuList.restoreCenterFocus();
                        PipVideoView.this.menuList.requestFocus();
                    } else {
                        if (!PipVideoView.this.isBannerShowing()) {
                            return;
                        }

                        PipVideoView.this.bannerView.requestFocus();
                    }
                }

            }
        });
        // getDimension returns pixels as a float; the cast drops the fraction.
        this.maxWidth = (int) this.appContext.getResources().getDimension(Dimens.pipMaxWidth);
    }

    public Drawable getBannerLogoDrawable() {
        return this.bannerView.getTvLogoDrawable();
    }

    public String getChannelTitle() {
        return this.channelTitle;
    }

    /**
     * Reports 0 unless the player is actually playing, so a paused or preparing stream also gives
     * 0.
     */
    public int getDuration() {
        return this.videoView.isPlaying() ? this.videoView.getDuration() : 0;
    }

    public ChannelListView getMenuListView() {
        return this.menuList;
    }

    public String getPlayingUrl() {
        return this.playingUrl;
    }

    /**
     * The player is reset before stopVideo, so isPlaying there is false and only the cover and
     * image cleanup take effect; the refresh tick is stopped before the outside listener runs.
     */
    public void onCompletion(MediaPlayer mp) {
        Log.b("PipVideoView", "PipVideoView onCompletion ()");
        this.logMessage(" onCompletion ()\n");
        mp.reset();
        this.stopVideo();
        this.uiHandler.removeMessages(515);
        if (this.completionListener != null) {
            this.completionListener.onCompletion(mp);
        }

    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not follow it with
     * onCompletion. Every path shows the error panel, cancels any start pending before the error
     * (a server-died error then queues a new one) and stops the once-a-second banner refresh
     * before the outside listener is told.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Both codes go into the panel's code line, for example what 1 and extra -1004 give " 1,
        // -1004 ".
        String cause = " " + what + ", " + extra + " ";
        this.uiHandler.removeCallbacks(this.playRunnable);
        String errorMessage = "影片播放失敗，請檢查網路連線";
        // The cases are MediaPlayer constants: 1 MEDIA_ERROR_UNKNOWN, 100 MEDIA_ERROR_SERVER_DIED,
        // -1010 MEDIA_ERROR_UNSUPPORTED, and -1007, -1004, -110, 200 for malformed, I/O, timed out
        // and not valid for progressive playback, which keep the default network message.
        switch (what) {
            case 1:
                errorMessage = "影片播放失敗，未知的錯誤，請確認網路連線，或者重新開機後再試";
                break;
            case 100:
                errorMessage = "影片播放失敗，請稍候，將為您重新連線";

                try {
                    this.clearPendingState();
                    // setDataSource runs startPlayback, which shows loading and hides errors, and
                    // then showError below hides loading again, so the error panel is what stays
                    // on screen until the reopened stream prepares.
                    this.setDataSource(this.playingUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case -1010:
                errorMessage = "影片播放失敗，未支援的影像格式";
                break;
            case -1007:
            case -1004:
            case -110:
            case 200:
                break;
            default:
                errorMessage = "影片播放失敗，未知的錯誤，請確認網路連線，或者重新開機後再試";
        }

        this.logMessage(" onError " + cause + "\n");
        this.showError(errorMessage, cause);
        this.uiHandler.removeMessages(515);
        if (this.errorListener != null) {
            this.errorListener.onError(mp, what, extra);
        }

        return true;
    }

    /**
     * Codes are MediaPlayer constants: 3 video rendering start, 701 buffering start, 702 buffering
     * end, 801 not seekable. Returning false leaves the event unconsumed.
     */
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case 3:
                this.pipBlockImage.setVisibility(View.GONE);
                this.logMessage(" onInfo MEDIA_INFO_VIDEO_RENDERING_START");
                this.hideLoading();
                this.hideError();
                this.uiHandler.removeCallbacks(this.prepareTimeoutRunnable);
                this.uiHandler.removeCallbacks(this.bufferLimitRunnable);
                break;
            case 701:
                this.logMessage(" onInfo MEDIA_INFO_BUFFERING_START");
                this.showLoading();
                this.uiHandler.removeCallbacks(this.prepareTimeoutRunnable);
                this.uiHandler.removeCallbacks(this.bufferLimitRunnable);
                // Each buffering start re-arms the 30 s limit, so it counts from the latest stall.
                this.uiHandler.postDelayed(this.bufferLimitRunnable, 30000L);
                break;
            case 702:
                this.pipBlockImage.setVisibility(View.GONE);
                this.logMessage(" onInfo MEDIA_INFO_BUFFERING_END");
                this.hideLoading();
                this.hideError();
                this.uiHandler.removeCallbacks(this.prepareTimeoutRunnable);
                this.uiHandler.removeCallbacks(this.bufferLimitRunnable);
                // Buffering end restarts the refresh tick, since the error path may have stopped
                // it.
                this.uiHandler.removeMessages(515);
                this.uiHandler.sendEmptyMessage(515);
                break;
            case 801:
                Log.e("PipVideoView", "PipVideoView onInfo ( MEDIA_INFO_NOT_SEEKABLE (" + what + ") ), extra:" + extra + ")");
        }

        this.logMessage(" onInfo( " + what + ", " + extra + " )\n");
        return false;
    }

    /**
     * Attaches the seek and info listeners to this player only now, cancels the prepare timeout,
     * starts the refresh tick and hides loading and error; the cover image stays until onInfo
     * reports rendering start or buffering end.
     */
    public void onPrepared(MediaPlayer mp) {
        Log.e("PipVideoView", "PipVideoView onPrepared ()");
        this.logMessage(" onPrepared \n");
        double diff = (double) (System.currentTimeMillis() - this.prepareStartTime);
        Log.b("PipVideoView", "PipVideoView setVideoURL 到 onPrepared 時間：" + diff / 1000.0D);
        mp.setOnSeekCompleteListener(this);
        mp.setOnInfoListener(this);
        this.uiHandler.removeCallbacks(this.prepareTimeoutRunnable);
        this.uiHandler.removeMessages(515);
        this.uiHandler.sendEmptyMessage(515);
        this.hideLoading();
        this.hideError();
        if (!this.released) {
            this.videoView.start();
        }

        if (this.preparedListener != null) {
            this.preparedListener.onPrepared(mp);
        }

    }

    /**
     * A completed seek shows or extends the banner and refreshes it at once rather than waiting up
     * to a second.
     */
    public void onSeekComplete(MediaPlayer mp) {
        this.updateBannerVisibility();
        this.uiHandler.removeMessages(515);
        this.uiHandler.sendEmptyMessage(515);
        this.uiHandler.removeCallbacks(this.seekDoneRunnable);
        this.uiHandler.postDelayed(this.seekDoneRunnable, 1500L);
    }

    public void setBannerLogoDrawable(Drawable d) {
        this.bannerView.setTvLogoDrawable(d);
    }

    public void setBannerLogoResource(int resId) {
        this.bannerView.setTvLogoResource(resId);
    }

    public void setBannerLogoURL(String url) {
        this.bannerView.setTvLogoURL(url);
    }

    public void setCenterMenuDataList(ArrayList<ChannelItem2> dataList) {
        this.menuList.setCenterDataList(dataList);
    }

    public void setCenterMenuTitle(String title) {
        this.menuList.setCenterTitle(title);
    }

    /**
     * Moves descriptionText out of its current parent into parent with a transparent background;
     * this class still controls its visibility afterwards. A null parent is ignored, and a failure
     * such as the view having no parent is printed and swallowed.
     */
    public void setChannelDescParent(ViewGroup parent) {
        if (parent != null) {
            try {
                ViewGroup layout = (ViewGroup) this.descriptionText.getParent();
                layout.removeView(this.descriptionText);
                this.descriptionText.setBackgroundColor(Color.parseColor("#00000000"));
                parent.addView(this.descriptionText);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same as setCenterMenuDataList: fills the list's center column.
     */
    public void setChannelList(ArrayList<ChannelItem2> dataList) {
        this.menuList.setCenterDataList(dataList);
    }

    /**
     * Goes to the full or compact number text depending on fullScreenMode at this moment, then
     * shows or extends the banner.
     */
    public void setChannelNumber(String prog) {
        this.channelNumber = prog;
        (this.fullScreenMode ? this.fullChannelNumberText : this.compactChannelNumberText).setText(this.channelNumber);
        this.bannerView.setChannelNumber(this.channelNumber);
        this.updateBannerVisibility();
    }

    public void setChannelRate(String rateString) {
    }

    /**
     * Matches "sd" and "hd" ignoring case; any other non-null value clears the badge with resource
     * 0, and null leaves the badge unchanged.
     */
    public void setChannelResolution(String resolution) {
        if (resolution != null) {
            if (resolution.equalsIgnoreCase("sd")) {
                this.bannerView.setImageHdSdResource(Drawable2.sdBadge);
            } else if (resolution.equalsIgnoreCase("hd")) {
                this.bannerView.setImageHdSdResource(Drawable2.hdBadge);
            } else {
                this.bannerView.setImageHdSdResource(0);
            }
        }

    }

    public void setChannelTitle(String title) {
        this.channelTitle = title;
        this.bannerView.setTitle(title);
        this.titleText.setText(title);
    }

    /**
     * Same move as setChannelDescParent, applied to the compact title layout.
     */
    public void setChannelTitleParent(ViewGroup parent) {
        if (parent != null) {
            try {
                ViewGroup layout = (ViewGroup) this.titleLayout.getParent();
                layout.removeView(this.titleLayout);
                this.titleLayout.setBackgroundColor(Color.parseColor("#00000000"));
                parent.addView(this.titleLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Always opens with the 300 ms delay.
     */
    public void setDataSource(String url) {
        this.startPlayback(url, true);
    }

    public void setDecoder(int type) {
    }

    public void setDescription(String description) {
        this.channelDescription = description;
        this.bannerView.setDescription(description);
        this.descriptionText.setText(description);
    }

    public void setIsFullScreenMode(boolean mode) {
        this.fullScreenMode = mode;
    }

    public void setLeftCategoryList(ArrayList<ChannelItem2> dataList) {
    }

    public void setLeftMenuDataList(ArrayList<ChannelItem2> dataList) {
        this.menuList.setLeftDataList(dataList);
    }

    public void setLeftMenuTitle(String title) {
        this.menuList.setLeftTitle(title);
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        this.bufferingUpdateListener = l;
    }

    /**
     * Same effect as setOnCenterMenuItemFocusChangeListener; both set the center column's focus
     * listener, so whichever is called last wins.
     */
    public void setOnCenterMenuFocusChangeListener(OnFocusChangeListener listener) {
        this.menuList.setOnCenterItemFocusChangeListener(listener);
    }

    public void setOnCenterMenuItemClickListener(OnClickListener listener) {
        this.menuList.setOnCenterItemClickListener(listener);
    }

    public void setOnCenterMenuItemFocusChangeListener(OnFocusChangeListener listener) {
        this.menuList.setOnCenterItemFocusChangeListener(listener);
    }

    public void setOnChannelListScrollListener(AbsListView.OnScrollListener listener) {
        this.menuList.setOnChannelListScrollListener(listener);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        this.completionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemFocusChangeListener(OnFocusChangeListener listener) {
        this.itemFocusListener = listener;
    }

    public void setOnLeftMenuFocusChangeListener(OnFocusChangeListener listener) {
        this.menuList.setOnLeftItemFocusChangeListener(listener);
    }

    public void setOnLeftMenuItemClickListener(OnClickListener listener) {
        this.menuList.setOnLeftItemClickListener(listener);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        this.preparedListener = l;
    }

    public void setOnRightMenuFocusChangeListener(OnFocusChangeListener listener) {
        this.menuList.setOnRightItemFocusChangeListener(listener);
    }

    public void setOnRightMenuItemClickListener(OnClickListener listener) {
        this.menuList.setOnRightItemClickListener(listener);
    }

    public void setPipBlockVisibility(int vi) {
        this.pipBlockImage.setVisibility(vi);
    }

    public void setRightMenuDataList(ArrayList<ChannelItem2> dataList) {
        this.menuList.setRightDataList(dataList);
    }

    public void setRightMenuDataListWithoutHide(ArrayList<ChannelItem2> dataList) {
        this.menuList.setRightDataListWithoutHide(dataList);
    }

    public void setRightMenuTitle(String title) {
        this.menuList.setRightTitle(title);
    }

    public void setSleepIconVisibility(int sleep) {
        this.sleepIcon.setVisibility(sleep);
    }
}

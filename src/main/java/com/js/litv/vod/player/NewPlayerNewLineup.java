package com.js.litv.vod.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.js.litv.home.R;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetProgramInformation;
import com.normedex.lib.data.ccc.vod.GetURLs;
import com.normedex.lib.data.ccc.vod.GetURLsNoAuth;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;

import app.bookmark.ProjectSpecialCaseHandler;
import app.cable.purchase.NcdCablePurchaseHandler;
import app.config2.AccountServiceDataParser;
import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.LoadHandler;
import app.config2.PlayHistoryHandler;
import app.config2.ProjectConfigHandler;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.mac.MacAddressUtils;
import settings.ConfigReader;
import vod.VodController;

/**
 * The VOD player (request 512 of VodController): loads the program named by extra_content_id,
 * asks LoadService.GetURLs for its stream and plays it in a MultiPlayer, from focus_time seconds
 * when given. Leaving (Back, the end of the video) saves the position as a bookmark through
 * VodController. A program that must be bought opens the purchase dialog (or the operator's
 * purchase flow on cable projects); other errors show the error dialog, which closes the player.
 */
public class NewPlayerNewLineup extends Activity {
    private static final String TAG = "NewPlayerNewLineup";
    // decoder ids of MultiPlayer: 1 native, 2 ijk (software)
    private static final int DECODER_NATIVE = 1;
    private static final int DECODER_SOFTWARE = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MultiPlayer player = null;
    private ProgressBar progressBar = null;
    private MessageDialog primaryPopup = null;
    private ProgramInformation information = null;
    private String contentId = "";
    private boolean fromProgramInformation = false;
    private boolean autoPlay = false;
    private int focusTime = 0;
    private boolean isRunSoftware = false;
    private boolean bookmarkSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_player_new_lineup);
        player = (MultiPlayer) findViewById(R.id.vod_player_view);
        progressBar = (ProgressBar) findViewById(R.id.vod_player_progress);

        Intent intent = getIntent();
        contentId = intent.getStringExtra("extra_content_id");
        fromProgramInformation = intent.getBooleanExtra("extra_intent_from_program_information", false);
        autoPlay = intent.getBooleanExtra("auto_play", false);
        focusTime = intent.getIntExtra("focus_time", 0);
        isRunSoftware = intent.getBooleanExtra("isRunSoftware", false);
        Log.b(TAG, "NewPlayerNewLineup contentId = " + contentId + ", fromProgramInformation = " + fromProgramInformation + ", autoPlay = " + autoPlay + ", focusTime = " + focusTime);

        player.setDecoder(isRunSoftware ? DECODER_SOFTWARE : DECODER_NATIVE);
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);

        if (contentId == null || contentId.equals("")) {
            showError(new ServiceError(NewPlayerNewLineup.class, 0, getString(R.string.vod_error_message_get_program_fail), "ERR0x0005519"), null, true);
            return;
        }
        loadProgram();
    }

    private Account getAccount() {
        Account account = VodController.getInstance().getAccount();
        if (account == null) {
            account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(this);
        }
        return account;
    }

    private void loadProgram() {
        progressBar.setVisibility(View.VISIBLE);
        Account account = getAccount();
        String accountId = account != null ? account.getAccountId() : "";
        CccDataHandler.getInstance().getProgramInformation(contentId, accountId, new DataCallback() {
            @Override
            public void Success(DataObject response) {
                if (response == null || response.getDataClass() != GetProgramInformation.class
                        || ((GetProgramInformation) response.getData()).data == null) {
                    Fail(new ServiceError(NewPlayerNewLineup.class, 0, getString(R.string.vod_error_message_get_program_fail), "ERR0x0005519"));
                    return;
                }
                information = ((GetProgramInformation) response.getData()).data;
                loadUrl();
            }

            @Override
            public void Fail(ServiceError error) {
                showError(error, null, true);
            }
        });
    }

    private void loadUrl() {
        Account account = getAccount();
        String assetId = VodController.getInstance().getAssetId(information);
        if (assetId == null || assetId.equals("")) {
            showError(new ServiceError(NewPlayerNewLineup.class, 0, getString(R.string.vod_error_message_play_video_fail), "ERR0x0005519"), null, true);
            return;
        }
        String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
        String deviceType = ConfigReader.get(ProjectSpecialCaseHandler.getLicenseKey(), "channel_data_service");
        // Logged out, free programmes are asked for without an account (GetURLsNoAuth).
        DataCallback urlCallback = new DataCallback() {
            @Override
            public void Success(final DataObject response) {
                handler.post(new Runnable() {
                    public void run() {
                        Object data = response != null ? response.getData() : null;
                        String url = data instanceof GetURLs ? ((GetURLs) data).getAssetUrl() : data instanceof GetURLsNoAuth ? ((GetURLsNoAuth) data).getAssetUrl() : null;
                        if (url == null || url.equals("")) {
                            showError(new ServiceError(NewPlayerNewLineup.class, 0, getString(R.string.vod_error_message_play_video_fail), "ERR0x0005519"), null, true);
                            return;
                        }
                        startVideo(url);
                    }
                });
            }

            @Override
            public void Fail(final ServiceError error) {
                handler.post(new Runnable() {
                    public void run() {
                        // 42000075: the program is not covered by the account, so it is offered
                        // for purchase.
                        if ("42000075".equalsIgnoreCase(error.getCode())) {
                            startPurchaseCheck();
                        } else {
                            showError(error, null, true);
                        }
                    }
                });
            }
        };
        if (account == null) {
            LoadHandler.getInstance().getURLsNoAuth(assetId, deviceType, urlCallback);
        } else {
            LoadHandler.getInstance().getURLs(account.getAccountId(), account.getToken(), mac, assetId, deviceType, urlCallback);
        }
    }

    private void startVideo(String url) {
        if (isFinishing()) {
            return;
        }
        Log.b(TAG, "NewPlayerNewLineup play " + url);
        player.setVideoPath(url);
        player.startPlayback();
    }

    // MultiPlayer reports "prepared" through a CompletionListener and "completed" through a
    // PrepareListener, errors through an InfoListener.
    private final PlayerControl.CompletionListener preparedListener = new PlayerControl.CompletionListener() {
        @Override
        public void onCompletion(MultiPlayer pc, int status) {
            Log.b(TAG, "NewPlayerNewLineup prepared, duration = " + player.getDuration());
            progressBar.setVisibility(View.GONE);
            if (focusTime > 0 && player.isSeekableNow()) {
                player.seekToPosition(focusTime * 1000L);
            }
        }
    };

    private final PlayerControl.PrepareListener completionListener = new PlayerControl.PrepareListener() {
        @Override
        public void onPrepared(MultiPlayer pc, int status) {
            saveBookmark();
            setResult(RESULT_OK);
            finish();
        }
    };

    private final PlayerControl.InfoListener errorListener = new PlayerControl.InfoListener() {
        @Override
        public boolean onInfo2(int what, int value1, final int mpStatus) {
            handler.post(new Runnable() {
                public void run() {
                    showError(new ServiceError(NewPlayerNewLineup.class, 0, getString(R.string.vod_error_message_play_video_fail), "" + mpStatus), null, true);
                }
            });
            return true;
        }
    };

    /**
     * Cable projects ask the operator whether the program may be bought and route the answer by
     * purchase mode; the others show the purchase dialog.
     */
    private void startPurchaseCheck() {
        progressBar.setVisibility(View.GONE);
        String title = getString(R.string.vod_dialog_confirm_purchase_title);
        String message = getString(R.string.vod_dialog_confirm_purchase_message);
        String left = getString(R.string.vod_dialog_confirm_purchase_button_negative);
        String right = getString(R.string.vod_dialog_confirm_purchase_button_positive);
        int purchaseMode = 0;
        try {
            purchaseMode = ProjectConfigHandler.getInstance().getProjectEntity().configure.purchase_mode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (purchaseMode >= 3 && purchaseMode != 8) {
            Account account = getAccount();
            String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
            AccountServiceDataParser.getInstance().requestBuyOrNotMessage(mac, account != null ? account.getAccountId() : "", DeviceIdentity.getProjectPrefix(), "cable_vod", false,
                    new NewPlayerNewLineup$PurchaseCheckCallback(this, purchaseMode, information, title, message, left, right));
        } else {
            showPurchaseDialog(this, information, title, message, left, right);
        }
    }

    /**
     * Stores the position reached as the program's play-history entry.
     */
    private void saveBookmark() {
        if (bookmarkSaved || information == null || player == null) {
            return;
        }
        bookmarkSaved = true;
        long position = player.getCurrentPosition();
        PlayHistoryHandler.HistoryItem item = new PlayHistoryHandler.HistoryItem();
        item.setContentType(information.content_type);
        item.setSeriesId(information.series_id);
        item.setSeason(information.season);
        item.setEpisode(information.episode);
        item.setVideoType(information.video_type);
        item.setGroupId(information.group_id);
        item.setContentId(information.content_id);
        item.setTime(position);
        item.setSave(System.currentTimeMillis());
        VodController.getInstance().playerAddBookmarkItem(information.content_id, item, information, position);
    }

    private void showError(ServiceError error, View.OnClickListener listener, boolean dismissOnClose) {
        progressBar.setVisibility(View.GONE);
        handler.post(new NewPlayerNewLineup$ErrorDialogRunnable(this, error, listener, dismissOnClose));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            endAppFromCancel(this);
            return true;
        }
        // Play/pause and step seeks, as the free-video player takes them; seeks wait for the stream.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    player.start();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    player.pause();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (player.isPrepared()) {
                        player.stepForward();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    if (player.isPrepared()) {
                        player.stepBackward();
                    }
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveBookmark();
        if (player != null) {
            player.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        dismissAllDialogs(this);
        super.onDestroy();
    }

    static MessageDialog getPrimaryPopup(NewPlayerNewLineup lineup) {
        return lineup.primaryPopup;
    }

    static void setPrimaryPopup(NewPlayerNewLineup lineup, MessageDialog dialog) {
        lineup.primaryPopup = dialog;
    }

    static Activity getActivity(NewPlayerNewLineup lineup) {
        return lineup;
    }

    static MultiPlayer getPlayer(NewPlayerNewLineup lineup) {
        return lineup.player;
    }

    static void dismissAllDialogs(NewPlayerNewLineup lineup) {
        if (lineup.primaryPopup != null) {
            lineup.primaryPopup.dismiss();
            lineup.primaryPopup = null;
        }
    }

    /**
     * Leaves the player: the position is saved and the player closes.
     */
    static void endAppFromCancel(NewPlayerNewLineup lineup) {
        lineup.saveBookmark();
        lineup.finish();
    }

    static void logPlaybackError(NewPlayerNewLineup lineup, int decoder, String event, String code) {
        Log.c(TAG, "NewPlayerNewLineup " + event + " decoder = " + decoder + ", code = " + code + ", contentId = " + lineup.contentId);
    }

    /**
     * Cancel closes the player; confirm opens VodController's purchase page for the program.
     */
    static void showPurchaseDialog(final NewPlayerNewLineup lineup, final ProgramInformation information, String tag, String text, String leftButton, String rightButton) {
        if (lineup.isFinishing()) {
            return;
        }
        dismissAllDialogs(lineup);
        MessageDialog dialog = new MessageDialog(lineup, null);
        dialog.setTitle(tag == null || tag.equals("") ? lineup.getString(R.string.vod_dialog_confirm_purchase_title) : tag);
        dialog.setContentText(text);
        dialog.setFirstButton(leftButton, new View.OnClickListener() {
            public void onClick(View v) {
                endAppFromCancel(lineup);
            }
        });
        dialog.setSecondButton(rightButton, new View.OnClickListener() {
            public void onClick(View v) {
                dismissAllDialogs(lineup);
                VodController.getInstance().purchaseWithCategory(information, "vodPlayerPageOnPurchaseDialogClick");
                lineup.finish();
            }
        });
        setPrimaryPopup(lineup, dialog);
        dialog.show();
    }

    /**
     * The operator's answer for other purchase types: type 5 restarts the operator purchase, any
     * other type only closes the player.
     */
    static void showNextEpisodeDialog(final NewPlayerNewLineup lineup, final int purchaseType, final boolean isFree, final String packageId, String tag, String message, String leftButton, String rightButton) {
        if (lineup.isFinishing()) {
            return;
        }
        dismissAllDialogs(lineup);
        MessageDialog dialog = new MessageDialog(lineup, null);
        dialog.setTitle(tag == null || tag.equals("") ? lineup.getString(R.string.vod_dialog_confirm_purchase_title) : tag);
        dialog.setContentText(message);
        dialog.setFirstButton(leftButton, new View.OnClickListener() {
            public void onClick(View v) {
                endAppFromCancel(lineup);
            }
        });
        dialog.setSecondButton(rightButton, new View.OnClickListener() {
            public void onClick(View v) {
                dismissAllDialogs(lineup);
                if (purchaseType == 5) {
                    NcdCablePurchaseHandler.getInstance().setFree(isFree);
                    NcdCablePurchaseHandler.getInstance().setPackageId(packageId);
                    NcdCablePurchaseHandler.getInstance().setActivity(null);
                    NcdCablePurchaseHandler.getInstance().restartPurchase(lineup);
                }
                lineup.finish();
            }
        });
        setPrimaryPopup(lineup, dialog);
        dialog.show();
    }
}

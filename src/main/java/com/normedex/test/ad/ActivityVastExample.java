/*
 * Plays one stream on two MultiPlayer views at once, with a three-by-three button grid choosing
 * the decoder pair for player1 and player2. On create it loads program information and then a
 * stream URL for the logged-in account, keeps the configured example URL when that is not
 * possible, and enables the buttons once loading ends. A click stops both players, sets their
 * decoders and starts player1, with player2 starting two seconds later. Prepare and position
 * callbacks run scripted seeks near the start and near the end. Completion and error callbacks set
 * per-player finished flags, and together with canPlay and retryCount these decide whether the
 * next click may start a run.
 */
package com.normedex.test.ad;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.js.litv.home.R;
import com.normedex.config.AppConfig;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetProgramInformation;
import com.normedex.lib.data.ccc.vod.GetURLs;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.PlayerControl;

import app.account2.AccountSession;
import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.LoadHandler;
import app.error.ServiceError;
import app.mac.MacAddressUtils;
import display.DisplayActivity;

public class ActivityVastExample extends DisplayActivity {

    /**
     * Both players get the same URL; startPlayers opens player1 first and player2 two seconds
     * after it.
     */
    private MultiPlayer player1 = null;
    private MultiPlayer player2 = null;

    /**
     * Both URLs start as the configured example stream and change, together, only when getURLs
     * succeeds for a logged-in account.
     */
    private String url1 = AppConfig.VAST_EXAMPLE_STREAM_URL;
    private String url2 = AppConfig.VAST_EXAMPLE_STREAM_URL;

    private final String assetId = "VOD00071588";

    private Button nativeNativeButton;
    private Button nativeIjkButton;
    private Button nativeExoButton;
    private Button ijkNativeButton;
    private Button ijkIjkButton;
    private Button ijkExoButton;
    private Button exoNativeButton;
    private Button exoIjkButton;
    private Button exoExoButton;

    private TextView logView = null;
    /**
     * Set by each player's completion or error callback and cleared by startPlayers; when both are
     * true the current run is over.
     */
    private boolean player1Finished = false;
    private boolean player2Finished = false;
    /**
     * Starts true so the first click is not gated; the click handler sets it false and nothing in
     * this class sets it back.
     */
    private boolean canPlay = true;

    /**
     * Counts clicks the gate in clickListener refuses; resetRetryIfDone puts it back to 0 once
     * both players have finished.
     */
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vast_example);

        player1 = (MultiPlayer) findViewById(R.id.multi_player);
        player2 = (MultiPlayer) findViewById(R.id.multi_player2);

        nativeNativeButton = (Button) findViewById(R.id.native_native);
        nativeIjkButton = (Button) findViewById(R.id.native_ijk);
        nativeExoButton = (Button) findViewById(R.id.native_exo);
        ijkNativeButton = (Button) findViewById(R.id.ijk_native);
        ijkIjkButton = (Button) findViewById(R.id.ijk_ijk);
        ijkExoButton = (Button) findViewById(R.id.ijk_exo);
        exoNativeButton = (Button) findViewById(R.id.exo_native);
        exoIjkButton = (Button) findViewById(R.id.exo_ijk);
        exoExoButton = (Button) findViewById(R.id.exo_exo);

        nativeNativeButton.setOnClickListener(clickListener);
        nativeIjkButton.setOnClickListener(clickListener);
        nativeExoButton.setOnClickListener(clickListener);
        ijkNativeButton.setOnClickListener(clickListener);
        ijkIjkButton.setOnClickListener(clickListener);
        ijkExoButton.setOnClickListener(clickListener);
        exoNativeButton.setOnClickListener(clickListener);
        exoIjkButton.setOnClickListener(clickListener);
        exoExoButton.setOnClickListener(clickListener);

        // decoder ids: 1 native, 2 ijk, 4 exo
        player1.setDecoder(1);
        player2.setDecoder(2);

        // On prepare, waits 5000 ms and then seeks player1 to position 10000, but only if it can
        // seek at that moment; seekability is checked inside the delayed task, not at prepare
        // time.
        player1.setOnPreparedListener(new PlayerControl.CompletionListener() {
            @Override
            public void onCompletion(MultiPlayer multiPlayer, int i) {
                appendLog("m1 onPrepared ");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player1.isSeekableNow()) {
                            player1.seekToPosition(10000);
                        }
                    }
                }, 5000);
            }
        });

        // Same as for player1 but with a 1000 ms delay, so the two players seek at different
        // moments after preparing.
        player2.setOnPreparedListener(new PlayerControl.CompletionListener() {
            @Override
            public void onCompletion(MultiPlayer multiPlayer, int i) {
                appendLog("m2 onPrepared ");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player2.isSeekableNow()) {
                            player2.seekToPosition(10000);
                        }
                    }
                }, 1000);
            }
        });

        logView = (TextView) findViewById(R.id.log);

        player1.setOnCompletionListener(player1CompletionListener);
        player2.setOnCompletionListener(player2CompletionListener);

        player1.setDebugMode(true);
        player2.setDebugMode(true);

        player1.setOnPositionChangeListener(player1PositionListener);
        player2.setOnPositionChangeListener(player2PositionListener);

        // An error counts as finishing: the flag is set so the gate can open, the two error values
        // are logged and the retry reset is tried.
        player1.setOnErrorListener(new PlayerControl.InfoListener() {
            @Override
            public boolean onInfo2(int what, int value1, int value2) {
                player1Finished = true;
                appendLog("m1 onPlayerError (" + value1 + ", " + value2 + ")");
                resetRetryIfDone();
                return true;
            }
        });

        player2.setOnErrorListener(new PlayerControl.InfoListener() {
            @Override
            public boolean onInfo2(int what, int value1, int value2) {
                player2Finished = true;
                appendLog("m2 onPlayerError (" + value1 + ", " + value2 + ")");
                resetRetryIfDone();
                return true;
            }
        });

        // The anonymous listener overrides nothing, so only ErrorRetryListener's own behavior
        // applies to both players.
        player1.setOnErrorRetryListener(new MultiPlayer.ErrorRetryListener(){});

        player2.setOnErrorRetryListener(new MultiPlayer.ErrorRetryListener(){});

        String qualityId = "";
        // Fetches program information, then the URL of its first asset; every callback path below
        // ends in enableButtons, so the buttons come on whether the fetch succeeds, fails or finds
        // no account.
        CccDataHandler.getInstance().getProgramInformation(assetId, qualityId, new DataCallback() {
            @Override
            public void Success(DataObject result) {
                GetProgramInformation getProgramInformation = (GetProgramInformation) result.getData();
                ProgramInformation data = getProgramInformation.data;
                Account account = AccountSession.getInstance().getAccount();
                // With no account, both URLs stay on the configured example stream.
                if(null == account)
                {
                    Toast.makeText(ActivityVastExample.this,"please login, play test url", Toast.LENGTH_SHORT).show();

                    enableButtons();
                    return;
                }
                // Sends the account id, token and the device MAC value, and uses the asset_id of
                // the first entry in the program's assets.
                LoadHandler.getInstance().getURLs(account.getAccountId(), account.getToken(), MacAddressUtils.getDefaultInstance().getMacValue(), data.assets.get(0).asset_id, "tv", new DataCallback(){

                    @Override
                    public void Success(DataObject result) {
                        GetURLs data = (GetURLs) result.getData();
                        String assetUrl = data.getAssetUrl();
                        // Both players get the same fetched URL.
                        url1 = url2 =assetUrl;
                        enableButtons();
                    }
                    @Override
                    public void Fail(ServiceError error) {
                        Toast.makeText(ActivityVastExample.this,"get url fail , auth error, please use other account", Toast.LENGTH_SHORT).show();
                        enableButtons();
                        return;
                    }
                });




            }

            @Override
            public void Fail(ServiceError error) {

                enableButtons();
            }
        });
    }
    /**
     * Called from every completion and error callback, so whichever player finishes second does
     * the reset; if only one has finished, retryCount is left as is.
     */
    private void resetRetryIfDone() {
        if(player2Finished && player1Finished) {
            retryCount = 0;

        }
    }
    /**
     * Also sets buttonsEnabled, which clickListener checks before it stops any player, and moves
     * focus to the first button.
     */
    private void enableButtons() {
        buttonsEnabled = true;
        nativeNativeButton.setEnabled(true);
        nativeIjkButton.setEnabled(true);
        nativeExoButton.setEnabled(true);
        ijkNativeButton.setEnabled(true);
        ijkIjkButton.setEnabled(true);
        ijkExoButton.setEnabled(true);
        exoNativeButton.setEnabled(true);
        exoIjkButton.setEnabled(true);
        exoExoButton.setEnabled(true);
        nativeNativeButton.requestFocus();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Once canPlay is false, a click passes only when both players have finished and
            // retryCount is at least 20; any other click raises retryCount and shows it. Example:
            // when both finish, the count drops to 0, so the next 20 clicks are refused (count 1
            // to 20) and the 21st starts a run.
            if(!canPlay && ((!player2Finished || !player1Finished) || retryCount <20)) {
                retryCount++;


                Toast.makeText(ActivityVastExample.this,  " please wait player complete (" + retryCount + ")", Toast.LENGTH_SHORT).show();

                return;
            }
            // This is cleared before the buttonsEnabled check, so even a click refused during URL
            // loading arms the gate for later clicks.
            canPlay = false;


            if(!buttonsEnabled)
            {
                Toast.makeText(ActivityVastExample.this,  " getURLs ing ", Toast.LENGTH_SHORT).show();
                return;
            }
            // Any exception from stopping a player is ignored, so a failure on player1 still lets
            // player2 stop and the new run start.
            try
            {
                player1.stopPlayback();
            }
            catch(Exception e)
            {}
            try{
                player2.stopPlayback();}
            catch(Exception e){}


            // Each button id sets one decoder pair; an id not listed keeps the current decoders
            // and still restarts both players.
            switch (view.getId()) {
                case R.id.native_native:
                    player1.setDecoder(1);
                    player2.setDecoder(1);
                    break;
                case R.id.native_ijk:
                    player1.setDecoder(1);
                    player2.setDecoder(2);
                    break;
                case R.id.native_exo:
                    player1.setDecoder(1);
                    player2.setDecoder(4);
                    break;
                case R.id.ijk_native:
                    player1.setDecoder(2);
                    player2.setDecoder(1);
                    break;
                case R.id.ijk_ijk:
                    player1.setDecoder(2);
                    player2.setDecoder(2);
                    break;
                case R.id.ijk_exo:
                    player1.setDecoder(2);
                    player2.setDecoder(4);
                    break;
                case R.id.exo_native:
                    player1.setDecoder(4);
                    player2.setDecoder(1);
                    break;
                case R.id.exo_ijk:
                    player1.setDecoder(4);
                    player2.setDecoder(2);
                    break;
                case R.id.exo_exo:
                    player1.setDecoder(4);
                    player2.setDecoder(4);
                    break;
            }
            startPlayers();
        }
    };

    /**
     * False until the URL fetch ends in any of its callback paths; clicks before then are refused
     * after canPlay is cleared.
     */
    private boolean buttonsEnabled = false;

    /**
     * Clears both finished flags first, so the gate stays closed until this run's completion or
     * error callbacks fire again.
     */
    private void startPlayers() {
        player1Finished = false;
        player2Finished = false;
        player1.openVideo(url1, true);
        player1.startPlayback();

        // player2 opens two seconds after player1; logDecoders runs at once because both decoders
        // are already set.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                player2.openVideo(url2, true);
                player2.startPlayback();
            }
        }, 2000);

        logDecoders();
    }

    /**
     * Same behavior as the prepare listener registered on player1 in onCreate: log, wait 5000 ms,
     * seek to 10000 if seekable.
     */
    private final PlayerControl.CompletionListener player1PreparedListener = new PlayerControl.CompletionListener() {
        @Override
        public void onCompletion(MultiPlayer multiPlayer, int i) {
            appendLog("m1 onPrepared ");
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player1.isSeekableNow()) {
                        player1.seekToPosition(10000);
                    }
                }
            }, 5000);
        }
    };

    /**
     * Same behavior as the prepare listener registered on player2 in onCreate, with the 1000 ms
     * delay.
     */
    private final PlayerControl.CompletionListener player2PreparedListener = new PlayerControl.CompletionListener() {
        @Override
        public void onCompletion(MultiPlayer multiPlayer, int i) {
            appendLog("m2 onPrepared ");
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player2.isSeekableNow()) {
                        player2.seekToPosition(10000);
                    }
                }
            }, 1000);
        }
    };

    /**
     * Registered through setOnCompletionListener; its callback marks player1 finished, logs the
     * completion and tries the retry reset.
     */
    private final PlayerControl.PrepareListener player1CompletionListener = new PlayerControl.PrepareListener    () {
        @Override
        public void onPrepared(MultiPlayer multiPlayer, int i) {
            player1Finished = true;
            appendLog("m1 onCompletion ");
            resetRetryIfDone();
        }


    };

    /**
     * Registered through setOnCompletionListener for player2; it sets player2's flag and tries the
     * same reset.
     */
    private final PlayerControl.PrepareListener player2CompletionListener = new PlayerControl.PrepareListener() {
        @Override
        public void onPrepared(MultiPlayer multiPlayer, int i) {
            player2Finished = true;
            appendLog("m2 onCompletion ");
            resetRetryIfDone();
        }
    };

    /**
     * Jumps toward the end once playback is past 20000 but still more than 50000 before the end,
     * then seeks to 10000 before the end. Example: duration 120000 and position 25000, which is
     * below 70000, so it seeks to 110000; from there the second test fails and it does not seek
     * again.
     */
    private final MultiPlayer.PositionChangeListener player1PositionListener = new MultiPlayer.PositionChangeListener() {
        @Override
        public void onPositionChange(MultiPlayer multiPlayer, Long position) {
            if (position > 20000 && position < player1.getDuration() - 50000) {
                com.normedex.lib.utils.Log.debug(" test player ", " test player  m1 onPositionChange seekto " + player1.getDuration());
                player1.seekToPosition(player1.getDuration() - 10000);
            }
        }
    };

    /**
     * Window runs from 30000 after the start to 40000 before the end; for example, duration 100000
     * and position 35000 (below 60000) seeks to 90000.
     */
    private final MultiPlayer.PositionChangeListener player2PositionListener = new MultiPlayer.PositionChangeListener() {
        @Override
        public void onPositionChange(MultiPlayer multiPlayer, Long position) {
            if (position > 30000 && position < player2.getDuration() - 40000) {
                com.normedex.lib.utils.Log.debug(" test player ", " test player  m2 onPositionChange seekto " + player2.getDuration());
                player2.seekToPosition(player2.getDuration() - 10000);
            }
        }
    };

    /**
     * Bound to the main looper and created with the activity object, so it exists before onCreate
     * registers the callbacks that use it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the work, so callers on any thread reach the TextView only on the main looper; each
     * call adds one line and sets the text color to white.
     */
    private void appendLog(final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                logView.append(text + "\n");
                logView.setTextColor(Color.WHITE);
            }
        });
    }

    /**
     * Reads back each player's decoder and maps 1 to 4 to labels; 3 gets the VLC label even though
     * no button selects it, and any other value logs as an empty string.
     */
    private void logDecoders() {
        int decoder = player1.getDecoder();

        String decoder1 = null;
        String decoder2 = null;
        switch (decoder) {
            case 1: decoder1 = "DECODER_NATIVE"; break;
            case 2: decoder1 = "DECODER_IJK"; break;
            case 3: decoder1 = "DECODER_VLC"; break;
            case 4: decoder1 = "DECODER_EXO"; break;
            default: decoder1 = "";break;
        }

        decoder = player2.getDecoder();
        switch (decoder) {
            case 1: decoder2 = "DECODER_NATIVE"; break;
            case 2: decoder2 = "DECODER_IJK"; break;
            case 3: decoder2 = "DECODER_VLC"; break;
            case 4: decoder2 = "DECODER_EXO"; break;
            default: decoder2 = "";break;
        }
        appendLog(" test case : \n m1 : " + decoder1 + ", m2 : " + decoder2 );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Kills the whole process whenever the activity pauses, which ends both players and drops any
     * delayed tasks still posted to mainHandler.
     */
    @Override
    protected void onPause() {
        super.onPause();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

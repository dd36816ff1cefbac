package com.js.litv.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.normedex.lib.utils.Log;
import com.normedex.lib.view.SingleButtonDialog;

import display.DisplayActivity;

import app.config.AppPreferences;

import java.util.Random;

/**
 * Timed true-or-false addition game. Each correct answer adds one point and resets a one-second
 * countdown. A wrong answer or an expired timer ends the game.
 */
public class Game1 extends DisplayActivity {
    private float density;
    private float densityDpi;
    private int sdkVersion;
    private int screenHeight;
    private int screenWidth;
    private Boolean isResumed = true;

    private Context context;
    private ProgressBar progressBar;
    private TextView questionText;
    private TextView nowText;
    private Button yesButton, noButton;
    private final int duration = 1000;
    private Boolean inputLocked = false;
    private int score = 0;
    private Boolean gameOver = false;
    private SingleButtonDialog gameOverDialog = null;

    /**
     * Find and bind all UI controls 繫結、初始化所有的 UI 控件
     */
    private void bindGameViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        questionText = (TextView) findViewById(R.id.txt_q);
        nowText = (TextView) findViewById(R.id.txt_now);
        yesButton = (Button) findViewById(R.id.btn_yes);
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is locked before checking. It is unlocked again only after a correct
                // answer or a restart from the dialog.
                inputLocked = true;
                checkAnswer(true);
            }
        });
        noButton = (Button) findViewById(R.id.btn_no);
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputLocked = true;
                checkAnswer(false);
            }
        });

    }

    Boolean isYes = true;

    /*
     * 負責出題 "2 + 3 = 5" 1. 左邊數字只會有兩位數以內，並且隨著遊戲的進行, 範圍會越來越大。 2. 左邊 "總共兩個加數", 右邊會有右邊句的顯示
     * 3. 因為是限時遊戲，所以有可能 談題的時候來不及 計算上邊還是右邊是否正確 , 因此，每一題 有一半機率是正確的
     */
    private void generateQuestion(int level) {
        // Score 10 or less picks level 0, and its bound of 2 gives firstOperandBound 0 or 1. Any level above
        // 3, including 9, takes the widest bound of 11.
        int seedRange = 0;
        if (level == 0) {
            seedRange = 2;
        } else if (level == 1) {
            seedRange = 6;
        } else if (level == 2) {
            seedRange = 7;
        } else if (level == 3) {
            seedRange = 9;
        } else {
            seedRange = 11;
        }
        Log.e("Game1", score + ", seed = " + seedRange);
        Random random = new Random();
        int firstOperandBound = random.nextInt(seedRange); // get max number
        // Clearing gameOver here means every startRound, including the dialog restart, re-enables
        // key input.
        gameOver = false;

        // random the 是否正确
        for (int i = 0; i < 2; i++) {
            isYes = random.nextBoolean();
            Log.e("Game1", "isYes = " + isYes);
        }

        int step = 0;
        if (level == 0) {
            // For example, at level 0 step is 0..1, so secondOperand ranges 0..8 (0..3 + 0..4 + step).
            step = random.nextInt(2); // get plus number (level 0)
        } else if (level == 1) {
            step = random.nextInt(3); // get plus number (level 1)
        } else if (level == 2) {
            step = random.nextInt(7); // get plus number (level 2)
        } else if (level == 3) {
            step = random.nextInt(9); // get plus number (level 3)
        } else {
            step = random.nextInt(11); // get plus number (level 4)
        }
        int firstOperand = 0;
        // 正确顺序
        if (isYes) {
            // The +9 keeps the bound at least 9. At level 0, firstOperand is 0..9.
            firstOperandBound += 9;// get max number
            // 加数 计算
            firstOperand = random.nextInt(firstOperandBound);
            //算式 运算数字 计算
            int secondOperand = random.nextInt(4) + random.nextInt(5) + step;
            //题目 计算
            int shownSum = firstOperand + secondOperand;
            // 显示 答案
            questionText.setText(firstOperand + " + " + secondOperand + "\n=" + shownSum);
        } // 错误顺序
        else {
            firstOperandBound += 9;// get max number
            // 计算 加数
            firstOperand = random.nextInt(firstOperandBound);
            //算式 运算数字 计算
            int secondOperand = random.nextInt(4) + random.nextInt(5) + step;
            // 解出 正确答案 / 把 题目 结果 改成 不正确
            int shownSum = firstOperand + secondOperand + random.nextInt(5) - random.nextInt(5);
            // The offset of -4..+4 can cancel to zero. Stepping down by one keeps a false equation
            // from ever being correct.
            if (shownSum == firstOperand + secondOperand)
                shownSum--;
            // 显示 答案
            questionText.setText(firstOperand + " + " + secondOperand + "\n=" + shownSum);
        }
    }

    /**
     * 每次 按 遊戲 按鈕後  須重置 timer
     */
    private void restartTimer() {
        // This does nothing before onCreate creates the timer. The bar maximum of 1000 matches the
        // timer length in milliseconds, so progress reads as milliseconds left.
        if (countDownTimer != null) {
            progressBar.setMax(1000);
            progressBar.setProgress(1000);
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    /**
     * 負責 每一回合 遊戲 的 運作
     */
    private void startRound() {
        // 設定 難度
        int level = 0;
        // Thresholds run top-down, so score 51 and above gives level 9. Equal scores like 10, 20
        // and 30 stay at the lower level.
        if (score > 50) {
            level = 9;
        } else if (score > 30) {
            level = 3;
        } else if (score > 20) {
            level = 2;
        } else if (score > 10) {
            level = 1;
        }
        generateQuestion(level);
    }

    /**
     * Submit user's answer and check correctness . 確認 使用者 有沒有 答對
     * @param ans
     *            Accept parameter:yse / no
     */
    private void checkAnswer(Boolean answeredYes) {

        // Both Booleans come from autoboxing, which returns the shared TRUE and FALSE objects, so
        // == compares values. Assigning a new Boolean instance to isYes would break this.
        if (isYes == answeredYes) {
            score++;
            startRound(); // 正確答案  直接 繼續出題
            inputLocked = false;
            // The countdown starts only after the first correct answer. onResume shows a question
            // without starting it.
            restartTimer();
        } else {
            showGameOver();
        }
        nowText.setText(score + "");
    }

    private CountdownTicker countDownTimer = null;

    /**
     * countdown timer , Call gameover
     */
    class CountdownTicker extends CountDownTimer {
        /**
         * It is created with a 1000 ms total and a 20 ms tick, so the bar updates about 50 times
         * per round.
         */
        public CountdownTicker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Log.e("Game1", "onTick:" + 0 + " -- onFinish()");
            // This runs on the UI thread because it shows a dialog and updates views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(0);
                    showGameOver();
                }
            });

        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.e("Game1", "onTick:" + millisUntilFinished);
            progressBar.setProgress((int) millisUntilFinished);
        }
    }

    /**
     * 遊戲 結束 叫出 遊戲 結束 對話顯示 ( Dialog diaplay gameover )
     */
    private synchronized void showGameOver() {
        // The timer is cancelled before the gameOver check, so a repeat call from the timer and
        // from a wrong answer still stops the countdown. It shows only one dialog.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (gameOver)
            return;
        gameOver = true;
        // The best score is kept under key "best" in the "game1" store and is overwritten only
        // when beaten.
        int best = AppPreferences.getInt("best", 0, context, "game1");
        if (score > best) {
            AppPreferences.putInt("best", score, context, "game1");
            best = score;
        }
        // 永远从构造重新弹出Dialog
        if (gameOverDialog != null) {
            if (gameOverDialog.isShowing()) {
                gameOverDialog.dismiss();
            }
            gameOverDialog = null;
        }

        gameOverDialog = new SingleButtonDialog(context);
        gameOverDialog.setTitle("game over");
        gameOverDialog.setMessage("New:" + score + "\nBest:" + best);

        // capture Back key
        gameOverDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back and Start both reset the score, ask a new question and unlock input. The
                // timer starts again only after the next correct answer.
                score = 0;
                nowText.setText(score + "");
                gameOverDialog.dismiss();
                startRound();
                inputLocked = false;
            }
        });
        // Dialog's button dismiss listener
        gameOverDialog.setButton("Start", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 0;
                nowText.setText(score + "");
                gameOverDialog.dismiss();
                startRound();
                inputLocked = false;
            }
        });
        // If the activity is paused, the dialog is built here and shown by onResume.
        if (isResumed)
            gameOverDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.b("Game1", "Game1 onCreate");

        // 全螢幕 no title no bar ( full screen / hide bar / orientation )
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A window feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // 螢幕 的 尺寸 ( screen size )
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        densityDpi = dm.densityDpi;
        Resources res = getResources();
        density = res.getDisplayMetrics().density;
        Log.e("Game1", "densityDpi:" + densityDpi + ",scale:" + density);
        Log.e("Game1", "xdpi:" + dm.xdpi + ",ydpi:" + dm.ydpi);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.e("Game1", "x:" + screenWidth + ",y:" + screenHeight);
        float xDP = screenWidth / density;
        float yDP = screenHeight / density;
        Log.e("Game1", "xDP:" + xDP + ",yDP:" + yDP);
        sdkVersion = Build.VERSION.SDK_INT;

        setContentView(R.layout.game);

        context = this;
        // 將 UI find and bind
        bindGameViews();

        // The timer is created here and not started here. restartTimer relies on it being
        // non-null.
        countDownTimer = new CountdownTicker(duration, 20);
    }

    /**
     * 鍵盤事件偵測
     * 遙控器 左 鍵 點選 yes button , 右 鍵 點選 no button
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Keys are ignored while the game is over or an answer is being handled. All other
            // keys fall through to the default handling.
            if (!gameOver && !inputLocked) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    inputLocked = true;
                    yesButton.performClick();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    inputLocked = true;
                    noButton.performClick();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // A game over reached while paused shows its dialog now.
        if (gameOver && gameOverDialog != null && !gameOverDialog.isShowing()) {
            gameOverDialog.show();
            return;
        }
        // Each resume replaces the current question with a new one.
        startRound(); // first question
    }
}

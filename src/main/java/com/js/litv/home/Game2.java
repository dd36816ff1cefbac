/*
 * Runs a four-lane tapping game in a full-screen landscape activity. Pressing '#' starts spawnTask
 * on the handler, which every 800 ms adds a button to a random lane; each lane's template button
 * supplies its position, and the new button slides 700 px down over 4 seconds. A tap scores a
 * point while the button's vertical offset lies inside greenImage's top-to-bottom range. Any other
 * tap stops spawning and shows a game-over dialog that records the best score. Four lane queues
 * track the buttons still falling, and the animation end clears a button from its queue and from
 * the layout.
 */
package com.js.litv.home;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normedex.lib.utils.Log;
import com.normedex.lib.view.SingleButtonDialog;

import display.DisplayActivity;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

import app.config.AppPreferences;

public class Game2 extends DisplayActivity
{

    private ImageView greenImage;
    private ImageView blueImage;

    private TextView questionText;
    private TextView messageText;

    private RelativeLayout baseLayout;

    /**
     * Lane anchors from the layout; createFallingButton takes each one's layout params, so a
     * lane's falling buttons start at that template's position and size.
     */
    private Button templateButton1;
    private Button templateButton2;
    private Button templateButton3;
    private Button templateButton4;

    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;


    private Context context;
    private float density;
    private float densityDpi;
    private int screenWidth;
    private int screenHeight;

    private int sdkVersion;

    private final int startDelay = 1000;


    /**
     * One FIFO per lane holding that lane's falling buttons, oldest first since offer appends; raw
     * types, so poll returns Object and callers cast.
     */
    private Queue queue1 = null;
    private Queue queue2 = null;
    private Queue queue3 = null;
    private Queue queue4 = null;


    /**
     * Set by onPause and onResume; showGameOverDialog builds the dialog either way but shows it
     * only while this is true.
     */
    private Boolean isForeground = true;
    private int score = 0;
    private Boolean isPlaying = false;
    private final Handler handler = new Handler();
    private final int spawnDelay = 800;
    private Boolean isSpawnPaused = false;
    /**
     * Spawns one button per run and reposts itself every spawnDelay ms until isSpawnPaused is set;
     * the '#' key starts the chain, and a miss, '*' or onDestroy removes the pending run.
     */
    private final Runnable spawnTask = new Runnable() {
        @Override
        public void run() {
            Random rnd = new Random();
            // nextInt(4) yields 0 to 3, so exactly one of the four branches runs; for example 2
            // adds a button to lane three.
            int lane = rnd.nextInt(4);
            if (lane== 0){
                queue1.offer(createFallingButton(templateButton1));
            }
            else if (lane== 1){
                queue2.offer(createFallingButton(templateButton2));
            }
            else if (lane== 2){
                queue3.offer(createFallingButton(templateButton3));
            }
            else if (lane== 3){
                queue4.offer(createFallingButton(templateButton4));

            }

            if (!isSpawnPaused) {
                handler.postDelayed(spawnTask, spawnDelay);
            }
        }
    };

    private Boolean isGameOver = false;
    /**
     * Builds one falling button, adds it to baseLayout and returns it so the caller can put it in
     * the matching lane queue; the ViewPropertyAnimator starts by itself once configured, with no
     * start() call.
     */
    private Button createFallingButton(View template) {
        // 1. 建立新按鈕
        final Button fallingButton = new Button(context);
        // Takes the template's layout params, so the button starts where its lane template sits.
        fallingButton.setLayoutParams(template.getLayoutParams());

        // 2. 初始位置與動畫
        final ViewPropertyAnimator animator = fallingButton.animate();
        // Linear fall of 700 px in 4000 ms, 0.175 px per ms: after 2000 ms the offset is 350 px,
        // and the end callback fires at 700 px.
        animator.translationY(700);
        animator.setDuration(4000);
        animator.setInterpolator(new LinearInterpolator());
        // Ending takes the button out of baseLayout and its lane queue; cancelling also hides it.
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {

                        fallingButton.setVisibility(View.INVISIBLE);
                        baseLayout.removeView(fallingButton);
                        queue1.remove(fallingButton);
                        queue2.remove(fallingButton);
                        queue3.remove(fallingButton);
                        queue4.remove(fallingButton);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

                fallingButton.setVisibility(View.INVISIBLE);

            }
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        fallingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

                // Compares the button's vertical offset with greenImage's top and bottom in its
                // parent; with top 500 and height 100, a tap counts only between about 2857 ms and
                // 3429 ms of the fall, both bounds exclusive.
                if (v.getTranslationY() > greenImage.getTop() && v.getTranslationY() < (greenImage.getTop() + greenImage.getHeight())) {
                    score++;
                    // Appending "" turns the int into text; setText(int) would look up a string
                    // resource instead.
                    messageText.setText(score+"");
                }
                else
                {

                    // A miss ends the round: the flag and removeCallbacks stop further spawns,
                    // while buttons already falling keep moving.
                    isSpawnPaused = true;
                    handler.removeCallbacks(spawnTask);
                    showGameOverDialog();
                }
                // Cancelling fires the listener, which also ends the animation and so takes the
                // view out of the layout and its queue; the removeView call does the same.
                animator.cancel(); // 移除動畫
                baseLayout.removeView(v); // 移除按鈕

            }
        });
        // 4. 加進父容器
        baseLayout.addView(fallingButton);
        return fallingButton;
    }

    /**
     * Holds the latest game-over dialog so a new one can dismiss it first; its callbacks read this
     * field rather than a captured local.
     */
    private SingleButtonDialog gameOverDialog = null;

    /**
     * Synchronized and guarded by isGameOver, so only the first miss builds a dialog and later
     * misses return at once until '#' starts spawning again.
     */
    private synchronized void showGameOverDialog() {
        if (isGameOver) {
            return;
        }
        isGameOver = true;

        // The best score is kept in AppPreferences under "best" in "game1", 0 when unset; for
        // example, a stored 7 and a score of 9 write 9 and show Best:9.
        int best = AppPreferences.getInt("best" , 0, this.context, "game1");
        if (score > best) {
            AppPreferences.putInt("best", score, this.context, "game1");
            best = score;
        }

        // Drops any earlier dialog, dismissing it if it is still on screen, before building the
        // new one.
        if (gameOverDialog != null) {
            if (gameOverDialog.isShowing())
                gameOverDialog.dismiss();
            gameOverDialog = null;
        }

        gameOverDialog = new SingleButtonDialog(context);
        gameOverDialog.setTitle("game over");
        gameOverDialog.setMessage("New:" + score + "\nBest:" + best);
        // Cancelling the dialog and pressing Start do the same thing: zero the score and close the
        // dialog; neither restarts spawning, which still needs '#'.
        gameOverDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                score = 0;
                gameOverDialog.dismiss();
                isPlaying = false;
            }
        });

        gameOverDialog.setButton("Start", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                score = 0;
                gameOverDialog.dismiss();
                isPlaying = false;
            }
        });

        // While in the background the dialog is built but not shown, and isGameOver stays true, so
        // later misses make no new dialog until '#'.
        if (isForeground) {
            gameOverDialog.show();
        }
    }

    Boolean initialForeground = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.b("Game2", "Game2 onCreate");

        //沉浸式
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        densityDpi = dm.densityDpi;
        density = getResources().getDisplayMetrics().density;
        Log.e("Game2", "densityDpi:" + densityDpi + ",scale:" + density);

        Log.e("Game2", "xdpi:" + dm.xdpi + ",ydpi:" + dm.ydpi);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.e("Game2", "x:" + screenWidth + ",y:" + screenHeight);

        // Pixels divided by density give dp, so 1920 px at density 2.0 is 960 dp; the values are
        // only logged.
        float xInDP = screenWidth / density;
        float yInDP = screenHeight / density;
        Log.e("Game2", "xDP:" + xInDP + ",yDP:" + yInDP);

        sdkVersion =Build.VERSION.SDK_INT;
        setContentView(R.layout.game2);//設置主Layout
        // context and the queues must be set before bindViews wires the lane buttons, because
        // their handlers call createFallingButton, which uses both.
        context = this;

        queue1 = new LinkedList<>();
        queue2 = new LinkedList<>();
        queue3 = new LinkedList<>();
        queue4 = new LinkedList<>();

        bindViews();

    }

    /**
     * Looks up views from R.layout.game2, so it must follow setContentView; button1 to button4
     * each spawn one button into their own lane on tap, apart from the timer.
     */
    private void bindViews(){
        baseLayout = (RelativeLayout)findViewById(R.id.base_layout);
        questionText = (TextView)findViewById(R.id.txt_q);
        messageText = (TextView)findViewById(R.id.txt_msg);

        blueImage = (ImageView)findViewById(R.id.img_blue);
        greenImage = (ImageView)findViewById(R.id.img_green);

        templateButton1 = (Button)findViewById(R.id.btn_template1);
        templateButton2 = (Button)findViewById(R.id.btn_template2);
        templateButton3 = (Button)findViewById(R.id.btn_template3);
        templateButton4 = (Button)findViewById(R.id.btn_template4);

        button1 = (Button)findViewById(R.id.button1);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queue1.offer(createFallingButton(templateButton1));

            }
        });


        button2 = (Button)findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queue2.offer(createFallingButton(templateButton2));

            }
        });

        button3 = (Button)findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queue3.offer(createFallingButton(templateButton3));

            }
        });

        button4 = (Button)findViewById(R.id.button4);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queue4.offer(createFallingButton(templateButton4));

            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // '#' clears the pause and game-over flags and schedules spawning in 500 ms, '*' pauses
        // it, the four colour keys are consumed, and other keys go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_POUND) {
                isSpawnPaused = false;
                isGameOver = false;
                // Removing the pending run first keeps repeated '#' presses from starting a second
                // spawn chain.
                handler.removeCallbacks(spawnTask);
                handler.postDelayed(spawnTask, 500);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_STAR)
            {
                isSpawnPaused = true;
                handler.removeCallbacks(spawnTask);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_PROG_RED)
            {
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_PROG_GREEN)
            {
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_PROG_YELLOW)
            {
                // Takes only the oldest lane-three button out of its queue; the view stays in the
                // layout and keeps falling.
                Button button = (Button)queue3.poll();

                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_PROG_BLUE)
            {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending spawn run so the handler stops adding views once the activity is
        // destroyed.
        handler.removeCallbacks(spawnTask);
        super.onDestroy();
    }
}

/*
 * Base activity that the app's screens extend to share full-screen handling, remote-key handling,
 * search flows and a return-to-home rule for when a screen finishes. Each context is first
 * rescaled by DisplayScaler, and onCreate, onResume and key dispatch hide the system bars on
 * listed boxes, with a repeating two-second timer re-hiding them until onPause cancels it.
 * onResume records the page, sends a daily-active log named by getDisplayName and caches whether
 * this class should route to home later. onPause then uses that cached flag, the exemption list
 * and the running-task checks to decide whether to launch the home screen. Voice search and actor
 * search both return through onActivityResult, which routes the chosen item to the detail URI.
 */
package display;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;

import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.NoticeWindow;
import com.normedex.lib.view.ToastHelper;

import app.config.AppPreferences;
import app.config.BuildInfo;
import app.config.DeviceDetector;
import app.config2.NoAuthUrlDeployer;
import app.device2.DeviceIdentity;
import app.intent.IntentLauncher;
import app.logging.LogReporter;
import tracking.ActivityTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class DisplayActivity extends Activity {

    /**
     * Application id from BuildInfo; every package comparison below and the package restriction in
     * openUri use it.
     */
    public final static String appPackage = BuildInfo.getApplicationId();
    /**
     * Subclasses can set this to false so that onPause never launches the home screen for them.
     */
    public boolean enableBackToMainMenu = true;

    /**
     * Filled from shouldCallMainMenuOnPause on each onResume and read by onPause, so its value
     * always reflects the last resume.
     */
    private boolean needCallMainMenuOnPause = false;
    public final static int MODE_NONE = 0;
    public final static int MODE_PLAY_TV = 1;

    // media
    private AudioManager audioManager;
    /**
     * Read by startVoiceSearch to pick the spoken prompt; MODE_PLAY_TV asks for a channel number
     * and any other value asks for a title.
     */
    private int mode = MODE_NONE;

    /**
     * Restarts the hide-UI timer; the timer's own onFinish calls this, which makes the two-second
     * countdown repeat until cancelHideUiTimer stops it.
     */
    static void resetHideUiTimer(DisplayActivity displayActivity) {
        displayActivity.startHideUiTimer();
    }

    // hide system ui
    private CountDownTimer hideUiTimer = null;
    /**
     * Starts with layout-only flags and is replaced by the full immersive set the first time
     * hideSystemUi runs.
     */
    private int systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    /**
     * Opens the home screen, passing the caller's content_type extra along as an appkey query
     * parameter. The deep-link URI is tried first, and the explicit-component intent built
     * beforehand is started only if that throws, for example when no activity in the app package
     * resolves the URI. A missing or null extra leaves contentType empty, so no query is appended.
     */
    private void launchMainMenu() {
        String contentType = "";

        if (this.getIntent().hasExtra("content_type")) {
            String typeExtra = this.getIntent().getStringExtra("content_type");
            if (typeExtra != null) {
                contentType = typeExtra;
            }
        }
        Log.e("DisplayActivity", "callMainMenuActivity, contentType = " + contentType);

        String homeClassName = "com.normedex.home.LiTVHomeActivityV2";
        // A null extras map gives an empty bundle, which buildLaunchIntent does not attach.
        Intent homeIntent = buildLaunchIntentWithExtras(this, appPackage, homeClassName, null, null, null);
        try {
            String uri = IntentLauncher.homeUri;
            if (!contentType.isEmpty()) {
                uri += "?appkey=" + contentType;
            }
            openUri(uri, null);
            Log.e("DisplayActivity", "uri intent main menu activity. uri: " + uri);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                startActivity(homeIntent);
                Log.e("DisplayActivity", "startActivity main menu activity. ");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Nulling the field after cancel lets startHideUiTimer call this unconditionally and
     * guarantees only one timer is live.
     */
    private void cancelHideUiTimer() {
        if (null != hideUiTimer) {
            hideUiTimer.cancel();
            hideUiTimer = null;
        }
    }

    /**
     * Shows a notice when the no-auth config reports a service id other than p (compared
     * case-insensitively); a null config or null id shows nothing. Any exception is logged and
     * swallowed, so a config failure never breaks onResume.
     */
    private void showStagingNotice() {
        try {
            GetConfigNoAuth getConfigNoAuth = NoAuthUrlDeployer.getInstance().getConfig();
            if (getConfigNoAuth != null && getConfigNoAuth.serviceId != null && !getConfigNoAuth.serviceId.equalsIgnoreCase("p")) {
                String message = "此機上盒屬於測試區環境(" + getConfigNoAuth.serviceId + ")，若有疑問請聯絡客服處理。";
                NoticeWindow.showNotice(DisplayActivity.this, message, -1, "FRAME_ID_NORMAL");
            }
        } catch (Exception e) {
            Log.j("DisplayActivity", "StagingNotice Exception");
            e.printStackTrace();
        }
    }

    private void startHideUiTimer() {
        cancelHideUiTimer();
        // 2000 ms total with 1000 ms ticks; onTick does nothing, so only onFinish matters.
        hideUiTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideSystemUi();
                resetHideUiTimer(DisplayActivity.this);
            }
        };
        hideUiTimer.start();
    }

    private AudioManager getAudioManager() {
        if (null == audioManager) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        return audioManager;
    }

    /**
     * Digits 0 to 9 plus channel up and down; onKeyDown consumes these so the default Activity
     * handling never sees them.
     */
    private boolean isMediaKey(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            return true;
        }

        return false;
    }

    /**
     * Launches the platform speech recognizer with request code 206, the same code
     * onActivityResult checks. The prompt depends on getMode. errorText stays empty on success, so
     * a toast appears only when launching the recognizer throws, with a specific message when no
     * recognizer activity exists.
     */
    private void startVoiceSearch() {
        final int requestCode = 206;
        final String languageModel = "free_form";
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, languageModel);
        int mode = getMode();

        String promptText = "";
        if (mode == MODE_PLAY_TV) {
            promptText = "請說出頻道號碼...";
        } else {
            promptText = "請說出您想看的影片片名...";
        }
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promptText);
        String errorText = "";

        try {
            startActivityForResult(intent, requestCode);
            Log.e("DisplayActivity", "startActivityForResult, REQUEST_CODE_RECOGNIZE_SPEECH ");
        } catch (ActivityNotFoundException e) {
            errorText = "您沒有安裝或開啟語音輸入功能";
        } catch (Exception e) {
            errorText = "無法開啟語音輸入功能";
        }

        if (null != errorText && !errorText.isEmpty()) {
            final int toastTime = 3500;
            ToastHelper.showToast(this, errorText, toastTime);
        }
    }

    /**
     * True only when running inside the app package and the concrete subclass is one particular
     * VOD face activity; the comparison uses the runtime class name, so a further subclass of it
     * does not match.
     */
    private boolean shouldCallMainMenuOnPause() {
        String className = getClass().getName();
        boolean isCallMainMenuWhenOnPause = false;
        if (getPackageName().equalsIgnoreCase(appPackage) && className.equalsIgnoreCase("com.js.litv.vod.face.VodActivity")){
            isCallMainMenuWhenOnPause = true;
        } else {
            isCallMainMenuWhenOnPause = false;
        }
        Log.e("DisplayActivity", "isCallMainMenuWhenOnPause = " + isCallMainMenuWhenOnPause);
        return isCallMainMenuWhenOnPause;
    }

    /**
     * Returns true when the runtime class, within the app package, is any of the five listed
     * classes, so onPause skips the whole return-to-home logic for them. Each check is
     * independent; a match cannot be undone by a later one.
     */
    private boolean isExemptFromMainMenuOnPause() {
        String className = getClass().getName();
        boolean isSpecialCaseForOnPauseDoNotCallMainMenu = false;
        if (getPackageName().equalsIgnoreCase(appPackage) && className.equalsIgnoreCase("com.js.litv.vod.player.NewPlayerNewLineup")) {
            isSpecialCaseForOnPauseDoNotCallMainMenu = true;
        }

        if (getPackageName().equalsIgnoreCase(appPackage) && className.equalsIgnoreCase("com.normedex.home.LiTVHomeActivityV2")) {
            isSpecialCaseForOnPauseDoNotCallMainMenu = true;
        }

        if (getPackageName().equalsIgnoreCase(appPackage) && className.equalsIgnoreCase("com.normedex.login.LoginControllerActivity")) {
            isSpecialCaseForOnPauseDoNotCallMainMenu = true;
        }

        if (getPackageName().equalsIgnoreCase(appPackage) && className.equalsIgnoreCase("com.js.litv.vod.face.ActorSearchActivity")) {
            isSpecialCaseForOnPauseDoNotCallMainMenu = true;
        }

        if (getPackageName().equalsIgnoreCase(appPackage) && className.equalsIgnoreCase("com.normedex.home.SearchActivity")) {
            isSpecialCaseForOnPauseDoNotCallMainMenu = true;
        }


        Log.e("DisplayActivity", "isSpecialCaseForOnPauseDoNotCallMainMenu = " + isSpecialCaseForOnPauseDoNotCallMainMenu);
        return isSpecialCaseForOnPauseDoNotCallMainMenu;
    }

    /**
     * Starts an ACTION_VIEW intent limited to the app package in a new task; startActivity throws
     * if nothing in the package handles the URI, and launchMainMenu relies on that to fall back.
     */
    private void openUri(String uriString, Bundle bundle) {

        final Uri uri = Uri.parse(uriString);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(appPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Set the corresponding display metrics for the process.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // DisplayScaler pins font scale to 1.0 and, for screens at least 800 px wide, sets
        // densityDpi to 160 times width over 1280, so a 1920 px wide screen gets 240 and a 1280 px
        // one gets 160.
        super.attachBaseContext(DisplayScaler.scaleContext(base));
    }

    /**
     * Builds the page id used in lifecycle logs and the onResume daily-active log. For
     * ChannelActivity it appends the headend_id extra and the second pipe-separated part of
     * intent_extra_data_key; for example headend_id 4 and data 12|abc give ChannelActivity_4_abc.
     * Data without a pipe adds nothing.
     */
    public String getDisplayName() {
        String displayName = "check fail";
        try {
            displayName = this.getClass().getSimpleName();
            Intent strIntent = getIntent();
            if (displayName.equalsIgnoreCase("ChannelActivity") && strIntent != null) {
                try {
                    Bundle intent_extra = strIntent.getExtras();
                    if (intent_extra != null && intent_extra.containsKey("headend_id")) {
                        String headend_id = intent_extra.getString("headend_id");
                        if (headend_id != null && !headend_id.equalsIgnoreCase("")) {
                            displayName = displayName + "_" + headend_id;
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading extras still yields a usable id, marked with this
                    // suffix.
                    displayName = displayName + "_exception";
                }

                if (strIntent.hasExtra("intent_extra_data_key")) {
                    try {
                        String channelNumber = strIntent.getStringExtra("intent_extra_data_key");
                        if (channelNumber != null) {
                            String channelNumberArray[] = channelNumber.split("\\|");
                            Log.e("DisplayActivity", "DisplayActivity onNewIntent channelNumber extra[0]:" + channelNumberArray[0]);
                            if (channelNumberArray.length > 1) {
                                Log.e("DisplayActivity", "DisplayActivity onNewIntent channelNumber extra[1]:" + channelNumberArray[1]);
                                displayName = displayName + "_" + channelNumberArray[1];
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayName;
    }

    /**
     * Treats null, an empty string and the literal text null in any case as absent for the
     * package, class, data and action arguments. With a package but no class, it asks the package
     * manager for launcher activities in that package and pins the first match; if none resolve,
     * only the package restriction remains.
     */
    public Intent buildLaunchIntent(Context context, String packageName, String className, String data, String action, Bundle bundle) {

        Intent launch_intent = new Intent();

        launch_intent.addCategory(Intent.CATEGORY_LAUNCHER);

        if (packageName != null && !packageName.equals("") && !packageName.equalsIgnoreCase("null")) {
            if (className != null && !className.equals("") && !className.equalsIgnoreCase("null")) {
                launch_intent.setComponent(new ComponentName(packageName, className));
            } else {
                launch_intent.setPackage(packageName);

                List<ResolveInfo> resolvedIntents = context.getPackageManager().queryIntentActivities(launch_intent, 0);
                if (resolvedIntents != null && !resolvedIntents.isEmpty()) {

                    ResolveInfo resolvedIntent = resolvedIntents.get(0);

                    if (resolvedIntent != null && resolvedIntent.activityInfo != null) {
                        String finalPackageName = resolvedIntent.activityInfo.packageName;
                        String finalClassName = resolvedIntent.activityInfo.name;

                        launch_intent.setComponent(new ComponentName(finalPackageName, finalClassName));
                    }
                }
            }
        }

        if (data != null && !data.equals("") && !data.equalsIgnoreCase("null")) {
            try {
                launch_intent.setData(Uri.parse(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (action != null && !action.equals("") && !action.equalsIgnoreCase("null")) {
            launch_intent.setAction(action);
        }

        if (bundle != null && !bundle.isEmpty()) {
            launch_intent.putExtras(bundle);
        }

        // setFlags replaces any flags already on the intent rather than adding to them.
        launch_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        return launch_intent;
    }

    /**
     * Copies each map entry into a string extra and delegates to buildLaunchIntent; the raw
     * HashMap is assumed to hold String keys and values.
     */
    public Intent buildLaunchIntentWithExtras(Context context, String packageName, String className, String data,
                                              String action, HashMap extraMap) {

        Set<Map.Entry<String, String>> extraSet;
        Bundle b = new Bundle();

        if (extraMap != null && !extraMap.isEmpty()) {
            extraSet = extraMap.entrySet();
            for (Map.Entry<String, String> entry : extraSet) {
                b.putString(entry.getKey(), entry.getValue());
            }
        }

        return buildLaunchIntent(context, packageName, className, data, action, b);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On listed boxes every key press reapplies the hidden system UI, since key input can
        // reveal the bars.
        if (DeviceDetector.isInBoxList()) {
            hideSystemUi();
        }
        return super.dispatchKeyEvent(event);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Stores the immersive flag set and applies it to the decor view; the stored value is not read
     * anywhere else in this class.
     */
    public void hideSystemUi() {
        systemUiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        this.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
    }

    /**
     * Looks only at the single top running task. It returns true only when that task holds exactly
     * one activity and its top activity belongs to another package; a top activity in the app
     * package, home or not, gives false, and a task with more activities leaves the default false.
     */
    public boolean isMainMenuNeeded() {
        Log.e("DisplayActivity", "isNeedCallMainMenuActivity");
        boolean isNeedCallMainMenuActivity = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        Iterator<ActivityManager.RunningTaskInfo> itt = taskInfo.iterator();

        while (itt.hasNext()) {
            ActivityManager.RunningTaskInfo runningTask = itt.next();

            int id = runningTask.id;
            int numOfActivities = runningTask.numActivities;
            String baseActPackageName = runningTask.baseActivity.getPackageName();
            String baseActClassName = runningTask.baseActivity.getClassName();
            String topPackageName = runningTask.topActivity.getPackageName();
            String topClassName = runningTask.topActivity.getClassName();

            Log.e("DisplayActivity", "baseActivity: " + baseActPackageName + "/" + baseActClassName);
            Log.e("DisplayActivity", "getPackageName/getClassName: " + topPackageName + "/" + topClassName);
            Log.e("DisplayActivity", "numOfActivities: " + numOfActivities);
            if (numOfActivities == 1) {
                String homeClassName = "com.normedex.home.LiTVHomeActivityV2";
                if (appPackage.equalsIgnoreCase(topPackageName) && homeClassName.equalsIgnoreCase(topClassName)) {
                    isNeedCallMainMenuActivity = false;
                } else if (appPackage.equalsIgnoreCase(topPackageName)) {
                    isNeedCallMainMenuActivity = false;
                } else if (!appPackage.equalsIgnoreCase(topPackageName)) {
                    isNeedCallMainMenuActivity = true;
                }
                break;
            }
        }
        return isNeedCallMainMenuActivity;
    }

    /**
     * Checks the top running task the same way: with exactly one activity, true only if both
     * package and class match case-insensitively; a task with more activities returns false.
     */
    public boolean isTopActivity(String packageName, String className) {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        Iterator<ActivityManager.RunningTaskInfo> itt = taskInfo.iterator();

        while (itt.hasNext()) {
            ActivityManager.RunningTaskInfo runningTask = itt.next();

            int id = runningTask.id;
            int numOfActivities = runningTask.numActivities;

            String topShortClassName = runningTask.topActivity.getShortClassName();
            String topPackageName = runningTask.topActivity.getPackageName();
            String topClassName = runningTask.topActivity.getClassName();

            Log.e("DisplayActivity", "getShortClassName: " + topShortClassName);
            Log.e("DisplayActivity", "getPackageName/getClassName: " + topPackageName + "/" + topClassName);
            Log.e("DisplayActivity", "numOfActivities: " + numOfActivities);

            if (numOfActivities == 1) {
                if (packageName.equalsIgnoreCase(topPackageName) && className.equalsIgnoreCase(topClassName)) {
                    isTop = true;
                    break;
                } else {
                    isTop = false;
                    break;
                }
            }
        }
        return isTop;
    }

    public void onSearchKeyword(String keyword) {
        Log.e("DisplayActivity", "onSearchKeywordResult: " + keyword);
        startActorSearch(keyword);
    }

    /**
     * Like openContentDetail but can add only_detail_page=true; a false flag adds nothing. For
     * example id A1, key movie and true append content_id=A1, content_type=movie and
     * only_detail_page=true to the detail URI. Unlike openUri, the intent is not limited to the
     * app package.
     */
    public void openFavoriteDetail(String contentId, String appKey, boolean only_detail_page) {
        Uri uri = null;
        Intent intent = null;
        try {
            String uriString = "vodapp://media.example/app/tv?view=detail";

            if (contentId != null) {
                uriString = uriString + "&content_id=" + contentId;
            }

            if (appKey != null) {
                uriString = uriString + "&content_type=" + appKey;
            }

            if (only_detail_page) {
                uriString = uriString + "&only_detail_page=" + only_detail_page;
            }


            Log.c("RedirectActivity", " favorite start uri = " + uriString);
            uri = Uri.parse(uriString);

            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.e("DisplayActivity", "DisplayActivity onActivityResult: " + requestCode + ", " + resultCode);

        final int voiceSearchRequestCode = 206;

        // Voice results: the first recognized phrase starts an actor search and the method returns
        // early, skipping super. An empty result list throws inside the try, is logged and falls
        // through to the remaining checks.
        if (requestCode == voiceSearchRequestCode && resultCode == Activity.RESULT_OK && intent != null) {
            final List<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null) {
                try {
                    for (String result : results) {
                        Log.e("DisplayActivity", "search keyword: " + result);
                    }
                    String content = results.get(0);
                    if (content != null) {
                        onSearchKeyword(content);
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        final int actorSearchRequestCode = 8262;

        // Actor-search results from startActorSearch; either extra may be missing, and the null
        // value is then left out of the detail URI.
        if (requestCode == actorSearchRequestCode && resultCode == Activity.RESULT_OK && intent != null) {
            String content_id = null;
            if (intent.hasExtra("result_extra_key_content_id")) {
                content_id = intent.getStringExtra("result_extra_key_content_id");
            }

            String content_type = null;
            if (intent.hasExtra("result_extra_key_content_type")) {
                content_type = intent.getStringExtra("result_extra_key_content_type");
            }

            openContentDetail(content_id, content_type);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("DisplayActivity","onCreate getClass().getSimpleName():" + this.getClass().getSimpleName());
        if (DeviceDetector.isInBoxList()) {
            hideSystemUi();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("DisplayActivity", "onDestroy getSimpleName:" + getDisplayName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            Log.e("DisplayActivity", "keyCode = " + keyCode);
            startVoiceSearch();
            return true;
        } else if (isMediaKey(keyCode)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero animation resources turn off the transition animation for this change.
        overridePendingTransition(0, 0);
        ActivityTracker.tracker.recordPause(this, this.getClass().getSimpleName());
        Log.e("DisplayActivity", "onPause getSimpleName:" + getDisplayName());
        // Clears any NoticeWindow notice, such as the staging notice shown by onResume.
        NoticeWindow.removeNotice();
        if (DeviceDetector.isInBoxList()) {
            hideSystemUi();
            // Stops the repeating hide timer so it does not keep running while paused.
            cancelHideUiTimer();
        }
        Log.e("DisplayActivity", "onPause ENABLE_BACK_TO_MAIN_MENU: " + enableBackToMainMenu);
        Log.e("DisplayActivity", "onPause isFinishing(): " + isFinishing());

        // Return-to-home runs only when the flag is enabled, the activity is finishing and its
        // class is not exempt. The first branch covers a single-activity top task owned by another
        // package unless the redirect activity is on top. Otherwise home is launched only for
        // classes flagged in onResume, and only when the search activity rather than home is on
        // top.
        if (enableBackToMainMenu && isFinishing() && !isExemptFromMainMenuOnPause()) {
            if (isMainMenuNeeded() && !isTopActivity(appPackage, "com.normedex.home.RedirectActivity")) {
                Log.e("DisplayActivity", "onPause last activity not main menu activity, need to call main menu activity. ");
                launchMainMenu();
            } else {
                if (!needCallMainMenuOnPause)
                    return;

                if (isTopActivity(appPackage, "com.normedex.home.LiTVHomeActivityV2"))
                    return;

                if (isTopActivity(appPackage, "com.normedex.home.SearchActivity")) {
                    Log.e("DisplayActivity", "onPause onPauseNeedToCallMainMenu: " + needCallMainMenuOnPause);
                    launchMainMenu();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
        ActivityTracker.tracker.recordResume(this, this.getClass().getSimpleName());

        String pageId = getDisplayName();
        Log.e("DisplayActivity", "onResume getSimpleName: " + pageId);
        JSONObject dataMap = new JSONObject();
        try {
            // If either put throws, the empty catch keeps whatever keys were added and the log is
            // still sent.
            dataMap.put("ver", DeviceIdentity.getProjectCode());
            dataMap.put("puid", LogReporter.getInstance().getDeviceId());
        } catch (Exception e) {
        }

        LogReporter.getInstance().sendDauLog("dau.activity.onResume", dataMap.toString(), pageId,
                DeviceIdentity.getProjectCode(), this.getApplicationContext(), null);

        // Recomputed on every resume so onPause sees the current class.
        needCallMainMenuOnPause = shouldCallMainMenuOnPause();

        if (DeviceDetector.isInSecondBoxList()) {
            getAudioManager().setMicrophoneMute(true);
        }

        // Hides the UI at once and then starts the repeating re-hide cycle.
        if (DeviceDetector.isInBoxList()) {
            hideSystemUi();
            startHideUiTimer();
        }

        if (!AppPreferences.isHideStagingTipMode(this)) {
            showStagingNotice();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("DisplayActivity", "onStop getSimpleName:" + getDisplayName());
    }

    /**
     * Adds content_id and content_type query parameters only when each is non-null and opens the
     * resulting detail URI with ACTION_VIEW; any launch failure is logged and ignored.
     */
    public void openContentDetail(String contentId, String appKey) {
        Uri uri = null;
        Intent intent = null;
        try {
            String uriString = "vodapp://media.example/app/tv?view=detail";

            if (contentId != null) {
                uriString = uriString + "&content_id=" + contentId;
            }

            if (appKey != null) {
                uriString = uriString + "&content_type=" + appKey;
            }

            uri = Uri.parse(uriString);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Loads the actor search activity by name and starts it for result with request code 8262,
     * which onActivityResult matches; if the class cannot be loaded, nothing starts.
     */
    public void startActorSearch(String name) {
        try {
            Class<?> cls = Class.forName("com.js.litv.vod.face.ActorSearchActivity");

            Intent intent = new Intent(getApplicationContext(), cls);
            Bundle bundle = new Bundle();
            bundle.putString("extra_key_actor", name);
            intent.putExtras(bundle);
            startActivityForResult(intent, 8262);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Walks the device's preview channels one per call and, for each one not yet shown on the TV home
 * screen, launches the system request to make it browsable. It remembers per channel whether the
 * user accepted, or how often and when they declined. showNextDialog keeps a cursor in i across
 * calls, skips channels that are browsable, accepted, declined three times or still inside their
 * cool-down, and recurses until it launches a request or reaches the end. The activity must route
 * the activity result into onDialogResult, which uses pendingChannelID to update that channel's
 * record, saves the whole record map as JSON in preferences and tells the listener.
 */
package app.channel;

import androidx.tvprovider.media.tv.PreviewChannel;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import com.google.gson.Gson;
import com.normedex.androidtv.homescreen.recommendations.channels.pref.AddChannelDialogInfo;
import com.normedex.androidtv.homescreen.recommendations.channels.pref.AddChannelDialogInfoItem;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;

import java.text.SimpleDateFormat;
import java.util.List;

import app.config.AppPreferences;
import app.config.BuildInfo;
import app.config2.NoAuthUrlDeployer;


public class AddChannelDialogHelper {
    private final String TAG = "AddChannelDialogHelper";
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Display name of the last channel considered for a request; cleared when that channel was
     * already browsable, and left unchanged if reading the name throws.
     */
    public String gaTitle = "";
    /**
     * Position in the channel list where the next showNextDialog call resumes; it survives between
     * calls and is reset to 0 only when a scan runs past the end.
     */
    private int i = 0;

    /**
     * Channel whose request is in flight, set before the intent is launched so onDialogResult
     * knows which record to update; -1 until the first request.
     */
    private long pendingChannelID = -1L;

    private Listener listener = null;

    /**
     * Returns a fresh, empty record when nothing is stored or the stored JSON fails to parse, so
     * callers can look up itemMap without handling a missing preference.
     */
    private AddChannelDialogInfo readPref(Activity activity) {
        AddChannelDialogInfo info;
        String strData = AppPreferences.getAddAndroidTvChannelDialogInfo(activity);
        Log.e(TAG, " AddChannelDialogInfo getPref = " + strData);
        if (strData == null || strData.equals("")) {
            info = new AddChannelDialogInfo();
        } else {
            try {
                info = new Gson().fromJson(strData, AddChannelDialogInfo.class);
                Log.j(TAG, "AddChannelDialogInfo getPref success " + info.itemMap);
            } catch (Exception e) {
                e.printStackTrace();
                Log.c(TAG, "AddChannelDialogInfo getPref exception " + e.getMessage());
                info = new AddChannelDialogInfo();
            }
        }
        return info;
    }

    /**
     * Returns false when no activity can handle the browsable request, letting showNextDialog move
     * on to the next channel; the request code 768 is the one onDialogResult checks for.
     */
    private boolean requestAddChannel(Activity activity, long channelID) {
        try {
            pendingChannelID = channelID;
            Intent intent = new Intent("android.media.tv.action.REQUEST_CHANNEL_BROWSABLE");
            intent.putExtra("android.media.tv.extra.CHANNEL_ID", channelID);
            activity.startActivityForResult(intent, 768);
            return true;
        } catch (ActivityNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Returns true only after a request intent has been launched. Each branch advances i before
     * recursing, so one call makes at most one more step than there are channels; when i passes
     * the end it is reset and false is returned, so the next call starts a new pass.
     */
    public boolean showNextDialog(Activity activity) {
        if (activity == null) {
            return false;
        }
        // The preview channel provider and the browsable request are Android O features, and only
        // a television UI mode is handled.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            return false;
        }
        if (BuildInfo.isCable()) {
            Log.c(TAG, "cable not support");
            return false;
        }
        UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
            Log.c(TAG, "getCurrentModeType not UI_MODE_TYPE_TELEVISION");
            return false;
        }

        List<PreviewChannel> channels = ChannelQuery.getChannels(activity);
        if (channels == null || channels.isEmpty()) {
            Log.c(TAG, "query 不到現在 channels");
            return false;
        }

        if (i >= channels.size()) {
            i = 0;
            Log.e(TAG, "掃完收工, index = " + i);
            return false;
        }

        PreviewChannel channel = channels.get(i);
        long channelID = channel.getId();

        boolean isBrowsable = ChannelQuery.isBrowsable(activity, channelID);
        if (isBrowsable) {
            gaTitle = "";
            i++;
            Log.b(TAG, "已在畫面上，不用問, index = " + i);
        } else {
            try {
                gaTitle = channel.getDisplayName().toString();
                Log.e(TAG, " GA要用的 title，\u63af =" + gaTitle);
            } catch (Exception ignore) {
            }

            // The preference is reread for each channel so a result saved by onDialogResult is
            // seen on the next call.
            AddChannelDialogInfo addChannelDialogInfo = readPref(activity);
            AddChannelDialogInfoItem item = addChannelDialogInfo.itemMap.get(channelID);
            if (item == null) {
                i++;
                Log.b(TAG, "channel id 在 pref 不存在，直接跳 add channel dialog 詢問用戶要不要加, index = " + i);
                if (requestAddChannel(activity, channelID)) return true;
                else return showNextDialog(activity);
            } else {
                if (item.isApply) {
                    i++;
                    Log.j(TAG, "用者點過允許了，略過，找下一個, index = " + i);
                } else {
                    // Up to two earlier declines allow another request after a cool-down; from the
                    // third decline on, the channel is never asked again.
                    if (item.userCancelTimes < 3) {
                        boolean isStaging = false;
                        GetConfigNoAuth configNoAuth = NoAuthUrlDeployer.getInstance().getConfig();
                        if (configNoAuth != null) {
                            String s = configNoAuth.serviceId;
                            if (s != null && s.equals("S")) {
                                isStaging = true;
                            }
                        }
                        if (isStaging) {
                            // The cool-down is 86,400,000 ms (one day) when the no-auth config
                            // reports service id S, otherwise 604,800,000 ms (seven days).
                            // Example: declined at time T, on the seven-day path a call at T+3
                            // days skips the channel while one at T+8 days asks again.
                            if ((item.userCancelTimeMillis + 1000 * 60 * 60 * 24) < System.currentTimeMillis()) {  //現在 > 上次拒絕決定時間 + 一天
                                Log.b(TAG, "使用者點過拒絕，然後 staging 一天剛過，可以問了，跳 add channel dialog 詢問用戶要不要加, index = " + i);
                                i++;
                                if (requestAddChannel(activity, channelID)) return true;
                                else return showNextDialog(activity);
                            }
                        } else {
                            if ((item.userCancelTimeMillis + 1000 * 60 * 60 * 24 * 7) < System.currentTimeMillis()) {  //現在 > 上次拒絕決定時間 + 7天
                                Log.b(TAG, "使用者點過拒絕，然後頭七剛過，可以問了，跳 add channel dialog 詢問用戶要不要加, index = " + i);
                                i++;
                                if (requestAddChannel(activity, channelID)) return true;
                                else return showNextDialog(activity);
                            }
                        }
                        // Reached when the cool-down has not yet passed on either path.
                        Log.j(TAG, "使用者點過拒絕，但還未過頭七，略過，找下一個, index = " + i);
                        i++;
                    } else {
                        i++;
                        Log.j(TAG, "使用者點過拒絕三次了，略過，找下一個, index = " + i);
                    }
                }
                return showNextDialog(activity);
            }
        }
        return showNextDialog(activity);
    }

    /**
     * Meant to be called with the activity result; returns true only when it consumed a
     * request-code-768 result on Android O or later in television mode, so other request codes
     * stay with the caller. RESULT_OK marks the channel accepted; any other code counts as a
     * decline, stamping the time and bumping the count used by showNextDialog's cool-down and
     * three-decline limit.
     */
    public boolean onDialogResult(int requestCode, int resultCode, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (requestCode == 768) {
                UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                    AddChannelDialogInfo addChannelDialogInfo = readPref(activity);
                    AddChannelDialogInfoItem item = addChannelDialogInfo.itemMap.get(pendingChannelID);
                    if (item == null) item = new AddChannelDialogInfoItem();

                    item.channelId = pendingChannelID;
                    if (resultCode == Activity.RESULT_OK) {
                        item.isApply = true;
                        Log.b(TAG, "\u5537，使用者按允許了");

                        // The listener is notified before the record is saved.
                        if (listener != null) listener.onResult(true);

                    } else {
                        item.userCancelTimeMillis = System.currentTimeMillis();
                        item.userCancelTimes++;
                        Log.c(TAG, "用戶按拒絕，次數 = " + item.userCancelTimes + ", 拒絕時間 : " + item.userCancelTimeMillis);

                        if (listener != null) listener.onResult(false);
                    }
                    // The whole map, including the other channels' records, is rewritten as one
                    // JSON string.
                    addChannelDialogInfo.itemMap.put(item.channelId, item);
                    String strData = new Gson().toJson(addChannelDialogInfo);
                    Log.b(TAG, "AddChannelDialogInfo savePref = " + strData);
                    AppPreferences.setAddAndroidTvChannelDialogInfo(activity, strData);
                    return true;
                }
                Log.c(TAG, "getCurrentModeType not UI_MODE_TYPE_TELEVISION");
            }
        }
        return false;
    }

    public void setListener(Listener _listener) {
        listener = _listener;
    }

    public interface Listener {
        void onResult(boolean isOkey);
    }

}

/*
 * Publishes Watch Next rows for a device without a logged-in account, keeping a locally stored map
 * of VOD items keyed by provider id. addProgram saves an item in that map and publishes it.
 * syncPrograms trims the map to the five most recently engaged items when it holds more than five,
 * then republishes every entry through addProgram. onProgramRemoved drops the entry for a removed
 * row, and addProgram and syncPrograms each delete login-mode rows first so the two modes never
 * mix.
 */
package app.watchnext;

import android.content.Context;
import android.database.Cursor;

import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.config2.NoAuthUrlDeployer;

import androidx.tvprovider.media.tv.WatchNextProgram;

class NotLoginWatchNextPublisher extends WatchNextPublisher {

    private static final String logTag = "c";


    @Override
    public void addProgram(Context context, WatchNextProgramData watchNextProgramData) {
        // remove all login mode
        clearLoginPrograms(context);

        GetConfigNoAuth getConfigNoAuth = NoAuthUrlDeployer.getInstance().getConfig();

        if (getConfigNoAuth == null) {
            Log.c(logTag, " add Android TV WatchNextProgram fail, getConfigNoAuth is null");
            return;
        }
        if (watchNextProgramData == null) {
            Log.c(logTag, " add Android TV WatchNextProgram fail, programInformation is null");
            return;
        }
        // The key is also set as the row's internal provider id, which is how onProgramRemoved
        // finds the map entry again.
        String key = "litv_watch_next_not_login_mode_" + watchNextProgramData.getKey();

        // 未登錄狀態不顯示直播
        if (watchNextProgramData.isChannel) {
            return;
        }

        // Items with getTime() below 60000 are neither stored nor published; an item stored
        // earlier under the same key keeps its old data.
        if (watchNextProgramData.getTime() < 1000 * 60 * 1) {
            return;
        }

        watchNextProgramData.isSaveInLocal = true;
        WatchNextProgram.Builder builder = createProgram(watchNextProgramData, getConfigNoAuth);
        builder.setInternalProviderId(key);

        // The map is reloaded and written back on every call, so an entry with the same key is
        // overwritten and storage holds the item before it is published.
        HashMap map = loadNotLoginMap(context);
        map.put(key, watchNextProgramData);
        saveNotLoginMap(context, map);

        publishProgram(context, key, watchNextProgramData, builder, getConfigNoAuth);

    }

    public void onProgramSaved(Context context, long id) {
    }

    /**
     * The row's internal provider id equals the map key written by addProgram, so removing by it
     * drops the matching entry; a row without a provider id is only deleted.
     */
    public void onProgramRemoved(Context context, long id) {

        // remove tv_id from local saved data
        HashMap stringStringHashMap = loadNotLoginMap(context);
        Cursor cursor = provider.getById(context, id);
        String providerId = provider.getProviderId(cursor);
        Log.c(logTag, " onSystemReceiveRemove providerId = " + providerId);
        if (providerId != null && !providerId.equalsIgnoreCase("")) {
            stringStringHashMap.remove(providerId);
            saveNotLoginMap(context, stringStringHashMap);
        }
        provider.deleteById(context, id);

    }

    @Override
    public void syncPrograms(Context context) {
        clearLoginPrograms(context);

        HashMap localMap = loadNotLoginMap(context);

        Log.e(logTag, " sync localMap = " + localMap.size());

        // Trimming runs only above five entries; with five or fewer, existing rows stay and
        // addProgram updates them in place.
        if (localMap.size() > 5) {

            // All rows are deleted so that trimmed entries vanish from the screen; the loop at the
            // end reinserts the kept ones.
            clearPrograms(context);

            List list = new ArrayList();

            Log.e(logTag, " sync localMap = " + localMap);
            Log.e(logTag, " sync localMap = " + localMap.size());

            Iterator<Map.Entry<String, WatchNextProgramData>> entries = localMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, WatchNextProgramData> entry = entries.next();
                list.add(entry.getValue());
            }

            // 按时间从大到小排序
            Collections.sort(list, new Comparator<WatchNextProgramData>() {
                @Override
                public int compare(WatchNextProgramData o1, WatchNextProgramData o2) {
                    return compareByTime(o1, o2);
                }

                private int compareByTime(WatchNextProgramData o1, WatchNextProgramData o2) {
                    try {
                        // 直接比较，而不是使用负号
                        return Long.compare(o2.getLastEngagementTime(), o1.getLastEngagementTime());
                    } catch (Exception e) {
                        // If reading either time throws, the pair is treated as equal.
                        return 0;
                    }
                }
            });

            // 只取前五条数据
            List newList = list.subList(0, 5);

            HashMap newLocalMap = new HashMap();

            // 循环本地数据 只保留五条
            entries = localMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, WatchNextProgramData> entry = entries.next();
                String key = entry.getKey();
                WatchNextProgramData value = entry.getValue();

                boolean inFindList = false;
                // 循环筛选出来前五条数据，判断当前的节目是否在前五条里面
                Iterator<WatchNextProgramData> iterator = newList.iterator();
                while (iterator.hasNext()) {
                    WatchNextProgramData data = iterator.next();
                    // Matching is by programContentId, so entries sharing an id with one of the five are
                    // kept too and the map can exceed five.
                    if (value.programContentId.equals(data.programContentId)) {
                        inFindList = true;
                        break;
                    }
                }
                if (inFindList) {
                    newLocalMap.put(key, value);
                }

            }
            Log.c(logTag, " newLocalMap = " + newLocalMap);
            Log.c(logTag, " newLocalMap = " + newLocalMap.size());
            saveNotLoginMap(context, newLocalMap);
            // Reloaded so the publishing loop below works on the trimmed map as it was saved.
            localMap = loadNotLoginMap(context);
        }

        Iterator<Map.Entry<String, WatchNextProgramData>> entries = localMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, WatchNextProgramData> entry = entries.next();
            String key = entry.getKey();
            WatchNextProgramData value = entry.getValue();
            if (value == null) {
                Log.c(logTag, " sync " + entry.getKey() + " value is null");
                continue;
            }
            // addProgram loads and rewrites the stored map on its own, not localMap, so this
            // iteration is not disturbed; entries that addProgram rejects remain stored.
            addProgram(context, value);
        }

    }

}

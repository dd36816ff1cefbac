package app.bookmark;

import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.PlayHistoryHandler;
import app.content.ContentInfo;
import app.error.ServiceError;
import app.model2.ListData;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetSimpleProgramBySeries;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns play-history items and favorites (series, season, episode, video type, group) into the
 * programs they name, one GetSimpleProgramBySeries request after another, and hands the list in
 * order to the callback as a ListData. Programs already fetched are kept until removeBookmark.
 */
public class BookmarkListGenerator {
    private static final String TAG = "BookmarkListGenerator";
    private static BookmarkListGenerator instance;
    private final Map cache = new HashMap();

    public static synchronized BookmarkListGenerator getInstance() {
        if (instance == null) {
            instance = new BookmarkListGenerator();
        }
        return instance;
    }

    private static String keyOf(String seriesId, String season, String episode, String videoType, String groupId) {
        return seriesId + "|" + season + "|" + episode + "|" + videoType + "|" + groupId;
    }

    /**
     * items: PlayHistoryHandler.HistoryItem.
     */
    public void loadFavorites(List items, String accountId, DataCallback callback) {
        ArrayList keys = new ArrayList();
        for (Object object : items) {
            PlayHistoryHandler.HistoryItem item = (PlayHistoryHandler.HistoryItem) object;
            keys.add(new String[]{item.getSeriesId(), item.getSeason(), item.getEpisode(), item.getVideoType(), item.getGroupId()});
        }
        load(keys, 0, new ListData(), accountId, callback);
    }

    /**
     * favorites: ContentInfo.
     */
    public void loadBookmarks(List favorites, String accountId, DataCallback callback) {
        ArrayList keys = new ArrayList();
        for (Object object : favorites) {
            ContentInfo info = (ContentInfo) object;
            keys.add(new String[]{info.getSeriesId(), info.getSeason(), info.getEpisode(), info.getVideoType(), info.getGroupId()});
        }
        load(keys, 0, new ListData(), accountId, callback);
    }

    public void removeBookmark(String seriesId, String season, String episode, String videoType, String groupId) {
        synchronized (cache) {
            cache.remove(keyOf(seriesId, season, episode, videoType, groupId));
        }
    }

    /**
     * An entry the server cannot resolve is skipped; the list fails only when no entry resolves.
     */
    private void load(final List keys, final int index, final ListData result, final String accountId, final DataCallback callback) {
        if (index >= keys.size()) {
            if (result.items.isEmpty()) {
                callback.Fail(new ServiceError(BookmarkListGenerator.class, 0, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005509"));
            } else {
                callback.Success(result);
            }
            return;
        }
        final String[] key = (String[]) keys.get(index);
        final String cacheKey = keyOf(key[0], key[1], key[2], key[3], key[4]);
        Program cached;
        synchronized (cache) {
            cached = (Program) cache.get(cacheKey);
        }
        if (cached != null) {
            result.items.add(cached);
            load(keys, index + 1, result, accountId, callback);
            return;
        }
        CccDataHandler.getInstance().getSimpleProgramBySeries(key[0], key[1], key[2], key[3], key[4], accountId, new DataCallback() {
            @Override
            public void Success(DataObject response) {
                if (response != null && response.getDataClass() == GetSimpleProgramBySeries.class) {
                    GetSimpleProgramBySeries data = (GetSimpleProgramBySeries) response.getData();
                    if (data != null && data.data != null) {
                        synchronized (cache) {
                            cache.put(cacheKey, data.data);
                        }
                        result.items.add(data.data);
                    }
                }
                load(keys, index + 1, result, accountId, callback);
            }

            @Override
            public void Fail(ServiceError error) {
                Log.c(TAG, "BookmarkListGenerator skip " + cacheKey + " : " + error);
                load(keys, index + 1, result, accountId, callback);
            }
        });
    }
}

/*
 * Parses a JSON reply with a "data" array into a list of ContentInfo favorites for the DataObject
 * interface. A missing or empty array fails the parse. Entries that are not objects, or that
 * ContentInfo cannot read, are logged and skipped. The list is replaced only after a full parse,
 * and getFavorites never returns null.
 */
package vod.favorite2;

import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;
import app.content.ContentInfo;

public class VodFavoriteList extends DataObject {
    public String title = "";
    private ArrayList favorites = null;

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class getDataClass() {
        return VodFavoriteList.class;
    }

    /**
     * getJSONArray throws when "data" is missing or not an array. Any failure leaves the earlier
     * list in place and is rethrown unchecked.
     */
    @Override
    public void parseJson(String jsonString) {
        try {
            ContentInfo favoriteInfo;
            ArrayList<ContentInfo> tmpFavoriteList = new ArrayList<>();
            JSONObject jsonObj = new JSONObject(jsonString);
            JSONArray dataArray = jsonObj.getJSONArray("data");
            if (dataArray == null || dataArray.length() == 0) {
                throw new DataEmptyException(" favorite json array empty");
            }
            int iArrayLength = dataArray.length();
            for (int i = 0; i < iArrayLength; i++) {
                favoriteInfo = parseFavoriteItem(dataArray.optJSONObject(i));
                if (favoriteInfo != null) {
                    tmpFavoriteList.add(favoriteInfo);
                }
            }
            favorites = tmpFavoriteList;
        } catch (Throwable t) {
            // sneakyThrow always throws itself; the throw here only tells the compiler that the
            // method ends.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns null for a missing object or a JSONException, so the caller can skip that entry.
     */
    private ContentInfo parseFavoriteItem(final JSONObject jsonContents) {
        if(null == jsonContents) {
            return null;
        }
        try {
            final ContentInfo info = new ContentInfo();
            info.fromJson(jsonContents);
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.c("GetVodFavoriteList", " converJsonToObject fail, " + jsonContents);
        }
        return null;
    }

    /**
     * Before a successful parse this creates and keeps an empty list.
     */
    public ArrayList getFavorites() {
        if (favorites == null) {
            favorites = new ArrayList();
        }
        return favorites;
    }
}

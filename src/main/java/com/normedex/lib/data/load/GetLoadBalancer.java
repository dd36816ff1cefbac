/*
 * Parses a load-balancer list with Gson into a second instance stored in mData, and lets callers
 * pick one entry from it at random. parseJson throws JSONException when nothing or no result list
 * is parsed, and DataEmptyException when the list is empty.
 */
package com.normedex.lib.data.load;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.LoadBalanceObject;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;

import app.config2.DataObject;

public class GetLoadBalancer extends DataObject {
    private static final String TAG = "GetLoadBalance";

    private GetLoadBalancer mData = null;
    /**
     * Gson fills this field by reflection on the instance it creates in parseJson, while on the
     * outer object it stays null. So getRandomLoadBalance gives an entry only when called on the
     * object returned by getData().
     */
    private final ArrayList<LoadBalanceObject> result = null;

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return GetLoadBalancer.class;
    }

    /**
     * Returns null for a missing or empty list; otherwise a uniform random entry, e.g. size 3
     * gives index 0, 1 or 2.
     */
    public LoadBalanceObject getRandomLoadBalance() {
        if (result == null || result.isEmpty()) {
            return null;
        }

        int listSize = result.size();
        Random random = new Random();
        int randonIndex = random.nextInt(listSize);
        return result.get(randonIndex);
    }

    @Override
    public void parseJson(String jsonString) throws DataEmptyException, JSONException {
        Log.b(TAG, "GetLoadBalance json : " + jsonString);
        Gson gson = new Gson();
        // The anonymous TypeToken supplies GetLoadBalancer as the target type.
        mData = gson.fromJson(jsonString, new TypeToken<GetLoadBalancer>() {
        }.getType());
        if (mData == null || mData.result == null) {
            throw new JSONException("GetLoadBalance gson parse result is empty or null exception ");
        }
        if (mData.result.isEmpty()) {
            throw new DataEmptyException("GetLoadBalance gson parse result is empty or null exception ");
        }
    }
}

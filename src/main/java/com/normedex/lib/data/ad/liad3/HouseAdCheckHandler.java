/*
 * Fetches the house-ad channel list from one fixed URL through ApiConnection, using a fresh
 * HouseAdCheckDataObject as the parse target, then caches the result and forwards it to the
 * caller's listener. A lazily created singleton holds that cache: getInst builds it under the
 * class lock, and Destroy drops the static reference so the next getInst starts with an empty
 * cache. getAdObjectListProduction returns null until a request has succeeded.
 */
package com.normedex.lib.data.ad.liad3;

import com.normedex.lib.data.ad.liad3.obj.AdChannelData;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import app.net2.ApiConnection;

import app.error.ServiceError;

import java.util.ArrayList;

import app.config2.DataObject;

public class HouseAdCheckHandler {
    public static final String TAG = "HouseAdCheckHandler";

    private static HouseAdCheckHandler msDefaultInstance = null;

    //環境切換注意! production
    private ArrayList<AdChannelData> adChannelDataListProduction = null;
    private static final String apiUrlProduction = "https://adcheck.example/acs/ad_check_channel.json";

    private HouseAdCheckHandler(){}

    //=============================ExposeFunction====================================
    public synchronized static HouseAdCheckHandler getInst()
    {
        if (msDefaultInstance == null)
        {
            msDefaultInstance = new HouseAdCheckHandler();
        }
        return msDefaultInstance;
    }

    /**
     * Only the static reference is cleared; code still holding the old instance keeps its cached
     * list.
     */
    public void Destroy()
    {
        //把自己Data => null掉{自己}
        msDefaultInstance = null;
    }

    public ArrayList<AdChannelData> getAdObjectListProduction(){
        return adChannelDataListProduction;
    }

    public interface OnResponseListener {
        void onSuccess(ArrayList<AdChannelData> adList);
        void onError(String error);
    }

    /**
     * A null listener fails fast before any request is made; on failure only the error's message
     * string reaches onError.
     */
    public void getProductionAd(final OnResponseListener mOnResponseListener){
        if (mOnResponseListener == null) {
            throw new IllegalArgumentException("house ad callback is null.");
        }
        HouseAdCheckDataObject dataObject = new HouseAdCheckDataObject();

        ApiConnection.getInstance().doHttpGetDefault(apiUrlProduction, dataObject, new DataCallback()
        {
            @Override
            public void Fail(ServiceError err)
            {
                mOnResponseListener.onError(err.getMessage());
            }

            @Override
            public void Success(DataObject data)
            {
                ArrayList<AdChannelData> adList = ((ArrayList<AdChannelData>)data.getData());

                for (int i = 0; i < adList.size(); i++) {
                    Log.e(TAG, "adList(" + i + ") = " + adList.get(i).channel_no + ", " + adList.get(i).channel_name);
                }

                // The cache is set before onSuccess runs, so the listener can already read it
                // through getAdObjectListProduction.
                adChannelDataListProduction = adList;

                mOnResponseListener.onSuccess(adList);
            }
        });
    }
}

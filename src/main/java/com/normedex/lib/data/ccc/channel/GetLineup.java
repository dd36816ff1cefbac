/*
 * Parses a lineup of hashes, channels, an ad map and a package-info map into a fresh GetLineup
 * held in mData and returned by getData. The receiving instance's own fields are never filled.
 * parseJson expects a JSON-RPC envelope and unwraps result.data with Gson. parseJackson instead
 * maps the whole input string onto GetLineup with Jackson and skips unknown keys. Either parser
 * must run before getData returns anything but null.
 */
package com.normedex.lib.data.ccc.channel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ad.liad3.obj.LiAds3DTO;
import com.normedex.lib.data.ccc.channel.object.Channels;
import com.normedex.lib.data.ccc.vod.object.PackageInfo;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.data.jsonRpc.JsonRpcResult;
import com.normedex.lib.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

import app.config2.DataObject;

public class GetLineup extends DataObject {
    private static final String TAG = "GetLineup_DataObject";
    private GetLineup mData = null;
    public String data_version = "";
    public String schedule_hash = "";
    public String description_hash = "";
    public ArrayList<Channels> channels = null;
    /**
     * Because GetLineup has a no-argument constructor, Gson runs these initializers, so a response
     * lacking liads or package_infos leaves an empty map rather than null.
     */
    public Map<String, LiAds3DTO> liads = new LinkedTreeMap<String, LiAds3DTO>();
    public Map<String,PackageInfo> package_infos =  new LinkedTreeMap<String,PackageInfo>();
    private final boolean useJackson = false;

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return GetLineup.class;
    }

    /**
     * Expects the lineup object itself, not a JSON-RPC envelope. Only a null result is rejected,
     * so an empty or absent channel list passes.
     */
    public void parseJackson(String jsonData) throws IOException, JSONException
    {
        Log.e(TAG, "parseJackson start");
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mData = mapper.readValue(jsonData, new TypeReference<GetLineup>() {});
        Log.e(TAG, "parseJackson end");
        if(mData == null)
        {
            throw new JSONException(TAG + " mData parseJackson parse result is empty or null exception ");
        }
    }

    @Override
    public void parseJson(String jsonData) throws DataEmptyException, JSONException {
        Log.b(TAG, "GetLineup_DataObject parseJson ");
        Gson gson = new Gson();
        JsonRpcResult jsonRpcResult = gson.fromJson(jsonData, JsonRpcResult.class);

        // An RPC error object takes precedence and aborts with its text before result is examined;
        // a missing result is reported as DataEmptyException instead.
        if (jsonRpcResult.error != null) {
            throw new JSONException(jsonRpcResult.error.toString());
        }

        if (jsonRpcResult.result == null) {
            throw new DataEmptyException("json rpc result is null");
        }

        // result must be an object holding a data object; only that inner object is re-serialised
        // and handed to Gson below.
        String resultStr = jsonRpcResult.result.getAsJsonObject().getAsJsonObject("data").toString();
        Log.b(TAG, "GetLineup_DataObject get " + "resultStr1 OK");
        Log.e(TAG, "parseGson start");
        mData = gson.fromJson(resultStr, new TypeToken<GetLineup>() {}.getType());
        Log.e(TAG, "parseGson end");
        if (mData == null) {
            throw new JSONException(TAG + " mData gson parse result is empty or null exception ");
        }
    }
}

/*
 * Parses a search reply with Jackson into a SearchProgramRpc wrapper and keeps its result, itself
 * a SearchProgram, in mData for getData. It applies the same checks as the Gson-based search
 * parse: no result or no data list raises JSONException, and an empty list raises
 * DataEmptyException.
 */
package com.normedex.lib.data.ccc.vod;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.normedex.lib.data.ccc.vod.JsonRpc.SearchProgramRpc;
import com.normedex.lib.data.ccc.vod.object.SearchResult;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

import app.config2.DataObject;

public class SearchProgram extends DataObject {

    private static final String TAG = "SearchProgram";

    private SearchProgram mData = null;

    public String data_version = ""; // data version
    public ArrayList<SearchResult> data = null; // data

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        Log.e("parseJson", "SearchProgram start");
        Log.b(TAG, TAG + " json " + json);

        ObjectMapper mapper = new ObjectMapper();
        // Keys with no matching field are skipped instead of failing the whole read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        SearchProgramRpc rpc;
        try {
            rpc = mapper.readValue(json, SearchProgramRpc.class);
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
        Log.e("parseJson", "SearchProgram check json obj done");

        // result stays null when the reply has no result key, which the next check reports as
        // JSONException.
        mData = rpc.result;

        if (mData == null || mData.data == null) {
            throw new JSONException(
                    TAG + " gson parse result is empty or null exception ");
        } else if (mData.data.isEmpty()) {
            throw new DataEmptyException(
                    TAG + " gson parse result is empty or null exception ");
        }

        Log.e("parseJson", "SearchProgram end");
    }


    @Override
    public Class<?> getDataClass() {
        return SearchProgram.class;
    }

    @Override
    public Object getData() {
        return mData;
    }

}

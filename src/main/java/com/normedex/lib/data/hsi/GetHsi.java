/*
 * Parses the tabs array under result into HsiTab objects stored on this instance. When the
 * instance is built with a context, key and ExternalLinkHandler, the raw JSON is passed to that
 * handler after the tabs are parsed. The no-argument constructor leaves the handler null, so
 * nothing is passed on.
 */
package com.normedex.lib.data.hsi;

import android.content.Context;

import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.data.hsi.object.HsiTab;

import app.callback.ExternalLinkHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config2.DataObject;
import lombok.SneakyThrows;

public class GetHsi extends DataObject {
    private static final String TAG = "GetHsi";
    public ArrayList<HsiTab> tabs = null;
    private ExternalLinkHandler persistentService = null;
    private String persistentKey = "";
    private Context mContext = null;
    @Override
    public GetHsi getData() {
        return this;
    }

    public GetHsi() {
    }

    public GetHsi(Context context, String key, ExternalLinkHandler callback) {
        persistentService = callback;
        persistentKey = key;
        mContext = context;
    }

    @Override
    public Class<?> getDataClass() {
        return GetHsi.class;
    }

    @SneakyThrows
    @Override
    public void parseJson(String json) {
        // A missing result object or tabs array throws JSONException here, which @SneakyThrows
        // lets escape undeclared.
        JSONArray tabArray = new JSONObject(json).getJSONObject("result").getJSONArray("tabs");

        HsiTab tab = null;
        // An empty array raises DataEmptyException before tabs is allocated, so tabs remains null
        // or keeps its earlier list.
        if (tabArray == null || tabArray.length() == 0) {
            throw new DataEmptyException("tab empty");
        }
        tabs = new ArrayList<>();

        JSONObject rowObj = null;
        int rowCount = tabArray.length();
        for (int i = 0; i < rowCount; i++) {
            rowObj = tabArray.getJSONObject(i);
            if (rowObj == null)
                continue;

            tab = new HsiTab(rowObj);
            tabs.add(tab);
        }

        // add persistent data here
        if (persistentService != null && persistentKey != null && !persistentKey.equals("")) {
            try {
                persistentService.handle(mContext, persistentKey, json);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}

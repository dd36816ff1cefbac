/*
 * Parses a no-auth config response into a map from each requested service name to its URL list,
 * plus the service id, detected IP and ISP. The names come from the constructor, and parseJson
 * keeps only those present as arrays under result. getUrlByServiceName hands out URLs round-robin
 * by replacing the stored array with a rotated copy after each call. getUrlsByServiceName returns
 * the stored array as it currently stands.
 */
package com.normedex.lib.data.noauth;

import com.normedex.lib.utils.Log;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetConfigNoAuth extends DataObject  implements Serializable{
    private static final String TAG = "GetConfigNoAuth";
    private static final long serialVersionUID = 2276011784434856495L;

    public HashMap<String,String[]> configNoAuthUrlMap = null;

    public String detected_ip = "";
    public String isp = "";
    public String serviceId = "";
    public String deviceId = "";

    public String[] configURLs = null;

    /**
     * Iterated in parseJson; a null array there would throw NullPointerException.
     */
    private String[] serviceNames;

    public GetConfigNoAuth(String[] sNames){
        this.serviceNames= sNames;
        configNoAuthUrlMap = new HashMap<>();
    }

    // re sequence: move the first url to the end
    private String[] reSequenceStringArray(String[] hostUrl){
        // Builds a new array shifted left by one, e.g. [a,b,c] becomes [b,c,a]; it is called only
        // with two or more elements.
        int count = hostUrl.length;
        String[] newHostUrl = new String[count];

        for(int i=1; i<count; i++){
            newHostUrl[i-1] = hostUrl[i];
        }

        newHostUrl[count-1] = hostUrl[0];

        return newHostUrl;
    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return GetConfigNoAuth.class;
    }

    /**
     * Returns null when the map is null or empty, lacks the name, or holds an empty list for it.
     */
    public String getUrlByServiceName(String serviceName){
        if(configNoAuthUrlMap==null){
            return null;
        }

        if(configNoAuthUrlMap.isEmpty()){
            return null;
        }

        if (!configNoAuthUrlMap.containsKey(serviceName)) {
            return null;
        }

        String hostUrl;

        String[] children = configNoAuthUrlMap.get(serviceName);

        if (children.length == 0) {
            return null;
        }

        hostUrl = children[0];

        // rotate so the next call returns the next url
        if(children.length > 1) {
            children = reSequenceStringArray(children);

            // Storing the rotated copy is what advances the rotation; with [a,b], successive calls
            // return a, b, a.
            configNoAuthUrlMap.put(serviceName, children);
        }

        return hostUrl;
    }

    public String[] getUrlsByServiceName(String serviceName){
        if(configNoAuthUrlMap==null){
            return null;
        }

        if(configNoAuthUrlMap.isEmpty()){
            return null;
        }

        if (!configNoAuthUrlMap.containsKey(serviceName)) {
            return null;
        }

        // Returns the stored array itself; a later rotation puts a new array in the map rather
        // than changing this one.
        return configNoAuthUrlMap.get(serviceName);
    }

    @Override
    public void parseJson(String json) throws JSONException {
        Log.e(TAG, "GetConfigNoAuth json : " + json);

            JSONObject jsonObject = new JSONObject(json);

            JSONObject resultJSO = jsonObject.getJSONObject("result");

            for(String sNames : serviceNames){

                // optJSONArray gives null for names that are absent or not arrays, so they are
                // skipped and stay out of the map.
                JSONArray configNoAuthJSA = resultJSO.optJSONArray(sNames);

                if(configNoAuthJSA!=null) {

                    int dataCount = configNoAuthJSA.length();

                    String[] urls = new String[dataCount];

                    for (int i = 0; i < dataCount; i++) {
                        // A JSONException here aborts the parse, leaving names already added in
                        // the map and the three string fields unset.
                        String data = configNoAuthJSA.getString(i);

                        urls[i] = data;
                    }

                    // Add to map
                    configNoAuthUrlMap.put(sNames,urls);
                }

            }

            // Absent keys give empty strings.
            serviceId = resultJSO.optString("service_id");
            detected_ip = resultJSO.optString("detected_ip");
            isp = resultJSO.optString("isp");
    }
}

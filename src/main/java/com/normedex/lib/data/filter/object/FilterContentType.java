/*
 * Builds a list of FilterRow objects from the JSON array stored under a given content-type key. An
 * element whose read or FilterRow construction fails with JSONException is printed and skipped.
 * rows can therefore hold fewer entries than the array.
 */
package com.normedex.lib.data.filter.object;

import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterContentType
{
    private static final String TAG = "FilterContentType";
    public String contentType = "";
    public ArrayList<FilterRow> rows = null;

    public FilterContentType()
    {

    }

    public FilterContentType(String ContentType, JSONObject result) throws JSONException
    {
        Log.e("parseJson", "FilterContentType start");
        contentType = ContentType;
        Log.c(TAG, "FilterContentType getFilter ContentType = " + ContentType);
        // If the key is missing or its value is not an array, this throws JSONException. That ends
        // the constructor before rows is allocated.
        JSONArray filterArray = result.getJSONArray(ContentType);
        rows = new ArrayList<>();
        JSONObject rowObj = null;
        int rowCount = filterArray.length();
        for(int i=0;i<rowCount;i++)
        {
            try
            {
                rowObj = filterArray.getJSONObject(i);

                FilterRow row = new FilterRow(rowObj);
                rows.add(row);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("parseJson", "FilterContentType end");
    }



}

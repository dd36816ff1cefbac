package com.normedex.lib.data.filter.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of filter.json: the row's name, type and condition and its choices under "extention".
 */
public class FilterRow
{
    public String name = "";
    public String type = "";
    public String condition = "";
    public ArrayList<FilterExtention> extention = null;

    public FilterRow()
    {

    }

    /**
     * "extention" must be an array; entries that are not objects are skipped.
     */
    public FilterRow(JSONObject row) throws JSONException
    {
        name = row.optString("name");
        type = row.optString("type");
        condition = row.optString("condition");
        JSONArray items = row.getJSONArray("extention");
        extention = new ArrayList<>();
        for (int i = 0; i < items.length(); i++)
        {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            FilterExtention choice = new FilterExtention();
            choice.caption = item.optString("caption");
            choice.value = item.optString("value");
            extention.add(choice);
        }
    }
}

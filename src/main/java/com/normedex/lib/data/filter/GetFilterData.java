/*
 * Uses Jackson to parse a JSON object whose keys each map to an array of filter rows into a map
 * from key to a list of FilterRow. getData returns this instance rather than a copy.
 * mGetFilterData stays null until parseJson has succeeded.
 */
package com.normedex.lib.data.filter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.normedex.lib.data.filter.object.FilterRow;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import app.config2.DataObject;
import lombok.SneakyThrows;

public class GetFilterData extends DataObject{
    private static final String TAG = "GetFilterData";
    public HashMap<String, ArrayList<FilterRow>> mGetFilterData = null;

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return GetFilterData.class;
    }

    @SneakyThrows
    @Override
    public void parseJson(String json) {
        Log.e("parseJson","GetFilterData start");

        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Unknown row properties are skipped instead of failing the whole parse. Any other Jackson
        // error escapes unchecked through @SneakyThrows, leaving the previous map in place.
        mGetFilterData  =  mapper.readValue(json,new TypeReference<HashMap<String, ArrayList<FilterRow>>>(){});
        Log.e("parseJson", "GetFilterData check json obj done");
        Log.e("parseJson","GetFilterData end");
    }
}

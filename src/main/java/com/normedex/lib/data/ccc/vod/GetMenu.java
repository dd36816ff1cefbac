/*
 * Reads a menu reply with Jackson instead of Gson. The whole text is bound to a GetMenuRpc
 * wrapper, and its result field becomes the parsed GetMenu kept in mData. On success the reply's
 * data_version is copied into the GetMenuResultData, so the menu data carries its own version.
 */
package com.normedex.lib.data.ccc.vod;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.normedex.lib.data.ccc.vod.JsonRpc.GetMenuRpc;
import com.normedex.lib.data.ccc.vod.object.GetMenuResultData;
import com.normedex.lib.data.ccc.vod.object.Menu;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

import app.config2.DataObject;

public class GetMenu extends DataObject {
	private static final String TAG = "GetMenu";
	private GetMenu mData = null;
	public String data_version = "";
	public GetMenuResultData data = null;
	
	@Override
	public Class<?> getDataClass() {
		return GetMenu.class;
	}
	
	@Override
	public Object getData() {
		return mData;
	}
	
	@Override
	public void parseJson(String json) throws DataEmptyException,JSONException {
		Log.e("parseJson", "GetMenu start");
		ObjectMapper mapper = new ObjectMapper();
		// With FAIL_ON_UNKNOWN_PROPERTIES turned off, the reply may carry fields that GetMenuRpc
		// and its nested types do not declare without the read failing.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		GetMenuRpc r;
		try {
			r = mapper.readValue(json, GetMenuRpc.class);
		} catch (IOException e) {
			// Jackson's IOException is rewrapped, keeping only its message, so callers see the
			// same JSONException type as with the other parsers.
			throw new JSONException(e.getMessage());
		}
		Log.e("parseJson", "GetMenu check json obj done");
		mData = r.result;
		
		// Every empty case here, from a missing result down to an empty item list, ends in
		// DataEmptyException rather than JSONException.
		if(mData==null || mData.data==null || (mData.data.items == null || mData.data.items.isEmpty())) {
			throw new DataEmptyException("GetMenu gson parse result is empty or null exception ");
		}
		else{
			mData.data.data_version = mData.data_version;
			Log.e("parseJson", "GetMenu end");
		}
	}
}

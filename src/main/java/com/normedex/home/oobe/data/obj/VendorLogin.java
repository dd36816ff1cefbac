/*
 * Turns the "result" object of a vendor JSON response into a VendorLogin filled by Gson, and keeps
 * it as the value getData returns. parseJson must run first, and getData returns null until a
 * parse has succeeded.
 */
package com.normedex.home.oobe.data.obj;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.exception.DataEmptyException;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class VendorLogin extends DataObject {
	
	private static final String TAG = VendorLogin.class.getSimpleName();
		
	    /**
	     * Gson fills these by matching JSON keys to field names exactly, so a key such as logo_url
	     * must keep its underscore. The private remark field is filled the same way.
	     */
	    public String   address;
        public String    contact;
        public String    description;
        public String    email;
        public String    fax;
        public String    id;
        public String    logo_url;
        public String    mobile;
        public String    name;
        private String   remark;
		public String    tel;
        public String    vat_no;
        public String    zip_code;

		private VendorLogin mData;
		
	
		@Override
		public Object getData() {
			return mData;
		}

		
		@Override
		public Class<?> getDataClass() {
			return VendorLogin.class;
		}

		
		@Override
		public void parseJson(String json) throws DataEmptyException, JSONException {
							
	    
        	JSONObject result = new JSONObject(json).getJSONObject("result");
        	if ( result == null ) {
				throw new DataEmptyException("VendorLogin json result is empty or null exception :"+result);
			}
        	
        	String data = result.toString();
        	// The anonymous TypeToken yields the plain VendorLogin type here, the same as passing
        	// VendorLogin.class.
        	mData = new Gson().fromJson(data, new TypeToken<VendorLogin>(){}.getType());
					  
			if ( mData == null ) {
				throw new DataEmptyException("VendorLogin gson parse result is empty or null exception ");
			}
						
		}
		
}

/*
 * Parses the "result" object of a vendor JSON response into a separate VerifiedVendor built by
 * Gson, which getData returns afterwards. Its fields match those of VendorLogin.
 */
package com.normedex.home.oobe.data.obj;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.exception.DataEmptyException;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class VerifiedVendor extends DataObject {
	
	private static final String TAG = VerifiedVendor.class.getSimpleName();


    /**
     * Each field is set only when the JSON has a key of exactly the same name, including the
     * private remark field. Fields whose key is missing stay null.
     */
    public String address;
    public String contact;
    public String description;
    public String email;
    public String fax;
    public String id;
    public String logo_url;
    public String mobile;
    public String name;
    private String remark;
    public String tel;
    public String vat_no;
    public String zip_code;

	private VerifiedVendor mData;
	
	
	@Override
	public Object getData() {
		return mData;
	}

	
	@Override
	public Class<?> getDataClass() {
		return VerifiedVendor.class;
	}

	
	@Override
	public void parseJson(String json) throws DataEmptyException, JSONException {
					
        	JSONObject result = new JSONObject(json).getJSONObject("result");
        	if ( result == null ) {
				throw new DataEmptyException("VerifiedVendor json result is empty or null exception :"+result);
			}
        	
        	String data = result.toString();
        	mData = new Gson().fromJson(data, new TypeToken<VerifiedVendor>(){}.getType());
					  
			// A null result from Gson is reported as DataEmptyException, the same exception used
			// for a missing result object.
			if ( mData == null ) {
				throw new DataEmptyException("VerifiedVendor gson parse result is empty or null exception ");
			}	
		

	}

}

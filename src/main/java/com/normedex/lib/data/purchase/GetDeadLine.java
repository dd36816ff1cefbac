/*
 * Keeps the raw reply text in result without parsing it and logs it; getData returns the object
 * itself, and id is not set here.
 */
package com.normedex.lib.data.purchase;

import com.normedex.lib.utils.Log;

import app.config2.DataObject;

public class GetDeadLine extends DataObject {
	
	 private final static String TAG = "Purchase (GetDeadLine)"; 
	
	public String result = "";
	public String id = "";
	
	public GetDeadLine(){}
	
	@Override
	public void parseJson(String json) {
		result=json;
		 Log.b(TAG, "Purchase (GetDeadLine) json =  "+json);
	}
	
	@Override
	public Class<?> getDataClass() {
		return GetDeadLine.class;
	}

	@Override
	public Object getData() {
		return this;
	}

}

/*
 * Stores the raw response text in result without any JSON parsing and returns itself as the data.
 */
package com.normedex.lib.data.load;

import app.config2.DataObject;

public class GetStreamStatus extends DataObject {

	public String result = "";

	@Override
	public void parseJson(String jsonString){
		result = jsonString;
	}

	@Override
	public Object getData() {
		return this;
	}

	@Override
	public Class<?> getDataClass() {
		return GetStreamStatus.class;
	}
}

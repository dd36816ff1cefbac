package com.normedex.lib.data.variables;

import app.config2.DataObject;

/**
 * Keeps the response as it is, with no JSON parsing and no URL decoding.
 */
public class SetAccountVar extends DataObject {

	public String result = "";
	
	@Override
	public Object getData() {
		return this;
	}

	@Override
	public Class<?> getDataClass() {
		return SetAccountVar.class;
	}

	@Override
	public void parseJson(String json) {
		// Stored unchanged; a null input leaves result null.
		result = json;
	}

}

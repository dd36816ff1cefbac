/*
 * Data object whose parseJson ignores its input; getConfigNoAuth is only set from outside, and
 * getData returns the instance itself.
 */
package com.normedex.lib.data.noauth;

import app.config2.DataObject;

public class DeployApiUrl extends DataObject {
	private static final String TAG = "DeployApiUrl";

	public GetConfigNoAuth getConfigNoAuth = null;

	@Override
	public void parseJson(String jsonString){
	}

	@Override
	public Object getData() {
		return this;
	}

	@Override
	public Class<?> getDataClass() {
		return DeployApiUrl.class;
	}
}

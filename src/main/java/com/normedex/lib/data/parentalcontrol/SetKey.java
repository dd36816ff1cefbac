/*
 * Data holder whose parseJson ignores its input; result changes only through setResult, and
 * getData returns the object itself.
 */
package com.normedex.lib.data.parentalcontrol;

import app.config2.DataObject;

public class SetKey  extends DataObject{
	
	public String result = "";
	public SetKey(){}
	public void setResult(String result){
		this.result = result;
	}
	
	@Override
	public Object getData() {
		return this;
	}

	@Override
	public Class<?> getDataClass() {
		return SetKey.class;
	}

	@Override
	public void parseJson(String json) {}




}

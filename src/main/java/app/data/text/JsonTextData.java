/*
 * Wraps a JSON payload as plain text: parseJson stores the raw string unparsed, and getData
 * returns this object.
 */
package app.data.text;

import app.config2.DataObject;

public class JsonTextData extends DataObject {
	public String text = "";

	@Override
	public Object getData() {
		return this;
	}

	@Override
	public Class<?> getDataClass() {
		return JsonTextData.class;
	}

	@Override
	public void parseJson(String json) {
		text = json;
	}
}

/*
 * Wraps a File in a DataObject; parseJson ignores its input, so file is set directly, and getData
 * returns this instance.
 */
package app.data;

import java.io.File;

import app.config2.DataObject;

/*
 * assign DataObject specify data  type
 */
public class FileData extends DataObject {

	public File file = null;

	@Override
	public void parseJson(String json) {
	}
	@Override
	public Object getData() {
		return FileData.this;
	}
	@Override
	public Class getDataClass() {
		return FileData.class;
	}
}

/*
 * Base type for response payloads. Subclasses parse a JSON string, expose the parsed result and
 * report its class. isLegalDataObject compares that class by identity with the wanted one and
 * returns false for null.
 */
package app.config2;

import com.normedex.lib.data.exception.DataEmptyException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public abstract class DataObject {

	public abstract Object getData();
	public abstract void parseJson(String jsonString) throws DataEmptyException, UnsupportedEncodingException, JSONException;
	public abstract Class getDataClass();
	public boolean isAlreadyRetry = false;
	public static boolean isLegalDataObject(DataObject dataObject , Class<?> targetClass){
		if (dataObject == null){
			return false;
		}
		return (dataObject.getDataClass() == targetClass) ;
	}
	
}

/*
 * Holds a title and raw JSON text stored as given, without parsing; getData returns the object
 * itself and getDataClass reports JsonModel.
 */
package model2;

import app.config2.DataObject;

public class JsonModel extends DataObject {
    public String title = "";
    public String json = "";

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class getDataClass() {
        return JsonModel.class;
    }

    @Override
    public void parseJson(String json) {
        this.json = json;
    }
}

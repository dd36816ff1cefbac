/*
 * Data object whose data is itself: getData returns this instance, and parseJson ignores its
 * input. As a result, items stays empty unless it is changed directly.
 */
package app.model2;

import java.util.ArrayList;

import app.config2.DataObject;

public class ListData extends DataObject{
    public ArrayList items = null;

    public ListData()
    {
        items = new ArrayList();
    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class getDataClass() {
        return ListData.class;
    }

    @Override
    public void parseJson(String json) {

    }
}

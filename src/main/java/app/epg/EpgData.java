/*
 * Serializable data holder whose getData returns itself, and parseJson is empty, so items stays
 * null unless assigned directly.
 */
package app.epg;

import java.io.Serializable;
import java.util.ArrayList;

import app.config2.DataObject;

public class EpgData extends DataObject implements Serializable {
    public EpgData() {
    }

    public ArrayList items = null;

    @Override
    public void parseJson(String json) {

    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class getDataClass() {
        return EpgData.class;
    }
}

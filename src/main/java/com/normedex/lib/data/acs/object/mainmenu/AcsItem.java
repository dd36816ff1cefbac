/*
 * Gson target for one main-menu entry: labels, launch fields, group, extras and content. The
 * nested objects start non-null, so omitted keys leave usable defaults rather than null.
 */
package com.normedex.lib.data.acs.object.mainmenu;

public class AcsItem {
    public String title = "";
    public String appKey = "";
    public String defaultFocus = "";
    public String packageName = "";
    public String className = "";
    public String uri = "";
    public String action = "";
    public int groupId = 0;
    public String groupTitle = "";
    public AcsExtra extraList = new AcsExtra();
    public AcsContent content = new AcsContent();

    public static final String FOCUS_TYPE_FREE = "free";
    public static final String FOCUS_TYPE_PAID = "paid";
}

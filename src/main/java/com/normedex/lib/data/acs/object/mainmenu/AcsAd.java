/*
 * Gson target for one ad entry; duration stays 5 when the JSON omits it.
 */
package com.normedex.lib.data.acs.object.mainmenu;

public class AcsAd {
    public String id = "";
    public String users = "";
    public String data = "";
    public String thumbnail = "";
    public int duration = 5;
    public String clickThrough = "";
    public String title = "";
}

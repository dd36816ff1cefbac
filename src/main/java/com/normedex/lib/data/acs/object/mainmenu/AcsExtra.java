/*
 * Gson target for extra item fields; both default to empty strings.
 */
package com.normedex.lib.data.acs.object.mainmenu;

public class AcsExtra {
    public String eventEndDate = "";
    public String extra_key_target_url = "";
}

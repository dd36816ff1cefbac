/*
 * Gson target pairing a title with a URI for one color key.
 */
package com.normedex.lib.data.acs.object.mainmenu;

public class AcsColorKey {
    public String title = "";
    public String uri = "";
}

/*
 * Root Gson target for the main menu: color keys plus items in JSON order.
 */
package com.normedex.lib.data.acs.object.mainmenu;

import java.util.ArrayList;

public class AcsMainMenu {
    public AcsColorKeys colorKeys = new AcsColorKeys();
    public ArrayList<AcsItem> items = new ArrayList<AcsItem>();
}

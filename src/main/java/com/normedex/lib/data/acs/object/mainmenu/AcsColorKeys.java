/*
 * Holds one AcsColorKey per color; each starts non-null, so an omitted color keeps an empty entry.
 */
package com.normedex.lib.data.acs.object.mainmenu;

public class AcsColorKeys {
    public AcsColorKey red = new AcsColorKey();
    public AcsColorKey green = new AcsColorKey();
    public AcsColorKey yellow = new AcsColorKey();
    public AcsColorKey blue = new AcsColorKey();
}

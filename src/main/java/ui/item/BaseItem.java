/*
 * Holds the common, publicly writable fields of a UI item. Position -1, empty strings and null
 * icon or payload mean "not set".
 */
package ui.item;

import android.graphics.drawable.Drawable;

public abstract class BaseItem {

    public int    type        = 0;
    public int    position    = -1;
    public Drawable icon        = null;
    public String title       = "";
    public String subtitle    = "";
    public String description = "";
    public Object payload     = null;
}

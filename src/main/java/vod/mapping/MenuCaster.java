/*
 * Casts a non-null value to Menu and passes null through unchanged.
 */
package vod.mapping;

import com.normedex.lib.data.ccc.vod.object.Menu;

public class MenuCaster {
    public Menu asMenu(Object value) {
        if (value == null) return null;
        return (Menu) value;
    }
}

/*
 * Maps a list of Menu objects to unselected, disabled ExtendedItem entries. Each entry carries its
 * Menu as payload and an image address as description.
 */
package vod.mapping;

import com.normedex.lib.data.ccc.vod.object.Menu;

import java.util.ArrayList;

import ui.item.ExtendedItem;

public class MenuItemMapper {
    public ArrayList mapMenuItems(String baseUrlUi, ArrayList programs) {
        ArrayList<ExtendedItem> items = new ArrayList<>();

        for (int i = 0; i < programs.size(); i++) {
            ExtendedItem item = new ExtendedItem();

            Menu menu = (Menu) programs.get(i);

            item.selected = false;
            item.payload = menu;

            item.enabled = false;

            // A null or empty picture gives an empty description; otherwise the picture path is
            // appended to baseUrlUi as it is.
            if (menu.picture == null || menu.picture.equals(""))
                item.description = "";
            else
                item.description = baseUrlUi + menu.picture;

            items.add(item);
        }

        return items;
    }
}

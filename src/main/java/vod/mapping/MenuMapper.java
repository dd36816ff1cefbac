/*
 * Maps Menu objects to MenuItem entries, leaving out null menus and menus whose type is M in
 * either case.
 */
package vod.mapping;

import com.normedex.lib.data.ccc.vod.object.Menu;

import java.util.ArrayList;

import ui.item.MenuItem;

public class MenuMapper {
    public ArrayList mapMenus(ArrayList menus) {
        if (menus != null) {
            ArrayList items = new ArrayList();

            for (int i = 0; i < menus.size(); i++) {
                Menu menu = (Menu) menus.get(i);
                if ((menu != null) && !menu.menu_type.equalsIgnoreCase("M")) {
                    MenuItem menuItem = new MenuItem();
                    menuItem.data = menu;
                    menuItem.key = menu.menu_id;
                    // The name is trimmed on the source Menu itself.
                    if ((menu.menu_name != null) && !menu.menu_name.equals(""))
                        menu.menu_name = menu.menu_name.trim();
                    menuItem.title = menu.menu_name;
                    // position is the source index, so skipped menus leave gaps in the positions.
                    menuItem.position = i;
                    items.add(menuItem);
                }
            }

            return items;
        } else
            return null;
    }
}

/*
 * Turns a list of Category objects into MenuItem entries. A category that has a non-empty items
 * list gets the folder drawable as payload.
 */
package vod.mapping;

import com.js.litv.home.R;
import com.normedex.lib.data.ccc.vod.object.Category;

import java.util.ArrayList;

import ui.item.MenuItem;

public class CategoryMapper {
    public ArrayList mapCategories(ArrayList categories) {
        // A null list gives null and an empty list gives an empty list. Null elements are skipped.
        if (categories != null) {
            ArrayList items = new ArrayList();

            for (int i = 0; i < categories.size(); i++) {
                Category category = (Category) categories.get(i);

                if (category != null) {
                    MenuItem menuItem = new MenuItem();
                    menuItem.data = category;
                    menuItem.key = category.category_id;
                    if ((category.category_name != null) && !category.category_name.equals(""))
                        category.category_name = category.category_name.trim();
                    menuItem.title = category.category_name;
                    // position keeps the source index, so skipped nulls leave gaps: [A, null, B]
                    // yields positions 0 and 2.
                    menuItem.position = i;

                    ArrayList subItems = category.items;
                    if ((subItems != null) && !subItems.isEmpty()) {
                        menuItem.payload = R.drawable.selector_menu_folder;
                    }

                    items.add(menuItem);
                }
            }

            return items;
        } else
            return null;
    }
}

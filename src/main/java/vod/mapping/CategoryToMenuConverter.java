/*
 * Builds a new Menu from a Category by copying its id, name and sorting column. A null source
 * gives null.
 */
package vod.mapping;

import com.normedex.lib.data.ccc.vod.object.Category;
import com.normedex.lib.data.ccc.vod.object.Menu;

public class CategoryToMenuConverter {
    public Menu convert(Object source) {
        if (source == null) return null;
        Category sourceCategory = (Category) source;
        Menu target = new Menu();
        target.menu_id = sourceCategory.category_id;
        // menu_type also takes category_id, so a converted category's type equals its id.
        target.menu_type = sourceCategory.category_id;
        target.menu_name = sourceCategory.category_name;
        target.sorting_column = sourceCategory.sorting_column;
        return target;
    }
}

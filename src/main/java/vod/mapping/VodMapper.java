/*
 * Static entry points that pick a mapper from the runtime type of the data. mapItems and
 * mapPrograms look only at the first element, so each list is taken to hold a single type, and the
 * chosen mapper casts every element. toMenu works on a single object, and getLabelResource picks
 * one label drawable.
 */
package vod.mapping;

import com.js.litv.home.R;
import com.normedex.lib.data.ccc.vod.object.Category;
import com.normedex.lib.data.ccc.vod.object.Menu;
import com.normedex.lib.data.ccc.vod.object.Program;

import java.util.ArrayList;

import ui.item.ExtendedItem;
import ui.item.MenuItem;

public abstract class VodMapper {
    //region menu
    public static Menu toMenu(Object source) {
        if (source == null) return null;

        // A Menu comes back as the same object and a Category is copied into a new Menu. Any other
        // type gives null.
        if (source instanceof Menu) {
            return new MenuCaster().asMenu(source);
        }
        if (source instanceof Category) {
            return new CategoryToMenuConverter().convert(source);
        }

        return null;
    }
    //endregion

    //region list
    public static ArrayList mapItems(ArrayList sources) {
        // Null or empty input gives null here, although the mappers themselves return an empty
        // list for an empty input.
        if (sources == null || sources.isEmpty()) return null;

        Object source = sources.get(0);
        if (source instanceof Category) {
            ArrayList<Category> sourceCategories = sources;
            return new CategoryMapper().mapCategories(sourceCategories);
        }
        if (source instanceof Menu) {
            ArrayList<Menu> sourceMenus = sources;
            return new MenuMapper().mapMenus(sourceMenus);
        }

        return null;
    }
    //endregion

    //region label
    public static int getLabelResource(ArrayList labels) {
        if (labels == null || labels.isEmpty()) return 0;

        for (Object lable : labels) {
            String label = (String) lable;
            if (label.equalsIgnoreCase("N")) return R.drawable.vod_program_label_new;
            if (label.equalsIgnoreCase("C")) return R.drawable.vod_program_label_sametime;
            if (label.equalsIgnoreCase("H")) return R.drawable.vod_program_label_hot;
            if (label.equalsIgnoreCase("I")) return R.drawable.vod_program_label_for_rent;
        }

        return 0;
    }
    //endregion

    public static ArrayList mapPrograms(boolean isListTypeBelong, String baseUrlUi, ArrayList sources) {
        if (sources == null || sources.isEmpty()) return null;

        Object source = sources.get(0);

        if (source instanceof Program) {
            ArrayList<Program> sourcePrograms = sources;
            return new ProgramMapper().toItems(isListTypeBelong, baseUrlUi, sourcePrograms);
        }

        if (source instanceof Menu) {
            ArrayList<Menu> sourceMenuItems = sources;
            return new MenuItemMapper().mapMenuItems(baseUrlUi, sourceMenuItems);
        }

        return null;
    }
}

/*
 * Converts Program objects into ExtendedItem entries for display: a title, an image address, an
 * optional subtitle, one label drawable stored in rank and a numeric score stored in scale. The
 * isListTypeBelong flag decides which image field is used and whether original_date becomes the
 * hint. Each source Program also has uiAccessable set to false in place.
 */
package vod.mapping;

import com.js.litv.home.R;
import com.normedex.lib.data.ccc.vod.object.Program;

import java.util.ArrayList;

import ui.item.ExtendedItem;

public class ProgramMapper {
    private final String tag = "VodContentDataObjectTransferByCccProgram";

    public ArrayList toItems(boolean isListTypeBelong, String baseUrlUi, ArrayList programs) {
        ArrayList<ExtendedItem> items = new ArrayList<>();

        for (int i = 0; i < programs.size(); i++) {
            ExtendedItem item = new ExtendedItem();
            Program program = (Program) programs.get(i);

            program.uiAccessable = false;
            item.selected = false;
            item.payload = program;
            item.title = program.title;
            item.children = program.poster_banners;
            // List-type items use picture with no empty check, while other items use video_image
            // and original_date.
            if (isListTypeBelong) {
                item.description = baseUrlUi + program.picture;
            } else {
                item.hint = program.original_date;
                String vi = program.video_image;

                // The text null, in any case, counts as a missing image.
                if (vi == null || vi.equals("") || program.video_image.equalsIgnoreCase("null"))
                    item.description = "";
                else
                    item.description = baseUrlUi + program.video_image;
            }
            item.enabled = false;
            // subtitle is set only when secondary_mark holds real text.
            if ((program.secondary_mark != null) && !program.secondary_mark.equals("") && !program.secondary_mark.equalsIgnoreCase("null")) {
                item.subtitle = program.secondary_mark;
            }
            ArrayList<String> labels = program.poster_banners != null ? program.poster_banners : new ArrayList<String>();
            // The first recognised code in list order wins and later codes are ignored. For
            // example, [X, H, N] gives the hot label. Null, empty and unknown codes are skipped.
            for (String label : labels) {
                if (label == null || label.equalsIgnoreCase("")) continue;
                int val = 0;
                if (label.equalsIgnoreCase("N")) {
                    val = R.drawable.vod_program_label_new;
                } else if (label.equalsIgnoreCase("C")) {
                    val = R.drawable.vod_program_label_sametime;
                } else if (label.equalsIgnoreCase("H")) {
                    val = R.drawable.vod_program_label_hot;
                } else if (label.equalsIgnoreCase("I")) {
                    val = R.drawable.vod_program_label_for_rent;
                } else {
                    continue;
                }
                item.rank = val;
                break;
            }
            float score = 0;
            // A null or non-numeric score makes parseFloat throw and leaves 0, while "8.5" gives
            // 8.5f.
            try {
                score = Float.parseFloat(program.score);
            } catch (Exception ignored) {
            }
            item.scale = score;

            items.add(item);
        }

        return items;
    }
}

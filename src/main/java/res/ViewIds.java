package res;

import com.js.litv.home.R;

/**
 * View id resource ids, each an alias of the R entry it names.
 */
public abstract class ViewIds {
    public static final int center_page = R.id.center_page;
    public static final int channel_number = R.id.channel_number;
    public static final int description = R.id.description;
    public static final int hd_sd_image = R.id.hd_sd_image;
    public static final int image_container = R.id.image_container;
    public static final int left_image = R.id.left_image;
    public static final int left_page = R.id.left_page;
    public static final int level_image = R.id.level_image;
    public static final int page_container = R.id.page_container;
    public static final int progress = R.id.progress;
    public static final int right_image = R.id.right_image;
    public static final int right_page = R.id.right_page;
    public static final int run_time = R.id.run_time;
    public static final int time_now = R.id.time_now;
    public static final int title = R.id.title;
    public static final int total_time = R.id.total_time;
    public static final int tv_logo = R.id.tv_logo;
}

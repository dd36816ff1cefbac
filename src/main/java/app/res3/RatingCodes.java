package app.res3;

import com.js.litv.home.R;

/**
 * Drawable ids: the rating icons of the two styles by age (0, 6, 12, 15, 18), the ad countdown
 * background and the software-helper pages.
 */
public abstract class RatingCodes {
    public static final int typeOneAge0 = R.drawable.rating_type_one_age_0;
    public static final int typeOneAge6 = R.drawable.rating_type_one_age_6;
    public static final int typeOneAge12 = R.drawable.rating_type_one_age_12;
    public static final int typeOneAge15 = R.drawable.rating_type_one_age_15;
    public static final int typeOneAge18 = R.drawable.rating_type_one_age_18;
    public static final int typeTwoAge0 = R.drawable.rating_type_two_age_0;
    public static final int typeTwoAge6 = R.drawable.rating_type_two_age_6;
    public static final int typeTwoAge12 = R.drawable.rating_type_two_age_12;
    public static final int typeTwoAge15 = R.drawable.rating_type_two_age_15;
    public static final int typeTwoAge18 = R.drawable.rating_type_two_age_18;
    public static final int backgroundResId = R.drawable.ad_countdown_background;
    public static final int legacyStep1 = R.drawable.sw_helper_legacy_step_1;
    public static final int legacyStep2 = R.drawable.sw_helper_legacy_step_2;
    public static final int modernStep1 = R.drawable.sw_helper_modern_step_1;
    public static final int modernStep2 = R.drawable.sw_helper_modern_step_2;
}

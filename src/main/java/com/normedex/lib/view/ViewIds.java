package com.normedex.lib.view;

import com.js.litv.home.R;

/**
 * View id resource ids, each an alias of the R entry it names.
 */
public abstract class ViewIds {
    public static final int ACTOR_LIST = R.id.ACTOR_LIST;
    public static final int AWARD_TEXT = R.id.AWARD_TEXT;
    public static final int CONTENT_HORIZONTAL_LAYOUT = R.id.CONTENT_HORIZONTAL_LAYOUT;
    public static final int DESCRIPTION_TEXT = R.id.DESCRIPTION_TEXT;
    public static final int INFO_TEXT = R.id.INFO_TEXT;
    public static final int MOVIE_ENG_TITLE = R.id.MOVIE_ENG_TITLE;
    public static final int MOVIE_GENRE_TEXT = R.id.MOVIE_GENRE_TEXT;
    public static final int MOVIE_IMAGE = R.id.MOVIE_IMAGE;
    public static final int MOVIE_PRONOUNCE = R.id.MOVIE_PRONOUNCE;
    public static final int MOVIE_TITLE = R.id.MOVIE_TITLE;
    public static final int MOVIE_TITLE_LINE = R.id.MOVIE_TITLE_LINE;
    public static final int OFF_SHELF_TEXT = R.id.OFF_SHELF_TEXT;
    public static final int PARENTAL_CONTROL_TEXT = R.id.PARENTAL_CONTROL_TEXT;
    public static final int PAYMENT_ICONS = R.id.PAYMENT_ICONS;
    public static final int PROGRAM_PROVIDER_IMAGE = R.id.PROGRAM_PROVIDER_IMAGE;
    public static final int PROMOTE_ICON = R.id.PROMOTE_ICON;
    public static final int group_title = R.id.group_title;
    public static final int crazy_content_view_big_box = R.id.crazy_content_view_big_box;
    public static final int crazy_content_view_page_indicator = R.id.crazy_content_view_page_indicator;
    public static final int crazy_content_view_small_box_0 = R.id.crazy_content_view_small_box_0;
    public static final int crazy_content_view_small_box_1 = R.id.crazy_content_view_small_box_1;
    public static final int crazy_content_view_small_box_2 = R.id.crazy_content_view_small_box_2;
    public static final int crazy_content_view_small_box_3 = R.id.crazy_content_view_small_box_3;
    public static final int crazy_content_view_small_box_4 = R.id.crazy_content_view_small_box_4;
    public static final int crazy_content_view_small_box_5 = R.id.crazy_content_view_small_box_5;
    public static final int crazy_content_view_small_box_6 = R.id.crazy_content_view_small_box_6;
    public static final int crazy_content_view_small_box_7 = R.id.crazy_content_view_small_box_7;
    public static final int crazy_content_view_small_box_8 = R.id.crazy_content_view_small_box_8;
    public static final int crazy_content_view_small_box_9 = R.id.crazy_content_view_small_box_9;
    public static final int crazy_content_view_small_box_10 = R.id.crazy_content_view_small_box_10;
    public static final int crazy_content_view_small_box_11 = R.id.crazy_content_view_small_box_11;
}

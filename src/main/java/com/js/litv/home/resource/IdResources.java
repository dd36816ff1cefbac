package com.js.litv.home.resource;

import com.js.litv.home.R;

/**
 * View ids that are looked up by name (kids Home finds its numbered menu buttons and content
 * slots through reflection on these fields).
 */
public class IdResources {
    public static final int home_menu_0 = R.id.home_menu_0;
    public static final int home_menu_1 = R.id.home_menu_1;
    public static final int home_menu_2 = R.id.home_menu_2;
    public static final int home_menu_3 = R.id.home_menu_3;
    public static final int home_menu_4 = R.id.home_menu_4;
    public static final int home_menu_5 = R.id.home_menu_5;
    public static final int home_menu_6 = R.id.home_menu_6;
    public static final int home_menu_7 = R.id.home_menu_7;
    public static final int home_menu_8 = R.id.home_menu_8;
    public static final int home_content_unfocus_0 = R.id.home_content_unfocus_0;
    public static final int home_content_unfocus_type_0 = R.id.home_content_unfocus_type_0;
    public static final int home_content_unfocus_subtype_0 = R.id.home_content_unfocus_subtype_0;
    public static final int home_content_unfocus_img_0 = R.id.home_content_unfocus_img_0;
    public static final int home_content_unfocus_title_0 = R.id.home_content_unfocus_title_0;
    public static final int home_content_focus_0 = R.id.home_content_focus_0;
    public static final int home_content_focus_type_0 = R.id.home_content_focus_type_0;
    public static final int home_content_focus_subtype_0 = R.id.home_content_focus_subtype_0;
    public static final int home_content_focus_img_0 = R.id.home_content_focus_img_0;
    public static final int home_content_focus_title_0 = R.id.home_content_focus_title_0;
    public static final int home_content_unfocus_1 = R.id.home_content_unfocus_1;
    public static final int home_content_unfocus_type_1 = R.id.home_content_unfocus_type_1;
    public static final int home_content_unfocus_subtype_1 = R.id.home_content_unfocus_subtype_1;
    public static final int home_content_unfocus_img_1 = R.id.home_content_unfocus_img_1;
    public static final int home_content_unfocus_title_1 = R.id.home_content_unfocus_title_1;
    public static final int home_content_focus_1 = R.id.home_content_focus_1;
    public static final int home_content_focus_type_1 = R.id.home_content_focus_type_1;
    public static final int home_content_focus_subtype_1 = R.id.home_content_focus_subtype_1;
    public static final int home_content_focus_img_1 = R.id.home_content_focus_img_1;
    public static final int home_content_focus_title_1 = R.id.home_content_focus_title_1;
    public static final int home_content_unfocus_2 = R.id.home_content_unfocus_2;
    public static final int home_content_unfocus_type_2 = R.id.home_content_unfocus_type_2;
    public static final int home_content_unfocus_subtype_2 = R.id.home_content_unfocus_subtype_2;
    public static final int home_content_unfocus_img_2 = R.id.home_content_unfocus_img_2;
    public static final int home_content_unfocus_title_2 = R.id.home_content_unfocus_title_2;
    public static final int home_content_focus_2 = R.id.home_content_focus_2;
    public static final int home_content_focus_type_2 = R.id.home_content_focus_type_2;
    public static final int home_content_focus_subtype_2 = R.id.home_content_focus_subtype_2;
    public static final int home_content_focus_img_2 = R.id.home_content_focus_img_2;
    public static final int home_content_focus_title_2 = R.id.home_content_focus_title_2;
    public static final int home_content_unfocus_3 = R.id.home_content_unfocus_3;
    public static final int home_content_unfocus_type_3 = R.id.home_content_unfocus_type_3;
    public static final int home_content_unfocus_subtype_3 = R.id.home_content_unfocus_subtype_3;
    public static final int home_content_unfocus_img_3 = R.id.home_content_unfocus_img_3;
    public static final int home_content_unfocus_title_3 = R.id.home_content_unfocus_title_3;
    public static final int home_content_focus_3 = R.id.home_content_focus_3;
    public static final int home_content_focus_type_3 = R.id.home_content_focus_type_3;
    public static final int home_content_focus_subtype_3 = R.id.home_content_focus_subtype_3;
    public static final int home_content_focus_img_3 = R.id.home_content_focus_img_3;
    public static final int home_content_focus_title_3 = R.id.home_content_focus_title_3;
    public static final int home_content_unfocus_4 = R.id.home_content_unfocus_4;
    public static final int home_content_unfocus_type_4 = R.id.home_content_unfocus_type_4;
    public static final int home_content_unfocus_subtype_4 = R.id.home_content_unfocus_subtype_4;
    public static final int home_content_unfocus_img_4 = R.id.home_content_unfocus_img_4;
    public static final int home_content_unfocus_title_4 = R.id.home_content_unfocus_title_4;
    public static final int home_content_focus_4 = R.id.home_content_focus_4;
    public static final int home_content_focus_type_4 = R.id.home_content_focus_type_4;
    public static final int home_content_focus_subtype_4 = R.id.home_content_focus_subtype_4;
    public static final int home_content_focus_img_4 = R.id.home_content_focus_img_4;
    public static final int home_content_focus_title_4 = R.id.home_content_focus_title_4;
}

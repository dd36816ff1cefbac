package com.normedex.lib.view;

import com.js.litv.home.R;

/**
 * View id resource ids, each an alias of the R entry it names.
 */
public abstract class ButtonIds {
    public static final int button0 = R.id.button0;
    public static final int button1 = R.id.button1;
    public static final int button2 = R.id.button2;
    public static final int button3 = R.id.button3;
    public static final int button4 = R.id.button4;
    public static final int button5 = R.id.button5;
    public static final int button6 = R.id.button6;
    public static final int button7 = R.id.button7;
    public static final int button8 = R.id.button8;
    public static final int button9 = R.id.button9;
    public static final int cl_menu_btn_row_1 = R.id.cl_menu_btn_row_1;
    public static final int cl_menu_btn_row_2 = R.id.cl_menu_btn_row_2;
    public static final int cl_menu_btn_row_3 = R.id.cl_menu_btn_row_3;
    public static final int cl_menu_btn_row_4 = R.id.cl_menu_btn_row_4;
    public static final int cl_menu_btn_row_5 = R.id.cl_menu_btn_row_5;
    public static final int cl_menu_btn_row_6 = R.id.cl_menu_btn_row_6;
    public static final int cl_menu_btn_row_7 = R.id.cl_menu_btn_row_7;
    public static final int cl_menu_btn_row_8 = R.id.cl_menu_btn_row_8;
    public static final int contractCancelButton = R.id.contractCancelButton;
    public static final int contractConfirmButton = R.id.contractConfirmButton;
    public static final int contractHeader = R.id.contractHeader;
    public static final int contractScrollView = R.id.contractScrollView;
    public static final int contractTitle = R.id.contractTitle;
    public static final int contractWebView = R.id.contractWebView;
    public static final int groupTitle0 = R.id.groupTitle0;
    public static final int groupTitle1 = R.id.groupTitle1;
    public static final int groupTitle2 = R.id.groupTitle2;
    public static final int groupTitle3 = R.id.groupTitle3;
    public static final int groupTitle4 = R.id.groupTitle4;
    public static final int img_menu_chevron_2 = R.id.img_menu_chevron_2;
    public static final int img_menu_chevron_3 = R.id.img_menu_chevron_3;
    public static final int img_menu_chevron_4 = R.id.img_menu_chevron_4;
    public static final int img_menu_chevron_5 = R.id.img_menu_chevron_5;
    public static final int img_menu_chevron_6 = R.id.img_menu_chevron_6;
    public static final int img_menu_chevron_7 = R.id.img_menu_chevron_7;
    public static final int img_menu_chevron_8 = R.id.img_menu_chevron_8;
    public static final int menu_color_bar_1 = R.id.menu_color_bar_1;
    public static final int menu_color_bar_2 = R.id.menu_color_bar_2;
    public static final int menu_color_bar_3 = R.id.menu_color_bar_3;
    public static final int menu_color_bar_4 = R.id.menu_color_bar_4;
    public static final int menu_color_bar_5 = R.id.menu_color_bar_5;
    public static final int menu_color_bar_6 = R.id.menu_color_bar_6;
    public static final int menu_color_bar_7 = R.id.menu_color_bar_7;
    public static final int menu_color_bar_8 = R.id.menu_color_bar_8;
    public static final int messageDialogFirstButton = R.id.messageFirstButton;
    public static final int messageDialogMessage = R.id.messageContent;
    public static final int messageDialogSecondButton = R.id.messageSecondButton;
    public static final int messageDialogTitle = R.id.messageTitle;
    public static final int phoneVerifyConfirmInput = R.id.phoneVerifyConfirmInput;
    public static final int phoneVerifyError = R.id.phoneVerifyError;
    public static final int phoneVerifyFirstButton = R.id.phoneVerifyFirstButton;
    public static final int phoneVerifyInput = R.id.phoneVerifyInput;
    public static final int phoneVerifySecondButton = R.id.phoneVerifySecondButton;
    public static final int phoneVerifyTitle = R.id.phoneVerifyTitle;
    public static final int tv_menu_subtitle1 = R.id.tv_menu_subtitle1;
    public static final int tv_menu_subtitle2 = R.id.tv_menu_subtitle2;
    public static final int tv_menu_subtitle3 = R.id.tv_menu_subtitle3;
    public static final int tv_menu_subtitle4 = R.id.tv_menu_subtitle4;
    public static final int tv_menu_subtitle5 = R.id.tv_menu_subtitle5;
    public static final int tv_menu_subtitle6 = R.id.tv_menu_subtitle6;
    public static final int tv_menu_subtitle7 = R.id.tv_menu_subtitle7;
    public static final int tv_menu_subtitle8 = R.id.tv_menu_subtitle8;
}

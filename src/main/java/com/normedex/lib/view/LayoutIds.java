package com.normedex.lib.view;

import com.js.litv.home.R;

/**
 * Layout resource ids, each an alias of the R entry it names.
 */
public abstract class LayoutIds {
    public static final int IMAGE_MESSAGE_DIALOG = R.layout.image_message_dialog;
    public static final int LAYOUT_ALTERNATE = R.layout.layout_alternate;
    public static final int LAYOUT_CARD = R.layout.layout_card;
    public static final int LAYOUT_CARD_ALT = R.layout.layout_card_alt;
    public static final int LAYOUT_DEFAULT = R.layout.layout_default;
    public static final int LAYOUT_MENU_BUTTON = R.layout.layout_menu_button;
    public static final int LAYOUT_PRIMARY = R.layout.layout_primary;
    public static final int LAYOUT_SECONDARY = R.layout.layout_secondary;
    public static final int MENU_BUTTON = R.layout.menu_button;
    public static final int MENU_BUTTON_STYLE_2 = R.layout.menu_button_style_2;
    public static final int MENU_BUTTON_STYLE_3 = R.layout.menu_button_style_3;
    public static final int MENU_BUTTON_STYLE_4 = R.layout.menu_button_style_4;
    public static final int MENU_BUTTON_STYLE_5 = R.layout.menu_button_style_5;
    public static final int MENU_PAGE_VIEW = R.layout.menu_page_view;
    public static final int NOTICE_LAYOUT = R.layout.notice_layout;
    public static final int PAGE_INDICATOR = R.layout.page_indicator;
    public static final int PAGE_INDICATOR_LEGACY = R.layout.page_indicator_legacy;
    public static final int PIN_INPUT_DIALOG = R.layout.pin_input_dialog;
    public static final int PIN_KEYPAD = R.layout.pin_keypad;
    public static final int PIN_KEYPAD_LARGE = R.layout.pin_keypad_large;
    public static final int PLAIN_DIALOG = R.layout.plain_dialog;
    public static final int PROMPT_DIALOG = R.layout.prompt_dialog;
    public static final int SCROLL_TEXT_ITEM_LAYOUT = R.layout.scroll_text_item_layout;
    public static final int TIP_LAYOUT = R.layout.tip_layout;
    public static final int URL_DIALOG = R.layout.url_dialog;
    public static final int VERTICAL_SCROLL_TEXT_LAYOUT = R.layout.vertical_scroll_text_layout;
    public static final int VOD_CONTENT_DETAIL_LAYOUT = R.layout.vod_content_detail_layout;
    public static final int background_view_compact = R.layout.background_view_compact;
    public static final int background_view_v0 = R.layout.background_view_v0;
    public static final int background_view_v1 = R.layout.background_view_v1;
    public static final int background_view_v2 = R.layout.background_view_v2;
    public static final int cardPurchaseDialog = R.layout.card_purchase_dialog;
    public static final int contractView = R.layout.contract_view;
    public static final int contractViewAlt = R.layout.contract_view_alt;
    public static final int free_video_box = R.layout.free_video_box;
    public static final int free_video_box_style2 = R.layout.free_video_box_style2;
    public static final int free_video_box_style3 = R.layout.free_video_box_style3;
    public static final int free_video_box_style4 = R.layout.free_video_box_style4;
    public static final int free_video_box_style5 = R.layout.free_video_box_style5;
    public static final int free_video_box_style6 = R.layout.free_video_box_style6;
    public static final int keypadLayout = R.layout.keypad_layout;
    public static final int loginView = R.layout.login_view;
    public static final int main_menu_group_title = R.layout.main_menu_group_title;
    public static final int menuPageMode1 = R.layout.menu_page_mode1;
    public static final int menuPageMode2 = R.layout.menu_page_mode2;
    public static final int menuPageMode3 = R.layout.menu_page_mode3;
    public static final int menuPageMode4 = R.layout.menu_page_mode4;
    public static final int menuPageMode5 = R.layout.menu_page_mode5;
    public static final int messageDialog = R.layout.message_dialog;
    public static final int noticeLayout = R.layout.notice_layout;
    public static final int optionLayout = R.layout.option_layout;
    public static final int phoneVerifyDialog = R.layout.phone_verify_dialog;
    public static final int seriesMenuList = R.layout.series_menu_list;
    public static final int singleButtonDialog = R.layout.single_button_dialog;
    public static final int sleepTimerDialog = R.layout.sleep_timer_dialog;
    public static final int toastLayout = R.layout.toast_layout;
    public static final int twoButtonDialog = R.layout.two_button_dialog;
    public static final int vodContentPageLand = R.layout.vod_content_page_land;
    public static final int vodContentPagePort = R.layout.vod_content_page_port;
    public static final int vod_content_card = R.layout.vod_content_card;
    public static final int vod_content_card_hd = R.layout.vod_content_card_hd;
    public static final int vod_content_card_show = R.layout.vod_content_card_show;
    public static final int vod_content_card_show_hd = R.layout.vod_content_card_show_hd;
    public static final int vod_content_detail_view = R.layout.vod_content_detail_view;
    public static final int vod_content_detail_view_alt = R.layout.vod_content_detail_view_alt;
    public static final int vod_show_content_page_view = R.layout.vod_show_content_page_view;
    public static final int vod_show_content_page_view_alt = R.layout.vod_show_content_page_view_alt;
    public static final int freevideo_crazy_content_view = R.layout.freevideo_crazy_content_view;
    public static final int freevideo_crazy_content_view_v2 = R.layout.freevideo_crazy_content_view_v2;
}

package com.normedex.lib.view;

import com.js.litv.home.R;

/**
 * Dimension resource ids, each an alias of the R entry it names.
 */
public abstract class DimenIds {
    public static final int CARD_IMAGE_RADIUS = R.dimen.CARD_IMAGE_RADIUS;
    public static final int FRAME_WIDTH = R.dimen.FRAME_WIDTH;
    public static final int FRAME_X_OFFSET = R.dimen.FRAME_X_OFFSET;
    public static final int FRAME_Y_OFFSET = R.dimen.FRAME_Y_OFFSET;
    public static final int HEIGHT = R.dimen.HEIGHT;
    public static final int HEIGHT_LARGE = R.dimen.HEIGHT_LARGE;
    public static final int ITEM_PADDING = R.dimen.ITEM_PADDING;
    public static final int NOTICE_WIDTH = R.dimen.NOTICE_WIDTH;
    public static final int POSTER_CORNER_RADIUS = R.dimen.POSTER_CORNER_RADIUS;
    public static final int TEXT_SIZE = R.dimen.TEXT_SIZE;
    public static final int WIDTH = R.dimen.WIDTH;
    public static final int WIDTH_LARGE = R.dimen.WIDTH_LARGE;
    public static final int X_CHANNEL_PLAYER = R.dimen.X_CHANNEL_PLAYER;
    public static final int X_DESCRIPTION = R.dimen.X_DESCRIPTION;
    public static final int X_MAIN_MENU = R.dimen.X_MAIN_MENU;
    public static final int X_PLAYER_EXIT = R.dimen.X_PLAYER_EXIT;
    public static final int X_PURCHASE_MENU = R.dimen.X_PURCHASE_MENU;
    public static final int X_VOD_PLAYER = R.dimen.X_VOD_PLAYER;
    public static final int Y_CHANNEL_PLAYER = R.dimen.Y_CHANNEL_PLAYER;
    public static final int Y_DESCRIPTION = R.dimen.Y_DESCRIPTION;
    public static final int Y_MAIN_MENU = R.dimen.Y_MAIN_MENU;
    public static final int Y_PLAYER_EXIT = R.dimen.Y_PLAYER_EXIT;
    public static final int Y_PURCHASE_MENU = R.dimen.Y_PURCHASE_MENU;
    public static final int Y_VOD_PLAYER = R.dimen.Y_VOD_PLAYER;
    public static final int button_text_size = R.dimen.button_text_size;
    public static final int dialogHeight = R.dimen.dialogHeight;
    public static final int dialogMargin = R.dimen.dialogMargin;
    public static final int dialogMarginHorizontal = R.dimen.dialogMarginHorizontal;
    public static final int dialogMarginVertical = R.dimen.dialogMarginVertical;
    public static final int dialogPadding = R.dimen.dialogPadding;
    public static final int dialogWidth = R.dimen.dialogWidth;
    public static final int free_video_box_focused_padding = R.dimen.free_video_box_focused_padding;
    public static final int free_video_box_focused_padding_alt = R.dimen.free_video_box_focused_padding_alt;
    public static final int free_video_box_padding = R.dimen.free_video_box_padding;
    public static final int free_video_box_padding_alt = R.dimen.free_video_box_padding_alt;
    public static final int messageDialogHeight = R.dimen.messageDialogHeight;
    public static final int messageDialogWidth = R.dimen.messageDialogWidth;
    public static final int noticeOffset = R.dimen.noticeOffset;
    public static final int noticeWidth = R.dimen.noticeWidth;
    public static final int phoneDialogHeight = R.dimen.phoneDialogHeight;
    public static final int phoneDialogWidth = R.dimen.phoneDialogWidth;
    public static final int sleepTimerMargin = R.dimen.sleepTimerMargin;
    public static final int sleepTimerWidth = R.dimen.sleepTimerWidth;
    public static final int toastOffsetX = R.dimen.toastOffsetX;
    public static final int toastOffsetY = R.dimen.toastOffsetY;
    public static final int vod_content_card_focused_padding = R.dimen.vod_content_card_focused_padding;
    public static final int vod_content_card_focused_padding_hd = R.dimen.vod_content_card_focused_padding_hd;
    public static final int vod_content_card_padding = R.dimen.vod_content_card_padding;
    public static final int vod_content_card_padding_hd = R.dimen.vod_content_card_padding_hd;
}

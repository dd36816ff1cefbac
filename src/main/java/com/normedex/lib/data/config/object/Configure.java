/*
 * Holds one project's settings as public fields matched to JSON keys, with int fields taking codes
 * from the constant groups below.
 */
package com.normedex.lib.data.config.object;

import java.util.ArrayList;

public class Configure {

	/**
	 * Codes for purchase_mode, 0 through 11; the field defaults to PURCHASE_MODE_LITV.
	 */
	public static final int PURCHASE_MODE_LITV = 0;
	public static final int PURCHASE_MODE_BANDOTT = 1;
	public static final int PURCHASE_MODE_BANDOTT_SALES = 2;
	public static final int PURCHASE_MODE_CNS = 3;
	public static final int PURCHASE_MODE_TBC = 4;
	public static final int PURCHASE_MODE_NCD = 5;
	public static final int PURCHASE_MODE_TBC_BANDOTT = 6;
	public static final int PURCHASE_MODE_TIP_HATV = 7;
	public static final int PURCHASE_MODE_GOOGLE_IAB = 8;
	public static final int PURCHASE_MODE_TBC_DMG = 9;
	public static final int PURCHASE_MODE_CYC_CARD_PURCHASE = 10;
	public static final int PURCHASE_MODE_CYC_QR_CODE = 11;

	/**
	 * Codes for decoder_vod, decoder_freevideo and decoder_channel; those fields have no
	 * initializer, so a fresh object holds 0, DECODER_NATIVE.
	 */
	public static final int DECODER_NATIVE = 0;
	public static final int DECODER_IJK = 1;
	public static final int DECODER_EXO = 2;
	public static final int DECODER_UNKNOWN = 3;

	/**
	 * Codes for menu_key_type; an unset value is 0, MENU_TYPE_MENU_KEY.
	 */
	public static final int MENU_TYPE_MENU_KEY = 0;
	public static final int MENU_TYPE_INFO_KEY = 1;
	public static final int MENU_TYPE_DPAD_CENTER_KEY = 2;
	public static final int MENU_TYPE_SAMPO_MENU_KEY = 3;

	public String projectNum;
	public String channel_bsm_pkg_category;
	public int purchase_mode = PURCHASE_MODE_LITV;

	public int decoder_vod;
	public int decoder_freevideo;
	public int decoder_channel;

	public int menu_key_type;
	/**
	 * Initializers give reset_id 1, checkin 0 and an empty auto_logout_prefix for a freshly
	 * constructed object.
	 */
	public int reset_id = 1;
	public int checkin = 0;
	public String auto_logout_prefix = "";
	/**
	 * With no import, Log here is the Log class of this package, not com.normedex.lib.utils.Log.
	 */
	public Log log;
	public ArrayList<String> ignore_ch;
	public ArrayList<VideoTest> video_test;
}

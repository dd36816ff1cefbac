/*
 * Holds one program's metadata as public fields filled from JSON, and derives display strings and
 * purchase details from them. The ForContentBuy methods join credit names, countries or genres
 * into comma-separated text, with two private helpers picking a credit type and collecting its
 * names. Asset lookups search the assets list by position or by bitrate. The package methods read
 * package_info.bsm_pkg_categories to find a purchase type or the first category the TV client
 * accepts. Most getters return an empty string or null when the collection they read is null or
 * empty.
 */
package com.normedex.lib.data.ccc.vod.object;

import com.google.gson.internal.LinkedTreeMap;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

public class ProgramInformation {

    private static final String TAG = "ProgramInformation";

    public static final String VIDEO_TYPE_B = "B";
    public static final String VIDEO_TYPE_F = "F";
    public static final String VIDEO_TYPE_TRIAL = "T"; // 試看

    /**
     * Purchase types a TV client can offer, matched ignoring case by
     * getFirstTVSupportBsmPkgCategory.
     */
    public static final String[] PURCHASE_TYPE_SUPPORT_FOR_TV = {
            "SVOD", "TVOD", "X"
    };

    public String data_version = ""; // Data version
    public String content_id = ""; // 節目編號
    public String content_type = ""; // media type
    public Boolean is_series = false; // 該節目是否為連續劇
    public String series_id = ""; // 連續劇編號
    public String season = ""; // 連續劇的季
    public String backupSeasonForBookmark = ""; // 書籤用的備份->季
    public String backupSeasonNameForBookmark = ""; // 書籤用的備份->季名稱
    public String season_name = ""; // 連續劇的季名稱
    public String episode = ""; // 集數
    public String episode_name = ""; // 集數名稱
    public Boolean is_finale = false; // 是否為最後一集
    public String episode_count = ""; // 總集數
    public String display_count = ""; // 顯示總集數
    public String title = ""; // 節目中文名稱
    public String english_title = ""; // 節目英文名稱
    public String original_title = ""; // 原文名稱
    public String picture = ""; // 節目圖
    public String score = ""; // 評分
    public String simple_comment = ""; // 短評
    public String secondary_mark = ""; // 次要類別標記
    public String release_year = ""; // 發行年份
    public ArrayList<String> copyright = null; // 著作權所有人
    public String on_shelf_date = ""; // 上架日期
    public String off_shelf_date = ""; // 下架日期
    public ArrayList<String> poster_banners = null;
    public String cron_desc = ""; // CRON排程字串
    public String charge_mode = ""; // 付費模式
    /**
     * Starts as null rather than false, so an absent value stays distinct from an explicit false.
     */
    public Boolean is_broadcast_ad = null; // 是否為『線上直播廣告素材』
    public String film_length = ""; // 時長
    public String description = ""; // 節目描述
    public String video_type = ""; // 影片型態
    public String group_id = ""; // 系列編號
    public String awards = ""; // 得獎紀錄
    public ArrayList<Pronunciation> pronunciation = null;
    public ArrayList<ParentalControl> parental_control = null;
    public Rating rating = null; // 內容分級說明
    public ArrayList<Country> countries = null; // 地區
    public ArrayList<Genre> genres = null; // 影片類型
    public ArrayList<Credit> credits = null; // 演職員資訊
    public Provider provider = null; // 提供者資料
    @Deprecated
    public ArrayList<Sponsors> sponsors = null;
    @Deprecated
    public Preroll preroll = null;
    public Midroll midroll = null; // 插播廣告
    public ArrayList<Asset> assets = null; // Asset List
    public Series series = null; // 連續劇系列資訊
    public String price_description = ""; // 節目價格文字描述
    public String feature = ""; // 特色
    public Boolean is_event = false; // 是否為『線上直播事件』
    public String logo_duration = ""; // 播放logo秒數
    public String video_image = ""; // 短片影像
    public String original_date = ""; // 原始上架日期
    public OpeningTheme opening_theme = null;
    public EndingTheme ending_theme = null;
    public Dictionary dictionary = null;
    public PackageInfo package_info = null; // 商品包資訊
    /**
     * Kept as a Gson generic map, so its keys and values stay untyped.
     */
    public LinkedTreeMap<String, Object> liads = null;

    /**
     * Returns the names of the first credit whose type equals the given type exactly; later
     * credits of the same type are ignored. An empty list comes back when nothing matches.
     */
    private ArrayList<Human> findHuman(String type, ArrayList<Credit> credits) {
        if (credits == null || credits.isEmpty()) {
            return new ArrayList<Human>();
        }
        ArrayList<Human> list = new ArrayList<>();
        for (Credit credit : credits) {
            if (credit.type != null && !credit.type.isEmpty()
                    && credit.type.equals(type)) {
                list.addAll(credit.list);
                break;
            }
        }
        return list;
    }

    /**
     * Collects up to countLimit names, skipping null entries and empty names without counting
     * them. With a limit of 5 and seven names of which one is empty, the first five non-empty
     * names are kept.
     */
    private ArrayList<String> findHumanNameList(ArrayList<Human> humans, int countLimit) {
        if (humans == null || humans.isEmpty()) {
            return new ArrayList<String>();
        }
        ArrayList<String> list = new ArrayList<>();
        for (Human human : humans) {
            if (human == null || human.name == null || human.name.isEmpty()) {
                continue;
            }

            if (list.size() >= countLimit) {
                break;
            }
            list.add(human.name);
        }
        return list;
    }

    /**
     * Joins at most five actor names with commas, e.g. names A and B give "A,B".
     */
    public String getActorsStringForContentBuy() {
        if (credits == null || credits.isEmpty()) {
            return "";
        }
        ArrayList<Human> humans = findHuman("actor", credits);
        ArrayList<String> list = findHumanNameList(humans, 5);
        if (list.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder();

        for (String string : list) {
            stringBuilder.append(string);
            stringBuilder.append(",");
        }

        // Removes the comma added after the last name.
        if (stringBuilder.toString().endsWith(",")) {
            stringBuilder = new StringBuilder(
                    stringBuilder.substring(0, stringBuilder.length() - 1));
        }

        return stringBuilder.toString();
    }

    /**
     * Same steps as the actor string, but for credits of type director.
     */
    public String getDirectorsStringForContentBuy() {
        if (credits == null || credits.isEmpty()) {
            return "";
        }
        ArrayList<Human> humans = findHuman("director", credits);
        ArrayList<String> list = findHumanNameList(humans, 5);
        if (list.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder();

        for (String string : list) {
            stringBuilder.append(string);
            stringBuilder.append(",");
        }

        if (stringBuilder.toString().endsWith(",")) {
            stringBuilder = new StringBuilder(
                    stringBuilder.substring(0, stringBuilder.length() - 1));
        }

        return stringBuilder.toString();
    }

    /**
     * Joins every country's group value with commas, without a count limit. Entries with an empty
     * group are skipped, so when all are empty the result is an empty string.
     */
    public String getCountryStringForContentBuy() {
        if (countries == null || countries.isEmpty()) {
            return "";
        }

        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder();

        for (Country country : countries) {
            if (country.group == null || country.group.isEmpty()) {
                continue;
            }
            stringBuilder.append(country.group);
            stringBuilder.append(",");
        }

        // Nothing may have been appended here, so the check leaves an empty builder untouched.
        if (stringBuilder.toString().endsWith(",")) {
            stringBuilder = new StringBuilder(
                    stringBuilder.substring(0, stringBuilder.length() - 1));
        }

        return stringBuilder.toString();
    }

    /**
     * Built like the country string, from each genre's group value.
     */
    public String getGenreStringForContentBuy() {
        if (genres == null || genres.isEmpty()) {
            return "";
        }

        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder();

        for (Genre genre : genres) {
            if (genre.group == null || genre.group.isEmpty()) {
                continue;
            }
            stringBuilder.append(genre.group);
            stringBuilder.append(",");
        }

        if (stringBuilder.toString().endsWith(",")) {
            stringBuilder = new StringBuilder(
                    stringBuilder.substring(0, stringBuilder.length() - 1));
        }

        return stringBuilder.toString();
    }

    /**
     * Uses the first asset only, and returns an empty string when that first element is null.
     */
    public String getAssetId() {

        if (assets == null || assets.isEmpty() || assets.get(0) == null) {
            return "";
        }

        return assets.get(0).asset_id;
    }

    /**
     * Returns the id of the first non-null asset whose bitrate matches ignoring case, or an empty
     * string when none matches.
     */
    public String getAssetIdByBitrate(String bitrate) {

        if (assets == null || assets.isEmpty()) {
            return "";
        }

        for (Asset asset : assets) {
            if (asset == null) {
                continue;
            }
            if (asset.bitrate.equalsIgnoreCase(bitrate)) {
                return asset.asset_id;
            }
        }

        return "";
    }

    /**
     * Same search as getAssetIdByBitrate, but returns the matching asset's quality.
     */
    public String getQualityByBitrate(String bitrate) {
        if (assets == null || assets.isEmpty()) {
            return "";
        }
        for (Asset asset : assets) {
            if (asset == null) {
                continue;
            }
            if (asset.bitrate.equalsIgnoreCase(bitrate)) {
                return asset.quality;
            }
        }
        return "";
    }

    /**
     * Reports only the first category's purchase type. The result is an empty string when package
     * info or its category list is missing or empty.
     */
    public String getPurchaseType() {
        if (package_info == null) {
            Log.c(TAG, TAG + " getPurchaseType Fail , package_info is null");
            return "";
        }

        ArrayList<BsmPkgCategory> bsmPkgCategories = package_info.bsm_pkg_categories;
        if (bsmPkgCategories == null) {
            return "";
        }

        return bsmPkgCategories.isEmpty() ? ""
                : bsmPkgCategories.get(0).purchase_type;
    }

    /**
     * null when there is no package info at all.
     */
    public NotAvailableInfo getNotAvaliableInfo() {
        if (package_info == null) {
            return null;
        }
        return package_info.not_available_info;
    }

    /**
     * Returns null for an empty list as well as a missing one, so callers need only a null check.
     */
    public ArrayList<BsmPkgCategory> getBsmPkgCategories() {
        if (package_info == null) {
            return null;
        }
        ArrayList<BsmPkgCategory> bsmPkgCategories = package_info.bsm_pkg_categories;
        if (bsmPkgCategories == null || bsmPkgCategories.isEmpty()) {
            return null;
        }
        return bsmPkgCategories;
    }

    /**
     * True only when charge_mode equals VIDEO_TYPE_F ignoring case, e.g. "f". A null or empty mode
     * counts as not free.
     */
    public boolean isFree() {
        if (charge_mode == null || charge_mode.equalsIgnoreCase("")) {
            return false;
        }

        return VIDEO_TYPE_F.equalsIgnoreCase(charge_mode);
    }

    /**
     * Scans categories in list order and returns the first whose purchase type matches any
     * TV-supported type ignoring case. For types "A" then "tvod", the second category is returned.
     * The result is null when no category matches or there are none.
     */
    public BsmPkgCategory getFirstTVSupportBsmPkgCategory() {
        if (package_info == null) {
            return null;
        }

        ArrayList<BsmPkgCategory> bsmPkgCategories = package_info.bsm_pkg_categories;
        if (bsmPkgCategories == null || bsmPkgCategories.isEmpty()) {
            return null;
        }

        BsmPkgCategory bsmPkgCategory = null;
        for (BsmPkgCategory bpc : bsmPkgCategories) {
            String purchaseType = bpc.purchase_type;
            for (String type : PURCHASE_TYPE_SUPPORT_FOR_TV) {
                if (purchaseType.equalsIgnoreCase(type)) {
                    bsmPkgCategory = bpc;
                    break;
                }
            }

            // Returns at the first match, so earlier categories win over later ones.
            if (bsmPkgCategory != null) {
                return bsmPkgCategory;
            }

        }

        return bsmPkgCategory;
    }

}

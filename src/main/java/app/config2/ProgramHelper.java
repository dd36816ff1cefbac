/*
 * Static helpers that turn program metadata into display values: a poster banner label, the
 * purchasable package category, and age-rating codes from RatingCodes. They keep no state. Each
 * returns an empty string, null or 0 when its input is null or nothing matches.
 */
package app.config2;

import app.res3.RatingCodes;
import com.normedex.lib.data.ccc.vod.object.BsmPkgCategory;
import com.normedex.lib.data.ccc.vod.object.PackageInfo;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;

import java.util.ArrayList;

public abstract class ProgramHelper {
    /**
     * Purchase types accepted by findPurchaseCategory, matched ignoring case; their order here
     * sets no priority.
     */
    public static final String[] PURCHASE_TYPES = {"SVOD", "TVOD", "X"};

    /**
     * Walks the banners in list order and returns the fixed label for the first one equal,
     * ignoring case, to A, B, E, F, S or W. Null, empty and other codes are skipped. Example:
     * ["x", "e", "A"] returns the label for E.
     */
    public static String getPosterBannerLabel(ProgramInformation programInformation) {
        if (programInformation == null) {
            return "";
        }
        ArrayList<String> posterBanners = programInformation.poster_banners;
        if (posterBanners != null && !posterBanners.isEmpty()) {
            for (String banner : posterBanners) {
                if (banner != null && !banner.isEmpty()) {
                    if (banner.equalsIgnoreCase("A")) {
                        return "全套免費觀看";
                    }
                    if (banner.equalsIgnoreCase("B")) {
                        return "未付費會員享第1集免費";
                    }
                    if (banner.equalsIgnoreCase("E")) {
                        return "免費觀看";
                    }
                    if (banner.equalsIgnoreCase("F")) {
                        return "登入會員免費觀看";
                    }
                    if (banner.equalsIgnoreCase("S")) {
                        return "7天免費觀看";
                    }
                    if (banner.equalsIgnoreCase("W")) {
                        return "週末免費觀看";
                    }
                }
            }
        }
        return "";
    }

    /**
     * The first category in list order whose purchase_type matches any entry of PURCHASE_TYPES
     * wins. Example: categories typed "free", "tvod", "SVOD" return the "tvod" one.
     */
    public static BsmPkgCategory findPurchaseCategory(PackageInfo packageInfo) {
        BsmPkgCategory found = null;
        if (packageInfo == null) {
            return null;
        }
        ArrayList<BsmPkgCategory> categories = packageInfo.bsm_pkg_categories;
        if (categories != null && !categories.isEmpty()) {
            for (BsmPkgCategory candidate : categories) {
                for (String purchaseType : PURCHASE_TYPES) {
                    if (candidate.purchase_type.equalsIgnoreCase(purchaseType)) {
                        found = candidate;
                        // This break only leaves the type loop; the found check below stops the
                        // outer loop.
                        break;
                    }
                }
                if (found != null) {
                    break;
                }
            }
        }
        return found;
    }

    public static BsmPkgCategory findPackageCategory(ProgramInformation programInformation) {
        if (programInformation == null) {
            return null;
        }
        // Returns null when package_info is null, the same as when no category matches.
        return findPurchaseCategory(programInformation.package_info);
    }

    /**
     * Maps the ages 0, 6, 12, 15 and 18 to the matching type-one code; null or any other value,
     * e.g. 13, gives 0.
     */
    public static int mapAgeRatingTypeOne(Integer num) {
        if (num == null) {
            return 0;
        }
        int intValue = num.intValue();
        if (intValue != 0) {
            if (intValue != 6) {
                if (intValue != 12) {
                    if (intValue != 15) {
                        if (intValue != 18) {
                            return 0;
                        }
                        return RatingCodes.typeOneAge18;
                    }
                    return RatingCodes.typeOneAge15;
                }
                return RatingCodes.typeOneAge12;
            }
            return RatingCodes.typeOneAge6;
        }
        return RatingCodes.typeOneAge0;
    }

    /**
     * Same mapping as mapAgeRatingTypeOne, but to the type-two codes; null or any other value,
     * e.g. 13, gives 0.
     */
    public static int mapAgeRatingTypeTwo(Integer num) {
        if (num == null) {
            return 0;
        }
        int intValue = num.intValue();
        if (intValue != 0) {
            if (intValue != 6) {
                if (intValue != 12) {
                    if (intValue != 15) {
                        if (intValue != 18) {
                            return 0;
                        }
                        return RatingCodes.typeTwoAge18;
                    }
                    return RatingCodes.typeTwoAge15;
                }
                return RatingCodes.typeTwoAge12;
            }
            return RatingCodes.typeTwoAge6;
        }
        return RatingCodes.typeTwoAge0;
    }
}

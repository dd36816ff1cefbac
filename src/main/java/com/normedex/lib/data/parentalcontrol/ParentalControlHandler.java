/*
 * Decides whether a program may play under a user's parental-control settings, and passes the code
 * operations on to Auth. init records in hasUser whether a client id was given and sets up Auth
 * and PreferencesHandler. Without a user, the per-user getters return null, -1 or false, the
 * setters do nothing, and login and setKey fail. Settings are read from and written to
 * PreferencesHandler per client id, while the maps turn content-filter ids and rating keys into
 * display labels. judgeAuthorityAge checks, in order, whether control is on, whether the program's
 * age rating is within the user's allowed age, and whether any of its content filters are blocked.
 */
package com.normedex.lib.data.parentalcontrol;

import android.content.Context;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import app.error.ServiceError;

import app.config2.DataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentalControlHandler {

    private static ParentalControlHandler instance;
    /**
     * Maps content-filter ids to display labels; its key set also serves as the full block list
     * when a user has no filter list.
     */
    private final HashMap<String, String> filterMap = new HashMap<>();
    /**
     * Labels for the older numeric rating scale from 0 to 4, used only by the deprecated rating
     * methods.
     */
    private final HashMap<String, String> ratingMap = new HashMap<>();
    /**
     * Labels keyed by the rating ages defined by the RATING_AGE constants, from -1 to 99.
     */
    private final HashMap<String, String> ratingAgeMap = new HashMap<>();
    /**
     * Set by init from whether a client id was given and cleared by turnOff; each per-user method
     * checks it first.
     */
    private boolean hasUser = false;
    public String TAG = "ParentalControlHandler";

    private ParentalControlHandler() {
        filterMap.put("-1", "無");
        filterMap.put("1", "不雅語言");
        filterMap.put("6", "暴力");
        filterMap.put("8", "色情");
        filterMap.put("11", "恐怖");

        ratingMap.put("0", "皆不可觀賞");
        ratingMap.put("1", "普遍級");
        ratingMap.put("2", "保護級");
        ratingMap.put("3", "輔導級");
        ratingMap.put("4", "皆可觀賞");

        ratingAgeMap.put("-1", "所有級別需要密碼");
        ratingAgeMap.put("0", "普遍級");
        ratingAgeMap.put("6", "保護級");
        ratingAgeMap.put("12", "輔12級");
        ratingAgeMap.put("15", "輔15級");
        ratingAgeMap.put("18", "限制級");
        ratingAgeMap.put("99", "皆不需密碼");
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ParentalControlHandler getInstance() {
        if (instance == null)
            instance = new ParentalControlHandler();
        return instance;
    }

    /**
     * Returns false as soon as any of the user's blocked filter ids appears in the program's list,
     * and true otherwise, so an empty program list passes. When the user list is null, which is
     * also what getContentFilter returns without a user, every id in filterMap counts as blocked;
     * for example, a program tagged "6" is refused.
     */
    private boolean judgeContentFilter(String clientIdTs, List<String> programContentFilter) {
        boolean result = false;
        List<String> userContentFilter = this.getContentFilter(clientIdTs);
        if (userContentFilter == null) {
            userContentFilter = new ArrayList<>();
            for (Map.Entry<String, String> filter : filterMap.entrySet()) {
                userContentFilter.add(filter.getKey());
            }
        }
        for (String filter1 : userContentFilter) {
            for (String filter2 : programContentFilter) {
                if (filter1.equals(filter2)) {
                    result = false;
                    return result;
                }
            }
        }
        result = true;
        return result;
    }

    /**
     * Check on the old scale: with no stored user rating it refuses, and an empty program rating
     * passes. Otherwise both strings are parsed as integers and the program passes when the user's
     * value is at least as high; for example, user "3" allows program "2". Non-numeric text throws
     * NumberFormatException.
     */
    @Deprecated
    private boolean judgeRating(String clientIdTs, String programRating) {
        boolean result = false;
        String userRating = this.getRating(clientIdTs);
        if (userRating == null || "".equals(userRating))
            result = false;
        else {
            if ("".equals(programRating))
                return true;
            int intProgramRating = Integer.parseInt(programRating);
            if (Integer.parseInt(userRating) >= intProgramRating)
                result = true;
            else
                result = false;
        }
        return result;
    }

    public String getContentFilterName(String key) {
        return filterMap.get(key);
    }

    /**
     * Joins the labels of the given ids with connector; for example, ["1","6"] gives the label of
     * "1", then the connector, then the label of "6". A null list gives "". The list must hold at
     * least one id, since the first is read unconditionally, and an id not in filterMap adds the
     * text null.
     */
    public String getContentFilterName(List<String> keys, String connector) {

        if (keys == null) {
            return "";
        }
        String outs = filterMap.get(keys.get(0));
        if (keys.size() > 1) {
            for (int i = 1; i < keys.size(); i++) {
                outs = outs + connector + filterMap.get(keys.get(i));
            }
        }
        return outs;
    }

    /**
     * A user value of -1 means every rating needs the code, so it always refuses. Otherwise a
     * program passes when its age does not exceed the user's: user 12 passes 0, 6 and 12 but
     * refuses 15, and user 99 passes every listed age.
     */
    private boolean judgeRatingAge(String clientIdTs, int programRatingAge) {
        boolean result = false;
        int userRatingAge = this.getRatingAge(clientIdTs);
        if (userRatingAge == -1)
            result = false;
        else {
            if (userRatingAge >= programRatingAge)
                result = true;
            else
                result = false;
        }
        return result;
    }

    public List<String> getContentFilter(String clientIdTs) {
        if (!hasUser)
            return null;

        PreferencesHandler prefs = PreferencesHandler.getInstance();
        return prefs.getContentFilter(clientIdTs);
    }

    /**
     * Returns null without a user; for a user whose filter list is null, getContentFilterName
     * returns "".
     */
    public String getContentFilterNames(String clientIdTs, String connector) {
        if (!hasUser)
            return null;

        List<String> filterIds = getContentFilter(clientIdTs);
        return getContentFilterName(filterIds, connector);
    }

    public Boolean getCreditsRestrict(String clientIdTs) {
        if (!hasUser)
            return null;

        PreferencesHandler prefs = PreferencesHandler.getInstance();
        return prefs.getCreditsRestrict(clientIdTs);
    }

    @Deprecated
    public String getRating(String clientIdTs) {
        if (!hasUser)
            return null;

        PreferencesHandler prefs = PreferencesHandler.getInstance();
        return prefs.getRating(clientIdTs);
    }

    /**
     * Lists the old-scale labels allowed up to the given level, always starting with the label for
     * "0". Both "" and "0" give that label alone; "2" with "/" gives labels 0/1/2. Values above 4
     * stop at 4, and negative values give label 0 alone. Non-numeric text throws
     * NumberFormatException.
     */
    @Deprecated
    public String getRatingDescription(String originRating, String connector) {
        if ("".equals(originRating)) {
            return ratingMap.get("0");
        }
        if ("0".equals(originRating)) {
            return ratingMap.get(originRating);
        }
        String outs = ratingMap.get("0");
        int maxI = Integer.parseInt(originRating);
        for (int i = 1; i <= maxI && i <= 4; i++) {
            String filter = Integer.toString(i);
            outs = outs + connector + ratingMap.get(filter);
        }
        return outs;
    }

    public String getRatingAgeName(String key) {
        return ratingAgeMap.get(key);
    }

    @Deprecated
    public String getRatingName(String key) {
        return ratingMap.get(key);
    }

    /**
     * Without a user it succeeds at once with a default HasKey, result false, and does not call
     * Auth; otherwise the result is true when Auth.getKey returns a non-empty code.
     */
    public void hasKey(String clientIdTs, final DataCallback callback) {
        if (!hasUser) {
            callback.Success(new HasKey());
            return;
        }

        DataCallback getKeyCallback = new DataCallback() {

            @Override
            public void Fail(ServiceError error) {
                ServiceError error1 = new ServiceError(ParentalControlHandler.class, error);
                callback.Fail(error1);
            }

            @Override
            public void Success(DataObject dataObject) {
                // Casts the object itself rather than getData; this works because Auth.getKey
                // passes a GetKey and GetKey.getData returns itself.
                GetKey getKey = (GetKey) dataObject;
                String key = getKey.result;
                HasKey hasKey = new HasKey();
                hasKey.setResult(!"".equals(key));

                callback.Success(hasKey);
            }
        };

        Auth.getInstance().getKey(clientIdTs, getKeyCallback);
    }

    /**
     * A null client id leaves hasUser false, but Auth and PreferencesHandler are still initialized
     * with it; serviceLocation becomes the device id that Auth sends with every request.
     */
    public void init(Context context, String[] salUrl, String clientIdTs, String serviceLocation, String token) {
        hasUser = (clientIdTs != null);
        Auth.getInstance().init(salUrl, clientIdTs, serviceLocation, token);
        PreferencesHandler.getInstance().init(context, clientIdTs);
    }

    public boolean isParentalControlEnabled(String clientIdTs) {
        if (!hasUser)
            return false;

        PreferencesHandler prefs = PreferencesHandler.getInstance();
        return prefs.isParentalControlEnabled(clientIdTs);
    }

    /**
     * Version of judgeAuthorityAge for the old scale, using judgeRating in place of the age check.
     */
    @Deprecated
    public boolean judgeAuthority(String clientIdTs, String programRating, List<String> programContentFilter) {

        PreferencesHandler.getInstance().update();
        //Stage 1 : Parental Control Is Turned On?
        if (!isParentalControlEnabled(clientIdTs)) {
            return true;
        }

        //Stage 2 : Rating Meet The Requirement?
        boolean ratingFlag = judgeRating(clientIdTs, programRating);
        if (!ratingFlag) {
            return false;
        }

        //Stage 3 : Content Filter Meet The Requirement?
        return judgeContentFilter(clientIdTs, programContentFilter);
    }

    /**
     * Returns true when playback is allowed. PreferencesHandler.update runs before any stage reads
     * settings. With control off, or with no user, everything is allowed; otherwise both the age
     * check and the content-filter check must pass.
     */
    public boolean judgeAuthorityAge(String clientIdTs, int programRatingAge, List<String> programContentFilter) {

        PreferencesHandler.getInstance().update();
        //Stage 1 : Parental Control Is Turned On?
        if (!isParentalControlEnabled(clientIdTs)) {
            return true;
        }

        //Stage 2 : Rating Meet The Requirement?
        boolean ratingAgeFlag = judgeRatingAge(clientIdTs, programRatingAge);
        if (!ratingAgeFlag) {
            return false;
        }

        //Stage 3 : Content Filter Meet The Requirement?
        return judgeContentFilter(clientIdTs, programContentFilter);
    }

    /**
     * Without a user it fails with error code ERR0x0005520 and does not reach Auth; otherwise
     * Auth.login verifies the client id and checks the password.
     */
    public void login(String password, String clientIdTs, DataCallback callback) {
        if (!hasUser) {
            callback.Fail(new ServiceError(ParentalControlHandler.class, "hasKey",
                    0, "未知的使用者。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005520"));
            return;
        }

        Auth.getInstance().login(password, clientIdTs, callback);
    }

    public void setContentFilter(String clientIdTs, List<String> contentFilter) {
        if (!hasUser)
            return;

        PreferencesHandler prefs = PreferencesHandler.getInstance();
        prefs.setContentFilter(clientIdTs, contentFilter);
    }

    public void setCreditsRestrict(String clientIdTs, boolean creditsRestrict) {
        if (!hasUser)
            return;

        PreferencesHandler prefs = PreferencesHandler.getInstance();
        prefs.setCreditsRestrict(clientIdTs, creditsRestrict);
    }

    /**
     * Fails the same way as login when there is no user; otherwise Auth.setKey stores the derived
     * code.
     */
    public void setKey(String password, String clientIdTs, DataCallback callback) {
        if (!hasUser) {
            callback.Fail(new ServiceError(ParentalControlHandler.class, "hasKey",
                    0, "未知的使用者。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005520"));
            return;
        }

        Auth.getInstance().setKey(password, clientIdTs, callback);
    }

    public void setParentalControlEnabled(String clientIdTs, boolean parentalControlEnabled) {
        if (!hasUser)
            return;

        PreferencesHandler prefs = PreferencesHandler.getInstance();
        prefs.setParentalControlEnabled(clientIdTs, parentalControlEnabled);
    }

    @Deprecated
    public void setRating(String clientIdTs, String ratingRating) {
        if (!hasUser)
            return;

        PreferencesHandler prefs = PreferencesHandler.getInstance();
        prefs.setRating(clientIdTs, ratingRating);
    }

    /**
     * Returns -1 without a user, which judgeRatingAge treats as refusing every program.
     */
    public int getRatingAge(String clientIdTs) {
        if (!hasUser)
            return -1;

        PreferencesHandler prefs = PreferencesHandler.getInstance();
        return prefs.getRatingAge(clientIdTs);
    }

    public void setRatingAge(String clientIdTs, int ratingAge) {
        if (!hasUser)
            return;

        PreferencesHandler prefs = PreferencesHandler.getInstance();
        prefs.setRatingAge(clientIdTs, ratingAge);
    }

    /**
     * These ages match the ratingAgeMap keys; judgeRatingAge compares the stored one with a
     * program's age.
     */
    public static final int RATING_AGE_ALL_PASSWORD_REQUIRED = -1; //所有級別皆需要密碼
    public static final int RATING_AGE_0_NO_PASSWORD_REQUIRED = 0; //普遍級即不需要密碼
    public static final int RATING_AGE_6_NO_PASSWORD_REQUIRED = 6; //保護級即不需要密碼
    public static final int RATING_AGE_12_NO_PASSWORD_REQUIRED = 12; //輔12即不需要密碼
    public static final int RATING_AGE_15_NO_PASSWORD_REQUIRED = 15; //輔15即不需要密碼
    public static final int RATING_AGE_18_NO_PASSWORD_REQUIRED = 18; //限制級即不需要密碼
    public static final int RATING_AGE_99_NO_PASSWORD_REQUIRED = 99; //皆不需密碼

    /**
     * Until init runs again, the per-user getters return null, -1 or false, the setters do
     * nothing, and the code operations fail or report no code; the ids stored in Auth are left as
     * they were.
     */
    public void turnOff() {
        hasUser = false;
    }

    /**
     * Converts the old rating scale when PreferencesHandler reports that conversion has not yet
     * happened. It turns control on, maps the old value to an age, and returns true only when this
     * branch runs.
     */
    public boolean upgradeRatingParamForInitHandler(String clientIdTs) {
        boolean isUpgrade = false;
        if (hasUser) {
            String ratingParam = PreferencesHandler.getInstance().getRating(clientIdTs);
            if (!PreferencesHandler.getInstance().isConvertToRatingAge()) {
                isUpgrade = true;
                getInstance().setParentalControlEnabled(clientIdTs, true);
                // A missing or empty old rating becomes -1, so every rating needs the code.
                if (ratingParam == null || ratingParam.equalsIgnoreCase("")) {
                    //No old rating: password required for all ratings
                    PreferencesHandler.getInstance().setRatingAge(clientIdTs, -1);
                } else {
                    Log.e(TAG, "ratingOld:" + ratingParam);
                    // The mapping is "0" to -1, "1" to 0, "2" to 6, "3" to 12 and "4" to 18; "5"
                    // or any other value leaves the stored rating age unchanged.
                    if (ratingParam.equalsIgnoreCase("0")) {
                        PreferencesHandler.getInstance().setRatingAge(clientIdTs, -1);
                    } else if (ratingParam.equalsIgnoreCase("1")) {
                        PreferencesHandler.getInstance().setRatingAge(clientIdTs, 0);
                    } else if (ratingParam.equalsIgnoreCase("2")) {
                        PreferencesHandler.getInstance().setRatingAge(clientIdTs, 6);
                    } else if (ratingParam.equalsIgnoreCase("3")) {
                        PreferencesHandler.getInstance().setRatingAge(clientIdTs, 12);
                    } else if (ratingParam.equalsIgnoreCase("4")) {
                        PreferencesHandler.getInstance().setRatingAge(clientIdTs, 18);
                    } else if (ratingParam.equalsIgnoreCase("5")) {
                        //Old rating 5 is not converted
                    }
                }
            }
        }
        return isUpgrade;
    }
}

/*
 * Stores the parental-control settings as one JSON string in shared preferences, kept under the
 * caller's clientId key in a fixed file. The single instance from getInstance holds that JSON in
 * memory. init records the context and clientId and loads the JSON, and update reloads it. Public
 * getters and setters, except isConvertToRatingAge, first check the passed clientId against the
 * one given to init. Setters change the in-memory JSON and then store the whole object, which only
 * the settings or home package can do; other apps read through one of those packages' contexts.
 */
package com.normedex.lib.data.parentalcontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.normedex.lib.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.config.BuildInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@code PreferencesHandler} class
 * handle all the setting data CRUD.
 * <br> support provider data from setting APP
 * @see {@link #getPreference(String, String, Context, String)}
 * @see {@link #setPreference(String, String, Context, String)}
 */
public class PreferencesHandler {

    private static PreferencesHandler instance;
    private final String FILE_NAME = "ParentalControlSetting";
    /**
     * Compared with the running package in readCore and write: a match means the local preferences
     * file is used directly.
     */
    private final String PACKAGE_NAME_LITV_SETTING = "com.js.litv.settings";
    private final String PACKAGE_NAME_LITV_HOME = BuildInfo.getApplicationId();
    /**
     * Set only by init; update calls into it through readCore, so calling update before init
     * throws NullPointerException.
     */
    private Context context;
    private String clientId;
    private Boolean isInstance = false;
    /**
     * In-memory copy read by every getter; values saved by another process appear only after init
     * or update reread the store.
     */
    private JSONObject ParentalControlSetting = new JSONObject();
    private final String TAG = "PreferencesHandler";
    private final boolean showLog = false;

    /**
     * isInstance is false on each new object, so initJSON always runs here and the defaults exist
     * before init loads stored data.
     */
    private PreferencesHandler() {
        if (!isInstance) {
            isInstance = true;
            initJSON();
        }
    }

    // just one instance is allowed in whole project
    public synchronized static PreferencesHandler getInstance() {
        if (instance == null) {
            instance = new PreferencesHandler();
        }
        return instance;
    }

    @SuppressLint("WorldReadableFiles")
    private String getPreference(String key, String default_value, Context context, String fileName) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        try {
            // force a reload from disk so that values written by another app are seen
            Class<?> spClass = Class.forName("android.app.SharedPreferencesImpl");
            // The private framework method is looked up by name; if lookup or invocation fails,
            // the exception is only printed and getString returns the values already loaded.
            Method startLoadFromDisk = spClass.getDeclaredMethod("startLoadFromDisk");
            startLoadFromDisk.setAccessible(true);
            startLoadFromDisk.invoke(prefs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing key returns default_value, which readCore always passes as an empty string, so
        // read then resets to defaults.
        return prefs.getString(key, default_value);
    }

    private void initJSON() {
        // Android's JSONObject.put removes a key when given a null value, so the defaults hold
        // only credits_restrict true; getRating then returns an empty string and getContentFilter
        // returns null.
        ParentalControlSetting = new JSONObject();
        try {
            ParentalControlSetting.put("rating", null);
            ParentalControlSetting.put("content_filter", null);
            ParentalControlSetting.put("credits_restrict", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void read() {
        // Empty, null and the literal text null all mean nothing is stored; readCore also returns
        // an empty string when neither package context can be created.
        String read_data = readCore();
        //if there is no stored data.
        if (read_data == null || "null".equals(read_data) || "".equals(read_data)) {
            //Reset JSON object
            initJSON();
        } else {
            try {
                // A string that fails to parse leaves the previous in-memory object in place.
                ParentalControlSetting = new JSONObject(read_data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads from the running app's own file when it is the settings or home package; otherwise it
     * reads from the settings package, and from the home package if the settings package is not
     * found.
     */
    private String readCore() {
        Context settingContext;
        //check if the current app is the litv setting app or the home app
        if (PACKAGE_NAME_LITV_SETTING.equals(context.getPackageName())
                || PACKAGE_NAME_LITV_HOME.equals(context.getPackageName())
                ) {
            //share the preference both of home and setting app
            settingContext = context;
            return getPreference(clientId, "", settingContext, FILE_NAME);
        } else {
            try {
                //connect to settings app by PACKAGE_NAME_LITV_SETTING
                settingContext = context.createPackageContext(PACKAGE_NAME_LITV_SETTING, Context.CONTEXT_IGNORE_SECURITY);
                return getPreference(clientId, "", settingContext, FILE_NAME);
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                nameNotFoundException.printStackTrace();
            }
            try {
                //connect to home app by PACKAGE_NAME_LITV_HOME
                settingContext = context.createPackageContext(PACKAGE_NAME_LITV_HOME, Context.CONTEXT_IGNORE_SECURITY);
                return getPreference(clientId, "", settingContext, FILE_NAME);
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                nameNotFoundException.printStackTrace();
            }
        }
        //return "" - if can't get the data from setting and home APP
        return "";
    }

    @SuppressLint("WorldReadableFiles")
    private boolean setPreference(String key, String value, Context context, String file_name) {
        SharedPreferences prefs = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * True only for a non-null clientId equal to the one from init; before init this.clientId is
     * null, so every check fails.
     */
    private boolean verification(String clientId) {
        if (clientId == null) {
            return false;
        }
        if (clientId.equals(this.clientId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns commit's result when the running app is the settings or home package; in any other
     * package nothing is stored and false comes back.
     */
    private boolean write(String data) {
        //Do this write if it's current on setting app or home app
        boolean result = false;
        if (PACKAGE_NAME_LITV_SETTING.equals(context.getPackageName())
                || PACKAGE_NAME_LITV_HOME.equals(context.getPackageName())) {
            result = setPreference(clientId, data, context, FILE_NAME);
            return result;
        }
        return result;
    }

    /**
     * Stores an empty string, so the next init or update resets to defaults; the in-memory
     * settings are unchanged until then.
     */
    public boolean clear(String clientId) {
        if (!verification(clientId)) {
            return false;
        }
        return write("");
    }

    public List<String> getContentFilter(String clientId) {
        if (!verification(clientId)) {
            return null;
        }

        // opt returns null for a missing key, which is the state initJSON leaves, so callers get
        // null rather than an empty list until a filter is set.
        Object data_obj = ParentalControlSetting.opt("content_filter");
        JSONArray data_array = (JSONArray) data_obj;
        if (data_array == null) {
            return null;
        }
        List<String> content_filter = new ArrayList<String>();
        int loop_num = data_array.length();
        for (int i = 0; i < loop_num; i++) {
            content_filter.add(i, data_array.optString(i));
        }
        return content_filter;
    }

    public Boolean getCreditsRestrict(String clientId) {
        if (!verification(clientId)) {
            return null;
        }
        // Starts true so that a missing key, for which getBoolean throws, still yields true;
        // getBoolean also accepts the strings true and false.
        Boolean credits_restrict = true;
        try {
            credits_restrict = ParentalControlSetting.getBoolean("credits_restrict");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (credits_restrict == null) {
            credits_restrict = true;
        }
        Log.b("Jordann", "getCreditsRestrict:" + credits_restrict);
        return credits_restrict;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public String getRating(String clientId) {
        if (!verification(clientId)) {
            return null;
        }
        return ParentalControlSetting.optString("rating");
    }

    /**
     * Get the rating age of setting PARENTAL_CONTROL_RATING_AGE.
     *
     * @param clientId
     * @return -1 if not verified.
     */
    public int getRatingAge(String clientId) {
        if (!verification(clientId)) {
            return -1;
        }
        // optInt returns 0 when no age is stored, so a verified caller gets 0, and -1 means only a
        // failed clientId check.
        return ParentalControlSetting.optInt("rating_age");
    }

    //Initialize class
    public void init(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
        read();
    }

    public boolean isConvertToRatingAge() {
        // No clientId check; true only when the stored value is 1, which setRatingAge always
        // writes alongside the age.
        return ParentalControlSetting.optInt("convert_to_rating_age") == 1 ? true : false;
    }

    public boolean isParentalControlEnabled(String clientId) {
        if (!verification(clientId)) {
            return false;
        }
        // A missing key gives optInt's 0, so parental control reads as disabled until
        // setParentalControlEnabled stores 1.
        return ParentalControlSetting.optInt("parental_control_status") == 1 ? true : false;
    }

    public boolean setContentFilter(String clientId, List<String> data) {
        if (!verification(clientId)) {
            return false;
        }
        final JSONArray data_array = new JSONArray();
        // data must not be null: this loop runs before the try, so a null list throws out of the
        // method.
        for (String value : data) {
            data_array.put(value);
        }
        try {
            ParentalControlSetting.put("content_filter", data_array);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        // The whole object is stored, not just this key; when write returns false, the in-memory
        // change still remains.
        return write(ParentalControlSetting.toString());
    }

    public boolean setCreditsRestrict(String clientId, boolean credits_restrict) {
        if (!verification(clientId)) {
            return false;
        }
        try {
            ParentalControlSetting.put("credits_restrict", credits_restrict);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return write(ParentalControlSetting.toString());
    }

    public boolean setParentalControlEnabled(String clientId, boolean flag) {
        if (!verification(clientId)) {
            return false;
        }
        try {
            if (flag) {
                ParentalControlSetting.put("parental_control_status", 1);
            } else {
                ParentalControlSetting.put("parental_control_status", 0);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return write(ParentalControlSetting.toString());
    }

    /**
     * @deprecated
     */
    @Deprecated
    public boolean setRating(String clientId, String rating) {
        if (!verification(clientId)) {
            return false;
        }
        try {
            ParentalControlSetting.put("rating", rating);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return write(ParentalControlSetting.toString());
    }

    /**
     * Set the rating age of setting PARENTAL_CONTROL_RATING_AGE.
     *
     * @param clientId
     * @param rating_age
     */
    public boolean setRatingAge(String clientId, int rating_age) {
        if (!verification(clientId)) {
            return false;
        }
        try {
            ParentalControlSetting.put("convert_to_rating_age", 1);
            ParentalControlSetting.put("rating_age", rating_age);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return write(ParentalControlSetting.toString());
    }

    /**
     * update setting information.
     */
    public void update() {
        read();
    }
}

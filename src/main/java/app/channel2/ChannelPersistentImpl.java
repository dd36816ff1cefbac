/*
 * Persists the current and previous channel numbers in the "channel_persistent" shared
 * preferences, with keys chosen by a channel suffix. Each getter and setter first stores its
 * suffix argument in the channelSuffix field, then calls loadValue or handle, which read that
 * field to build the key. Because the field is shared state, a direct handle call writes under
 * whichever suffix the last getter or setter left there. Missing values fall back to "" for the
 * current channel and "6" for the previous one.
 */
package app.channel2;

import android.content.Context;
import android.content.SharedPreferences;

import com.normedex.lib.utils.Log;

public class ChannelPersistentImpl implements ChannelPersistent {
    //persistent
    private final String prefsName = "channel_persistent";
    private Context context;
    /**
     * Starts empty, so until a getter or setter runs, keys are used without a suffix.
     */
    private String channelSuffix = "";

    public ChannelPersistentImpl(Context context) {

        this.context = context;

    }


    @Override
    public String getCurrentChannelNumber(String channelSuffix) {
        this.channelSuffix = channelSuffix;
        try {
            String channelNumber = loadValue(context, "currentChannelNumber");
            if (channelNumber != null && !channelNumber.equals("")) {
                return channelNumber;
            } else {
                return "";
            }
        } catch (Exception e) {

            e.printStackTrace();
        }


        return "";
    }

    @Override
    public boolean handle(Context context, String key, String data) {
        // An empty suffix and the three listed values share the plain key, and any other suffix is
        // appended; e.g. suffix "XYZ" turns "currentChannelNumber" into
        // "currentChannelNumber_XYZ".
        switch (channelSuffix) {
            case "":
            case "TOPMSO1":
            case "TW00100":
            case "CABLE01":

                break;
            default:
                key += "_" + channelSuffix;
                break;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, data);
        // commit writes synchronously and returns whether the write succeeded, and that becomes
        // handle's result.
        return editor.commit();
    }

    @Override
    public void setCurrentChannelNumber(String channelNumber, String channelSuffix) {
        this.channelSuffix = channelSuffix;

        try {


            handle(context, "currentChannelNumber", channelNumber);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void setPreviousChannelNumber(String channelNumber, String channelSuffix) {
        this.channelSuffix = channelSuffix;

        try {

            handle(context, "previousChannelNumber", channelNumber);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public String getPreviousChannelNumber(String channelSuffix) {
        this.channelSuffix = channelSuffix;
        try {
            String channelNumber = loadValue(context, "previousChannelNumber");
            if (channelNumber != null && !channelNumber.equals("")) {
                return channelNumber;
            } else {
                // An empty or absent stored value gives the default "6", and so does any exception
                // while loading.
                return "6";
            }

        } catch (Exception e) {

            e.printStackTrace();
        }


        return "6";
    }

    /**
     * Must use the same suffix rule as handle, or values written for a suffix would not be found
     * again; an absent key reads as "".
     */
    public String loadValue(Context context, String key) {
        switch (channelSuffix) {
            case "":
            case "TOPMSO1":
            case "TW00100":
            case "CABLE01":

                break;
            default:
                key += "_" + channelSuffix;
                break;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String data = sharedPreferences.getString(key, "");
        Log.b("ChannelServicePersistentImpl", "ChannelServicePersistentImpl " + data);
        return data;
    }

}

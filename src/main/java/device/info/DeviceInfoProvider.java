/*
 * Holds device identity (context, id, model code and type) set through init(), and forwards text
 * and event notifications to an optional Callback. Being abstract, it is used through subclasses.
 * getDeviceInfo() builds a pipe-separated summary from Build fields.
 */
package device.info;

import android.content.Context;
import android.os.Build;

public abstract class DeviceInfoProvider {
    public Context context = null;

    public Callback callback = null;
    /**
     * These defaults apply until init() replaces them.
     */
    public String deviceId = "001122334455";
    public String modelCode = "LTAGP0230381LTV20180207101010";
    public DeviceType deviceType = DeviceType.tv;

    private boolean ready = false;

    public static String getDeviceInfo(){
        // If building fails, the empty string is returned rather than a partial one.
        String text = "";
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(Build.BRAND).append("|");
            sb.append(Build.MODEL).append("|");
            sb.append(Build.DEVICE).append("|");
            sb.append(Build.HARDWARE);
            text = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    public void init(Context context, String deviceId, String modelCode, DeviceType deviceType, Callback callback){
        // Each init() resets readiness to false, and isReady() reports that flag.
        ready = false;

        this.callback = callback;
        this.context = context;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.modelCode = modelCode;
    }

    public boolean isReady(){
        return ready;
    }

    public void notifyText(String pId) {
        // Without a callback, notifications are dropped silently.
        if(callback != null){
            callback.onText(pId);
        }
    }

    public void notifyEvent(int logType, String code, String message){
        if(callback != null){
            callback.onEvent(logType, code, message);
        }
    }

    public static interface Callback {
        public void onText(String text);

        public void onEvent(int report, String code, String message);
    }

    public enum DeviceType{
        unknown, tv, mobile, pad, car, hami
    };
}

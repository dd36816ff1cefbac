/*
 * Reaches Play services and platform APIs through reflection: the advertising id through
 * AdvertisingIdClient, the Play services availability code, the Wi-Fi interface name from
 * SystemProperties, and ContextCompat's permission check. The invoke helpers look up a public
 * method by name and parameter types and call it on an instance or, with a null instance, as a
 * static method. Most public entry points catch failures and return null, "", false or 0 instead
 * of throwing.
 */
package app.device3;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.lang.reflect.InvocationTargetException;

public abstract class ReflectionHelper {
    public static boolean isSupported(Context context) {
        return true;
    }

    /**
     * Calls getAdvertisingIdInfo, then getId on the info object it returns; any failure, including
     * the Play services classes being absent, gives null.
     */
    public static String getAdvertisingIdString(Context context) {
        try {
            // getMethod treats the null parameter types as an empty list, so this finds the
            // no-argument getId.
            return (String) invokeMethod(getAdvertisingIdInfo(context), "getId", null, new Object[0]);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Asks SystemProperties for wifi.interface with wlan0 as the default; returns "" if the
     * reflective call fails.
     */
    public static String getWifiInterfaceName() {
        String wifiInf = "";
        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            return (String) spClass.getDeclaredMethod("get", new Class[]{String.class, String.class}).invoke(spClass, new Object[]{"wifi.interface", "wlan0"});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return wifiInf;
    }

    private static Object getAdvertisingIdInfo(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeStaticMethod("com.google.android.gms.ads.identifier.AdvertisingIdClient", "getAdvertisingIdInfo", new Class[]{Context.class}, context);
    }

    /**
     * The result decides whether hasPermission goes on to call checkPermissionCompat.
     */
    public static boolean isInstantAppsApiAvailable(Context context) {
        try {
            // Reads the ContextCompat constant as an availability probe
            int flag = android.content.Context.RECEIVER_VISIBLE_TO_INSTANT_APPS;
            return true;
        } catch (Exception ex) {
            try {
                int flag = android.content.Context.RECEIVER_VISIBLE_TO_INSTANT_APPS;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Calls ContextCompat.checkSelfPermission reflectively and returns its int result, where 0
     * means granted; if both attempts throw, it returns 0.
     */
    public static int checkPermissionCompat(Context context, String _permission) {
        try {
            int flag = android.content.Context.RECEIVER_VISIBLE_TO_INSTANT_APPS;
            return ((Integer) androidx.core.content.ContextCompat.class.getDeclaredMethod("checkSelfPermission", new Class[]{Context.class, String.class}).invoke(androidx.core.content.ContextCompat.class, new Object[]{context, _permission})).intValue();
        } catch (Exception ex) {
            try {
                int flag = android.content.Context.RECEIVER_VISIBLE_TO_INSTANT_APPS;
                return ((Integer) androidx.core.content.ContextCompat.class.getDeclaredMethod("checkSelfPermission", new Class[]{Context.class, String.class}).invoke(androidx.core.content.ContextCompat.class, new Object[]{context, _permission})).intValue();
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Looks up the method on the source's runtime class; a null source throws
     * NullPointerException.
     */
    public static Object invokeMethod(Object source, String method, Class[] parameterTypes, Object... params) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeMethodOn(source.getClass(), method, source, parameterTypes, params);
    }

    public static Object invokeMethodOn(Class cls, String method, Object instance, Class[] parameterTypes, Object... params) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getMethod finds only public methods, including inherited ones; a null instance is
        // accepted only for a static method.
        return cls.getMethod(method, parameterTypes).invoke(instance, params);
    }

    public static Object invokeStaticMethod(String cls, String method, Class[] parameterTypes, Object... params) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeMethodOn(Class.forName(cls), method, null, parameterTypes, params);
    }

    /**
     * Gets the status code from GooglePlayServicesUtil.isGooglePlayServicesAvailable and compares
     * it with ConnectionResult.SUCCESS; any failure, such as a missing class, gives false.
     */
    public static boolean checkPlayServices(Context context) {
        try {
            return Boolean.valueOf(isPlayServicesSuccess((Integer) invokeStaticMethod("com.google.android.gms.common.GooglePlayServicesUtil", "isGooglePlayServicesAvailable", new Class[]{Context.class}, context)));
        } catch (Throwable th) {
            return false;
        }
    }

    private static boolean isPlayServicesSuccess(Integer status) {
        if (status == null) {
            return false;
        }
        boolean success = false;
        try {
            int unknownCode = ConnectionResult.UNKNOWN;
            // SUCCESS is read through reflection, and a failed lookup leaves the result false.
            if (ConnectionResult.class.getField("SUCCESS").getInt(null) == status.intValue()) {
                success = true;
            }
        } catch (Throwable th) {
        }
        return success;
    }
}

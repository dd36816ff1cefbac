/*
 * Produces a Glide cache key per package name that follows the installed versionCode. Keys are
 * built on first request and kept in a static concurrent map for the rest of the process. If
 * package info cannot be read, the key holds a random UUID instead. That UUID stays fixed for this
 * process but differs in the next one.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.bumptech.glide.load.Key;

/**
 * A class that generates and maintains a key representing the current version of the app.
 */
public abstract class AppVersionSignature {
    private static final ConcurrentMap signatureCache = new ConcurrentHashMap();

    private static PackageInfo getPackageInfo2(Context context) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
        }

        return packageInfo;
    }

    private static String versionString(PackageInfo packageInfo) {
        // For example versionCode 42 gives the key text "42". A missing PackageInfo gives a new
        // UUID string.
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    }

    public static Key getVersionSignature(Context context) {
        String packageName = context.getPackageName();
        Key result = (Key) signatureCache.get(packageName);
        // Two threads can both miss and each build a key. putIfAbsent keeps whichever was stored
        // first, and the other thread returns that one, so every caller for a package sees the
        // same key.
        if (result == null) {
            result = createSignature(context);
            Key existing = (Key) signatureCache.putIfAbsent(packageName, result);
            if (existing != null) {
                result = existing;
            }
        }

        return result;
    }

    private static Key createSignature(Context context) {
        PackageInfo packageInfo = getPackageInfo2(context);
        String versionCode = versionString(packageInfo);
        return new ObjectKey(versionCode);
    }
}

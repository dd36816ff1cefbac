/*
 * Abstract player view that fixes the control surface a concrete decoder must implement, covering
 * sources, listeners, display, speed, position, capture and diagnostics, and supplies shared
 * identification strings for network requests. getReferer and getUserAgent each fill a placeholder
 * template from the app's package name and version code, the Android release, a platform string,
 * and the decoder name and version held in this class. The platform string is built by
 * getPlatformName from getHardware, getOVOModelName and getTbcModelName, the last two reading
 * system properties by reflection only on matching devices. Subclasses should call setDecoderInfo
 * before either string is built, since both read the decoder fields at call time.
 */
package app.player2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Extends RelativeLayout so a player sits in the view hierarchy and has a Context, which the
 * package-name and version-code lookups below depend on.
 */
public abstract class BasePlayer extends RelativeLayout implements PlayerControl {
    /**
     * These two fields fill {PlayerLib} and {PlayerLibVersion}; the defaults equal what the
     * constructor sets, so they appear until a subclass calls setDecoderInfo.
     */
    private String decoderName = "BasePlayer";
    private String decoderVersion = "0.0.1";

    public BasePlayer(Context context) {
        super(context);
        setDecoderInfo("BasePlayer", "0.0.1");
    }

    abstract public void setOnCompletionListener(PlayerControl.PrepareListener l);

    abstract public void setOnErrorListener(PlayerControl.InfoListener l);

    abstract public void setOnPreparedListener(PlayerControl.CompletionListener l);

    abstract public void setOnInfoListener(PlayerControl.ErrorListener l);

    abstract public void setOnVideoSizeChangedListener(PlayerControl.FrameListener l);

    abstract public void setOnBufferingUpdateListener(PlayerControl.SizeListener l);

    abstract public void setOnSeekCompleteListener(PlayerControl.BufferListener l);

    abstract public void setDisplay(SurfaceHolder sh);

    abstract public void setScreenOnWhilePlaying(boolean on);

    abstract public void setVideoPath(String path) throws IOException;

    abstract public void setVideoURI(Uri uri) throws IOException;

    abstract public void setAspectRatio(int ratio);

    abstract public void setPlayerFocusable(boolean focus);

    abstract public long getDuration();

    abstract public long getCurrentPosition();

    abstract public void setSpeed(float speed);

    abstract public float getSpeed();

    abstract public String getVideoPath();

    abstract public Bitmap getCaptureImage();

    abstract public void setLogEnabled(boolean enable);

    abstract public void setDebugMode(boolean enable);

    abstract public int getDecoder();

    abstract public float getFpsOutput();

    abstract public float getFpsDecode();

    abstract public int getVideoHeight();

    abstract public int getVideoWidth();

    abstract public BasePlayer getPlayer();

    // Maps a known package name to its device type; unknown packages are returned unchanged
    private String toDeviceType(String packageName) {
        String device = packageName;
        // A switch on a null string throws NullPointerException; both callers wrap this call and
        // fall back to the raw package name in that case.
        switch (packageName) {
            case "com.js.litv.home":
                device = "TV";
                break;
            case "com.normedex.free.home":
                device = "FREE_TV";
                break;
            case "com.normedex.cable.home":
                device = "CABLE";
                break;
            case "net.fetnet.fetvod":
                device = "PV";
                break;
            case "com.normedex.mobile.gp.litv":
                device = "MOBILE";
                break;
            case "com.normedex.car":
                device = "CAR";
                break;
        }
        return device;
    }

    /**
     * Builds the last field of the platform string: Build.HARDWARE, plus a suffix for two specific
     * package names, so the same device reports differently per app. Example: hardware hw under
     * the cable package gives hw|cable.
     */
    private String getHardware() {
        String hardware = Build.HARDWARE;
        try {
            if (getContext().getPackageName().equalsIgnoreCase("com.normedex.cable.home")) {
                hardware += "|cable";
            } else if (getContext().getPackageName().equalsIgnoreCase("com.normedex.free.home")) {
                hardware += "|freeTv";
            } else {
                return hardware;
            }
        } catch (Exception e) {
            // If the context or package name cannot be read, callers still get the bare hardware
            // value.
            e.printStackTrace();
            return hardware;
        }
        return hardware;
    }

    /**
     * Static so it works without a player instance; it returns an empty string on every device
     * except the four exact brand|model|device|hardware combinations listed.
     */
    public static String getOVOModelName() {
        String ver = "";
        try {
            String BandModelDeviceHardware = Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.HARDWARE;
            switch (BandModelDeviceHardware) {
                case "Android|AOSP on p200|p200|amlogic":
                case "OVO|OVO-B6|p212|amlogic":
                case "Android|OVO-B5C|p201_8723|amlogic":
                case "Google|IMBOX|p281|amlogic":
                    // android.os.SystemProperties is not in the public SDK, so it is reached by
                    // reflection; any failure, such as a missing class or method or denied access,
                    // is swallowed and leaves the result empty.
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method mGet = c.getDeclaredMethod("get", String.class);
                    // get is a static method, so the receiver passed to invoke is ignored by
                    // reflection.
                    String deviceModelName = (String) mGet.invoke(c, "ovo.device.model");
                    if (deviceModelName != null) {
                        ver = deviceModelName;
                    }
                    break;
            }
        } catch (Exception e) {
        }
        return ver;
    }

    /**
     * Joins brand, model, device and hardware with | separators; the two model-name lookups are
     * appended straight onto the model with no separator and are empty unless their device checks
     * match. Example: brand B, model M, device d, hardware hw under an unlisted package gives
     * B|M|d|hw.
     */
    private String getPlatformName() {
        String userAgentPlatformName = "";
        try {
            userAgentPlatformName = Build.BRAND + "|" + Build.MODEL + getOVOModelName() + getTbcModelName() + "|" + Build.DEVICE + "|" + getHardware();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userAgentPlatformName;
    }

    /**
     * Returns a value only when Build.BRAND matches the checked brand ignoring case and the
     * project-id property equals the one accepted value ignoring case, keeping the property's own
     * casing; every other case, including reflection failures, gives an empty string.
     */
    public static String getTbcModelName() {
        String ver = "";
        try {
            if (Build.BRAND.equalsIgnoreCase("TBC")) {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method mGet = c.getDeclaredMethod("get", String.class);
                String deviceModelName = (String) mGet.invoke(c, "persist.vendor.vasott.project_id");
                if (deviceModelName != null) {
                    if (deviceModelName.equalsIgnoreCase("DMG")) {
                        ver = deviceModelName;
                    }
                }
            }
        } catch (Exception e) {
        }
        return ver;
    }

    /**
     * Call before getReferer or getUserAgent; both read these fields when they run, and nothing
     * else in this class changes them.
     */
    public void setDecoderInfo(String decoderName, String decoderVersion) {
        this.decoderName = decoderName;
        this.decoderVersion = decoderVersion;
    }

    public String getDecoderName() {
        return decoderName;
    }

    public String getDecoderVersion() {
        return decoderVersion;
    }

    /**
     * Builds the referer by placeholder substitution with fallbacks that keep it complete: the
     * package name keeps its default if the context fails, the version code becomes ? when the
     * lookup throws NameNotFoundException, and the device type falls back to the package name.
     */
    public String getReferer() {
        String packageName = "Acme";
        try {
            packageName = getContext().getPackageName();
        } catch (Exception e) {
        }
        String versionCode = "?";
        try {
            versionCode = String.valueOf(getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String deviceType;
        try {
            deviceType = toDeviceType(packageName);
        } catch (Exception e) {
            deviceType = packageName;
        }
        // String.replace swaps every occurrence of each token; replacing {PlayerLib} before
        // {PlayerLibVersion} is harmless because the closing brace keeps it from matching the
        // longer token.
        String referer = " http://player.example/?AcmePlayer={deviceType}|{VersionCode}|{PlayerLib}/{PlayerLibVersion}|Android {AndroidVersionName}|{PlatformName}";
        referer = referer.replace("{deviceType}", deviceType);
        referer = referer.replace("{PackageName}", packageName);
        referer = referer.replace("{VersionCode}", versionCode);
        referer = referer.replace("{AndroidVersionName}", Build.VERSION.RELEASE);
        referer = referer.replace("{PlatformName}", getPlatformName());
        referer = referer.replace("{PlayerLib}", decoderName);
        referer = referer.replace("{PlayerLibVersion}", decoderVersion);
        Log.e("BasePlayer", "BasePlayer referer: " + referer);
        return referer;
    }

    /**
     * Same inputs and fallbacks as getReferer, in a user-agent layout whose first part is the
     * JVM's http.agent property when one is set.
     */
    public String getUserAgent() {
        String userAgent = " {defaultDeviceHttpAgent} AcmePlayer-{deviceType}/{VersionCode} (Linux; U; Android {AndroidVersionName}; {PlatformName}) {PlayerLib}/{PlayerLibVersion}";
        String defaultDeviceHttpAgent = "";
        try {
            defaultDeviceHttpAgent = System.getProperty("http.agent");
            // A null or empty http.agent is normalized to an empty string so the isEmpty check
            // below cannot throw.
            if (defaultDeviceHttpAgent == null || defaultDeviceHttpAgent.isEmpty()) {
                defaultDeviceHttpAgent = "";
            }
        } catch (Exception e) {
            defaultDeviceHttpAgent = "";
        }
        try {
            if (defaultDeviceHttpAgent.isEmpty()) {
                // Removing the placeholder together with its leading space keeps the result from
                // starting with a stray blank; when an agent exists, the substitution below fills
                // it in and the leading space stays.
                userAgent = userAgent.replace(" {defaultDeviceHttpAgent}", "");
            }
        } catch (Exception e) {
        }
        String packageName = "Acme";
        try {
            packageName = getContext().getPackageName();
        } catch (Exception e) {
        }
        String versionCode = "?";
        try {
            versionCode = String.valueOf(getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String deviceType;
        try {
            deviceType = toDeviceType(packageName);
        } catch (Exception e) {
            deviceType = packageName;
        }
        // Does nothing when the placeholder was already removed above.
        userAgent = userAgent.replace("{defaultDeviceHttpAgent}", defaultDeviceHttpAgent);
        // Example: with no http.agent, device type TV, version code 42 and default decoder info,
        // the result reads ...Player-TV/42 (Linux; U; Android <release>; <platform>)
        // BasePlayer/0.0.1.
        userAgent = userAgent.replace("{deviceType}", deviceType);
        userAgent = userAgent.replace("{PackageName}", packageName);
        userAgent = userAgent.replace("{VersionCode}", versionCode);
        userAgent = userAgent.replace("{AndroidVersionName}", Build.VERSION.RELEASE);
        userAgent = userAgent.replace("{PlatformName}", getPlatformName());
        userAgent = userAgent.replace("{PlayerLib}", decoderName);
        userAgent = userAgent.replace("{PlayerLibVersion}", decoderVersion);
        Log.e("BasePlayer", "BasePlayer user_agent: " + userAgent);
        return userAgent;
    }
}

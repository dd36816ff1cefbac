/*
 * Works out a project code for the running Android device: a seven-character prefix followed by a
 * fixed suffix. getProjectCode first picks a default from the BuildInfo build flags. It then
 * compares a pipe-separated fingerprint from getDeviceFingerprint against a long table and, if
 * nothing matches, compares model and brand, some checks also reading a device-model system
 * property through reflection. getDeviceFingerprint joins Build fields with the results of
 * getOvoDeviceModel, getVasottProjectId and getHardwareTag, so those helpers shape every table
 * match. A project entity from ProjectConfigHandler, when present, overrides whatever the lookup
 * chose, and no result is cached, so each call recomputes the fingerprint and re-reads properties.
 */
package app.device2;

import android.os.Build;

import java.lang.reflect.Method;

import app.config.BuildInfo;
import app.config2.ProjectConfigHandler;

/**
 * Declared abstract and holds only static constants and static methods, so callers use it through
 * the class name and there is no instance state to manage.
 */
public abstract class DeviceIdentity {

    /**
     * Used by the configuration override at the end of getProjectCode: when a cable build's
     * configured project number equals this prefix, the cable prefix is used instead. The
     * non-cable default earlier in getProjectCode writes the same seven characters as a literal.
     */
    private static final String DEFAULT_PROJECT_CODE_PREFIX = "LTAGP02";
    /**
     * Appended unchanged after every prefix, so every code this class returns ends with it, and
     * getProjectPrefix recovers the prefix by taking the first seven characters.
     */
    private static final String DEFAULT_PROJECT_CODE_SUFFIX = "31054LTV20240122111225";

    /**
     * Returns Build.HARDWARE, with a marker appended when BuildInfo reports a cable or free-TV
     * build. That marker becomes the last segment of the device fingerprint, which is why some
     * table entries in getProjectCode have five segments instead of four.
     */
    public static String getHardwareTag() {
        // Assigned before the try, so an exception from BuildInfo still leaves the plain hardware
        // name to return.
        String hw = Build.HARDWARE;
        try {
            // Cable is tested first, so a build that reports both flags gets only the cable
            // marker; for example hardware value H on a cable build gives H|cable.
            if (BuildInfo.isCable()) {
                hw = Build.HARDWARE + "|cable";
            } else if (BuildInfo.isFreeTv()) {
                hw = Build.HARDWARE + "|freeTv";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hw;
    }

    /**
     * Returns the device-model system property only for the exact brand|model|device|hardware
     * combinations listed in the switch. For every other device it returns an empty string, and it
     * also does so when the property is null or the reflective read fails. The result is appended
     * straight after Build.MODEL in getDeviceFingerprint, so for the listed devices it changes the
     * model segment of the fingerprint.
     */
    public static String getOvoDeviceModel() {
        String ovoDevice = "";

        try {
            // Key order is brand, model, device, hardware, matching the fingerprint layout but
            // without the model extras or the hardware marker. A string switch compares
            // case-sensitively, unlike the equalsIgnoreCase checks in getProjectCode.
            String MOD_BRAND = Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.HARDWARE;
            switch (MOD_BRAND) {
                case "Android|AOSP on p200|p200|amlogic":
                case "OVO|OVO-B6|p212|amlogic"://OVOB6
                case "Android|OVO-B5C|p201_8723|amlogic": // OVOB5C y OVOM1
                case "Google|IMBOX|p281|amlogic": //OVOB9
                    // android.os.SystemProperties is not part of the public SDK, so it is looked
                    // up by name through reflection; any failure along the way lands in the catch
                    // below and leaves the empty string.
                    Class SP_cls = Class.forName("android.os.SystemProperties");
                    Method method = SP_cls.getDeclaredMethod("get", String.class);
                    // get is a static method, so Method.invoke ignores the receiver argument; the
                    // single String argument is the property key.
                    String result = (String) method.invoke(SP_cls, new Object[]{"ovo.device.model"});
                    // Null is mapped to empty so that string concatenation in getDeviceFingerprint
                    // never inserts the text null into the fingerprint.
                    ovoDevice = (result != null) ? result : "";
                    break;
                // Any other combination, including the listed values in a different letter case,
                // returns the empty result without reading system properties.
                default:
                    break;
            }

        } catch (Exception e) {
            // failed via Reflection to read property ovo.device.model
        }

        return ovoDevice;
    }

    /**
     * Does the same reflective property read as getOvoDeviceModel but with no device check, so the
     * model-and-brand fallback in getProjectCode can use it on any device. Every failure returns
     * an empty string instead of throwing, as does a null result.
     */
    private static String readOvoDeviceModelProperty() {
        try {
            Class SP_cls = Class.forName("android.os.SystemProperties");
            Method method = SP_cls.getDeclaredMethod("get", String.class);
            String result = (String) method.invoke(SP_cls, new Object[]{"ovo.device.model"});
            return (result != null) ? result : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds the string that getProjectCode matches against its table. It joins brand, model,
     * device and hardware tag with pipes. The device-model property and the vendor project id are
     * run onto the model with no separator.
     */
    public static String getDeviceFingerprint() {
        String fp = "";
        try {
            // Worked example: brand B, model M, device D and hardware H on a plain build with both
            // extras empty gives B|M|D|H. If getOvoDeviceModel returns X, the second segment
            // becomes MX, and on a cable build the result is B|MX|D|H|cable. Changing any piece
            // here changes which table entries can match.
            fp =
                    Build.BRAND + "|" +
                            Build.MODEL + getOvoDeviceModel() + getVasottProjectId() + "|" +
                            Build.DEVICE + "|" +
                            getHardwareTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays empty only if building the string throws; the three helper calls each catch their
        // own exceptions.
        return fp;
    }

    /**
     * Returns the first seven characters of the current project code, rerunning the whole lookup
     * and its property reads on every call.
     */
    public static String getProjectPrefix() {
        // Every code is a prefix plus the fixed suffix, so this gives back the prefix when it is
        // seven characters long; LTCNS01 followed by the suffix gives LTCNS01. The suffix alone is
        // longer than seven characters, so the substring always has enough length, but a shorter
        // configured project number comes back followed by leading suffix characters.
        return getProjectCode().substring(0, 7);
    }

    /**
     * Returns a vendor project id from a system property, but only when the brand equals one fixed
     * value and the property equals another fixed value, both compared case-insensitively;
     * otherwise it returns an empty string. The result is appended to the model segment of the
     * fingerprint, so table entries whose model segment ends in that value depend on it.
     */
    public static String getVasottProjectId() {
        String vaid = "";
        try {
            // Devices of any other brand skip the reflective read entirely.
            if (!Build.BRAND.equalsIgnoreCase("TBC")) {
                return vaid;
            }
            Class SP_cls = Class.forName("android.os.SystemProperties");
            Method method = SP_cls.getDeclaredMethod("get", String.class);
            // The raw Object is checked for null before the cast, so a null property value returns
            // empty instead of failing the cast path.
            Object id = method.invoke(SP_cls, new Object[]{"persist.vendor.vasott.project_id"});
            if (id == null) {
                return vaid;
            }
            String vaidId = (String) id;
            // The stored value is the property exactly as read, keeping its letter case, because
            // only the comparison ignores case.
            if (vaidId.equalsIgnoreCase("DMG")) {
                vaid = vaidId;
            }

        } catch (Exception e) {
            // failed via Reflection to read property persist.vendor.vasott.project_id
        }

        // Any other property value, or a reflection failure caught above, leaves the empty
        // default.
        return vaid;
    }

    /**
     * Resolves the code in three stages: a default from the build flags, then a fingerprint table
     * lookup or a model-and-brand fallback, and last an override from the project configuration.
     * The override runs after everything else, so when a project entity is loaded it decides the
     * result whatever the device matched.
     */
    public static String getProjectCode() {
        String projectCode;
        // Computed once and reused by every comparison below, so all table entries are checked
        // against the same snapshot of Build fields and property values.
        String deviceFp = DeviceIdentity.getDeviceFingerprint();

        // Free TV is tested before cable, so a build reporting both flags gets the free-TV code,
        // while its fingerprint still carries the cable marker from getHardwareTag.
        if (BuildInfo.isFreeTv()) {
            // free TV builds skip the device lookup
            projectCode = "LTFRE00" + DEFAULT_PROJECT_CODE_SUFFIX;
        } else {
            // This default survives when no table entry and no fallback rule match; an
            // unrecognised device on a cable build ends up with LTCNS01 plus the suffix unless the
            // configuration overrides it.
            if (BuildInfo.isCable()) {
                projectCode = "LTCNS01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else {
                projectCode = "LTAGP02" + DEFAULT_PROJECT_CODE_SUFFIX;
            }

            // Each entry compares the whole fingerprint with equalsIgnoreCase, so one differing
            // segment, including a missing or extra hardware marker, makes it fail. The first
            // match wins and skips the model-and-brand fallback. Several different fingerprints
            // may map to the same code, as the following entries show.
            if (deviceFp.equalsIgnoreCase("RockTek|RT_A3|RT_A3|rk30board")) {
                projectCode = "LTRTK09" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Amlogic|RT_X5|q201|amlogic")) {
                projectCode = "LTRTK10" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("RockTek|RT-A3V|RT-A3V|rk30board")) {
                projectCode = "LTRTK11" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("RockTek|RT-A3P|RT-A3P|rk30board")) {
                projectCode = "LTRTK12" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("INFOCUS|WT60CA612|WT60CA612|monet")) {
                projectCode = "LTFCS01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("INFOCUS|WT70CA612|WT70CA612|monet")) {
                projectCode = "LTFCS01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("SHARP|LC_40FOC466T|Lc_40foc466t|monet")) {
                projectCode = "LTFCS02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("SHARP|LCD_50FOCAG1T|LCD_50FOCAG1T|monet")) {
                projectCode = "LTFCS03" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Ergotech|MD3640|MD3640|rk30board")) {
                projectCode = "LTERG08" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Android|MD3640V|rk322x_box|rk30board")) {
                projectCode = "LTERG09" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Amlogic|MD3650|p281|amlogic")) {
                projectCode = "LTERG10" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("rockchip|UHD-S100|rk322x|rk30board")) {
                projectCode = "LTLAN07" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("rockchip|UHD-G100-L|rk322x|rk30board")) {
                projectCode = "LTLAN08" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("rockchip|UHD-G101_V2|rk322x|rk30board")) {
                projectCode = "LTLAN09" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("rockchip|S100_JGNET|rk322x|rk30board")) {
                projectCode = "LTLAN10" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("rockchip|S100_V|rk322x|rk30board")) {
                projectCode = "LTLAN11" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Android|R100|rk322x_box|rk30board")) {
                projectCode = "LTLAN12" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Android|R100_GL|rk322x_box|rk30board")) {
                projectCode = "LTLAN13" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Android|AOSP on p200OVO-B5|p200|amlogic")) {
                projectCode = "LTOVO05" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("OVO|OVO-B6OVO-B6|p212|amlogic")) {
                projectCode = "LTOVO07" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Android|OVO-B5COVO-M1|p201_8723|amlogic")) {
                projectCode = "LTOVO08" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Android|OVO-B5COVO-B5C|p201_8723|amlogic")) {
                projectCode = "LTOVO09" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Kolin|KSTB-KS029RBA|rk322x_box|rk30board")) {
                projectCode = "LTGDV00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("FUNSONG|KDVD-300-CHII|rk3288|rk30board")) {
                projectCode = "LTCHK00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("FLNET|ba101|ba101|amlogic")) {
                projectCode = "LTBND00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("FLNET|ba201|ba201|amlogic")) {
                projectCode = "LTBND01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("google|elfin|elfin|elfin")) {
                projectCode = "LTTTI00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("BenQ|BenQ Smart Display|MSD6586|macan")) {
                projectCode = "LTBEQ00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MStar|V43T-1R UHD|arbutus|monet")) {
                projectCode = "LTFJZ00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Amlogic|Miier-BA02|KB2_MIIER|amlogic")) {
                projectCode = "LTMII01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Amlogic|T1|p281|amlogic")) {
                projectCode = "LTBCJ00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Amlogic|HaTV|p230|amlogic")) {
                projectCode = "LTTIP01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("TINP|Play TV|DV8219|amlogic")) {
                projectCode = "LTTIP02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Allwinner|BA301|petrel-p1|sun50iw6p1")) {
                projectCode = "LTBND00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("INFOCUS|WT80CA600|WT80CA600|maxim")) {
                projectCode = "LTFCS04" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("customer|Optoma-UHD|YH03838W|maxim")) {
                projectCode = "LTOTM00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Amlogic|RT-X3|RT-X3|amlogic")) {
                projectCode = "LTRTK13" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Android|HTL0208.3229N.0.00.d16|rk322x_box|rk30board")) {
                projectCode = "LTLAN14" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MStar|popIn Aladdin|synsepalum_U_TW|maxim")) {
                projectCode = "LTPOP00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Amlogic|RT-X3V|RT-X3V|amlogic")) {
                projectCode = "LTRTK14" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Android|R100_V|rk322x_box|rk30board")) {
                projectCode = "LTLAN15" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Amlogic|X96mini|p281|amlogic")) {
                projectCode = "LTOTH00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Amlogic|OTT-8216D|q201|amlogic")) {
                projectCode = "LTPXE00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Allwinner|OTT-4216|petrel-p1|sun50iw6p1")) {
                projectCode = "LTPXE01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("INFOCUS|WA_50UA550|WA_50UA550|monet")) {
                projectCode = "LTFCS05" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("INFOCUS|WAxxUA600|WAxxUA600|maxim")) {
                projectCode = "LTFCS06" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("SHARP|AQUOS-TVX19A|ebisu|m5621")) {
                projectCode = "LTFCS07" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("SHARP|AQUOS-TVX19B|gangnam|m7322")) {
                projectCode = "LTFCS08" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("BENQ|BENQANDROIDTV|laoshan|mt5886")
            ) {
                projectCode = "LTBEQ01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Amlogic|RT-X3GL|RT-X3GL|amlogic")
            ) {
                projectCode = "LTRTK15" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("SHARP_TW|UH-43SH10|sharp_tw|mooney")
                    || deviceFp.equalsIgnoreCase("SHARP_TW|UH-50SH10|sharp_tw|mooney")
                    || deviceFp.equalsIgnoreCase("SHARP_TW|UH-55SH10|sharp_tw|mooney")
                    || deviceFp.equalsIgnoreCase("SHARP_TW|UH-65SH10|sharp_tw|mooney")
            ) {
                projectCode = "LTTAT00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Caldanor|IPBS9507_Veetime|S905_Veetime|amlogic")
            ) {
                projectCode = "LTVEE00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("CNS|STB-9642C1|BCM72604|grouse|cable")
            ) {
                projectCode = "LTCNS01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("SW|SWTV|SW3H_ATV|mt5886")
            ) {
                projectCode = "LTSYO00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("TBC|TATV-8000|TATV_8000|thor|cable")
            ) {
                projectCode = "LTTBC01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("TBC|TATV-8000DMG|TATV_8000|thor|cable")
            ) {
                projectCode = "LTTBC02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Amlogic|SoundBarX|SoundBarX|amlogic")
            ) {
                projectCode = "LTTST00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("rockchip|Cymerel (P/N:RBE-003)|rk3399_mid|rk30board")
            ) {
                projectCode = "LTBOB00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Panasonic|GX655|SW3H_ATV|mt5886")
            ) {
                projectCode = "LTPNS01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MStar|SAMPO TV|almond|mooney")
            ) {
                projectCode = "LTSMP02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("BenQ|AU19|petrel-ai-p1|sun50iw6p1")
            ) {
                projectCode = "LTBEQ02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("skyworthbox|A4012|p212|amlogic")
            ) {
                projectCode = "LTCTL00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Amlogic|RBE-004|franklin|amlogic")
            ) {
                projectCode = "LTBOB01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MECOOL|KM1|KM1|amlogic")
            ) {
                projectCode = "LTMEC00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("HiSTBAndroidV5|Hi3716CV200|Hi3716CV200|bigfish|cable")
            ) {
                projectCode = "LTNCD00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("HiSTBAndroidV6|Hi3798MV200|Hi3798MV200|bigfish|cable")
            ) {
                projectCode = "LTNCD01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Xiaomi|MiTV-MSSP3|machuca|m7322")
            ) {
                projectCode = "LTMIB02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("FLNET|ba101|ba101|amlogic|cable")
            ) {
                projectCode = "LTBND03" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("TINP|HaTV|DV8330-C|amlogic|cable")
            ) {
                // This entry and the next share their first four segments, and the cable marker
                // alone selects between them, so the same hardware gets different codes on cable
                // and non-cable builds.
                projectCode = "LTTIP03" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("TINP|HaTV|DV8330-C|amlogic")
            ) {
                projectCode = "LTTIP06" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("HAKO|HAKO mini|GMP|amlogic")) {
                projectCode = "LTHAK00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("rockchip|V3|rk3326_atv|rk30board")) {
                projectCode = "LTHPC00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Homeplustv|STB-6252C|STB6252C|mt5221|cable")) {
                projectCode = "LTCNS02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("xstv|xstv-848|sugarcane|m7221")) {
                projectCode = "LTHPC01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MStar|VDUHDUZX+|UHD55|m7221")) {
                projectCode = "LTOTM01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("HiSTBAndroidV6CYC|Hi3798MV200CYC|Hi3798MV200|bigfish|cable")) {
                projectCode = "LTCYC00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("google|OTT2100|cupid-p1|sun50iw9p1")) {
                projectCode = "LTPXE02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MECOOL|LEAP-S1|LAS|amlogic")) {
                projectCode = "LTMEC01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Homeplustv|HCA-6010|HCA6010|hank|cable")) {
                projectCode = "LTCNS03" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MediaTek|CC200C-TW|mt5862_bga_1g_tw|mt5862")) {
                projectCode = "LTHPC02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("PHILIPS_TW|TV658DVBTW|philips_tw|mooney")) {
                projectCode = "LTPLP00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Dynalink|Dynalink TV Box|sti6130d350|amlogic")) {
                projectCode = "LTDNL00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("NVIDIA|SHIELD Android TV|mdarcy|darcy")) {
                projectCode = "LTNDA00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Xiaomi|MIBOX4|oneday|amlogic")) {
                projectCode = "LTMIB00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MStar|Tatong TV|almond|mooney")) {
                projectCode = "LTTAT01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MediaTek|m7332_tw_qimei|m7332_tw_qimei|m7332")) {
                projectCode = "LTCHM00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Amlogic|KM1_QM0202V|Mbox1|amlogic")) {
                projectCode = "LTMEC02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("ArtaPlay|D3000|ArtaPlay_TV_Stick|amlogic")) {
                projectCode = "LTISP00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Android|TZ200|TZ200|rk30board")) {
                projectCode = "LTRTK16" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Epson|Projector|sti6200d101|amlogic")) {
                projectCode = "LTEPS00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("TECO|AI PONT|longshan|m7632")) {
                projectCode = "LTTEC01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Toshiba|HiSmartTV A4|xiaoyushan|m7322")) {
                projectCode = "LTTSB00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Toshiba|U7900|laoshan|mt5886")) {
                projectCode = "LTTSB01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MediaTek|ZP.T906.R00|m7332_eu|m7332")) {
                projectCode = "LTPRO00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("BLAUPUNKT|B-STREAM|JFK|amlogic")) {
                projectCode = "LTKOT00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("SHARP|AQUOS-TVJ21|tcvenuj|mt5895")) {
                projectCode = "LTFCS09" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("RockTek|RT-G1|RTBox|amlogic")) {
                projectCode = "LTRTK17" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Xiaomi|MiTV-AYFR0|soul|amlogic")) {
                projectCode = "LTMIB00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Xiaomi|MiTV-MOOQ0|croods|m7632")) {
                projectCode = "LTMIB00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Panasonic|4KTV-JUP|Jupiter|m7332")) {
                projectCode = "LTPNS02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("HaTV|SD-22|DV8955-C-KTT|amlogic")) {
                // Listing the non-cable entry before its cable twin has no effect on the result: a
                // whole-string comparison cannot match the longer cable fingerprint, so the order
                // within such pairs does not matter.
                projectCode = "LTTIP05" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("HaTV|SD-22|DV8955-C-KTT|amlogic|cable")) {
                projectCode = "LTTIP04" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("SHARP|AQUOS-TVX21B|banqiao|m7632")) {
                projectCode = "LTFCS10" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Toshiba|Toshiba TV|huangshan|mt5895")) {
                projectCode = "LTTSB02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Epson|STI6110|Bushi|amlogic")) {
                projectCode = "LTEPS01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("CYC|STB-6252C|STB6252C|mt5221|cable")) {
                projectCode = "LTCYC01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("SAMPO|R4|R4|rtd2851m")) {
                projectCode = "LTSMP03" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("HKC|HKC 4K SA Smart TV|pioneer|m7332")) {
                projectCode = "LTSMP04" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("kolin|AI PONT|longshan|m7632")) {
                projectCode = "LTKLN00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MediaTek|m7332_tw_kolin|m7332_tw_kolin|m7332")) {
                projectCode = "LTKLN01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("SANSUI|SANSUI4KAndroidTV|shilin|m7632")) {
                projectCode = "LTSAS00" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Google|IMBOXOVO-B9|p281|amlogic")) {
                projectCode = "LTOVO10" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Sony|BRAVIA 4K VH21|BRAVIA_VH21|mt5895")) {
                projectCode = "LTSNY03" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MediaTek|OVO-ST32|mt5867|mt5867")) {
                projectCode = "LTOVO11" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MediaTek|MT9269_1G_WWTOVO-U1|mt5862_bga_1g_q6plus|mt5862")) {
                projectCode = "LTOVO12" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MT9669|LDMLGZBZ|ML1080|m7642")) {
                projectCode = "LTOTM02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Dynalink|DL-Google TV36|YOC|amlogic")) {
                projectCode = "LTDNL01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("Homatics|Dongle G 4K|YQX|amlogic")) {
                projectCode = "LTRTK19" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("EPSON|projector|sti6290d101|amlogic")) {
                projectCode = "LTEPS02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("MECOOL|4K Google TV Box|YDA|amlogic")) {
                projectCode = "LTMEC03" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("dddddd")) {
                projectCode = "LTAGP02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("dddddd")) {
                projectCode = "LTAGP02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("dddddd")) {
                projectCode = "LTAGP02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("dddddd")) {
                projectCode = "LTAGP02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else if (deviceFp.equalsIgnoreCase("dddddd")) {
                projectCode = "LTAGP02" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else {
                // fall back to matching on model and brand
                String MOD_BRAND = Build.MODEL + "|" + Build.BRAND;
                // Read from the property here for any device, not only the four keys listed in
                // getOvoDeviceModel. It is "" when the property is unset or cannot be read.
                String ovoDeviceModel = readOvoDeviceModelProperty();

                // Reached only when no fingerprint matched. The key here is model then brand, the
                // reverse of the fingerprint order; model M and brand B give M|B, compared
                // case-insensitively. Later rules also test the device-model property or
                // Build.MODEL alone, and the first true condition wins. One rule matches on the
                // property value by itself, whatever the model and brand are. If nothing matches,
                // the default chosen from the build flags stays.
                if (MOD_BRAND.equalsIgnoreCase("RT-A1|RockTek"))
                    projectCode = "LTRTK00" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("RT-X1|RockTek"))
                    projectCode = "LTRTK01" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("RT-A2|RockTek"))
                    projectCode = "LTRTK02" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("RT-C1|RockTek"))
                    projectCode = "LTRTK04" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("RT-A3|RockTek"))
                    projectCode = "LTRTK04" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("RT_A2P|RockTek"))
                    projectCode = "LTRTK05" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("RT_A2V|RockTek"))
                    projectCode = "LTRTK06" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("Q10 Pro|RockTek"))
                    projectCode = "LTRTK07" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("rtd18x5_stb001|realtek"))
                    projectCode = "LTRTK08" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("TWI5_30N|InFocus"))
                    projectCode = "LTMSD06" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("XT_45IP801|INFOCUS"))
                    projectCode = "LTFCS00" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("XT_50IP600|INFOCUS"))
                    projectCode = "LTFCS00" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("LIA21X-1-v3|InFocus-v3"))
                    projectCode = "LTAML04" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("LIA21X-1-Taifo-v3|InFocus-Taifo"))
                    projectCode = "LTORG03" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("JSSTB_H3|Allwinner"))
                    projectCode = "LTLTV00" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("MD3060|rk31sdk"))
                    projectCode = "LTERG00" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("MD3502|Android"))
                    projectCode = "LTERG01" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("MD3630|Actions"))
                    projectCode = "LTERG03" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("MD3632|rockchip"))
                    projectCode = "LTERG04" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("rk312x|rockchip"))
                    projectCode = "LTERG04" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("MD3510|Allwinner"))
                    projectCode = "LTERG05" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("MD3634|Allwinner"))
                    projectCode = "LTERG06" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("MD3636|Sunchip"))
                    projectCode = "LTERG07" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("HD-256/HD-256H|MBX"))
                    projectCode = "LTMHM00" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("HD-256H-IN|MBX"))
                    projectCode = "LTMHM03" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("L005B|MBX"))
                    projectCode = "LTLAN01" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("UHD-G100|rockchip"))
                    projectCode = "LTLAN05" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("UHD-G101|rockchip"))
                    projectCode = "LTLAN06" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("SAMPO Smart|MBX"))
                    projectCode = "LTSMP00" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("rk312x|txcz"))
                    projectCode = "LTDLC01" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("Hi3798MV100|HIMEDIA"))
                    projectCode = "LTHIM00" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("radxa_rock_pro|radxa"))
                    projectCode = "LTFTR00" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("Ruby Home|SolidPro"))
                    projectCode = "LTFTR00" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("MIBOX3|Xiaomi"))
                    projectCode = "LTMIB00" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("Miier-BA01|MBX"))
                    projectCode = "LTMII00" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("playTV|Android"))
                    projectCode = "LTTIP00" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("K200_hdmiin|MBX") && ovoDeviceModel.equalsIgnoreCase("OVO-B01"))
                    projectCode = "LTOVO00" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("m201|MBX") && ovoDeviceModel.equalsIgnoreCase("OVO-B02"))
                    projectCode = "LTOVO01" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("K200_hdmiin|MBX") && ovoDeviceModel.equalsIgnoreCase("OVO-B03"))
                    projectCode = "LTOVO02" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (ovoDeviceModel.equalsIgnoreCase("OVO-B01(b)"))
                    projectCode = "LTOVO02" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("n200|MBX") && ovoDeviceModel.equalsIgnoreCase("OVO-B01c"))
                    projectCode = "LTOVO03" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (MOD_BRAND.equalsIgnoreCase("XS|MBX") && ovoDeviceModel.equalsIgnoreCase("OVO-D1"))
                    projectCode = "LTOVO04" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (Build.MODEL.equalsIgnoreCase("RT_X2") || Build.MODEL.equalsIgnoreCase("RT-X2"))
                    projectCode = "LTRTK03" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (Build.MODEL.equalsIgnoreCase("50F"))
                    projectCode = "LTMSD05" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (Build.MODEL.equalsIgnoreCase("TL-50N100") || Build.MODEL.equalsIgnoreCase("TL-55N700"))
                    projectCode = "LTMSD05" + DEFAULT_PROJECT_CODE_SUFFIX;
                else if (Build.MODEL.equalsIgnoreCase("MD3504"))
                    projectCode = "LTERG02" + DEFAULT_PROJECT_CODE_SUFFIX;
            }
        }

        // A loaded project entity replaces whatever the device lookup produced, including the
        // free-TV code; with no entity loaded, the lookup result is returned unchanged.
        if (ProjectConfigHandler.getInstance().getProjectEntity() != null) {
            String projectNum = ProjectConfigHandler.getInstance().getProjectEntity().projectNum;
            // On a cable build, a configured project number equal to the default prefix is swapped
            // for the cable prefix, compared case-insensitively. A cable build with LTAGP02
            // configured gives LTCNS01 plus the suffix, while a non-cable build with the same
            // setting keeps LTAGP02 plus the suffix.
            if (BuildInfo.isCable() && projectNum.equalsIgnoreCase(DEFAULT_PROJECT_CODE_PREFIX)) {
                projectCode = "LTCNS01" + DEFAULT_PROJECT_CODE_SUFFIX;
            } else {
                // Any other configured value becomes the prefix unchanged, whatever its length, so
                // getProjectPrefix returns it exactly only when it is seven characters long.
                projectCode = projectNum + DEFAULT_PROJECT_CODE_SUFFIX;
            }
        }

        // The result is never null, because every assignment above concatenates a prefix with the
        // suffix.
        return projectCode;
    }

}

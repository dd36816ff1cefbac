package ad.url;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fans every setter out to all registered replacers and chains replaceMacros through them in
 * insertion order.
 */
public final class CompositeAdUrlsReplacer implements AdUrlsReplacer {
    private ArrayList<AdUrlsReplacer> replacers;

    /**
     * Starts with no replacers, so until one is added every call does nothing and replaceMacros
     * returns its input unchanged.
     */
    public CompositeAdUrlsReplacer() {
        ArrayList<AdUrlsReplacer> replacers = new ArrayList<>();
        this.replacers = replacers;
    }

    /**
     * Each setter forwards the same value to every replacer in list order. A replacer added later
     * does not receive values that were set earlier.
     */
    @Override // ad.url.AdUrlsReplacer
    public void setAaid(String aaid, boolean isLimitAdTrack) {
        Intrinsics.checkNotNullParameter(aaid, "aaid");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setAaid(aaid, isLimitAdTrack);
        }
    }

    @Override // ad.url.AdUrlsReplacer
    public void setGenre(String genre) {
        Intrinsics.checkNotNullParameter(genre, "genre");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setGenre(genre);
        }
    }

    @Override // ad.url.AdUrlsReplacer
    public void setPuid(String puid) {
        Intrinsics.checkNotNullParameter(puid, "puid");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setPuid(puid);
        }
    }

    @Override // ad.url.AdUrlsReplacer
    public void setCdnCode(String cdnCode) {
        Intrinsics.checkNotNullParameter(cdnCode, "cdnCode");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setCdnCode(cdnCode);
        }
    }

    @Override // ad.url.AdUrlsReplacer
    public void setDirectors(String directors) {
        Intrinsics.checkNotNullParameter(directors, "directors");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setDirectors(directors);
        }
    }

    @Override // ad.url.AdUrlsReplacer
    public void setActors(String actors) {
        Intrinsics.checkNotNullParameter(actors, "actors");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setActors(actors);
        }
    }

    @Override // ad.url.AdUrlsReplacer
    public void setAssetId(String assetId) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setAssetId(assetId);
        }
    }

    @Override // ad.url.AdUrlsReplacer
    public void setAppPackageName(String appPackageName) {
        Intrinsics.checkNotNullParameter(appPackageName, "appPackageName");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setAppPackageName(appPackageName);
        }
    }

    @Override // ad.url.AdUrlsReplacer
    public void setDn(String dn) {
        Intrinsics.checkNotNullParameter(dn, "dn");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setDn(dn);
        }
    }

    @Override // ad.url.AdUrlsReplacer
    public void setCountriesGroup(String countriesGroup) {
        Intrinsics.checkNotNullParameter(countriesGroup, "countriesGroup");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setCountriesGroup(countriesGroup);
        }
    }

    @Override // ad.url.AdUrlsReplacer
    public void setNetworkConnectTypeName(String networkConnectTypeName) {
        Intrinsics.checkNotNullParameter(networkConnectTypeName, "networkConnectTypeName");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setNetworkConnectTypeName(networkConnectTypeName);
        }
    }

    @Override // ad.url.AdUrlsReplacer
    public void setUserAgent(String userAgent) {
        Intrinsics.checkNotNullParameter(userAgent, "userAgent");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setUserAgent(userAgent);
        }
    }

    /**
     * Each replacer receives the previous one's output. Example: if the first turns "[puid]" into
     * "42", the second sees "42" and cannot match "[puid]" any more. So order decides which
     * replacer wins a shared macro.
     */
    @Override // ad.url.AdUrlsReplacer
    public String replaceMacros(String originalURL) {
        Intrinsics.checkNotNullParameter(originalURL, "originalURL");
        String url = originalURL;
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            url = ((AdUrlsReplacer) it.next()).replaceMacros(url);
        }
        return url;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setNetworkOperatorName(String telephonyManager_getNetworkOperatorName) {
        Intrinsics.checkNotNullParameter(telephonyManager_getNetworkOperatorName, "telephonyManager_getNetworkOperatorName");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setNetworkOperatorName(telephonyManager_getNetworkOperatorName);
        }
    }

    @Override // ad.url.AdUrlsReplacer
    public void setBreakPosition(String breakPositionDefine) {
        Intrinsics.checkNotNullParameter(breakPositionDefine, "breakPositionDefine");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setBreakPosition(breakPositionDefine);
        }
    }

    @Override // ad.url.AdUrlsReplacer
    public void setContentId(String contentId) {
        Intrinsics.checkNotNullParameter(contentId, "contentId");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setContentId(contentId);
        }
    }

    /**
     * Removing before adding keeps at most one entry per equal replacer. Re-adding an existing one
     * moves it to the end, so it runs last in replaceMacros.
     */
    public final void addReplacer(AdUrlsReplacer iAdUrlsReplaceUtils) {
        Intrinsics.checkNotNullParameter(iAdUrlsReplaceUtils, "iAdUrlsReplaceUtils");
        this.replacers.remove(iAdUrlsReplaceUtils);
        this.replacers.add(iAdUrlsReplaceUtils);
    }

    @Override // ad.url.AdUrlsReplacer
    public void setDeviceId(String deviceId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Iterator it = this.replacers.iterator();
        while (it.hasNext()) {
            ((AdUrlsReplacer) it.next()).setDeviceId(deviceId);
        }
    }
}

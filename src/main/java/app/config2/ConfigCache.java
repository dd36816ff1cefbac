/*
 * Holds one shared set of proxy URLs, config URLs, device id, region and tenk, all replaced
 * together by setConfig.
 */
package app.config2;

public class ConfigCache {

    private static ConfigCache instance = null;

    private String[]    proxyUrls = null;
    private String[]    configUrls = null;
    private String      deviceId = "";
    private String      tenk  = "";
    private String      region = "";

    private ConfigCache() {

    }

    static public ConfigCache getInstance() {
        if (instance == null) {
            instance = new ConfigCache();
        }

        return instance;
    }

    /**
     * Takes region before tenk, the reverse of the field order. The arrays are kept as passed, not
     * copied.
     */
    public void setConfig(String[] proxyUrls, String[] configUrls, String deviceId, String region, String tenk) {
        this.proxyUrls = proxyUrls;
        this.configUrls = configUrls;
        this.deviceId = deviceId;
        this.tenk = tenk;
        this.region = region;
    }



}

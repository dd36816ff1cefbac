/*
 * A single process-wide holder for the URL, name and ID arrays and the source name and ID last
 * passed to setConfig.
 */
package app.config2;

/**
 * 存放設定資料的容器
 */
public class ConfigHolder {

    // Singleton INSTANCE
    private static ConfigHolder instance = null;
    private String[] urlArray = null;
    private String[] nameArray = null;
    private String[] idArray = null;
    private String sourceName = "";
    private String sourceId = "";

    private ConfigHolder() {

    }

    /**
     * 取得單例物件
     *
     * @return 單例
     */
    public static ConfigHolder getInstance() {
        // Creates the instance lazily on first use without locking.
        if (instance == null) {
            instance = new ConfigHolder();
        }

        return instance;
    }

    /**
     * 儲存設定資料
     */
    public void setConfig(String[] urlArray, String[] nameArray, String[] idArray,
                          String sourceName, String sourceId) {
        // Arrays are kept by reference, so later changes the caller makes to them are visible
        // here.
        this.urlArray = urlArray;
        this.nameArray = nameArray;
        this.idArray = idArray;
        this.sourceName = sourceName;
        this.sourceId = sourceId;
    }
}

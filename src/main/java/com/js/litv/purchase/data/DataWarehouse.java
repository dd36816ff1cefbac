/*
 * Keeps purchase-flow state in one lazily created, process-wide instance, so separate screens can
 * pass values through shared fields. Each field has a plain getter and setter, and only getInstnce
 * is synchronized, so reads and writes from several threads get no locking. Strings start empty
 * except buyContentId, which starts null. The ints start at 0, and every DataClass reference
 * starts null until a caller sets it.
 */
package com.js.litv.purchase.data;

public class DataWarehouse {
    /**
     * Created on the first getInstnce call and held in a static field; nothing here resets it, so
     * values carry over between purchase flows until they are overwritten.
     */
    private static DataWarehouse instance;

    /**
     * Synchronized so that two threads calling it for the first time cannot each build an
     * instance.
     */
    public static synchronized DataWarehouse getInstnce() {
        if (null == instance) instance = new DataWarehouse();
        return instance;
    }

    /**
     * Boxed Boolean: setIsOpenFromSevice and setIsDirectlyIntoMonolithic accept null, and a caller
     * that unboxes the getter's result then throws NullPointerException.
     */
    private Boolean isOpenFromSevice = false;

    /**
     * Setters store any value as given, null included, so these getters may return null even
     * though the fields start as empty strings.
     */
    private String openPurchaseFromWhere = "";
    private String openPurchaseFromWhichContentType = "";
    private String defaultCalType = "";
    private String calType = "";
    private String groupId = "";
    private String packageId = "";
    private boolean isAutoBuy = false;

    private Boolean isDirectlyIntoMonolithic = false;
    private String preContentId = "";

    /**
     * Starts null rather than empty, so callers can tell an unset content id apart from an empty
     * one.
     */
    private String buyContentId = null;

    private String sessionUid = "";

    private String creditsDescription = "";
    /**
     * Plain ints, 0 until set; the class places no range on them.
     */
    private int vodViewId = 0;
    private int vodFocusId = 0;

    /**
     * DataClass holders, each null until its setter runs; getters return the stored reference
     * itself, so changes made through it are seen by every reader.
     */
    private DataClass.GroupPackageInfoList groupPackageInfoList = null;
    private DataClass.AcgGroupPackageInfoList acgGroupPackageInfoList = null;
    private DataClass.AcgGroupPackageInfo acgGroupPackageInfo = null;
    private DataClass.PackageInfo packageInfo = null;
    private DataClass.AcgPackageInfo acgPackageInfo = null;
    private DataClass.CreditCardInformation creditCardInformation = null;
    private DataClass.CatalogInfoList catalogInfoList = null;
    private DataClass.PurchaseInfoList purchaseInfoList = null;

    /**
     * Private, so getInstnce is the only way to obtain an instance.
     */
    private DataWarehouse() {
    }

    public DataClass.AcgGroupPackageInfoList getAcgGroupPackageInfoList() {
        return acgGroupPackageInfoList;
    }

    public DataClass.AcgPackageInfo getAcgPackageInfo() {
        return acgPackageInfo;
    }

    public String getBuyContentId() {
        return buyContentId;
    }

    public String getCalType() {
        return calType;
    }
    public DataClass.CatalogInfoList getCatalogInfoList() {
        return catalogInfoList;
    }
    public DataClass.CreditCardInformation getCreditCardInformation() {
        return creditCardInformation;
    }
    public String getCreditsDescription() {
        return creditsDescription;
    }
    
    public String getDefaultCalType() {
        return defaultCalType;
    }
    public String getGroupId() {
        return groupId;
    }

    public DataClass.GroupPackageInfoList getGroupPackageInfoList() {
        return groupPackageInfoList;
    }

    public Boolean getIsDirectlyIntoMonolithic() {
        return isDirectlyIntoMonolithic;
    }

    public Boolean getIsOpenFromSevice() {
        return isOpenFromSevice;
    }
    public String getOpenPurchaseFromWhere() {
        return openPurchaseFromWhere;
    }
    public String getOpenPurchaseFromWhichContentType() {
        return openPurchaseFromWhichContentType;
    }
    public String getPackageId() {
        return packageId;
    }
    public DataClass.PackageInfo getPackageInfo() {
        return packageInfo;
    }
    public String getPreContentId() {
        return preContentId;
    }
    public DataClass.PurchaseInfoList getPurchaseInfoList() {
        return purchaseInfoList;
    }
    /**
     * This getter and setSelectedAcgGroupPackageInfo both use the field acgGroupPackageInfo
     * despite the different name.
     */
    public DataClass.AcgGroupPackageInfo getSelectedAcgGroupPackageInfo() {
        return acgGroupPackageInfo;
    }
    public String getSessionUid() {
        return sessionUid;
    }
    public int getVodFocusId() {
        return vodFocusId;
    }
    public int getVodViewId() {
        return vodViewId;
    }
    /**
     * Primitive boolean, so unlike the boxed flags it can never be null.
     */
    public boolean isAutoBuy() {
        return isAutoBuy;
    }
    public void setAcgGroupPackageInfoList(DataClass.AcgGroupPackageInfoList acgGroupPackageInfoList) {
        this.acgGroupPackageInfoList = acgGroupPackageInfoList;
    }
    public void setAcgPackageInfo(DataClass.AcgPackageInfo acgPackageInfo) {
        this.acgPackageInfo = acgPackageInfo;
    }
    public void setAutoBuy(boolean isAutoBuy) {
        this.isAutoBuy = isAutoBuy;
    }

    public void setBuyContentId(String buyContentId) {
        this.buyContentId = buyContentId;
    }

    public void setCalType(String calType) {
        this.calType = calType;
    }
    public void setCatalogInfoList(DataClass.CatalogInfoList catalogInfoList) {
        this.catalogInfoList = catalogInfoList;
    }
    public void setCreditCardInformation(DataClass.CreditCardInformation creditCardInformation) {
        this.creditCardInformation = creditCardInformation;
    }
    public void setCreditsDescription(String creditsDescription) {
        this.creditsDescription = creditsDescription;
    }
    public void setDefaultCalType(String defaultCalType) {
        this.defaultCalType = defaultCalType;
    }
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    public void setGroupPackageInfoList(DataClass.GroupPackageInfoList groupPackageInfoList) {
        this.groupPackageInfoList = groupPackageInfoList;
    }
    public void setIsDirectlyIntoMonolithic(Boolean isDirectlyIntoMonolithic) {
        this.isDirectlyIntoMonolithic = isDirectlyIntoMonolithic;
    }
    public void setIsOpenFromSevice(Boolean isOpenFromSevice) {
        this.isOpenFromSevice = isOpenFromSevice;
    }

    public void setOpenPurchaseFromWhere(String openPurchaseFromWhere) {
        this.openPurchaseFromWhere = openPurchaseFromWhere;
    }

    public void setOpenPurchaseFromWhichContentType(String openPurchaseFromWhichContentType) {
        this.openPurchaseFromWhichContentType = openPurchaseFromWhichContentType;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPackageInfo(DataClass.PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public void setPreContentId(String preContentId) {
        this.preContentId = preContentId;
    }

    public void setPurchaseInfoList(DataClass.PurchaseInfoList purchaseInfoList) {
        this.purchaseInfoList = purchaseInfoList;
    }

    public void setSelectedAcgGroupPackageInfo(DataClass.AcgGroupPackageInfo acgGroupPackageInfo) {
        this.acgGroupPackageInfo = acgGroupPackageInfo;
    }

    public void setSessionUid(String sessionUid) {
        this.sessionUid = sessionUid;
    }

    public void setVodFocusId(int vodFocusId) {
        this.vodFocusId = vodFocusId;
    }

    public void setVodViewId(int vodViewId) {
        this.vodViewId = vodViewId;
    }
    
}

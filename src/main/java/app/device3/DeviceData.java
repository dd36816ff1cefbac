/*
 * Serializable holder for one device's identifier strings, with a plain getter and setter for each
 * of its seven fields. It has no checks or defaults, so any field that is never set stays null.
 */
package app.device3;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and
 * adding or renaming fields changes it.
 */
public class DeviceData implements Serializable {
    private String androidId;
    private String conversionId;
    private String idfa;
    private String imei;
    private String imsi;
    private String mac;
    private String uuid;

    public String getIdfa() {
        return this.idfa;
    }

    public String getImsi() {
        return this.imsi;
    }

    public String getMac() {
        return this.mac;
    }

    public String getImei() {
        return this.imei;
    }

    public String getAndroidId() {
        return this.androidId;
    }

    public String getConversionId() {
        return this.conversionId;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setConversionId(String conversionId) {
        this.conversionId = conversionId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

/*
 * Holds the settings of one ad part: groups of element ids, a ratio, a minimum interval, sampling
 * modes, timeshift and rewind values, and filling and guarantee values where -1 means ignore. Each
 * JSON-mapped field is bound for both Gson and Jackson. Most accept a snake_case name and a
 * camelCase alternate, while rewind, filling and guarantee accept one name only. partObjType is
 * normally filled by LiAds3DTO.initPartObjType with one of the PART_OBJ_TYPE constants.
 */
package com.normedex.lib.data.ad.liad3.obj;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class PartObjDTO implements Serializable {
    public static final int FILLING_IGNORE = -1;
    public static final int GUARANTEE_IGNORE = -1;
    public static final int ELEMENT_SIMPLING_SEQUENCE_GET_SLOT = 0;
    /**
     * Each type constant equals the JSON key under which LiAds3DTO holds that part; for example,
     * prerolls names the part read from the prerolls key.
     */
    public static final String PART_OBJ_TYPE_PREROLLS = "prerolls";
    public static final String PART_OBJ_TYPE_MIDROLLS = "midrolls";
    public static final String PART_OBJ_TYPE_LOGO_TR = "logo_tr";
    public static final String PART_OBJ_TYPE_LOGO_TL = "logo_tl";
    public static final String PART_OBJ_TYPE_LOGO_BR = "logo_br";
    public static final String PART_OBJ_TYPE_LOGO_BL = "logo_bl";
    public static final String PART_OBJ_TYPE_POSTROLLS = "postrolls";
    public static final String PART_OBJ_TYPE_COMM_AD = "comm_ad";
    public static final String PART_OBJ_TYPE_HOUSE_AD = "house_ad";
    public static final String PART_OBJ_TYPE_PAUSE_AD = "pause_ad";
    public static final String PART_OBJ_TYPE_EXIT_AD = "exit_ad";
    public static final String PART_OBJ_TYPE_JINGLE = "jingle";
    public static final String PART_OBJ_TYPE_CONTENT_POOL = "content_pool";

    /**
     * Gson's alternate and Jackson's JsonAlias are paired so that both libraries accept elementId
     * as well as element_id. The list of lists keeps the grouping from the JSON, and it starts
     * empty rather than null when the key is absent.
     */
    @JsonAlias({"elementId"})
    @JsonProperty("element_id")
    @SerializedName(value = "element_id", alternate = {"elementId"})
    private ArrayList<ArrayList<String>> elementIds = new ArrayList<>();

    /**
     * Defaults to 10 when the key is absent; a value in the JSON under either name replaces it.
     */
    @SerializedName(value = "partobj_ratio", alternate = {"partobjRatio"})
    @JsonAlias({"partobjRatio"})
    @JsonProperty("partobj_ratio")
    private int partobjRatio = 10;

    @SerializedName(value = "min_interval", alternate = {"minInterval"})
    @JsonAlias({"minInterval"})
    @JsonProperty("min_interval")
    private int minInterval = 0;

    @SerializedName(value = "element_sampling", alternate = {"elementSampling"})
    @JsonAlias({"elementSampling"})
    @JsonProperty("element_sampling")
    private int elementSampling = ELEMENT_SIMPLING_SEQUENCE_GET_SLOT;

    @SerializedName(value = "req_timeshift", alternate = {"reqTimeshift"})
    @JsonAlias({"reqTimeshift"})
    @JsonProperty("req_timeshift")
    private int reqTimeshift = 0;

    @SerializedName(value = "rewind")
    @JsonProperty("rewind")
    private int rewind = 0;

    /**
     * Stays null unless the JSON supplies an array, so readers must check for null; toString then
     * prints null through Arrays.toString.
     */
    @SerializedName(value = "adobj_sampling", alternate = {"adobjSampling"})
    @JsonAlias({"adobjSampling"})
    @JsonProperty("adobj_sampling")
    private int[] adObjSampling = null;

    @SerializedName(value = "filling")
    @JsonProperty("filling")
    private int filling = FILLING_IGNORE;  // -1 ignores filling

    @SerializedName(value = "guarantee")
    @JsonProperty("guarantee")
    private int guarantee = GUARANTEE_IGNORE;  // -1 ignores guarantee

    /**
     * Has no JSON name annotation. Gson binds it by field name and Jackson through its getter and
     * setter, both as partObjType, so it stays empty unless that key appears or
     * LiAds3DTO.initPartObjType sets it.
     */
    private String partObjType = "";

    public PartObjDTO() {
    }

    public int[] getAdObjSampling() {
        return adObjSampling;
    }

    public ArrayList<ArrayList<String>> getElementIds() {
        return elementIds;
    }

    public int getElementSampling() {
        return elementSampling;
    }

    public int getFilling() {
        return filling;
    }

    public int getGuarantee() {
        return guarantee;
    }

    public int getMinInterval() {
        return minInterval;
    }

    public String getPartObjType() {
        return partObjType;
    }

    public int getPartobjRatio() {
        return partobjRatio;
    }

    public int getReqTimeshift() {
        return reqTimeshift;
    }

    public int getRewind() {
        return rewind;
    }

    public void setAdObjSampling(final int[] adObjSampling) {
        this.adObjSampling = adObjSampling;
    }

    public void setElementIds(final ArrayList<ArrayList<String>> elementIds) {
        this.elementIds = elementIds;
    }

    public void setElementSampling(final int elementSampling) {
        this.elementSampling = elementSampling;
    }

    public void setFilling(final int filling) {
        this.filling = filling;
    }

    public void setGuarantee(final int guarantee) {
        this.guarantee = guarantee;
    }

    public void setMinInterval(final int minInterval) {
        this.minInterval = minInterval;
    }

    /**
     * Accepts any string, null included; LiAds3DTO.setPartObjType filters out null and empty
     * values before calling it.
     */
    public void setPartObjType(final String partObjType) {
        this.partObjType = partObjType;
    }

    public void setPartobjRatio(final int partobjRatio) {
        this.partobjRatio = partobjRatio;
    }

    public void setReqTimeshift(final int reqTimeshift) {
        this.reqTimeshift = reqTimeshift;
    }

    public void setRewind(final int rewind) {
        this.rewind = rewind;
    }

    @Override
    public String toString() {
        // Puts the type tag first in brackets so that each log line shows which part it describes.
        return "[" + partObjType + "] : elementsId = " + elementIds + ", partobj_ratio = " + partobjRatio + ", min_interval = " + minInterval + ", element_sampling" + elementSampling + ", adobj_sampling = " + Arrays.toString(adObjSampling) + ", filling = " + filling + ", guarantee = " + guarantee;
    }
}

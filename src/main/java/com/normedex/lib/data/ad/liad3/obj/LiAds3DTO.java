/*
 * Holds an ad configuration made of fourteen named parts, each a PartObjDTO, plus a string-keyed
 * map of AdObjectDTO entries, with JSON names bound for both Gson and Jackson. Gson builds
 * instances in the two static factories, one from an in-memory map and one from an asset file, and
 * both return null on any failure. The Jackson parse methods do not fill this object's own fields.
 * They build a separate instance and keep it in mData, which getData returns. initPartObjType then
 * stamps each part with the name of the key it sits under.
 */
package com.normedex.lib.data.ad.liad3.obj;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.normedex.lib.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;

public class LiAds3DTO implements Serializable {
    private static final String TAG = "LiAds3DTO";
    private final boolean useJackson = true;
    /**
     * Set by parseJackson and parseJacksonWithFilePath to a second, independently parsed instance,
     * so its parts and its own mData are separate from this object's; stays null until a Jackson
     * parse returns a value.
     */
    private LiAds3DTO mData = null;
    /**
     * Every part starts as a default PartObjDTO, so a key missing from the JSON leaves a usable
     * default, while a key given as JSON null sets the field to null.
     */
    @JsonProperty("logo_tr")
    @SerializedName("logo_tr")
    private PartObjDTO logoTR = new PartObjDTO();
    @JsonProperty("logo_tl")
    @SerializedName("logo_tl")
    private PartObjDTO logoTL = new PartObjDTO();
    @JsonProperty("logo_br")
    @SerializedName("logo_br")
    private PartObjDTO logoBR = new PartObjDTO();
    @JsonProperty("logo_bl")
    @SerializedName("logo_bl")
    private PartObjDTO logoBL = new PartObjDTO();
    @JsonProperty("prerolls")
    @SerializedName("prerolls")
    private PartObjDTO prerolls = new PartObjDTO();
    @JsonProperty("jingle")
    @SerializedName("jingle")
    private PartObjDTO jingle = new PartObjDTO();
    @JsonProperty("midrolls")
    @SerializedName("midrolls")
    private PartObjDTO midrolls = new PartObjDTO();
    @JsonProperty("postrolls")
    @SerializedName("postrolls")
    private PartObjDTO postrolls = new PartObjDTO();
    @JsonProperty("exit_ad")
    @SerializedName("exit_ad")
    private PartObjDTO exitAd = new PartObjDTO();
    @JsonProperty("comm_ad")
    @SerializedName("comm_ad")
    private PartObjDTO commAd = new PartObjDTO();
    @JsonProperty("house_ad")
    @SerializedName("house_ad")
    private PartObjDTO houseAd = new PartObjDTO();
    @JsonProperty("pause_ad")
    @SerializedName("pause_ad")
    private PartObjDTO pauseAd = new PartObjDTO();
    @JsonProperty("block_ad")
    @SerializedName("block_ad")
    private PartObjDTO blockAd = new PartObjDTO();
    @JsonProperty("content_pool")
    @SerializedName("content_pool")
    private PartObjDTO contentPool = new PartObjDTO();
    /**
     * Ad objects keyed by string; LinkedTreeMap is Gson's insertion-ordered map, and declaring the
     * concrete type makes both libraries build exactly that type.
     */
    @JsonProperty("elements")
    @SerializedName("elements")
    private LinkedTreeMap<String, AdObjectDTO> elements = new LinkedTreeMap<>();

    public LiAds3DTO() {
    }

    /**
     * Serializes the map back to a JSON string with Gson and parses that string as this class,
     * turning an untyped tree into a typed instance; any exception prints its stack trace and
     * yields null. Part types are not stamped here, so callers that need them call
     * initPartObjType.
     */
    public static LiAds3DTO convertLinkedTreeMapToLiAds3DTO(LinkedTreeMap<String, Object> map) {
        try {
            Gson gson = new Gson();
            String mapToStr = gson.toJson(map);
            return gson.fromJson(mapToStr, LiAds3DTO.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole asset into a buffer sized by the stream's available count, decodes it as
     * UTF-8 and parses it with Gson. A missing asset, a read error and malformed JSON are all
     * caught, logged with the file name, and turned into a null return.
     */
    public static LiAds3DTO getLiAdsLocalJsonFileFromAsset(Context context, String fileName) {
        LiAds3DTO liAds3DTO = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, StandardCharsets.UTF_8);
            liAds3DTO = new Gson().fromJson(json, LiAds3DTO.class);
        } catch (Exception e) {
            e.printStackTrace();
            Log.c(TAG, "LiAds3DTO AlexTrace load asset liads json file fail, fileName = " + fileName + ", " + e.getMessage());
        }
        return liAds3DTO;
    }

    // Rethrows a checked exception without declaring it, so the parse error reaches the caller unchanged
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void throwUnchecked(Throwable throwable) throws E {
        throw (E) throwable;
    }

    /**
     * Skips a null part, which comes from a key set to JSON null, and a null or empty type, so a
     * missing part raises no NullPointerException and a blank type never overwrites the existing
     * one.
     */
    private void setPartObjType(String type, PartObjDTO partObjDTO) {

        if (partObjDTO == null) {
            return;
        }

        if (type == null || type.equalsIgnoreCase("")) {
            return;
        }

        partObjDTO.setPartObjType(type);
    }

    public PartObjDTO getBlockAd() {
        return blockAd;
    }

    public PartObjDTO getCommAd() {
        return commAd;
    }

    public PartObjDTO getContentPool() {
        return contentPool;
    }

    /**
     * Returns the instance from the last Jackson parse that returned a value, or null before any
     * such parse.
     */
    public LiAds3DTO getData() {
        return mData;
    }

    public LinkedTreeMap<String, AdObjectDTO> getElements() {
        return elements;
    }

    public PartObjDTO getExitAd() {
        return exitAd;
    }

    public PartObjDTO getHouseAd() {
        return houseAd;
    }

    public PartObjDTO getJingle() {
        return jingle;
    }

    public PartObjDTO getLogoBL() {
        return logoBL;
    }

    public PartObjDTO getLogoBR() {
        return logoBR;
    }

    public PartObjDTO getLogoTL() {
        return logoTL;
    }

    public PartObjDTO getLogoTR() {
        return logoTR;
    }

    public PartObjDTO getMidrolls() {
        return midrolls;
    }

    public PartObjDTO getPauseAd() {
        return pauseAd;
    }

    public PartObjDTO getPostrolls() {
        return postrolls;
    }

    public PartObjDTO getPrerolls() {
        return prerolls;
    }

    /**
     * Stamps thirteen of the fourteen parts with the constant naming their JSON key; blockAd is
     * not in the list and keeps whatever type it had. It works on this object's own fields, so
     * after parseJson it has to be called on getData() for the parsed parts to be tagged.
     */
    public void initPartObjType() {
        setPartObjType(PartObjDTO.PART_OBJ_TYPE_PREROLLS, getPrerolls());
        setPartObjType(PartObjDTO.PART_OBJ_TYPE_MIDROLLS, getMidrolls());
        setPartObjType(PartObjDTO.PART_OBJ_TYPE_POSTROLLS, getPostrolls());
        setPartObjType(PartObjDTO.PART_OBJ_TYPE_COMM_AD, getCommAd());
        setPartObjType(PartObjDTO.PART_OBJ_TYPE_HOUSE_AD, getHouseAd());
        setPartObjType(PartObjDTO.PART_OBJ_TYPE_JINGLE, getJingle());
        setPartObjType(PartObjDTO.PART_OBJ_TYPE_CONTENT_POOL, getContentPool());
        setPartObjType(PartObjDTO.PART_OBJ_TYPE_PAUSE_AD, getPauseAd());
        setPartObjType(PartObjDTO.PART_OBJ_TYPE_EXIT_AD, getExitAd());
        setPartObjType(PartObjDTO.PART_OBJ_TYPE_LOGO_TL, getLogoTL());
        setPartObjType(PartObjDTO.PART_OBJ_TYPE_LOGO_TR, getLogoTR());
        setPartObjType(PartObjDTO.PART_OBJ_TYPE_LOGO_BL, getLogoBL());
        setPartObjType(PartObjDTO.PART_OBJ_TYPE_LOGO_BR, getLogoBR());
    }

    /**
     * Parses the string with a fresh ObjectMapper into a new instance stored in mData. An
     * IOException from Jackson leaves through throwUnchecked even though it is not declared, and
     * it skips the end log and the null check.
     */
    public void parseJackson(final String jsonStr) throws JSONException {
        Log.e(TAG, "parseJackson start");
        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown keys are skipped instead of failing the parse, so extra fields in the payload
        // are tolerated.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            mData = objectMapper.readValue(jsonStr, new TypeReference<LiAds3DTO>() {});
        } catch (IOException e) {
            LiAds3DTO.<RuntimeException>throwUnchecked(e);
        }
        Log.e(TAG, "parseJackson end");
        // Reached only when readValue returned without error; a null result, as for the JSON
        // literal null, is reported as a JSONException.
        if (mData == null) {
            throw new JSONException("LiAds3DTO mData parseJackson parse result is empty or null exception ");
        }
    }

    /**
     * Works like parseJackson but reads straight from the file, and Jackson's IOException,
     * including file access errors, is declared and propagates as is.
     */
    public void parseJacksonWithFilePath(final File file) throws IOException, JSONException {
        Log.e(TAG, "parseJackson start");
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mData = objectMapper.readValue(file, new TypeReference<LiAds3DTO>() {});
        Log.e(TAG, "parseJackson end");
        if (mData == null) {
            throw new JSONException("LiAds3DTO mData parseJackson parse result is empty or null exception ");
        }
    }

    /**
     * Delegates to parseJackson; Gson is used only by the static factories.
     */
    public void parseJson(String jsonStr) throws JSONException {
        parseJackson(jsonStr);
    }

    public void setBlockAd(final PartObjDTO blockAd) {
        this.blockAd = blockAd;
    }

    public void setCommAd(final PartObjDTO commAd) {
        this.commAd = commAd;
    }

    public void setContentPool(final PartObjDTO contentPool) {
        this.contentPool = contentPool;
    }

    public void setElements(final LinkedTreeMap<String, AdObjectDTO> elements) {
        this.elements = elements;
    }

    public void setExitAd(final PartObjDTO exitAd) {
        this.exitAd = exitAd;
    }

    public void setHouseAd(final PartObjDTO houseAd) {
        this.houseAd = houseAd;
    }

    public void setJingle(final PartObjDTO jingle) {
        this.jingle = jingle;
    }

    public void setLogoBL(final PartObjDTO logoBL) {
        this.logoBL = logoBL;
    }

    public void setLogoBR(final PartObjDTO logoBR) {
        this.logoBR = logoBR;
    }

    public void setLogoTL(final PartObjDTO logoTL) {
        this.logoTL = logoTL;
    }

    public void setLogoTR(final PartObjDTO logoTR) {
        this.logoTR = logoTR;
    }

    public void setMidrolls(final PartObjDTO midrolls) {
        this.midrolls = midrolls;
    }

    public void setPauseAd(final PartObjDTO pauseAd) {
        this.pauseAd = pauseAd;
    }

    public void setPostrolls(final PartObjDTO postrolls) {
        this.postrolls = postrolls;
    }

    public void setPrerolls(final PartObjDTO prerolls) {
        this.prerolls = prerolls;
    }

    @Override
    public String toString() {
        // Includes mData, so a parsed holder prints both its own default parts and the nested
        // parsed instance.
        return "LiAds3DTO{" +
                "mData=" + mData +
                ", useJackson=" + useJackson +
                ", logoTR=" + logoTR +
                ", logoTL=" + logoTL +
                ", logoBR=" + logoBR +
                ", logoBL=" + logoBL +
                ", prerolls=" + prerolls +
                ", jingle=" + jingle +
                ", midrolls=" + midrolls +
                ", postrolls=" + postrolls +
                ", exitAd=" + exitAd +
                ", commAd=" + commAd +
                ", houseAd=" + houseAd +
                ", pauseAd=" + pauseAd +
                ", blockAd=" + blockAd +
                ", contentPool=" + contentPool +
                ", elements=" + elements +
                '}';
    }
}

/*
 * Holds one group of ad element ids and hands out the matching AdObjectDTO entries from a map
 * shared with the slot getter. The sampling mode, set after construction, decides whether pop
 * walks the ids in order or takes one random id, and setIsSuccessGetAd(true) drops whatever ids
 * remain. The type string feeds the comm_ad and house_ad checks and the log text.
 */
package com.normedex.lib.data.ad.liad3;

import com.google.gson.internal.LinkedTreeMap;
import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Random;

public class LiAdsPartObjectElementSlot {
    private static final String TAG = "LiAdSlot";
    private boolean isSuccessGetAd = false;
    /**
     * The slot getter sets this when it re-queues a slot that yielded no ad, and drops such a slot
     * once its guarantee count is met.
     */
    public boolean isFillAdForGodDamnStupidGuarantee = false;
    private static final int ADOBJ_SAMPING_SEQUENCE_GET_ITEM = 0;
    private static final int ADOBJ_SAMPLING_RANDOM_GET_ONE_ITEM = 1;
    /**
     * Defaults to in-order popping; the getter overwrites it for each slot from the part object's
     * adObjSampling array.
     */
    private int adObjSampling = ADOBJ_SAMPING_SEQUENCE_GET_ITEM;

    private LinkedTreeMap<String, AdObjectDTO> elements;
    private ArrayList<String> elementIdList = null;

    private String partObjType = "";

    private boolean hasPartObjectType() {
        return partObjType != null && !partObjType.equalsIgnoreCase("");
    }

    public boolean isCommAd() {
        if (!hasPartObjectType()) {
            Log.e(TAG, " " + partObjType + " isCommAd = false ");
            return false;
        }
        if ("comm_ad".equalsIgnoreCase(partObjType)) {
            Log.c(TAG, partObjType + " isCommAd = true ");
            return true;
        } else {
            Log.e(TAG, partObjType + " isCommAd = false ");
            return false;
        }
    }

    public boolean isCommAdOrHouseAd() {
        return isCommAd() || isHouseAd();
    }

    public LiAdsPartObjectElementSlot(String partObjType, ArrayList<String> list, LinkedTreeMap<String, AdObjectDTO> elements) {
        this.elements = elements;

        // Copied so that pop's removals never change the caller's list; the elements map is kept
        // by reference instead.
        elementIdList = new ArrayList<>(list);
        this.partObjType = partObjType;
    }

    public boolean isEmpty() {
        if (elementIdList == null || elementIdList.isEmpty()) {
            return true;
        }
        return false;
    }

    public boolean isHouseAd() {
        if (!hasPartObjectType()) {
            Log.e(TAG, partObjType + " isHouseAd = false ");
            return false;
        }
        if ("house_ad".equalsIgnoreCase(partObjType)) {
            Log.c(TAG, partObjType + " isHouseAd = true ");
            return true;
        } else {
            Log.e(TAG, partObjType + " isHouseAd = false ");
            return false;
        }
    }

    public boolean isSuccessGetAd() {
        return isSuccessGetAd;
    }

    /**
     * Yields null when the id list or the map is empty, and also when the chosen id has no entry
     * in the map.
     */
    public AdObjectDTO pop() {
        if (elementIdList == null || elementIdList.isEmpty()) {
            return null;
        }

        if (elements == null || elements.isEmpty()) {
            return null;
        }

        String popId = null;
        switch (adObjSampling) {
            // Any mode value other than 0 or 1 empties the slot and yields nothing.
            default:
                elementIdList.clear();
                return null;
            case ADOBJ_SAMPLING_RANDOM_GET_ONE_ITEM:
                Random random = new Random();
                int index = random.nextInt(elementIdList.size());
                popId = elementIdList.remove(index);
                // Random mode yields at most one ad per slot: from ids [a, b, c] one is picked and
                // the other two are discarded.
                elementIdList.clear();
                break;
            case ADOBJ_SAMPING_SEQUENCE_GET_ITEM:
                // Sequence mode consumes from the head, so ids [a, b] yield a, then b, then null.
                popId = elementIdList.remove(0);
                break;
        }

        return elements.get(popId);
    }

    public void setAdObjSampling(int adObjSampling) {
        this.adObjSampling = adObjSampling;
    }


    public void setIsSuccessGetAd(boolean isSuccessGetAd) {
        this.isSuccessGetAd = isSuccessGetAd;
        // After a success the leftover ids are dropped, so isEmpty turns true; passing false keeps
        // them.
        if (isSuccessGetAd) {
            Log.b(TAG, partObjType + "  isSuccessGetAd = true, clear slot ");
            if (elementIdList != null) {
                elementIdList.clear();
            }
        }
    }

    @Override
    public String toString() {
        return "[" + partObjType + "] slot:" + elementIdList;
    }
}

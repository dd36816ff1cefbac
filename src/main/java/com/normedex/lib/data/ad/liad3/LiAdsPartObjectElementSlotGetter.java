/*
 * Builds slots from a part object's grouped element ids, keeping in each group only elements whose
 * users value matches "Free" or "Pay" (from the caller's flag) or "All", and for ordinary types
 * keeping only a random subset of groups when element sampling is set. Callers take slots through
 * popSlot, record played ads with putSuccessPlayAdToAvoidDuplicateAd, and may re-queue an
 * empty-handed slot with fillSlotWhenNoAd. The played-ad count, compared with guarantee, decides
 * when re-queued filler slots are discarded, while a pop counter compared with popMaxLimit ends
 * popping outright. comm_ad, house_ad and content_pool types keep every group and pop in random
 * order.
 */
package com.normedex.lib.data.ad.liad3;

import com.google.gson.internal.LinkedTreeMap;
import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;
import com.normedex.lib.data.ad.liad3.obj.PartObjDTO;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Random;

/**
 * Part object 的slot 落點器，依照使用者定義過濾 element 後建立 slot，
 * 再由popSlot 取出
 */
public class LiAdsPartObjectElementSlotGetter {
    private static final String TAG = "SlotGetter";
    /**
     * Shared "not set" marker for popMaxLimit and guarantee, and the fallback result of
     * getGuarantee and getPartObjFilling.
     */
    private static final int IGNORE = -1;
    private
    LinkedTreeMap<String, AdObjectDTO> elements = null;

    private PartObjDTO originalPartObject = null;
    /**
     * 已經過getter 過濾後的slot
     */
    private ArrayList<LiAdsPartObjectElementSlot> alreadyElementSamplingSlotList = null;
    /**
     * 已經曝光過得廣告的adid 或 creative id 集合
     */
    private ArrayList<String> alreadyImpressionImaAdIdMergeCreativeIds = null;
    /**
     * 投放成功的廣告清單
     */
    private ArrayList<AdObjectDTO> alreadySuccessAd = null;
    /**
     * 最多取得個slot ，-1 代表忽略
     */
    private int popMaxLimit = IGNORE;
    /**
     * 已經取得的slot 個數
     */
    private int popSlotCounter = 0;
    /**
     * 需要的廣告數量，-1 代表忽略
     */
    private int guarantee = -1;

    /**
     * The element map is kept by reference; ids absent from it are skipped, and a group with no
     * remaining elements gets no slot.
     */
    public LiAdsPartObjectElementSlotGetter(boolean liadsFreeUser, PartObjDTO originalPartObj, LinkedTreeMap<String, AdObjectDTO> alreadyMapElements) {
        if (originalPartObj == null) {
            throw new NullPointerException(" partObj is null");
        }
        ArrayList<ArrayList<String>> elementIdList = originalPartObj.getElementIds();
        String partObjType = originalPartObj.getPartObjType();


        if (elementIdList == null || elementIdList.isEmpty()) {
            throw new NullPointerException(" (" + partObjType + ") elementIds is null ");
        }

        //copy
        elementIdList = new ArrayList<>(elementIdList);
        if (elementIdList.isEmpty()) {
            throw new NullPointerException(" (" + partObjType + ") partObj.getElementIds is empty");
        }

        elements = alreadyMapElements;
        originalPartObject = originalPartObj;
        alreadyImpressionImaAdIdMergeCreativeIds = new ArrayList<String>();
        alreadySuccessAd = new ArrayList<>();


        popSlotCounter = 0;
        /*-1 表忽略*/
        popMaxLimit = -1;

        // getGuarantee caps the part object's guarantee at the number of element groups, so
        // guarantee 5 with 3 groups gives 3; a result of 0 or below is stored as IGNORE.
        guarantee = getGuarantee();
        guarantee = guarantee <= 0 ? IGNORE : guarantee;//0 代表不使用該值,以-1取代
        Log.c(TAG, " guarantee = " + guarantee);

        int elementSampling = originalPartObject.getElementSampling();
        int[] adObjSamplings = originalPartObject.getAdObjSampling();

        /*
         * 如果是特殊的part object 的slot，則不參考element sampling，以 0 傳入
         */
        if (isSpecialPartObjectDoNotReferenceElementSimpling()) {
            if (liadsFreeUser) {
                initSlotByLiAdsUsersAndDoElementSampling(elementIdList, "Free", 0, adObjSamplings);
            } else {
                initSlotByLiAdsUsersAndDoElementSampling(elementIdList, "Pay", 0, adObjSamplings);
            }
        } else {
            /*非特殊的part object slot 則會參略element sampping*/
            if (liadsFreeUser) {
                initSlotByLiAdsUsersAndDoElementSampling(elementIdList, "Free", elementSampling, adObjSamplings);
            } else {
                initSlotByLiAdsUsersAndDoElementSampling(elementIdList, "Pay", elementSampling, adObjSamplings);
            }
        }
    }

    /**
     * With a null part object this returns a descriptive message rather than null, which is why
     * hasPartObjectType checks the object first.
     */
    private String getPartObjectType() {
        if (originalPartObject == null) {
            return " unknown part object type, partobj is null ";
        } else {
            return originalPartObject.getPartObjType();
        }
    }

    private boolean hasPartObjectType() {
        if (originalPartObject == null) {
            return false;
        }
        String partObjectType = getPartObjectType();
        if (partObjectType == null || partObjectType.equalsIgnoreCase("")) {
            return false;
        }
        return true;
    }


    /**
     * 根據使用者定義來初始化，使用者定義為 "All" 的 element 也會加入.
     * 初始化時，如果有的廣告都抓不出來，會使得連這個slot 都不在.
     */
    private void initSlotByLiAdsUsersAndDoElementSampling(ArrayList<ArrayList<String>> originalElementIdList, String liadsUserDefinition, int elementSampling, int[] adObjSamplings) {
        // The constructor has already rejected a null or empty group list, so the slot list is
        // built for every getter it creates.
        if (originalElementIdList == null || originalElementIdList.isEmpty()) {
            return;
        }

        if (alreadyElementSamplingSlotList != null) {
            alreadyElementSamplingSlotList.clear();
            alreadyElementSamplingSlotList = null;
        }

        alreadyElementSamplingSlotList = new ArrayList<>();

        Log.e(TAG, getPartObjectType() + " initSlotByLiAdsUsersAndDoElementSampling, liadsUserDefinition = " + liadsUserDefinition + ", elementSampling = " + elementSampling + ", adObjSamplings = " + adObjSamplings + ", , original elementIdList = " + originalElementIdList);

        // 初始slot 比對正確性
        ArrayList<ArrayList<String>> correctElementIdLists = new ArrayList<>();
        // Filled in step with correctElementIdLists, so index k in both lists refers to the same
        // group and the pair can be removed together below.
        ArrayList<Integer> correctAdObjSamplings = new ArrayList<>();
        for (int i = 0, n = originalElementIdList.size(); i < n; i++) {
            ArrayList<String> nowLoopSlots = originalElementIdList.get(i);

            ArrayList<String> careSlots = new ArrayList<>();
            for (String elementId : nowLoopSlots) {
                AdObjectDTO adObject = elements.get(elementId);
                if (adObject == null) {
                    continue;
                }

                String usersStr = adObject.getUsers();
                // A users value cannot equal both the user definition and "All", so each element
                // is added at most once.
                if (usersStr.equalsIgnoreCase(liadsUserDefinition)) {
                    careSlots.add(elementId);
                }

                // 需要加入All
                if (usersStr.equalsIgnoreCase("All")) {
                    careSlots.add(elementId);
                }
            }

            if (!careSlots.isEmpty()) {
                correctElementIdLists.add(careSlots);
                //指著自己本身位置 是否超出範圍
                if (i < adObjSamplings.length) {
                    correctAdObjSamplings.add(adObjSamplings[i]);
                } else {
                    correctAdObjSamplings.add(0);
                }
            }
        }


        // Without a sampling count each surviving group becomes a slot in its original order.
        if (elementSampling <= 0) {
            ////// 沒有使用集合
            for (int i = 0; i < correctElementIdLists.size(); i++) {
                ArrayList<String> noUsingSamplingEleids = correctElementIdLists.get(i);
                LiAdsPartObjectElementSlot liadsSlot = new LiAdsPartObjectElementSlot(getPartObjectType(), noUsingSamplingEleids, elements);
                liadsSlot.setAdObjSampling((i < correctAdObjSamplings.size()) ? correctAdObjSamplings.get(i) : 0);
                alreadyElementSamplingSlotList.add(liadsSlot);
            }

        } else {
            ////// 需要使用集合
            Random randomer = new Random();
            // Picks up to elementSampling groups at random without replacement: 4 groups with
            // elementSampling 2 give two random slots, while 1 group with elementSampling 3 stops
            // after one because the list runs empty.
            for (int usingCount = 0, repeatMaxLimit = elementSampling; usingCount < repeatMaxLimit && !correctElementIdLists.isEmpty(); usingCount++) {
                int randomIndex = randomer.nextInt(correctElementIdLists.size());
                ArrayList<String> nowLoopSlots = correctElementIdLists.remove(randomIndex);
                Integer nowLoopAdObjSampling = correctAdObjSamplings.remove(randomIndex);
                LiAdsPartObjectElementSlot liadsSlot = new LiAdsPartObjectElementSlot(getPartObjectType(), nowLoopSlots, elements);
                liadsSlot.setAdObjSampling(nowLoopAdObjSampling);
                alreadyElementSamplingSlotList.add(liadsSlot);
            }
        }

        Log.b(TAG, getPartObjectType() + " initSlotByLiAdsUsersAndDoElementSampling, elementSampling = " + elementSampling + ", sampledSlot = " + alreadyElementSamplingSlotList);
    }

    /**
     * true, 代表已經達到 pop 上限，並清空slot
     */
    private boolean isPopMaxLimited() {
        if (popMaxLimit == IGNORE) {
            return false;
        }

        // Reaching the limit also empties the slot list, so isAllSlotEmpty turns true. With
        // popMaxLimit 2 the first two pops pass at counter 0 and 1, and the third clears the list
        // and returns null.
        if (popSlotCounter >= popMaxLimit) {
            if (alreadyElementSamplingSlotList != null) {
                alreadyElementSamplingSlotList.clear();
            }

            Log.c(TAG, " isPopMaxLimited = true");
            return true;
        } else {
            return false;
        }
    }

    private LiAdsPartObjectElementSlot popSlotByRandomRemove() {
        if (alreadyElementSamplingSlotList == null || alreadyElementSamplingSlotList.isEmpty()) {
            return null;
        }

        if (isPopMaxLimited()) {
            return null;
        }
        // The counter is shared with popSlot, so both pop paths count toward the same limit.
        popSlotCounter++;
        Random randomer = new Random();
        int randomIndex = randomer.nextInt(alreadyElementSamplingSlotList.size());
        LiAdsPartObjectElementSlot randomPopSlot = alreadyElementSamplingSlotList.remove(randomIndex);

        return randomPopSlot;
    }

    /**
     * Resets only the ids used for duplicate detection; the played-ad list that guarantee counts
     * against is kept.
     */
    public void clearDuplicatedMapForContentPool() {
        alreadyImpressionImaAdIdMergeCreativeIds.clear();
    }

    public void fillSlotWhenNoAd(LiAdsPartObjectElementSlot noAdSlot) {
        if (alreadyElementSamplingSlotList == null) {
            //被清除
            return;
        }

        if (noAdSlot == null) {
            Log.c(TAG, getPartObjectType() + " fill no ad slot fail, null");
            return;
        }

        // The flag lets popSlot discard this slot once the guarantee is met; appended at the end,
        // it is reached only after the remaining slots in in-order mode.
        noAdSlot.isFillAdForGodDamnStupidGuarantee = true;
        alreadyElementSamplingSlotList.add(noAdSlot);

    }

    /**
     * 已經曝光過的廣告，且有儲存adid 或creative id 則會回傳，用來查重以免投放重複廣告
     */
    public ArrayList<String> getAlreadyImpressionImaAdIdMergeCreativeIds() {
        return alreadyImpressionImaAdIdMergeCreativeIds;
    }

    /**
     * 回傳 part object 的 guarantee 與 element 集合數量的較小值，無法取得時回傳 -1
     */
    public int getGuarantee() {
        if (originalPartObject == null) {
            return IGNORE;
        }
        // A part object guarantee of 0 or below passes through min unchanged; the constructor and
        // setGuarantee turn such values into IGNORE.
        int partPbjGuarantee = originalPartObject.getGuarantee();
        ArrayList<ArrayList<String>> elementIds = originalPartObject.getElementIds();
        if (elementIds == null || elementIds.isEmpty()) {
            return IGNORE;
        }

        return Math.min(partPbjGuarantee, elementIds.size());
    }

    public int getPartObjFilling() {
        if (originalPartObject == null) {
            return IGNORE;
        }
        return originalPartObject.getFilling();
    }

    public int getPartObjRewind() {
        if (originalPartObject == null) {
            return 0;
        }
        return originalPartObject.getRewind();
    }

    public boolean isAllSlotEmpty() {
        if (alreadyElementSamplingSlotList == null || alreadyElementSamplingSlotList.isEmpty()) {
            // The logs show the guarantee and played count, but only the slot list decides the
            // result.
            Log.c(TAG, "isAllSlotEmpty = true, guarantee = " + guarantee + ", alreadySuccessAd.size() = " + alreadySuccessAd.size() + ", " + getPartObjectType());
            return true;
        }
        Log.e(TAG, "isAllSlotEmpty = false, guarantee = " + guarantee + ", alreadySuccessAd.size() = " + alreadySuccessAd.size() + ", " + getPartObjectType());
        return false;
    }

    public boolean isCommAd() {
        if (!hasPartObjectType()) {
            return false;
        }

        String partObjectType = getPartObjectType();
        if ("comm_ad".equalsIgnoreCase(partObjectType)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isContentPool() {
        if (!hasPartObjectType()) {
            return false;
        }

        String partObjectType = getPartObjectType();
        if ("content_pool".equalsIgnoreCase(partObjectType)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDuplicateAd(String adIdForDetectDuplicateAd) {

        if (alreadyImpressionImaAdIdMergeCreativeIds == null || alreadyImpressionImaAdIdMergeCreativeIds.isEmpty()) {
            String prefix = " isDuplicatedAd return false, cause by alreadySuccessPlayAdIdMapForDetectDuplicateAd null or empty ";
            Log.c(TAG, prefix);
            return false;
        }

        try {

            // Only the most recently stored id is compared, ignoring case: after plays of a then
            // b, checking a gives false and checking b gives true. A null stored id throws inside
            // the try and is reported as not a duplicate.
            String lastAdId = alreadyImpressionImaAdIdMergeCreativeIds.get(alreadyImpressionImaAdIdMergeCreativeIds.size() - 1);
            if (lastAdId.equalsIgnoreCase(adIdForDetectDuplicateAd)) {
                Log.b(TAG, getPartObjectType() + " isDuplicateAd = true, adId = " + adIdForDetectDuplicateAd);
                return true;
            }
            Log.c(TAG, getPartObjectType() + " isDuplicateAd = false ,lastAdId = " + lastAdId + ", adId = " + adIdForDetectDuplicateAd);
            return false;
        } catch (Exception e) {
            Log.c(TAG, getPartObjectType() + " isDuplicateAd = false cause by exception : " + e.getMessage() + ", adId = " + adIdForDetectDuplicateAd);
            return false;
        }
    }

    public boolean isGuaranteeCompleted() {
        //判斷如果guarantee 有值，而有值時則要看alreadySuccessAd個數
        if (guarantee == IGNORE) {
            Log.e("LiAdsV3", "isGuaranteeCompleted() return true, [" + getPartObjectType() + "] guarantee : " + guarantee + ", IGNORE, alreadySuccessAd.size = " + alreadySuccessAd.size());
            return true;
        } else if (alreadySuccessAd.size() >= guarantee) {
            Log.e("LiAdsV3", "isGuaranteeCompleted() return true, [" + getPartObjectType() + "] guarantee : " + guarantee + ", alreadySuccessAd.size = " + alreadySuccessAd.size());
            return true;
        } else {
            Log.j("LiAdsV3", "isGuaranteeCompleted() return false, [" + getPartObjectType() + "] guarantee : " + guarantee + ", alreadySuccessAd.size = " + alreadySuccessAd.size() + ", ");
            return false;
        }
    }

    public boolean isHouseAd() {
        if (!hasPartObjectType()) {
            return false;
        }

        String partObjectType = getPartObjectType();
        if ("house_ad".equalsIgnoreCase(partObjectType)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSpecialPartObjectDoNotReferenceElementSimpling() {
        if (!hasPartObjectType()) {
            return false;
        }


        if (isCommAd()) {
            return true;
        }

        if (isHouseAd()) {
            return true;
        }

        if (isContentPool()) {
            return true;
        }

        return false;
    }

    public LiAdsPartObjectElementSlot popSlot() {
        if (alreadyElementSamplingSlotList == null || alreadyElementSamplingSlotList.isEmpty()) {
            return null;
        }

        // Special types skip the head-first order and the filler check but still count toward
        // popMaxLimit through popSlotByRandomRemove.
        if (isSpecialPartObjectDoNotReferenceElementSimpling()) {
            // 特殊 slot 不考慮guarantee，隨機取出
            return popSlotByRandomRemove();
        }


        //已達到 pop 上限時清空後回傳null
        if (isPopMaxLimited()) {
            return null;
        }

        popSlotCounter++;

        // Slots come out in the order they were built or re-queued.
        LiAdsPartObjectElementSlot liAdsPartObjectElementSlot = alreadyElementSamplingSlotList.remove(0);
        // A re-queued filler slot is removed and discarded once enough ads have played: with
        // guarantee 2 and two recorded ads it yields null, while an ordinary slot is still
        // returned.
        if (guarantee > 0 && alreadySuccessAd != null && alreadySuccessAd.size() >= guarantee && liAdsPartObjectElementSlot.isFillAdForGodDamnStupidGuarantee) {
            return null;
        }

        return liAdsPartObjectElementSlot;
    }

    public void putSuccessPlayAdToAvoidDuplicateAd(AdObjectDTO playAdObject) {
        // playAdObject must be non-null, since its id is read before any check.
        String adIdForDetectDuplicateAd = playAdObject.getAdIdForDetectDuplicateAd();

        if (alreadyImpressionImaAdIdMergeCreativeIds == null) {
            Log.c(TAG, getPartObjectType() + " success play ad : " + adIdForDetectDuplicateAd + " but save fail, alreadySuccessPlayAdIdMapForDetectDuplicateAd is null ");
            return;
        }

        Log.b(TAG, getPartObjectType() + " success play ad : " + adIdForDetectDuplicateAd + " ");
        // The id is stored for isDuplicateAd and the ad for the guarantee count; a repeated id is
        // stored again, so each play counts once.
        alreadyImpressionImaAdIdMergeCreativeIds.add(adIdForDetectDuplicateAd);

        if (alreadySuccessAd == null) {
            Log.b(TAG, getPartObjectType() + " success play ad : " + adIdForDetectDuplicateAd + " ");
            return;
        }

        Log.b(TAG, getPartObjectType() + " success play ad : " + playAdObject.getSpaceId() + " save for guarantee");
        alreadySuccessAd.add(playAdObject);
    }

    public void setGuarantee(int guaranteeI) {
        // Zero or negative unsets the guarantee but leaves any pop limit in place; a positive
        // value removes the pop limit.
        if (guaranteeI <= 0) {
            this.guarantee = IGNORE;
        } else {
            /*有了guarantee 就關閉掉pop 限制*/
            this.popMaxLimit = IGNORE;
            String partObjType = originalPartObject != null ? getPartObjectType() : "";
            Log.j("LiAdsV3", "[" + partObjType + "] setGuarantee : " + guaranteeI);
            this.guarantee = guaranteeI;
        }
    }

    public void setPopMaxLimit(int popMaxLimitI) {
        // Always unsets the guarantee, even when popMaxLimitI is IGNORE, so only the pop limit can
        // be active right after this call.
        popMaxLimit = popMaxLimitI;
        /*有了pop 限制句移除掉guarantee*/
        guarantee = IGNORE;
        String partObjType = originalPartObject != null ? getPartObjectType() : "";
        Log.j("LiAdsV3", "[" + partObjType + "] setPopMaxLimit : " + popMaxLimitI);
    }

    @Override
    public String toString() {
        String partObject = getPartObjectType();

        return " simpledSlot (" + partObject + ") = " + alreadyElementSamplingSlotList;
    }


}

/*
 * Keeps one account's play history as a list of items, one per series id, stored remotely as a
 * JSON string under one key through ClientVariableHandler. initAccount sets the account ids and
 * starts a fetch. add queues items in pendingItems and starts a fetch unless one is running. When
 * the fetch returns, the stored list is parsed, each queued item is moved to its front, and the
 * merged list is written back with the queued callbacks attached. The read methods fetch first and
 * answer from the refreshed list, and the shared loading flag blocks saves and removals while a
 * fetch is outstanding.
 */
package app.config2;

import app.error.ServiceError;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.variables.GetAccountVar;
import com.normedex.lib.data.variables.SetAccountVar;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayHistoryHandler {


    /**
     * Lazily created singleton; getInstance is not synchronized, so the first call should come
     * from a single thread.
     */
    private static PlayHistoryHandler instance = null;
    public static PlayHistoryHandler getInstance(){
        if(instance == null) instance = new PlayHistoryHandler();
        return instance;
    }
    private PlayHistoryHandler(){
        items = new ArrayList();
        pendingItems = new LinkedHashMap();
    }
    /**
     * trimToLimit cuts the list to 34 before a new series is inserted, so the list peaks at 35
     * entries.
     */
    private final int maxItems = 35;
    private final String storageKey = "bookmark3.0";
    private List items = null;
    /**
     * Items waiting to be merged, keyed by series id; the LinkedHashMap keeps first-insertion
     * order, which decides the merge order.
     */
    private Map pendingItems = null;
    /**
     * True from the start of fetchHistory until its response is handled; saveHistory and
     * removeItem check it.
     */
    private boolean loading = false;
    private String userId = null;
    private String profileId = null;
    private String deviceId = null;
    /**
     * Written into the stored JSON as notepad_version.
     */
    private final String version = "2.9";

    /**
     * Treats null and the empty string alike; whitespace-only strings count as non-blank.
     */
    private static boolean isBlank(String str){
        if(str == null || str.length() == 0){
            return true;
        }else{
            return false;
        }
    }

    public static class HistoryItem{

        private String contentType = "";
        private String seriesId = "";
        private String season = "";
        private String episode = "";
        private long time = 0;
        private long save = 0;
        private String videoType = "";
        private String groupId = "";
        private Boolean ed = true;
        private String contentId = "";

        public HistoryItem(){

        }
        /**
         * A null object leaves every field at its default; ed defaults to true and content_id to
         * "" when absent.
         */
        public HistoryItem(JSONObject jsonObject){
            if(jsonObject == null)return;
            contentType = jsonObject.optString("content_type");
            seriesId = jsonObject.optString("series_id");
            season = jsonObject.optString("season");
            episode = jsonObject.optString("episode");
            // time is read with optInt, so a stored value outside the int range does not come back
            // intact.
            time = jsonObject.optInt("time");
            save = jsonObject.optLong("save");
            ed = jsonObject.optBoolean("ed", true);
            videoType = jsonObject.optString("video_type");
            groupId = jsonObject.optString("group_id");

            String tmpContentId = jsonObject.optString("content_id", "");
            if(tmpContentId != null)contentId = tmpContentId;

        }


        /**
         * Produces the same keys the JSON constructor reads, so an item survives a save and load
         * round trip.
         */
        public JSONObject toJsonObject(){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("content_type", contentType);
                jsonObject.put("series_id", seriesId);
                jsonObject.put("season", season);
                jsonObject.put("episode", episode);
                jsonObject.put("time", time);
                jsonObject.put("save", save);
                jsonObject.put("ed", ed);
                jsonObject.put("video_type", videoType);
                jsonObject.put("group_id", groupId );
                jsonObject.put("content_id", contentId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public void setSeriesId(String seriesId) {
            this.seriesId = seriesId;
        }

        public String getSeason() {
            return season;
        }

        public void setSeason(String season) {
            this.season = season;
        }

        public String getEpisode() {
            return episode;
        }

        public void setEpisode(String episode) {
            this.episode = episode;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public long getSave() {
            return save;
        }

        public void setSave(long save) {
            this.save = save;
        }

        public String getVideoType() {
            return videoType;
        }

        public void setVideoType(String videoType) {
            this.videoType = videoType;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public Boolean getEd() {
            return ed;
        }

        public void setEd(Boolean ed) {
            this.ed = ed;
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        /**
         * Only content type, series id, season and episode must be non-empty; content id, group id
         * and video type may be blank.
         */
        public boolean hasRequiredFields(){
            if(isBlank(contentType)){
                return false;
            }
            if(isBlank(seriesId)){
                return false;
            }
            if(isBlank(season)){
                return false;
            }
            if(isBlank(episode)){
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // Appends Object's default string, so the output also carries the class name and
            // identity hash.
            return "[" +  toJsonObject().toString() + "], \n" + super.toString();
        }
    }

    /**
     * Result wrapper passed to DataCallback.Success; getData returns the wrapper itself, so
     * callers read the payload from the data field.
     */
    public static class ResultData extends  DataObject{
        public Object data = null;
        public void setData(Object data){
            this.data = data;
        }

        @Override
        public void parseJson(String s) {

        }

        @Override
        public Class getDataClass() {
            return ResultData.class;
        }

        @Override
        public Object getData() {
            return this;
        }
    }

    /**
     * Returns null for a null or empty series id, a fresh default item when the id is not in the
     * list, otherwise the stored instance itself.
     */
    private PlayHistoryHandler.HistoryItem findItem(String seriesId){
        int index = indexOfSeriesId(items, seriesId);
        if(index == -2){
            return null;
        }else if(index == -1){
            return new HistoryItem();
        }else{
            return (HistoryItem)items.get(index);
        }
    }

    /**
     * Sorts the passed list in place, so when called with the items field the in-memory order also
     * becomes newest-save-first.
     */
    private JSONObject toJson(List items){
        JSONArray jsonArray = new JSONArray();

        // newest saved first
        Collections.sort(items, new Comparator(){
            @Override
            public int compare(Object o1, Object o2) {
                HistoryItem item1 = (HistoryItem)o1;
                HistoryItem item2 = (HistoryItem)o2;
                // A larger save on item2 returns 1, placing item1 after it; for saves 5 and 9 the
                // item with 9 comes first.
                long diff = item2.getSave() - item1.getSave();
                if(diff>0)return 1;
                if(diff<0)return -1;
                return 0;
            }
        });

        for(HistoryItem item:(List<HistoryItem>)items){
            JSONObject itemObj = item.toJsonObject();
            jsonArray.put(itemObj);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("notepad_version", version);
            jsonObject.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Malformed JSON falls back to an empty object, and a missing data array gives an empty list.
     */
    private List parseHistoryItems(String jsonStr){
        List resultItems = new ArrayList();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        String notepad_version = jsonObject.optString("notepad_version");

        JSONArray jsonArray = jsonObject.optJSONArray("data");
        int len = 0;
        if(jsonArray != null ){
            len = jsonArray.length();
            HistoryItem item;
            for(int nIdx=0 ; nIdx< len ; nIdx++){
                item = new HistoryItem((JSONObject)jsonArray.opt(nIdx));
                resultItems.add(item);
            }
        }
        return resultItems;
    }


    /**
     * Removes the last element repeatedly while the size is at least maxItems; with 36 items it
     * removes two and returns 34.
     */
    private List trimToLimit(List items){
        if(items == null) {
            return null;
        }

        if(items.size() >= maxItems){
            items.remove(items.size() - 1);
            return trimToLimit(items);
        }
        return items;
    }

    // returns -2 for invalid input, -1 when not found
    private int indexOfSeriesId(List items, String seriesId){
        if(seriesId == null || seriesId.isEmpty() || items == null){
            return -2;
        }

        int size = items.size();
        for(int i = 0; i < size ; i++){
            if(seriesId.equals(((HistoryItem)items.get(i)).getSeriesId())){
                return i;
            }
        }
        return -1;
    }

    /**
     * An existing series is removed and re-inserted at index 0, keeping the size; a new series
     * trims first, so 35 items become 34 and then 35. A null or empty series id leaves the list
     * unchanged and drops the item.
     */
    private List putFirst(List items, HistoryItem item){
        int index = indexOfSeriesId(items, item.getSeriesId());
        if(index == -2){
            return items;
        }

        if(index != -1) {
            //remove item
            items.remove(index);
        }
        else{
            items = trimToLimit(items);
        }
        //put
        items.add(0, item);

        return items;
    }


    private void onHistoryJsonLoaded(String jsonStr, String userId){
        Log.e("PlayHistoryHandler","PlayHistoryHandler getHistoryJsonComplete");
        // A response for an account that is no longer active is ignored.
        if(pendingItems == null || (userId == null ? this.userId != null : !userId.equalsIgnoreCase(this.userId))) return;
        List newItems = parseHistoryItems(jsonStr);
        // Each queued item goes to the front in turn, so the last one queued ends up first; A then
        // B yields B, A, followed by the stored items.
        for(String key:(Set<String>)pendingItems.keySet()){
            newItems = putFirst(newItems, (HistoryItem)pendingItems.get(key));
        }

        items = newItems;
        // Cleared before saveHistory, which returns without writing while loading is true.
        loading = false;
        Log.e("PlayHistoryHandler","PlayHistoryHandler getHistoryJsonComplete newItems.isEmpty() = " + pendingItems.isEmpty());
        if(!pendingItems.isEmpty()){
            // The callbacks are copied because pendingCallbacks is emptied below, while the save's
            // callback iterates them only when the write completes.
            List clone = new ArrayList();
            clone.addAll(pendingCallbacks);
            saveHistory(items, clone);
            pendingItems.clear();
        }
        pendingCallbacks.clear();
    }

    /**
     * Writes the whole list, sorted newest first by toJson, and fans the write's success or
     * failure out to every callback in the given list.
     */
    private void saveHistory(List items, List callbacks){
        if (loading) {
            Log.c("PlayHistoryHandler"," setHistoryJson fail, isGetDataNow : " );
            return;
        }
        JSONObject itemJson = null;
        itemJson = toJson(items);

        String saveSir = itemJson.toString();
        DataCallback callback = new DataCallback() {
            @Override
            public void Success(DataObject result) {

                Log.b("PlayHistoryHandler"," setAccountVar " + ((SetAccountVar)result.getData()).result );
                Iterator iterator = callbacks.iterator();
                DataCallback callback;
                while(iterator.hasNext()){
                    callback = (DataCallback)iterator.next();
                    callback.Success(result);
                }

            }

            @Override
            public void Fail(ServiceError serviceError) {
                Iterator iterator = callbacks.iterator();
                DataCallback callback;
                while(iterator.hasNext()){
                    callback = (DataCallback)iterator.next();
                    callback.Fail(serviceError);
                }
            }
        };
        ClientVariableHandler.getInstance().setAccountVar(storageKey, saveSir, profileId, userId, deviceId, callback);
    }
    private final List pendingCallbacks = new ArrayList();

    /**
     * Does nothing before initAccount has set a user id. Queuing the same series twice keeps the
     * newer item at its first queue position. While a fetch is running, the item waits for that
     * fetch to merge it; otherwise a fetch with no callback is started, and the write happens when
     * it returns.
     */
    synchronized public void add(HistoryItem historyItem, final DataCallback dataCallback){

        Log.e("PlayHistoryHandler", "PlayHistoryHandler add");

        if(this.userId == null ) return;

        if(historyItem == null)return;

        pendingItems.put(historyItem.getSeriesId(), historyItem);
        if(dataCallback != null)pendingCallbacks.add(dataCallback);

        if(loading) return;

        fetchHistory(null);

    }

    /**
     * Nulls both collections as well as the ids; initAccount recreates them, and add and
     * removeItem return early while userId is null.
     */
    synchronized public void clear(){
        try{
            userId = null;
            deviceId = null;
            profileId = null;
            if(pendingItems != null) {
                pendingItems.clear();
                pendingItems = null;
            }
            if(items != null) {
                items.clear();
                items = null;
            }
            pendingCallbacks.clear();
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Hands out the items field itself, not a copy, so later merges and sorts change what the
     * caller holds.
     */
    synchronized public void getHistory(final DataCallback dataCallback){
        fetchHistory(new HistoryCallback(){
            @Override
            public void onSuccess() {
                ResultData resultData = new ResultData();
                resultData.setData(items);
                dataCallback.Success(resultData);
            }

            @Override
            public void onFail(ServiceError serviceError) {
                dataCallback.Fail(serviceError);
            }
        });
    }

    /**
     * Answers with findItem's result: null for a blank id, an empty default item when the series
     * is absent.
     */
    synchronized public void getItem(final String seriesId, final DataCallback dataCallback){
        fetchHistory(new HistoryCallback(){
            @Override
            public void onSuccess() {
                ResultData resultData = new ResultData();
                resultData.setData(findItem(seriesId));
                dataCallback.Success(resultData);
            }

            @Override
            public void onFail(ServiceError serviceError) {
                dataCallback.Fail(serviceError);
            }
        });
    }

    synchronized public void getItemsByContentType(final String contentType, final DataCallback dataCallback){
        fetchHistory(new HistoryCallback(){
            @Override
            public void onSuccess() {
                ResultData resultData = new ResultData();
                resultData.setData(filterByContentType(items, contentType));
                dataCallback.Success(resultData);
            }

            @Override
            public void onFail(ServiceError serviceError) {
                dataCallback.Fail(serviceError);
            }
        });
    }

    /**
     * Matches content type exactly, case-sensitive, and keeps list order; a null type or list
     * gives an empty list.
     */
    private List filterByContentType(List items, String contentType){
        List resItems = new ArrayList();
        if(contentType == null || contentType == ""|| items == null){
            return resItems;
        }else{
            int size = items.size();
            for(int i = 0; i < size ; i++){
                if(contentType.equals(((HistoryItem)items.get(i)).getContentType())){
                    resItems.add(items.get(i));
                }
            }
        }
        return resItems;
    }



    /**
     * The user id is captured at call time so onHistoryJsonLoaded can drop a response that arrives
     * after the account changed.
     */
    private void fetchHistory(final HistoryCallback callback){
        loading = true;
        final String userIdSnapshot = userId;
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void Success(DataObject result) {

                Log.e("PlayHistoryHandler", "PlayHistoryHandler getHistoryJson Success");
                GetAccountVar data = (GetAccountVar)result.getData();
                onHistoryJsonLoaded(data.result, userIdSnapshot);
                if(callback != null)callback.onSuccess();

            }

            @Override
            public void Fail(ServiceError serviceError) {
                // Only the failure path resets loading here; on success onHistoryJsonLoaded resets
                // it.
                loading = false;
                if(callback != null)callback.onFail(serviceError);
            }
        };
        ClientVariableHandler.getInstance().getAccountVar(storageKey, profileId, userId, deviceId, dataCallback);
    }

    public boolean isLoading(){
        return loading;
    }

    /**
     * Matches series ids ignoring case, unlike indexOfSeriesId, which uses exact equals.
     */
    synchronized public void removeItem(HistoryItem item, final DataCallback dataCallback) {

        if (userId == null) {
            return;
        }

        int size =  items.size();
        PlayHistoryHandler.HistoryItem bt = null;
        HistoryItem currItem;
        int currIndex = -1;

        for(int nIdx = 0; nIdx < size; ++nIdx){
            currItem = (HistoryItem) items.get(nIdx);
            try {
                if (currItem.getSeriesId().equalsIgnoreCase(item.getSeriesId())) {

                    Log.c("PlayHistoryHandler", "PlayHistoryHandler remove " + item.getSeriesId());
                    bt = currItem;
                    currIndex = nIdx;
                    break;

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if(bt == null || currIndex == -1){
            if(dataCallback != null)dataCallback.Fail(new ServiceError(PlayHistoryHandler.class, 0, "移除觀看紀錄失敗，未知的錯誤", "ERR0x0005519"));
            return;
        }else{
            bt = (HistoryItem)items.remove(currIndex);

            if(bt != null) {
                Log.b("PlayHistoryHandler", "PlayHistoryHandler remove history seriesId : " + bt.getSeriesId() + ", " + bt.getContentType());

                // A fetch in progress would overwrite the list, so the item is put back at its old
                // index and the call fails.
                if (loading) {
                    Log.c("PlayHistoryHandler", "PlayHistoryHandler remove history fail (isGetDataNow) !!!!!!!!!!!!!!!!!!!!!!!! &(*&(*&(*&*&^");
                    items.add(currIndex, bt);
                    if(dataCallback != null)dataCallback.Fail(new ServiceError(PlayHistoryHandler.class, 0, "移除觀看紀錄失敗，未知的錯誤", "ERR0x0005519"));
                }else {
                    if(dataCallback != null)pendingCallbacks.add(dataCallback);
                    // The removed series is also dropped from the queue so the merge below does
                    // not re-add it.
                    pendingItems.remove(bt.getSeriesId());
                    for(String key:(Set<String>)pendingItems.keySet()){
                        items = putFirst(items, (HistoryItem)pendingItems.get(key));
                    }
                    List clone = new ArrayList();
                    clone.addAll(pendingCallbacks);
                    saveHistory(items, clone);
                    // Queued items were merged into the list written above, so the queue and its
                    // callbacks are handed over to this save.
                    pendingItems.clear();
                    pendingCallbacks.clear();
                }

            }else{
                if(dataCallback != null)dataCallback.Fail(new ServiceError(PlayHistoryHandler.class, 0, "移除觀看紀錄失敗，未知的錯誤", "ERR0x0005519"));
            }
        }
    }

    /**
     * Queued items survive only when the same user id (ignoring case) is set again; a different or
     * first user gets a new queue. The list is emptied and the URLs are set before the fetch that
     * reloads it.
     */
    synchronized public void initAccount( String[] urls, String userId, String profileId, String deviceId) {
        if (this.userId == null || (!this.userId.equalsIgnoreCase(userId))) {
            this.pendingItems = new LinkedHashMap();
        }
        if(this.pendingItems == null){
            this.pendingItems = new LinkedHashMap();
        }

        if(this.items != null){
            this.items.clear();
        }
        this.items = new ArrayList();

        this.userId = userId;
        this.profileId = profileId;
        this.deviceId = deviceId;
        ClientVariableHandler.getInstance().setUrls(urls);

        this.fetchHistory(null);
    }

    /**
     * Carries no data; callers read the items field after onSuccess, once onHistoryJsonLoaded has
     * replaced it.
     */
    private static abstract class HistoryCallback {
        public abstract void onSuccess();

        public abstract void onFail(ServiceError error);
    }


}

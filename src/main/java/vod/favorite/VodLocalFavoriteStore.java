/*
 * Keeps each account's VOD favorites as one JSON string in private SharedPreferences, under one
 * key per account, and implements FavoriteStore on top of it. Most public operations first pass
 * checkInit, then read the whole list through readRawJson, readJson and loadList, edit it in
 * memory and write it all back with saveList. Entries are kept newest first, and callbacks run
 * synchronously on the calling thread. When checkInit fails, FavoriteException is thrown through
 * rethrow even where the overriding signature does not declare it.
 */
package vod.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.ContentInfo;
import app.error.ErrorMessages;
import app.error.ServiceError;
import vod.favorite2.VodFavoriteList;

public class VodLocalFavoriteStore implements FavoriteStore {
    /**
     * The five fields below are set only by init; reset clears account and token again.
     */
    private Context context = null;
    private String account = "";
    private String clientId = "";
    private String token = "";
    private String[] appArgs = null;

    /**
     * Returns the first problem rather than throwing it, so isReady can turn it into false and the
     * other methods can throw it. Context is checked first, then account, then token.
     */
    private FavoriteException checkInit(){
        if (context == null) {
            Log.c("VodLocalFavorite", " checkHasInitException context is null ");
            return new FavoriteException("VodLocalFavorite context is null ");
        }
        if (account == null || account.equalsIgnoreCase("")) {
            Log.c("VodLocalFavorite", " checkHasInitException clientId is null ");
            return new FavoriteException("VodLocalFavorite clientId is null or empty string");
        }
        if (token == null || token.equalsIgnoreCase("")) {
            Log.c("VodLocalFavorite", " checkHasInitException token is null ");
            return new FavoriteException("VodLocalFavorite token is null or empty string");
        }
        return null;
    }

    /**
     * Returns null when serviceType, seriesId, title, category or assetType is null or empty, or
     * when kind is null. serviceType is only validated here and is not stored in the entry. A null
     * imageURL is stored as an empty string.
     */
    private ContentInfo buildFavorite(String serviceType, String seriesId, String title, String kind, String category, String assetType, String imageURL, long addTime){
        if(serviceType == null || serviceType.equalsIgnoreCase("")
                || seriesId == null || seriesId.equalsIgnoreCase("")
                || title == null || title.equalsIgnoreCase("")
                || kind == null || title.equalsIgnoreCase("")
                || category == null || category.equalsIgnoreCase("")
                || assetType == null || assetType.equalsIgnoreCase("")){
            return null;
        }


        if(imageURL == null){
            imageURL = "";
        }
        ContentInfo contentInfo = new ContentInfo();
        contentInfo.setSeriesId(seriesId);
        contentInfo.setTitle(title);
        contentInfo.setKind(kind);
        contentInfo.setCategory(category);
        contentInfo.setAssetType(assetType);
        contentInfo.setImageUrl(imageURL);
        contentInfo.setAddDate(addTime);
        return contentInfo;
    }

    /**
     * Falls back to an empty document when nothing is stored for the account. If building that
     * document fails, the raw value, null or empty, is returned unchanged.
     */
    private String readJson() {

        String jsonString = readRawJson();
        if (jsonString == null || jsonString.equalsIgnoreCase("")) {
            try {
                jsonString = createEmptyJson();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonString;
    }

    /**
     * Any read or parse failure yields an empty list. Because the next insert saves its list in
     * full, stored data that fails to parse is then replaced by the new entry alone.
     */
    private ArrayList<ContentInfo> loadList() {
        VodFavoriteList vodFavoriteList = new VodFavoriteList();
        try {
            vodFavoriteList.parseJson(readJson());
            return vodFavoriteList.getFavorites();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<ContentInfo>();
        }
    }

    /**
     * With no context or account this returns an empty string, which readJson turns into the empty
     * document. For account "abc" the key read is "account_abc".
     */
    private String readRawJson() {
        if (context == null) {
            return "";
        }
        if (account == null || account.equalsIgnoreCase("")) {
            return "";
        }

        SharedPreferences preferences = context.getSharedPreferences("local_vod_favorite", Context.MODE_PRIVATE);
        return preferences.getString("account_" + account , "");
    }

    /**
     * Writes the whole list as {"notepad_version":"2.9","data":[...]}, replacing whatever the
     * account key held. commit is synchronous and its result is returned. Only context and account
     * are checked here, not the token.
     */
    private boolean saveList(ArrayList<ContentInfo> list) {
        if (context == null) {
            return false;
        }
        if (account == null || account.equalsIgnoreCase("")) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences("local_vod_favorite", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();


        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("notepad_version","2.9");
            JSONArray jsonArray =new JSONArray();
            for( ContentInfo info : list){
                jsonArray.put(info.toJson());
            }

            jsonObject.put("data",jsonArray);
            editor.putString("account_" + account, jsonObject.toString());
            return editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void reset(){
        account = "";
        token = "";
    }

    @Override
    public void loadFavorites(FavoriteListCallback callback){
        FavoriteException checkException = checkInit();
        if(checkException != null){
            throw rethrow(checkException);
        }

        callback.onLoaded(loadList());
    }

    @Override
    public boolean isReady(){
        FavoriteException checkException = checkInit();
        if(checkException != null){
            return false;
        }
        return true;
    }

    @Override
    public void removeSeries(String seriesId, FavoriteCallback callback){
        if (callback == null) {
            return;
        }

        FavoriteException checkException = checkInit();
        if(checkException != null){
            throw rethrow(checkException);
        }

        ArrayList<ContentInfo> list = loadList();
        Iterator<ContentInfo> it = list.iterator();
        boolean removeFlag = false;
        // Every entry whose series id matches, ignoring case, is removed, not only the first.
        while (it.hasNext()) {
            ContentInfo info = it.next();
            if(info.getSeriesId().equalsIgnoreCase(seriesId)){
                Log.b("VodLocalFavorite", " remove seriesId = " + seriesId + ", success");
                removeFlag = true;
                it.remove();
            }
        }

        if(removeFlag){
            // onSuccess follows without checking what saveList returned.
            saveList(list);
            callback.onSuccess(seriesId);
        } else {
            callback.onError(new ServiceError(VodLocalFavoriteStore.class, 0, "vod favorite series id is not exit " , "ERR0x0001500"));
        }

    }

    @Override
    public boolean containsSeries(String seriesId){
        FavoriteException checkException = checkInit();
        if(checkException != null){
            throw rethrow(checkException);
        }

        // This runs after the init check, so an empty id on an uninitialized store still throws
        // rather than returning false.
        if (seriesId == null || seriesId.equalsIgnoreCase("")) {
            return false;
        }

        for (ContentInfo info : loadList()) {
            if(info.getSeriesId().equalsIgnoreCase(seriesId)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void init(Context context, String[] strAppArgs, String acnt, String clientId, String serviceAuth){
        this.context = context;
        this.appArgs = strAppArgs;
        this.account = acnt;
        this.clientId = clientId;
        this.token = serviceAuth;
    }

    @Override
    public void addSeries(String serviceType, String seriesId, String title, String kind, String category, String assetType, String imageURL, FavoriteCallback callback){

        if (callback == null) {
            return;
        }

        FavoriteException checkException = checkInit();
        if(checkException != null){
            throw rethrow(checkException);
        }

        // The kind argument is replaced by "0" before the entry is built.
        ContentInfo newFavorite = buildFavorite(serviceType , seriesId , title, "0", category, assetType, imageURL ,System.currentTimeMillis());
        if (newFavorite == null) {
            callback.onError(new ServiceError(VodLocalFavoriteStore.class, 0, ErrorMessages.dataAccessError, "ERR0x0000702"));
            return;
        }
        if (insertFavorite(newFavorite)) {
            callback.onSuccess(newFavorite.getSeriesId());
        } else {
            callback.onError(new ServiceError(VodLocalFavoriteStore.class, 0, String.format("vod add favorite %s fail ", seriesId), "ERR0x0001501"));
        }
    }

    /**
     * Stores the played entry of a series (its content type, season, episode and content id) as a
     * favorite, added now.
     */
    @Override
    public void addFavorite(String contentType, String seriesId, String season, String episode, String videoType, String groupId, String contentId, Callback callback){
        if (callback == null) {
            return;
        }
        FavoriteException checkException = checkInit();
        if(checkException != null){
            throw rethrow(checkException);
        }
        // Only seriesId is validated; the other fields are stored as given, null included.
        if (seriesId == null || seriesId.equalsIgnoreCase("")) {
            callback.onFail(new ServiceError(VodLocalFavoriteStore.class, 0, ErrorMessages.dataAccessError, "ERR0x0000702"));
            return;
        }
        ContentInfo newFavorite = new ContentInfo();
        newFavorite.setContentType(contentType);
        newFavorite.setSeriesId(seriesId);
        newFavorite.setSeason(season);
        newFavorite.setEpisode(episode);
        newFavorite.setVideoType(videoType);
        newFavorite.setGroupId(groupId);
        newFavorite.setContentId(contentId);
        newFavorite.setAddDate(System.currentTimeMillis());
        if (insertFavorite(newFavorite)) {
            callback.onSuccess(seriesId);
        } else {
            callback.onFail(new ServiceError(VodLocalFavoriteStore.class, 0, String.format("vod add favorite %s fail ", seriesId), "ERR0x0001501"));
        }
    }

    /**
     * Performs no init check of its own and depends on the guards in loadList and saveList, so
     * without a context or account the save returns false.
     */
    public boolean insertFavorite(ContentInfo inComing) {
        ArrayList<ContentInfo> list = loadList();
        if (list.isEmpty()) {
            list.add(inComing);
            return saveList(list);
        }


        // Keep at most 35 stored entries
        if (list.size() > 35) {
            list = new ArrayList<>(list.subList(0, 35));
        }

        Log.b("VodLocalFavorite", " add , local size = " + list.size());
        String seriesId = inComing.getSeriesId();
        ContentInfo existed = null;
        Iterator<ContentInfo> it = list.iterator();
        // Only the first matching entry that is older than the incoming one is removed. A match
        // with the same or a newer add time stays, so the same series can then appear twice.
        while (it.hasNext()) {
            ContentInfo local = it.next();
            if (local.getSeriesId().equalsIgnoreCase(seriesId)) {
                long localSaveTime = local.getAddDate();
                long inComingSaveTime = inComing.getAddDate();
                if (inComingSaveTime > localSaveTime) {
                    existed = local;
                    it.remove();
                    break;
                }
            }
        }
        // Item is older
        if (existed != null) {
            list.add(0, inComing);
        } else {
            list.add(0, inComing);
        }

        return saveList(list);

    }

    @Override
    public boolean isFilled(){
        FavoriteException checkException = checkInit();
        if(checkException != null){
            throw rethrow(checkException);
        }
        // Reports full at 35 entries, the same count the trim in insertFavorite keeps before
        // adding.
        return loadList().size() >= 35;
    }

    /**
     * Produces the same shape that saveList writes, with an empty data array, so loadList parses
     * it as an empty list.
     */
    public String createEmptyJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("notepad_version", "2.9");

        JSONArray dataArray = new JSONArray();
        jsonObject.put("data" , dataArray);

        String emptyJsonString = jsonObject.toString();
        Log.b("VodLocalFavorite", " createEmptyString, emptyJsonString = " + emptyJsonString);
        return emptyJsonString;
    }

    @Override
    public boolean remove(String seriesId) {

        FavoriteException checkException = checkInit();
        if(checkException != null){
            throw rethrow(checkException);
        }

        // Unlike removeSeries, this removes only the first match and returns the save result. It
        // returns false when nothing matches, including for a null seriesId.
        ArrayList<ContentInfo> oneList = loadList();
        Iterator<ContentInfo> it = oneList.iterator();

        while (it.hasNext()) {
            ContentInfo info = it.next();
            if(info.getSeriesId().equalsIgnoreCase(seriesId)){
                Log.b("VodLocalFavorite", " remove seriesId = " + seriesId + ", success");
                it.remove();
                return saveList(oneList);
            }
        }
        return false;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is inferred as RuntimeException at each call site, the compiler accepts the
        // throw. The cast is erased, so the original FavoriteException propagates unchanged, and
        // writing throw rethrow(...) tells the compiler the caller does not continue past it.
        throw (T) thrown;
    }

}

/*
 * Loads the menu and its video content once per start and signals the outcome with a local
 * broadcast on app.networkStatusAction. onStartCommand obtains the MAC address, either cached or
 * fetched asynchronously. onMacAddress uses it to deploy API URLs. configCallback stores the
 * service URLs and starts FetchThread, which calls getMenu and then getContent over JSON-RPC and
 * fills ApplicationHome.menuItems. A MAC error, a config failure or any fetch exception broadcasts
 * network_status false. Full success broadcasts true.
 */
package com.js.litv.hikids.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.js.litv.hikids.model.CategoryItem;
import com.js.litv.hikids.model.ContentItem;
import com.js.litv.hikids.util.JsonRpcClient;
import com.normedex.application.ApplicationHome;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.mac.MacAddressUtils;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.noauth.DeployApiUrl;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadJSONService extends Service  {

    // log 用
    private final String tag = "LiTVHikids(DownloadJSONService)";

    /* 下列参数为变数 */
    private ApplicationHome app = null;
    private LocalBroadcastManager localBroadcastManager = null;
    private JsonRpcClient rpcClient = null;

    /**
     * Runs after deployApiUrl. The blocking JSON-RPC calls are moved onto FetchThread rather than
     * run in this callback.
     */
    private DataCallback configCallback = new DataCallback() {

        @Override
        public void Success( DataObject callback) {
            final DeployApiUrl data = (DeployApiUrl)callback.getData();
            GetConfigNoAuth config = data.getConfigNoAuth;
            app.hikidsServiceUrl = config.getUrlByServiceName("hikids");
            app.picsServiceUrl = config.getUrlByServiceName("pics");
            new FetchThread().start();
        }

        @Override
        public void Fail( ServiceError callback) {
            final Intent intent = new Intent(app.networkStatusAction);
            intent.putExtra("network_status", false);
            localBroadcastManager.sendBroadcast(intent);
        }
    };

    /**
     * Only the asynchronous path from onStartCommand uses this listener, when no cached MAC
     * address is available.
     */
    private MacAddressUtils.MacCallback macListener = new MacAddressUtils.MacCallback() {
        @Override
        public void onMacReady(String macAddress, Map dataMap) {
            onMacAddress( macAddress);
        }
        @Override
        public void error(String errorMsg) {
            final Intent intent = new Intent(app.networkStatusAction);
            intent.putExtra("network_status", false);
            localBroadcastManager.sendBroadcast(intent);
        }
    };

    /**
     * Builds one menu node and recurses into Sublevel.list. getString and getJSONObject throw on
     * any missing key, so one incomplete item aborts the whole fetch and causes a false broadcast.
     * With extendedSchedule set, N2 to N4 become mandatory too. An empty list leaves the sub items
     * unset, which fetchContent checks with getSubItems() != null.
     */
    private CategoryItem parseCategoryItem(JSONObject jsonObject) throws JSONException {
        CategoryItem item = new CategoryItem();
        item.setTitle(jsonObject.getString("Title"));
        item.setBrowseMode(jsonObject.getString("BrowseMode"));
        final JSONObject jsonDescription = jsonObject.getJSONObject("Description");
        item.putDescription("Last", jsonDescription.getString("Last"));
        item.putDescription("Current", jsonDescription.getString("Current"));
        item.putDescription("Next", jsonDescription.getString("Next"));
        if(app.extendedSchedule) {
            item.putDescription("N2", jsonDescription.getString("N2"));
            item.putDescription("N3", jsonDescription.getString("N3"));
            item.putDescription("N4", jsonDescription.getString("N4"));
        }
        final JSONObject jsonStyle = jsonObject.getJSONObject("Style");
        item.setExpandImg(jsonStyle.getString("ExpandImg"));
        item.setFocusOutText(jsonStyle.getString("FocusOutText"));
        item.setFocusInText(jsonStyle.getString("FocusInText"));
        item.setFocusOutImg(jsonStyle.getString("FocusOutImg"));
        item.setFocusInImg(jsonStyle.getString("FocusInImg"));
        item.setClickAction(jsonObject.getString("ClickAction"));
        item.setParentId(jsonObject.getString("parentId"));
        item.setItemType(jsonObject.getString("ItemType"));
        final JSONObject jsonTopic = jsonObject.getJSONObject("Topic");
        item.putTopic("Last", jsonTopic.getString("Last"));
        item.putTopic("Current", jsonTopic.getString("Current"));
        item.putTopic("Next", jsonTopic.getString("Next"));
        if(app.extendedSchedule) {
            item.putTopic("N2", jsonTopic.getString("N2"));
            item.putTopic("N3", jsonTopic.getString("N3"));
            item.putTopic("N4", jsonTopic.getString("N4"));
        }
        item.setBanner(jsonObject.getString("Banner"));
        item.setCase(jsonObject.getString("Case"));
        item.setCaseValue(jsonObject.getString("CaseValue"));
        item.setQePlayCase(jsonObject.getString("QEPlayCase"));
        item.setQePlayCaseValue(jsonObject.getString("QEPlayCaseValue"));
        item.setPlayCase(jsonObject.getString("PlayCase"));
        item.setAdditionalPlayCase(jsonObject.getString("AdditionalPlayCase"));
        final JSONObject jsonSublevel = jsonObject.getJSONObject("Sublevel");
        final JSONArray arrayList = jsonSublevel.getJSONArray("list");
        if(arrayList.length() > 0) {
            ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
            for(int i = 0; i < arrayList.length(); i++) {
                items.add(parseCategoryItem(arrayList.getJSONObject(i)));
            }
            item.setSubItems(items);
        }
        return item;
    }

    private void fetchMenu() throws Exception {

        // The request body is {"jsonrpc":"2.0","id":1,"method":"getMenu","params":""}.
        final JSONObject request = new JSONObject();
        request.put("jsonrpc", "2.0");
        request.put("id", 1);
        request.put("method", "getMenu");
        request.put("params", "");

        final String response = rpcClient.call(app.hikidsServiceUrl, request);
        if(response == null) {
            // A null reply becomes an exception, so FetchThread's catch broadcasts false.
            throw new Exception();
        }
        else if(response != null) {

            JSONObject jsonObject = new JSONObject(response);
            final JSONObject jsonResult = jsonObject.getJSONObject("result");
            app.menuFocus = jsonResult.getInt("get_focus");
            final JSONArray jsonList = jsonResult.getJSONArray("list");
            // The list is cleared only after the reply has parsed this far. If a later item
            // throws, menuItems keeps the items added before it.
            app.menuItems.clear();
            for(int i = 0; i < jsonList.length(); i++) {
                CategoryItem item = parseCategoryItem(jsonList.getJSONObject(i));
                app.menuItems.add(item);
            }
        }
    }

    /**
     * The MAC address is stored on ApplicationHome before the deployer is initialised with it and
     * the project code.
     */
    private void onMacAddress( String macAddress) {
        Log.debug( tag, "LiTVHikids(DownloadJSONService) MacAddress = " + macAddress);
        app.macAddress = macAddress;

        final NoAuthUrlDeployer request = NoAuthUrlDeployer.getInstance();
        request.init( app.macAddress, DeviceIdentity.getProjectCode());
        request.deployApiUrl( configCallback);
    }

    /**
     * Contents are cleared first so that rerunning the fetch does not duplicate entries. In Play
     * mode an entry must match both key and value pairs and have Original equal to "1". In SeqPlay
     * mode it must match the first pair and have a non-empty Week. Other modes, including PlayCat,
     * get nothing here. Example: a Play item whose candidate has Original "0" is skipped even when
     * both pairs match.
     */
    private void attachPlayItems(JSONArray jsonList, CategoryItem categoryItem) throws JSONException {
        categoryItem.clearContents();
        for( int i = 0; i < jsonList.length(); i++) {
            final JSONObject jsonObject = jsonList.getJSONObject(i);
            final String browseMode = categoryItem.getBrowseMode();
            if(browseMode.equals("Play")) {
                if(jsonObject.getString(categoryItem.getMatchKey()).equals(categoryItem.getMatchValue()) && jsonObject.getString(categoryItem.getSecondMatchKey()).equals(categoryItem.getSecondMatchValue()) && jsonObject.getString("Original").equals("1")) {
                    categoryItem.addContent(parseVideoItem(jsonObject));
                }
            }
            else if(browseMode.equals("SeqPlay")) {
                if(jsonObject.getString(categoryItem.getMatchKey()).equals(categoryItem.getMatchValue())) {
                    if(!jsonObject.getString("Week").equals("")) {
                        categoryItem.addContent(parseVideoItem(jsonObject));
                    }
                }
            }
        }
    }

    /**
     * Only the first entry of Videos is used. An empty array leaves KValue, FileUrl and AssetId
     * unset instead of failing.
     */
    private ContentItem parseVideoItem(JSONObject jsonObject) throws JSONException {
        ContentItem item = new ContentItem();
        item.setWeek(jsonObject.getString("Week"));
        item.setDescription(jsonObject.getString("Description"));
        item.setType(jsonObject.getString("Type"));
        final JSONObject jsonStyle = jsonObject.getJSONObject("Style");
        item.setTitleMode(jsonStyle.getString("TitleMode"));
        item.setFocusOutText(jsonStyle.getString("FocusOutText"));
        item.setFocusInText(jsonStyle.getString("FocusInText"));
        item.setFocusInImg(jsonStyle.getString("FocusInImg"));
        item.setFocusOutImg(jsonStyle.getString("FocusOutImg"));
        item.setOffShelfDate(jsonObject.getString("OffShelfDate"));
        item.setOriginal(jsonObject.getString("Original"));
        item.setTitle(jsonObject.getString("Title"));
        item.setSubtype(jsonObject.getString("Subtype"));
        final JSONArray jsonArray = jsonObject.getJSONArray("Videos");
        if(jsonArray.length() > 0) {
            final JSONObject videoObject = jsonArray.getJSONObject(0);
            item.setKValue(videoObject.getString("KValue"));
            item.setFileUrl(videoObject.getString("FileUrl"));
            item.setAssetId(videoObject.getString("AssetId"));
        }
        item.setImage(jsonObject.getString("Image"));
        return item;
    }

    /**
     * Needs fetchMenu to have filled menuItems. Content is matched against root items and their
     * direct sub items only; deeper levels get none.
     */
    private void fetchContent() throws Exception {

        final JSONObject request = new JSONObject();
        request.put("jsonrpc", "2.0");
        request.put("id", 1);
        request.put("method", "getContent");
        request.put("params", "");

        final String response = rpcClient.call(app.hikidsServiceUrl, request);
        if(response == null) {
            throw new Exception();
        }
        else if(response != null) {
            JSONObject jsonObject = new JSONObject(response);
            final JSONArray jsonList = jsonObject.getJSONArray("result");
            for(int i = 0; i < app.menuItems.size(); i++) {
                // Root Level Items
                final CategoryItem categoryItem = app.menuItems.get(i);
                attachPlayItems(jsonList, categoryItem);
                // Category Level Items
                if(categoryItem.getSubItems() != null) {
                    final ArrayList<CategoryItem> categoryItems = categoryItem.getSubItems();
                    for(int j = 0; j < categoryItems.size(); j++) {
                        attachPlayItems(jsonList, categoryItems.get(j));
                    }
                }
            }
            // PlayCat items collect the first content of each of their sub items
            for(int i = 0; i < app.menuItems.size(); i++) {
                final CategoryItem playCatItem = app.menuItems.get(i);
                if(playCatItem.getBrowseMode().equals("PlayCat") && playCatItem.getSubItems() != null) {
                    final ArrayList<CategoryItem> subItems = playCatItem.getSubItems();
                    for(int j = 0; j < subItems.size(); j++) {
                        // PlayCat Level Items
                        final ArrayList<ContentItem> tmp = subItems.get(j).getContents();
                        if(tmp != null) {
                            if(tmp.size() > 0) {
                                playCatItem.addContent(tmp.get(0));
                            }
                        }
                    }
                }
            }
        }
    }

    /************************************************************************************************
     * Thread variable
     * **********************************************************************************************/

    private class FetchThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // The menu must be loaded before the content, since fetchContent attaches entries
                // to the items fetchMenu created.
                fetchMenu();
                fetchContent();

                final Intent intent = new Intent(app.networkStatusAction);
                intent.putExtra("network_status", true);
                localBroadcastManager.sendBroadcast(intent);
            }
            catch(Exception e) {
                e.printStackTrace();

                final Intent intent = new Intent(app.networkStatusAction);
                intent.putExtra("network_status", false);
                localBroadcastManager.sendBroadcast(intent);
            }
        }
    }

    /************************************************************************************************
     * Service function variable
     * **********************************************************************************************/

    @Override
    public IBinder onBind( Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * All fields are set up here rather than in onCreate, and again on every start. rpcClient is
     * created before onMacAddress can lead to FetchThread using it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        app = (ApplicationHome)getApplicationContext();
        localBroadcastManager = LocalBroadcastManager.getInstance( getApplicationContext());
        final MacAddressUtils getMacAddress = MacAddressUtils.getDefaultInstanceNamed( DeviceIdentity.getProjectCode());
        final String macAddress = getMacAddress.getMacValue();
        rpcClient = new JsonRpcClient( app);
        // A null or empty cached value triggers an asynchronous fetch that continues through
        // macListener.
        if( macAddress == null || macAddress.equals("")) {
            getMacAddress.fetchMac( this, macListener);
        }
        else {
            if( macAddress != null && !macAddress.equals(""))
                onMacAddress( macAddress);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

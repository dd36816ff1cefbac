/*
 * Entry screen for the video-on-demand section. It sets the layout, initializes VodController with
 * the stage and progress bar, and checks the server. After a successful check it initializes
 * ServiceHandler and loads initial data; on success or failure, initVodData then rebuilds the
 * menus and routes the intent. An intent with neither content_type nor "intent_extra_data_key"
 * goes to the main menu and the activity finishes. Other intents first compare data versions,
 * clearing all cached data on a mismatch, and are then handed to VodController.
 */
package com.js.litv.vod.face;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.js.litv.home.R;
import com.js.litv.purchase.data.ServiceHandler;
import com.js.litv.vod.VodController;
import com.js.litv.vod.helper.VodLifecycleHelper;
import com.normedex.home.util.ContextHolder;
import com.normedex.server.ServerChecker;
import com.normedex.lib.common.display.ScreenUtil;
import com.normedex.lib.common.error.ErrorInfo;
import com.normedex.lib.common.navigation.HomeNavigator;
import com.normedex.lib.core.ActivityHolder;
import com.normedex.lib.util.Logger;
import com.normedex.lib.util.device.DeviceInfo;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetDataVersion;
import com.normedex.lib.data.ccc.vod.object.DataVersion;
import com.normedex.lib.data.ConfigManager;
import com.normedex.lib.data.DataManager;
import com.normedex.lib.data.DataResult;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.view.base.BaseActivity;
import com.normedex.lib.vod.common.VodEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

public class Home extends BaseActivity {
    /**
     * Last known version per data type. It is static so it outlives this activity, and later
     * launches compare against it.
     */
    public static HashMap<String, String> dataVersions = null;
    private Context context = null;
    private ProgressBar progressBar = null;
    private RelativeLayout stage = null;
    private int pendingCount = 0;
    /**
     * Both outcomes take the same path, so a failed initial load still builds the menus and routes
     * the intent.
     */
    private DataCallback loadCallback = new DataCallback() {
        @Override
        public void Success(DataResult result) {
            Home.this.initVodData();
        }

        @Override
        public void Fail(ErrorInfo error) {
            Home.this.initVodData();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Layout type 0 gets the first layout; any other value gets the v2 layout.
        if (ScreenUtil.getLayoutType(this) == 0) {
            setContentView(R.layout.vod_activity_home);
        }
        else {
            ScreenUtil.getLayoutType(this);
            setContentView(R.layout.vod_activity_home_v2);
        }

        context = this;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        stage = (RelativeLayout) findViewById(R.id.vod_home_stage);
        VodEnvironment.getInstance().init(context);

        // VodController is given the stage and progress bar before showLoading and every later
        // call that goes through it.
        VodController.getInstance().init(this, stage, progressBar);
        VodController.getInstance().showLoading();

        ConfigManager.getInstance().init(ContextHolder.getContext());
        ActivityHolder.getInstance().setActivity(this);
        checkServer();

        Logger.i("Vod", "Vod onCreate()");
    }

    /**
     * On success, ServiceHandler is set up with the no-auth config and the device id before
     * initial data loads. On failure, the HTTP code and message become an ErrorInfo shown through
     * VodController.
     */
    private void checkServer() {
        ServerChecker.getInstance().checkServer(this, new ServerChecker.Callback() {
            @Override
            public void onSuccess() {
                Logger.d("Vod", "Vod KenTrace checkServer success ");
                String token = DeviceInfo.getInstance(ContextHolder.getContext()).getDeviceId();
                GetConfigNoAuth getConfigNoAuth = ConfigManager.getInstance().getConfigNoAuth();
                ServiceHandler.getInstance().init(null, getConfigNoAuth, token);

                VodController.getInstance().loadInitialData(loadCallback);
            }

            @Override
            public void onFail(String httpCode, String errorMessage) {
                Logger.e("Vod", "Vod KenTrace checkServer fail ");
                ErrorInfo error = new ErrorInfo(Home.class, 0, errorMessage, httpCode);
                VodController.getInstance().showErrorDialog(true, "系統異常", error);
            }
        });
    }

    /**
     * Menus are built and old pages cleared before routing, with loading shown while the data
     * version is fetched.
     */
    private void initVodData() {
        VodController.getInstance().initMenus();

        VodController.getInstance().clearPages();

        VodController.getInstance().showLoading();
        startRouting();
    }

    /**
     * Returns null when there is no intent or the key is absent.
     */
    private String getIntentExtra(String key) {
        Intent intent = getIntent();
        if (intent != null)
            return intent.getStringExtra(key);
        return null;
    }

    private void startRouting() {
        routeByExtras();
    }

    /**
     * For example, a content_type of "movie" leads to a version check for that type. An empty
     * content_type without the extra opens the main menu with a marker and closes this screen.
     */
    private void routeByExtras() {
        Logger.i("Vod", "checkExtra ");
        final Intent localIntent = getIntent();
        final String contentType = localIntent.getStringExtra("content_type");
        final boolean isHasGooglePlayExtras = localIntent.hasExtra("intent_extra_data_key");
        Logger.d("Vod", "Vod hasGooglePlay bundle : " + isHasGooglePlayExtras);
        if ((contentType == null || contentType.equals("")) && !isHasGooglePlayExtras) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_key_vod_request_main_menu", "vod");
            HomeNavigator.openMainMenu(this, bundle);
            finish();
            return;
        }

        final DataCallback versionCallback = new DataCallback() {
            @Override
            public void Success(DataResult result) {
                Logger.i("Vod", "getDataVersion Success");
                ArrayList<DataVersion> itemDataList = ((GetDataVersion) result.getData()).result;

                if (Home.dataVersions == null) {
                    Home.dataVersions = new HashMap<String, String>();
                }

                // Clear cached data whenever the server reports a newer version
                for (DataVersion itemData : itemDataList) {
                    Logger.i("Vod", "Vod dataType " + itemData.data_type + ", Version : " + itemData.version);
                    String memVersion = Home.dataVersions.get(itemData.data_type);

                    // The first time a data type is seen, its version is stored without clearing
                    // anything.
                    if (memVersion == null) {
                        Home.dataVersions.put(itemData.data_type, itemData.version);
                        continue;
                    }

                    // Any mismatch clears every data cache, not just this type's. For example, a
                    // stored "3" against a server "4" clears the caches and stores "4".
                    if (!memVersion.equals(itemData.version)) {
                        Logger.e("Vod", "Vod detect version is not match, clearAllDataCache !!");
                        Logger.e("Vod", "Vod memory version : " + memVersion);
                        Logger.e("Vod", "Vod server version : " + itemData.version);
                        DataManager.getInstance().clearAllDataCache();
                        Home.dataVersions.put(itemData.data_type, itemData.version);
                        System.gc();
                    }
                }

                VodController.getInstance().handleIntent(localIntent);
            }

            @Override
            public void Fail(ErrorInfo error) {
                Logger.e("Vod", "Vod check data version fail !!");
                VodController.getInstance().handleIntent(localIntent);
            }
        };
        VodController.getInstance().showLoading();
        Logger.i("Vod", "getDataVersion ");
        // contentType may be null or empty here when only the other extra is present.
        DataManager.getInstance().getDataVersion(contentType, "", versionCallback);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (VodController.getInstance().handleKeyEvent(keyEvent)) {
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    protected void onActivityResult(int i, int i2, Intent intent) {
        Logger.i("Vod", "Vod onActivityResult: " + i + ", " + i2);
        super.onActivityResult(i, i2, intent);
        VodController.getInstance().handleActivityResult(i, i2, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i("Vod", "Vod onNewIntent()");
        setIntent(intent);
        VodController.getInstance().resetPages();
        VodController.getInstance().showLoading();
        checkServer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.i("Vod", "Vod onStart()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.i("Vod", "Vod onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i("Vod", "Vod onResume()");
        overridePendingTransition(0, 0);

        try {
            getIntent().getStringExtra("content_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i("Vod", "Vod onStop()");
        VodLifecycleHelper.onLeave(this);

        if (isFinishing() && (!VodController.getInstance().hasVisiblePage())) {
            VodController.getInstance().clearPages();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i("Vod", "Vod onPause()");
        if ("true".equalsIgnoreCase(this.getIntentExtra("fromSearch"))) {
            return;
        }

        VodLifecycleHelper.onLeave(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i("Vod", "Vod onDestroy()");
    }
}

/*
 * Runs a full-screen, landscape setup screen whose centre shows one of five pages (system info,
 * vendor login, local testing, factory reset, purchase), picked from a side menu. onCreate sets up
 * the window and binds the pages, then starts an asynchronous MAC lookup. The MAC result becomes
 * vendorId and triggers a no-auth config request; noAuthCallback then stores serviceType and
 * serverUrl and only afterwards builds the menu. Focusing or clicking a menu item hides every page
 * but one and links D-pad focus between the menu button and that page. The vendor login page reads
 * the shared vendorId, serverUrl and vendorHelper whenever it is re-bound.
 */
package com.normedex.home.oobe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.intent.IntentLauncher;
import app.mac.MacAddressUtils;
import app.oobe.OobeDataHandler;
import app.oobe2.FactoryResetPage;
import app.oobe2.GotoPurchasePage;
import app.oobe2.LocalTestingPage;
import app.oobe2.SystemInfoPage;
import app.oobe2.VendorLoginView;

import com.js.litv.home.R;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.hsi.object.MainMenu;
import com.normedex.lib.data.hsi.object.MainMenuColorKeys;
import com.normedex.lib.data.noauth.DeployApiUrl;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog2;
import com.normedex.lib.view.PagedMenuView;
import com.normedex.lib.view.RcuStatusPanel;
import com.loopj.android.image.SmartImageView;

import display.DisplayActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Vendor setup screen with system info, vendor login, purchase and factory reset pages.
 */
public class VendorLoginActivity extends display.DisplayActivity {
    private SystemInfoPage systemInfoView = null;
    private VendorLoginView vendorLoginView = null;
    private FactoryResetPage factoryResetView = null;
    private LocalTestingPage localTestingView = null;
    private GotoPurchasePage purchaseView = null;
    private RcuStatusPanel backgroundView;
    private Context context;

    private RelativeLayout centerLayout;
    private OobeDataHandler vendorHelper;
    private ProgressBar progressBar = null;
    private MainMenu mainMenuData = null;
    private MainMenuColorKeys menuColorKeys = null;
    private PagedMenuView mainMenu;
    private Boolean initialized = false;
    private int screenWidth;
    private int screenHeight;
    private float scale;
    private int sdkVersion;
    private float densityDpi;
    private boolean is1080pDisplay = false;
    /**
     * Raw list filled by buildMenuItems and handed to PagedMenuView, which displays its contents;
     * it stays empty until the no-auth config arrives.
     */
    List menuItems = new ArrayList();
    private static final String TAG = "VendorLoginActivity";
    private View mainMenuView = null;
    private SmartImageView mainImage;
    /**
     * Default id used until the MAC lookup replaces it; fetchVendorId resets it to this same value
     * before each lookup.
     */
    private String vendorId = "001122334455";
    private String serviceType = "P";
    /**
     * Stays empty until noAuthCallback succeeds, so any vendor binding done before then receives
     * an empty server URL.
     */
    private String serverUrl = "";
    private final String placeholder = "";
    /**
     * Second stage of startup, after fetchVendorId: handles the response to the deployApiUrl
     * request. Failures are only logged, so the menu is never built and the screen shows no menu.
     */
    private final DataCallback noAuthCallback = new DataCallback() {
        @Override
        public void Fail(ServiceError serviceError) {
            Log.e(TAG, " get no auth fail : " + serviceError);
        }

        @Override
        public void Success(DataObject dataObject) {
            // Only a DeployApiUrl payload is acted on; a result carrying any other data class is
            // ignored without an error.
            if (dataObject.getDataClass() == DeployApiUrl.class) {
                DeployApiUrl deployApiUrl = (DeployApiUrl) dataObject.getData();
                GetConfigNoAuth getConfigNoAuth = deployApiUrl.getConfigNoAuth;
                serviceType = getConfigNoAuth.serviceId;
                // For service "S" the tip text gets a "-S" suffix. Any existing "-S" is removed
                // before appending, so a repeated callback leaves one suffix: "ABC-S" becomes
                // "ABC", then "ABC-S" again.
                if (serviceType.equalsIgnoreCase("S") || serviceType.equalsIgnoreCase("s")) {
                    String serviceTypeText = backgroundView.getTipView().getText().toString();
                    serviceTypeText = serviceTypeText.replace("-S","");
                    serviceTypeText = serviceTypeText + "-S";
                    backgroundView.setTip(serviceTypeText);
                }
                serverUrl = getConfigNoAuth.getUrlByServiceName("acg_servers");
                // The menu is built only at this point, so it appears only after the config has
                // arrived.
                showMainMenu();
            }
        }
    };

    /**
     * Focus and click run different actions for the same code. Focusing an item previews its page,
     * and for code 4 does nothing. Clicking code 2 leaves for purchase, code 3 asks before a
     * factory reset, and code 4 asks before leaving.
     */
    private final PagedMenuView.MenuListener menuListener = new PagedMenuView.MenuListener() {


        @Override
        public void onMenuClicked(View clickedView) {
            Object objectTag = clickedView.getTag();
            // Views without a MenuItem tag are ignored, so clicks on other views in the menu do
            // nothing.
            if (objectTag == null) return;
            if (objectTag instanceof PagedMenuView.MenuItem == false) return;
            int code = ((PagedMenuView.MenuItem) clickedView.getTag()).code;
            // The selection is cleared first, so only the clicked code stays highlighted.
            mainMenu.clearSelection();
            mainMenu.selectButton(code, true);

            switch (code) {
                case 9:
                    actionLocalTesting();
                    break;
                case 0:
                    actionSystemInfo();
                    break;
                case 3:
                    confirmFactoryReset();
                    break;
                case 1:
                    actionVerifiedVendor();
                    break;
                case 2:
                    exitApp();
                    break;
                case 4:
                    confirmExit();
                    break;
            }
        }

        @Override
        public void onFocusChanged(View view, boolean hasFocus) {
            if (hasFocus) {
                Object tag = view.getTag();
                if (tag == null) return;
                if (tag instanceof PagedMenuView.MenuItem == false) return;
                int code = ((PagedMenuView.MenuItem) view.getTag()).code;

                switch (code) {
                    case 0:
                        actionSystemInfo();
                        break;
                    case 1:
                        actionVerifiedVendor();
                        break;
                    case 2:
                        actionCallPurchase();
                        break;
                    case 4:
                        actionNothing();
                        break;
                    case 3:
                        actionFactoryReset();
                        break;
                    case 9:
                        actionLocalTesting();
                        break;
                    default:
                        break;
                }

            }
        }

        @Override
        public void onKeyPressed(View v, int keyCode, KeyEvent event) {

        }
    };

    private void initMainMenu() {
        if (mainMenu == null) {
            mainMenuView = findViewById(R.id.main_menu);
            mainMenuView.setVisibility(View.VISIBLE);
            mainMenu = new PagedMenuView(context, mainMenuView, menuItems, false);
            mainMenu.setMenuListener(menuListener);
            mainMenu.setSelectOnFocus(true);
            mainMenu.focusFirstSelected(true);
        } else {
            mainMenu.setItems(menuItems);
        }


    }

    /**
     * All five page actions follow the same pattern. Hide the other pages, then point the page's
     * left focus at the selected menu button and the button's right focus at the page's focused
     * view, so D-pad left/right moves between them.
     */
    private void actionCallPurchase() {
        Log.e(TAG, "doAction_CallPurchase");
        systemInfoView.setVisibility(View.GONE);
        vendorLoginView.setVisibility(View.GONE);
        localTestingView.setVisibility(View.GONE);
        factoryResetView.setVisibility(View.GONE);
        purchaseView.setVisibility(View.VISIBLE);
        // set focus
        try {
            // get menu item
            View leftBtn = mainMenu.getSelectedButton();
            purchaseView.setNextFocusLeft(leftBtn.getId());
            View rightBtn = purchaseView.getFocusedView();
            // The right link is set only when the page has a focused view. Otherwise the button
            // keeps whatever right-focus target it already had.
            if (rightBtn != null) {
                leftBtn.setNextFocusRightId(rightBtn.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void actionNothing() {
        //Undefined
    }

    private void actionFactoryReset() {
        Log.e(TAG, "doAction_FactoryReset");
        systemInfoView.setVisibility(View.GONE);
        vendorLoginView.setVisibility(View.GONE);
        localTestingView.setVisibility(View.GONE);
        factoryResetView.setVisibility(View.VISIBLE);
        purchaseView.setVisibility(View.GONE);
        // set focus
        try {
            // get menu item
            View leftBtn = mainMenu.getSelectedButton();
            factoryResetView.setNextFocusLeft(leftBtn.getId());
            View rightBtn = factoryResetView.getFocusedView();
            if (rightBtn != null) {
                leftBtn.setNextFocusRightId(rightBtn.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void actionLocalTesting() {
        Log.e(TAG, "doAction_LocalTesting");
        systemInfoView.setVisibility(View.GONE);
        vendorLoginView.setVisibility(View.GONE);
        localTestingView.setVisibility(View.VISIBLE);
        factoryResetView.setVisibility(View.GONE);
        purchaseView.setVisibility(View.GONE);
        // set focus
        try {
            // get menu item
            View leftBtn = mainMenu.getSelectedButton();
            localTestingView.setNextFocusLeft(leftBtn.getId());
            View rightBtn = localTestingView.getFocusedView();
            if (rightBtn != null) {
                leftBtn.setNextFocusRightId(rightBtn.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionVerifiedVendor() {
        Log.e(TAG, "doAction_VerifiedVendor");
        systemInfoView.setVisibility(View.GONE);
        vendorLoginView.setVisibility(View.VISIBLE);
        localTestingView.setVisibility(View.GONE);
        factoryResetView.setVisibility(View.GONE);
        purchaseView.setVisibility(View.GONE);
        // The vendor login page is re-bound each time it is shown, so it gets the latest serverUrl
        // and the MAC-based vendorId.
        vendorLoginView.bindVendorAndVerify(vendorHelper, serverUrl, vendorId);
        // set focus
        try {
            // get menu item
            View leftBtn = mainMenu.getSelectedButton();
            vendorLoginView.setNextFocusLeft(leftBtn.getId());
            View rightBtn = vendorLoginView.getFocusedView();
            // Unlike the other pages, this one always gets a right-focus link, falling back to the
            // vendor id field when nothing inside the page holds focus.
            if (rightBtn == null) {
                // if no view get focus, we choose a View to get it.
                rightBtn = vendorLoginView.getVendorIdField();
            }
            leftBtn.setNextFocusRightId(rightBtn.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionSystemInfo() {
        Log.e(TAG, "doAction_SystemInfo");
        systemInfoView.setVisibility(View.VISIBLE);
        vendorLoginView.setVisibility(View.GONE);
        localTestingView.setVisibility(View.GONE);
        factoryResetView.setVisibility(View.GONE);
        purchaseView.setVisibility(View.GONE);

        // The login page is also re-bound while hidden, so its data tracks the current vendorId
        // and serverUrl while the system info page is up.
        if (vendorLoginView != null)
            vendorLoginView.bindVendorAndVerify(vendorHelper, serverUrl, vendorId);
    }

    /**
     * Must run after setContentView, because every findViewById here looks up views in that
     * layout. Each page object wraps its root view; the action methods then only toggle their
     * visibility.
     */
    private void bindViews() {
        centerLayout = (RelativeLayout) findViewById(R.id.centerLayout);
        mainImage = (SmartImageView) findViewById(R.id.img_main);

        View systemInfoRootView = findViewById(R.id.oobe_system_info_view);
        systemInfoView = new SystemInfoPage(context, systemInfoRootView);

        View vendorLoginRootView = findViewById(R.id.oobe_vendor_login_view);
        vendorLoginView = new VendorLoginView(context, vendorLoginRootView);

        View localTestingRootView = findViewById(R.id.oobe_local_testing);
        localTestingView = new LocalTestingPage(context, localTestingRootView);

        View restInfoRootView = findViewById(R.id.oobe_factory_reset);
        factoryResetView = new FactoryResetPage(context, restInfoRootView);

        View gotoPurchaseRootView = findViewById(R.id.oobe_goto_purchase);
        purchaseView = new GotoPurchasePage(context, gotoPurchaseRootView);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard on the window so it does not cover the pages when the screen
        // opens.
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Runs before setContentView because Android only accepts requestWindowFeature before the
     * content view is set.
     */
    private void initDisplay() {
        Log.e(TAG, "init");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        densityDpi = dm.densityDpi;
        scale = getResources().getDisplayMetrics().density;
        Log.e(TAG, "densityDpi:" + densityDpi + ",scale:" + scale);
        Log.e(TAG, "xdpi:" + dm.xdpi + ",ydpi:" + dm.ydpi);


        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.e(TAG, "x:" + screenWidth + ",y:" + screenHeight);

        // Converts pixels to density-independent units for the log, for example 1920 px at scale 2
        // gives 960 dp.
        float x = screenWidth / scale;
        float y = screenHeight / scale;
        Log.e(TAG, "xDP:" + x + ",yDP:" + y);

        sdkVersion = Build.VERSION.SDK_INT;

        // Only an exact 1920x1080 screen at density scale 2 counts as 1080p; any other size or
        // scale sets the flag to false.
        if (scale == 2 && screenWidth == 1920 && screenHeight == 1080)
            is1080pDisplay = true;
        else
            is1080pDisplay = false;

    }

    /**
     * First stage of the startup chain. The MAC lookup reports back asynchronously, and only its
     * success path sends the config request that leads to the menu. On error the message is only
     * logged, so no config is requested and the menu never appears.
     */
    private void fetchVendorId() {
        vendorId = "001122334455";
        MacAddressUtils macTool = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode());
        macTool.fetchMac(context, new MacAddressUtils.MacCallback() {
            @Override
            public void onMacReady(String macField, Map macMap) {
                vendorId = macField;
                Log.e(TAG, macField);

                // The deployer is initialised with the fresh vendorId and project code before
                // deployApiUrl is called, so the request uses the real MAC value.
                NoAuthUrlDeployer.getInstance().init(vendorId, DeviceIdentity.getProjectCode());
                NoAuthUrlDeployer.getInstance().deployApiUrl(noAuthCallback);
            }

            @Override
            public void error(String errorMsg) {
                Log.c(TAG, errorMsg);
            }
        });
    }

    private void showMainMenu() {
        buildMenuItems();

        initMainMenu();
    }

    private void openPrivacySettings() {
        Intent intent;
        intent = new Intent(android.provider.Settings.ACTION_PRIVACY_SETTINGS);
        startActivityForResult(intent, 0);
    }

    /**
     * Reached by clicking code 2: opens the purchase screen with no extra data, then closes this
     * setup screen.
     */
    private void exitApp() {
        IntentLauncher.openPurchase(this, null);
        finish();
    }

    private void buildMenuItems() {
        PagedMenuView util = new PagedMenuView();
        // Clearing first keeps the list from doubling if the config callback runs more than once;
        // initMainMenu then reuses the existing menu and only swaps its items.
        menuItems.clear();
        menuItems.add(util.new MenuItem("系統資訊", 0));
        menuItems.add(util.new MenuItem("裝機設定", 1));
        menuItems.add(util.new MenuItem("購買專區", 2));
        menuItems.add(util.new MenuItem("系統重置", 3));
        menuItems.add(util.new MenuItem("回到首頁", 4));
    }

    /**
     * Only the tip area of the background panel stays visible; the RCU and info sections are
     * hidden. noAuthCallback later edits that tip.
     */
    private void initBackground() {
        backgroundView = new RcuStatusPanel(context, findViewById(R.id.litv_bg));
        backgroundView.setRcuVisibility(View.INVISIBLE);
        backgroundView.setInfoVisibility(View.INVISIBLE);
    }

    private void confirmExit() {
        final MessageDialog2 dialog = new MessageDialog2(context);
        dialog.setTitleText("請問是否要離開此頁面");
        dialog.setCancelable(true);
        dialog.setFirstButton("確認離開", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.setSecondButton("繼續設定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirming does not reset anything here. It opens the system privacy settings screen with
     * request code 0, where the user starts the reset.
     */
    private void confirmFactoryReset() {
        final MessageDialog2 dialog = new MessageDialog2(context);
        dialog.setTitleText("恢復原廠設定");
        dialog.setMessageText("" +
                "按 \"確定\" 後，畫面將跳轉到 \"備份與重設\" 頁面\n" +
                "點選 \"恢復原廠設定\" 以清除設備上所有資料。\n" +
                "\n" +
                "注意 : \"恢復原廠設定\" 不會清除租賃機綁定設置\n" +
                "如需還原為一般市售機方案，請聯絡Acme工程人員。");
        dialog.setSecondButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setFirstButton("確定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openPrivacySettings();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        initDisplay();
        setContentView(R.layout.activity_vendor_login);

        // Must be assigned before bindViews, initBackground and fetchVendorId, because they pass
        // context to the page objects, the panel and the MAC lookup.
        context = this;
        bindViews();
        initBackground();
        // get vendor id
        fetchVendorId();

        // Created after the MAC lookup starts; the menu actions pass it to the vendor login page
        // when binding.
        vendorHelper = new OobeDataHandler(context);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the progress bar is visible every key is consumed, so no navigation or exit can
        // start during that work.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // the menu is only built once the no-auth config has arrived
                if (mainMenuView != null && mainMenuView.findFocus() == null) {
                    View menuItem = mainMenu.getSelectedButton();
                    if (menuItem != null) {
                        menuItem.requestFocus();
                        return true;
                    }
                }
                confirmExit();
                return true;

        }
        // Keys other than Back and Escape fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

}

/*
 * Startup activity that opens Home only after two independent signals have both arrived. A login
 * result comes back through onActivityResult and sets loginReady. A network-status broadcast from
 * DownloadJSONService arrives on networkReceiver and sets networkReady. Each path calls
 * tryEnterHome. Whichever signal comes second builds the menu from ApplicationHome's menuFocus and
 * menuItems, starts Home and finishes. A login error or a false network status shows a dialog
 * whose confirm button closes the activity. The receiver must be registered before the service
 * starts.
 */
package com.js.litv.hikids.face;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;

import com.js.litv.hikids.model.MenuBtnList;
import com.js.litv.hikids.service.DownloadJSONService;
import com.js.litv.hikids.util.JsonRpcClient;
import com.js.litv.home.R;
import com.normedex.application.ApplicationHome;
import com.normedex.lib.data.account.object.LoginResult;
import com.normedex.lib.view.MessageDialog;

import app.intent.LoginIntents;
import display.DisplayActivity;

public class InitHome extends DisplayActivity {

    // log 用
    private final String tag = "LiTVHikids(InitHome);";

    /* 下列參數為變數 */
    private ApplicationHome app = null;
    /**
     * Obtained in onCreate. It is used both to register networkReceiver and to unregister it in
     * releaseAndFinish and onDestroy.
     */
    private LocalBroadcastManager localBroadcastManager = null;
    private JsonRpcClient rpcClient = null;

    /**
     * The two flags are set independently by the login path and the broadcast path. tryEnterHome
     * needs both true and then resets both to false.
     */
    private boolean loginReady = false;
    private boolean networkReady = false;
    private MessageDialog loadingDialog = null;

    /* 下列參數為物件 */

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * The receiver is unregistered before finishing, so a late network broadcast cannot call
     * tryEnterHome again after Home has been started.
     */
    private void releaseAndFinish() {

        localBroadcastManager.unregisterReceiver(networkReceiver);

        finish();
    }

    /**
     * Any target URI in the result is opened first, whatever the result code. Only codes 768 and
     * 769 mark login as ready. Code 770 shows the error dialog, 774 closes the activity, and any
     * other code returns without touching loginReady, so Home is not reached on that path.
     */
    private void handleLoginResult( final int requestCode, final int resultCode, final Intent intent) {
        if(intent != null) {
            String uri = intent.getStringExtra("result_extra_key_response_intent_target_uri");
            if(uri != null && !uri.equalsIgnoreCase("")) {
                openUri(uri);
            }
        }
        // 768: logged in, 769: no account, 770: error, 774: close the app
        if(resultCode == 768) {
            // If the 768 result carries no LoginResult or no account, the previously stored
            // app.account is kept unchanged.
            if (intent != null) {
                if (intent.getExtras() != null ) {
                    final LoginResult loginResult = (LoginResult)intent.getSerializableExtra("result_extra_key_response_login_result_object");
                    if(loginResult != null){
                        if(loginResult.account != null){
                            // update account
                            app.account = loginResult.account;
                        }
                    }
                }
            }
        }
        else if(resultCode == 769){
            app.account = null;
        }
        else if(resultCode == 770){
            app.account = null;
            showNetworkError();
            return;
        }
        else if(resultCode == 774){
            releaseAndFinish();
            return;
        }
        else {
            return;
        }

        loginReady = true;
        tryEnterHome();
    }

    /**
     * Example: login arrives first, so loginReady is true and networkReady false and nothing
     * happens. When the true broadcast arrives later, both flags are true and Home starts.
     */
    private void tryEnterHome() {
        if(loginReady && networkReady) {

            // Both flags are cleared before Home is started, so a second call in the same state
            // cannot launch Home twice.
            loginReady = false;
            networkReady = false;

            // The menu is read from ApplicationHome after DownloadJSONService has filled menuFocus
            // and menuItems.
            final MenuBtnList menuBtnList = new MenuBtnList();
            menuBtnList.setFocus(app.menuFocus);
            menuBtnList.setItems(app.menuItems);

            final Intent intent = new Intent( this, Home.class);
            intent.putExtra("menu_btn_list", menuBtnList);

            startActivity( intent);

            releaseAndFinish();
        }
    }

    /**
     * The same loadingDialog instance is reused for every error. Confirming dismisses it and then
     * closes the activity.
     */
    private void showNetworkError(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.setContentText(getResources().getString(R.string.network_not_available));
                loadingDialog.setFirstButton(getResources().getString(R.string.hkd_btn_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.dismiss();
                        releaseAndFinish();
                    }
                });
                loadingDialog.show();
            }
        });
    }

    /**
     * A malformed URI or an intent with no matching activity is caught and only printed, so a bad
     * target never stops login handling.
     */
    private void openUri(String uri) {
        try {
            Uri uri_ = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri_);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent) {
        super.onActivityResult( requestCode, resultCode, intent);
        // Login request codes are excluded here because handleLoginResult opens the URI itself;
        // this way the URI is opened only once per result.
        if(intent != null && requestCode != 514 && requestCode != 515 && requestCode != 516 && requestCode != 517 && requestCode != 518) {
            String uri = intent.getStringExtra("result_extra_key_response_intent_target_uri");
            if(uri != null && !uri.equalsIgnoreCase("")) {
                openUri(uri);
            }
        }

        // login request codes ---------------------------------------------------------------------
        if(requestCode == 514 ||
           requestCode == 515 ||
           requestCode == 517 ||
           requestCode == 518 ||
           requestCode == 516){
            handleLoginResult( requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hkd_activity_init_home);

        // The shared ApplicationHome carries the account, menu data and networkStatusAction
        // between this activity and the service.
        app = (ApplicationHome) getApplicationContext();
        loadingDialog = new MessageDialog( this, null);
        rpcClient = new JsonRpcClient( app);

        // Registering the receiver before starting DownloadJSONService ensures the service's
        // status broadcast is not sent before anyone is listening.
        localBroadcastManager = LocalBroadcastManager.getInstance( this);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( app.networkStatusAction);
        localBroadcastManager.registerReceiver( networkReceiver, intentFilter);

        final Intent serviceIntent = new Intent( this, DownloadJSONService.class);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            startService(serviceIntent);
        else
            startService(serviceIntent);

        com.normedex.lib.core.init.LibInitializer.init( this);
        // handleLoginResult waits for this login's answer (request 515) before Home can start.
        LoginIntents.loginDefault( this);
    }

    @Override
    protected void onDestroy(){
        localBroadcastManager.unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /************************************************************************************************
     * BroadcastReceiver variable
     * **********************************************************************************************/

    /* Receives the result of the menu download. */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive( Context context, final Intent intent) {
            // The status extra is read with getBoolean, so a missing key reads as false and is
            // treated as a network error.
            if( intent.getAction().equals( app.networkStatusAction)) {
                boolean status = intent.getExtras().getBoolean( "network_status");
                if( status) {
                    networkReady = true;
                }
                else {
                    if(!status) {
                        networkReady = false;
                        showNetworkError();
                    }
                }
                // This also runs after a failure. Because networkReady is false at that point, it
                // cannot open Home.
                tryEnterHome();
            }
        }
    };

}

package com.normedex.presenter;

import android.app.Activity;
import android.content.Context;

import com.normedex.lib.view.LitvMainMenu;

import account.ticket.TicketListView;
import app.error.ServiceError;
import app.mainmenu.HomeInitHandler;
import contract.LiTVHomeView;

import java.util.ArrayList;

/**
 * Runs the home start-up of HomeInitHandler (server check, account label, main menu from the
 * cache, the bundled default or getMainMenu) for the V2 home view.
 */
public class LiTVHomeActivityPresenterImpl implements LiTVHomeActivityPresenter {

    private final HomeInitHandler handler;

    /**
     * Set once the user has left home for another screen; focus then returns to the item left
     * from instead of the default one.
     */
    private boolean leftHome = false;

    public LiTVHomeActivityPresenterImpl(final LiTVHomeView view) {
        handler = new HomeInitHandler(new TicketListView() {
            @Override
            public Context getContext() {
                return view.getViewContext();
            }

            @Override
            public void showToast(String message) {
                view.updateAccountStatus(message);
            }

            @Override
            public void showLoading() {
                view.updateAndroidTVWatchNextProgram();
            }

            @Override
            public void hideLoading() {
                view.showMainMenuLoadFailed();
            }

            @Override
            public void showList(ArrayList tickets, boolean border) {
                view.updateMainMenuItems(toMenuItems(tickets), border);
            }

            @Override
            public void showDetail(ServiceError error) {
                view.showLoadError(error);
            }

            @Override
            public void refresh() {
                view.showDeviceNotSupported();
            }
        });
    }

    private static ArrayList<LitvMainMenu.MenuItem> toMenuItems(ArrayList<?> groups) {
        ArrayList<LitvMainMenu.MenuItem> items = new ArrayList<>();
        for (Object o : groups) {
            LitvMainMenu.MenuGroup group = (LitvMainMenu.MenuGroup) o;
            LitvMainMenu.MenuItem item = new LitvMainMenu.MenuItem();
            item.groupId = group.groupId;
            item.groupTitle = group.groupTitle;
            item.title = group.title;
            item.tag = group.tag;
            item.appKey = group.appKey;
            item.intent = group.intent;
            item.adContents = group.adContents;
            items.add(item);
        }
        return items;
    }

    @Override
    public void init() {
        handler.init();
    }

    @Override
    public void onResume(Activity activity) {
        handler.onHomeStart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        handler.onHomeStop(activity);
    }

    @Override
    public void onLeave() {
        leftHome = true;
    }

    @Override
    public boolean isReady() {
        return handler.isInitialized();
    }

    @Override
    public boolean isReleaseMode(Context context) {
        return handler.isReleaseBuild(context);
    }

    @Override
    public boolean shouldRestoreFocus(Context context) {
        return leftHome;
    }
}

/*
 * Shows the account holder's favorite VOD programs in a grid grouped under category menus. When an
 * account is stored, onCreate initializes the local favorite store and asks it for favorite
 * content ids; favoriteCallback turns them into programs through the bookmark list generator,
 * groups each program by content type into contentMap, builds one menu button per group and shows
 * the selected group's items. With no account, or after a failed or empty load, the grid is
 * replaced by a not-logged-in or no-favorites state with login and exit buttons. needsReload,
 * categoryIndex and contentIndex carry state across onStop and onStart, so the list is reloaded
 * and the earlier focus restored when the screen comes back; picking a program opens its detail.
 */
package com.js.litv.vod.face;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.bookmark.BookmarkListGenerator;
import app.error.ServiceError;
import app.intent.LoginIntents;
import app.mac.MacAddressUtils;
import app.model2.ListData;
import app.config2.AccountServiceDataParser;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import version.VersionChecker;
import display.DisplayActivity;
import ui.item.ExtendedItem;
import ui.item.MenuItem;
import vod.VodController;
import vod.favorite.FavoriteStore;
import vod.favorite.VodLocalFavoriteStore;

import com.js.litv.home.R;
import com.js.litv.vod.view.ProgramGridView;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.LitvButton;
import com.normedex.lib.view.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VodFavoriteActivity extends DisplayActivity {

    private RelativeLayout gridContainer = null;
    private ProgramGridView menuView = null;
    private ProgressBar progressBar = null;
    private RelativeLayout stageContainer = null;
    private LitvButton loginButton = null;
    private LitvButton exitButton = null;
    private MessageDialog dialog = null;
    /**
     * Set on a bookmark failure or a non-empty result, never by an empty result; onStart reloads
     * only when it is true, so the first onStart does not repeat the load onCreate already
     * started.
     */
    private boolean needsReload = false;
    private View focusedView = null;
    /**
     * Maps a menu title to an ArrayList of ExtendedItem. Each successful load replaces it, and the
     * menu focus listener reads it, so it must be non-null before the grid can take focus;
     * onCreate sets it to an empty map for that reason.
     */
    private HashMap contentMap = null;
    private FavoriteStore favoriteManager = null;
    // Content type -> menu category title
    public HashMap contentTypeNames = new HashMap() {
        {
            this.put("movie", "隨選電影");
            this.put("drama", "隨選戲劇");
            this.put("comic", "隨選動漫");
            this.put("show", "隨選綜藝");
            this.put("kids", "隨選兒童");
            this.put("blessedlife", "蒙福人生");
        }
    };
    /**
     * Receives the favorite content ids from the store and drives the whole grid build; the same
     * instance serves onCreate, onStart and onActivityResult.
     */
    private final FavoriteStore.FavoriteListCallback favoriteCallback = new FavoriteStore.FavoriteListCallback() {

        @Override
        public void onLoaded(final ArrayList favoriteContentIds) {
            // The account is read again here because it can be gone by the time the store answers;
            // without it the grid falls back to the not-logged-in state instead of querying
            // bookmarks.
            final Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(VodFavoriteActivity.this);
            if (account == null) {
                VodFavoriteActivity.this.hideProgress();
                VodFavoriteActivity.this.menuView.hideContentPages();
                VodFavoriteActivity.this.menuView.showFavoriteNotLogin();
                return;
            }
            BookmarkListGenerator.getInstance().loadBookmarks(
                    favoriteContentIds,
                    account.getAccountId(),
                    new DataCallback() {
                        @Override
                        public void Fail(ServiceError serviceErrorObject) {
                            // Marking a reload means the next onStart retries the load; the error
                            // itself is not shown, only the no-favorites state.
                            VodFavoriteActivity.this.needsReload = true;
                            VodFavoriteActivity.this.showEmptyState();
                        }

                        @Override
                        public void Success(DataObject dataObject) {
                            // A payload of any other class goes through Fail with the generic
                            // system error, so it ends in the same retry and empty state as a
                            // service failure.
                            if (dataObject.getDataClass() != ListData.class) {
                                String errMessage = "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100";
                                String errCode = "ERR0x0005519";
                                Fail(new ServiceError(VodFavoriteActivity.class, 0, errMessage, errCode));
                                return;
                            }
                            ListData listData = (ListData) dataObject.getData();
                            // A null list, null items or no items shows the empty state without
                            // setting needsReload.
                            if (listData == null || listData.items == null || listData.items.isEmpty()) {
                                VodFavoriteActivity.this.showEmptyState();
                                return;
                            }
                            Log.b("VodFavoriteActivity", "VodFavoriteActivity refreshBookmarkGridView --> getAllListCallback --> BookmarkDataObject ");
                            VodFavoriteActivity.this.needsReload = true;
                            // A fresh map drops groups from the previous load, so programs that
                            // were unfavorited do not linger.
                            VodFavoriteActivity.this.contentMap = new HashMap();
                            ArrayList itemList = listData.items;
                            for (Object item : itemList) {
                                Program program = (Program) item;
                                String contentType = program.content_type;
                                String menuKey = (String) VodFavoriteActivity.this.contentTypeNames.get(contentType);
                                // Programs whose content_type has no entry in contentTypeNames are
                                // skipped; if every program is skipped, no menu is built and the
                                // empty state shows below.
                                if (menuKey != null && !menuKey.equalsIgnoreCase("")) {
                                    if (!VodFavoriteActivity.this.contentMap.containsKey(menuKey)) {
                                        VodFavoriteActivity.this.contentMap.put(menuKey, new ArrayList());
                                    }
                                    ArrayList contentItemList = (ArrayList) VodFavoriteActivity.this.contentMap.get(menuKey);
                                    // The item's type is its position inside its own group: the
                                    // first movie gets 0 and the second gets 1, even if a drama
                                    // lies between them in the list.
                                    int type = contentItemList.size();
                                    ExtendedItem extItem = VodFavoriteActivity.this.buildContentItem(type, program);
                                    contentItemList.add(extItem);
                                    VodFavoriteActivity.this.contentMap.put(menuKey, contentItemList);
                                }
                            }
                            ArrayList menuButtonList = new ArrayList();
                            // contentMap is a HashMap, so the menu order follows hash iteration
                            // and not the order of the programs; categoryIndex refers to a
                            // position in that order.
                            Set entrySet = VodFavoriteActivity.this.contentMap.entrySet();
                            for (Object entryObj : entrySet) {
                                Map.Entry entry = (Map.Entry) entryObj;
                                String menuKey = (String) entry.getKey();
                                int type = menuButtonList.size();
                                MenuItem menuItem = VodFavoriteActivity.this.buildMenuButton(type, menuKey);
                                menuButtonList.add(menuItem);
                            }
                            if (menuButtonList.size() == 0) {
                                VodFavoriteActivity.this.showEmptyState();
                            } else {
                                VodFavoriteActivity.this.menuView.setMenuPageData(true, menuButtonList);
                                // -1 means no saved category, so the first menu is used. A saved
                                // index past the end is clamped: index 3 with two menus becomes 1.
                                if (VodFavoriteActivity.this.categoryIndex == -1) {
                                    VodFavoriteActivity.this.categoryIndex = 0;
                                } else if (VodFavoriteActivity.this.categoryIndex >= menuButtonList.size()) {
                                    Log.c("VodFavoriteActivity", " onStartMenuIndex = " + VodFavoriteActivity.this.categoryIndex + ", menuButtonDataArrayList.size = " + menuButtonList.size());
                                    VodFavoriteActivity.this.categoryIndex = menuButtonList.size() - 1;
                                }
                                VodFavoriteActivity.this.menuView.focusCategory(VodFavoriteActivity.this.categoryIndex);
                                MenuItem menuItem = (MenuItem) menuButtonList.get(VodFavoriteActivity.this.categoryIndex);
                                // Shows the items of the focused menu, looked up by the button
                                // title, which is the same key used when grouping.
                                VodFavoriteActivity.this.menuView.setContentPageData(true, (ArrayList) VodFavoriteActivity.this.contentMap.get(menuItem.title));
                            }
                            VodFavoriteActivity.this.hideProgress();
                            // Restore the content focus saved in onStart
                            if (VodFavoriteActivity.this.contentIndex != -1) {
                                VodFavoriteActivity.this.menuView.focusContent(VodFavoriteActivity.this.contentIndex);
                                // Cleared after one use so a later load does not jump to the old
                                // content position again.
                                VodFavoriteActivity.this.contentIndex = -1;
                            }
                        }
                    });
        }
    };
    /**
     * -1 means no category position saved; onStart fills it from the grid before a reload.
     */
    private int categoryIndex = -1;
    /**
     * -1 means no content item to refocus; it is set only when the grid reports a locked focus.
     */
    private int contentIndex = -1;
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };
    private final View.OnFocusChangeListener menuFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Focus loss is ignored; only gaining focus switches the content page and records
            // focusedView.
            if (hasFocus) {
                VodFavoriteActivity.this.focusedView = view;
                String menuKey = VodFavoriteActivity.this.getMenuKeyFromView(view);
                ArrayList contentItemList = (ArrayList) VodFavoriteActivity.this.contentMap.get(menuKey);
                // A title with no group, including the empty string returned for views that are
                // not menu buttons, leaves the current content page as it is.
                if (contentItemList != null && !contentItemList.isEmpty()) {
                    VodFavoriteActivity.this.showProgress();
                    VodFavoriteActivity.this.menuView.setContentPageData(true, contentItemList);
                    VodFavoriteActivity.this.hideProgress();
                }
            }
        }
    };
    private final View.OnClickListener contentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are ignored unless the view's tag is an ExtendedItem whose payload is a
            // Program, as built by buildContentItem.
            Object objData = v.getTag();
            if (objData == null) {
                return;
            }
            if (!(objData instanceof ExtendedItem)) {
                return;
            }
            ExtendedItem extendedItem = (ExtendedItem) objData;
            Object payload = extendedItem.payload;
            if (payload == null) {
                return;
            }
            if (!(payload instanceof Program)) {
                return;
            }
            final Program program = (Program) payload;
            Intent result = new Intent();
            Bundle b = new Bundle();
            b.putString("result_extra_key_content_id", program.content_id);
            b.putString("result_extra_key_content_type", program.content_type);
            result.putExtras(b);
            String selectedContentId = program.content_id;
            String selectedContentType = program.content_type;
            // The third argument is always true here; the content id and type come straight from
            // the tapped Program.
            VodFavoriteActivity.this.openFavoriteDetail(selectedContentId, selectedContentType, true);
        }
    };

    /**
     * Both key and title hold the menu title; the title is what the focus listener and the success
     * path use to find the group in contentMap.
     */
    private MenuItem buildMenuButton(int index, String contentType) {
        MenuItem button = new MenuItem();
        button.key = contentType;
        button.position = index;
        button.title = contentType;
        return button;
    }

    /**
     * Builds the grid cell for one program, with index as its position within its group. The
     * Program object is kept as the payload so a click can recover its id and type.
     */
    private ExtendedItem buildContentItem(int index, Program program) {
        String picBaseUrl = NoAuthUrlDeployer.getInstance().getConfig().getUrlByServiceName("pics");
        ExtendedItem extItem = new ExtendedItem();
        extItem.type = index;
        program.uiAccessable = false;
        extItem.selected = false;
        extItem.payload = program;
        extItem.title = program.title;
        // The description field carries the full picture URL: the "pics" service base URL followed
        // by the program's picture path.
        extItem.description = picBaseUrl + program.picture;
        extItem.enabled = false;
        extItem.children = program.poster_banners;
        // A secondary mark is shown only when it is non-null, non-empty and not the literal text
        // "null" in any letter case.
        if (program.secondary_mark != null && !program.secondary_mark.equals("") && !program.secondary_mark.equalsIgnoreCase("null")) {
            extItem.subtitle = program.secondary_mark;
        }
        String ratingStr = program.score;
        float score = 0.0F;
        // An unparsable score yields 0.0. A null score makes parseFloat throw
        // NullPointerException, which this catch also swallows. A score of "8.5" becomes 8.5f.
        try {
            score = Float.parseFloat(ratingStr);
        } catch (Exception e) {
        }
        extItem.scale = score;
        return extItem;
    }

    /**
     * Returns the empty string for a null view or a tag that is not a MenuItem, so callers can
     * look it up in contentMap without a null check.
     */
    private String getMenuKeyFromView(View view) {
        if (view == null) {
            return "";
        }
        Object objData = view.getTag();
        if (!(objData instanceof MenuItem)) {
            return "";
        }
        MenuItem button = (MenuItem) objData;
        return button.title;
    }

    /**
     * Builds the generic error with code 0 that every load failure in this screen reports before
     * the dialog closes the activity.
     */
    private ServiceError createSystemError() {
        String errMessage = "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100";
        String errCode = "ERR0x0005519";
        Class tag = VodController.class;
        return new ServiceError(tag, 0, errMessage, errCode);
    }

    /**
     * Creates the local store lazily and calls init only while it reports not ready, so repeated
     * loads reuse one store. It returns the store even when no account exists; callers wrap
     * loadFavorites in a catch for FavoriteException.
     */
    private FavoriteStore initFavoriteManager() {
        if (this.favoriteManager == null) {
            this.favoriteManager = new VodLocalFavoriteStore();
        }
        Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(this);
        String message = "";
        if (account != null) {
            if (this.favoriteManager.isReady()) {
                message = " vod favorite is inited ";
            } else {
                // No profile array is passed; the store gets the account id, the device MAC value
                // and the account token.
                String[] profile = null;
                String appToken = account.getToken();
                MacAddressUtils macAddressUtils = MacAddressUtils.getDefaultInstance();
                String mac = macAddressUtils.getMacValue();
                this.favoriteManager.init(this, profile, account.getAccountId(), mac, appToken);
                message = " init vod favorite success ";
            }
            Log.b("VodFavoriteActivity", message);
        } else {
            message = " init vod favorite fail, account not found";
            Log.c("VodFavoriteActivity", message);
        }
        return this.favoriteManager;
    }

    /**
     * Hides the progress bar and the other grid states, then shows the no-favorites state with an
     * exit button that finishes the activity.
     */
    private void showEmptyState() {
        this.hideProgress();
        this.menuView.hideFavoriteNotLogin();
        this.menuView.hideContentPages();
        this.menuView.showNoFavorite();
        this.exitButton.setVisibility(View.VISIBLE);
        this.exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VodFavoriteActivity.this.finish();
            }
        });
    }

    private void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Clearing the cancel listener and the reference makes a second call a no-op apart from hiding
     * progress.
     */
    public void dismissDialog() {
        this.hideProgress();
        if (this.dialog != null) {
            MessageDialog messageDialog = this.dialog;
            messageDialog.dismissDialog();
            messageDialog = this.dialog;
            messageDialog.setOnCancelListener(null);
            this.dialog = null;
        }
    }

    /**
     * Shows a blocking error dialog with a single confirm button; when terminateApp is true,
     * confirming also finishes the activity.
     */
    public void showErrorDialog(boolean terminateApp, String title, ServiceError error) {
        this.hideProgress();
        // Any earlier dialog is dismissed first, so only one error dialog is ever held in the
        // dialog field.
        this.dismissDialog();
        String errCode = error.getCode();
        this.dialog = new MessageDialog(this, null);
        if (title != null && !title.equals("")) {
            this.dialog.setTitle(title);
        }
        String errMessage = error.getMessage();
        if (!errMessage.equals("")) {
            // For this one code the server text is replaced by a localized resource string plus a
            // fixed suffix; every other code shows the error's own message.
            if (errCode.equals("42000065")) {
                MessageDialog messageDialog = this.dialog;
                String msgSuffix = "，如仍有疑慮，請電洽客服：(02)5550-0100";
                String concateErrMsg = getString(R.string.vod_server_error_42000065) + msgSuffix;
                messageDialog.setContentText(concateErrMsg);
            } else {
                this.dialog.setContentText(error.getMessage());
            }
        }
        // The error code appears as the subtitle unless it is empty.
        if (!errCode.equals("")) {
            this.dialog.setSubtitle(errCode);
        }
        String btnLabel = getString(R.string.vod_button_confirm);
        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VodFavoriteActivity.this.dismissDialog();
                if (terminateApp) {
                    VodFavoriteActivity.this.finish();
                }
            }
        };
        this.dialog.setSecondButton(btnLabel, btnListener);
        // With cancel and outside-touch dismissal disabled, the confirm button is the only way to
        // close the dialog.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result pair starts a reload. The not-logged-in and no-favorites
        // states and both buttons are hidden first so the grid can take their place.
        if (requestCode == 515 && resultCode == 768) {
            this.showProgress();
            this.menuView.hideFavoriteNotLogin();
            this.menuView.hideNoFavorite();
            this.loginButton.setVisibility(View.GONE);
            this.exitButton.setVisibility(View.GONE);
            try {
                // Any failure here, FavoriteException or another exception, shows the error dialog
                // that finishes the activity on confirm.
                this.initFavoriteManager().loadFavorites(this.favoriteCallback);
            } catch (FavoriteStore.FavoriteException e) {
                String cancelText = "系統異常";
                this.showErrorDialog(true, cancelText, createSystemError());
                e.printStackTrace();
            } catch (Exception e) {
                String cancelText = "系統異常";
                this.showErrorDialog(true, cancelText, createSystemError());
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout version 0 uses the first layout, 1 the v2 layout and 2 the v3 layout; any other
        // value falls back to the v2 layout.
        if (VersionChecker.getLayoutVersion(this) == 0) {
            this.setContentView(R.layout.vod_activity_favorite);
        } else if (VersionChecker.getLayoutVersion(this) == 1) {
            this.setContentView(R.layout.vod_activity_favorite_v2);
        } else if (VersionChecker.getLayoutVersion(this) == 2) {
            this.setContentView(R.layout.vod_activity_favorite_v3);
        } else {
            this.setContentView(R.layout.vod_activity_favorite_v2);
        }
        this.gridContainer = (RelativeLayout) this.findViewById(R.id.vod_grid_container);
        this.stageContainer = (RelativeLayout) this.findViewById(R.id.vod_favorite_activity_stage);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        this.loginButton = (LitvButton) this.findViewById(R.id.login_btn);
        this.exitButton = (LitvButton) this.findViewById(R.id.exit_btn);
        // The grid view is created in code and added to the container, then wired to the three
        // listeners before any data arrives.
        this.menuView = new ProgramGridView(this, null);
        this.gridContainer.addView(this.menuView);
        this.menuView.setOnMenuFocusChangeListener(menuFocusListener);
        this.menuView.setOnMenuClickListener(menuClickListener);
        this.menuView.setOnContentClickListener(contentClickListener);
        this.menuView.setBreadcrumbTitle("我的收藏");
        this.contentMap = new HashMap();
        Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(this);
        // With no stored account, no store is touched: the screen shows the login prompt and login
        // and exit buttons, and login gets the initial focus.
        if (account == null) {
            this.menuView.showFavoriteNotLogin();
            this.hideProgress();
            this.loginButton.setVisibility(View.VISIBLE);
            this.loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginIntents.loginDefault(VodFavoriteActivity.this);
                }
            });
            this.exitButton.setVisibility(View.VISIBLE);
            this.exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VodFavoriteActivity.this.finish();
                }
            });
            this.loginButton.requestFocus();
            return;
        }
        try {
            this.showProgress();
            this.initFavoriteManager().loadFavorites(this.favoriteCallback);
            return;
        } catch (FavoriteStore.FavoriteException exceptionFromLoad) {
            exceptionFromLoad.printStackTrace();
            this.hideProgress();
        } catch (Exception e) {
            String cancelText = "系統異常";
            this.showErrorDialog(true, cancelText, createSystemError());
            return;
        }
        String cancelText = "系統異常";
        this.showErrorDialog(true, cancelText, createSystemError());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.c("VodFavoriteActivity", " onDestroy ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads only after an earlier load has finished, so coming back from another screen
        // refreshes favorites that may have changed there.
        if (this.needsReload) {
            try {
                Log.c("VodFavoriteActivity", " onStart reload favorite ");
                // The grid's current category is saved, and its content position only while focus
                // is locked in the content area, so the success path can restore both after
                // resetState clears the grid.
                this.categoryIndex = this.menuView.getCategoryIndex();
                if (this.menuView.isFocusLocked()) {
                    this.contentIndex = this.menuView.getContentIndex();
                } else {
                    this.contentIndex = -1;
                }
                this.menuView.resetState();
                this.exitButton.setVisibility(View.GONE);
                this.showProgress();
                this.initFavoriteManager().loadFavorites(this.favoriteCallback);
            } catch (FavoriteStore.FavoriteException e) {
                e.printStackTrace();
                String cancelText = "系統異常";
                this.showErrorDialog(true, cancelText, createSystemError());
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the indices on every stop; when onStart reloads, it replaces categoryIndex with
        // the grid's own value anyway, so mainly contentIndex is affected.
        this.categoryIndex = 0;
        this.contentIndex = -1;
    }
}

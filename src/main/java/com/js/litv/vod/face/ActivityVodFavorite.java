/*
 * Shows the signed-in account's favorites as a category menu beside a content grid, and shows a
 * login prompt when no account is present. Each load goes through initFavorite, then getAllList,
 * then favoriteCallback. The callback resolves favorite items to programs with
 * FavoriteProgramLoader, groups them by category title into contentsByCategory and fills menuView.
 * Focusing a menu button swaps the grid to that category's list, and clicking a content item opens
 * its program. needReload, categoryIndex and contentIndex carry state from one load to the reload
 * in onStart, so the earlier menu selection and grid focus come back.
 */
package com.js.litv.vod.face;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.js.litv.home.R;
import com.js.litv.vod.VodController;
import com.js.litv.vod.helper.FavoriteProgramLoader;
import com.js.litv.vod.model.FavoriteProgramList;
import com.js.litv.vod.view.VodFavoriteView;
import com.normedex.lib.common.display.ScreenUtil;
import com.normedex.lib.common.error.ErrorInfo;
import com.normedex.lib.common.navigation.LoginNavigator;
import com.normedex.lib.util.Logger;
import com.normedex.lib.util.device.DeviceInfo;
import com.normedex.lib.data.AccountManager;
import com.normedex.lib.data.ConfigManager;
import com.normedex.lib.data.DataResult;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.favorite.DefaultFavoriteManager;
import com.normedex.lib.data.favorite.FavoriteManager;
import com.normedex.lib.data.favorite.object.FavoriteItem;
import com.normedex.lib.view.LitvButton;
import com.normedex.lib.view.LitvDialog;
import com.normedex.lib.view.base.BaseActivity;
import com.normedex.lib.vod.ui.data.ContentItemData;
import com.normedex.lib.vod.ui.data.MenuButtonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityVodFavorite extends BaseActivity {
    private RelativeLayout gridContainer = null;
    private VodFavoriteView menuView = null;
    private ProgressBar progressBar = null;
    private RelativeLayout stage = null;
    private LitvButton loginButton = null;
    private LitvButton exitButton = null;
    private LitvDialog dialog = null;
    /**
     * Set to true once the program loader has failed or returned a non-empty result, so later
     * onStart calls query again; it stays false while no such answer has come, as on a logged-out
     * start.
     */
    private boolean needReload = false;
    private View focusedMenuView = null;
    /**
     * Keyed by the category title taken from categoryNames, not by content type. Each list holds
     * items in the order their programs arrived, and each item's index equals its position. The
     * map is rebuilt from empty on every non-empty load.
     */
    private HashMap<String, ArrayList<ContentItemData>> contentsByCategory = null;
    private FavoriteManager favoriteManager = null;
    // Maps a content type to the category title shown in the menu
    public HashMap<String, String> categoryNames = new HashMap<String, String>() {
        {
            put("movie", "隨選電影");
            put("drama", "隨選戲劇");
            put("comic", "隨選動漫");
            put("show", "隨選綜藝");
            put("kids", "隨選兒童");
            put("blessedlife", "蒙福人生");
        }
    };
    /**
     * A missing account at this point clears the grid and shows the login message instead of
     * loading. Otherwise the favorite items are resolved to full programs for that account id.
     */
    private FavoriteManager.GetAllListCallback favoriteCallback = new FavoriteManager.GetAllListCallback() {
        @Override
        public void onGetAllList(ArrayList<FavoriteItem> favoriteItems) {
            Account account = AccountManager.getInstance().getAccount(ActivityVodFavorite.this);
            if (account == null) {
                ActivityVodFavorite.this.hideProgress();
                ActivityVodFavorite.this.menuView.clearContent();
                ActivityVodFavorite.this.menuView.showLoginMessage();
            } else {
                FavoriteProgramLoader.getInstance().loadPrograms(favoriteItems, account.getAccountId(), new DataCallback() {
                    // Marks the screen for a retry on the next onStart, then shows the empty
                    // message and the exit button.
                    public void Fail(ErrorInfo error) {
                        ActivityVodFavorite.this.needReload = true;
                        ActivityVodFavorite.this.showFailure();
                    }

                    public void Success(DataResult result) {
                        // A result of any other class is handled as a failure carrying the generic
                        // unknown error, so it also sets needReload.
                        if (result.getDataClass() != FavoriteProgramList.class) {
                            Fail(new ErrorInfo(ActivityVodFavorite.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000519"));
                            return;
                        }
                        FavoriteProgramList data = (FavoriteProgramList) result.getData();
                        // An empty favorites list shows the empty message without setting
                        // needReload here.
                        if (data == null || data.programs == null || data.programs.isEmpty()) {
                            ActivityVodFavorite.this.showFailure();
                            return;
                        }
                        Logger.d("FavoriteActivity", "FavoriteActivity refreshBookmarkGridView --> getAllListCallback --> BookmarkDataObject ");
                        ActivityVodFavorite.this.needReload = true;
                        ActivityVodFavorite.this.contentsByCategory = new HashMap<>();
                        Iterator<Program> iterator = data.programs.iterator();

                        while (iterator.hasNext()) {
                            Program program = iterator.next();
                            String contentType = program.content_type;
                            String categoryName = ActivityVodFavorite.this.categoryNames.get(contentType);

                            // Programs whose content_type has no entry in categoryNames are
                            // dropped, so a list made only of unknown types ends with no
                            // categories and the failure view. For example, types movie, movie,
                            // drama give two categories: the movie list holds indices 0 and 1, and
                            // the drama list holds index 0.
                            if (categoryName != null && !categoryName.equalsIgnoreCase("")) {
                                ArrayList<ContentItemData> list;
                                if (!ActivityVodFavorite.this.contentsByCategory.containsKey(categoryName)) {
                                    ActivityVodFavorite.this.contentsByCategory.put(categoryName, new ArrayList<ContentItemData>());
                                }
                                list = ActivityVodFavorite.this.contentsByCategory.get(categoryName);
                                // The index is the list size before the add, so items are numbered
                                // 0, 1, 2 within their own category.
                                list.add(ActivityVodFavorite.this.createContentItem(list.size(), program));
                                ActivityVodFavorite.this.contentsByCategory.put(categoryName, list);
                            }
                        }

                        ArrayList<MenuButtonData> list = new ArrayList<>();

                        // Menu order follows HashMap iteration order, not the order of
                        // categoryNames or of arrival. Each button's key is the category title
                        // used to look up contentsByCategory.
                        for (Map.Entry<String, ArrayList<ContentItemData>> stringArrayListEntry : ActivityVodFavorite.this.contentsByCategory.entrySet()) {
                            String key = (String) ((Map.Entry) stringArrayListEntry).getKey();
                            list.add(ActivityVodFavorite.this.createCategoryItem(list.size(), key));
                        }

                        if (list.size() == 0) {
                            ActivityVodFavorite.this.showFailure();
                        } else {
                            ActivityVodFavorite.this.menuView.setMenuData(true, list);
                            // -1 means there is no earlier selection. A saved index past the end
                            // of the new menu is clamped to the last entry: index 4 with 3
                            // categories becomes 2.
                            if (ActivityVodFavorite.this.categoryIndex == -1) {
                                ActivityVodFavorite.this.categoryIndex = 0;
                            } else if (ActivityVodFavorite.this.categoryIndex >= list.size()) {
                                Logger.e("FavoriteActivity", " onStartMenuIndex = " + ActivityVodFavorite.this.categoryIndex + ", menuButtonDataArrayList.size = " + list.size());
                                ActivityVodFavorite.this.categoryIndex = list.size() - 1;
                            }

                            ActivityVodFavorite.this.menuView.selectMenu(ActivityVodFavorite.this.categoryIndex);
                            MenuButtonData selected = list.get(ActivityVodFavorite.this.categoryIndex);
                            ActivityVodFavorite.this.menuView.setContentData(true, ActivityVodFavorite.this.contentsByCategory.get(selected.key));
                        }

                        ActivityVodFavorite.this.hideProgress();
                        // contentIndex is set only by onStart when the grid had focus. It is
                        // applied once here, then reset to -1 so later loads don't refocus that
                        // item.
                        if (ActivityVodFavorite.this.contentIndex != -1) {
                            ActivityVodFavorite.this.menuView.focusContent(ActivityVodFavorite.this.contentIndex);
                            ActivityVodFavorite.this.contentIndex = -1;
                        }
                    }
                });
            }
        }
    };
    /**
     * -1 for either index means no saved position.
     */
    private int categoryIndex = -1;
    private int contentIndex = -1;
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        public void onClick(View view) {
        }
    };
    /**
     * When a menu button gains focus, this remembers it and shows its category's items. A category
     * with no list, or a view whose tag gives "", leaves the grid as it is.
     */
    private View.OnFocusChangeListener menuFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                ActivityVodFavorite.this.focusedMenuView = view;
                String str = ActivityVodFavorite.this.getCategoryOfView(view);
                ArrayList<ContentItemData> arrayList = ActivityVodFavorite.this.contentsByCategory.get(str);
                if (arrayList != null && !arrayList.isEmpty()) {
                    ActivityVodFavorite.this.showProgress();
                    ActivityVodFavorite.this.menuView.setContentData(true, arrayList);
                    ActivityVodFavorite.this.hideProgress();
                }
            }
        }
    };
    /**
     * Acts only when the tag is a ContentItemData whose data is a Program; any other tag is
     * ignored. The program's id and type are handed to openContent.
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag == null) return;
            if (!(tag instanceof ContentItemData)) return;
            tag = ((ContentItemData) tag).data;
            if (tag == null) return;
            if (!(tag instanceof Program)) return;
            Program program = (Program) tag;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result_extra_key_content_id", program.content_id);
            bundle.putString("result_extra_key_content_type", program.content_type);
            intent.putExtras(bundle);
            ActivityVodFavorite.this.openContent(program.content_id, program.content_type, true);
        }
    };

    /**
     * Used for load failures and for empty results alike. The exit button it reveals closes the
     * activity.
     */
    private void showFailure() {
        hideProgress();
        menuView.hideEmptyMessage();
        menuView.clearContent();
        menuView.showEmptyMessage();
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActivityVodFavorite.this.finish();
            }
        });
    }

    private MenuButtonData createCategoryItem(int index, String category) {
        MenuButtonData item = new MenuButtonData();
        item.title = category;
        item.index = index;
        item.key = category;
        return item;
    }

    /**
     * The image URL is the "pics" service URL joined directly to program.picture, with no
     * separator added. secondary_mark is copied only when it is not null, empty or the text "null"
     * in any case.
     */
    private ContentItemData createContentItem(int index, Program program) {
        String str = ConfigManager.getInstance().getConfigNoAuth().getUrlByServiceName("pics");

        ContentItemData item = new ContentItemData();
        item.index = index;
        program.uiAccessable = false;
        item.locked = program.uiAccessable;
        item.data = program;
        item.title = program.title;
        item.imageUrl = str + program.picture;
        item.channelContent = false;
        item.posterBanners = program.poster_banners;
        if (!(program.secondary_mark == null || program.secondary_mark.equals("") || program.secondary_mark.equalsIgnoreCase("null")))
            item.secondaryMark = program.secondary_mark;
        // A null or non-numeric score makes parseFloat throw; the catch then stores 0. For
        // example, "8.5" gives 8.5f and "N/A" gives 0.0f.
        String str1 = program.score;
        float f1 = 0.0F;
        try {
            float f = Float.parseFloat(str1);
            f1 = f;
        } catch (Exception e) {
            item.score = f1;
            return item;
        }
        item.score = f1;
        return item;
    }

    /**
     * Returns "" for a null view or for a tag that is not MenuButtonData. A lookup of "" in
     * contentsByCategory finds no list.
     */
    private String getCategoryOfView(View view) {
        if (view == null) return "";
        Object object = view.getTag();
        if (!(object instanceof MenuButtonData)) return "";
        return ((MenuButtonData) object).key;
    }

    /**
     * For this one request and result pair, the login and empty prompts and both buttons are
     * hidden and favorites load afresh. Any exception here shows an error dialog that finishes the
     * activity on confirm.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 515 && resultCode == 768) {
            showProgress();
            this.menuView.hideEmptyMessage();
            this.menuView.hideLoginMessage();
            this.loginButton.setVisibility(View.GONE);
            this.exitButton.setVisibility(View.GONE);
            try {
                initFavorite().getAllList(this.favoriteCallback);
            } catch (FavoriteManager.FavoriteException e) {
                showErrorDialog(true, "系統異常", createUnknownError());
                e.printStackTrace();
            } catch (Exception e) {
                showErrorDialog(true, "系統異常", createUnknownError());
            }
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout types 0, 1 and 2 each pick their own layout; any other value falls back to the
        // same layout as type 1.
        if (ScreenUtil.getLayoutType(this) == 0) {
            setContentView(R.layout.vod_activity_favorite);
        } else if (ScreenUtil.getLayoutType(this) == 1) {
            setContentView(R.layout.vod_activity_favorite_v2);
        } else if (ScreenUtil.getLayoutType(this) == 2) {
            setContentView(R.layout.vod_activity_favorite_v3);
        } else {
            setContentView(R.layout.vod_activity_favorite_v2);
        }
        this.gridContainer = (RelativeLayout) findViewById(R.id.vod_grid_container);
        this.stage = (RelativeLayout) findViewById(R.id.vod_favorite_activity_stage);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.loginButton = (LitvButton) findViewById(R.id.login_btn);
        this.exitButton = (LitvButton) findViewById(R.id.exit_btn);
        this.menuView = new VodFavoriteView(this, null);
        this.gridContainer.addView(this.menuView);
        this.menuView.setOnMenuFocusChangeListener(this.menuFocusListener);
        this.menuView.setOnMenuClickListener(this.menuClickListener);
        this.menuView.setOnContentClickListener(this.contentClickListener);
        this.menuView.setBreadcrumbTitle("我的收藏");
        this.contentsByCategory = new HashMap<>();
        // With no account, the screen offers login and exit and puts focus on the login button;
        // favorites are not queried.
        if (AccountManager.getInstance().getAccount(this) == null) {
            this.menuView.showLoginMessage();
            hideProgress();
            this.loginButton.setVisibility(View.VISIBLE);
            this.loginButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LoginNavigator.openLogin(ActivityVodFavorite.this);
                }
            });
            this.exitButton.setVisibility(View.VISIBLE);
            this.exitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ActivityVodFavorite.this.finish();
                }
            });
            this.loginButton.requestFocus();
        } else {
            // On success, the return skips the error dialog. Either exception falls through to it,
            // and its confirm button finishes the activity.
            try {
                showProgress();
                initFavorite().getAllList(this.favoriteCallback);
                return;
            } catch (FavoriteManager.FavoriteException e) {
                e.printStackTrace();
                hideProgress();
            } catch (Exception e) {
            }
            showErrorDialog(true, "系統異常", createUnknownError());
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        Logger.e("FavoriteActivity", " onDestroy ");
    }

    /**
     * Saves the current menu index, and the grid index only if the grid has focus, before clearAll
     * wipes menuView. The reload callback then restores them. Only FavoriteException is caught
     * here.
     */
    protected void onStart() {
        super.onStart();
        if (this.needReload) {
            try {
                Logger.e("FavoriteActivity", " onStart reload favorite ");
                this.categoryIndex = this.menuView.getCategoryIndex();
                if (this.menuView.isContentFocused()) {
                    this.contentIndex = this.menuView.getContentIndex();
                } else {
                    this.contentIndex = -1;
                }

                this.menuView.clearAll();
                this.exitButton.setVisibility(View.GONE);
                showProgress();
                initFavorite().getAllList(this.favoriteCallback);
            } catch (FavoriteManager.FavoriteException e) {
                e.printStackTrace();
                showErrorDialog(true, "系統異常", createUnknownError());
            }
        }
    }

    /**
     * Resets the saved position to the first category with no grid item to refocus.
     */
    protected void onStop() {
        super.onStop();
        this.categoryIndex = 0;
        this.contentIndex = -1;
    }

    /**
     * Creates the manager lazily and initializes it at most once, with the account id, token and
     * device id. With no account it logs the problem and returns the manager without initializing
     * it.
     */
    private FavoriteManager initFavorite() {
        if (this.favoriteManager == null) {
            this.favoriteManager = new DefaultFavoriteManager();
        }

        Account account = AccountManager.getInstance().getAccount(this);
        if (account == null) {
            Logger.e("FavoriteActivity", " init vod favorite fail, account not found");
        } else {
            String message;
            if (this.favoriteManager.isInitialized()) {
                message = " vod favorite is inited ";
            } else {
                this.favoriteManager.init(this, null, account.getAccountId(), account.getToken(), DeviceInfo.getInstance().getDeviceId());
                message = " init vod favorite success ";
            }

            Logger.d("FavoriteActivity", message);
        }

        return this.favoriteManager;
    }

    private void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Same message and code as the callback's unknown error, but attributed to VodController.
     */
    private ErrorInfo createUnknownError() {
        return new ErrorInfo(VodController.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000519");
    }

    /**
     * Also hides the progress bar. Clearing the cancel listener and dropping the reference lets
     * showErrorDialog replace the dialog.
     */
    public void dismissDialog() {
        hideProgress();
        if (this.dialog != null) {
            this.dialog.close();
            this.dialog.setOnCancelListener(null);
            this.dialog = null;
        }

    }

    /**
     * The dialog can't be cancelled by back or by an outside touch, so the confirm button is the
     * only way out; with finishOnConfirm true, it also finishes the activity. The title is set
     * only when non-empty, and the code line only when the error code is non-empty.
     */
    public void showErrorDialog(boolean finishOnConfirm, String title, ErrorInfo error) {
        hideProgress();
        this.dismissDialog();
        String errorCode = error.getCode();
        this.dialog = new LitvDialog(this, null);
        if (title != null && !title.equals("")) {
            this.dialog.setTitleText(title);
        }

        if (error != null && !error.getMessage().equals("")) {
            // This server error gets a local message plus the support hint
            if (errorCode.equals("42000065")) {
                this.dialog.setMessageText(this.getString(R.string.vod_server_error_42000065) + "，如仍有疑慮，請電洽客服：" + "(02)5550-0100");
            } else {
                this.dialog.setMessageText(error.getMessage());
            }
        }

        if (error != null && !errorCode.equals("")) {
            this.dialog.setCodeText(errorCode);
        }

        // The anonymous confirm listener reads the flag through this final copy.
        final boolean finalVar = finishOnConfirm;
        this.dialog.setConfirmButton(this.getString(R.string.vod_button_confirm), new View.OnClickListener() {
            public void onClick(View view) {
                ActivityVodFavorite.this.dismissDialog();
                if (finalVar) {
                    ActivityVodFavorite.this.finish();
                }

            }
        });
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
    }
}

/*
 * Looks up programs for an actor name passed in the launching intent and shows them in a grid
 * grouped by content category. onCreate builds the grid, wires the listeners and starts an
 * asynchronous pattern search. searchCallback fills programGroups, which maps a display name to
 * its list of items, then sets the menu and the first content page. Menu focus swaps the content
 * page from programGroups, and a content click opens the detail view and closes the screen.
 */
package com.js.litv.vod.face;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.config.BuildInfo;
import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import app.error.ServiceError;
import app.logging.LogReporter;
import version.VersionChecker;

import com.js.litv.home.R;
import com.js.litv.vod.view.ProgramGridView;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.SearchByPattern;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.ccc.vod.object.SearchResult;
import com.normedex.lib.utils.Log;

import display.DisplayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ui.item.ExtendedItem;
import ui.item.MenuItem;

import vod.VodController;

public class ActorSearchActivity extends DisplayActivity {

    private ProgramGridView contentView = null;

    private ProgressBar progressBar = null;

    private RelativeLayout stageLayout = null;

    /**
     * Maps a program's content_type to the category name shown in the menu; a type not listed here
     * gets no group, so its programs are dropped from the results.
     */
    public HashMap contentTypeNames = new HashMap() {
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
     * Maps a display name to an ArrayList of ExtendedItem; it is null until the first successful
     * search response and is rebuilt from scratch on each one.
     */
    private HashMap programGroups = null;

    @Override
    public void openContentDetail(String content_id, String content_type) {
        Log.e("ActorSearchActivity", "redirectUriIntentToVodDetail: " + content_id + ", " + content_type);
        try {
            String schemeTarget = BuildInfo.getIntentScheme() + "://" + "media.example/app/tv" + "?"
                    + "view=detail";
            if (content_id != null) {
                schemeTarget += "&" + "content_id" + "=" + content_id;
            }
            if (content_type != null) {
                schemeTarget += "&" + "content_type" + "=" + content_type;
            }
            schemeTarget += "&from=搜尋";
            Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(schemeTarget));
            startActivity(viewIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        event.getKeyCode();
        event.getAction();
        return super.dispatchKeyEvent(event);
    }

    /**
     * Both methods return early once contentView is null, which onDestroy sets, so a response
     * arriving after the screen is gone is ignored.
     */
    private final DataCallback searchCallback = new DataCallback() {
        @Override
        public void Fail(ServiceError serviceError) {
            if (contentView == null) {
                return;
            }
            onSearchFailed();
        }

        @Override
        public void Success(DataObject data) {
            if (contentView == null) {
                return;
            }
            // Null data, a wrong payload class, a null first result and a missing or empty list
            // all end in Fail with the same generic error, which shows the no-result state.
            if (data == null) {
                Fail(VodController.getInstance().createError(
                        "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5555-0100",
                        "ERR0x0005519"));
                return;
            }
            if (data.getDataClass() != SearchByPattern.class) {
                Fail(VodController.getInstance().createError(
                        "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5555-0100",
                        "ERR0x0005519"));
                return;
            }

            final SearchByPattern patternResult = (SearchByPattern) data.getData();
            ArrayList<SearchResult> retData = patternResult.data;

            if (retData != null && !retData.isEmpty()) {
                // Only the first SearchResult is used; any further entries are ignored.
                final SearchResult searchResult = retData.get(0);
                if (searchResult == null) {
                    Fail(VodController.getInstance().createError(
                            "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5555-0100",
                            "ERR0x0005519"));
                    return;
                }

                ArrayList<Program> programs = searchResult.programs;
                programGroups = new HashMap();

                // Programs keep their response order within each group, and each item's position
                // is the group size before adding, e.g. the third drama becomes index 2 in its
                // group.
                for (Program program : programs) {
                    String content_type = program.content_type;
                    String tag = (String) contentTypeNames.get(content_type);

                    if (tag != null && !tag.equalsIgnoreCase("")) {
                        if (!programGroups.containsKey(tag)) {
                            programGroups.put(tag, new ArrayList());
                        }
                        ArrayList programGroup = (ArrayList) programGroups.get(tag);
                        programGroup.add(buildContentItem(programGroup.size(), program));
                        programGroups.put(tag, programGroup);
                    }
                }

                ArrayList menuItems = new ArrayList();

                // Creates one menu item per group, indexed in HashMap iteration order, so category
                // order is set neither by the response nor by contentTypeNames.
                Iterator<Map.Entry> it = programGroups.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry kv = it.next();
                    final String title = (String) kv.getKey();
                    menuItems.add(buildMenuItem(menuItems.size(), title));
                }

                // If every program has an unmapped type, no groups exist and the no-result state
                // is shown instead.
                if (menuItems.size() == 0) {
                    onSearchFailed();
                } else {
                    contentView.setMenuPageData(true, menuItems);
                    contentView.focusCategory(0);
                    MenuItem firstItem = (MenuItem)menuItems.get(0);
                    // The first menu item's title is also its programGroups key, so its list
                    // becomes the initial content page.
                    contentView.setContentPageData(true, (ArrayList) programGroups.get(firstItem.title));
                }

                hideLoading();
                return;
            }

            Fail(VodController.getInstance().createError(
                    "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5555-0100",
                    "ERR0x0005519"));
        }
    };

    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View vw) {
        }
    };

    /**
     * When a menu entry gains focus, its MenuItem title picks the group to display; a view without
     * a MenuItem tag yields "" and matches no group, so nothing changes.
     */
    private final View.OnFocusChangeListener menuFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                return;
            }
            String type = getTypeFromView(v);
            ArrayList selectedContents = (ArrayList) programGroups.get(type);
            if (selectedContents == null || selectedContents.isEmpty()) {
                return;
            }
            showLoading();
            contentView.setContentPageData(true, selectedContents);
            hideLoading();
        }
    };

    /**
     * Acts only on views tagged with an ExtendedItem whose payload is a Program; any other click
     * is ignored.
     */
    private final View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View vw) {
            Object payload = null;
            Object objTag = vw.getTag();

            if(objTag == null){
                return;
            }

            if (!(objTag instanceof ExtendedItem)) {
                return;
            }

            payload = ((ExtendedItem)objTag).payload;

            if(payload == null){
                return;
            }

            if(!(payload instanceof Program)) {
                return;
            }

            Program programTemp = (Program)payload;
            Intent resultData = new Intent();

            Bundle sendBundle = new Bundle();
            sendBundle.putString("result_extra_key_content_id", programTemp.content_id);
            sendBundle.putString("result_extra_key_content_type", programTemp.content_type);
            resultData.putExtras(sendBundle);

            Log.e("ActorSearchActivity", "setResult to onActivityResult content_id: " + programTemp.content_id);
            Log.e("ActorSearchActivity", "setResult to onActivityResult content_type: " + programTemp.content_type);

            // Opens the detail view, then finishes, so going back skips this screen.
            openContentDetail(programTemp.content_id, programTemp.content_type);
            finish();
        }
    };

    private MenuItem buildMenuItem(int positionIndex, String title) {
        MenuItem item = new MenuItem();
        item.key = title;
        item.position = positionIndex;
        item.title = title;
        return item;
    }

    /**
     * Builds a grid item from a Program. The picture path is joined to the "pics" service base URL
     * and poster banners become the children. secondary_mark becomes the subtitle only when it is
     * non-empty and not the text "null".
     */
    private ExtendedItem buildContentItem(int positionIndex, Program program) {
        NoAuthUrlDeployer deployer = NoAuthUrlDeployer.getInstance();
        GetConfigNoAuth siteInfo = deployer.getConfig();
        String baseUrl = siteInfo.getUrlByServiceName("pics");

        ExtendedItem item = new ExtendedItem();
        item.type = positionIndex;
        program.uiAccessable = false;
        item.selected = false;
        item.payload = program;
        item.title = program.title;
        item.description = baseUrl + program.picture;
        item.enabled = false;
        item.children = program.poster_banners;
        if (program.secondary_mark != null && !program.secondary_mark.equals("") && !program.secondary_mark.equalsIgnoreCase("null")) {
            item.subtitle = program.secondary_mark;
        }
        // A missing or non-numeric score leaves scale at 0.
        float scale = 0.0f;
        try {
            scale = Float.parseFloat(program.score);
        } catch (Exception ex) {
        }
        item.scale = scale;
        return item;
    }

    private String getTypeFromView(View v) {
        if (v == null) {
            return "";
        }

        Object objTag = v.getTag();

        if (objTag instanceof MenuItem) {
            return ((MenuItem) objTag).title;
        }

        return "";
    }

    /**
     * Shared end state for failed and empty searches.
     */
    private void onSearchFailed() {
        hideLoading();
        contentView.showNoSearchResult();
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UI versions 0, 1 and 2 each select their own layout; any other value falls back to the
        // version 1 layout.
        if (VersionChecker.getUiVersion(this) == 0) {
            setContentView(R.layout.vod_activity_home);
        } else if (VersionChecker.getUiVersion(this) == 1) {
            setContentView(R.layout.vod_activity_home_v2);
        } else if (VersionChecker.getUiVersion(this) == 2) {
            setContentView(R.layout.vod_activity_home_v3);
        } else {
            setContentView(R.layout.vod_activity_home_v2);
        }

        stageLayout = (RelativeLayout) findViewById(R.id.vod_home_stage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        Intent intent = getIntent();
        // Without an intent or the actor extra, the screen closes at once with result code 0 and
        // no search runs.
        if (intent == null) {
            setResult(0);
            finish();
            return;
        }
        if (!intent.hasExtra("extra_key_actor")) {
            setResult(0);
            finish();
            return;
        }
        String term = intent.getExtras().getString("extra_key_actor");
        // contentView is assigned only after these checks, and the callback's null checks rely on
        // that.
        contentView = new ProgramGridView(this, null);
        stageLayout.addView(contentView);

        contentView.setOnMenuFocusChangeListener(menuFocusListener);
        contentView.setOnMenuClickListener(menuClickListener);
        contentView.setOnContentClickListener(contentClickListener);
        contentView.setBreadcrumbTitle(term);

        // The search term is logged as a "search" analytics event before the request starts.
        Bundle bundle = new Bundle();
        bundle.putString("search_term", term);
        LogReporter.getInstance().logFirebaseEvent(this, "search", bundle);
        CccDataHandler.getInstance().searchByPattern(term, searchCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The try blocks absorb failures during teardown, e.g. programGroups still being null when
        // no response arrived.
        try {
            programGroups.clear();
            programGroups = null;
        } catch (Exception e) {

        }

        try {
            contentView.destroyDrawingCache();
            contentView.resetState();
            contentView.removeAllViews();
        } catch (Exception e) {

        }

        contentView = null;
        stageLayout.removeAllViews();
        stageLayout = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the transition animation when leaving.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop means that any move to another activity, including the detail view,
        // closes this screen.
        finish();
    }
}

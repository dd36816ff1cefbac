/*
 * Searches the catalogue for an actor name given in the launching intent and shows the matches
 * grouped by category. onCreate builds a VodHomeView, logs a Firebase search event and starts
 * searchByPattern. searchCallback groups the programs of the first search result under display
 * titles from categoryNames, fills the menu, and shows the first category's items. Focusing a menu
 * entry swaps in that category's list from programsByCategory. Clicking an item opens its detail
 * page through a VIEW intent and finishes. The activity also finishes when the intent lacks the
 * actor extra, and whenever it stops.
 */
package com.js.litv.vod.face;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.js.litv.home.R;
import com.js.litv.vod.VodErrorFactory;
import com.js.litv.vod.view.VodHomeView;
import com.normedex.lib.common.device.ScreenUtil;
import com.normedex.lib.common.error.ErrorInfo;
import com.normedex.lib.data.ConfigManager;
import com.normedex.lib.data.DataManager;
import com.normedex.lib.data.DataResponse;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.SearchByPattern;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.ccc.vod.object.SearchResult;
import com.normedex.lib.log.Logger;
import com.normedex.lib.view.base.BaseActivity;
import com.normedex.lib.vod.widget.item.CategoryItem;
import com.normedex.lib.vod.widget.item.ContentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityActorSearch extends BaseActivity
{
    private VodHomeView resultView = null;

    private ProgressBar progressBar = null;
    private RelativeLayout stageLayout = null;

    /**
     * Maps a program's content_type to the menu title. Types not listed here are dropped from the
     * results. The title is also used as the category key.
     */
    public HashMap<String,String> categoryNames = new HashMap<String, String>() {{
        put("movie","隨選電影");
        put("drama","隨選戲劇");
        put("comic","隨選動漫");
        put("show","隨選綜藝");
        put("kids","隨選兒童");
        put("blessedlife","蒙福人生");
    }};

    /**
     * Keyed by display title, not by content_type. It is replaced on each successful search and
     * read by the menu focus listener.
     */
    private HashMap<String, ArrayList<ContentItem>> programsByCategory = null;

    private DataCallback searchCallback = new DataCallback()
    {

        @Override
        public void Fail(ErrorInfo error)
        {
            clearResults();
        }

        @Override
        public void Success(DataResponse response)
        {

            // resultView is cleared in onDestroy, so a reply arriving after teardown is ignored.
            if (resultView == null) {
                return;
            }

            // A null response, an unexpected data class, an empty list or a null first entry all
            // go to Fail, which clears the view.
            if (response == null) {
                Fail(VodErrorFactory.getInstance().create("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000519"));
                return;
            } else if (response.getDataClass() != SearchByPattern.class) {
                Fail(VodErrorFactory.getInstance().create("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000519"));
                return;
            }

            ArrayList<SearchResult> searchResults = ((SearchByPattern) response.getData()).data;
            if (searchResults == null || searchResults.isEmpty()) {
                Fail(VodErrorFactory.getInstance().create("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000519"));
                return;
            }

            // Only the first search result is used; any others are ignored.
            SearchResult searchResult = searchResults.get(0);
            if (searchResult == null) {
                Fail(VodErrorFactory.getInstance().create("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000519"));
                return;
            }

            ArrayList<Program> programs = searchResult.programs;
            programsByCategory = new HashMap<>();
            // Example: types movie, drama, movie, and one not in categoryNames. The movie title
            // gets items with index 0 and 1, drama gets index 0, and the last program is skipped.
            for(Program p : programs) {
                String content_type = p.content_type;
                String category = categoryNames.get(content_type);
                if (category == null || category.equalsIgnoreCase("")) {
                    continue;
                }
                if (!programsByCategory.containsKey(category)) {
                    programsByCategory.put(category, new ArrayList<ContentItem>());
                }
                ArrayList<ContentItem> programList = programsByCategory.get(category);
                programList.add(createProgramItem(programList.size(), p));
                programsByCategory.put(category, programList);
            }

            ArrayList<CategoryItem> categoryList = new ArrayList<>();
            // Menu order follows HashMap iteration, so which category appears first is not fixed
            // by the order of the search results.
            for (Map.Entry<String, ArrayList<ContentItem>> entry : programsByCategory.entrySet()) {
                String category = entry.getKey();
                categoryList.add(createCategory(categoryList.size(), category));
            }

            // If every program had an unmapped type, no menu is shown and the view is cleared.
            if (categoryList.size() == 0) {
                clearResults();
                return;
            }

            // Selects the first menu entry and loads its items directly, since selecting it may
            // not trigger the focus listener.
            resultView.setMenuItems(true, categoryList);
            resultView.selectMenu(0);
            CategoryItem category = categoryList.get(0);
            resultView.setContentItems(true, programsByCategory.get(category.key));
            hideProgress();
        }
    };

    private CategoryItem createCategory(int position, String category) {

        CategoryItem categoryItem = new CategoryItem();
        categoryItem.title = category;
        categoryItem.index = position;
        categoryItem.key = category;

        return categoryItem;
    }

    /**
     * The picture path is appended to the pics service base URL. The lookup assumes the no-auth
     * config is already loaded.
     */
    private ContentItem createProgramItem(int position, Program program) {

        String picsBaseUrl = ConfigManager.getInstance().getConfigNoAuth().getUrlByServiceName("pics");

        ContentItem programItem = new ContentItem();
        programItem.index = position;
        // Writes to the Program itself, so the item and its data both report not accessible.
        program.uiAccessable = false;

        programItem.accessible = program.uiAccessable;
        programItem.data = program;
        programItem.title = program.title;
        programItem.imageUrl = picsBaseUrl + program.picture;
        programItem.selected = false;
        programItem.posterBanners = program.poster_banners;

        // Secondary Mark
        String secondaryMars = program.secondary_mark;
        // A mark that is null, empty or the literal text null is treated as absent and left unset
        // on the item.
        boolean isEmpty = secondaryMars == null || secondaryMars.equals("") || secondaryMars.equalsIgnoreCase("null");
        if (!isEmpty) {
            programItem.secondaryMark = program.secondary_mark;
        }

        // Score (star rating)
        String scoreStr = program.score;
        // An unparsable or null score becomes 0; for example 4.5 gives 4.5 and a missing score
        // gives 0.
        float star = 0;
        try {
            star = Float.parseFloat(scoreStr);
        } catch (Exception e) {
        }
        programItem.score = star;

        return programItem;
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnFocusChangeListener menuFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Only gaining focus matters; losing focus keeps the current list.
            if (!hasFocus) {
                return;
            }

            // A view without a CategoryItem tag gives an empty key. No list is stored under that
            // key, so the displayed content stays as it is.
            String categoryKey = getCategoryKey(v);
            ArrayList<ContentItem> programs = programsByCategory.get(categoryKey);
            if (programs == null || programs.isEmpty()) {
                return;
            }

            showProgress();
            resultView.setContentItems(true, programs);
            hideProgress();
        }
    };

    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Items carry their ContentItem as the view tag, with the Program in its data field.
            // Anything else is ignored.
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }

            if (!(tag instanceof ContentItem)) {
                return;
            }

            Object object = ((ContentItem) tag).data;
            if (object == null) {
                return;
            }
            if (!(object instanceof Program)) {
                return;
            }

            Program program = (Program) object;

            Intent resultIntent = new Intent();
            Bundle args = new Bundle();
            args.putString("result_extra_key_content_id", program.content_id);
            args.putString("result_extra_key_content_type", program.content_type);
            resultIntent.putExtras(args);

            Logger.log("ActivityActorSearch", "setResult to onActivityResult content_id: " + program.content_id);
            Logger.log("ActivityActorSearch", "setResult to onActivityResult content_type: " + program.content_type);

            // The activity closes after launching the detail page, so back does not return to
            // these results.
            openDetailPage(program.content_id, program.content_type);
            finish();
        }
    };

    private String getCategoryKey(View v) {
        if (v == null) {
            return "";
        }

        Object tag = v.getTag();
        if (!(tag instanceof CategoryItem)) {
            return "";
        }

        return ((CategoryItem) tag).key;
    }

    /**
     * Hides the spinner even when the view is already gone.
     */
    private void clearResults()
    {
        hideProgress();
        if (resultView == null) {
            return;
        }
        resultView.clear();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void openDetailPage(String contentId, String contentType)
    {
        try
        {
            // Parameters are appended without URL encoding, and null ones are left out. For
            // example, id 123 and type movie add &content_id=123&content_type=movie.
            String url = "vodapp://tv.example/app/tv?view=detail";
            if (contentId != null)
            {
                url += "&content_id=" + contentId;
            }
            if (contentType != null)
            {
                url += "&content_type=" + contentType;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW",uri);
            startActivity(intent);
        }
        catch (Exception ex)
        {
            // Failures are only printed, for example when no activity handles the URI, so a click
            // may do nothing visible.
            ex.printStackTrace();
        }
    }

    /**
     * Passes every key event to the superclass unchanged.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Screen types 0, 1 and 2 pick their own layouts. Any other value falls back to the v2
        // layout.
        if (ScreenUtil.getScreenType(this) == 0)
        {
            setContentView(R.layout.vod_activity_home);
        }
        else if (ScreenUtil.getScreenType(this) == 1)
        {
            setContentView(R.layout.vod_activity_home_v2);
        }
        else if (ScreenUtil.getScreenType(this) == 2)
        {
            setContentView(R.layout.vod_activity_home_v3);
        }
        else
        {
            setContentView(R.layout.vod_activity_home_v2);
        }

        stageLayout = (RelativeLayout)findViewById(R.id.vod_home_stage);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        Intent intent = getIntent();
        // Without an actor name there is nothing to search, so the caller receives
        // RESULT_CANCELED.
        if (intent == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (!intent.hasExtra("extra_key_actor")) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Bundle args = intent.getExtras();
        String actorName = args.getString("extra_key_actor");

        // The result view is created in code and added to the stage from the chosen layout. The
        // listeners must be attached before results arrive.
        resultView = new VodHomeView(this, null);
        stageLayout.addView(resultView);

        resultView.setOnMenuFocusChangeListener(menuFocusListener);
        resultView.setOnMenuClickListener(menuClickListener);
        resultView.setOnContentClickListener(contentClickListener);
        resultView.setBreadcrumbTitle(actorName);

        Bundle params = new Bundle();
        params.putString("search_term", actorName);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("search", params);

        // The search is asynchronous, and its reply goes to searchCallback.
        DataManager.getInstance().searchByPattern(actorName, searchCallback);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The superclass runs first; then the views are detached and the reference dropped.
        stageLayout.removeAllViews();
        try
        {
            resultView.destroyDrawingCache();
        }
        catch (Exception ex) {}
        // Nulling this makes late search replies return early in Success and clearResults.
        resultView = null;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Disables the exit transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Finishing on stop means the search is never resumed from the background.
        finish();
    }

}

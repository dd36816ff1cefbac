package app.mainmenu;

import android.app.Activity;

import com.normedex.lib.view.model.VideoMeta;

import java.util.ArrayList;

/**
 * Presenter of the search screen.
 */
public interface SearchContract {
    void onCreate(Activity activity);

    void onResume(Activity activity);

    void initialize(Activity activity);

    boolean isInitialized();

    String getSearchKeyword();

    void search(String keyword);

    ArrayList<VideoMeta> getSearchOptions();
}

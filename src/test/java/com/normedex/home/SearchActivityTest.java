package com.normedex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.leanback.widget.SearchEditText;
import androidx.leanback.widget.VerticalGridView;

import com.js.litv.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import testsupport.Device;
import testsupport.StandIn;

/** Search against the stand-in: the suggestions, a keyword's results, and a card's detail link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SearchActivityTest {

	@Test
	public void keywordListsResultsAndACardOpensItsDetailLink() throws Exception {
		StandIn.start();
		try {
			Device.online(Robolectric.buildActivity(Activity.class).get().getApplicationContext());
			Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
			TextView result = search.findViewById(R.id.txt_search_result);
			VerticalGridView grid = search.findViewById(R.id.vgv);
			waitFor(() -> "熱門推薦".contentEquals(result.getText()));

			SearchEditText editor = search.findViewById(R.id.lb_search_text_editor);
			editor.setText("road");
			editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			waitFor(() -> result.getText().toString().startsWith("關於「road」的搜尋結果"));
			assertEquals("關於「road」的搜尋結果，共 1 筆結果", result.getText().toString());
			waitFor(() -> grid.getChildCount() == 1);

			grid.getChildAt(0).performClick();
			Intent detail = shadowOf(search).getNextStartedActivity();
			assertEquals("vodapp://vod.example/app/tv?view=detail&content_type=movie&content_id=movie-0001&only_detail_page=true",
					detail.getDataString());
			assertEquals(search.getPackageName(), detail.getPackage());
		} finally {
			StandIn.stop();
		}
	}
}

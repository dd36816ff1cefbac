package com.js.litv.vod.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.tvprovider.media.tv.TvContractCompat;

import com.js.litv.home.R;
import com.js.litv.settings.SettingActivity;
import com.js.litv.vod.player.NewPlayerNewLineup;
import com.js.parent.ParentActivity;
import com.normedex.androidtv.homescreen.recommendations.RecommendWorker;
import com.normedex.lib.view.ParentalEditText;
import com.normedex.home.RedirectActivity;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.vod.view.VodContentPageViewV4;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config2.AccountServiceDataParser;
import app.config2.PuidHandler;
import app.error.ServiceError;
import baseview.FocusableView;
import testsupport.Device;
import testsupport.Idle;
import testsupport.SignIn;
import testsupport.StandIn;
import testsupport.Views;
import ui.item.ExtendedItem;
import vod.favorite.FavoriteStore;
import vod.favorite.VodLocalFavoriteStore;
import vod.mapping.ProgramMapper;

/** The VOD catalogue from the home menu's link, against the back-end stand-in (stubs/server/data/vod.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class VodActivityTest {

	@BeforeClass
	public static void startStandIn() {
		StandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandIn.stop();
	}

	@Before
	public void loggedOut() {
		AccountServiceDataParser.getInstance().logout(RuntimeEnvironment.getApplication());
	}

	/** The VOD controller outlives a test: its 1.5 s guard against a second play click is let run out. */
	@After
	public void playGuardRunsOut() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	/** Opens a vodapp:// link as the home menu does: RedirectActivity starts the VOD screen. */
	private static Activity open(String uri) throws Exception {
		return open(uri, VodActivity.class);
	}

	/** Opens a catalogue and, from its first title, that title's detail page (its summary shown). */
	private static Activity openDetail(String contentType, String title, String summary) throws Exception {
		Activity vod = open("vodapp://tv.example/app/tv?view=vod&content_type=" + contentType);
		waitFor(vod, title);
		press(vod, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(vod, summary);
		return vod;
	}

	private static Activity open(String uri, Class<? extends Activity> screen) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device.online(app);
		Activity redirect = Robolectric.buildActivity(RedirectActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
		Intent next = shadowOf(redirect).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** The shown texts of the screen and of its open dialog. */
	private static List<String> screen(Activity activity) {
		List<String> out = Views.shownTexts(activity.getWindow().getDecorView(), new ArrayList<>());
		out.addAll(Views.dialogTexts());
		return out;
	}

	/** Runs the app until the screen shows the text (at most 15 s); the screen then. */
	private static List<String> waitFor(Activity activity, String text) throws Exception {
		Idle.idleUntil(() -> screen(activity).contains(text));
		List<String> screen = screen(activity);
		assertTrue("\"" + text + "\" never shown; screen: " + screen, screen.contains(text));
		return screen;
	}

	/** Presses a key, then lets the app run half a second (focus changes act after a short delay). */
	private static void press(Activity activity, int key) throws Exception {
		Views.press(activity, key);
		Idle.idle(500);
	}

	/** The screen the activity starts next (waited for at most 15 s). */
	private static Intent started(Activity activity) throws Exception {
		assertTrue("no screen started", Idle.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void homeLinkOpensTheCatalogueWithItsMenusAndGrid() throws Exception {
		Activity vod = open("vodapp://tv.example/app/tv?view=vod&content_type=movie");
		List<String> screen = waitFor(vod, "Quiet Harbour");
		assertTrue(screen.toString(), screen.contains("付費專區") && screen.contains("進階篩選") && !screen.contains("動作片"));
		assertTrue(screen.toString(), screen.contains("The Long Road") && screen.contains("Midnight Heist"));
		// The focused (first) card is drawn on top, yet every card keeps its place in the row.
		press(vod, KeyEvent.KEYCODE_DPAD_RIGHT);
		View focused = vod.getWindow().getDecorView().findFocus();
		ViewGroup row = (ViewGroup) focused.getParent();
		int[] left = new int[3];
		for (int i = 0; i < 3; i++) {
			left[i] = row.findViewById(vod.getResources().getIdentifier("vod_content_card_" + i, "id", vod.getPackageName())).getLeft();
		}
		assertTrue(Arrays.toString(left), focused.getId() == R.id.vod_content_card_0 && left[0] < left[1] && left[1] < left[2]);
	}

	@Test
	public void aMenuWithSubMenusDrillsDownIntoThem() throws Exception {
		Activity vod = open("vodapp://tv.example/app/tv?view=vod&content_type=movie");
		waitFor(vod, "Quiet Harbour");
		// CENTER on 電影 lists its sub-menus; the first, 動作片, shows its titles.
		press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(vod, "劇情片");
		List<String> screen = waitFor(vod, "動作片");
		Idle.idleUntil(() -> !screen(vod).contains("Quiet Harbour"));
		screen = screen(vod);
		assertTrue(screen.toString(), screen.contains("The Long Road") && screen.contains("Midnight Heist") && !screen.contains("Quiet Harbour") && !screen.contains("付費專區"));
	}

	@Test
	public void playOnTheDetailPageStartsThePlayerOnItsTitle() throws Exception {
		Activity vod = openDetail("movie", "Quiet Harbour", "Two friends cross the island by car.");
		press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent player = started(vod);
		assertEquals(NewPlayerNewLineup.class.getName(), player.getComponent().getClassName());
		assertEquals("movie-0001", player.getStringExtra("extra_content_id"));
	}

	/** The config's decoder plays it through the ijk player; CENTER pauses, RIGHT/LEFT step-seek, PLAY_PAUSE resumes. */
	@Test
	public void thePlayerPausesSeeksAndResumes() throws Exception {
		Activity vod = openDetail("movie", "Quiet Harbour", "Two friends cross the island by car.");
		press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
		Activity playing = Robolectric.buildActivity(NewPlayerNewLineup.class, started(vod)).setup().get();
		MultiPlayer video = playing.findViewById(R.id.vod_player_view);
		Idle.waitFor(() -> video.isPrepared() && video.isPlaying());
		press(playing, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(video.isPlaying());
		press(playing, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(6000, video.getCurrentPosition()); // the stand-in's playlist lasts 6 s
		press(playing, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, video.getCurrentPosition());
		press(playing, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(video.isPlaying());
	}

	/** Back on the detail page closes it to the grid; the screen stays. */
	@Test
	public void backOnTheDetailPageReturnsToTheGrid() throws Exception {
		Activity vod = openDetail("movie", "Quiet Harbour", "Two friends cross the island by car.");
		press(vod, KeyEvent.KEYCODE_BACK);
		Idle.waitFor(() -> !screen(vod).contains("Two friends cross the island by car."));
		assertTrue(screen(vod).toString(), screen(vod).contains("The Long Road") && !vod.isFinishing());
	}

	@Test
	public void aProgrammesRelatedTitlesAreListed() throws Exception {
		Activity vod = openDetail("movie", "Quiet Harbour", "Two friends cross the island by car.");
		// 影片播放 → 追蹤 → 演職員表 → 電影 (the related group) lists its titles.
		for (int i = 0; i < 3; i++) {
			press(vod, KeyEvent.KEYCODE_DPAD_DOWN);
		}
		List<String> related = waitFor(vod, "Midnight Heist");
		assertFalse(related.toString(), related.contains("Quiet Harbour"));
	}

	@Test
	public void aChosenEpisodePlays() throws Exception {
		Activity vod = openDetail("drama", "Tea House", "Three generations run a tea house.");
		// 選擇集數, then into the episode list: DOWN moves to 第2集, CENTER plays it.
		press(vod, KeyEvent.KEYCODE_DPAD_DOWN);
		List<String> episodes = waitFor(vod, "第2集");
		assertTrue(episodes.toString(), episodes.contains("第一季") && episodes.contains("第二季") && episodes.contains("第1集"));
		press(vod, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(vod, KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(vod, "播放第2集");
		press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent player = started(vod);
		assertEquals(NewPlayerNewLineup.class.getName(), player.getComponent().getClassName());
		assertEquals("drama-s1-e2", player.getStringExtra("extra_content_id"));
	}

	@Test
	public void anActorOfASeriesListsTheirProgrammes() throws Exception {
		Activity vod = openDetail("drama", "Tea House", "Three generations run a tea house.");
		// 選擇集數 (its episodes loaded), 追蹤, then 演職員表 shows the cast; the first actor opens the actor search.
		press(vod, KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(vod, "第2集");
		press(vod, KeyEvent.KEYCODE_DPAD_DOWN);
		press(vod, KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(vod, "Lin Mei");
		press(vod, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent search = started(vod);
		assertEquals(ActorSearchActivity.class.getName(), search.getComponent().getClassName());
		Activity actor = Robolectric.buildActivity(ActorSearchActivity.class, search).setup().get();
		// One group per content type: the drama (Tea House) and, below it, the films.
		assertTrue(waitFor(actor, "Tea House").toString(), screen(actor).contains("隨選電影"));
		press(actor, KeyEvent.KEYCODE_DPAD_DOWN);
		List<String> found = waitFor(actor, "Midnight Heist");
		assertTrue(found.toString(), found.contains("The Long Road") && !found.contains("Quiet Harbour"));
	}

	@Test
	public void favouritesAskForLoginWhenLoggedOut() throws Exception {
		Activity vod = openDetail("movie", "Quiet Harbour", "Two friends cross the island by car.");
		press(vod, KeyEvent.KEYCODE_DPAD_DOWN);
		press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(vod, "此功能需要登入會員，是否前往登入？");
		Activity favourites = open("vodapp://tv.example/app/tv?view=favorite", VodFavoriteActivity.class);
		List<String> screen = waitFor(favourites, "登入");
		assertFalse(screen.toString(), screen.contains("The Long Road"));
		press(favourites, KeyEvent.KEYCODE_BACK);
		assertTrue(favourites.isFinishing());
	}

	@Test
	public void aSearchResultOpensOnlyItsDetail() throws Exception {
		// The link the search screen opens for a result.
		Activity vod = open("vodapp://vod.example/app/tv?view=detail&content_type=movie&content_id=movie-0001&only_detail_page=true");
		List<String> detail = waitFor(vod, "Two friends cross the island by car.");
		assertFalse(detail.toString(), detail.contains("進階篩選"));
	}

	@Test
	public void anUnratedProgrammeStillFillsTheGridHeader() throws Exception {
		Activity kids = open("vodapp://tv.example/app/tv?view=vod&content_type=kids");
		waitFor(kids, "Little Robot");
		press(kids, KeyEvent.KEYCODE_DPAD_RIGHT);
		waitFor(kids, "Little Robot　");
	}

	@Test
	public void theMenusFilterEntryOpensTheFilterAndAYearNarrowsTheGrid() throws Exception {
		Activity vod = open("vodapp://tv.example/app/tv?view=vod&content_type=movie");
		waitFor(vod, "Quiet Harbour");
		press(vod, KeyEvent.KEYCODE_DPAD_UP);
		waitFor(vod, "按MENU鍵篩選影片");
		press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(vod, "上架年份");
		ArrayList<View> year = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(year, "2025", View.FIND_VIEWS_WITH_TEXT);
		year.get(0).performClick();
		List<String> screen = waitFor(vod, "共2部影片");
		assertTrue(screen.toString(), screen.contains("Midnight Heist") && screen.contains("The Long Road") && !screen.contains("Quiet Harbour"));
		// A second choice filters the category again, not the last result.
		year.clear();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(year, "2024", View.FIND_VIEWS_WITH_TEXT);
		year.get(0).performClick();
		screen = waitFor(vod, "共1部影片");
		assertTrue(screen.toString(), screen.contains("Quiet Harbour") && !screen.contains("The Long Road"));
	}

	@Test
	public void aPublishedRecommendationOpensItsTitlesDetailPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device.online(app);
		RecommendWorker.refreshRecommendations(app);
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
		assertTrue(Idle.idleUntil(() -> inserts.stream().anyMatch(i -> i.getUri().equals(TvContractCompat.PreviewPrograms.CONTENT_URI))));
		// The first card is the most popular film's.
		String card = inserts.stream().filter(i -> i.getUri().equals(TvContractCompat.PreviewPrograms.CONTENT_URI)).findFirst().get().getContentValues().getAsString("intent_uri");
		waitFor(open(card), "Two friends cross the island by car.");
	}

	@Test
	public void playOfAPackageTitleTheAccountDoesNotHoldLeadsToThePurchaseCentre() throws Exception {
		SignIn.atStart("0900000002", "stubpass02");
		Activity vod = open("vodapp://tv.example/app/tv?view=vod&content_type=movie");
		waitFor(vod, "Quiet Harbour");
		// 電影 → 付費專區 (the key waits while the menu's grid loads), then its one card.
		press(vod, KeyEvent.KEYCODE_DPAD_DOWN);
		Idle.idle(1500);
		press(vod, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(vod, "A crew plans one last job.");
		press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
		// The package's SVOD route: its confirmation, then 購買 opens the purchase centre.
		List<String> prompt = waitFor(vod, "電影全餐");
		assertTrue(prompt.toString(), prompt.contains("NT$199/月") && prompt.contains("購買"));
		ArrayList<View> buy = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(buy, "購買", View.FIND_VIEWS_WITH_TEXT);
		buy.get(0).performClick();
		assertEquals("com.js.litv.purchase.face.PurchaseActivity", started(vod).getComponent().getClassName());
	}

	@Test
	public void aLoggedInFavouriteIsAddedAndListed() throws Exception {
		SignIn.atStart("0900000001", "stubpass01");
		Activity vod = openDetail("drama", "Tea House", "Three generations run a tea house.");
		// 播放第1集 → 選擇集數 → 追蹤
		press(vod, KeyEvent.KEYCODE_DPAD_DOWN);
		press(vod, KeyEvent.KEYCODE_DPAD_DOWN);
		press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
		Activity favourites = open("vodapp://tv.example/app/tv?view=favorite", VodFavoriteActivity.class);
		List<String> list = waitFor(favourites, "Tea House");
		assertTrue(list.toString(), list.contains("我的收藏") && !list.contains("The Long Road"));
	}

	/** A series followed again later keeps the later entry: its episode, not the first one's. */
	@Test
	public void aSeriesFollowedAgainKeepsItsLaterEpisode() throws Exception {
		VodLocalFavoriteStore store = new VodLocalFavoriteStore();
		store.init(RuntimeEnvironment.getApplication(), null, "0900000001", "", "token");
		FavoriteStore.Callback done = new FavoriteStore.Callback() {
			public void onSuccess(String result) {}
			public void onFail(ServiceError error) {}
		};
		store.addFavorite("drama", "drama-s1", "1", "1", "S", "", "drama-s1-e1", done);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		store.addFavorite("drama", "drama-s1", "1", "2", "S", "", "drama-s1-e2", done);
		store.loadFavorites(list -> {
			assertEquals(1, list.size());
			assertEquals("2", list.get(0).getEpisode());
		});
	}

	/** A programme the catalogue sends without poster banners still becomes a card. */
	@Test
	public void aProgrammeWithoutPosterBannersStillMapsToACard() {
		Program program = new Program();
		program.title = "Quiet Harbour";
		ArrayList<ExtendedItem> cards = new ProgramMapper().toItems(false, "", new ArrayList<>(Arrays.asList(program)));
		assertEquals("Quiet Harbour", cards.get(0).title);
	}

	@Test
	public void aRatedProgrammeAsksForTheParentalPin() throws Exception {
		// Signed in by the settings' password form; the parental screen sets a PIN, turns the guard on and lets only 普遍級 through.
		Device.online(RuntimeEnvironment.getApplication());
		Device.newProcess();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		SignIn.menuEntry(settings, "帳號").requestFocus();
		Idle.waitFor(() -> !new PuidHandler(settings).getLocalPuid().isEmpty());
		SignIn.onSettings(settings, "0900000001", "stubpass01");
		ParentActivity parent = Robolectric.buildActivity(ParentActivity.class).setup().get();
		for (int i = 0; i < 2; i++) {
			View panel = parent.findViewById(R.id.pass_code);
			((ParentalEditText) panel.findViewById(R.id.button001)).setText("123456");
			panel.findViewById(R.id.pass_button).performClick();
			press(parent, KeyEvent.KEYCODE_UNKNOWN);
		}
		parent.findViewById(R.id.rBtn_switch_on).performClick();
		parent.findViewById(R.id.rBtn_rating_0).performClick();

		Activity vod = openDetail("movie", "Quiet Harbour", "2025-01-10 | 105分鐘 |   保護級");
		press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(vod, "請輸入家長監護密碼");
		assertEquals(null, shadowOf(vod).getNextStartedActivity());
	}

	/** A grid emptied (as an emptied watch history leaves it) that is then asked to focus its first card shows no card. */
	@Test
	public void anEmptiedGridTakesAFocusRequest() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VodContentPageViewV4 grid = new VodContentPageViewV4(activity, null);
		ExtendedItem item = new ExtendedItem();
		item.title = "Quiet Harbour";
		grid.setData(new ArrayList<>(Arrays.asList(item)));
		grid.clearData();
		grid.focusDataIndex(0);
		assertEquals(View.GONE, grid.findViewById(R.id.vod_content_card_0).getVisibility());
	}

	/** A detail page's focusable item passes its click and focus on to the page and shows its focus as selection. */
	@Test
	public void aDetailItemPassesOnItsClickAndFocusAndShowsFocusAsSelection() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FocusableView item = new FocusableView(activity, null);
		View next = new View(activity);
		next.setFocusable(true);
		LinearLayout page = new LinearLayout(activity);
		page.addView(item);
		page.addView(next);
		activity.setContentView(page);
		List<String> heard = new ArrayList<>();
		item.setOnItemClickListener(v -> heard.add("click"));
		item.setOnItemFocusChangeListener((v, hasFocus) -> heard.add("focus " + hasFocus));
		assertTrue(item.requestFocus());
		assertTrue(item.isSelected());
		item.performClick();
		next.requestFocus();
		assertFalse(item.isSelected());
		assertEquals(Arrays.asList("focus true", "click", "focus false"), heard);
	}
}

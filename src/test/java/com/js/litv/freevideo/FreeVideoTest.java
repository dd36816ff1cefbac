package com.js.litv.freevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.idleUntil;
import static testsupport.Idle.waitFor;
import static testsupport.Views.inWindow;
import static testsupport.Views.press;
import static testsupport.Views.shownTexts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.vod.data.model.VodItem;
import com.normedex.lib.vod.view.FreeVideoBox;
import com.normedex.lib.vod.view.FreeVideoCrazyContentView;
import com.normedex.lib.vod.view.FreeVideoMenuBoxPageView;
import com.normedex.lib.vod.view.MenuButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Device;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FreeVideoTest {

	@BeforeClass
	public static void up() {
		StandIn.start();
	}

	@AfterClass
	public static void down() {
		StandIn.stop();
	}

	/** Free video lists the stand-in's categories, one of them focused. */
	@Test
	public void listsTheCategories() throws Exception {
		FreeVideo freeVideo = freeVideo();
		assertTrue(shown(freeVideo).containsAll(Arrays.asList("Journeys near and far.", "Food and markets.")));
	}

	/** OK on 旅遊 opens its contents: its sub-categories, and 台灣's videos. */
	@Test
	public void aCategoryListsItsContents() throws Exception {
		ActivityContent content = travel();
		assertTrue(shown(content).containsAll(Arrays.asList("台灣", "海外", "Island Walks", "Mountain Trails")));
	}

	/** Opened again on 海外 while it shows (the screen is reused, as a widget's link does), it shows 海外's videos. */
	@Test
	public void reopenedOnAnotherSubCategoryItShowsItsContents() throws Exception {
		ActivityContent content = travel();
		content.onNewIntent(new Intent(content, ActivityContent.class).putExtra("categoryId", "FV1").putExtra("subMenuId", "FV1-2"));
		waitFor(() -> shown(content).containsAll(Arrays.asList("海外", "Harbour Towns")));
	}

	/** OK on Island Walks plays it: its stream is read, its length (one 6 s segment) shown. */
	@Test
	public void aContentPlays() throws Exception {
		NewPlayer player = play(travel(), 0);
		MultiPlayer view = player.findViewById(R.id.multi_player);
		TextView total = player.findViewById(R.id.video_display_tv_durration);
		assertTrue(idleUntil(() -> view.isPlaying() && view.getVideoPath().contains("/free-0001-a/")
				&& total.getText().toString().equals("00:00:06")));
	}

	/** BACK while Island Walks plays leaves the player, and its playback stops. */
	@Test
	public void backFromAPlayingContentStopsIt() throws Exception {
		NewPlayer player = play(travel(), 0);
		MultiPlayer view = player.findViewById(R.id.multi_player);
		waitFor(view::isPlaying);
		press(player, KeyEvent.KEYCODE_BACK);
		assertTrue(player.isFinishing());
		assertFalse(view.isPlaying());
	}

	/** Island Walks played to its end, 台灣's next video, Mountain Trails, plays. */
	@Test
	public void playedToItsEndTheNextPlays() throws Exception {
		MultiPlayer view = play(travel(), 0).findViewById(R.id.multi_player);
		assertTrue(idleUntil(() -> view.isPlaying() && view.getVideoPath().contains("/free-0004-a/")));
	}

	/** Paused once it plays with its panels gone, the player shows the info panel: title, clock and progress inside the window. */
	@Test
	public void pausedItShowsItsInfo() throws Exception {
		NewPlayer player = play(travel(), 0);
		View shortPanel = player.findViewById(R.id.info_panel_short), longPanel = player.findViewById(R.id.info_panel_long);
		// The duration sits in the progress panel, which joins the screen once the contents have come.
		waitFor(() -> player.findViewById(R.id.video_display_tv_durration) instanceof TextView
				&& ((TextView) player.findViewById(R.id.video_display_tv_durration)).getText().toString().equals("00:00:06")
				&& !shortPanel.isShown() && !longPanel.isShown());
		press(player, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(idleUntil(() -> inWindow(player.findViewById(R.id.long_video_display_tv_subject_title))
				&& inWindow(player.findViewById(R.id.long_video_time))
				&& inWindow(player.findViewById(R.id.video_display_progress_bar))));
	}

	/** 海外's Lost Coast, whose stream the stand-in doesn't serve, ends in the player's error dialog with ijkplayer's code. */
	@Test
	public void anUnservedStreamEndsInTheErrorDialog() throws Exception {
		ActivityContent content = travel();
		press(content, KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(() -> shown(content).contains("Lost Coast"));
		play(content, 1);
		assertTrue(idleUntil(() -> dialogShowing("錯誤代碼（-10000, 0）")));
	}

	/** With no network, the player shows its network error, and left then it finishes. */
	@Test
	public void offlineThePlayerShowsTheErrorAndLeaves() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Intent play = new Intent().putExtra("subMenuId", "FV1-1").putExtra("assetId", "free-0001-a");
		ActivityController<NewPlayer> controller = Robolectric.buildActivity(NewPlayer.class, play).setup();
		waitFor(() -> dialogShowing("ERR0x0000500"));
		assertTrue(controller.pause().stop().get().isFinishing());
	}

	/** CH+ on a category box before the categories have come leaves the box focused. */
	@Test
	public void pageUpBeforeTheCategoriesComeKeepsTheBox() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FreeVideoMenuBoxPageView menu = new FreeVideoMenuBoxPageView(activity, null);
		activity.setContentView(menu);
		shadowOf(Looper.getMainLooper()).idle();
		View box = menu.findViewById(R.id.FREE_VIDEO_BOX_0);
		assertTrue(box.requestFocus());
		press(activity, KeyEvent.KEYCODE_PAGE_UP);
		assertTrue(box.isFocused());
	}

	/** ← on the first video of the first page hands the focus on to the grid's lost-focus listener. */
	@Test
	public void leftOnTheFirstVideoTellsTheLostFocusListener() {
		FreeVideoCrazyContentView grid = grid();
		grid.setItems(videos(3), false);
		View[] lost = new View[1];
		grid.setOnLostFocusListener((view, hasFocus) -> lost[0] = view);
		grid.setFocusIndex(0);
		press((Activity) grid.getContext(), KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(grid.findViewById(R.id.crazy_content_view_small_box_0), lost[0]);
	}

	/** Given its videos again with the first large, the grid focuses the second video's shown box, not a hidden one. */
	@Test
	public void regivenWithTheFirstLargeItFocusesAShownBox() {
		FreeVideoCrazyContentView grid = grid();
		grid.setItems(videos(6), false);
		grid.setItems(videos(6), true);
		grid.setFocusIndex(1);
		assertEquals(grid.findViewById(R.id.crazy_content_view_small_box_2), grid.findFocus());
	}

	/** A menu button (the contents screen's sub-category item) given its text and width in XML but no style shows them. */
	@Test
	public void aMenuButtonWithoutAStyleTakesItsXmlTextAndWidth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MenuButton button = new MenuButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.menuText, "台灣").addAttribute(R.attr.menuWidth, "240dp").build());
		assertEquals("台灣", button.getMenuText());
		assertEquals(240, button.findViewById(R.id.MENU_BUTTON_CL_CONTENT).getLayoutParams().width);
	}

	/** Free video as the app opens it, once a category has the focus. */
	private static FreeVideo freeVideo() throws InterruptedException {
		Device.online(RuntimeEnvironment.getApplication());
		FreeVideo freeVideo = Robolectric.buildActivity(FreeVideo.class).setup().get();
		waitFor(() -> focused(freeVideo));
		return freeVideo;
	}

	/** OK on the first category, 旅遊: the contents screen it opens, once its first video is shown. */
	private static ActivityContent travel() throws InterruptedException {
		FreeVideo freeVideo = freeVideo();
		press(freeVideo, KeyEvent.KEYCODE_DPAD_CENTER);
		ActivityContent content = Robolectric.buildActivity(ActivityContent.class, started(freeVideo)).setup().get();
		View first = content.findViewById(R.id.crazy_content_view_small_box_0);
		waitFor(() -> first.isShown() && first.getTag() != null);
		return content;
	}

	/** → into the videos, → `rights` times along them, then OK: the player it starts. */
	private static NewPlayer play(ActivityContent content, int rights) throws InterruptedException {
		press(content, KeyEvent.KEYCODE_DPAD_RIGHT);
		for (int i = 0; i < rights; i++) {
			press(content, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		waitFor(() -> focused(content));
		press(content, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent play = started(content);
		assertEquals(NewPlayer.class.getName(), play.getComponent().getClassName());
		return Robolectric.buildActivity(NewPlayer.class, play).setup().get();
	}

	/** A contents grid alone on a bare screen. */
	private static FreeVideoCrazyContentView grid() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FreeVideoCrazyContentView grid = new FreeVideoCrazyContentView(activity, null);
		activity.setContentView(grid);
		shadowOf(Looper.getMainLooper()).idle();
		return grid;
	}

	/** `count` videos, each titled by its number. */
	private static ArrayList<VodItem> videos(int count) {
		ArrayList<VodItem> videos = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			VodItem video = new VodItem();
			video.title = "Video " + i;
			videos.add(video);
		}
		return videos;
	}

	/** An open dialog (the start-up bulletin may show over the others) shows a text that holds the given one. */
	private static boolean dialogShowing(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && shownTexts(dialog.getWindow().getDecorView(), new ArrayList<>()).stream().anyMatch(t -> t.contains(text))) {
				return true;
			}
		}
		return false;
	}

	/** A box (a category or a video) of the screen has the focus. */
	private static boolean focused(Activity activity) {
		View focused = activity.getWindow().getDecorView().findFocus();
		return focused instanceof FreeVideoBox && focused.getTag() != null;
	}

	/** The next activity the screen starts. */
	private static Intent started(Activity activity) throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	private static List<String> shown(Activity activity) {
		return shownTexts(activity.getWindow().getDecorView(), new ArrayList<>());
	}
}

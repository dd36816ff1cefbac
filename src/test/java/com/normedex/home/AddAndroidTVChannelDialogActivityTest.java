package com.normedex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.media.tv.TvContract;

import androidx.tvprovider.media.tv.PreviewChannel;
import androidx.tvprovider.media.tv.PreviewChannelHelper;

import com.google.gson.Gson;
import com.normedex.androidtv.homescreen.recommendations.channels.pref.AddChannelDialogInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.config.AppPreferences;
import start.BoxTvProvider;

/**
 * The exit's channel prompt: it asks the box, one channel at a time, to add each home-screen
 * channel that isn't shown, keeps the user's answers, and closes after the last channel; a channel
 * allowed or refused within the week isn't asked about again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class AddAndroidTVChannelDialogActivityTest {

	@Test
	public void asksForEachHiddenChannelAndKeepsTheAnswers() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		Robolectric.setupContentProvider(BoxTvProvider.class, TvContract.AUTHORITY);
		PreviewChannelHelper channels = new PreviewChannelHelper(app);
		long movies = channels.publishChannel(new PreviewChannel.Builder().setDisplayName("電影").build());
		long drama = channels.publishChannel(new PreviewChannel.Builder().setDisplayName("戲劇").build());
		long kids = channels.publishChannel(new PreviewChannel.Builder().setDisplayName("兒童").build());
		ContentValues browsable = new ContentValues();
		browsable.put(TvContract.Channels.COLUMN_BROWSABLE, 1);
		app.getContentResolver().update(TvContract.buildChannelUri(movies), browsable, null, null);

		Activity prompt = Robolectric.buildActivity(AddAndroidTVChannelDialogActivity.class).setup().get();
		ShadowActivity.IntentForResult asked = shadowOf(prompt).getNextStartedActivityForResult();
		assertEquals(TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE, asked.intent.getAction());
		assertEquals(drama, asked.intent.getLongExtra(TvContract.EXTRA_CHANNEL_ID, -1));
		shadowOf(prompt).receiveResult(asked.intent, Activity.RESULT_OK, null);
		asked = shadowOf(prompt).getNextStartedActivityForResult();
		assertEquals(kids, asked.intent.getLongExtra(TvContract.EXTRA_CHANNEL_ID, -1));
		assertFalse(prompt.isFinishing());
		shadowOf(prompt).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertTrue(prompt.isFinishing());

		AddChannelDialogInfo answers = new Gson().fromJson(AppPreferences.getAddAndroidTvChannelDialogInfo(app), AddChannelDialogInfo.class);
		assertTrue(answers.itemMap.get(drama).isApply);
		assertEquals(1, answers.itemMap.get(kids).userCancelTimes);
		// The next exit: 戲劇 was allowed and 兒童 refused today, so nothing is asked.
		Activity next = Robolectric.buildActivity(AddAndroidTVChannelDialogActivity.class).setup().get();
		assertEquals(null, shadowOf(next).getNextStartedActivityForResult());
		assertTrue(next.isFinishing());
	}
}

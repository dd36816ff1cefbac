package com.js.litv.vod.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.normedex.androidtv.homescreen.recommendations.RecommendWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testsupport.BoxRunner;

import java.util.List;

/** The boot broadcast on a TV schedules the recommendation worker through WorkManager. */
@RunWith(BoxRunner.class)
public class BootupActivityTest {

	@Test
	public void bootOnATvSchedulesTheRecommendationWorker() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(RecommendWorker.class.getName()).get();
		assertEquals(work.toString(), 1, work.size());
	}
}

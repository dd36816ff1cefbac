package com.normedex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationHomeTest {

	@Test
	public void applicationComesFromTheManifestAndTheLauncherResolves() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ApplicationHome);
		assertNotNull(ApplicationHome.getContext());

		for (String category : new String[] {Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER}) {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.getPackageName());
			ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
			assertNotNull(category, info);
			assertEquals("com.js.litv.home.LiTVHomeActivity", info.activityInfo.name);
		}
	}
}

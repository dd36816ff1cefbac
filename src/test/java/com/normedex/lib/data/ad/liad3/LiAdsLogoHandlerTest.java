package com.normedex.lib.data.ad.liad3;

import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Idle;

/** The channel player's logo ads, as LiAds3Handler.showLogos places them in the player's logo container. */
@RunWith(RobolectricTestRunner.class)
public class LiAdsLogoHandlerTest {

	@Test
	public void logoAskedForBeforeTheFirstLayoutLoadsAtTheFirstDraw() throws Exception {
		RelativeLayout container = new RelativeLayout(RuntimeEnvironment.getApplication());
		AdObjectDTO logo = new Gson().fromJson("{\"schema\":\"litv\",\"media_type\":\"image\",\"position\":\"TR\",\"data\":\"logo.png\",\"duration\":5}", AdObjectDTO.class);
		List<String> events = new ArrayList<>();
		new LiAdsLogoHandler(new String[] {"https://pics.example/"}, container).showLogos(new ArrayList<>(List.of(logo)), new LiAdsLogoHandler.OnLiAdsLogoEventListener() {
			public void onError(String message, AdObjectDTO adObjectDTO) {
				events.add(message);
			}

			public void onLogoCompleted(AdObjectDTO adObjectDTO) {
			}

			public void onLogoClick(AdObjectDTO adObjectDTO) {
			}

			public void onLogoImpression(AdObjectDTO adObjectDTO) {
				events.add("impression");
			}
		});
		// The container gets its size, then its first frame is drawn: the logo's image load starts and reports.
		container.layout(0, 0, 1920, 1080);
		container.getViewTreeObserver().dispatchOnDraw();
		Idle.waitFor(() -> !events.isEmpty());
	}
}

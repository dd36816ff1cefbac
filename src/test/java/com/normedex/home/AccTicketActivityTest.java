package com.normedex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.login.LoginControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.intent.LoginIntents;
import testsupport.Device;
import testsupport.StandIn;

/**
 * The e-ticket page: home offers a logged-in account its event's ticket; "Take it" activates the
 * ticket and shows the event's success page, whose button opens its link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AccTicketActivityTest {

	@Test
	public void homeOffersTheTicketAndTakeItActivatesIt() throws Exception {
		StandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// As on a device: the MAC-lending app (home asks it first) isn't installed.
			shadowOf(app).checkActivities(true);
			Device.online(app);
			Intent credentials = new Intent().putExtra(LoginIntents.EXTRA_KEY_ACCOUNT, "0900000001").putExtra(LoginIntents.EXTRA_KEY_PASSWORD, "stubpass01");
			Activity login = Robolectric.buildActivity(LoginControllerActivity.class, credentials).setup().get();
			waitFor(login::isFinishing);

			Activity home = Robolectric.buildActivity(LiTVHomeActivityV2.class).setup().get();
			Intent[] offered = new Intent[1];
			waitFor(() -> offered[0] != null || (offered[0] = ticketPage(shadowOf(home).getNextStartedActivity())) != null);
			assertEquals("accEventFromHome", offered[0].getStringExtra("from"));

			Activity ticket = Robolectric.buildActivity(AccTicketActivity.class, offered[0]).setup().get();
			TextView left = ticket.findViewById(R.id.btn_left_button);
			TextView msg = ticket.findViewById(R.id.txt_msg);
			waitFor(() -> "Take it".contentEquals(left.getText()));
			assertEquals("Take your free pass.", msg.getText().toString());
			// The init page hides its text (the event's picture tells it) but not its buttons.
			assertTrue(left.isShown() && left.hasFocus());

			left.performClick();
			waitFor(() -> "Watch now".contentEquals(left.getText()));
			assertEquals("Your pass is active.", msg.getText().toString());
			left.performClick();
			assertEquals("vodapp://tv.example/app/tv?view=vod&content_type=movie", shadowOf(ticket).getNextStartedActivity().getDataString());
		} finally {
			StandIn.stop();
		}
	}

	/** Back from the channels' ticket page links to the channels; the link hands the channel screen where it came from. */
	@Test
	public void backFromTheChannelsTicketLinksBackWithFrom() {
		Activity ticket = Robolectric.buildActivity(AccTicketActivity.class, new Intent().putExtra("from", "accEventFromChannel")).setup().get();
		ticket.onBackPressed();
		Activity redirect = Robolectric.buildActivity(RedirectActivity.class, shadowOf(ticket).getNextStartedActivity()).setup().get();
		Intent channel = shadowOf(redirect).getNextStartedActivity();
		assertEquals(RedirectActivity.CHANNEL, channel.getComponent().getClassName());
		assertEquals("accEventFromChannel", channel.getStringExtra("from"));
	}

	private static Intent ticketPage(Intent started) {
		return started != null && started.getComponent() != null && started.getComponent().getClassName().equals(AccTicketActivity.class.getName()) ? started : null;
	}
}

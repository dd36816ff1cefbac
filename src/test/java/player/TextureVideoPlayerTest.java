package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The TextureView player as a host drives it. */
@RunWith(RobolectricTestRunner.class)
public class TextureVideoPlayerTest {

	/** A host done with the player releases it: its MediaPlayer is released, and the view's surface going after that is no crash. */
	@Test
	public void releaseReleasesTheMediaPlayer() {
		TextureVideoPlayer player = new TextureVideoPlayer(RuntimeEnvironment.getApplication());
		MediaPlayer mediaPlayer = player.getMediaPlayer();
		player.release();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
		assertTrue(player.onSurfaceTextureDestroyed(new SurfaceTexture(0)));
	}
}

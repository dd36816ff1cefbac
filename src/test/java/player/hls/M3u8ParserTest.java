package player.hls;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import testsupport.Idle;

/** A channel's master playlist: its variants are read and the highest one plays. */
@RunWith(RobolectricTestRunner.class)
public class M3u8ParserTest {

	/** An audio rendition's URI line comes before the variants; it is no variant, so 720p plays hd/. */
	@Test
	public void anAudioRenditionBeforeTheVariantsIsNoVariant() throws Exception {
		String url = "https://stream.stub.example/hls/ch-news/index.m3u8";
		M3u8Parser parser = new M3u8Parser("m3u8_parser_test");
		// The playlist was fetched just now, so the parser reads it again without the network.
		parser.masterUrl = url;
		parser.m3u8Content = "#EXTM3U\n"
				+ "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aac\",NAME=\"Main\",DEFAULT=YES,URI=\"audio/index.m3u8\"\n"
				+ "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720,AUDIO=\"aac\"\nhd/index.m3u8\n"
				+ "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=854x480,AUDIO=\"aac\"\nsd/index.m3u8\n";
		parser.lastFetchTime = System.currentTimeMillis();
		final boolean[] parsed = {false};
		parser.parseM3u8(url, new M3u8Parser.ParseListener() {
			@Override
			public void onParsed(ArrayList bitrateList, HashMap bitrateToURL) {
				parsed[0] = true;
			}

			@Override
			public void onError(String url, String reason) {
			}
		});
		Idle.waitFor(() -> parsed[0]);
		assertEquals("https://stream.stub.example/hls/ch-news/hd/index.m3u8", parser.getDefaultUrl(RuntimeEnvironment.getApplication()));
		assertEquals("720p", parser.getSelectedResolution());
	}
}

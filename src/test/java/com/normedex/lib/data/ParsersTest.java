package com.normedex.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.normedex.lib.data.acs.GetAcsMainMenuApiResult;
import com.normedex.lib.data.ccc.channel.GetLineup;
import com.normedex.lib.data.ccc.vod.GetCategory;
import com.normedex.lib.data.ccc.vod.GetSeriesTree;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.data.noauth.GetConfigNoAuth;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config2.DataObject;

/** The reply rules the jobs rest on: a result is parsed, an "error" member fails, an empty result is DataEmptyException. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	private static final String ERROR = "{\"jsonrpc\":\"2.0\",\"id\":9527,\"error\":{\"code\":42000065,\"message\":\"NotFound\"}}";

	@Test
	public void jsonRpcParsersReadTheResultAndRejectErrorsAndEmptyReplies() throws Exception {
		GetLineup lineup = new GetLineup();
		lineup.parseJson("{\"jsonrpc\":\"2.0\",\"id\":9527,\"error\":null,\"result\":{\"data\":{\"data_version\":\"v7\",\"channels\":"
				+ "[{\"content_id\":\"ch-1\",\"station_id\":\"S1\",\"no\":\"5\",\"title\":\"Stub News\"}],\"liads\":{},\"package_infos\":{}}}}");
		GetLineup parsed = (GetLineup) lineup.getData();
		assertEquals("v7", parsed.data_version);
		assertEquals("S1", parsed.channels.get(0).station_id);

		GetAcsMainMenuApiResult menu = new GetAcsMainMenuApiResult();
		menu.parseJson("{\"jsonrpc\":\"2.0\",\"id\":9527,\"result\":{\"items\":[{}, {}]}}");
		assertEquals(2, menu.result.items.size());

		for (DataObject parser : new DataObject[] {new GetLineup(), new GetAcsMainMenuApiResult()}) {
			// The error member wins, even next to a result.
			assertFails(parser, ERROR.substring(0, ERROR.length() - 1) + ",\"result\":{\"data\":{}}}", JSONException.class, "NotFound");
			assertFails(parser, "{\"jsonrpc\":\"2.0\",\"id\":9527}", DataEmptyException.class, "");
		}
	}

	@Test
	public void resultObjectParserNeedsItems() throws Exception {
		GetCategory category = new GetCategory();
		category.parseJson("{\"result\":{\"data_version\":\"v3\",\"data\":{\"category_id\":\"10\",\"items\":[{\"category_id\":\"11\"}]}}}");
		GetCategory parsed = (GetCategory) category.getData();
		assertEquals("11", parsed.data.items.get(0).category_id);
		// data_version travels with the category.
		assertEquals("v3", parsed.data.data_version);

		assertFails(new GetCategory(), "{\"result\":{\"data_version\":\"v3\",\"data\":{\"category_id\":\"10\",\"items\":[]}}}", DataEmptyException.class, "");
		assertFails(new GetCategory(), "{\"result\":{}}", DataEmptyException.class, "");
		assertFails(new GetCategory(), ERROR, JSONException.class, "");
	}

	/** A series tree without its series, its seasons or a season's episodes fails as the other parsers do. */
	@Test
	public void seriesTreeWithoutSeasonsOrEpisodesFailsAsJson() {
		assertFails(new GetSeriesTree(), "{\"result\":{}}", JSONException.class, "");
		assertFails(new GetSeriesTree(), "{\"result\":{\"data\":{\"content_id\":\"s1\"}}}", JSONException.class, "");
		assertFails(new GetSeriesTree(), "{\"result\":{\"data\":{\"seasons\":[{\"season\":\"1\"}]}}}", JSONException.class, "");
	}

	@Test
	public void configServiceListedWithNoUrlsGivesNoUrl() throws Exception {
		GetConfigNoAuth config = new GetConfigNoAuth(new String[] {"pics", "CCCService"});
		config.parseJson("{\"result\":{\"pics\":[],\"CCCService\":[\"https://a/\",\"https://b/\"]}}");
		assertNull(config.getUrlByServiceName("pics"));
		assertEquals("https://a/", config.getUrlByServiceName("CCCService"));
	}

	private static void assertFails(DataObject parser, String json, Class<? extends Exception> expected, String message) {
		try {
			parser.parseJson(json);
			fail(parser.getClass().getSimpleName() + " accepted " + json);
		} catch (Exception e) {
			assertEquals(json, expected, e.getClass());
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}

package app.net2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;

/** The form body that doFormPost sends. */
public class ApiConnectionTest {

	/** A value holding '&', '=', a space or Chinese text reaches the server as one field, URL-encoded. */
	@Test
	public void formValuesAreUrlEncoded() throws Exception {
		HashMap<String, String> form = new HashMap<>();
		form.put("name", "Tea & Co=1 台北");
		assertEquals("name=Tea+%26+Co%3D1+%E5%8F%B0%E5%8C%97", ApiConnection.buildQueryString(form));
	}
}

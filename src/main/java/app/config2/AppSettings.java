/*
 * Keeps one lazily created shared instance that stores a URL array, an account id and a token;
 * setConfig replaces all three together.
 */
package app.config2;

public class AppSettings {

	private static AppSettings mInstance = null;
	private String[] urls = null;
	private String accountId = "";
	private String token = "";

	public static AppSettings getInstance() {
		if (mInstance == null) {
			mInstance = new AppSettings();
		}
		return mInstance;
	}

	public void setConfig(String[] urls, String accountId, String token) {
		this.urls = urls;
		this.accountId = accountId;
		this.token = token;
	}
}

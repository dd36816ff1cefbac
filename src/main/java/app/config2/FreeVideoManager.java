/*
 * Lazily created shared holder for category ids, an account id and a token, which setConfig sets
 * together. It also keeps a fixed channel name, a category reference that starts unset, and an
 * empty map created by the private constructor.
 */
package app.config2;

import com.normedex.lib.data.freevideo.GetLegacyCategory;

import java.util.HashMap;

public class FreeVideoManager {

	private static FreeVideoManager mInstance = null;
	private String channelName = "TAL_FreeVideo";
	private String[] categoryIds = null;
	private String accountId = "";
	private String token = "";
	private GetLegacyCategory category = null;
	private HashMap cache = null;

	private FreeVideoManager() {
		cache = new HashMap();
	}

	public static FreeVideoManager getInstance() {
		if (mInstance == null) {
			mInstance = new FreeVideoManager();
		}
		return mInstance;
	}

	public void setConfig(String[] ids, String id, String token) {
		this.categoryIds = ids;
		this.accountId = id;
		this.token = token;
	}

}

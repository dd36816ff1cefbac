// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), not served here.
// Custom keys are kept in memory; nothing is sent.
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {

	private static FirebaseCrashlytics instance;
	private final Map<String, String> keys = new HashMap<>();

	public static synchronized FirebaseCrashlytics getInstance() {
		if (instance == null) {
			instance = new FirebaseCrashlytics();
		}
		return instance;
	}

	public void setCustomKey(String key, String value) {
		keys.put(key, value);
	}

	public void setCustomKeys(CustomKeysAndValues keysAndValues) {
		keys.putAll(keysAndValues.keysAndValues);
	}
}

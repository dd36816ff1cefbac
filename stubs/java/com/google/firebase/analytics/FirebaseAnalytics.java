// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), not served here.
// Events and user properties are only kept in memory; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {

	private static FirebaseAnalytics instance;
	private final Map<String, String> userProperties = new HashMap<>();
	private boolean collectionEnabled = true;
	private String userId;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
	}

	public void setUserProperty(String name, String value) {
		userProperties.put(name, value);
	}

	public void setUserId(String id) {
		userId = id;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}
}

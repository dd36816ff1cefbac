// Stand-in for Firebase Crashlytics' CustomKeysAndValues (com.google.firebase:firebase-crashlytics).
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public class CustomKeysAndValues {

	final Map<String, String> keysAndValues;

	CustomKeysAndValues(Builder builder) {
		keysAndValues = builder.keysAndValues;
	}

	public static class Builder {
		private final Map<String, String> keysAndValues = new HashMap<>();

		public Builder putString(String key, String value) {
			keysAndValues.put(key, value);
			return this;
		}

		public CustomKeysAndValues build() {
			return new CustomKeysAndValues(this);
		}
	}
}

// Stand-in for Firebase Crashlytics' CommonUtils (com.google.firebase:firebase-crashlytics).
// isRooted() looks for the usual signs of a rooted device: test-keys build tags or an su binary.
package com.google.firebase.crashlytics.internal.common;

import android.os.Build;

import java.io.File;

public class CommonUtils {

	public static boolean isRooted() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		return new File("/system/app/Superuser.apk").exists() || new File("/system/xbin/su").exists();
	}
}

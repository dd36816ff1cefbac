/*
 * Forwards straight to LiTVHomeActivityV2: onCreate starts it and then calls finish, so this
 * activity shows no screen of its own.
 */
package com.js.litv.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.normedex.home.LiTVHomeActivityV2;
import com.normedex.lib.utils.Log;

import display.DisplayActivity;

public class LiTVHomeActivity extends DisplayActivity {

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context, such as an application
	 * context.
	 */
	public static void launchActivity(Context context, Class activityClass) {
		Intent intent = new Intent();
		intent.setClass(context, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("litvHome", "onCreate call V2");
		launchActivity(this, LiTVHomeActivityV2.class);
		finish();
	}
}

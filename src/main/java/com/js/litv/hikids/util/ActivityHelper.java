package com.js.litv.hikids.util;

import android.app.Activity;

import app.intent.LoginIntents;

/** Starts the screens the kids home hands over to. */
public class ActivityHelper
{
	private final Activity activity;

	public ActivityHelper(Activity activity)
	{
		this.activity = activity;
	}

	/** The login screen (request 515). */
	public void showLogin()
	{
		LoginIntents.loginDefault(activity);
	}
}

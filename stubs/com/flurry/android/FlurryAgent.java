package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent: it only logs the session's start.
 */
public class FlurryAgent
{
	static final String TAG = "Flurry";

	public static void init(Context context, String apiKey)
	{
		Log.i(TAG, "init " + apiKey);
	}

	public static void onStartSession(Context context)
	{
		Log.i(TAG, "session started");
	}
}

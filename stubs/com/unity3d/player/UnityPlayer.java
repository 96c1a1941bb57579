package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player: it holds the game's activity and writes each message
 * that the plug-in sends to a game object to the log under the tag "Unity", as
 * "gameObject.method(message)".
 */
public class UnityPlayer
{
	public static final String TAG = "Unity";

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		// Only logs here, unlike Unity, which calls the method on the named game object.
		Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
	}
}

package com.evvivan.u3d.plugins.flurry.ad;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Does Unity's and the device's part for the tests: a started activity as UnityPlayer's current
 * one, the manifest's permissions granted and an ANDROID_ID; statics that Robolectric keeps from
 * one test to the next start afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityHost {
	Activity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		AppUtil.activity = activity;
		// Robolectric keeps statics between tests. A fresh controller per test re-reads
		// permissions and ANDROID_ID, and toasts come back on after a test turns them off.
		FlurryAdController.instance = null;
		ManifestUtil.toastEnabled = true;
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		// This is set before any getInstance, which hashes it into deviceId.
		setAndroidId("5e1f2a3b4c5d6e7f");
	}

	void setAndroidId(String androidId) {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the messages Unity's game object got so far, each as "code(message)"
	static List<String> unityMessages() {
		idle();
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			// Drops the game object name, so a test compares only code(message).
			messages.add(item.msg.replace("FlurryAdAgent.", ""));
		}
		return messages;
	}
}

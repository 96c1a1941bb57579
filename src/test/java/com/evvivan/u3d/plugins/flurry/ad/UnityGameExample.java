package com.evvivan.u3d.plugins.flurry.ad;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the part of Unity, which loads the plug-in, and of the device, then calls the
 * plug-in as a game's C# side would and prints what the game and its player get back.
 * Run it with: mvn -q test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
	/**
	 * How many Unity log entries are already printed, so each step prints only the new ones.
	 */
	private int printed = 0;

	// lets the main looper answer, then prints the Unity messages that came meanwhile
	private void step(String what) {
		System.out.println("> " + what);
		// Runs the stub's posted answers first, or their messages would show up under a later
		// step.
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG).subList(printed, ShadowLog.getLogsForTag(UnityPlayer.TAG).size())) {
			System.out.println("  Unity message: " + item.msg);
			printed++;
		}
	}

	@Test
	public void play() {
		// Unity's player starts its activity; the device grants the manifest's permissions and has an id
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This class is not a UnityHost, so it sets up the activity, permissions and ANDROID_ID
		// itself, before getInstance reads them.
		UnityPlayer.currentActivity = activity;
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");

		FlurryAdController ads = FlurryAdController.getInstance();
		ads.init("EXAMPLE_API_KEY", "TopBanner", "BottomBanner", "Takeover");
		step("init");
		ads.showBanner(0, 3, false);
		step("showBanner at the bottom");
		ads.hide();
		step("hide");
		ads.show();
		step("show");
		// Fetched hidden, the ad gives only the received message until displayFullscreenAd shows
		// it.
		ads.fetchFullscreenAd(true);
		step("fetchFullscreenAd hidden");
		ads.displayFullscreenAd();
		step("displayFullscreenAd");
		ads.bannerView.getChildAt(0).performClick();
		step("click on the fullscreen ad");
		// reset keeps the key, so showBanner later works without a new init. The hide, show and
		// display right after it send nothing.
		ads.reset();
		step("reset: ad views on screen: " + ads.bannerView.getChildCount());
		ads.hide();
		ads.show();
		ads.displayFullscreenAd();
		step("hide, show and displayFullscreenAd after reset");
		ads.showBanner(0, 0, false);
		step("showBanner at the top");
		ads.disableAds();
		step("disableAds: isAdEnabled " + ads.isAdEnabled());
		ads.enableAds();
		step("enableAds: isAdEnabled " + ads.isAdEnabled());

		AppUtil.showToast("Level up!", 0, 4, 0, 0);
		step("showToast");
		System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());

		// Style 1 gives the info icon. The SYS_ labels give the system Yes and No, and the name
		// "quit" comes back in the callback.
		AppUtil.showDialog("quit", 1, "SYS_YES", "Later", "SYS_NO", "Quit", "Leave the game?", new DialogCallback() {
			public void onPositive(String name) { System.out.println("  callback: onPositive(" + name + ")"); }
			public void onNeutral(String name) { System.out.println("  callback: onNeutral(" + name + ")"); }
			public void onNegative(String name) { System.out.println("  callback: onNegative(" + name + ")"); }
		});
		step("showDialog");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " ["
				+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
				+ dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + "] ["
				+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		// The callback runs once step idles the looper.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		step("click on the positive button");
	}
}

/*
 * Drives the FlurryAdController singleton through banners, fullscreen ads, error paths and the
 * ad-disabling switch. FlurryAds answers on the main looper, and UnityPlayer logs every message
 * sent to Unity. unityMessages() first idles the looper, so answers posted by FlurryAds have run
 * before the list is read; it also strips the "FlurryAdAgent." prefix so each message reads as
 * "code(message)". UnityHost clears the singleton before each test, and ShadowLog.clear() is used
 * mid-test so that only the messages of the calls that follow are compared.
 */
package com.evvivan.u3d.plugins.flurry.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAdType;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FlurryAdControllerTest extends UnityHost {

	/**
	 * Sets every ad space: "top", "bottom", and "full" for the fullscreen ad.
	 */
	private FlurryAdController start() {
		FlurryAdController ads = FlurryAdController.getInstance();
		ads.init("KEY", "top", "bottom", "full");
		return ads;
	}

	/**
	 * With no active network FlurryAds reports every fetch as failed. A banner fetch then answers
	 * with "b(space)", which shows which ad space was chosen.
	 */
	private void noNetwork() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * FlurryAds adds its ad as a TextView, the first child of bannerView, reading "Test ad" or
	 * "Ad".
	 */
	private String adText(FlurryAdController ads) {
		return ((TextView) ads.bannerView.getChildAt(0)).getText().toString();
	}

	@Test
	public void getInstanceKeepsTheDeviceIdHashWhenTheManifestHasAll() {
		// When the permissions the controller checks are granted, deviceId is the 32-digit MD5 hex
		// hash of ANDROID_ID.
		assertEquals(AppUtil.getAndroidIdHash(), FlurryAdController.getInstance().deviceId);
		assertEquals(32, FlurryAdController.getInstance().deviceId.length());
	}

	@Test
	public void getInstanceTurnsAdsOffWithoutAPermission() {
		// Without ACCESS_NETWORK_STATE the controller turns ads off. Banner and fullscreen calls
		// send nothing, deviceId stays null, and a toast names the permission.
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		FlurryAdController ads = start();
		ads.showBanner(0, 0, false);
		ads.fetchFullscreenAd();
		assertEquals(Arrays.asList(), unityMessages());
		assertNull(ads.deviceId);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ACCESS_NETWORK_STATE\" is not declared in AndroidManifest.xml, flurry won't work."));
	}

	@Test
	public void initTrimsAndKeepsTheEarlierKey() {
		noNetwork();
		FlurryAdController ads = FlurryAdController.getInstance();
		// Arguments are trimmed, and a null argument keeps what an earlier init set. The key
		// therefore survives the second call, and the top space comes from that call.
		ads.init(" KEY ", null, null, null);
		ads.init(null, " top ", null, null);
		// With no network the failure answer names "top", the trimmed space for placement 0.
		ads.showBanner(0, 0, false);
		assertEquals("KEY", ads.apiKey);
		assertEquals(Arrays.asList("b(top)"), unityMessages());
	}

	@Test
	public void testAdsOnlyWhenAskedAndNotFromAStore() {
		FlurryAdController ads = start();
		// Test ads appear only while test mode is on and the app was not installed from a store.
		ads.setTestMode(true);
		ads.showBanner(0, 0, false);
		idle();
		assertEquals("Test ad", adText(ads));
		ads.setTestMode(false);
		ads.showBanner(0, 0, false);
		idle();
		assertEquals("Ad", adText(ads));
		// Once the Play store package is the installer, test mode is ignored and the ad reads
		// "Ad".
		activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
		ads.setTestMode(true);
		ads.showBanner(0, 0, false);
		idle();
		assertEquals("Ad", adText(ads));
	}

	@Test
	public void showBannerArrivesAndShows() {
		FlurryAdController ads = start();
		// "k()" is also what show() sends in hideAndShow, so it marks the banner becoming visible
		// after "a()". The banner ends visible in the Shown state.
		ads.showBanner(0, 4, false);
		assertEquals(Arrays.asList("a()", "k()"), unityMessages());
		assertEquals(View.VISIBLE, ads.bannerView.getVisibility());
		assertEquals(BannerState.Shown, ads.bannerState);
	}

	@Test
	public void showBannerStartedHiddenSaysNothingMore() {
		FlurryAdController ads = start();
		// Started hidden, the banner only gives "a()", never the "k()" that marks it becoming
		// visible.
		ads.showBanner(0, 0, true);
		assertEquals(Arrays.asList("a()"), unityMessages());
		assertEquals(View.GONE, ads.bannerView.getVisibility());
		assertEquals(BannerState.Hidden, ads.bannerState);
	}

	@Test
	public void showBannerTakesTheTopOrBottomSpaceByPlacement() {
		noNetwork();
		FlurryAdController ads = start();
		// Placements 0 to 2 and 6 to 9 use the top space, and 3 to 5 the bottom one; each is named
		// in its fetch failure.
		for (int placement = 0; placement <= 9; placement++) {
			ads.showBanner(0, placement, false);
		}
		assertEquals(Arrays.asList("b(top)", "b(top)", "b(top)", "b(bottom)", "b(bottom)", "b(bottom)",
				"b(top)", "b(top)", "b(top)", "b(top)"), unityMessages());
	}

	@Test
	public void showBannerErrors() {
		FlurryAdController ads = FlurryAdController.getInstance();
		// Before init the key is missing, and a blank key " " counts as missing too.
		ads.showBanner(0, 0, false);
		ads.init(" ", "top", "", "full");
		ads.showBanner(0, 0, false);
		ads.init("KEY", "top", "", "full");
		// Placement 3 needs the bottom space, which init left empty, so the error names the space
		// rather than the key.
		ads.showBanner(0, 3, false);
		ads.disableAds();
		ads.showBanner(0, 0, false);
		assertEquals(Arrays.asList("b(INVALID_API_KEY)", "b(INVALID_API_KEY)", "b(Invalid Ad Space.)", "b(AD_IS_DISABLED)"), unityMessages());
	}

	@Test
	public void hideAndShow() {
		FlurryAdController ads = start();
		ads.hide();
		ads.show();
		ads.showBanner(0, 0, false);
		idle();
		// Clearing the log leaves only the messages of the hide and show below: "l()" for hide and
		// "k()" for show.
		ShadowLog.clear();
		ads.hide();
		assertEquals(View.GONE, ads.bannerView.getVisibility());
		ads.show();
		assertEquals(View.VISIBLE, ads.bannerView.getVisibility());
		assertEquals(Arrays.asList("l()", "k()"), unityMessages());
	}

	/**
	 * Turns a banner's layout rules and margins into one line such as "top right 0,20,10,0", with
	 * margins read left, top, right, bottom. CENTER_IN_PARENT and CENTER_HORIZONTAL both print
	 * "center ".
	 */
	private static String placed(RelativeLayout.LayoutParams params) {
		int[] rules = params.getRules();
		return (rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 ? "top " : "") + (rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 ? "bottom " : "")
				+ (rules[RelativeLayout.CENTER_VERTICAL] != 0 ? "middle " : "") + (rules[RelativeLayout.CENTER_IN_PARENT] != 0 ? "center " : "")
				+ (rules[RelativeLayout.CENTER_HORIZONTAL] != 0 ? "center " : "") + (rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0 ? "left " : "")
				+ (rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 ? "right " : "")
				+ params.leftMargin + "," + params.topMargin + "," + params.rightMargin + "," + params.bottomMargin;
	}

	@Test
	public void placeBannerSetsRulesAndMargins() {
		FlurryAdController ads = start();
		ads.showBanner(0, 0, false);
		idle();
		List<String> placements = new ArrayList<String>();
		for (int placement = 0; placement <= 9; placement++) {
			// Offsets 10 and 20 go to the margins on the sides the banner is aligned to. Placement
			// 2 (top right) gives right margin 10 and top margin 20, and placement 3 (bottom
			// centre) gives left 10 and bottom 20. Placement 9 clears every rule and margin.
			ads.placeBanner(placement, 10, 20);
			placements.add(placed((RelativeLayout.LayoutParams) ads.bannerView.getLayoutParams()));
		}
		assertEquals(Arrays.asList("top center 10,20,0,0", "top left 10,20,0,0", "top right 0,20,10,0",
				"bottom center 10,0,0,20", "bottom left 10,0,0,20", "bottom right 0,0,10,20",
				"center 10,20,0,0", "middle left 10,20,0,0", "middle right 0,20,10,0", "0,0,0,0"), placements);
	}

	@Test
	public void removeBannerTakesTheAdAway() {
		FlurryAdController ads = start();
		ads.showBanner(0, 0, false);
		idle();
		// Removing the banner takes its view out and resets the state. After that, hide has no
		// banner to act on and sends nothing.
		ads.removeBanner();
		assertEquals(0, ads.bannerView.getChildCount());
		assertEquals(BannerState.NoBanner, ads.bannerState);
		ShadowLog.clear();
		ads.hide();
		assertEquals(Arrays.asList(), unityMessages());
	}

	@Test
	public void fullscreenAdArrivesOpensAndClosesOnAClick() {
		FlurryAdController ads = start();
		// Fetched without being held back, the fullscreen ad is displayed at once. "f()" follows
		// the fetch and "h()" the display.
		ads.fetchFullscreenAd();
		assertEquals(Arrays.asList("f()", "h()"), unityMessages());
		// FlurryAds' click handler removes the ad view, and its posted onAdClosed leads to "i()".
		ads.bannerView.getChildAt(0).performClick();
		assertEquals(0, ads.bannerView.getChildCount());
		assertEquals(Arrays.asList("f()", "h()", "i()"), unityMessages());
	}

	@Test
	public void fetchFullscreenAdErrors() {
		// A blank key gives INVALID_API_KEY and a blank fullscreen space gives INVALID_AD_SPACE.
		// The latter is worded unlike the banner's "Invalid Ad Space.".
		FlurryAdController ads = FlurryAdController.getInstance();
		ads.init(" ", "top", "bottom", "full");
		ads.fetchFullscreenAd();
		ads.init("KEY", "top", "bottom", " ");
		ads.fetchFullscreenAd();
		ads.init("KEY", "top", "bottom", "full");
		ads.disableAds();
		ads.fetchFullscreenAd();
		assertEquals(Arrays.asList("g(INVALID_API_KEY)", "g(INVALID_AD_SPACE)", "g(AD_IS_DISABLED)"), unityMessages());
	}

	@Test
	public void displayFullscreenAdShowsTheHiddenOneOnce() {
		FlurryAdController ads = start();
		// A display before any fetch sends nothing.
		ads.displayFullscreenAd();
		ads.fetchFullscreenAd(true);
		assertEquals(Arrays.asList("f()"), unityMessages());
		// The first display opens the held ad ("h()"). The second finds nothing, because FlurryAds
		// forgets a fetched ad once it has shown it, so only one ad view is added.
		ads.displayFullscreenAd();
		ads.displayFullscreenAd();
		assertEquals(Arrays.asList("f()", "h()"), unityMessages());
		assertEquals(1, ads.bannerView.getChildCount());
	}

	@Test
	public void closingTheFullscreenAdBringsTheBannerBackAsItWas() {
		FlurryAdController ads = start();
		// The banner at placement 3 starts hidden. Closing the fullscreen ad fetches the banner
		// again ("a()" after "i()"), and it stays hidden as before.
		ads.showBanner(0, 3, true);
		idle();
		ads.fetchFullscreenAd();
		idle();
		ShadowLog.clear();
		ads.bannerView.getChildAt(0).performClick();
		assertEquals(Arrays.asList("i()", "a()"), unityMessages());
		assertEquals(View.GONE, ads.bannerView.getVisibility());
		// After show() the banner counts as visible, so the same close now also shows it again,
		// adding "k()".
		ads.show();
		ads.fetchFullscreenAd();
		idle();
		ShadowLog.clear();
		ads.bannerView.getChildAt(0).performClick();
		assertEquals(Arrays.asList("i()", "a()", "k()"), unityMessages());
		assertEquals(View.VISIBLE, ads.bannerView.getVisibility());
	}

	@Test
	public void flurryEventsOfOtherAdsAndFailures() {
		noNetwork();
		FlurryAdController ads = start();
		ads.fetchFullscreenAd();
		// The listener methods are called directly. Events for another ad space, and a failure
		// with a null space, still send their messages with empty text, while onVideoCompleted
		// names its space.
		ads.onAdOpened("other");
		ads.onAdClosed("other");
		ads.spaceDidFailToReceiveAd(null);
		ads.onVideoCompleted("full");
		// "g(full)" comes last although the fetch came first: FlurryAds posts its failure answer,
		// and the looper runs it only when unityMessages() idles.
		assertEquals(Arrays.asList("c()", "d()", "b()", "m(full)", "g(full)"), unityMessages());
		assertTrue(ads.shouldDisplayAd("full", FlurryAdType.FULLSCREEN));
	}

	@Test
	public void disableAdsKeepsATokenForThisDeviceOnly() {
		FlurryAdController ads = start();
		assertTrue(ads.isAdEnabled());
		// Disabling stores computeToken() in shared preferences. Because the token depends on
		// ANDROID_ID, another device id makes isAdEnabled true again.
		ads.disableAds();
		assertFalse(ads.isAdEnabled());
		assertEquals(AppUtil.computeToken(), activity.getSharedPreferences("com.evvivan.prefs.flurryad", Context.MODE_PRIVATE)
				.getString("com.evvivan.prefs.flurryad.key.ad_disabled", null));
		setAndroidId("0123456789abcdef");
		assertTrue(ads.isAdEnabled());
		setAndroidId("5e1f2a3b4c5d6e7f");
		// With the original id restored, enableAds turns ads back on.
		ads.enableAds();
		assertTrue(ads.isAdEnabled());
	}

	@Test
	public void resetTakesTheAdOffAndKeepsTheKey() {
		FlurryAdController ads = start();
		ads.showBanner(0, 0, false);
		ads.fetchFullscreenAd(true);
		idle();
		// reset removes the banner and the held fullscreen ad, hides the view and clears the
		// state. Show, hide and displayFullscreenAd afterwards therefore send nothing.
		ads.reset();
		assertEquals(0, ads.bannerView.getChildCount());
		assertEquals(View.GONE, ads.bannerView.getVisibility());
		assertEquals(BannerState.NoBanner, ads.bannerState);
		ShadowLog.clear();
		ads.show();
		ads.hide();
		ads.displayFullscreenAd();
		assertEquals(Arrays.asList(), unityMessages());
		// The key and spaces from init are kept, so a banner works again without a new init.
		ads.showBanner(0, 0, false);
		assertEquals(Arrays.asList("a()", "k()"), unityMessages());
	}

	@Test
	public void separator() {
		assertEquals("|||", FlurryAdController.getInstance().getSeparator());
	}
}

/*
 * Checks ManifestUtil's reads of the app's package information and its reports on missing manifest
 * declarations. These reports are logged under "EvviVan-Flurry-Ad" and, for errors, shown in a
 * toast posted to the main looper unless toastEnabled is off. UnityHost switches toastEnabled back
 * on before each test, and idle() is needed before any toast check.
 */
package com.evvivan.u3d.plugins.flurry.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ManifestUtilTest extends UnityHost {

	/**
	 * Returns the newest message logged under the plug-in's tag.
	 */
	private static String lastLog() {
		return ShadowLog.getLogsForTag("EvviVan-Flurry-Ad").get(ShadowLog.getLogsForTag("EvviVan-Flurry-Ad").size() - 1).msg;
	}

	@Test
	public void versionNameAndMetaData() {
		assertEquals("1.0", ManifestUtil.getVersionName());
		assertNull(ManifestUtil.getMetaData("unity.key"));
		// the game's manifest carries meta-data
		Bundle metaData = new Bundle();
		metaData.putString("unity.key", "value");
		metaData.putInt("unity.number", 7);
		// Sets the meta-data bundle on the package info that Robolectric's package manager hands
		// out, which the next lookups read.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
		assertEquals("value", ManifestUtil.getMetaData("unity.key"));
		// Only string values come back; an int under the key gives null.
		assertNull(ManifestUtil.getMetaData("unity.number"));
	}

	@Test
	public void checkPermissionLogsAndToastsWhatIsMissing() {
		assertTrue(ManifestUtil.checkPermission(Manifest.permission.INTERNET, true, null));
		// With the flag false, a missing declaration is only a logged warning with no toast. With
		// true it is an error: the reason is added after "AndroidManifest.xml, ", and the toast
		// repeats the whole log message.
		assertFalse(ManifestUtil.checkPermission(Manifest.permission.CAMERA, false, null));
		assertTrue(lastLog().startsWith("EvviVan-Flurry-Ad Warning: Permission \"android.permission.CAMERA\" is not declared in AndroidManifest.xml. Did you"));
		UnityHost.idle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(ManifestUtil.checkPermission(Manifest.permission.CAMERA, true, "needed for photos"));
		assertTrue(lastLog().contains("Error: Permission \"android.permission.CAMERA\" is not declared in AndroidManifest.xml, needed for photos. Did you"));
		UnityHost.idle();
		assertEquals(lastLog(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkActivityAndReceiverDeclared() {
		// The Flurry fullscreen activity is expected to be declared in the test manifest, unlike
		// the example names below.
		assertTrue(ManifestUtil.checkActivityDeclared("com.flurry.android.FlurryFullscreenTakeoverActivity", true, null));
		assertFalse(ManifestUtil.checkActivityDeclared("com.example.Missing", false, null));
		assertTrue(lastLog().contains("Warning: Activity \"com.example.Missing\" is not declared"));
		assertFalse(ManifestUtil.checkReceiverDeclared("com.example.Receiver", true, "for pushes"));
		assertTrue(lastLog().contains("Error: Receiver \"com.example.Receiver\" is not declared in AndroidManifest.xml, for pushes."));
		UnityHost.idle();
		assertEquals(lastLog(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void classExists() {
		assertTrue(ManifestUtil.classExists("com.flurry.android.FlurryAds"));
		assertFalse(ManifestUtil.classExists("com.flurry.android.Missing"));
		// A class whose static initializer throws is reported as absent, so a failure while
		// loading and initializing a class counts as missing.
		assertFalse(ManifestUtil.classExists(FailsToInitialize.class.getName()));
	}

	static class FailsToInitialize {
		/**
		 * Throws NumberFormatException when the class is initialized, so loading it fails.
		 */
		static final int VALUE = Integer.parseInt("not a number");
	}

	@Test
	public void logInfoToastsUnlessSwitchedOff() {
		ManifestUtil.logInfo("hello");
		UnityHost.idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// With toasts off, neither logInfo nor an error-level check shows one, so the count stays
		// at the single earlier toast. "quiet" is the second entry under the tag, after "hello".
		ManifestUtil.toastEnabled = false;
		ManifestUtil.logInfo("quiet");
		ManifestUtil.checkPermission(Manifest.permission.CAMERA, true, null);
		UnityHost.idle();
		assertEquals("quiet", ShadowLog.getLogsForTag("EvviVan-Flurry-Ad").get(1).msg);
		assertEquals(1, ShadowToast.shownToastCount());
	}
}

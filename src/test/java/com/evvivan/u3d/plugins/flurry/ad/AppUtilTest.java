/*
 * Checks AppUtil's toast, dialog, screen-flag, hashing, device-token, installer-store and string
 * helpers against the activity that UnityHost starts before each test. Robolectric shadows read
 * back the toast, dialog and window state. Dialog clicks and the checks after them are separated
 * by idle(), which runs the main looper so that anything the dialog code posts has happened before
 * the answers are compared. The hash and token expectations depend on the ANDROID_ID that
 * UnityHost sets, and a test that changes it through setAndroidId gets different results from then
 * on.
 */
package com.evvivan.u3d.plugins.flurry.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppUtilTest extends UnityHost {

	@Test
	public void showToastPlacesItOnTheGrid() {
		// The first two arguments choose place and length: here 1 and 2 are expected to give a
		// top-right toast with Toast.LENGTH_LONG, while the last two pass straight through as the
		// x and y offsets.
		AppUtil.showToast("hello", 1, 2, 5, 6);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.TOP | Gravity.RIGHT, toast.getGravity());
		assertEquals(Arrays.asList(5, 6, Toast.LENGTH_LONG), Arrays.asList(toast.getXOffset(), toast.getYOffset(), toast.getDuration()));
		// With 7 and 9 the toast is expected at the bottom centre with Toast.LENGTH_SHORT.
		AppUtil.showToast("other", 7, 9, 0, 0);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ShadowToast.getLatestToast().getGravity());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	/**
	 * Shows a dialog named "quit" with no message and returns it. Each button's callback records
	 * its kind and the name it got back, so the list shows both which button fired and that the
	 * name was passed through.
	 */
	private AlertDialog dialog(int style, String positive, String neutral, String negative, String title, final List<String> answers) {
		AppUtil.showDialog("quit", style, positive, neutral, negative, title, null, new DialogCallback() {
			public void onPositive(String name) { answers.add("positive " + name); }
			public void onNeutral(String name) { answers.add("neutral " + name); }
			public void onNegative(String name) { answers.add("negative " + name); }
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Gives null for a button that is not visible, which tells a button left out apart from one
	 * with an empty label.
	 */
	private static String label(AlertDialog dialog, int button) {
		View view = dialog.getButton(button);
		return view.getVisibility() == View.VISIBLE ? dialog.getButton(button).getText().toString() : null;
	}

	@Test
	public void showDialogAnswersTheCallbackWithItsName() {
		List<String> answers = new ArrayList<String>();
		// Style 1 is expected to bring the info icon, and the neutral label " Later " is expected
		// back trimmed.
		AlertDialog dialog = dialog(1, "Play", " Later ", "Quit", "Title", answers);
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertEquals(android.R.drawable.ic_dialog_info, shadowOf(dialog).getIconId());
		assertEquals(Arrays.asList("Play", "Later", "Quit"), Arrays.asList(label(dialog, AlertDialog.BUTTON_POSITIVE),
				label(dialog, AlertDialog.BUTTON_NEUTRAL), label(dialog, AlertDialog.BUTTON_NEGATIVE)));
		// A click is expected to dismiss the dialog; idle() lets any posted callback run before
		// the check.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// Each fresh dialog is clicked once, so the answers list grows in click order: neutral,
		// negative, positive.
		dialog(0, "Play", null, "Quit", null, answers).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		dialog(0, "Play", null, "Quit", null, answers).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("neutral quit", "negative quit", "positive quit"), answers);
	}

	@Test
	public void showDialogUsesSystemLabelsAndLeavesEmptyOnesOut() {
		List<String> answers = new ArrayList<String>();
		String ok = activity.getString(android.R.string.ok);
		String cancel = activity.getString(android.R.string.cancel);
		// Labels beginning with SYS_ are matched regardless of case, so "sys_ok" still gives the
		// system OK text. An empty neutral label hides that button, and a null title with style 9
		// falls back to the system alert title and icon.
		AlertDialog dialog = dialog(9, "sys_ok", "", "SYS_CANCEL", null, answers);
		assertEquals(Arrays.asList(ok, null, cancel), Arrays.asList(label(dialog, AlertDialog.BUTTON_POSITIVE),
				label(dialog, AlertDialog.BUTTON_NEUTRAL), label(dialog, AlertDialog.BUTTON_NEGATIVE)));
		assertEquals(activity.getString(android.R.string.dialog_alert_title), shadowOf(dialog).getTitle());
		assertEquals(android.R.drawable.ic_dialog_alert, shadowOf(dialog).getIconId());
		// Style 5 is expected to use the star icon, and only the negative button's answer joins
		// the list.
		dialog = dialog(5, "SYS_YES", null, "SYS_NO", "t", answers);
		assertEquals(Arrays.asList(activity.getString(android.R.string.yes), activity.getString(android.R.string.no)),
				Arrays.asList(label(dialog, AlertDialog.BUTTON_POSITIVE), label(dialog, AlertDialog.BUTTON_NEGATIVE)));
		assertEquals(android.R.drawable.btn_star, shadowOf(dialog).getIconId());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Arrays.asList("negative quit"), answers);
	}

	@Test
	public void keepScreenOnAndAllowScreenOff() {
		AppUtil.keepScreenOn();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		AppUtil.allowScreenOff();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void hashes() {
		// These are the standard MD5 and SHA-1 digests of "abc", as lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUtil.md5("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", AppUtil.sha1("abc"));
		// Each byte becomes two lowercase digits. 0x0F keeps its leading zero as "0f", and the
		// negative byte 0xA0 reads "a0" rather than a sign-extended value.
		assertEquals("0fa0", AppUtil.toHex(new byte[] { 0x0F, (byte) 0xA0 }));
		assertNull(AppUtil.md5(null));
		assertNull(AppUtil.sha1(null));
		assertNull(AppUtil.toHex(null));
		// The device id hash is the MD5 of the ANDROID_ID that UnityHost set, in upper case.
		assertEquals(AppUtil.md5("5e1f2a3b4c5d6e7f").toUpperCase(), AppUtil.getAndroidIdHash());
	}

	@Test
	public void tokenStaysForOneDeviceAndDiffersForAnother() {
		// The token is 40 lowercase hex digits, the length of a SHA-1 digest in hex, and it
		// repeats for the same ANDROID_ID.
		String token = AppUtil.computeToken();
		assertTrue(token.matches("[0-9a-f]{40}"));
		assertEquals(token, AppUtil.computeToken());
		setAndroidId("0123456789abcdef");
		assertNotEquals(token, AppUtil.computeToken());
		// With no ANDROID_ID the id hash is null, yet a token of the same form is still produced.
		setAndroidId(null);
		assertNull(AppUtil.getAndroidIdHash());
		assertTrue(AppUtil.computeToken().matches("[0-9a-f]{40}"));
	}

	@Test
	public void installerStoreByPrefix() {
		// With no installer recorded the store code is 0.
		assertEquals(0, AppUtil.getInstallerStore());
		String[] installers = { "com.android.vending", "com.google.android.feedback", "com.amazon.venezia", "com.amazon.mShop",
				"com.sec.android.app.samsungapps", "com.samsung.store", "org.fdroid.fdroid" };
		List<Integer> stores = new ArrayList<Integer>();
		for (String installer : installers) {
			activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), installer);
			stores.add(AppUtil.getInstallerStore());
		}
		// The first six names map two by two to codes 2, 3 and 4. An installer outside the list
		// gives 0, which isInstalledFromStore treats as not from a store.
		assertEquals(Arrays.asList(2, 2, 3, 3, 4, 4, 0), stores);
		assertFalse(AppUtil.isInstalledFromStore());
		// "com.sec.x" is not in the list above yet counts as a store, so installers are matched by
		// prefix rather than by whole name.
		activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.sec.x");
		assertTrue(AppUtil.isInstalledFromStore());
	}

	@Test
	public void strings() {
		// Encoding is form-style UTF-8: a space becomes "+", "&" becomes "%26" and "é" becomes its
		// two UTF-8 bytes.
		assertEquals("a+b%26c%C3%A9", AppUtil.urlEncode("a b&cé"));
		assertEquals("", AppUtil.urlEncode(null));
		// A null element is joined as empty text, a null separator joins with nothing between, and
		// a null array gives "".
		assertEquals("a,,b", AppUtil.join(",", "a", null, "b"));
		assertEquals("ab", AppUtil.join(null, "a", "b"));
		assertEquals("", AppUtil.join(",", (String[]) null));
		// Whitespace-only and null text both count as blank; text with any other character does
		// not.
		assertTrue(AppUtil.isBlank(" \t"));
		assertTrue(AppUtil.isBlank(null));
		assertFalse(AppUtil.isBlank(" a "));
		assertEquals("com.evvivan.u3d.plugins.flurry.ad", AppUtil.getPackageName());
	}
}

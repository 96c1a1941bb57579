/*
 * Static helpers for an Android plugin hosted by Unity. They cover URL encoding and joining of
 * strings, MD5 and SHA-1 hex digests, toasts and alert dialogs posted to the UI thread, the
 * keep-screen-on window flag, a per-device token and a classification of the installer. Most
 * methods use the activity captured in the static field when the class loads, while
 * getInstallerStore reads UnityPlayer.currentActivity on each call. The token runs getPackageName
 * into sha1 and getAndroidIdHash into md5 and then sha1, seeds a shuffle from both digests, and
 * hashes the combined hex text once more.
 */
package com.evvivan.u3d.plugins.flurry.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

class AppUtil {

	/**
	 * Tokens a caller may pass to showDialog as button text; matched case-insensitively, they
	 * select the platform's localized OK, Cancel, Yes or No label instead of the literal text.
	 */
	private static final String BUTTON_OK = "SYS_OK";
	private static final String BUTTON_CANCEL = "SYS_CANCEL";
	private static final String BUTTON_YES = "SYS_YES";
	private static final String BUTTON_NO = "SYS_NO";
	
	private static final int INSTALLER_NONE = 0;
	private static final int INSTALLER_OTHER = 1;
	private static final int INSTALLER_PLAY_STORE = 2;
	private static final int INSTALLER_AMAZON = 3;
	private static final int INSTALLER_SAMSUNG = 4;
	
	// salt mixed into the token (placeholder values)
	private static final byte[] shuffleBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * Read once when the class is initialized and not refreshed afterwards, so an activity created
	 * later is not seen by methods that use this field.
	 */
	static Activity activity = UnityPlayer.currentActivity;

	/**
	 * Never returns null: null input gives an empty string, and so does an encoding failure, which
	 * is only printed. Spaces become '+', e.g. "a b&c" gives "a+b%26c".
	 */
	static String urlEncode(String text) {
		String result = null;
		if (text != null) {
			try {
				result = URLEncoder.encode(text, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = "";
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * The separator goes only between elements, never after the last; null elements become empty,
	 * so join(",", "a", null, "b") gives "a,,b", and a null or empty array gives "".
	 */
	static String join(String separator, String... str) {
		StringBuffer sb = new StringBuffer();
		if (separator == null) {
			separator = "";
		}

		if (str != null) {
			for (int i = 0; i < str.length; i++) {
				String s = str[i];
				if (s == null) {
					s = "";
				}
				sb.append(s);
				if (i < str.length - 1) {
					sb.append(separator);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns two hex digits per byte, or null for a null array; an empty array gives "". The
	 * table is uppercase, so the final toLowerCase is what makes the output lowercase.
	 */
	static String toHex(byte[] data)
	{
		String result = null;
		if(data != null)
		{
			char[] hexDigits= {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
			char[] hexChars = new char[data.length * 2];
			for (int j = 0; j < data.length; j++) {
				// Masking maps a negative byte into 0..255; without it the sign-extended value
				// shifted by 4 would index far past the 16-entry table. Example: byte 0x3C is 60,
				// giving table entries 3 and 12, so "3C", then "3c".
				int v = data[j] & 0xFF;
				hexChars[j * 2] = hexDigits[v >>> 4];
				hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
			}
			result = new String(hexChars).toLowerCase();
		}
		return result;
	}
	
	/**
	 * Sets the window flag that allowScreenOff clears; it is a single bit, so one allowScreenOff
	 * undoes any number of keepScreenOn calls.
	 */
	static void keepScreenOn() {
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Posts to the UI thread and returns before the toast appears; the offsets go straight to
	 * setGravity, measured from the chosen edge.
	 */
	static void showToast(final String msg, final int duration,
			final int gravity, final int offsetX, final int offsetY) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int g = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				// Codes 0 to 8 walk a 3x3 grid row by row: 0-2 along the top from left to right,
				// 3-5 across the middle, 6-8 along the bottom. Any other value keeps the
				// bottom-center default, the same as 7.
				switch (gravity) {

				case 0:
					g = Gravity.TOP | Gravity.LEFT;
					break;
				case 1:
					g = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					break;
				case 2:
					g = Gravity.TOP | Gravity.RIGHT;
					break;
				case 3:
					g = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					break;
				case 4:
					g = Gravity.CENTER;
					break;
				case 5:
					g = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					break;
				case 6:
					g = Gravity.BOTTOM | Gravity.LEFT;
					break;
				case 7:
					g = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					break;
				case 8:
					g = Gravity.BOTTOM | Gravity.RIGHT;
					break;

				}

				int length = Toast.LENGTH_SHORT;
				// Only 1 selects the long duration; 0 and every other value stay short.
				switch (duration) {
				case 0:
					length = Toast.LENGTH_SHORT;
					break;
				case 1:
					length = Toast.LENGTH_LONG;
					break;
				}

				Toast toast = Toast.makeText(activity, msg, length);
				toast.setGravity(g, offsetX, offsetY);
				toast.show();
			}
		});
	}

	/**
	 * Builds and shows the dialog on the UI thread and returns before it appears. Null or empty
	 * button text leaves that button out. dialogName is only echoed back to callback, which may be
	 * null.
	 */
	static void showDialog(final String dialogName, final int style,
			final String positive, final String neutral,
			final String negative, final String title, final String msg,
			final DialogCallback callback) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int iconId = android.R.drawable.ic_dialog_alert;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				// Styles 0 to 5 pick a platform icon; any other value keeps the alert icon set
				// above.
				switch (style) {
				case 0:
					iconId = android.R.drawable.ic_dialog_alert;
					break;
				case 1:
					iconId = android.R.drawable.ic_dialog_info;
					break;
				case 2:
					iconId = android.R.drawable.ic_dialog_email;
					break;
				case 3:
					iconId = android.R.drawable.ic_dialog_dialer;
					break;
				case 4:
					iconId = android.R.drawable.ic_dialog_map;
					break;
				case 5:
					iconId = android.R.drawable.btn_star;
					break;
				}
				builder.setIcon(iconId);

				// Only a null title falls back to the platform's default alert title; an empty
				// string is used as it is.
				if (title != null) {
					builder.setTitle(title);
				} else {
					builder.setTitle(android.R.string.dialog_alert_title);
				}

				builder.setMessage(msg != null ? msg : "");

				if (positive != null && !positive.equals("")) {
					// SYS_OK and SYS_YES only change the label; any other text is used verbatim
					// and untrimmed.
					if (positive.equalsIgnoreCase(BUTTON_OK)) {
						builder.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Each listener dismisses first and then reports by name,
										// so one callback object can tell several dialogs apart.
										dialog.dismiss();
										if (callback != null) {
											callback.onPositive(dialogName);
										}
									}
								});
					} else if (positive.equalsIgnoreCase(BUTTON_YES)) {
						builder.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										if (callback != null) {
											callback.onPositive(dialogName);
										}
									}
								});
					} else {
						builder.setPositiveButton(positive,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										if (callback != null) {
											callback.onPositive(dialogName);
										}

									}
								});
					}
				}

				if (neutral != null && !neutral.equals("")) {
					// Unlike the positive and negative text, the neutral label is trimmed and has
					// no token substitution.
					builder.setNeutralButton(neutral.trim(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (callback != null) {
										callback.onNeutral(dialogName);
									}

								}
							});
				}

				if (negative != null && !negative.equals("")) {
					if (negative.equalsIgnoreCase(BUTTON_CANCEL)) {
						builder.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										if (callback != null) {
											callback.onNegative(dialogName);
										}
									}
								});
					} else if (negative.equalsIgnoreCase(BUTTON_NO)) {
						builder.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										if (callback != null) {
											callback.onNegative(dialogName);
										}
									}
								});
					} else {
						builder.setNegativeButton(negative,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										if (callback != null) {
											callback.onNegative(dialogName);
										}
									}
								});
					}

				}

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});
	}

	static void allowScreenOff() {
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Whitespace-only text counts as blank, e.g. "  " returns true.
	 */
	static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
	
	/**
	 * Gives the MD5 of ANDROID_ID as 32 uppercase hex digits, or null when the setting is absent
	 * or MD5 is unavailable.
	 */
	static String getAndroidIdHash()
	{
		String result = null;
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidId != null)
		{
			result = md5(androidId);
			if(result != null)
			{
				result = result.toUpperCase();
			}
		}
		
		return result;
	}
	
	/**
	 * Gives 40 lowercase hex digits of the SHA-1 of the UTF-8 bytes; null input, a missing
	 * algorithm or an encoding failure gives null, and the exception is only printed.
	 */
	static String sha1(String data)
	{
		String result = null;
		MessageDigest digest = null;
		if(data != null)
		{
			try {
				digest = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			
			if(digest != null)
			{
				digest.reset();
				byte[] hashData = null;
				try {
					hashData = digest.digest(data.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(hashData != null)
				{
					result = toHex(hashData);
				}
			}
		}
		return result;
	}
	
	/**
	 * Never returns null, so its result can go to sha1 without a check.
	 */
	static String getPackageName()
	{
		String result = activity.getPackageName();
		if(result == null)
		{
			result = "";
		}
		return result;
	}
	
	/**
	 * Same steps as sha1 with MD5, giving 32 lowercase hex digits or null.
	 */
	static String md5(String data) 
	{
		String result = null;
		
		MessageDigest digest = null;
		if(data != null)
		{
			try {
				digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			
			if(digest != null)
			{
				digest.reset();
				byte[] hashData = null;
				try {
					hashData = digest.digest(data.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(hashData != null)
				{
					result = toHex(hashData);
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns the SHA-1 of three concatenated hex parts: the package-name digest, the re-hashed
	 * ANDROID_ID digest and the shuffled salt. A part that cannot be computed becomes empty, and
	 * only the final sha1 can make the result null. The same package, device and salt give the
	 * same token on every call.
	 */
	static String computeToken() {
		StringBuffer sb = new StringBuffer();
		String packageNameHash = AppUtil.sha1(AppUtil.getPackageName());
		String androidIdHash = AppUtil.getAndroidIdHash();

		if (packageNameHash == null) {
			packageNameHash = "";
		}

		// The 32-digit uppercase MD5 is hashed again, giving 40 lowercase digits.
		if (androidIdHash != null) {
			androidIdHash = AppUtil.sha1(androidIdHash);
		}

		if (androidIdHash == null) {
			androidIdHash = "";
		}
		sb.append(packageNameHash);
		sb.append(androidIdHash);

		// seed from the leading hex digits of both hashes, so the shuffle is reproducible; a missing
		// hash adds no digits
		String firstTwo8 = packageNameHash.substring(0, Math.min(8, packageNameHash.length()))
				+ androidIdHash.substring(0, Math.min(8, androidIdHash.length()));
		BigInteger big = null;
		long seed = 0;
		// Up to 16 hex digits fit in 64 bits, and longValue keeps them, so a leading digit of 8 or
		// more gives a negative seed, which Random accepts. Example: the text "1a2b3c4d" alone
		// gives seed 439041101. If both hashes are empty, BigInteger throws and seed stays 0.
		try {
			big = new BigInteger(firstTwo8, 16);
			if (big != null) {
				seed = big.longValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Shuffling a copy keeps the static array in its original order, so every call starts from
		// the same input.
		byte[] shuffledBytes = shuffleBytes.clone();

		int count = shuffledBytes.length;
		Random random = new Random(seed);

		// Fisher-Yates: slot i swaps with a random index from i to count-1, so the permutation
		// depends only on the seed.
		for (int i = 0; i < count; i++) {
			int j = random.nextInt(count - i) + i;
			byte temp = shuffledBytes[i];
			shuffledBytes[i] = shuffledBytes[j];
			shuffledBytes[j] = temp;
		}

		String t = AppUtil.toHex(shuffledBytes);
		sb.append(t);

		String result = sha1(sb.toString());
		return result;
	}

	/**
	 * Classifies by exact name or package prefix. A null package manager, a null installer name or
	 * a name outside these prefixes leaves INSTALLER_NONE.
	 */
	static int getInstallerStore() {
		int result = INSTALLER_NONE;
		PackageManager packageManager = UnityPlayer.currentActivity
				.getPackageManager();
		if (packageManager != null) {
			String installerPackageName = packageManager.getInstallerPackageName(UnityPlayer.currentActivity.getPackageName());
			if(installerPackageName != null)
			{
	            if(installerPackageName.equalsIgnoreCase("com.android.vending") || installerPackageName.startsWith("com.google."))
	            {
	                result = INSTALLER_PLAY_STORE;
	            }
	            else if(installerPackageName.equalsIgnoreCase("com.amazon.venezia") || installerPackageName.startsWith("com.amazon."))
	            {
	                result = INSTALLER_AMAZON;
	            }
	            else if(installerPackageName.startsWith("com.sec.") || installerPackageName.startsWith("com.samsung."))
	            {
	                result = INSTALLER_SAMSUNG;
	            }
			}
		}
		return result;
	}
	
	/**
	 * True exactly when getInstallerStore recognized one of its three installer families.
	 */
	static boolean isInstalledFromStore()
	{
		return getInstallerStore() != INSTALLER_NONE;
	}
}

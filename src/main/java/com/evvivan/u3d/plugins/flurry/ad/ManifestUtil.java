/*
 * Queries the running app's own package data through UnityPlayer.currentActivity, read fresh on
 * each call. It reads the version name and string meta-data, and checks permissions, declared
 * activities and receivers, and whether a class loads. The three check methods share one pattern:
 * on failure they build a message ending in a setup hint, always log it at info level, and toast
 * it when asked. All toasts go through showToast, so toastEnabled silences toasts but never
 * logging.
 */
package com.evvivan.u3d.plugins.flurry.ad;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class ManifestUtil
{
	private static final String TAG = "EvviVan-Flurry-Ad";
	/**
	 * Package-visible switch read on each showToast call; setting it false suppresses toasts from
	 * every method here, including logInfo.
	 */
	static boolean toastEnabled = true;
	
	/**
	 * Returns "" when the package lookup fails, and the exception is only printed.
	 */
	static String getVersionName()
	{
		String versionName = "";
		try 
		{
			PackageInfo packageInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} 
		catch (NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Returns null when the key is absent, the app has no meta-data bundle, or the lookup throws;
	 * a non-string value also gives null, because Bundle.getString returns only strings.
	 */
	static String getMetaData(String key)
	{
		String result = null;
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		try 
		{
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
			if(applicationInfo != null && applicationInfo.metaData != null)
			{
				result = applicationInfo.metaData.getString(key);
			}
		}
		catch(NameNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Posts to the UI thread so callers on any thread can toast; it does nothing while
	 * toastEnabled is false.
	 */
	private static void showToast(final String msg, final int length)
	{
		if(toastEnabled)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() 
				{
					Toast.makeText(UnityPlayer.currentActivity, msg, length).show();
				}
			});
		}
	}

	/**
	 * The toast flag controls two things: the message says Error instead of Warning, and it is
	 * also shown as a long toast. Without usageInfo, the message ends in a bare period before the
	 * hint.
	 */
	static boolean checkPermission(String permission, boolean toast, String usageInfo)
	{
		boolean ok;
		if(UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
		{
			ok = true;
		}
		else
		{
			ok = false;
			String logMsg = TAG + " " + (toast?"Error":"Warning") + ": Permission \"" + permission + "\" is not declared in AndroidManifest.xml";
			if(usageInfo != null)
			{
				logMsg += ", " + usageInfo + ".";
			}
			else
			{
				logMsg += ".";
			}
			
			logMsg += " Did you forget to run \"Patch AndroidManifest\" from EvviVan Unity menu?";
            
			Log.i(TAG, logMsg);
			if(toast)
			{
				showToast(logMsg, Toast.LENGTH_LONG);
			}
		}
        
        return ok;
	}
	
	/**
	 * Class.forName also initializes the class; catching LinkageError makes a class that is found
	 * but fails to link or initialize count as absent.
	 */
	static boolean classExists(String className)
	{
		boolean result = true;
		try
		{
			Class.forName(className);
		}
		catch(Exception | LinkageError e)
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * activityName is looked up as a class within the app's own package; a failed lookup returns
	 * false after the same logging and optional toast as checkPermission.
	 */
	static boolean checkActivityDeclared(String activityName, boolean toast, String usageInfo)
	{
		boolean ok = true;
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        try 
        {
            pm.getActivityInfo(new ComponentName(UnityPlayer.currentActivity, activityName), PackageManager.GET_META_DATA);
        } 
        catch (NameNotFoundException e) 
        {
            ok = false;
            String logMsg = TAG + " " + (toast?"Error":"Warning") + ": Activity \"" + activityName + "\" is not declared in AndroidManifest.xml";
            if(usageInfo != null)
            {
            	logMsg += ", " + usageInfo + ".";
            }
            else
            {
            	logMsg += ".";
            }
            
            logMsg += " Did you forget to run \"Patch AndroidManifest\" from EvviVan Unity menu?";

            Log.i(TAG, logMsg);
            if(toast)
            {
            	showToast(logMsg, Toast.LENGTH_LONG);
            }
        }
        return ok;
	}
	
	/**
	 * Always logs; the toast appears only while toastEnabled is true.
	 */
	static void logInfo(String msg)
	{
		Log.i(TAG, msg);
		showToast(msg, Toast.LENGTH_LONG);
	}

	/**
	 * Same flow as checkActivityDeclared, querying receivers instead of activities.
	 */
	static boolean checkReceiverDeclared(String receiverName, boolean toast, String usageInfo)
	{
		boolean ok = true;
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        try 
        {
            pm.getReceiverInfo(new ComponentName(UnityPlayer.currentActivity, receiverName), PackageManager.GET_META_DATA);
        } 
        catch (NameNotFoundException e) 
        {
            ok = false;
            String logMsg = TAG + " " + (toast?"Error":"Warning") + ": Receiver \"" + receiverName + "\" is not declared in AndroidManifest.xml";
            if(usageInfo != null)
            {
            	logMsg += ", " + usageInfo + ".";
            }
            else
            {
            	logMsg += ".";
            }
            
            logMsg += " Did you forget to run \"Patch AndroidManifest\" from EvviVan Unity menu?";

            Log.i(TAG, logMsg);
            if(toast)
            {
            	showToast(logMsg, Toast.LENGTH_LONG);
            }
        }
        return ok;
	}
}

/*
 * fetchAd records an ad space's size only when a connected network is found, and displayAd removes
 * that record once shouldDisplayAd agrees, so each fetch yields at most one display. displayed
 * keeps each shown view so that removeAd, or a click on a fullscreen ad, can take it off.
 */
package com.flurry.android;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flurry ad service. Every answer to the listener is posted to the main looper,
 * as a network answer comes later. A fetched ad is a plain solid-colour view that reads "Test ad"
 * while test ads are on and "Ad" otherwise: a strip at the top or bottom for a banner, the whole
 * group for a fullscreen ad, which a click closes.
 */
public class FlurryAds
{
	private static final Map<String, FlurryAdSize> fetched = new HashMap<String, FlurryAdSize>();
	private static final Map<String, View> displayed = new HashMap<String, View>();
	private static FlurryAdListener listener;
	private static boolean testAds;

	public static void setAdListener(FlurryAdListener adListener)
	{
		listener = adListener;
	}

	public static void initializeAds(Context context)
	{
		Log.i(FlurryAgent.TAG, "ads initialized");
	}

	public static void enableTestAds(boolean enabled)
	{
		testAds = enabled;
	}

	public static void fetchAd(Context context, final String adSpace, ViewGroup group, FlurryAdSize size)
	{
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		final boolean received = network != null && network.isConnected();
		if(received)fetched.put(adSpace, size);
		post(new Runnable(){
			@Override
			public void run() {
				if(listener == null)return;
				if(received)listener.spaceDidReceiveAd(adSpace);
				else listener.spaceDidFailToReceiveAd(adSpace);
			}
		});
	}

	public static void displayAd(Context context, final String adSpace, final ViewGroup group)
	{
		final FlurryAdSize size = fetched.get(adSpace);
		if(size == null || listener == null)return;
		final boolean fullscreen = size == FlurryAdSize.FULLSCREEN;
		if(!listener.shouldDisplayAd(adSpace, fullscreen ? FlurryAdType.FULLSCREEN : FlurryAdType.BANNER))return;
		fetched.remove(adSpace);

		TextView ad = new TextView(context);
		ad.setText(testAds ? "Test ad" : "Ad");
		ad.setTextColor(Color.WHITE);
		ad.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams params;
		if(fullscreen){
			ad.setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ad.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					group.removeView(view);
					displayed.remove(adSpace);
					post(new Runnable(){
						@Override
						public void run() {
							listener.onAdClosed(adSpace);
						}
					});
				}
			});
		}else{
			ad.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
			int height = Math.round(50 * context.getResources().getDisplayMetrics().density);
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			params.addRule(size == FlurryAdSize.BANNER_BOTTOM ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
		}
		group.addView(ad, params);
		displayed.put(adSpace, ad);
		post(new Runnable(){
			@Override
			public void run() {
				if(fullscreen)listener.onAdOpened(adSpace);
				else listener.onRendered(adSpace);
			}
		});
	}

	private static void post(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public static void removeAd(Context context, String adSpace, ViewGroup group)
	{
		View ad = displayed.remove(adSpace);
		if(ad != null && ad.getParent() == group)group.removeView(ad);
	}
}

/*
 * Singleton that lets a Unity game drive Flurry banner and fullscreen ads on Android and reports
 * ad events back to the game. Unity calls the public methods, which check the manifest-derived
 * enabled flag, the API key and a persisted ads-disabled token, then post the view and SDK work to
 * the UI thread. Flurry calls the listener methods, which turn events into UnitySendMessage calls
 * on the FlurryAdReceiver object. Banner and fullscreen ads share one RelativeLayout container, so
 * a fullscreen fetch empties it, and closing the fullscreen ad re-requests the banner from the
 * saved placement. init must run before the other calls, because each one needs a non-null API
 * key.
 */
package com.evvivan.u3d.plugins.flurry.ad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

public class FlurryAdController implements FlurryAdListener {
	/**
	 * Passed as the method name to the Unity receiver, not as the payload, so each must match a
	 * method on that object.
	 */
	protected static final String MSG_AD_RECEIVED = "a";
	protected static final String MSG_AD_ERROR = "b";
	protected static final String MSG_OTHER_AD_OPENED = "c";
	protected static final String MSG_OTHER_AD_CLOSED = "d";
	protected static final String MSG_FULLSCREEN_RECEIVED = "f";
	protected static final String MSG_FULLSCREEN_FAILED = "g";
	protected static final String MSG_FULLSCREEN_OPENED = "h";
	protected static final String MSG_FULLSCREEN_CLOSED = "i";
	protected static final String MSG_BANNER_SHOWN = "k";
	protected static final String MSG_BANNER_HIDDEN = "l";
	protected static final String MSG_VIDEO_COMPLETED = "m";
	
	/**
	 * Payload sent with an error or failure message when a persisted disable token matches the
	 * current token.
	 */
	private static final String AD_DISABLED_MESSAGE = "AD_IS_DISABLED";
	private static final String PREFS_NAME = "com.evvivan.prefs.flurryad";
	private static final String PREFS_AD_DISABLED_KEY = PREFS_NAME+".key.ad_disabled";
	private static final String UNITY_RECEIVER_NAME = "FlurryAdAgent";
	/**
	 * Only exposed through getSeparator.
	 */
	private static final String SEPARATOR = "|||";
	
	/**
	 * Created by the first getInstance call and also passed to FlurryAds.setAdListener in init.
	 */
	static FlurryAdController instance = null;
	
	/**
	 * Single container reused for every banner and fullscreen fetch; it is detached and emptied
	 * before each new fetch.
	 */
	RelativeLayout bannerView;
	Activity activity = UnityPlayer.currentActivity;
	String apiKey = null;
	/**
	 * Cleared by any failed manifest check in the constructor; most public entry points then
	 * return without doing anything.
	 */
	private boolean enabled = true;
	boolean startHidden = false;
	boolean fullscreenHidden = false;
	/**
	 * True from a fullscreen fetch until the ad is displayed; displayFullscreenAd does nothing
	 * unless it is set.
	 */
	boolean fullscreenPending = false;
	/**
	 * Set only when a non-fullscreen space receives an ad; show and hide need it.
	 */
	private boolean adReady = false;
	/**
	 * Ensures onRendered reports only the first render after each showBanner.
	 */
	private boolean rendered = false;
	boolean testMode = false;
	private String topAdSpace = null;
	private String bottomAdSpace = null;
	String fullscreenAdSpace = null;
	String currentAdSpace = null;
	FlurryAdSize adSize = FlurryAdSize.BANNER_TOP;
	/**
	 * Read by onAdClosed to decide whether the banner must be fetched again, and whether it starts
	 * hidden, after a fullscreen ad.
	 */
	BannerState bannerState = BannerState.NoBanner;
	/**
	 * Placement and delay are kept so onAdClosed can repeat the same showBanner request.
	 */
	private int bannerPlacement = 0;
	private int bannerDelay = 0;
	String deviceId = null;
	
	/**
	 * Resets per-banner state but keeps the API key, ad spaces, test mode, enabled flag and device
	 * hash. Flags change at once, while the container is emptied later on the UI thread.
	 */
	private void clearState(){
		adReady = false;
		rendered = false;
		startHidden = false;
		fullscreenHidden = false;
		fullscreenPending = false;
		currentAdSpace = null;
		adSize = FlurryAdSize.BANNER_TOP;
		bannerState = BannerState.NoBanner;
		bannerPlacement = 0;
		bannerDelay = 0;
		if(bannerView!=null){
	        activity.runOnUiThread(new Runnable(){
	        @Override
	        public void run() {
	        	bannerView.removeAllViews();
	        	bannerView.setVisibility(View.GONE);
	        }
	        });
		}
	}
	
	/**
	 * Enabling removes the key. Disabling stores the current token, and nothing is written when
	 * computeToken gives a blank value, so ads then stay allowed. commit writes synchronously.
	 */
	private void setAdEnabled(boolean adEnabled){
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs!=null){
			Editor editor = prefs.edit();
			if(editor!=null){
				if(adEnabled){
					editor.remove(PREFS_AD_DISABLED_KEY);
					editor.commit();
				}else{
					String token = AppUtil.computeToken();
					if(!AppUtil.isBlank(token)){
						editor.putString(PREFS_AD_DISABLED_KEY, token);
						editor.commit();
					}
				}
			}
		}
	}
	
	// true when the ad space is the configured fullscreen ad space
	private boolean isFullscreenSpace(String adSpace){
		return adSpace!=null && fullscreenAdSpace!=null && adSpace.equals(fullscreenAdSpace);
	}
	
	// ads are disabled while the stored token matches the current one
	private boolean isAdAllowed(){
		// A missing key or a null current token counts as allowed; only an exact match blocks ads.
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs!=null){
			String prop = prefs.getString(PREFS_AD_DISABLED_KEY, null);
			if(prop!=null){
				String token = AppUtil.computeToken();
				if(token!=null){
					if(token.equals(prop))return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Runs once through getInstance. The device hash is computed only when all three checks pass,
	 * and setTestMode needs it to be non-blank before it enables test ads.
	 */
	private FlurryAdController(){
		if(!ManifestUtil.checkPermission(Manifest.permission.INTERNET, true, "flurry won't work"))enabled=false;
		if(!ManifestUtil.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, true, "flurry won't work"))enabled=false;
		if(!ManifestUtil.checkActivityDeclared("com.flurry.android.FlurryFullscreenTakeoverActivity", true, "flurry ad won't display"))enabled=false;
		if(enabled){
			deviceId = AppUtil.getAndroidIdHash();
		}
	}
	
	/**
	 * Uses no locking, so the first call should come from a single thread.
	 */
	public static FlurryAdController getInstance(){
		if(instance==null)instance = new FlurryAdController();
		return instance;
	}
	
	/**
	 * A null message is sent as an empty string.
	 */
	protected void sendUnityMessage(String methodName, String message){
		UnityPlayer.UnitySendMessage(UNITY_RECEIVER_NAME, methodName, message!=null?message:"");
	}
	
	/**
	 * Ad spaces are overwritten even with null, unlike the key. A repeated call registers the
	 * listener and starts a session again.
	 */
	public void init(String apiKey, String topAdSpace, String bottomAdSpace, String fullscreenAdSpace){
		if(apiKey!=null)this.apiKey = apiKey;// keep the previous key if none is given
		this.topAdSpace = topAdSpace;
		this.bottomAdSpace = bottomAdSpace;
		this.fullscreenAdSpace = fullscreenAdSpace;
		if(this.apiKey!=null)this.apiKey = this.apiKey.trim();
		if(this.topAdSpace!=null)this.topAdSpace = this.topAdSpace.trim();
		if(this.bottomAdSpace!=null)this.bottomAdSpace = this.bottomAdSpace.trim();
		if(this.fullscreenAdSpace!=null)this.fullscreenAdSpace = this.fullscreenAdSpace.trim();
		// The listener is registered before the session and ad initialization so that callbacks
		// reach this instance.
		if(enabled && this.apiKey!=null){
			activity.runOnUiThread(new Runnable(){
		        @Override
		        public void run() {
		        	FlurryAds.setAdListener(instance);
		        	FlurryAgent.init(activity, FlurryAdController.this.apiKey);
		        	FlurryAgent.onStartSession(activity);
		        	FlurryAds.initializeAds(activity);
		        }
			});
		}
	}
	
	/**
	 * Test ads are turned on only when test mode is requested, the device hash is non-blank and
	 * the app was not installed from a store. For example, test mode on a store install still
	 * calls enableTestAds(false).
	 */
	public void setTestMode(boolean mode){
		this.testMode = mode;
		if(enabled && this.apiKey!=null){
			activity.runOnUiThread(new Runnable(){
		        @Override
		        public void run() {
		        	if(testMode && !AppUtil.isBlank(deviceId)){
		        		boolean isStore = AppUtil.isInstalledFromStore();
		        		if(!isStore){
			        		FlurryAds.enableTestAds(true);
		        		}else{
			        		FlurryAds.enableTestAds(false);
		        		}
		        	}else{
		        		FlurryAds.enableTestAds(false);
		        	}
		        }
			});
		}
	}
	
	public void onPause(){
	}
	
	public void onResume(){
	}
	
	/**
	 * The guards run in order: a disabled controller returns silently, then a missing key and then
	 * a disable token each report MSG_AD_ERROR. Placements 3 to 5 use the bottom space with
	 * BANNER_BOTTOM, and every other value uses the top space; for example, placement 4 fetches
	 * from bottomAdSpace.
	 */
	public void showBanner(int delay, int placement, final boolean hidden){
		if(!enabled)return;
		if(apiKey==null || apiKey.trim().equals("")){
			sendUnityMessage(MSG_AD_ERROR, "INVALID_API_KEY");
			return;
		}
		if(!isAdAllowed()){
			sendUnityMessage(MSG_AD_ERROR, AD_DISABLED_MESSAGE);
			return;
		}
		// Cleared so show and hide wait for the new ad and onRendered reports its first render
		// again.
		adReady = false;
		rendered = false;
		currentAdSpace = this.topAdSpace;
		this.bannerPlacement = placement;
		this.bannerDelay = delay;
		switch (placement) {
		case 0:
			this.adSize = FlurryAdSize.BANNER_TOP;
			currentAdSpace = this.topAdSpace;
			break;
		case 1:
			this.adSize = FlurryAdSize.BANNER_TOP;
			currentAdSpace = this.topAdSpace;
			break;
		case 2:
			this.adSize = FlurryAdSize.BANNER_TOP;
			currentAdSpace = this.topAdSpace;
			break;
		case 3:
			this.adSize = FlurryAdSize.BANNER_BOTTOM;
			currentAdSpace = this.bottomAdSpace;
			break;
		case 4:
			this.adSize = FlurryAdSize.BANNER_BOTTOM;
			currentAdSpace = this.bottomAdSpace;
			break;
		case 5:
			this.adSize = FlurryAdSize.BANNER_BOTTOM;
			currentAdSpace = this.bottomAdSpace;
			break;
		case 6:
			this.adSize = FlurryAdSize.BANNER_TOP;
			currentAdSpace = this.topAdSpace;
			break;
		case 7:
			this.adSize = FlurryAdSize.BANNER_TOP;
			currentAdSpace = this.topAdSpace;
			break;
		case 8:
			this.adSize = FlurryAdSize.BANNER_TOP;
			currentAdSpace = this.topAdSpace;
			break;
		default:
			this.adSize = FlurryAdSize.BANNER_TOP;
			currentAdSpace = this.topAdSpace;
			break;
		}
		// A placement that maps to an unset or blank space stops here, before any view work.
		if(currentAdSpace==null || currentAdSpace.trim().equals("")){
			sendUnityMessage(MSG_AD_ERROR, "Invalid Ad Space.");
			return;
		}
        activity.runOnUiThread(new Runnable(){
        @Override
        public void run() {
        	// A reused container is removed from its parent before addContentView, which throws if
        	// the view already has a parent.
        	if(bannerView==null){
    			bannerView = new RelativeLayout(activity);
        	}else{
        		FrameLayout parent = (FrameLayout)bannerView.getParent();
        		if(parent!=null)parent.removeView(bannerView);
        		bannerView.removeAllViews();
        	}
        	// Set on the UI thread just before the visibility that onRendered later reads to
        	// choose between Shown and Hidden.
        	startHidden = hidden;
        	activity.addContentView(bannerView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
        	if(!startHidden){
        		bannerView.setVisibility(View.VISIBLE);
        	}else{
        		bannerView.setVisibility(View.GONE);
        	}
        	// The outcome arrives through spaceDidReceiveAd or spaceDidFailToReceiveAd.
        	FlurryAds.fetchAd(activity, currentAdSpace, bannerView, adSize);
        }
        });
		
	}
	/**
	 * Does nothing before an ad is received. The visibility check makes repeated calls no-ops, so
	 * MSG_BANNER_SHOWN is sent only on a real change.
	 */
	public void show(){
		if(!enabled)return;
		if(apiKey==null || !adReady)return;
		activity.runOnUiThread(new Runnable(){
	        @Override
	        public void run() {
	        	if(bannerView!=null && bannerView.getVisibility()==View.GONE){
		        	bannerView.setVisibility(View.VISIBLE);
		        	sendUnityMessage(MSG_BANNER_SHOWN, "");
	        		bannerState = BannerState.Shown;
	        	}
	        }
	    });
	}
	/**
	 * Mirrors show: only a visible container is hidden and reported.
	 */
	public void hide(){
		if(!enabled)return;
		if(apiKey==null || !adReady || bannerView==null)return;
		activity.runOnUiThread(new Runnable(){
	        @Override
	        public void run() {
	        	if(bannerView!=null && bannerView.getVisibility()==View.VISIBLE){
		        	bannerView.setVisibility(View.GONE);
		        	sendUnityMessage(MSG_BANNER_HIDDEN, "");
	        		bannerState = BannerState.Hidden;
	        	}
	        }
	    });
	}
	/**
	 * adReady is cleared at once so later show and hide calls stop before the UI work runs. The
	 * NoBanner state also stops onAdClosed from restoring this banner.
	 */
	public void removeBanner(){
		if(!enabled)return;
		if(apiKey==null)return;
		adReady = false;
		if(bannerView!=null){
	        activity.runOnUiThread(new Runnable(){
	        @Override
	        public void run() {
	        	FlurryAds.removeAd(activity, currentAdSpace, bannerView);
	        	if(bannerView!=null){
	        		bannerView.removeAllViews();
	        		bannerView.setVisibility(View.GONE);
	        	}
	        	bannerState = BannerState.NoBanner;
	        }
	        });
		}
	}
	
	public void fetchFullscreenAd(){
		fetchFullscreenAd(false);
	}
	
	/**
	 * A null key returns silently, while a blank key, a blank fullscreen space or a disable token
	 * each report MSG_FULLSCREEN_FAILED.
	 */
	public void fetchFullscreenAd(final boolean hidden){
		if(!enabled)return;
		if(apiKey==null)return;
		if(apiKey==null || apiKey.trim().equals("")){
			sendUnityMessage(MSG_FULLSCREEN_FAILED, "INVALID_API_KEY");
			return;
		}
		if(fullscreenAdSpace==null || fullscreenAdSpace.trim().equals("")){
			sendUnityMessage(MSG_FULLSCREEN_FAILED, "INVALID_AD_SPACE");
			return;
		}
		if(!isAdAllowed()){
			sendUnityMessage(MSG_FULLSCREEN_FAILED, AD_DISABLED_MESSAGE);
			return;
		}
		
        // Reuses the banner container, which detaches and empties any current banner; onAdClosed
        // later fetches the banner again.
        activity.runOnUiThread(new Runnable(){
        @Override
        public void run() {
        	// When true, spaceDidReceiveAd only reports the ad, and displayFullscreenAd must be
        	// called to show it.
        	fullscreenHidden = hidden;
        	if(bannerView==null){
    			bannerView = new RelativeLayout(activity);
        	}else{
        		FrameLayout parent = (FrameLayout)bannerView.getParent();
        		if(parent!=null)parent.removeView(bannerView);
        		bannerView.removeAllViews();
        	}
        	activity.addContentView(bannerView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
        	bannerView.setVisibility(View.VISIBLE);
        	FlurryAds.fetchAd(activity, fullscreenAdSpace, bannerView, FlurryAdSize.FULLSCREEN);
        	fullscreenPending = true;
        }
        });
	}
	
	@Override
	public void onAdClicked(String adSpace) {
	}

	/**
	 * After a fullscreen close, a banner in Shown state is fetched again visible and one in Hidden
	 * state is fetched hidden. For example, Shown at placement 3 calls showBanner(bannerDelay, 3,
	 * false), which fetches the bottom space again.
	 */
	@Override
	public void onAdClosed(String adSpace) {
		if(isFullscreenSpace(adSpace)){
			sendUnityMessage(MSG_FULLSCREEN_CLOSED, "");
			if(bannerState==BannerState.Shown){
				showBanner(bannerDelay, bannerPlacement, false);
			}else if(bannerState==BannerState.Hidden){
				showBanner(bannerDelay, bannerPlacement, true);
			}
		}else{
			sendUnityMessage(MSG_OTHER_AD_CLOSED, "");
		}
	}

	/**
	 * Splits open events into fullscreen and any other space.
	 */
	@Override
	public void onAdOpened(String adSpace) {
		if(isFullscreenSpace(adSpace)){
			sendUnityMessage(MSG_FULLSCREEN_OPENED, "");
		}else{
			sendUnityMessage(MSG_OTHER_AD_OPENED, "");
		}
	}

	@Override
	public void onApplicationExit(String adSpace) {
	}

	@Override
	public void onRenderFailed(String adSpace) {
	}

	/**
	 * Only the first render after showBanner counts. A visible container sets Shown and notifies
	 * Unity, while a container that started hidden is set to Hidden without a message.
	 */
	@Override
	public void onRendered(String adSpace) {
		if(!isFullscreenSpace(adSpace)){
			if(bannerView!=null && !rendered){
				if(bannerView.getVisibility()==View.VISIBLE){
					sendUnityMessage(MSG_BANNER_SHOWN, "");
					bannerState = BannerState.Shown;
				}else{
					bannerState = BannerState.Hidden;
				}
				rendered = true;
			}
		}
	}

	/**
	 * The ad space is the payload.
	 */
	@Override
	public void onVideoCompleted(String adSpace) {
		sendUnityMessage(MSG_VIDEO_COMPLETED, adSpace);
	}

	/**
	 * Every ad offered by the SDK is accepted.
	 */
	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
		return true;
	}

	/**
	 * A null space is reported as an empty banner error payload.
	 */
	@Override
	public void spaceDidFailToReceiveAd(String adSpace) {
		if(adSpace==null)adSpace="";
		if(isFullscreenSpace(adSpace)){
			sendUnityMessage(MSG_FULLSCREEN_FAILED, adSpace);
		}else{
			sendUnityMessage(MSG_AD_ERROR, adSpace);
		}
	}

	/**
	 * A fullscreen ad is displayed at once unless it was fetched hidden, and then
	 * fullscreenPending stays set for displayFullscreenAd. A banner ad is displayed into the
	 * container whatever its visibility, and startHidden decides whether it can be seen.
	 */
	@Override
	public void spaceDidReceiveAd(String adSpace) {
		if(isFullscreenSpace(adSpace)){
			sendUnityMessage(MSG_FULLSCREEN_RECEIVED, "");
        	if(bannerView!=null && !fullscreenHidden){
        		FlurryAds.displayAd(activity, fullscreenAdSpace, bannerView);
				fullscreenPending = false;
        	}
		}else{
			adReady = true;
        	if(bannerView!=null){
				FlurryAds.displayAd(activity, currentAdSpace, bannerView);
        	}
			sendUnityMessage(MSG_AD_RECEIVED, "");
		}
	}
	/**
	 * Persists the disable token; a banner that is already showing is not removed.
	 */
	public void disableAds(){
		setAdEnabled(false);
	}
	public void enableAds(){
		setAdEnabled(true);
	}
	/**
	 * Reads the persisted token on each call.
	 */
	public boolean isAdEnabled() {
		return isAdAllowed();
	}
	/**
	 * Shows a fullscreen ad fetched in hidden mode. Clearing the pending flag makes a second call
	 * do nothing until the next fetch.
	 */
	public void displayFullscreenAd() {
		if(!enabled)return;
		if(apiKey==null || !fullscreenPending)return;
		if(bannerView!=null){
	        activity.runOnUiThread(new Runnable(){
	        @Override
	        public void run() {
	        	if(bannerView!=null){
					FlurryAds.displayAd(activity, fullscreenAdSpace, bannerView);
					fullscreenPending = false;
		        }
	        }
	        });
		}
	}
	/**
	 * Same as clearState.
	 */
	public void reset() {
		clearState();
	}
	/**
	 * Replaces the container's layout params, and showBanner re-adds the container with
	 * fill-parent params, so this call must follow showBanner. Offsets become margins on the
	 * anchored sides; for example, placement 5 with offsets 10 and 20 sets a right margin of 10
	 * and a bottom margin of 20.
	 */
	public void placeBanner(final int placement, final int horizontalOffset,
			final int verticalOffset) {
		if(!enabled)return;
		if(bannerView!=null){
			activity.runOnUiThread(new Runnable(){
		        @Override
		        public void run() {
		        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        	    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        	switch (placement) {
					case 0:// TOP_CENTER
			        	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			        	params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			        	params.setMargins(horizontalOffset, verticalOffset, 0, 0);
			        	bannerView.setLayoutParams(params);
						break;
					case 1:// TOP_LEFT
			        	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			        	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			        	params.setMargins(horizontalOffset, verticalOffset, 0, 0);
			        	bannerView.setLayoutParams(params);
						break;
					case 2:// TOP_RIGHT
			        	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			        	params.setMargins(0, verticalOffset, horizontalOffset, 0);
			        	bannerView.setLayoutParams(params);
						break;
					case 3:// BOTTOM_CENTER
			        	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			        	params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			        	params.setMargins(horizontalOffset, 0, 0, verticalOffset);
			        	bannerView.setLayoutParams(params);
						break;
					case 4:// BOTTOM_LEFT
			        	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			        	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			        	params.setMargins(horizontalOffset, 0, 0, verticalOffset);
			        	bannerView.setLayoutParams(params);
						break;
					case 5:// BOTTOM_RIGHT
			        	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			        	params.setMargins(0, 0, horizontalOffset, verticalOffset);
			        	bannerView.setLayoutParams(params);
						break;
					case 6:// MIDDLE_CENTER
			        	params.addRule(RelativeLayout.CENTER_IN_PARENT);
			        	params.setMargins(horizontalOffset, verticalOffset, 0, 0);
			        	bannerView.setLayoutParams(params);
						break;
					case 7:// MIDDLE_LEFT
			        	params.addRule(RelativeLayout.CENTER_VERTICAL);
			        	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			        	params.setMargins(horizontalOffset, verticalOffset, 0, 0);
			        	bannerView.setLayoutParams(params);
						break;
					case 8:// MIDDLE_RIGHT
			        	params.addRule(RelativeLayout.CENTER_VERTICAL);
			        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			        	params.setMargins(0, verticalOffset, horizontalOffset, 0);
			        	bannerView.setLayoutParams(params);
						break;
					// Unknown placements get wrap-content params with no rules or margins.
					default:
			        	bannerView.setLayoutParams(params);
						break;
					}
		        }
		    });
		}
	}
	/**
	 * Gives the Unity side the separator constant.
	 */
	public String getSeparator() {
		return SEPARATOR;
	}
}

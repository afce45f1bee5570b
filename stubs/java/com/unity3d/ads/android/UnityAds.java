// Stand-in for Unity Ads 1.x (no ad network here): init takes the game id and the listener and has
// an ad ready at once; show plays it through the listener's calls, reporting the reward item key
// as watched to its end. Its state is kept in public fields.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {
	public static String gameId;
	public static Activity activity;
	public static boolean ready;
	public static boolean testMode;
	public static boolean debugMode;
	public static String zone;
	public static String rewardItemKey;
	private static IUnityAdsListener sListener;

	public static void init(Activity act, String id, IUnityAdsListener listener) {
		activity = act;
		gameId = id;
		sListener = listener;
		ready = true;
		listener.onFetchCompleted();
	}

	public static void changeActivity(Activity act) {
		activity = act;
	}

	public static boolean canShow() {
		return ready;
	}

	public static boolean setZone(String zoneId) {
		zone = zoneId;
		return true;
	}

	public static void setRewardItemKey(String key) {
		rewardItemKey = key;
	}

	public static boolean show() {
		if (!ready) {
			return false;
		}
		// These listener calls all run before show returns, while Unity Ads 1.x makes them later,
		// as the video plays and closes.
		sListener.onShow();
		sListener.onVideoStarted();
		sListener.onVideoCompleted(rewardItemKey, false);
		sListener.onHide();
		return true;
	}

	public static void setTestMode(boolean enable) {
		testMode = enable;
	}

	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}
}

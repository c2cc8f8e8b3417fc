// Stand-in for the Appodeal ad SDK, which is not available here: no ads, no network.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps what it is given and logs each call as "name(arg, ...)" under the tag "Appodeal".
 * Ad types are bits: 1 interstitial, 2 skippable video, 4 8 16 32 64 banner, 128 rewarded video,
 * 256 non-skippable video, 512 native. cache() makes ads of the given types ready at once and
 * reports them loaded; show() shows one ready ad. Callbacks are called synchronously.
 */
public class Appodeal {
	private static final String TAG = "Appodeal";
	/**
	 * getVersion always returns this fixed value, where the real SDK reports its own build.
	 */
	private static final String VERSION = "0.0.0-stand-in";

	private static final int INTERSTITIAL = 1;
	private static final int SKIPPABLE_VIDEO = 2;
	private static final int BANNER = 4 | 8 | 16 | 32 | 64;
	private static final int REWARDED_VIDEO = 128;
	private static final int NON_SKIPPABLE_VIDEO = 256;
	private static final int NATIVE = 512;
	/**
	 * Every banner reports this fixed height, where the real SDK reports the height of the banner
	 * it loaded.
	 */
	private static final int BANNER_HEIGHT = 50;
	private static final int REWARD_AMOUNT = 1;
	private static final String REWARD_NAME = "reward";

	private static BannerCallbacks sBannerCallbacks;
	private static InterstitialCallbacks sInterstitialCallbacks;
	private static SkippableVideoCallbacks sSkippableVideoCallbacks;
	private static NonSkippableVideoCallbacks sNonSkippableVideoCallbacks;
	private static RewardedVideoCallbacks sRewardedVideoCallbacks;
	private static int sConfirmedTypes;
	private static String sAppKey;
	private static int sInitializedTypes;
	private static boolean sTesting;
	private static boolean sSmartBanners = true;
	private static boolean sBannerAnimation = true;
	private static boolean sLocationPermissionCheck = true;
	private static int sAutoCacheOffTypes;
	private static final Map<String, Integer> sDisabledNetworks = new HashMap<String, Integer>();
	private static int sCachedTypes;
	private static int sShownBannerTypes;
	private static final UserSettings sUserSettings = new UserSettings();

	private Appodeal() {
	}

	public static void setBannerCallbacks(BannerCallbacks callbacks) {
		sBannerCallbacks = callbacks;
		log("setBannerCallbacks", name(callbacks));
	}

	public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
		sInterstitialCallbacks = callbacks;
		log("setInterstitialCallbacks", name(callbacks));
	}

	public static void setSkippableVideoCallbacks(SkippableVideoCallbacks callbacks) {
		sSkippableVideoCallbacks = callbacks;
		log("setSkippableVideoCallbacks", name(callbacks));
	}

	public static void setNonSkippableVideoCallbacks(NonSkippableVideoCallbacks callbacks) {
		sNonSkippableVideoCallbacks = callbacks;
		log("setNonSkippableVideoCallbacks", name(callbacks));
	}

	public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
		sRewardedVideoCallbacks = callbacks;
		log("setRewardedVideoCallbacks", name(callbacks));
	}

	public static void confirm(int adTypes) {
		sConfirmedTypes |= adTypes;
		log("confirm", adTypes);
	}

	/**
	 * Only stores the key and types and starts nothing; the real SDK begins caching ads after
	 * initialize unless auto-caching is off, while here setAutoCache is merely recorded.
	 */
	public static void initialize(Activity activity, String appKey, int adTypes) {
		sAppKey = appKey;
		sInitializedTypes = adTypes;
		log("initialize", appKey, adTypes);
	}

	public static String getVersion() {
		log("getVersion");
		return VERSION;
	}

	public static void setTesting(boolean testing) {
		sTesting = testing;
		log("setTesting", testing);
	}

	/**
	 * Shows the ready ad with the lowest type bit among adTypes, if any. A banner stays ready;
	 * an interstitial or a video is shown to its end, closed and is no longer ready.
	 */
	public static boolean show(Activity activity, int adTypes) {
		// Nothing appears on screen: the shown, finished and closed callbacks all run before show
		// returns, where the real SDK calls them as the ad plays and the user closes it.
		log("show", adTypes);
		int ready = sCachedTypes & adTypes & ~NATIVE;
		if (0 == ready) {
			return false;
		}
		int type = Integer.lowestOneBit(ready);
		if (0 != (type & BANNER)) {
			sShownBannerTypes |= type;
			if (null != sBannerCallbacks) {
				sBannerCallbacks.onBannerShown();
			}
			return true;
		}

		sCachedTypes &= ~type;
		if (INTERSTITIAL == type && null != sInterstitialCallbacks) {
			sInterstitialCallbacks.onInterstitialShown();
			sInterstitialCallbacks.onInterstitialClosed();
		} else if (SKIPPABLE_VIDEO == type && null != sSkippableVideoCallbacks) {
			sSkippableVideoCallbacks.onSkippableVideoShown();
			sSkippableVideoCallbacks.onSkippableVideoFinished();
			sSkippableVideoCallbacks.onSkippableVideoClosed(true);
		} else if (NON_SKIPPABLE_VIDEO == type && null != sNonSkippableVideoCallbacks) {
			sNonSkippableVideoCallbacks.onNonSkippableVideoShown();
			sNonSkippableVideoCallbacks.onNonSkippableVideoFinished();
			sNonSkippableVideoCallbacks.onNonSkippableVideoClosed(true);
		} else if (REWARDED_VIDEO == type && null != sRewardedVideoCallbacks) {
			sRewardedVideoCallbacks.onRewardedVideoShown();
			sRewardedVideoCallbacks.onRewardedVideoFinished(REWARD_AMOUNT, REWARD_NAME);
			sRewardedVideoCallbacks.onRewardedVideoClosed(true);
		}
		return true;
	}

	/**
	 * Makes ads of all the given types ready and reports each kind loaded once.
	 */
	public static void cache(Activity activity, int adTypes) {
		// No request is made, so a failed-to-load callback is never called; the real SDK loads
		// over the network and reports loaded or failed later.
		log("cache", adTypes);
		sCachedTypes |= adTypes;
		if (0 != (adTypes & INTERSTITIAL) && null != sInterstitialCallbacks) {
			sInterstitialCallbacks.onInterstitialLoaded(false);
		}
		if (0 != (adTypes & SKIPPABLE_VIDEO) && null != sSkippableVideoCallbacks) {
			sSkippableVideoCallbacks.onSkippableVideoLoaded();
		}
		if (0 != (adTypes & BANNER) && null != sBannerCallbacks) {
			sBannerCallbacks.onBannerLoaded(BANNER_HEIGHT, false);
		}
		if (0 != (adTypes & REWARDED_VIDEO) && null != sRewardedVideoCallbacks) {
			sRewardedVideoCallbacks.onRewardedVideoLoaded();
		}
		if (0 != (adTypes & NON_SKIPPABLE_VIDEO) && null != sNonSkippableVideoCallbacks) {
			sNonSkippableVideoCallbacks.onNonSkippableVideoLoaded();
		}
	}

	public static void hide(Activity activity, int adTypes) {
		sShownBannerTypes &= ~adTypes;
		log("hide", adTypes);
	}

	public static boolean isLoaded(int adTypes) {
		log("isLoaded", adTypes);
		return 0 != (sCachedTypes & adTypes);
	}

	public static void setSmartBanners(boolean enabled) {
		sSmartBanners = enabled;
		log("setSmartBanners", enabled);
	}

	public static void setBannerAnimation(boolean enabled) {
		sBannerAnimation = enabled;
		log("setBannerAnimation", enabled);
	}

	public static void disableNetwork(Context context, String network, int adTypes) {
		Integer before = sDisabledNetworks.get(network);
		sDisabledNetworks.put(network, (null == before ? 0 : before) | adTypes);
		log("disableNetwork", network, adTypes);
	}

	public static void disableLocationPermissionCheck() {
		sLocationPermissionCheck = false;
		log("disableLocationPermissionCheck");
	}

	public static void setAutoCache(int adTypes, boolean autoCache) {
		if (autoCache) {
			sAutoCacheOffTypes &= ~adTypes;
		} else {
			sAutoCacheOffTypes |= adTypes;
		}
		log("setAutoCache", adTypes, autoCache);
	}

	public static UserSettings getUserSettings(Activity activity) {
		log("getUserSettings");
		return sUserSettings;
	}

	private static String name(Object callbacks) {
		return null == callbacks ? "null" : callbacks.getClass().getSimpleName();
	}

	private static void log(String call, Object... args) {
		StringBuilder message = new StringBuilder(call).append('(');
		for (int i = 0; i < args.length; ++i) {
			message.append(0 == i ? "" : ", ").append(args[i]);
		}
		Log.d(TAG, message.append(')').toString());
	}
}

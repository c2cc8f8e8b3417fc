/*
 * Relays each ad event from the PluginAppodealDelegate callbacks into native code. Every
 * overridden callback only calls a matching static native method. The native side must implement
 * and bind these methods before the first event arrives, because calling an unbound native method
 * throws UnsatisfiedLinkError. The class keeps no state, so events pass through one at a time in
 * the order the delegate delivers them. Some callback arguments are dropped on the way: only the
 * interstitial precache flag and the rewarded amount and name reach native code.
 */
package com.aldelia.plugin;

public class PluginAppodealListener implements PluginAppodealDelegate {

	/**
	 * The finished flag is not passed on, so native code gets the same close event whether or not
	 * the video played to the end. The non-skippable and rewarded close callbacks below drop it
	 * the same way.
	 */
	@Override
	public void onSkippableVideoClosed(boolean finished) {
		PluginAppodealListener.onNativeSkippableVideoClosed();
	}

	@Override
	public void onSkippableVideoFailedToLoad() {
		PluginAppodealListener.onNativeSkippableVideoFailedToLoad();
	}

	@Override
	public void onSkippableVideoFinished() {
		PluginAppodealListener.onNativeSkippableVideoFinished();
	}

	@Override
	public void onSkippableVideoLoaded() {
		PluginAppodealListener.onNativeSkippableVideoLoaded();
	}

	@Override
	public void onSkippableVideoShown() {
		PluginAppodealListener.onNativeSkippableVideoShown();
	}

	@Override
	public void onNonSkippableVideoClosed(boolean finished) {
		PluginAppodealListener.onNativeNonSkippableVideoClosed();
	}

	@Override
	public void onNonSkippableVideoFailedToLoad() {
		PluginAppodealListener.onNativeNonSkippableVideoFailedToLoad();
	}

	@Override
	public void onNonSkippableVideoFinished() {
		PluginAppodealListener.onNativeNonSkippableVideoFinished();
	}

	@Override
	public void onNonSkippableVideoLoaded() {
		PluginAppodealListener.onNativeNonSkippableVideoLoaded();
	}

	@Override
	public void onNonSkippableVideoShown() {
		PluginAppodealListener.onNativeNonSkippableVideoShown();
	}

	/**
	 * The reward amount and name are the only payload forwarded with a video event, and they go to
	 * the native side unchanged.
	 */
	@Override
	public void onRewardedVideoFinished(int amount, String name) {
		PluginAppodealListener.onNativeRewardVideoFinished(amount, name);
	}

	@Override
	public void onRewardedVideoClosed(boolean finished) {
		PluginAppodealListener.onNativeRewardVideoClosed();
	}

	@Override
	public void onRewardedVideoFailedToLoad() {
		PluginAppodealListener.onNativeRewardVideoFailedToLoad();
	}

	@Override
	public void onRewardedVideoLoaded() {
		PluginAppodealListener.onNativeRewardVideoLoaded();
	}

	@Override
	public void onRewardedVideoShown() {
		PluginAppodealListener.onNativeRewardVideoShown();
	}

	@Override
	public void onInterstitialClicked() {
		PluginAppodealListener.onNativeInterstitialClicked();
	}

	@Override
	public void onInterstitialClosed() {
		// call bridge 
		PluginAppodealListener.onNativeInterstitialClosed();
	}

	@Override
	public void onInterstitialFailedToLoad() {
		// call bridge 
		PluginAppodealListener.onNativeInterstitialFailedToLoad();
	}

	/**
	 * isPrecache is forwarded, so native code can tell a precache load from a regular one; banner
	 * loads below do not get this flag.
	 */
	@Override
	public void onInterstitialLoaded(boolean isPrecache) {
		// call bridge 
		PluginAppodealListener.onNativeInterstitialLoaded(isPrecache);
	}

	@Override
	public void onInterstitialShown() {
		// call bridge 
		PluginAppodealListener.onNativeInterstitialShown();
	}

	@Override
	public void onBannerClicked() {
		// call bridge 
		PluginAppodealListener.onNativeBannerClicked();
	}

	@Override
	public void onBannerFailedToLoad() {
		// call bridge 
		PluginAppodealListener.onNativeBannerFailedToLoad();
	}

	/**
	 * Both height and isPrecache are dropped here, so native code only learns that a banner
	 * loaded.
	 */
	@Override
	public void onBannerLoaded(int height, boolean isPrecache) {
		// call bridge 
		PluginAppodealListener.onNativeBannerLoaded();
	}

	@Override
	public void onBannerShown() {
		// call bridge 
		PluginAppodealListener.onNativeBannerShown();
	}

	/**
	 * Each static native entry point maps to one callback above. Its signature must match the
	 * native implementation exactly, or the call fails at run time with UnsatisfiedLinkError.
	 */
	public static native void onNativeBannerClicked();

	public static native void onNativeBannerFailedToLoad();

	public static native void onNativeBannerLoaded();

	public static native void onNativeBannerShown();

	public static native void onNativeInterstitialClicked();

	public static native void onNativeInterstitialClosed();

	public static native void onNativeInterstitialFailedToLoad();

	public static native void onNativeInterstitialLoaded(boolean isPrecache);

	public static native void onNativeInterstitialShown();

	public static native void onNativeNonSkippableVideoClosed();

	public static native void onNativeNonSkippableVideoFailedToLoad();

	public static native void onNativeNonSkippableVideoFinished();

	public static native void onNativeNonSkippableVideoLoaded();

	public static native void onNativeNonSkippableVideoShown();

	public static native void onNativeRewardVideoClosed();

	public static native void onNativeRewardVideoFailedToLoad();

	public static native void onNativeRewardVideoFinished(int amount, String name);

	public static native void onNativeRewardVideoLoaded();

	public static native void onNativeRewardVideoShown();

	public static native void onNativeSkippableVideoClosed();

	public static native void onNativeSkippableVideoFailedToLoad();

	public static native void onNativeSkippableVideoFinished();

	public static native void onNativeSkippableVideoLoaded();

	public static native void onNativeSkippableVideoShown();

	public static native void onNativeVideoClosed();

	public static native void onNativeVideoFailedToLoad();

	public static native void onNativeVideoFinished();

	public static native void onNativeVideoLoaded();

	public static native void onNativeVideoShown();

}

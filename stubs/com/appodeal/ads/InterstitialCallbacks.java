// Stand-in for the Appodeal ad SDK, which is not available here: no ads, no network.
package com.appodeal.ads;

public interface InterstitialCallbacks {
	void onInterstitialClicked();

	void onInterstitialClosed();

	void onInterstitialFailedToLoad();

	void onInterstitialLoaded(boolean isPrecache);

	void onInterstitialShown();
}

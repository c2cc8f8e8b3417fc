// Stand-in for the Appodeal ad SDK, which is not available here: no ads, no network.
package com.appodeal.ads;

public interface BannerCallbacks {
	void onBannerClicked();

	void onBannerFailedToLoad();

	void onBannerLoaded(int height, boolean isPrecache);

	void onBannerShown();
}

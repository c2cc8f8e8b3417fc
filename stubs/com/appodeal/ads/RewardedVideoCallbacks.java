// Stand-in for the Appodeal ad SDK, which is not available here: no ads, no network.
package com.appodeal.ads;

public interface RewardedVideoCallbacks {
	void onRewardedVideoClosed(boolean finished);

	void onRewardedVideoFailedToLoad();

	void onRewardedVideoFinished(int amount, String name);

	void onRewardedVideoLoaded();

	void onRewardedVideoShown();
}

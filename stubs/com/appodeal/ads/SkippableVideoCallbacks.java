// Stand-in for the Appodeal ad SDK, which is not available here: no ads, no network.
package com.appodeal.ads;

public interface SkippableVideoCallbacks {
	void onSkippableVideoClosed(boolean finished);

	void onSkippableVideoFailedToLoad();

	void onSkippableVideoFinished();

	void onSkippableVideoLoaded();

	void onSkippableVideoShown();
}

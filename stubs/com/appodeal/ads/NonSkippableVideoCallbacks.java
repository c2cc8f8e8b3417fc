// Stand-in for the Appodeal ad SDK, which is not available here: no ads, no network.
package com.appodeal.ads;

public interface NonSkippableVideoCallbacks {
	void onNonSkippableVideoClosed(boolean finished);

	void onNonSkippableVideoFailedToLoad();

	void onNonSkippableVideoFinished();

	void onNonSkippableVideoLoaded();

	void onNonSkippableVideoShown();
}

/*
 * Stand-in for Google Mobile Ads' InterstitialAd: no ad service can be had here, so no ad is ever
 * loaded and the app goes on as it does without one. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		// This is always false in this stub. The real one gives true once an ad has loaded.
		return false;
	}

	public void show() {
	}
}

/*
 * Stand-in for the ad service's InterstitialAd: no ad is ever served, so isLoaded() stays false
 * and every load tells the listener that it failed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	/** The code that a failed load gives: there was no ad to serve. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * Fails at once, inside this call, while the library loads over the network and calls the
	 * listener later.
	 */
	public void loadAd(AdRequest request) {
		if (adListener != null) {
			adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
		}
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}

/*
 * Stand-in for the ad service's banner AdView: a plain empty View, so that it can be added to a
 * layout. It never loads nor shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/**
	 * Does nothing here, while the library's AdView requests and shows a banner.
	 */
	public void loadAd(AdRequest request) {
	}

	public void resume() {
	}

	public void pause() {
	}
}

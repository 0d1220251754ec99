package com.zalnetor.videopictur;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Every callback returns without acting, so ad events, failed loads included, never reach the
 * user.
 */
public class ToastAdListener extends AdListener {

    private Context mContext;


    public ToastAdListener(Context context) {
        this.mContext = context;
    }

    /** Called when an ad is loaded. */
    @Override
    public void onAdLoaded() {
    	
    }
    
    /** Called when an ad request failed. */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Every error code falls to the default branch and is ignored.
        switch(errorCode){
	    	default:
	    		return;
    	}
    }

    /** Called when an ad opens an overlay that covers the screen. */
    @Override
    public void onAdOpened() {

    }

    /** Called when an ad leaves the application (e.g., to go to the browser). */
    @Override
    public void onAdLeftApplication() {

    }


    /** Called when a user exits an opened ad. */
    @Override
    public void onAdClosed() {

    }
}

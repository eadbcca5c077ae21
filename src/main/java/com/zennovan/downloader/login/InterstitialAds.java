/*
 * Keeps one lazily created instance, made under the class lock, and a static interstitial ad that
 * callers read directly.
 */
package com.zennovan.downloader.login;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zennovan.viddownloaderfb.R;

public class InterstitialAds {
	private static InterstitialAds sharedInstance = null;
	public static InterstitialAd interstitialAd;

	private InterstitialAds() {

	}

	public static synchronized InterstitialAds getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new InterstitialAds();
		}

		return sharedInstance;
	}

	public void loadAd(Context context) {
		
		// Each call replaces the shared ad with a new one for the resource's ad unit and starts
		// loading it.
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(context.getResources().getString(
				R.string.ad_unit_id_interst));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	 
}

/*
 * Loads an interstitial ad as soon as it is constructed and shows it once loading completes. init
 * builds the ad with the unit id and a request that marks the emulator and one more device as test
 * devices. The listener calls displayInterstitial, which shows the ad only if it reports loaded
 * and otherwise does nothing.
 */
package com.fenletia.inc.fbvideos;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class LargeAddShow {

	Activity mContext;
	public InterstitialAd interstitial;
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";	
	
	public LargeAddShow(Activity act) {
		mContext = act;
		init();
	}

	private void init() {
		interstitial = new InterstitialAd(mContext);
		interstitial.setAdUnitId(AD_UNIT_ID);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
			
		});
	}
	
	public void displayInterstitial(){
		Log.e("LARGE ADD","Into display");
		if(interstitial.isLoaded()){
			Log.e("LARGE ADD","Into display "+interstitial.isLoaded());
			interstitial.show();
		}
	}
}

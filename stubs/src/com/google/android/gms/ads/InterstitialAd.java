// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): loads later through the
// main looper, and showing it only writes to the log.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = true;
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Only logs; the SDK shows a full-screen ad.
	 */
	public void show() {
		Log.i("InterstitialAd", "interstitial shown");
	}
}

// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a banner's height.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Always 50 dp here; the SDK picks 32, 50 or 90.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}

// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a plain strip of banner
// height with a word on it. A load is answered later through the main looper, and a click opens it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
	private AdListener listener = new AdListener() {
	};

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0xe0, 0x6c, 0x00));
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onAdOpened();
				listener.onAdLeftApplication();
			}
		});
	}

	/**
	 * Ignored here; the SDK throws on loadAd without a unit id.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize size) {
		int height = (int) (size.heightDp * getResources().getDisplayMetrics().density);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onAdLoaded();
			}
		});
	}

	public void destroy() {
		listener = new AdListener() {
		};
		setOnClickListener(null);
	}
}

// Stand-in for the OneAudience SDK (an ad-data service, not rebuilt here): starting it only writes to the log.
package com.oneaudience.sdk;

import android.content.Context;
import android.util.Log;

public class OneAudience {
	public static void init(Context context, String appKey) {
		Log.i("OneAudience", "started");
	}
}

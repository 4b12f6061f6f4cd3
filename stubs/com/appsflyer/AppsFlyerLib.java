// Stand-in for the AppsFlyer attribution SDK (no version with these static calls is served):
// ad attribution is not rebuilt; each call is only logged.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";

	public static void a(Context context) {
		Log.i(TAG, "sendTracking: " + context.getPackageName());
	}

	public static void b(Context context) {
		Log.i(TAG, "onPause: " + context.getPackageName());
	}

	public static void b(String key) {
		Log.i(TAG, "init: " + key);
	}
}

/*
 * Sends analytics hits through one static Google Analytics tracker that initialize creates once
 * and shutdown drops. trackingEvent turns a Bundle into a hit map and sends it only while a
 * tracker exists, and trackingPurchase adds an amount and currency to a copy of its Bundle before
 * sending it as a "purchase" event.
 */
package com.game.win8;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class GGAnalyzer {
	static final String TAG = "GGAnalyzer";
	static GoogleAnalytics sGoogleAnalytics;
	static Tracker sTracker;

	public static boolean initialize(Application application) {

		// Once a tracker exists, later calls return true without creating another one.
		if (sGoogleAnalytics != null) {
			return true;
		}
		if (application == null) {
			return false;
		}

		try {
			sGoogleAnalytics = GoogleAnalytics.getInstance(application);
			sTracker = sGoogleAnalytics.newTracker("app_tracker");
		} catch (Exception e) {
			e.printStackTrace();
			// Both fields are reset so a failed start leaves nothing half made and a later call
			// can try again.
			sGoogleAnalytics = null;
			sTracker = null;
			return false;
		}
		return true;
	}

	public static void shutdown() {

		if (sGoogleAnalytics != null) {
			sGoogleAnalytics = null;
		}

		sTracker = null;
	}

	public static void trackingEvent(final String event, final Bundle params) {
		Log.i(TAG, "trackingEvent: " + event);
		if (sTracker != null) {
			Map<String, String> eParam = new HashMap<String, String>();
			for (String key : params.keySet()) {
				// Each value is stored as its toString text, so an int 5 becomes "5".
				String value = params.get(key).toString();
				eParam.put(key, value);
			}
			// An event hit needs its type, a category and an action: the event name is both.
			eParam.put("&t", "event");
			eParam.put("&ec", event);
			eParam.put("&ea", event);
			// Bundle keys named &t, &ec or &ea have been overwritten by the puts above by the time
			// this sends.
			sTracker.send(eParam);
		}
	}

	public static void trackingPurchase(final String amount, final String currency,
			final Bundle params) {
		Log.i(TAG, "trackingPurchase");
		// Copied so the caller's Bundle does not gain the value and currency keys.
		Bundle param = (Bundle) params.clone();
		param.putString("value", amount);
		param.putString("currency", currency);
		trackingEvent("purchase", param);
	}
}

// Stand-in for Google Analytics (the served play-services-analytics packages are empty shells or
// clash with play services 15.0.1): analytics is not rebuilt; trackers only log what they send.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	/**
	 * Returns a new instance on each call in this stub, unlike Google Analytics, which returns one
	 * shared instance.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}

// Stand-in for Google Analytics v2 (an analytics service): logs each page view.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private static final String TAG = "GAStandIn";

	Tracker() {
	}

	/**
	 * Logs the page.
	 */
	public void trackView(String page) {
		Log.i(TAG, "trackView " + page);
	}
}

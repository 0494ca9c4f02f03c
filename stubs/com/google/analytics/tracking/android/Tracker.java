// Stand-in for Google Analytics v2 (an analytics service): logs each page view.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private static final String TAG = "GAStandIn";
	private static volatile String lastPage;

	Tracker() {
	}

	/**
	 * Logs the page and keeps it as the last one tracked.
	 */
	public void trackView(String page) {
		Log.i(TAG, "trackView " + page);
		lastPage = page;
	}

	/**
	 * The last page given to trackView, or null before the first one.
	 */
	public static String getLastPage() {
		return lastPage;
	}
}

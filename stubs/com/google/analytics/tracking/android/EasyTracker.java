// Stand-in for Google Analytics v2 (an analytics service): hands out the one Tracker.
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Nothing is sent anywhere; the tracker only logs the pages it is given.
 */
public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return instance;
	}

	/**
	 * The context may be null; the stand-in does not need one.
	 */
	public void setContext(Context context) {
	}

	public static Tracker getTracker() {
		return tracker;
	}
}

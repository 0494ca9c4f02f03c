/*
 * Wraps EasyTracker so that screens log page views through one shared instance. The constructor
 * binds the tracker to a context and becomes that instance. getInstance falls back to a null
 * context and logs an error.
 */
package cl.fusiona.toyota.utilities;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class Analytics {
	private static Analytics instance = null;
	
	private Tracker tracker;
	/** Logging Tag */
	private static final String TAG = "TRACKING";
	
	public Analytics(Context context) {
		EasyTracker.getInstance().setContext(context);
		tracker = EasyTracker.getTracker();
		instance = this;
	}
	
	public static Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics(null);
			Log.e(TAG, "Analytics is null");
		}
		return instance;
	}
	
	/**
	 * Tracks a page view under /appmobil
	 * @param name of trackPage
	 */
	public void trackPage(String name) {
		// For example, '/home' is sent as '/appmobil/home'.
		String trackPage = "/appmobil" + name;
		Log.d(TAG, trackPage);
		if (tracker != null) {
			tracker.trackView(trackPage);
		}
	}
}

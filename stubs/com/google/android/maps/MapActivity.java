// Stand-in for Google Maps v1 (no tiles): the activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

/**
 * A plain Activity; the maps library needed nothing more from it here.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Whether the activity shows route information (the real service asked it for its terms).
	 */
	protected abstract boolean isRouteDisplayed();
}

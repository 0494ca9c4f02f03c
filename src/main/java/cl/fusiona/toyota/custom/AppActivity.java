/*
 * Base activity that ties location updates to its own lifecycle: updates stop in onPause, and
 * onResume first creates the shared location handler if none exists, then restarts updates.
 */
package cl.fusiona.toyota.custom;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import cl.fusiona.toyota.location.LocationHandler;

public class AppActivity extends Activity {

	@Override
	protected void onPause() {
		super.onPause();
		LocationHandler.stopUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!LocationHandler.hasLocationManager())
			LocationHandler.newLocationHandler(
					(LocationManager) getSystemService(Context.LOCATION_SERVICE),
					this);
		
		LocationHandler.startUpdates();
	}

}

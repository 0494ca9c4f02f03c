/*
 * Keeps one process-wide device position in static fields, fed by a single shared listener
 * registered with an Android LocationManager. newLocationHandler must run first, because
 * startUpdates, stopUpdates, checkDevices and getLastKnownLocation use the stored manager, and the
 * listener broadcasts through the stored Context. Each non-null fix updates the stored location
 * and coordinates, then broadcasts an intent so other components can re-read the getters.
 * setPosition overwrites the coordinates directly without a broadcast.
 */
package cl.fusiona.toyota.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationHandler {
	
	private static final String net = LocationManager.NETWORK_PROVIDER;
	private static final String gps = LocationManager.GPS_PROVIDER;
	private static LocationManager locationManager;
	private static double latitude=0;
	private static double longitude=0;
	private static Location currentLocation;
	private static String name="LocationHandler";
	private static boolean isEnabled=false;
	private static Context context;
	
	/**
	 * One listener is registered for both providers, so a single removeUpdates call detaches it
	 * from network and GPS alike.
	 */
	static LocationListener locationListener = new LocationListener() {
	    public void onLocationChanged(Location location) {
			if(location!=null){
				LocationHandler.setCurrentLocation(location);
				latitude=location.getLatitude();
				longitude=location.getLongitude();
				Log.d(LocationHandler.name, "Latitude: "+latitude);
				Log.d(LocationHandler.name, "Longitude: "+longitude);
				Intent i = new Intent();
				i.setAction("cl.fusiona.toyota.locationChange");
				context.sendBroadcast(i);
	    	}
	    }

	    public void onStatusChanged(String provider, int status, Bundle extras) {}

	    public void onProviderEnabled(String provider) {}

	    public void onProviderDisabled(String provider) {}
	  };
	
	public static void newLocationHandler(LocationManager lm, Context lastContext){
		locationManager = lm;
		context = lastContext;
		Log.d(name, "Starting new LocationHandler");
	}
	
	public void createLocationProviders(){
	}
	
	public static void setPosition(double lat, double lon){
		latitude = lat;
		longitude = lon;
	}

	
	public static boolean startUpdates(){
		Log.d(name, "Enabling listeners...");
		// Network fixes are requested at a minimum interval of 10 s and GPS fixes at 3 s, each
		// with a minimum movement of 20 m.
		locationManager.requestLocationUpdates(net, 10000L, 20, locationListener);
		locationManager.requestLocationUpdates(gps, 3000L, 20, locationListener);
		isEnabled = true;
		// The listeners stay registered even when this returns false, which happens only when
		// neither provider is enabled.
		return checkDevices();
	}
	
	public static boolean checkDevices(){
		return locationManager.isProviderEnabled(gps) || locationManager.isProviderEnabled(net);
	}
	
	public static void stopUpdates(){
		Log.i("Location Handler", "Stoping updates...");
		locationManager.removeUpdates(locationListener);
		locationManager.removeUpdates(locationListener);
		isEnabled = false;
	}
	
	public static Location getLastKnownLocation(){
    	return locationManager.getLastKnownLocation(net);
    }
    
	public static void setCurrentLocation(Location loc){
		currentLocation=loc; 
		
	}
	public Location getCurrentLocation(){
		return currentLocation;
	}
	
	// Falls back to a default position when no fix has been received
	public static double getLatitude(){
		// A stored value of exactly 0 counts as no fix, so a genuine zero coordinate also yields
		// the default.
		return (latitude==0) ? -33.4166667 : latitude;
	} 
	public static double getLongitude(){
		return (longitude==0) ? -70.55 : longitude;
	} 
	
	public static int getMapLatitude(){
		// Scaled to integer microdegrees and truncated toward zero, e.g. 12.3456789 becomes
		// 12345678.
		return  (int)(getLatitude()*1E6);
	}
	
	public static int getMapLongitude(){ 
		return (int)(getLongitude()*1E6);
	}
	
	public static boolean hasLocationManager(){
		return locationManager != null;
	}
	
	public static boolean isEnabled(){
		return isEnabled;
	}
	
}

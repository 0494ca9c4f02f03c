// Stand-in for Google Maps v1 (no tiles): something drawn over the map.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	/**
	 * Draws this overlay on the map's canvas. MapView calls it once per frame with shadow false.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}

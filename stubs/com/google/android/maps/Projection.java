// Stand-in for Google Maps v1 (no tiles): from map points to screen pixels.
package com.google.android.maps;

import android.graphics.Point;

/**
 * A plain equirectangular projection around the view's centre: 256 * 2^zoom pixels span the 360
 * degrees of longitude, and a degree of latitude takes as many pixels as one of longitude.
 */
public class Projection {

	private final GeoPoint center;
	private final int zoom;
	private final int width;
	private final int height;

	Projection(GeoPoint center, int zoom, int width, int height) {
		this.center = center;
		this.zoom = zoom;
		this.width = width;
		this.height = height;
	}

	/**
	 * Puts the point's pixel position in out (a new Point when out is null) and returns it.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double pixelsPerDegree = 256.0 * Math.pow(2, zoom) / 360.0;
		double dx = (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * pixelsPerDegree;
		double dy = (in.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * pixelsPerDegree;
		// North is up, so a larger latitude is a smaller y.
		out.set((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 - dy));
		return out;
	}
}

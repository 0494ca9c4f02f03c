package cl.fusiona.toyota.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * One segment of a route, a line from one point to the next in the given colour. The app only
 * uses mode 2 (a plain segment); the mode is kept but every mode draws the same line.
 */
public class MapRouteOverlay extends Overlay {

	private final GeoPoint from;
	private final GeoPoint to;
	private final int mode;
	private final int color;

	public MapRouteOverlay(GeoPoint from, GeoPoint to, int mode, int color) {
		this.from = from;
		this.to = to;
		this.mode = mode;
		this.color = color;
	}

	/**
	 * Both ends are projected with the map's projection on every draw, so the line follows the
	 * map's centre and zoom.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point start = projection.toPixels(from, new Point());
		Point end = projection.toPixels(to, new Point());

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);
	}

	public GeoPoint getFrom() {
		return from;
	}

	public GeoPoint getTo() {
		return to;
	}

	public int getColor() {
		return color;
	}
}

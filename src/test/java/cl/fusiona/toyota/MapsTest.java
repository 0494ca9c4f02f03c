/*
 * Robolectric tests of the dealer map screen, reached through the app's own navigation: the home
 * menu opens the dealer list, and either the list's map button or a dealer's Cómo llegar button
 * opens MapasActivity. Every test waits in loaded() until the map has zoomed in or a toast has
 * been shown. It then reads the MapView overlays by position: the start pin first, the dealer pins
 * second, then the route segments and the step pins. Route tests simulate a GPS fix with fix()
 * before a dealer is chosen, and the route is expected to start at that fix.
 */
package cl.fusiona.toyota;

import static cl.fusiona.toyota.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cl.fusiona.toyota.overlay.MapRouteOverlay;
import cl.fusiona.toyota.overlay.SimpleItemizedOverlay;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest extends AppTestSupport {

	/**
	 * Counting from the end fits both layouts: the phone menu has four entries, so 4 - 4 = 0, and
	 * the tablet menu has Inicio first, so 5 - 4 = 1; both positions are Concesionarios.
	 */
	private static ConcesionariosActivity dealers() throws Exception {
		ListView menu = (ListView) home().findViewById(R.id.homeMenuListView);
		tap(menu, menu.getAdapter().getCount() - 4);
		return next(ConcesionariosActivity.class);
	}

	/** The list's first dealer (they are sorted), its detail and its "Cómo llegar". */
	private static MapasActivity route(double lat, double lng) throws Exception {
		ConcesionariosActivity list = dealers();
		fix(lat, lng);
		tap((ListView) list.findViewById(R.id.concesionariosListView), 0);
		next(ConcesionariosDetailActivity.class).findViewById(R.id.comoLlegarButton).performClick();
		return loaded(next(MapasActivity.class));
	}

	/**
	 * Either outcome ends the wait: a zoom above 1 once the map is placed (4 for all dealers, 17
	 * for a route), or a toast, as in the no-connection test.
	 */
	private static MapasActivity loaded(MapasActivity map) {
		idleUntil(() -> ((MapView) map.findViewById(R.id.mapView)).getZoomLevel() > 1
				|| ShadowToast.getTextOfLatestToast() != null);
		return map;
	}

	private static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * An overlay of another class, such as a MapRouteOverlay, fails the cast with
	 * ClassCastException.
	 */
	private static List<OverlayItem> pins(Overlay overlay) {
		SimpleItemizedOverlay pins = (SimpleItemizedOverlay) overlay;
		List<OverlayItem> out = new ArrayList<OverlayItem>();
		for (int i = 0; i < pins.size(); i++)
			out.add(pins.getItem(i));
		return out;
	}

	private static void screenshot(Activity a, String name) throws Exception {
		View screen = a.getWindow().getDecorView();
		// The decor view must already have a size, because Bitmap.createBitmap rejects a width or
		// height of 0, and the target directory must exist for the FileOutputStream to open.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	@Config(shadows = AddressGeocoder.class)
	public void mapButtonShowsEveryDealerAroundTheCurrentPosition() throws Exception {
		Address a = new Address(new Locale("es", "CL"));
		a.setAddressLine(0, "Av. Los Leones 100");
		a.setAddressLine(1, "Providencia");
		a.setCountryName("Chile");
		AddressGeocoder.addresses = Arrays.asList(a);
		dealers().findViewById(R.id.mapButton).performClick();
		MapasActivity map = loaded(next(MapasActivity.class));
		MapView view = (MapView) map.findViewById(R.id.mapView);
		GeoPoint here = new GeoPoint(-33416666, -70550000);
		assertEquals(here, view.getMapCenter());
		assertEquals(4, view.getZoomLevel());
		assertEquals(View.GONE, map.findViewById(R.id.concesionarioTitleLayout).getVisibility());
		assertEquals(2, view.getOverlays().size());
		List<OverlayItem> start = pins(view.getOverlays().get(0));
		assertEquals(1, start.size());
		assertEquals(here, start.get(0).getPoint());
		// The start pin's title is the geocoded address: both address lines and the country,
		// joined with commas.
		assertEquals("Av. Los Leones 100, Providencia, Chile", start.get(0).getTitle());
		// One string per dealer checks title, snippet and point at once, since GeoPoint prints as
		// latE6,lngE6.
		List<String> dealers = new ArrayList<String>();
		for (OverlayItem d : pins(view.getOverlays().get(1)))
			dealers.add(d.getTitle() + " | " + d.getSnippet() + " | " + d.getPoint());
		assertEquals(11, dealers.size());
		assertTrue(dealers.toString(), dealers.contains("Automotora Andes | Av. Apoquindo 5550 | -33410300,-70578200"));
		assertTrue(dealers.toString(), dealers.contains("Automotriz del Maipo | Av. Libertador Bernardo O'Higgins 0450 | -34170000,-70740000"));
		screenshot(map, "screen-map-all.png");
	}

	/** Both points within a few microdegrees (the route service works in 1e-5 degrees). */
	private static void near(GeoPoint expected, GeoPoint actual) {
		// A tolerance of 10 microdegrees is one 1e-5 degree step, for example -33.4532 sent as
		// -3345320 and decoded back.
		assertTrue(expected + " vs " + actual, Math.abs(expected.getLatitudeE6() - actual.getLatitudeE6()) <= 10
				&& Math.abs(expected.getLongitudeE6() - actual.getLongitudeE6()) <= 10);
	}

	@Test
	public void comoLlegarDrawsTheRouteAndThePhoneListsItsSteps() throws Exception {
		// In 1e-5 degrees the origin is (-3345320, -7059820) and the dealer is (-3345400,
		// -7059700), so the drive goes 120 units east to the corner (-3345320, -7059700), then 80
		// units south.
		MapasActivity map = route(-33.4532, -70.5982);
		assertTrue(texts(map.findViewById(R.id.concesionarioTitleLayout))
				.containsAll(Arrays.asList("Autocentro Cordillera", "Av. Irarrázaval 3500, Santiago", "Ruta")));
		MapView view = (MapView) map.findViewById(R.id.mapView);
		GeoPoint here = new GeoPoint(-33453200, -70598200), dealer = new GeoPoint(-33454000, -70597000);
		near(here, view.getMapCenter());
		assertEquals(17, view.getZoomLevel());
		List<Overlay> overlays = view.getOverlays();
		near(here, pins(overlays.get(0)).get(0).getPoint());
		OverlayItem end = pins(overlays.get(1)).get(0);
		assertEquals(Arrays.asList("Autocentro Cordillera", "Av. Irarrázaval 3500", dealer),
				Arrays.asList(end.getTitle(), end.getSnippet(), end.getPoint()));
		// an L-shaped drive of five points: four red segments, each starting where the last ended
		GeoPoint at = here;
		// Overlays 2 to 5 join the five points origin, (-3345320, -7059760), corner, (-3345360,
		// -7059700) and dealer, and each segment's start must meet the previous segment's end.
		for (int i = 2; i < 6; i++) {
			MapRouteOverlay segment = (MapRouteOverlay) overlays.get(i);
			near(at, segment.getFrom());
			assertEquals(Color.RED, segment.getColor());
			at = segment.getTo();
		}
		near(dealer, at);
		List<OverlayItem> steps = pins(overlays.get(6));
		// Seven overlays in all: two pins, four segments and the step pins. Each step pin sits at
		// its step's start, so the second one is at the corner.
		assertEquals(7, overlays.size());
		assertEquals(2, steps.size());
		near(here, steps.get(0).getPoint());
		near(new GeoPoint(-33453200, -70597000), steps.get(1).getPoint());
		// 0.0012 degrees east at latitude -33.45 is about 111 m, and 0.0008 degrees south is about
		// 89 m; these are given in tens as 110 m and 90 m. Each <b> tag of the service's
		// instruction shows as a space, which gives the double spaces.
		assertEquals(Arrays.asList("Diríjase al  este ", "110 m"), Arrays.asList(steps.get(0).getTitle(), steps.get(0).getSnippet()));
		screenshot(map, "screen-map-route.png");

		// On a phone this button opens RutaDescripcionActivity, which lists Ruta followed by each
		// step's text and distance.
		map.findViewById(R.id.galeriaButton).performClick();
		RutaDescripcionActivity list = next(RutaDescripcionActivity.class);
		assertEquals(Arrays.asList("Ruta", "Diríjase al  este ", "110 m",
				"Gire a la  derecha  hacia el  sur  hasta llegar a  destino ", "90 m"), texts(list.getWindow().getDecorView()));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletRouteButtonTogglesTheStepPanel() throws Exception {
		MapasActivity map = route(-33.4532, -70.5982);
		View panel = map.findViewById(R.id.frameRutaMapa);
		// On the xlarge-land layout the same button toggles this panel instead and starts no
		// activity.
		assertEquals(View.GONE, panel.getVisibility());
		map.findViewById(R.id.galeriaButton).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Idling lets any work the click posted to the main looper run before the panel's texts
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Diríjase al  este ", "110 m", "Gire a la  derecha  hacia el  sur  hasta llegar a  destino ",
				"90 m"), texts(panel));
		screenshot(map, "screen-map-route-tablet.png");
		map.findViewById(R.id.galeriaButton).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void aRouteTheServiceCannotGiveIsReported() throws Exception {
		// standing at the dealer itself: no route from a point to the same point
		MapasActivity map = route(-33.454, -70.597);
		// The fix rounds to the dealer's own point, and BackendServer.route answers ZERO_RESULTS
		// for equal points. So only the two pins remain, at zoom 17.
		assertEquals("No se ha podido determinar la ruta destino", ShadowToast.getTextOfLatestToast());
		MapView view = (MapView) map.findViewById(R.id.mapView);
		assertEquals(2, view.getOverlays().size());
		assertEquals(17, view.getZoomLevel());
	}

	@Test
	public void withoutConnectionTheMapOpensEmpty() throws Exception {
		ConcesionariosActivity list = dealers();
		// The network is removed only after the list has opened, so only the map screen meets the
		// missing connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.findViewById(R.id.mapButton).performClick();
		MapasActivity map = loaded(next(MapasActivity.class));
		assertEquals("No existe conexión a internet", ShadowToast.getTextOfLatestToast());
		assertTrue(((MapView) map.findViewById(R.id.mapView)).getOverlays().isEmpty());
	}
}

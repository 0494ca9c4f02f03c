/*
 * Exercises the dealer list, its region, service and search filters, the nearest-first sort, the
 * dealer detail screen and the photo gallery by tapping through the screens, each test starting
 * from the loaded home screen that AppTestSupport.home() brings up. The private helpers find a
 * screen's list, build its rows through the adapter, read the popup window on show and join the
 * visible texts, so the tests can assert on what a user sees and on the intents the screens start.
 * The Geocoder shadow's addresses are set before the sort button is tapped, because the sorted
 * header is written from them.
 */
package cl.fusiona.toyota;

import static cl.fusiona.toyota.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cl.fusiona.toyota.facade.LoadObserver;
import cl.fusiona.toyota.location.LocationHandler;
import cl.fusiona.toyota.objects.Concesionario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DealersTest extends AppTestSupport {

	/** Natural order (by empresa), ties in distance order from LocationHandler's default position. */
	private static final List<String> ALL = Arrays.asList("Cordillera Ñuñoa", "Cordillera La Florida",
			"Andes Las Condes", "Andes Vitacura", "Andes Huechuraba", "Maipo Maipú", "Maipo Rancagua",
			"Pacífico Providencia", "Pacífico Santiago Centro", "Pacífico Viña del Mar", "Pacífico Valparaíso");

	/**
	 * Clicks the home menu row four from the end of its adapter; populateItems first gives the
	 * list child views, so getChildAt returns a real row, and next() fails unless the activity
	 * started is ConcesionariosActivity.
	 */
	private static ConcesionariosActivity dealers(MainActivity home) {
		ListView menu = (ListView) home.findViewById(R.id.homeMenuListView);
		int at = menu.getAdapter().getCount() - 4;
		shadowOf(menu).populateItems();
		menu.performItemClick(menu.getChildAt(at), at, at);
		return next(ConcesionariosActivity.class);
	}

	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/** The row the list shows at a position, as the list has its adapter build it. */
	private static View row(ListView list, int position) {
		// Passing no convert view makes the adapter inflate a new row, so the row holds only this
		// position's data and nothing recycled; the row is not attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> names(Activity screen) {
		ListView list = list(screen, R.id.concesionariosListView);
		List<String> out = new ArrayList<String>();
		// The adapter check yields an empty list rather than a failure when the list has no
		// adapter; every item is cast to Concesionario, so the adapter must hold those objects.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.add(((Concesionario) list.getAdapter().getItem(i)).getNombre());
		return out;
	}

	private static String header(Activity screen) {
		return ((TextView) screen.findViewById(R.id.nombreConcesionariosText)).getText().toString();
	}

	private static ConcesionariosDetailActivity detail(Activity screen, String nombre) {
		ListView list = list(screen, R.id.concesionariosListView);
		// The name must be in the list as it is now shown, filtered or sorted, since its position
		// there is the one clicked through the list's item listener.
		int at = names(screen).indexOf(nombre);
		list.performItemClick(row(list, at), at, at);
		return next(ConcesionariosDetailActivity.class);
	}

	/**
	 * Overloads AppTestSupport.tap(ListView, int) for buttons; running the main looper afterwards
	 * lets the popup or the list update finish before the caller asserts.
	 */
	private static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows of the popover on show. */
	private static List<View> popover() {
		// Reads the application's latest popup window each time, so it follows a popup rebuilt
		// after a pick; the first child of its content view holds one child per row, kept in
		// layout order.
		assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
		ViewGroup track = (ViewGroup) ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView())
				.getChildAt(0);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < track.getChildCount(); i++)
			rows.add(track.getChildAt(i));
		return rows;
	}

	private static List<String> popoverTitles() {
		List<String> titles = new ArrayList<String>();
		for (View row : popover())
			titles.addAll(texts(row));
		return titles;
	}

	/**
	 * Clicks the first row whose texts include the title and runs the looper; when no row matches,
	 * the error lists every title on show.
	 */
	private static void pick(String title) {
		for (View row : popover())
			if (texts(row).contains(title)) {
				row.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no " + title + " in " + popoverTitles());
	}

	/** Each contact row of a detail screen as its label and shown value. */
	private static List<String> contacts(Activity detail) {
		ListView list = list(detail, R.id.concesionarioDetailListView);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(String.join(" ", texts(row(list, i))));
		return out;
	}

	private static View contactButton(Activity detail, int position) {
		// Builds a new row for the position and returns its button; a click on it acts for that
		// position's contact.
		return row(list(detail, R.id.concesionarioDetailListView), position).findViewById(R.id.itemButton);
	}

	@Test
	public void listShowsEveryDealerInNaturalOrderWithDistanceAddressAndServiceIcons() throws Exception {
		ConcesionariosActivity screen = dealers(home());
		assertEquals(ALL, names(screen));
		assertEquals("Todos los concesionarios", header(screen));
		ListView list = list(screen, R.id.concesionariosListView);
		View lasCondes = row(list, ALL.indexOf("Andes Las Condes"));
		assertEquals(Arrays.asList("Automotora Andes", "2.71", "Km", "Av. Apoquindo 5550, Santiago"), texts(lasCondes));
		assertEquals(4, icons((ViewGroup) lasCondes.findViewById(R.id.servicios)));
		assertEquals(5, icons((ViewGroup) row(list, ALL.indexOf("Cordillera Ñuñoa")).findViewById(R.id.servicios)));
	}

	/**
	 * The services view holds groups of icons, so the total is the sum of each group's children: 4
	 * for Andes Las Condes, 5 for Cordillera Ñuñoa.
	 */
	private static int icons(ViewGroup servicios) {
		int n = 0;
		for (int i = 0; i < servicios.getChildCount(); i++)
			n += ((ViewGroup) servicios.getChildAt(i)).getChildCount();
		return n;
	}

	@Test
	public void searchKeepsEachDealerWhoseNombreEmpresaOrCiudadStartsWithTheText() throws Exception {
		ConcesionariosActivity screen = dealers(home());
		EditText search = (EditText) screen.findViewById(R.id.buscarTextBox);
		search.setText("a"); // nombre "Andes ..." and empresa "Auto..." both match some dealers
		assertEquals(Arrays.asList("Cordillera Ñuñoa", "Cordillera La Florida", "Andes Las Condes",
				"Andes Vitacura", "Andes Huechuraba", "Maipo Maipú", "Maipo Rancagua"), names(screen));
		// The upper-case text still matches "Pacífico Viña del Mar", so matching ignores case; a
		// text that matches no dealer empties the list, and an empty text brings back ALL in its
		// natural order.
		search.setText("VIÑA");
		assertEquals(Arrays.asList("Pacífico Viña del Mar"), names(screen));
		search.setText("comercial pacífico motors, s.a.");
		assertEquals(Arrays.asList(), names(screen));
		search.setText("");
		assertEquals(ALL, names(screen));
	}

	@Test
	public void regionThenComunaNarrowTheListAndClearStepsBackOneLevelPerTap() throws Exception {
		ConcesionariosActivity screen = dealers(home());
		TextView button = (TextView) screen.findViewById(R.id.regionButton);
		View clear = screen.findViewById(R.id.clearButton);
		// The same button offers regions first; after a pick its text turns to "Comuna" and it
		// offers that region's comunas. Each clear tap undoes one level, comuna to region to all,
		// and the last one hides the clear button as INVISIBLE.
		tap(screen, R.id.regionButton);
		assertEquals(Arrays.asList("Región de Valparaíso", "Región del Libertador General Bernardo O'Higgins",
				"Región Metropolitana de Santiago"), popoverTitles());
		pick("Región de Valparaíso");
		assertEquals(Arrays.asList("Pacífico Viña del Mar", "Pacífico Valparaíso"), names(screen));
		assertEquals("Región de Valparaíso", header(screen));
		assertEquals(View.VISIBLE, clear.getVisibility());
		assertEquals("Comuna", button.getText().toString());

		tap(screen, R.id.regionButton);
		assertEquals(Arrays.asList("Valparaíso", "Viña del Mar"), popoverTitles());
		pick("Viña del Mar");
		assertEquals(Arrays.asList("Pacífico Viña del Mar"), names(screen));
		assertEquals("Viña del Mar", header(screen));

		tap(screen, R.id.clearButton);
		assertEquals(Arrays.asList("Pacífico Viña del Mar", "Pacífico Valparaíso"), names(screen));
		assertEquals("Región de Valparaíso", header(screen));
		assertEquals("Comuna", button.getText().toString());
		tap(screen, R.id.clearButton);
		assertEquals(ALL, names(screen));
		assertEquals("Todos los concesionarios", header(screen));
		assertEquals("Región", button.getText().toString());
		assertEquals(View.INVISIBLE, clear.getVisibility());
	}

	@Test
	public void servicesFilterKeepsDealersOfferingAnyPickedServiceOnceAndClearRestores() throws Exception {
		ConcesionariosActivity screen = dealers(home());
		View clear = screen.findViewById(R.id.clearButton);
		// The popover has the five services plus a sixth row, Filtrar; picks keep it open and only
		// Filtrar applies them, so the test waits for the clear button to show. The list keeps the
		// dealers offering either picked service, and the services bar has two children after two
		// picks.
		tap(screen, R.id.serviciosButton);
		List<View> rows = popover();
		assertEquals(Arrays.asList("Venta de vehículos nuevos", "Servicio técnico", "Repuestos y accesorios",
				"Desabolladura y pintura", "Vehículos usados"), popoverTitles());
		assertEquals(6, rows.size()); // the last one is Filtrar
		pick("Desabolladura y pintura");
		pick("Vehículos usados");
		assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
		rows.get(5).performClick();
		idleUntil(() -> clear.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("Cordillera Ñuñoa", "Cordillera La Florida", "Andes Las Condes", "Andes Vitacura"),
				names(screen));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.frameConServ).getVisibility());
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.servicios)).getChildCount());

		tap(screen, R.id.clearButton);
		assertEquals(ALL, names(screen));
		assertEquals("Todos los concesionarios", header(screen));
		assertEquals(View.INVISIBLE, clear.getVisibility());

		// Filtering right after clear finds no dealers, which shows the earlier picks were dropped
		// by clear; the header then reads "No existen concesionarios afines".
		tap(screen, R.id.serviciosButton);
		popover().get(5).performClick();
		idleUntil(() -> clear.getVisibility() == View.VISIBLE);
		assertEquals("No existen concesionarios afines", header(screen));
		assertEquals(Arrays.asList(), names(screen));
	}

	@Test
	@Config(shadows = AddressGeocoder.class)
	public void cercanosSortsNearestFirstFromTheFixAndWritesItsAddress() throws Exception {
		// The fix goes to the shadow LocationManager while the splash is up, before the home
		// screen loads and measures its distances.
		Activity splash = launch();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-33.02); // 556 m from Pacífico Viña del Mar
		fix.setLongitude(-71.55);
		shadowOf((LocationManager) splash.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		MainActivity home = next(MainActivity.class);
		idleUntil(LoadObserver::wasLoadedData);
		ConcesionariosActivity screen = dealers(home);
		List<String> natural = names(screen);
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "Av. Libertad 1100, Viña del Mar");
		address.setCountryName("Chile");
		AddressGeocoder.addresses = Arrays.asList(address);

		// Each tap toggles the sort: on, dealers come nearest first and the header becomes the
		// address line and the country joined by ", "; off, the natural order returns. With no
		// address the header is empty.
		tap(screen, R.id.cercanosButton);
		assertEquals(Arrays.asList("Pacífico Viña del Mar", "Pacífico Valparaíso", "Maipo Maipú", "Andes Huechuraba",
				"Pacífico Santiago Centro", "Andes Vitacura", "Pacífico Providencia", "Andes Las Condes",
				"Cordillera Ñuñoa", "Cordillera La Florida", "Maipo Rancagua"), names(screen));
		assertEquals("Av. Libertad 1100, Viña del Mar, Chile", header(screen));
		tap(screen, R.id.cercanosButton);
		assertEquals(natural, names(screen));

		AddressGeocoder.addresses = new ArrayList<Address>();
		tap(screen, R.id.cercanosButton);
		assertEquals("", header(screen));

		// This tap turns off the sort switched on just before, so the tap after the region pick
		// sorts the Metropolitana list, which leaves out the Valparaíso and Rancagua dealers.
		tap(screen, R.id.cercanosButton);
		tap(screen, R.id.regionButton); // a filtered list is sorted too
		pick("Región Metropolitana de Santiago");
		tap(screen, R.id.cercanosButton);
		assertEquals(Arrays.asList("Maipo Maipú", "Andes Huechuraba", "Pacífico Santiago Centro", "Andes Vitacura",
				"Pacífico Providencia", "Andes Las Condes", "Cordillera Ñuñoa", "Cordillera La Florida"), names(screen));
	}

	@Test
	public void detailShowsTheDealerItsServicesAndContactRowsThatCallMailAndBrowse() throws Exception {
		ConcesionariosDetailActivity detail = detail(dealers(home()), "Andes Las Condes");
		List<String> shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Automotora Andes", "Andes Las Condes",
				"Av. Apoquindo 5550, Santiago", "2.71", "Km", "Venta de vehículos nuevos", "Servicio técnico",
				"Repuestos y accesorios", "Desabolladura y pintura")));
		// The detail's services view has two children per service, so dividing by two counts the
		// services: 4 here.
		assertEquals(4, ((ViewGroup) detail.findViewById(R.id.servicios)).getChildCount() / 2);
		// On a phone e-mail values are cut short and end in "..."; rows come phones first, then
		// e-mails, then the web row.
		assertEquals(Arrays.asList("Ventas 22 1234567", "Ventas 22 7654321", "Servicio 22 2345678",
				"Ventas ventas.lascon...", "Servicio servicio.lasc...", "Web http://www.andes.example.cl"),
				contacts(detail));

		// Row 1 is the second phone: ACTION_CALL with a tel: URI of the number as shown, space
		// included. Row 4, the Servicio e-mail, sends ACTION_SEND with the whole address; row 5
		// opens the site in WebViewActivity.
		contactButton(detail, 1).performClick();
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:22 7654321", call.getDataString());
		contactButton(detail, 4).performClick();
		Intent mail = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "servicio.lascondes@andes.example.cl" },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		contactButton(detail, 5).performClick();
		WebViewActivity web = next(WebViewActivity.class);
		assertEquals("http://www.andes.example.cl",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void detailOfAllFiveServicesShowsThemAndPhoneRowsCallOnlyWhereTheDeviceCan() throws Exception {
		ConcesionariosDetailActivity detail = detail(dealers(home()), "Cordillera Ñuñoa");
		ViewGroup servicios = (ViewGroup) detail.findViewById(R.id.servicios);
		assertEquals(5, servicios.getChildCount() / 2);
		assertTrue("services row has no height", servicios.getLayoutParams().height > 0);
		assertTrue(texts(servicios).contains("Vehículos usados"));

		// With PHONE_TYPE_NONE the phone row starts nothing; the web row's view is then recycled
		// for row 0, and its button must act for the phone row and start no browser.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
				.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		contactButton(detail, 0).performClick();
		assertNull(shadowOf(app()).getNextStartedActivity());
		ListView list = list(detail, R.id.concesionarioDetailListView);
		View webRow = row(list, list.getAdapter().getCount() - 1);
		list.getAdapter().getView(0, webRow, list).findViewById(R.id.itemButton).performClick(); // recycled
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void contactRowsAreNotRepeatedAfterTheDataIsUpdatedAgain() throws Exception {
		// Bringing the seed file's modified time forward by 120000 ms makes the backend's data
		// newer than the stored date, so the next home, after newProcess, downloads again; each
		// contact must still appear once. The finally block restores the time for the other tests.
		home();
		File seed = new File("stubs/backend/seed.json");
		long modified = seed.lastModified();
		try {
			seed.setLastModified(modified + 120000); // the backend's data changes
			newProcess();
			ConcesionariosDetailActivity detail = detail(dealers(home()), "Cordillera La Florida");
			assertEquals(Arrays.asList("Ventas 22 7890123", "Ventas laflorida@cor...",
					"Web http://www.cordillera.example.cl"), contacts(detail));
		} finally {
			seed.setLastModified(modified);
		}
	}

	@Test
	public void galleryShowsTheDealersPhotosWithDotsAndClosesWhenNoneLoads() throws Exception {
		// The gallery shows once its frame is visible; after 200 ms the dots bitmap is drawn, and
		// with two photos its width is twice the ball's width plus 12 pixels.
		ConcesionariosActivity screen = dealers(home());
		tap(detail(screen, "Andes Las Condes"), R.id.galeriaButton);
		GaleriaActivity gallery = next(GaleriaActivity.class);
		idleUntil(() -> gallery.findViewById(R.id.frameImages).getVisibility() == View.VISIBLE);
		assertEquals(2, ((Gallery) gallery.findViewById(R.id.bigGallery)).getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ImageView dots = (ImageView) gallery.findViewById(R.id.botonSlide);
		int ball = BitmapFactory.decodeResource(gallery.getResources(), R.drawable.selected_ball).getWidth();
		assertEquals(2 * ball + 12, ((BitmapDrawable) dots.getDrawable()).getBitmap().getWidth());

		// For a dealer with no photos the gallery finishes by itself and leaves a toast.
		tap(detail(screen, "Pacífico Santiago Centro"), R.id.galeriaButton); // a dealer without photos
		GaleriaActivity none = next(GaleriaActivity.class);
		idleUntil(none::isFinishing);
		assertEquals("No existen imágenes asociadas", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletScreensShowTheSideMenuWithConcesionariosHighlightedAndWholeEmailsAndBackAsks() throws Exception {
		// On an xlarge landscape screen both dealer screens carry the side menu, e-mails are shown
		// whole, and Back asks first: "no" keeps the screen, "yes" finishes it.
		ConcesionariosActivity screen = dealers(home());
		assertHighlighted(screen);
		ConcesionariosDetailActivity detail = detail(screen, "Andes Las Condes");
		assertHighlighted(detail);
		assertTrue(contacts(detail).contains("Ventas ventas.lascondes@andes.example.cl"));

		backAndStay(screen);
		pressBack(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(screen::isFinishing);
	}

	/**
	 * The side menu must have exactly five items with only item 1 in white; each failure message
	 * names the item.
	 */
	private static void assertHighlighted(Activity screen) {
		ListView menu = list(screen, R.id.homeMenuListView);
		assertEquals(5, menu.getAdapter().getCount());
		for (int i = 0; i < 5; i++)
			assertEquals(menu.getAdapter().getItem(i).toString(), i == 1,
					((TextView) row(menu, i).findViewById(R.id.itemText)).getCurrentTextColor() == Color.WHITE);
	}
}

/*
 * Checks the home screen's loading chain against the seeded backend: promo images saved to the
 * files directory and shown as gallery pages, or as a list on a portrait tablet; the stored
 * modification date deciding between downloading dealers, services and regions and reading them
 * from the local tables; and how partial records, a rotation mid-load and a silent server end.
 * Each test reaches the loaded home through home() or drives launch and the started intent itself,
 * then inspects the facades' static arrays, the database adapter and shared preferences.
 */
package cl.fusiona.toyota;

import static cl.fusiona.toyota.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import backend.BackendServer;
import cl.fusiona.toyota.database.ConcesionariosDBAdapter;
import cl.fusiona.toyota.facade.ConcesionariosFacade;
import cl.fusiona.toyota.facade.LoadObserver;
import cl.fusiona.toyota.facade.RegionesFacade;
import cl.fusiona.toyota.facade.ServiciosFacade;
import cl.fusiona.toyota.objects.Concesionario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** The home screen's loading chain: promo gallery, update check and dealer/service download. */
@RunWith(RobolectricTestRunner.class)
public class HomeDataTest extends AppTestSupport {

	/**
	 * The app's files directory under Robolectric; preview intents carry image paths that start
	 * with it.
	 */
	private static final String FILES = "/data/data/cl.fusiona.toyota/files/";

	@Test
	public void promoGalleryDownloadsEachImageAndShowsOnePageEach() throws Exception {
		MainActivity home = home();
		for (int i = 0; i < 3; i++) {
			assertTrue(new File(app().getFilesDir(), "gallery_phone_" + i).length() > 0);
			assertTrue(new File(app().getFilesDir(), "gallery_tablet_" + i).length() > 0);
		}
		Gallery gallery = (Gallery) home.findViewById(R.id.bigGallery);
		assertEquals(3, gallery.getAdapter().getCount());

		ImageView dots = (ImageView) home.findViewById(R.id.botonSlide);
		// The dots drawable is cleared first so its return after the selection change and 200 ms
		// of idling shows it was drawn again.
		dots.setImageDrawable(null);
		gallery.setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNotNull(dots.getDrawable());

		// A click on page 1 starts ImagePreViewActivity with the path of the phone image of that
		// promo.
		gallery.performItemClick(null, 1, 1);
		Intent preview = shadowOf(app()).getNextStartedActivity();
		assertEquals(ImagePreViewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(FILES + "gallery_phone_1", preview.getStringExtra("imgUrl"));
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void tabletInPortraitListsTheTabletImages() throws Exception {
		ListView list = (ListView) home().findViewById(R.id.galleryListView);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(FILES + "gallery_tablet_0", shadowOf(app()).getNextStartedActivity().getStringExtra("imgUrl"));
	}

	/** The screen a dialog was opened on. */
	private static Context screenOf(Dialog d) {
		// Unwraps context wrappers until an activity is found; if none is, the innermost context
		// is returned and matches no screen.
		Context c = d.getContext();
		while (!(c instanceof Activity) && c instanceof ContextWrapper)
			c = ((ContextWrapper) c).getBaseContext();
		return c;
	}

	private static int dialogsShownOn(Activity screen) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (screenOf(d) == screen)
				n++;
		return n;
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletTurnedWhileHomeLoadsLoadsOnTheNewScreenOnly() throws Exception {
		launch();
		final Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		// The controller is kept so configurationChange can recreate the screen while it still
		// loads; the old screen is destroyed having shown one dialog.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
		MainActivity turned = home.get();
		RuntimeEnvironment.setQualifiers("+port");
		home.configurationChange();
		assertTrue(turned.isDestroyed());
		assertEquals(1, dialogsShownOn(turned));

		idleUntil(LoadObserver::wasLoadedData);
		// the turned screen's tasks open no more windows on it; the new screen's load ends with none up
		assertEquals(1, dialogsShownOn(turned));
		// Once loading ends no dialog on the new screen is still showing, and the dealers are
		// loaded once: 11.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(screenOf(d) == home.get() && d.isShowing());
		assertEquals(11, ConcesionariosFacade.getArrayConcesionarios().size());
	}

	@Test
	public void dataUpdateStoresTablesAndDateAndReloadsNearestFirst() throws Exception {
		home();
		Vector<Concesionario> dealers = ConcesionariosFacade.getArrayConcesionarios();
		assertEquals(11, dealers.size());
		// Distances are compared in metres, with Km values times 1000, so 2.71 Km counts as 2710
		// and must come after any smaller metre value.
		for (int i = 1; i < dealers.size(); i++)
			assertTrue(Double.valueOf(dealers.get(i - 1).getDistancia()) * unit(dealers.get(i - 1))
					<= Double.valueOf(dealers.get(i).getDistancia()) * unit(dealers.get(i)));
		assertEquals(5, ServiciosFacade.getArrayServicios().size());
		assertEquals(3, RegionesFacade.getArrayRegiones().size());
		assertEquals(11, ConcesionariosDBAdapter.getCount(app()));
		// The stored date must look like yyyy-MM-dd HH:mm:ss.
		assertTrue(app().getSharedPreferences("date_modif", Context.MODE_PRIVATE).getString("date", "")
				.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	private static int unit(Concesionario c) {
		return "Km".equals(c.getUnidadDistancia()) ? 1000 : 1;
	}

	@Test
	public void sameDateReadsTheTablesAndOfflineStartToo() throws Exception {
		home();
		// a row gone from the tables stays gone unless the dealers are downloaded again
		ConcesionariosDBAdapter.deleteItem(app(), "1", null, null);
		newProcess();
		home();
		assertEquals(10, ConcesionariosFacade.getArrayConcesionarios().size());

		newProcess();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network home() returns as soon as the app sees no internet, and the
		// dealers and services are still read from the tables.
		shadowOf(cm).setActiveNetworkInfo(null);
		home();
		assertEquals(10, ConcesionariosFacade.getArrayConcesionarios().size());
		assertEquals(5, ServiciosFacade.getArrayServicios().size());
	}

	@Test
	public void aDealerWithoutWebOrCoordinatesAndAPromoWithoutTabletImageLeaveTheRestLoaded() throws Exception {
		// The backend's data is edited in place by reflection before home() asks for it.
		Field field = BackendServer.class.getDeclaredField("data");
		field.setAccessible(true);
		JSONObject data = (JSONObject) field.get(null);
		data.getJSONArray("concesionarios").getJSONObject(0).remove("web");
		data.getJSONArray("concesionarios").getJSONObject(1).remove("lat");
		data.getJSONArray("promociones").getJSONObject(0).remove("tablet");

		// Neither gap raises the communication dialog and all three promos still show; the dealer
		// without lat is left out, which the assertions name as Andes Vitacura, while the one
		// without web stays.
		MainActivity home = home();
		assertNull(errorDialog());
		assertEquals(3, ((Gallery) home.findViewById(R.id.bigGallery)).getAdapter().getCount());
		List<String> names = new ArrayList<String>();
		for (Concesionario c : ConcesionariosFacade.getArrayConcesionarios())
			names.add(c.getNombre());
		assertEquals(10, names.size());
		assertTrue(names.contains("Andes Las Condes"));
		assertFalse(names.contains("Andes Vitacura"));
	}

	@Test
	public void serverThatDoesNotAnswerEndsInTheCommunicationDialog() throws Exception {
		// With the backend stopped home() ends once the communication dialog shows, and no dealers
		// are loaded; the finally block starts it again even when an assertion fails.
		BackendServer.stop();
		try {
			home();
			assertNotNull(errorDialog());
			assertEquals(0, ConcesionariosFacade.getArrayConcesionarios().size());
		} finally {
			BackendServer.start();
		}
	}
}

package cl.fusiona.toyota;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import cl.fusiona.toyota.facade.LoadObserver;
import cl.fusiona.toyota.facade.UserLoginFacade;
import cl.fusiona.toyota.location.LocationHandler;
import cl.fusiona.toyota.serviceprovider.GetFechaModificacionService;
import cl.fusiona.toyota.utilities.Common;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would: from the launcher activity, through the screens it starts. Each
 * test starts with the backend stand-in freshly seeded and the app's static state as a new process
 * has it.
 */
public abstract class AppTestSupport {

	@Before
	public void freshBackendAndProcess() {
		BackendServer.stop();
		BackendServer.start();
		newProcess();
	}

	@AfterClass
	public static void stopBackend() {
		BackendServer.stop();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Answers every reverse geocoding with {@link #addresses} (none in a new process). */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return addresses;
		}
	}

	/** Clears the app's static state, as a new process would have it. */
	static void newProcess() {
		LoadObserver.clearObserver();
		UserLoginFacade.setCurrentRut(null);
		Common.clearFacadeData();
		setStatic(MainActivity.class, "newDate", "0");
		setStatic(GetFechaModificacionService.class, "response", null);
		GetFechaModificacionService.setError(false);
		// LocationHandler keeps its manager and last fix in static fields
		setStatic(LocationHandler.class, "locationManager", null);
		LocationHandler.setPosition(0, 0);
		AddressGeocoder.addresses = new ArrayList<Address>();
	}

	private static void setStatic(Class<?> owner, String field, Object value) {
		try {
			Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, letting AsyncTasks finish their work. */
	static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the manifest's MAIN/LAUNCHER activity, as the launcher would. */
	static Activity launch() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		String name = found.get(0).activityInfo.name;
		main.setClassName(app(), name);
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
	}

	/** Taps a list's row, as a user would. */
	static void tap(ListView list, int position) {
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** A login stored on the device, as a restart finds it. */
	static void storedLogin(String rut, String dv, String nombre, String sexo, String email, String pass) {
		UserLoginFacade.createBooleanLoginStateSharedPreferences(app(), true);
		UserLoginFacade.createUserSharedPreferences(app(), rut, dv, nombre, sexo, email, pass);
	}

	/** Waits for the next activity the app starts and brings it up. */
	static <T extends Activity> T next(Class<T> expected) {
		final Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		if (!expected.getName().equals(started[0].getComponent().getClassName()))
			throw new AssertionError("started " + started[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** From the splash to the home screen, with its loading chain run to its end. */
	static MainActivity home() throws ClassNotFoundException {
		launch();
		MainActivity home = next(MainActivity.class);
		idleUntil(() -> LoadObserver.wasLoadedData() || errorDialog() != null
				|| !Common.haveInternet(app()));
		return home;
	}

	/**
	 * Presses Back as a key press reaches the screen (down, then up, tracked as the window tracks
	 * them): the screen asks and waits for the answer.
	 */
	static AlertDialog pressBack(Activity screen) {
		KeyEvent.DispatcherState keys = screen.getWindow().getDecorView().getKeyDispatcherState();
		new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(screen, keys, screen);
		new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(screen, keys, screen);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Desea salir de la aplicación?", shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.isShowing());
		assertFalse(screen.isFinishing());
		return dialog;
	}

	/** Back, answered "no": the screen stays open. */
	static void backAndStay(Activity screen) {
		pressBack(screen).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());
	}

	/** The "problemas de comunicación" dialog, if it is showing. */
	static AlertDialog errorDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d != null && d.isShowing() && app().getString(R.string.problemas_comunicacion)
				.equals(String.valueOf(shadowOf(d).getMessage())))
			return d;
		return null;
	}

	/** The texts a user sees on the screen, in order. */
	static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}

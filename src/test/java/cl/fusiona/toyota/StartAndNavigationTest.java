/*
 * Robolectric tests of start-up and of moving between the four sections: splash to home, the home
 * or side menu, and the footer tabs. Phone layouts show the menu Concesionarios, Cuponeras, Lector
 * QR, Registro; xlarge layouts add Inicio first, which moves every section one position down. The
 * tests check which screen a tap started and whether the screen it left is finishing.
 */
package cl.fusiona.toyota;

import static cl.fusiona.toyota.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RadioGroup;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAndNavigationTest extends AppTestSupport {

	/**
	 * Titles come straight from the adapter, whose items are Strings, so no rows need to be laid
	 * out.
	 */
	private static List<String> menu(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.homeMenuListView);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add((String) list.getAdapter().getItem(i));
		return titles;
	}

	@Test
	public void splashHandsOverToHomeWithFourSectionsOnPhone() throws Exception {
		Activity splash = launch();
		assertEquals(SplashActivity.class, splash.getClass());
		MainActivity home = next(MainActivity.class);
		// Home has opened and the splash screen is finishing, so the splash hands over rather than
		// staying below.
		assertTrue(splash.isFinishing());
		assertEquals(Arrays.asList("Concesionarios", "Cuponeras", "Lector QR", "Registro"), menu(home));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletHomeAddsInicio() throws Exception {
		assertEquals(Arrays.asList("Inicio", "Concesionarios", "Cuponeras", "Lector QR", "Registro"), menu(home()));
	}

	@Test
	public void homeMenuOpensEachSection() throws Exception {
		MainActivity home = home();
		ListView list = (ListView) home.findViewById(R.id.homeMenuListView);
		Class<?>[] sections = { ConcesionariosActivity.class, CuponerasActivity.class, QrReaderActivity.class,
				RegistroActivity.class };
		for (int i = 0; i < sections.length; i++) {
			tap(list, i);
			// On a phone each tap starts its section, and home is not finishing afterwards.
			assertEquals(sections[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		}
		assertFalse(home.isFinishing());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletHomeMenuReplacesHomeAndInicioStays() throws Exception {
		MainActivity home = home();
		ListView list = (ListView) home.findViewById(R.id.homeMenuListView);
		// Inicio at position 0 is home itself and starts nothing. Position 2 is Cuponeras, one
		// later than on a phone, and opening it finishes home.
		tap(list, 0);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(home.isFinishing());
		tap(list, 2);
		assertEquals(CuponerasActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void footerTabsOpenTheChosenSectionAndCloseTheCurrent() throws Exception {
		ListView list = (ListView) home().findViewById(R.id.homeMenuListView);
		tap(list, 0);
		Activity current = next(ConcesionariosActivity.class);
		int[] tabs = { R.id.cuponeraButton, R.id.qrButton, R.id.registroButton, R.id.concesionariosButton };
		Class<?>[] sections = { CuponerasActivity.class, QrReaderActivity.class, RegistroActivity.class,
				ConcesionariosActivity.class };
		// Each check finishes the current screen, and the section it opened becomes the current
		// one, so the round ends back at Concesionarios.
		for (int i = 0; i < tabs.length; i++) {
			((RadioGroup) current.findViewById(R.id.footerTabGroup)).check(tabs[i]);
			assertTrue(current.isFinishing());
			current = next(sections[i].asSubclass(Activity.class));
		}
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void tabletSideMenuSwitchesAndBackAsksBeforeLeaving() throws Exception {
		MainActivity home = home();
		backAndStay(home);
		tap((ListView) home.findViewById(R.id.homeMenuListView), 2);
		CuponerasActivity cuponeras = next(CuponerasActivity.class);
		backAndStay(cuponeras);
		tap((ListView) cuponeras.findViewById(R.id.homeMenuListView), 3);
		QrReaderActivity qr = next(QrReaderActivity.class);
		// Section screens carry the same side menu, so position 3 is Lector QR here too, and
		// tapping the section already shown starts nothing.
		assertEquals("Lector QR", menu(qr).get(3));
		backAndStay(qr);
		tap((ListView) qr.findViewById(R.id.homeMenuListView), 3);
		assertNull(shadowOf(app()).getNextStartedActivity());
		tap((ListView) qr.findViewById(R.id.homeMenuListView), 4);
		RegistroActivity registro = next(RegistroActivity.class);
		assertTrue(qr.isFinishing());

		backAndStay(registro);
		// Back then brings up a dialog whose positive button closes Registro. The wait allows the
		// finish to come after the click.
		pressBack(registro).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(registro::isFinishing);
	}

	private void openEverySection() throws Exception {
		ListView list = (ListView) home().findViewById(R.id.homeMenuListView);
		// The sections follow any leading Inicio, so the offset is 0 on a phone and 1 on a tablet.
		int offset = list.getAdapter().getCount() - 4;
		Class<?>[] sections = { ConcesionariosActivity.class, CuponerasActivity.class, QrReaderActivity.class,
				RegistroActivity.class };
		for (int i = 0; i < sections.length; i++) {
			tap(list, i + offset);
			assertNotNull(next(sections[i].asSubclass(Activity.class)).getWindow().getDecorView());
		}
	}

	@Test
	public void everySectionOpensOnPhoneLoggedOutAndIn() throws Exception {
		openEverySection();
		// The second pass repeats the round with a login stored.
		newProcess();
		storedLogin("12345678", "5", "Juan Pérez", "M", "juan.perez@example.cl", "clave123");
		openEverySection();
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void everySectionOpensOnTabletLoggedOutAndIn() throws Exception {
		openEverySection();
		newProcess();
		storedLogin("12345678", "5", "Juan Pérez", "M", "juan.perez@example.cl", "clave123");
		openEverySection();
	}
}

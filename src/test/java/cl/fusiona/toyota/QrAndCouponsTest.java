/*
 * Robolectric tests of the QR reader, its scan history and the coupon book, whose replies come
 * from the HTTP server in BackendServer. scan() draws a QR code of a text, or a blank picture,
 * into a temporary PNG and names that file in the system property scanner.image. It then plays the
 * scan round trip: it starts the screen the reader's intent resolves to, using a copy of that
 * intent, and hands that screen's result back to the reader. toast() runs an action and waits for
 * the next toast, which is how coupon replies are checked. A login is stored before a section
 * opens, and noPicture() clears the property after every test.
 */
package cl.fusiona.toyota;

import static cl.fusiona.toyota.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cl.fusiona.toyota.database.QrHistorialDBAdapter;
import cl.fusiona.toyota.objects.Historial;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrAndCouponsTest extends AppTestSupport {

	/**
	 * A date to the minute, for example 05/03/2024 14:07; String.matches needs the whole text to
	 * fit the pattern.
	 */
	private static final String DATE = "\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d";
	/**
	 * This prefix plus an offer id, for example .../oferta/103, makes the reader request a coupon
	 * instead of opening the link.
	 */
	private static final String OFFER = "http://www.ofertas.example/oferta/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void noPicture() {
		System.clearProperty("scanner.image");
	}

	/** Home, then the home menu entry at the position (phone: 1 Cuponeras, 2 Lector QR). */
	private static <T extends Activity> T section(int position, Class<T> screen) throws Exception {
		tap((ListView) home().findViewById(R.id.homeMenuListView), position);
		return next(screen);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Puts a picture (a QR code of the text, or a blank one for null) before the scanner and taps scan. */
	private void scan(QrReaderActivity qr, String text) throws Exception {
		BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		// encode scales the code, with its quiet zone, to 240 by 240, so the matrix and the image
		// share coordinates. Set modules are painted black and everything else white, and a null
		// text gives a blank picture.
		BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				img.setRGB(x, y, m != null && m.get(x, y) ? 0x000000 : 0xFFFFFF);
		File png = folder.newFile();
		ImageIO.write(img, "png", png);
		System.setProperty("scanner.image", png.getPath());

		qr.findViewById(R.id.scanButton).performClick();
		// This is null if the scan click started nothing. The scanner's class is found by
		// resolving the intent through the package manager.
		Intent started = shadowOf(app()).getNextStartedActivity();
		String scanner = app().getPackageManager().resolveActivity(started, 0).activityInfo.name;
		// setup() takes the scanner through create, start and resume. Its result code and data
		// then reach the reader as the answer to the started intent.
		Activity capture = Robolectric.buildActivity(Class.forName(scanner).asSubclass(Activity.class), new Intent(started))
				.setup().get();
		shadowOf(qr).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** Runs the action and waits for the toast it leads to. */
	private static String toast(ThrowingRunnable action) throws Exception {
		// Comparing counts rather than texts still notices a toast that repeats an earlier
		// message.
		int before = ShadowToast.shownToastCount();
		action.run();
		idleUntil(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Lets toast() take lambdas that throw checked exceptions, as scan() does, which Runnable does
	 * not allow.
	 */
	private interface ThrowingRunnable {
		void run() throws Exception;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The coupon screen's state, title, code, dealer, date label and date. */
	private static List<String> fields(Activity a) {
		return Arrays.asList(text(a, R.id.cuponState), text(a, R.id.cuponTitle), text(a, R.id.codigoValor),
				text(a, R.id.concesionarioCuponValor), text(a, R.id.fechaTitle), text(a, R.id.fechaValor));
	}

	private static String loadedUrl(Activity web) {
		return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void qrTabShowsNoUserFrameLoggedOutAndTheReaderLoggedIn() throws Exception {
		MainActivity home = home();
		// Position 2 is Lector QR on the phone menu. The same home screen is tapped again after
		// the login is stored, and the reopened reader then shows the other frame.
		tap((ListView) home.findViewById(R.id.homeMenuListView), 2);
		QrReaderActivity qr = next(QrReaderActivity.class);
		assertTrue(shown(qr, R.id.frameQrReaderNoUser));
		assertFalse(shown(qr, R.id.frameQrReader));

		storedLogin("12345678", "5", "Cliente", "F", "cliente@example.cl", "clave123");
		tap((ListView) home.findViewById(R.id.homeMenuListView), 2);
		qr = next(QrReaderActivity.class);
		assertTrue(shown(qr, R.id.frameQrReader));
		assertFalse(shown(qr, R.id.frameQrReaderNoUser));
	}

	@Test
	public void scanShowsTextAndOpensAnHttpUrlSavedWithItsDate() throws Exception {
		storedLogin("12345678", "5", "Cliente", "F", "cliente@example.cl", "clave123");
		QrReaderActivity qr = section(2, QrReaderActivity.class);

		scan(qr, "Revisión técnica al día");
		// Plain text is only shown: nothing opens, and, as the single saved entry below shows, it
		// is not kept in the history.
		assertEquals("Revisión técnica al día", text(qr, R.id.urlQrText));
		assertNull(shadowOf(app()).getNextStartedActivity());

		String url = "http://www.example.org/manuales/propietario";
		scan(qr, url);
		assertEquals(url, text(qr, R.id.urlQrText));
		assertEquals(url, loadedUrl(next(WebViewActivity.class)));
		Vector<Historial> saved = QrHistorialDBAdapter.getList(app(), null, null);
		assertEquals(1, saved.size());
		assertEquals(url, saved.get(0).getUrl());
		assertTrue(saved.get(0).getDate(), saved.get(0).getDate().matches(DATE));
	}

	@Test
	public void offerScanAsksForTheCouponAfterARestartWithAStoredLogin() throws Exception {
		storedLogin("15678234", "3", "Cliente", "F", "cliente@example.cl", "clave456");
		QrReaderActivity qr = section(2, QrReaderActivity.class);

		// The backend refuses a second coupon for the same user and offer with code 15, and an
		// unknown offer with code 14; the reader shows these as the texts checked here.
		assertEquals("El cupón se ha creado satisfactoriamente", toast(() -> scan(qr, OFFER + "103")));
		assertEquals("Código de cupón: 103", text(qr, R.id.urlQrText));
		assertEquals("Problemas con la creación del cupón: Cupón ya existe", toast(() -> scan(qr, OFFER + "103")));
		assertEquals("Problemas con la creación del cupón: Oferta no existe", toast(() -> scan(qr, OFFER + "999")));
		// offer links are neither opened nor kept in the history
		assertNull(shadowOf(app()).getNextStartedActivity());
		// With nothing stored, getList gives null rather than an empty Vector.
		assertNull(QrHistorialDBAdapter.getList(app(), null, null));
	}

	@Test
	public void historyTabListsScansOpensOneAndDeleteEmptiesIt() throws Exception {
		storedLogin("12345678", "5", "Cliente", "F", "cliente@example.cl", "clave123");
		QrReaderActivity qr = section(2, QrReaderActivity.class);
		qr.findViewById(R.id.historialButton).performClick();
		assertTrue(shown(qr, R.id.frameQrHistoryNoHistory));
		assertFalse(shown(qr, R.id.frameQrHistory));

		qr.findViewById(R.id.scanTabButton).performClick();
		String shortUrl = "http://x.cl/a";
		String longUrl = "http://www.example.org/servicio/agenda";
		for (String url : Arrays.asList(shortUrl, longUrl)) {
			scan(qr, url);
			// Each URL scan opens WebViewActivity, which is taken here before the next scan.
			next(WebViewActivity.class);
		}
		qr.findViewById(R.id.historialButton).performClick();
		assertTrue(shown(qr, R.id.frameQrHistory));
		assertFalse(shown(qr, R.id.frameQrHistoryNoHistory));
		ListView list = (ListView) qr.findViewById(R.id.historyListView);
		// populateItems makes the ListView build its rows for texts(). Each entry gives its URL
		// and then its date, in scan order, so 2 entries make 4 texts.
		shadowOf(list).populateItems();
		List<String> rows = texts(list);
		assertEquals(4, rows.size());
		assertEquals(shortUrl, rows.get(0));
		assertTrue(rows.get(1).matches(DATE));
		assertEquals(longUrl, rows.get(2));
		assertTrue(rows.get(3).matches(DATE));

		// Positions count entries, not texts: position 1 is the second entry, the long URL.
		tap(list, 1);
		assertEquals(longUrl, loadedUrl(next(WebViewActivity.class)));

		shadowOf(qr).clickMenuItem(R.id.delete_history);
		// After deletion the list may have no adapter or an empty one.
		assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
		qr.findViewById(R.id.historialButton).performClick();
		assertTrue(shown(qr, R.id.frameQrHistoryNoHistory));
		assertFalse(shown(qr, R.id.frameQrHistory));
	}

	@Test
	public void couponBookNeedsAUserListsTheCouponsOnlineAndWarnsOffline() throws Exception {
		MainActivity home = home();
		ListView menu = (ListView) home.findViewById(R.id.homeMenuListView);
		tap(menu, 1);
		CuponerasActivity book = next(CuponerasActivity.class);
		assertTrue(shown(book, R.id.frameCuponerasNoUser));
		assertFalse(shown(book, R.id.frameCuponerasWithUser));

		storedLogin("15678234", "3", "Cliente", "F", "cliente@example.cl", "clave456");
		tap(menu, 1);
		book = next(CuponerasActivity.class);
		assertTrue(shown(book, R.id.frameCuponerasWithUser));
		ListView list = (ListView) book.findViewById(R.id.cuponerasListView);
		idleUntil(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		// User 15678234 has two coupons. The first, a used one, gives description, date and
		// Ocupado; the second gives only description and date.
		assertEquals(Arrays.asList("20% de descuento en la mantención de 10.000 km", "2024-03-02 11:15:00", "Ocupado",
				"Lavado de cortesía con tu mantención", "2024-05-20 09:30:00"), texts(list));

		// Without a network, opening the coupon book again gives this warning toast.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("Para visualizar sus cupones, debe tener conexión a internet...", toast(() -> {
			tap(menu, 1);
			next(CuponerasActivity.class);
		}));
	}

	@Test
	public void couponDetailShowsUsedAndAvailableCouponsWithTheirImage() throws Exception {
		storedLogin("15678234", "3", "Cliente", "F", "cliente@example.cl", "clave456");
		CuponerasActivity book = section(1, CuponerasActivity.class);
		ListView list = (ListView) book.findViewById(R.id.cuponerasListView);
		idleUntil(() -> list.getAdapter() != null);

		tap(list, 0);
		CuponActivity used = next(CuponActivity.class);
		assertEquals(R.drawable.cupon_ocupado_header,
				shadowOf(((ImageView) used.findViewById(R.id.cuponHeader)).getDrawable()).getCreatedFromResId());
		assertTrue(shown(used, R.id.nombreConcesionarioCodigoLayout));
		assertEquals(Arrays.asList("Ocupado", "20% de descuento en la mantención de 10.000 km", "5001", "Andes Las Condes",
				"Ocupado:", "2024-03-02 11:15:00"), fields(used));

		tap(list, 1);
		CuponActivity available = next(CuponActivity.class);
		assertFalse(shown(available, R.id.nombreConcesionarioCodigoLayout));
		// An available coupon hides the dealer row, has an empty dealer text, and shows Vence:
		// with the offer's end date in place of a use date.
		assertEquals(Arrays.asList("Disponible", "Lavado de cortesía con tu mantención", "5002", "", "Vence:", "2030-12-31"),
				fields(available));
		ImageView image = (ImageView) available.findViewById(R.id.cuponImage);
		// The image appears after the screen opens; once it does, the decoded bitmap must be 320
		// by 160.
		idleUntil(() -> image.getDrawable() != null);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(Arrays.asList(320, 160), Arrays.asList(bitmap.getWidth(), bitmap.getHeight()));
	}

	@Test
	public void noCouponsMessageCanceledScanAndACouponAfterTheBackendWasDown() throws Exception {
		storedLogin("12345678", "5", "Cliente", "F", "cliente@example.cl", "clave123");
		// The array carries the opened screen out of the lambda, which may capture only
		// effectively final locals.
		Activity[] book = new Activity[1];
		// User 12345678 has no coupons, and the backend's message follows Mensaje: in the toast.
		assertEquals("Mensaje: El usuario no tiene cupones", toast(() -> book[0] = section(1, CuponerasActivity.class)));
		book[0].findViewById(R.id.qrButton).performClick();
		QrReaderActivity qr = next(QrReaderActivity.class);

		scan(qr, null);
		// A blank picture leaves the text empty and opens nothing.
		assertEquals("", text(qr, R.id.urlQrText));
		assertNull(shadowOf(app()).getNextStartedActivity());

		BackendServer.stop();
		// With the server stopped the request fails, and only the message prefix is fixed. start()
		// rereads the seed file, so the retry for offer 101 succeeds.
		assertTrue(toast(() -> scan(qr, OFFER + "101")).startsWith("Problemas con la creación del cupón"));
		BackendServer.start();
		assertEquals("El cupón se ha creado satisfactoriamente", toast(() -> scan(qr, OFFER + "101")));
	}
}

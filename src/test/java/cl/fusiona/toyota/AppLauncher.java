package cl.fusiona.toyota;

import static cl.fusiona.toyota.AppTestSupport.*;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: `mvn -B test -Dtest=AppLauncher`. Starts the backend stand-in, then the
 * launcher activity, waits out the splash, runs the home screen's loading, prints what the screen
 * shows and saves target/screen-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		deviceFilesFolder();
		MainActivity home = home();
		// time passes as on a phone, so the gallery's dot strip, drawn 100 ms after its selection, shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		View screen = home.getWindow().getDecorView();
		System.out.println("== " + home.getClass().getSimpleName());
		for (String text : texts(screen))
			System.out.println("   " + text);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("== dialog: " + shadowOf(dialog).getMessage());

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen-home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: " + png.getAbsolutePath());
		BackendServer.stop();
	}

	/**
	 * The host's part: the app reads its downloaded images at imageLocalPath, its files folder on a
	 * device; Robolectric keeps that folder elsewhere, so the device path is made to lead there.
	 */
	private static void deviceFilesFolder() {
		Path device = Paths.get(app().getString(R.string.imageLocalPath));
		try {
			Files.createDirectories(device.getParent());
			if (Files.isSymbolicLink(device))
				Files.delete(device);
			Files.createSymbolicLink(device, app().getFilesDir().toPath());
		} catch (Exception e) {
			System.out.println("== " + device + " can't lead to the app's files folder (" + e
					+ "): the promo images won't show");
		}
	}
}

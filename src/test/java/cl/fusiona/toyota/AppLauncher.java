package cl.fusiona.toyota;

import static cl.fusiona.toyota.AppTestSupport.*;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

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
		MainActivity home = home();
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
}

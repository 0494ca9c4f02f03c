// Stand-in for the camera scanner app (action cl.fusiona.toyota.SCAN): decodes a still picture with ZXing.
package scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Instead of the camera it reads the PNG named by the system property scanner.image (default
 * target/scan.png) and answers as the scanner app does: RESULT_OK with SCAN_RESULT and
 * SCAN_RESULT_FORMAT, or RESULT_CANCELED when the file is missing or holds no readable code.
 */
public class CaptureActivity extends Activity {

	private static final String TAG = "CaptureActivity";
	public static final String IMAGE_PROPERTY = "scanner.image";
	public static final String DEFAULT_IMAGE = "target/scan.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String path = System.getProperty(IMAGE_PROPERTY, DEFAULT_IMAGE);
		Result result = decode(path, "QR_CODE_MODE".equals(getIntent().getStringExtra("SCAN_MODE")));

		if (result != null) {
			Log.d(TAG, "Decoded " + result.getBarcodeFormat() + " from " + path);
			Intent data = new Intent(getIntent().getAction());
			data.putExtra("SCAN_RESULT", result.getText());
			data.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().name());
			setResult(RESULT_OK, data);
		} else {
			Log.d(TAG, "Nothing decoded from " + path);
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Returns the code in the picture, or null when there is no picture or no code in it.
	 */
	private Result decode(String path, boolean qrOnly) {
		if (!new File(path).isFile()) {
			return null;
		}
		// The bytes are read here and not through BitmapFactory.decodeFile: under Robolectric on
		// Java 17 its closing of the file fails unless java.io is opened to the class path.
		Bitmap bitmap;
		try {
			byte[] png = Files.readAllBytes(Paths.get(path));
			bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		} catch (IOException e) {
			Log.w(TAG, "Could not read " + path, e);
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();

		// A camera sees the code on paper: see-through pixels are laid over white, not black.
		for (int i = 0; i < pixels.length; i++) {
			int alpha = pixels[i] >>> 24;
			if (alpha != 0xFF) {
				int r = ((pixels[i] >> 16 & 0xFF) * alpha + 0xFF * (0xFF - alpha)) / 0xFF;
				int g = ((pixels[i] >> 8 & 0xFF) * alpha + 0xFF * (0xFF - alpha)) / 0xFF;
				int b = ((pixels[i] & 0xFF) * alpha + 0xFF * (0xFF - alpha)) / 0xFF;
				pixels[i] = 0xFF000000 | r << 16 | g << 8 | b;
			}
		}

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		if (qrOnly) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		}

		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			return new MultiFormatReader().decode(binaryBitmap, hints);
		} catch (NotFoundException e) {
			return null;
		}
	}
}

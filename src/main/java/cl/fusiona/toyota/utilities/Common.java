/*
 * Static helpers used across the app: screen and device checks, unit conversions, network and
 * phone checks, RUT and email validation and formatting, distance from the current location, date
 * age checks, bitmap recoloring and image caching. The conversion and size helpers read the
 * metrics stored by setMetrics, so setMetrics must run first. getUnidadDistancia returns the unit
 * set by the latest calcularDistancia call.
 */
package cl.fusiona.toyota.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cl.fusiona.toyota.R;
import cl.fusiona.toyota.facade.ComunasFacade;
import cl.fusiona.toyota.facade.ConcesionariosFacade;
import cl.fusiona.toyota.facade.CuponesFacade;
import cl.fusiona.toyota.facade.RegionesFacade;
import cl.fusiona.toyota.facade.ServiciosFacade;
import cl.fusiona.toyota.location.LocationHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

public class Common {
	
    public static final int REQUEST_BARCODE = 10;
    public static final int mapa_padding_bottomdp = 50; 
    private static double distancia;
	private static double total = 0.0d;
	private static String unidadDistancia = "";
	
	
	/**
	 * Display metrics shared by the conversion and size helpers; null until setMetrics is called.
	 */
	private static DisplayMetrics dm = null;
	
	/** List of all available image keys */
	public static Vector<String> image_map_keys = new Vector<String>();
	public static int defaultOrientation= 0;
	public static int isKeyboard= 0;
	
	/**
	 * True for any large screen, and true for an extra-large screen only when neither isGalaxyPro
	 * nor isGalaxyNote matches.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE && !isGalaxyPro(context) && !isGalaxyNote();
	}
	
	public static boolean isXTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE && !isGalaxyPro(context) && !isGalaxyNote();
	}
	
	public static boolean isGalaxyPro(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		Log.d("isGalaxyPro", "width pixels: "+dm.widthPixels);
		Log.d("isGalaxyPro", "height pixels: "+dm.heightPixels);
    	Log.d("isGalaxyPro", Build.DEVICE);
    	
    	boolean listedDevice = (Build.DEVICE.equalsIgnoreCase("GT-B7510") ||
    			Build.DEVICE.equalsIgnoreCase("GT-B7510B") ||
    			Build.DEVICE.equalsIgnoreCase("GT-B7510L") ||
    			Build.DEVICE.equalsIgnoreCase("GT-B5510") ||
    			Build.DEVICE.equalsIgnoreCase("GT-B5510B") ||
    			Build.DEVICE.equalsIgnoreCase("GT-B5510L") ||
    			Build.DEVICE.equalsIgnoreCase("GT-B5512") ||
    			Build.DEVICE.equalsIgnoreCase("GT-B5512B") 
    			);
    	
		
		// Matches on exact 320x240 metrics, which holds only while the width is the larger side,
		// or on a case-insensitive Build.DEVICE match against the list above.
		return ((dm.widthPixels == 320 && dm.heightPixels == 240) || listedDevice);
	}
	
	/**
	 * Decided by Build.DEVICE alone, compared case-insensitively against a fixed list.
	 */
	public static boolean isGalaxyNote() {
    	boolean listedDevice = (Build.DEVICE.equalsIgnoreCase("GT-I9220") ||
    			Build.DEVICE.equalsIgnoreCase("GT-I9228") ||
    			Build.DEVICE.equalsIgnoreCase("GT-N7000") ||
    			Build.DEVICE.equalsIgnoreCase("GT-N7000B") ||
    			Build.DEVICE.equalsIgnoreCase("SCH-I889") ||
    			Build.DEVICE.equalsIgnoreCase("SGH-I717D") ||
    			Build.DEVICE.equalsIgnoreCase("SGH-I717M") ||
    			Build.DEVICE.equalsIgnoreCase("SGH-I717R") || 
    			Build.DEVICE.equalsIgnoreCase("SHV-E160K") ||
    			Build.DEVICE.equalsIgnoreCase("SHV-E160L") ||
    			Build.DEVICE.equalsIgnoreCase("SHV-E160S") ||
    			Build.DEVICE.equalsIgnoreCase("ISW11SC") ||
    			Build.DEVICE.equalsIgnoreCase("SHV-E120K") ||
    			Build.DEVICE.equalsIgnoreCase("SHV-E120L") ||
    			Build.DEVICE.equalsIgnoreCase("SHV-E120S")
    			);
    	
    	return listedDevice;
	}
	
	/**
	 * Formats with at most two decimals, and none when they are not needed, using the default
	 * locale's separator. For example, 3.14159 gives '3.14' and 2.0 gives '2'.
	 */
	public static String decimal(double numero) {
		DecimalFormat twoDForm = new DecimalFormat("#.##");
        String resultado = twoDForm.format(numero);
        
        return resultado;
		
	}
	
	public static void setMetrics(DisplayMetrics displaymetrics) {
		dm = displaymetrics;
	}
	
	public static void logger(String clase, String message) {
		Log.i(clase, message);
	}
	
	
	/**
	 * Return TRUE or FALSE if there is internet access
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
	    // A network that is still connecting counts as available here; haveInternet accepts only a
	    // fully connected one.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}


	/**
	 * Returns a sorted Vector array
	 * 
	 * @param ViktorReznov
	 * @return
	 */
	public static Vector<String> stringSorter(Vector<String> ViktorReznov) {
		// Sorts the given vector in place in natural string order and returns the same object.
		Collections.sort(ViktorReznov);

		return ViktorReznov;
	}

	/**
	 * Returns a filename only from URL, based on /
	 * 
	 * @param url
	 * @return
	 */
	public static String urlToFilename(String url) {
		// Returns the text after the last slash, so 'img/logos/a.png' gives 'a.png'. split drops
		// trailing empty pieces, so 'a/b/' gives 'b'.
		String[] file_split = url.split("/");
		String filename = file_split[file_split.length-1];
		
		return filename;
	}
	
	
	/**
	 * Displays simple alert
	 * 
	 * @param title
	 * @param message
	 * @param context
	 */
	
	public static void simpleAlert(String title, String message, Context context) {
		AlertDialog alert = new AlertDialog.Builder( context ).create();
		alert.setTitle(title);
		alert.setMessage(message);
		// The OK listener is empty; the dialog dismisses itself when the button is pressed.
		alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			} });
		alert.show();
	}
	
	
	/**
	 * Converts dips into pixels according to density
	 * 
	 * @param dips
	 * @return pixels
	 */
	public static int convertDips(float dips) {
		// Truncates toward zero: density 1.5 and 15 dips give 22.5, returned as 22 pixels.
		int pixels = (int) ( dm.density * dips);
		
		return pixels;
	}
	
	/**
	 * Converts sp into pixels using scaledDensity
	 * 
	 * @param sp
	 * @return pixels
	 */
	public static int convertSP(float sp) {
		// scaledDensity includes the user's font-size setting, so text sizes follow that
		// preference.
		int pixels = (int) ( dm.scaledDensity * sp);
		
		return pixels;
	}
	
	/**
	 * Converts pixels to dp using: DisplayMetrics dm
	 * 
	 * @param px
	 * @return
	 */
	public static int convertPx(int px) {
		// Inverse of convertDips with the same truncation: 22 pixels at density 1.5 give 14 dp.
		int dp = (int)(px / dm.density);
		
		return dp;
	}
	
	/**
	 * Get DPI
	 * 
	 * @return densityDpi
	 */
	public static int getDensity() {
		return dm.densityDpi;
	}
	
	/**
	 * Get screen width
	 * 
	 * @return widthPixels
	 */
	public static int getWidth() {
		return dm.widthPixels;
	}
	
	/**
	 * Get screen height
	 * 
	 * @return heightPixels
	 */
	public static int getHeight() {
		return dm.heightPixels;
	}
	
	 /**
	 * 
	 * Receives Bitmap and RGB color values
	 * @param bm
	 * @param red
	 * @param green
	 * @param blue
	 * @return colored bitmap
	 */
	public static Bitmap doColorFilter(Bitmap bm, double red, double green, double blue) {
        int width = bm.getWidth();
        int height = bm.getHeight();
 
        // Works on a mutable ARGB_8888 copy and reads pixels from the source, which stays
        // unchanged.
        Bitmap bmOut = bm.copy(Bitmap.Config.ARGB_8888, true);
 
        int A, R, G, B;
        int pixel;
 
        for(int x = 0; x < width; ++x ) {
            for(int y = 0; y < height; ++y) {
            	// get pixel color
            	pixel = bm.getPixel(x, y);
                // Alpha is kept. Each color channel is scaled by its factor and truncated, so red
                // 200 with factor 0.5 becomes 100.
                A = Color.alpha(pixel);
                R = (int)(Color.red( pixel ) * red);
                G = (int)(Color.green( pixel ) * green);
                B = (int)(Color.blue( pixel ) * blue);
               
                bmOut.setPixel(x, y, Color.argb(A, R, G, B));
            }
	    }
        
        return bmOut;
	}
	
	 /**
	 * 
	 * Receives a date and returns if it's more than a 24, 48 hrs ago
	 * or based on days. Also true if the date can't be parsed.
	 * 
	 * @param date
	 * @return true if days > 1;
	 */
	
	public static boolean isDayAgo(String date) {
		boolean dia = true;
		
		// Expects year-month-day, then a 24-hour time after a space, read in the default time
		// zone.
		DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date today = new Date();
			
			Date mydate = iso8601Format.parse(date);
			
			Calendar today_cal = Calendar.getInstance();
			Calendar mydate_cal = Calendar.getInstance();
			
			today_cal.setTime(today);
			mydate_cal.setTime(mydate);
			
			long milisegundos = today_cal.getTimeInMillis() - mydate_cal.getTimeInMillis();
			// Counts whole days elapsed, rounded down. 47 hours give 1 and keep the result false;
			// 48 hours give 2 and make it true. Future dates give zero or less and also return
			// false.
			long dias = milisegundos/86400000L;
			
			if ((dias <= 1)) {
				dia = false;
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}

		
		return dia;
	}
	
	/**
	 * Receives Context and returns if phone has ability to call.
	 * Used mostly on tablets and non-phone devices like iPOD
	 * 
	 * @param context
	 * @return boolean if it has ability
	 */
	public static boolean hasPhoneAbility(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		 // Devices without a telephony radio report PHONE_TYPE_NONE and get false.
		 return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	public static boolean haveInternet(Context context) {
	    boolean result = false;
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        result = true;
	    } else {
	        result = false;
	    }

	    return result;
	}
	
	
	public static String calcularDistancia(double latitud, double longitud)
	{
		// Converts degree differences to meters at 60 nautical miles of 1852 m per degree, scaling
		// the east-west part by the cosine of the target latitude. It then takes the flat-plane
		// hypotenuse against LocationHandler's current position.
		double latitudDistancia = (latitud - LocationHandler.getLatitude()) * 60 * 1852;
		double longitudDistancia = (longitud - LocationHandler.getLongitude()) * Math.cos((3.14159 * latitud)/ 180) * 60 * 1852;
		double latitudPow = Math.pow(latitudDistancia,2);
		double longitudPow = Math.pow(longitudDistancia,2);
		double suma = latitudPow + longitudPow;
		distancia = Math.sqrt(suma); 

		// A NaN distance is replaced by 10000 m, which is reported as 10.0 with unit Km.
		if((""+distancia).equals("NaN"))  
		{
			distancia = 10000;
		}
		unidadDistancia = "Mts";
		double cadenaDistancia = distancia;
		total = Math.floor(100 * cadenaDistancia + 0.5) / 100;

		// Above 1000 m the value switches to kilometers. A latitude gap of 0.01 degrees gives
		// 1111.2 m, returned as '1.11' with unit Km. 850.456 m stays in meters as '850.46'.
		if (distancia > 1000) 
		{
			unidadDistancia =  "Km";
			cadenaDistancia = cadenaDistancia/1000;
		}
		else
		{
			unidadDistancia =  "Mts";
		}

		total = Math.floor(100 * cadenaDistancia + 0.5) / 100;
		return String.valueOf(total);
	}
	/**
	 * Holds the unit of the most recent calcularDistancia result; it is empty before the first
	 * call.
	 */
	public static String getUnidadDistancia() {
		return unidadDistancia;
	}
	
	public static boolean validarRut(String rut) {

        boolean validacion = false;
        // Accepts '12345678-5' or the same digits with the check digit attached at the end. Dots
        // are not stripped, so a dotted number fails to parse and returns false.
        String[] partes = rut.split("-");
        char[] dv;
        // sin guion, el último carácter es el dígito verificador
        if (partes.length == 1) {
            partes[0] = rut.substring(0, rut.length() - 1);
            dv = rut.substring(rut.length() - 1).toUpperCase().toCharArray();
        } else {
            dv = partes[1].toUpperCase().toCharArray();
        }

        int rutAux;
        try {
            rutAux = Integer.parseInt(partes[0]);
        } catch (java.lang.NumberFormatException e) {
            return validacion;
        }

        // Modulo 11 check with weights 9 down to 4, repeating from the rightmost digit. Starting s
        // at 1 makes s + 47 the character '0' plus s - 1, and an s of 0 maps to 'K'. For 11111111
        // the weighted sum is 56, so s ends at 57 mod 11 = 2, giving '1'.
        int m = 0, s = 1;
        for (; rutAux != 0; rutAux /= 10) {
            s = (s + rutAux % 10 * (9 - m++ % 6)) % 11;
        }
        System.out.println((char) (s != 0 ? s + 47 : 75));
        // Compared against the first character of the check digit part, which was uppercased so
        // that 'k' matches 'K'.
        validacion = dv[0] == (char) (s != 0 ? s + 47 : 75);
        return validacion;
    }

	public static boolean validarEmail(String email) {

		boolean validacion = false;
        
        String[] result = email.split("@");
        if (result.length >= 2) {
			String[] result2 = result[1].split("\\.");
			if (result2.length < 2) {
				Log.d("Validar email", "NOK");
			} else {
				Log.d("Validar email", "OK");
				validacion = true;
			}
		}
		return validacion;
	}
	
	public static void downloadImage(String filename, String file, String resourceUrl, Context context) {
		// filename is the full path used to look for an existing copy, while file is the bare name
		// opened in the app's private files directory. Both must point to the same file for the
		// cache check to work.
		File fi = new File(filename);
		
		// elimina si es de largo 0, para reemplazarla
		if (fi.exists() && fi.length() == 0l) {
			fi.delete();
		}
		
		// An existing non-empty file is kept as is, so a changed remote image is not fetched
		// again.
		if (!fi.exists()) {
			FileOutputStream out = null;
			try {
				out = context.openFileOutput(file, Context.MODE_PRIVATE);
				WebRequest.retrieveRequest(resourceUrl, out);
				
				Log.i("Common", "try download "+file+" with url: "+resourceUrl);
			} catch (FileNotFoundException e) {
				// silent
			} catch (Exception e) {
				// a broken download leaves no partial file, so the next call fetches it again
				context.deleteFile(file);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	
	public static int getMaincontentPx(ViewGroup container) {
		// Looks up the left bar from the root view. When it is absent, the full screen width is
		// returned; before layout, the bar's width reads as 0.
		View leftbar = container.getRootView().findViewById(R.id.left_bar);
		int leftbar_width;
		
		if (leftbar == null) {
			leftbar_width = 0;
		} else {
			leftbar_width = leftbar.getWidth();
		}
		
		return getWidth() - leftbar_width;
	}
	
	public static int getMaincontentPx(View leftbar) {
		int leftbar_width;
		
		if (leftbar == null) {
			leftbar_width = 0;
		} else {
			leftbar_width = leftbar.getWidth();
		}
		
		return getWidth() - leftbar_width;
	}

	public static void clearFacadeData() {
		// Clears the cached data held by the comunas, concesionarios, cupones, regiones and
		// servicios facades.
		ComunasFacade.clearData();
		ConcesionariosFacade.clearData();
		CuponesFacade.clearData();
		RegionesFacade.clearData();
		ServiciosFacade.clearData();
	}

	public static String formatRut(String _rut,
			String _dv) {
		System.out.println(_rut + " - " + _dv);

        String formatted_rut = "";

        // En este try-catch validamos que Rut sea un número y
        // no un String, en caso contrario, lanza una excepción y
        // el rut formateado queda vacío.
        try {
                String pattern = "#,###,###";
                DecimalFormat formatter = new DecimalFormat(pattern);


                // Long.parseLong rejects dots, spaces or a check digit in _rut, which leaves the
                // result empty. Otherwise '12345678' with 'k' becomes '12.345.678-K', with the
                // grouping commas replaced by dots.
                long rut_num = Long.parseLong(_rut);

                // Formateamos Rut y reemplazamos las comas con puntos
                formatted_rut = formatter.format(rut_num).replaceAll(",", ".") + "-" +_dv;
        } catch (Exception e) {}

		return formatted_rut.toUpperCase();
	}

}

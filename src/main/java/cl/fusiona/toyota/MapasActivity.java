/*
 * Shows a map in one of two modes chosen by the "howTo" extra: with value 2 it draws a driving
 * route from the user's stored position to one dealer, and otherwise it pins every dealer from the
 * local database. onCreate reads the extras, fills the dealer header and the coordinate fields,
 * and then starts one of two AsyncTasks. Each task creates its overlays in onPreExecute, fills
 * them in doInBackground and installs them on the map from the UI thread. In route mode DrawPath
 * fetches directions JSON, draws the decoded polyline and passes the step instructions to
 * RutaDescripcionActivity through static setters, and on extra-large tablets to an in-page list as
 * well.
 */
package cl.fusiona.toyota;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cl.fusiona.toyota.adapters.RutaListAdapter;
import cl.fusiona.toyota.database.ConcesionariosDBAdapter;
import cl.fusiona.toyota.location.LocationHandler;
import cl.fusiona.toyota.objects.Concesionario;
import cl.fusiona.toyota.overlay.MapRouteOverlay;
import cl.fusiona.toyota.overlay.SimpleItemizedOverlay;
import cl.fusiona.toyota.utilities.Analytics;
import cl.fusiona.toyota.utilities.Common;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MapasActivity extends MapActivity {

	private static final String TAG = "MapasActivityDeprecated";
	/**
	 * Dealer position in microdegrees (degrees times 1E6). In list mode it is overwritten for each
	 * dealer; in route mode it holds the one dealer that MapHowToFeed pins and routes to.
	 */
	private int concesionarioMapLatitud;
	private int concesionarioMapLongitud;
	private String idConcesionario;
	private Concesionario concesionario;
	private RelativeLayout concesionarioDetail;
	private RelativeLayout rutaDetail;
	private Button galeriaButton;
	private TextView concesionarioDetailTitle;
	private TextView concesionarioDetailDescription;
	private TextView concesionarioDetailDistance;
	private TextView concesionarioDetailDistanceUnit;
	private TextView nombreConcesionarioText;
	private List<Overlay> listOfOverlays;
	private MapView mapa;
	private MapController mController;
	private GeoPoint currentPosition;
	private GeoPoint concesionarioPosition;
	private String geoCodeResult;
	private SimpleItemizedOverlay itemizedOverlay;
	private SimpleItemizedOverlay itemizedOverlay2;
	private SimpleItemizedOverlay itemizedOverlayHowTo;
	private String howToString;
	private String howToStringNextDistance;
	private boolean isError;
	private LayoutInflater mInflater;
	private ListView mainList;
	private ProgressDialog dialog;
	private Vector<Concesionario> concesionariosList;
	private Vector<GeoPoint> concesionariosCoordList;
	/**
	 * Static, so it is shared by every instance of this activity; onCreate resets it to false so
	 * the route panel starts hidden.
	 */
	private static boolean statePressed;
	/**
	 * Filled by DrawPath, one entry per route step, and kept index-aligned with
	 * onRouteInstructionsNextDistance; createCompoundArray joins the two into
	 * onRouteInstructionsList.
	 */
	private Vector<String> onRouteInstructions;
	private Vector<String> onRouteInstructionsNextDistance;
	private Vector<String> onRouteInstructionsList;
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapa_layout);

		Bundle extras = getIntent().getExtras();

		// Stays null when the activity is started without extras, which skips the dealer lookup
		// below.
		idConcesionario = null;

		dialog = new ProgressDialog(MapasActivity.this);
		statePressed = false;

		concesionariosList = new Vector<Concesionario>();
		concesionariosCoordList = new Vector<GeoPoint>();
		onRouteInstructions = new Vector<String>();
		onRouteInstructionsNextDistance = new Vector<String>();
		onRouteInstructionsList = new Vector<String>();

		concesionarioDetail = (RelativeLayout) findViewById(R.id.concesionarioTitleLayout);
		galeriaButton = (Button) findViewById(R.id.galeriaButton);
		galeriaButton.setVisibility(View.GONE);
		
		// The route panel exists only in the extra-large tablet layout, so rutaDetail is assigned
		// only there; every later use is guarded by the same check.
		if (Common.isXTablet(getApplicationContext())) {
			rutaDetail = (RelativeLayout) findViewById(R.id.frameRutaMapa);
			rutaDetail.setVisibility(View.GONE);
		}

		concesionarioDetailTitle = (TextView) findViewById(R.id.concesionarioDireccionDetail);
		concesionarioDetailDescription = (TextView) findViewById(R.id.concesionarioComunaDetail);
		concesionarioDetailDistance = (TextView) findViewById(R.id.distanciaText);
		concesionarioDetailDistanceUnit = (TextView) findViewById(R.id.distanciaUnidad);
		nombreConcesionarioText = (TextView) findViewById(R.id.nombreConcesionariosText);

		if (extras != null) {
			
			idConcesionario = extras.getString("idConcesionario");
			// getInt returns 0 when the key is absent, so any start without "howTo" set to 2 falls
			// into the all-dealers mode.
			type = extras.getInt("howTo");
			
		} 

		if (idConcesionario != null) {

			concesionario = ConcesionariosDBAdapter.getConcesionario(getApplicationContext(), idConcesionario);

			try {

				// Parses decimal degrees into integer microdegrees, e.g. "-33.45" gives -33450000.
				// If parsing fails, the fields keep their previous values (0 on a fresh instance).
				concesionarioMapLatitud = (int) (Double.parseDouble(concesionario.getLatitudCoordenadas()) * 1E6);
				concesionarioMapLongitud = (int) (Double.parseDouble(concesionario.getLongitudCoordenadas()) * 1E6);

			} catch (NumberFormatException e) {

				Toast.makeText(getApplicationContext(), "No se ha podido determinar la posici\u00f3n del concesionario", Toast.LENGTH_SHORT).show();
			}

			concesionarioDetailTitle.setText(concesionario.getEmpresa());
			concesionarioDetailDescription.setText(concesionario.getDireccion() + ", " + concesionario.getCiudad());
			concesionarioDetailDistance.setText(concesionario.getDistancia());
			concesionarioDetailDistanceUnit.setText(concesionario.getUnidadDistancia());
		}

		// Phones are locked to portrait; tablets may rotate.
		if (!Common.isTablet(getApplicationContext())) {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mapa = (MapView) findViewById(R.id.mapView);
		mapa.setBuiltInZoomControls(true);
		
		// Neither map mode loads anything without a connection; only the toast is shown.
		if (Common.haveInternet(getApplicationContext())) {

			if (type == 2) {
				
				galeriaButton.setVisibility(View.VISIBLE);
				
				galeriaButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The tracked page path is built from the dealer's region and company
						// name.
						Analytics.getInstance().trackPage("/concesionarios/region/" + concesionario.getRegion() + "/" + concesionario.getEmpresa() + "/como_llegar/detalle_ruta");
						
						if (Common.isXTablet(getApplicationContext())) {
							
							// On extra-large tablets the button toggles the inline route panel
							// instead of opening a new screen.
							if (!statePressed) {
								
								rutaDetail.setVisibility(View.VISIBLE);
								statePressed = true;
								
							} else {
								
								rutaDetail.setVisibility(View.GONE);
								statePressed = false;	
							} 
							
						} else {
							
							// Phones open RutaDescripcionActivity, which reads the instruction
							// lists that DrawPath stored through its static setters.
							Intent intent = new Intent(getApplicationContext(), RutaDescripcionActivity.class);
							startActivity(intent);							
						}
					}
				});
				
				nombreConcesionarioText.setText(concesionario.getEmpresa());
				new MapHowToFeed().execute();
				
			} else {
				
				concesionarioDetail.setVisibility(View.GONE);

				concesionariosList = ConcesionariosDBAdapter.getList(getApplicationContext(), null, null);

				if (concesionariosList != null) {

					for (int i = 0; i < concesionariosList.size(); i++) {

						try {

							// Each dealer's coordinates are converted to microdegrees and
							// collected in concesionariosCoordList, which MapFeed reads by the
							// same index as concesionariosList.
							concesionarioMapLatitud = (int) (Double.parseDouble(concesionariosList.get(i).getLatitudCoordenadas()) * 1E6);
							concesionarioMapLongitud = (int) (Double.parseDouble(concesionariosList.get(i).getLongitudCoordenadas()) * 1E6);

							concesionariosCoordList.add(new GeoPoint(concesionarioMapLatitud, concesionarioMapLongitud));
							
						} catch (NumberFormatException e) {

							// The dealer is left off the map too, so each pin keeps its own dealer's
							// name and address.
							concesionariosList.remove(i--);
							Toast.makeText(getApplicationContext(), "No se ha podido determinar la ubicaci\u00f3n de los concesionarios", Toast.LENGTH_SHORT).show();
						}
					}

					// Started only after the loop, so both lists are complete and the same length
					// when the task reads them.
					new MapFeed().execute();

				} else {

					Toast.makeText(getApplicationContext(), "No se ha podido determinar la ubicaci\u00f3n de los concesionarios", Toast.LENGTH_SHORT).show();
				}
			}
			
		} else {

			Toast.makeText(getApplicationContext(), "No existe conexi\u00f3n a internet", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the all-dealers map: one start pin at the user's position, labelled with its geocoded
	 * address, and one standard pin per dealer, then zooms out over the user.
	 */
	private class MapFeed extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			dialog.setMessage("Cargando datos de mapa...");
			dialog.show();

			isError = false;

			// Created here on the UI thread because the pins need drawables and the MapView;
			// doInBackground only adds items to them.
			itemizedOverlay = new SimpleItemizedOverlay(getResources().getDrawable(R.drawable.start_pin), mapa);
			itemizedOverlay2 = new SimpleItemizedOverlay(getResources().getDrawable(R.drawable.standard_pin), mapa);
		}

		@Override
		protected Void doInBackground(Void... params) {

			mController = mapa.getController();
			listOfOverlays = mapa.getOverlays();

			// Uses the last position kept by LocationHandler, already in microdegrees.
			currentPosition = new GeoPoint(LocationHandler.getMapLatitude(), LocationHandler.getMapLongitude());

			try {

				// If geocoding throws, geoCodeResult keeps whatever value it had before (null on a
				// fresh instance), and the pin gets the empty label below.
				geoCodeResult = pointToAddress(currentPosition);

			} catch (Exception e) {

				e.printStackTrace();
			}

			if (geoCodeResult != null) {

				OverlayItem overlayItem = new OverlayItem(currentPosition, geoCodeResult, null);

				itemizedOverlay.addOverlay(overlayItem);

			} else {

				OverlayItem overlayItem = new OverlayItem(currentPosition, "", "");

				itemizedOverlay.addOverlay(overlayItem);
			}

			if (concesionariosList != null) {

				// Bounded by the coordinate list; the removal in onCreate keeps it the same size
				// as concesionariosList, so index i refers to the same dealer in both.
				for (int i = 0; i < concesionariosCoordList.size(); i++) {

					OverlayItem overlayItem3 = new OverlayItem(concesionariosCoordList.get(i), concesionariosList.get(i).getEmpresa(), concesionariosList.get(i).getDireccion());

					itemizedOverlay2.addOverlay(overlayItem3);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {

			// The map's overlay list is changed here, on the UI thread, where the map draws it.
			// Removes the pins from an earlier run before adding the new ones.
			listOfOverlays.clear();
			listOfOverlays.add(itemizedOverlay);

			if (concesionariosList != null) {

				listOfOverlays.add(itemizedOverlay2);
			}

			// Zoom level 4 is a wide view, so pins spread far from the user can be seen.
			mController.animateTo(currentPosition);
			mController.setZoom(4);

			mapa.invalidate();

			dialog.dismiss();

			if (isError) {

				Toast.makeText(getApplicationContext(), "No se ha podido determinar la ruta destino", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds the route map: a start pin for the user, an end pin for the selected dealer, the
	 * route polyline and one marker per step, then zooms in on the user.
	 */
	private class MapHowToFeed extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			dialog.setMessage("Cargando datos de mapa...");
			dialog.show();

			isError = false;

			itemizedOverlay = new SimpleItemizedOverlay(getResources().getDrawable(R.drawable.start_pin), mapa);
			itemizedOverlay2 = new SimpleItemizedOverlay(getResources().getDrawable(R.drawable.end_pin), mapa);
		}

		@Override
		protected Void doInBackground(Void... params) {

			mController = mapa.getController();
			listOfOverlays = mapa.getOverlays();

			// Same start-point handling as MapFeed: microdegrees from LocationHandler, labelled
			// with the geocoded address when one is available.
			currentPosition = new GeoPoint(LocationHandler.getMapLatitude(), LocationHandler.getMapLongitude());

			try {

				geoCodeResult = pointToAddress(currentPosition);

			} catch (Exception e) {

				e.printStackTrace();
			}

			if (geoCodeResult != null) {

				OverlayItem overlayItem = new OverlayItem(currentPosition, geoCodeResult, null);

				itemizedOverlay.addOverlay(overlayItem);

			} else {

				OverlayItem overlayItem = new OverlayItem(currentPosition, "", "");

				itemizedOverlay.addOverlay(overlayItem);
			}

			if (concesionario != null) {

				// Built from the fields that onCreate parsed; DrawPath uses it as the route
				// destination.
				concesionarioPosition = new GeoPoint(concesionarioMapLatitud, concesionarioMapLongitud);

				OverlayItem overlayItem3 = new OverlayItem(concesionarioPosition, concesionario.getEmpresa(), concesionario.getDireccion());

				itemizedOverlay2.addOverlay(overlayItem3);
			}

			// Clearing has to come before DrawPath, which appends the route segments and step
			// markers to the same overlay list. Clearing afterwards would remove the route. The
			// map's overlays change only on the UI thread, in the order these are posted.
			runOnUiThread(new Runnable() {
				public void run() {

					listOfOverlays.clear();
					listOfOverlays.add(itemizedOverlay);

					if (concesionario != null) {

						listOfOverlays.add(itemizedOverlay2);
					}
				}
			});

			if (concesionario != null) {
				
				try {

					// Runs the blocking network request on this background thread. IOException or
					// JSONException only sets isError, so the pins stay on the map and
					// onPostExecute shows the route toast.
					DrawPath(currentPosition, concesionarioPosition, Color.RED, mapa);

				} catch (IOException e) {

					e.printStackTrace();
					isError = true;
				}  catch (JSONException e) {

					e.printStackTrace();
					isError = true;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {

			// Zoom 17 is street level, centred on the user at the start of the route.
			mController.animateTo(currentPosition);
			mController.setZoom(17);

			mapa.invalidate();

			dialog.dismiss();

			if (isError) {

				Toast.makeText(getApplicationContext(), "No se ha podido determinar la ruta destino", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Requests directions between src and dest, draws the first route's overview polyline as
	 * segments in the given colour, and adds a marker for each step of the first leg. Failures
	 * that do not throw set isError instead.
	 */
	private void DrawPath(GeoPoint src, GeoPoint dest, int color, MapView mMapView01) throws IOException, JSONException {

		String url = getString(R.string.directionsUrl);
		// Coordinates go back to decimal degrees for the query, e.g. latitude -33450000 becomes
		// "-33.45", giving "origin=-33.45,-70.66".
		String origin = "origin=" + Double.toString(src.getLatitudeE6() / 1.0E6) + "," + Double.toString(src.getLongitudeE6() / 1.0E6);
		String destination = "destination=" + Double.toString(dest.getLatitudeE6() / 1.0E6) + "," + Double.toString(dest.getLongitudeE6() / 1.0E6);
		String tail = "waypoints=optimize:true&language=es&mode=driving&sensor=false";
		
		// The directionsUrl string resource is expected to end where the first query parameter can
		// follow directly.
		String final_url = url + origin + "&" + destination + "&" + tail;
		
		
		// Created before the request so that the step loop can add markers to it; it is put on the
		// map only after every step has been handled.
		itemizedOverlayHowTo = new SimpleItemizedOverlay(getResources().getDrawable(R.drawable.unselected_ball), mMapView01);
		
		if (Common.haveInternet(getApplicationContext())) {
		
			URL myurl = new URL(final_url);
			BufferedReader in = new BufferedReader(new InputStreamReader(myurl.openStream()));
			StringBuffer json = new StringBuffer();
			String str;
			
			try {
				// Lines are joined without separators, which JSON parsing does not need.
				while ((str = in.readLine()) != null) {
				
					json.append(str);
				}
			} finally {
				in.close();
			}
			
			JSONObject main_json = (JSONObject) new JSONTokener(json.toString()).nextValue();
			
			if (main_json.getString("status").equals("OK")) {
				
				// Only the first route and its first leg are used, so any alternative routes or
				// legs are ignored.
				JSONObject routes_json = main_json.getJSONArray("routes").getJSONObject(0);
				JSONObject legs = routes_json.getJSONArray("legs").getJSONObject(0);
				JSONObject overview_polyline = routes_json.getJSONObject("overview_polyline");
				JSONArray steps = legs.getJSONArray("steps");
				
				Vector<GeoPoint> points = decodePoly(overview_polyline.getString("points"));
				
				if (points.size() > 0) {
					
					// Overlay lists are changed on the UI thread. n decoded points give n-1
					// segments, each joining a point to the next one with width 2.
					runOnUiThread(new Runnable() {
						public void run() {

							GeoPoint startGP = points.get(0);
							GeoPoint gp1;
							GeoPoint gp2 = startGP;
							
							for (int i = 1; i < points.size(); i++) {
								
								gp1 = gp2;
								gp2 = points.get(i);
								
								mMapView01.getOverlays().add(new MapRouteOverlay(gp1, gp2, 2, color));
							}
						}
					});
					
					for (int i = 0; i < steps.length(); i++) {
						
						// Entity and line-break markup in the distance text is replaced with plain
						// spaces before it is shown.
						howToStringNextDistance = steps.getJSONObject(i).getJSONObject("distance").getString("text");
						
						howToStringNextDistance = howToStringNextDistance.replace("&#160;", " ");
						howToStringNextDistance = howToStringNextDistance.replace("<br/>", " ");
						onRouteInstructionsNextDistance.add(howToStringNextDistance);
						
						howToString = steps.getJSONObject(i).getString("html_instructions");
						
						// Bold tags become spaces and the small-font div wrapper is removed,
						// leaving readable instruction text that may contain extra spaces.
						howToString = howToString.replace("<b>", " ");
						howToString = howToString.replace("</b>", " ");
						
						howToString = howToString.replace("<div style=\"font-size:0.9em\">", "");
						howToString = howToString.replace("</div>", "");
						// The instruction and its distance are both added before the try, so a
						// step whose position fails to parse still keeps the two lists
						// index-aligned; only its map marker is skipped.
						onRouteInstructions.add(howToString);

						try {
							
							double latitude = Double.parseDouble(steps.getJSONObject(i).getJSONObject("start_location").getString("lat"));
							double longitude = Double.parseDouble(steps.getJSONObject(i).getJSONObject("start_location").getString("lng"));
							
							// Decimal degrees become microdegrees for GeoPoint, e.g. 1.5 gives
							// 1500000.
							GeoPoint howToPosition = new GeoPoint((int) (1000000 * latitude), (int) (1000000 * longitude));
						
							OverlayItem overlayItemHowto = new OverlayItem(howToPosition, howToString, howToStringNextDistance);
							
							itemizedOverlayHowTo.addOverlay(overlayItemHowto);
							
							Log.d(TAG, "Overlay saved");
							
						} catch (NumberFormatException e) {

							e.printStackTrace();
							
							isError = true;
						}
					}
					
					RutaDescripcionActivity.setOnRouteInstructions(onRouteInstructions);
					RutaDescripcionActivity.setOnRouteInstructionsNextDistance(onRouteInstructionsNextDistance);
					
					// Posted after the segment runnable, so the step markers come after the route
					// segments in the overlay list. The in-page list is built only on extra-large
					// tablets, the one layout that has it.
					runOnUiThread(new Runnable() {
						public void run() {

							if (Common.isXTablet(getApplicationContext())) {
								
								createCompoundArray();
							}
							
							mMapView01.getOverlays().add(itemizedOverlayHowTo);
						}
					});
				}
				
			} else if (main_json.getString("status").equals("ZERO_RESULTS")) {
				
				// ZERO_RESULTS and any other non-OK status draw nothing and only set isError for
				// the toast.
				Common.logger(getClass().getSimpleName(), "No se encontraron rutas.");
				
				isError = true;
				
			} else {

				Common.logger(getClass().getSimpleName(), "Problemas con el JSON");				
				
				isError = true;
			}

		} else {
			
			isError = true;
		}
	}

	private String pointToAddress(GeoPoint point) throws Exception {

		// GeoPoint stores microdegrees, while Geocoder takes decimal degrees.
		double LATITUDE = point.getLatitudeE6() / 1.0E6;
		double LONGITUDE = point.getLongitudeE6() / 1.0E6;

		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		// Asks for at most one address for the point.
		List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);

		if (addresses != null) {

			Address returnedAddress = addresses.get(0);
			StringBuilder strReturnedAddress = new StringBuilder();

			// Joins every address line with ", " and ends with the country name, e.g. lines "Av X
			// 123" and "Santiago" with country "Chile" give "Av X 123, Santiago, Chile". Returns
			// null when the geocoder returns no list.
			for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {

				strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(", ");
			}

			strReturnedAddress.append(returnedAddress.getCountryName());

			return strReturnedAddress.toString();
		}

		return null;
	}
	
	/**
	 * Pairs each instruction with its distance as "instruction-distance", up to the length of the
	 * shorter list, then shows the result in the route ListView. Entries are appended to
	 * onRouteInstructionsList, and DrawPath calls this on the UI thread once per route.
	 */
	private void createCompoundArray() {
		
		if (onRouteInstructions != null && onRouteInstructionsNextDistance != null) {
			
			if (onRouteInstructions.size() == onRouteInstructionsNextDistance.size()) {
				
				for (int i = 0; i < onRouteInstructions.size(); i++) {
					
					onRouteInstructionsList.add(onRouteInstructions.get(i) + "-" + onRouteInstructionsNextDistance.get(i));
				}
				
			} else if (onRouteInstructions.size() > onRouteInstructionsNextDistance.size()) {
				
				for (int i = 0; i < onRouteInstructionsNextDistance.size(); i++) {
					
					onRouteInstructionsList.add(onRouteInstructions.get(i) + "-" + onRouteInstructionsNextDistance.get(i));
				}	
				
			} else if (onRouteInstructions.size() < onRouteInstructionsNextDistance.size()) {
				
				for (int i = 0; i < onRouteInstructions.size(); i++) {
					
					onRouteInstructionsList.add(onRouteInstructions.get(i) + "-" + onRouteInstructionsNextDistance.get(i));
				}	
			
			}

			createMenuList();
		}
	}
	
	/**
	 * Binds onRouteInstructionsList to the rutaListView in the tablet route panel through
	 * RutaListAdapter, which inflates each row with mInflater.
	 */
	private void createMenuList() {
		
		//populate the list
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mainList = (ListView) findViewById(R.id.rutaListView);
		
		if (onRouteInstructionsList != null) {
			
			RutaListAdapter adapter = new RutaListAdapter(
	                getApplicationContext(), R.id.rutaListItem, R.id.itemText, onRouteInstructionsList, mInflater);
			
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				}
			};
			
			mainList.setOnItemClickListener(listener);
			mainList.setAdapter(adapter);
			
			
		} else {
			
			mainList.setAdapter(null);
		}
	}
	
	/**
	 * Decodes an encoded polyline. Each coordinate is a run of 5-bit chunks taken from (char -
	 * 63); a chunk of 0x20 or more means another chunk follows. The lowest bit of the result gives
	 * the sign, and each value is a delta from the previous point.
	 */
	private Vector<GeoPoint> decodePoly(String encoded) {

		Vector<GeoPoint> poly = new Vector<GeoPoint>();
	
		int index = 0;
		int len = encoded.length();
		int lat = 0;
		int lng = 0;
	
		while (index < len) {
	
			int b;
			int shift = 0;
			int result = 0;
	
			do {
	
				// E.g. 'A' (65) gives 2: no continuation bit, so the result is 2; it is even, so
				// the delta is +1. '@' (64) gives 1, which is odd, so the delta is ~0 = -1.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
	
			// A set low bit marks a negative value, stored as the inverted bits of the value
			// shifted right by one; otherwise the shifted value is used directly.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lat += dlat;
	
			shift = 0;
			result = 0;
	
			do {
	
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
	
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;
	
			// Accumulated values are in units of 1E-5 degrees and are scaled to GeoPoint's
			// microdegrees, so a total of 1 becomes 10 microdegrees.
			GeoPoint p = new GeoPoint((int) (((double) lat / 1.0E5) * 1E6), (int) (((double) lng / 1.0E5) * 1E6));
			poly.add(p);
		}
		
		return poly;
	}

	@Override
	protected boolean isRouteDisplayed() {

		return false;
	}
}

/*
 * Home screen that builds a menu list and a promotional image gallery, then keeps Concesionarios,
 * Comunas, Regiones and Servicios data in the static facades up to date. The menu entries and
 * their click handling depend on whether Common.isXTablet reports a tablet, and the gallery view
 * depends on device type and orientation. On start it either runs three chained AsyncTasks
 * (GalleryFeed, DateFeed, ServiceFeed) or reads the four lists straight from the local database
 * tables. The static fields newDate and oldDate carry the server date from DateFeed to
 * ServiceFeed, which decides from them whether to download again and stores the new date under
 * "date" in the "date_modif" preferences.
 */
package cl.fusiona.toyota;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import cl.fusiona.toyota.adapters.GalleryUIAdapter;
import cl.fusiona.toyota.adapters.HomeListAdapter;
import cl.fusiona.toyota.adapters.TabletHomeListAdapter;
import cl.fusiona.toyota.custom.AppActivity;
import cl.fusiona.toyota.database.ComunasDBAdapter;
import cl.fusiona.toyota.database.ConcesionariosDBAdapter;
import cl.fusiona.toyota.database.RegionesDBAdapter;
import cl.fusiona.toyota.database.ServiciosDBAdapter;
import cl.fusiona.toyota.facade.ComunasFacade;
import cl.fusiona.toyota.facade.ConcesionariosFacade;
import cl.fusiona.toyota.facade.GalleryImagesInfoFacade;
import cl.fusiona.toyota.facade.LoadObserver;
import cl.fusiona.toyota.facade.RegionesFacade;
import cl.fusiona.toyota.facade.ServiciosFacade;
import cl.fusiona.toyota.serviceprovider.ConcesionariosService;
import cl.fusiona.toyota.serviceprovider.GalleryServiceProvider;
import cl.fusiona.toyota.serviceprovider.GetFechaModificacionService;
import cl.fusiona.toyota.serviceprovider.ServiciosService;
import cl.fusiona.toyota.utilities.Common;
import cl.fusiona.toyota.utilities.Sorter;

import java.util.HashMap;
import java.util.Vector;

public class MainActivity extends AppActivity {
	private ListView galleryList;
	private ListView homeList;
	/**
	 * Number of dots dibujarPuntos draws; any selection at or past this count lights the last dot.
	 */
	private static final int NUMERO_PUNTOS = 3;
	/**
	 * Gap in pixels between dots; the combined bitmap adds exactly two gaps, which fits the three
	 * dots with nothing to spare.
	 */
	private static final int MARGEN_PUNTOS = 12;
	private static final String PREFS_NAME = "date_modif";
	private LayoutInflater mInflater;
	/**
	 * Rebuilt on each onCreate; the index of each title must match the case numbers in the click
	 * listeners of createMenuList, where the tablet list is shifted by one because "Inicio" comes
	 * first.
	 */
	private static Vector<String> menuTitles;
	/**
	 * Starts as "0", which ServiceFeed never accepts as a match, so a download is forced unless
	 * DateFeed has replaced it; DateFeed may also set it to null.
	 */
	private static String newDate = "0";
	private static String oldDate;
	/**
	 * Entries parsed from the gallery XML; each map is read for the "telefonoImage" and
	 * "tabletImage" keys.
	 */
	private Vector<HashMap<String, String>> galleryHashMapVector;
	/**
	 * Local file paths of the downloaded images, appended only in GalleryFeed.doInBackground and
	 * then saved to shared preferences.
	 */
	private Vector<String> galleryResources;

	/**
	 * Created with the activity on the main thread, so the runnables posted by the gallery
	 * selection listener run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		galleryHashMapVector = new Vector<HashMap<String, String>>();
		menuTitles = new Vector<String>();
		galleryResources = new Vector<String>();

		// Phones are locked to portrait; tablets may rotate, which is why the tablet branches in
		// createMenuList and GalleryFeed check orientation.
		if (!Common.isXTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			menuTitles.add("Concesionarios");
			menuTitles.add("Cuponeras");
			menuTitles.add("Lector QR");
			menuTitles.add("Registro");
		} else {
			menuTitles.add("Inicio");
			menuTitles.add("Concesionarios");
			menuTitles.add("Cuponeras");
			menuTitles.add("Lector QR");
			menuTitles.add("Registro");
		}

		// se borran los datos respaldados de una posible anterior ejecucion

		Common.clearFacadeData();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Common.setMetrics(dm);

		// Must run after menuTitles is filled, since the adapters are built on that vector.
		createMenuList();

		// oldDate is "" until a refresh has completed once.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		oldDate = settings.getString("date", "");
	}

	@Override
	public void onStart() {
		super.onStart();

		// This starts the load chain GalleryFeed, then DateFeed, then ServiceFeed. Each one is
		// launched from the previous onPostExecute and only while there is connectivity and the
		// screen is not destroyed. Once ServiceFeed succeeds, LoadObserver marks the data as
		// loaded, and later starts read the local database instead.
		if (Common.haveInternet(getApplicationContext())
				&& !LoadObserver.wasLoadedData())
			// se carga la galeria de imagenes
			new GalleryFeed().execute();
		else {

			// Offline or already loaded: the facades get the same four database reads
			// ServiceFeed.onPostExecute performs after a successful refresh, with the
			// Concesionarios list passed through Sorter.ordenar.
			ConcesionariosFacade.setArrayConcesionarios(Sorter
					.ordenar(ConcesionariosDBAdapter.getList(
							getApplicationContext(), null, null)));
			ComunasFacade.setArrayComunas(ComunasDBAdapter.getList(
					getApplicationContext(), null, null));
			RegionesFacade.setArrayRegiones(RegionesDBAdapter.getList(
					getApplicationContext(), null, null));
			ServiciosFacade.setArrayServicios(ServiciosDBAdapter.getList(
					getApplicationContext(), null, null));
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Sets the adapter and click listener on the home menu and, when gallery paths are stored in
	 * shared preferences, fills the gallery view; if none are stored, it only logs and leaves the
	 * gallery without an adapter.
	 */
	private void createMenuList() {
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		homeList = (ListView) findViewById(R.id.homeMenuListView);
		TabletHomeListAdapter<String> lA = null;
		HomeListAdapter<String> hA = null;
		OnItemClickListener itemListener = null;

		// si la aplicacion es para smartphone
		if (!Common.isXTablet(getApplicationContext())) {

			// Phones always use the horizontal Gallery with dots, whatever the orientation, since
			// they are locked to portrait.
			if (GalleryImagesInfoFacade
					.getGallerUrlDataFromSharedPreferences(getApplicationContext()) != null) {
				configurarGalleriaPromocion(GalleryImagesInfoFacade
						.getGallerUrlDataFromSharedPreferences(getApplicationContext()));
				Log.d("MainActivity", "images loaded from shared preferences uri");
			}else{
				Log.d("MainActivity", "images loaded from local resources");
			}

			hA = new HomeListAdapter<String>(getApplicationContext(),
					R.id.homeMenuListItem, R.id.itemText, menuTitles, mInflater);

			itemListener = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = null;

					// Cases 0 to 3 follow the four phone titles in order; any other position also
					// opens ConcesionariosActivity.
					switch (position) {
					case 0:
						i = new Intent(MainActivity.this.getApplicationContext(),
								ConcesionariosActivity.class);
						break;
					case 1:
						i = new Intent(MainActivity.this.getApplicationContext(),
								CuponerasActivity.class);
						break;
					case 2:
						i = new Intent(MainActivity.this.getApplicationContext(),
								QrReaderActivity.class);
						break;
					case 3:
						i = new Intent(MainActivity.this.getApplicationContext(),
								RegistroActivity.class);
						break;
					default:
						i = new Intent(MainActivity.this.getApplicationContext(),
								ConcesionariosActivity.class);
						break;
					}
					// On phones this activity is not finished, so back from the opened screen
					// returns here.
					startActivity(i);
				}
			};
			homeList.setOnItemClickListener(itemListener);
			homeList.setAdapter(hA);
		} else {

			// Tablet landscape uses the horizontal Gallery and tablet portrait uses the vertical
			// ListView, the same choice GalleryFeed.onPostExecute makes.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				if (GalleryImagesInfoFacade
						.getGallerUrlDataFromSharedPreferences(getApplicationContext()) != null) {
					configurarGalleriaPromocion(GalleryImagesInfoFacade
							.getGallerUrlDataFromSharedPreferences(getApplicationContext()));
					Log.d("MainActivity", "images loaded from shared preferences uri");
				}else{
					Log.d("MainActivity", "images loaded from local resources");
				}
			} else {
				if (GalleryImagesInfoFacade
						.getGallerUrlDataFromSharedPreferences(getApplicationContext()) != null) {
					configurarListGaleria(GalleryImagesInfoFacade
							.getGallerUrlDataFromSharedPreferences(getApplicationContext()));
					Log.d("MainActivity", "images loaded from shared preferences uri");
				}else{
					Log.d("MainActivity", "images loaded from local resources");
				}

			}

			lA = new TabletHomeListAdapter<String>(getApplicationContext(),
					R.id.homeMenuListItem, R.id.itemText, menuTitles,
					mInflater, 0);

			itemListener = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {

					Intent i = null;

					// Position 0 is "Inicio", this screen, so it does nothing; every other
					// position opens its screen and finishes this activity, so back from there
					// does not return here.
					switch (position) {
					case 0:
						break;
					case 1:
						i = new Intent(MainActivity.this.getApplicationContext(),
								ConcesionariosActivity.class);
						startActivity(i);
						MainActivity.this.finish();
						break;
					case 2:
						i = new Intent(MainActivity.this.getApplicationContext(),
								CuponerasActivity.class);
						startActivity(i);
						MainActivity.this.finish();
						break;
					case 3:
						i = new Intent(MainActivity.this.getApplicationContext(),
								QrReaderActivity.class);
						startActivity(i);
						MainActivity.this.finish();
						break;
					case 4:
						i = new Intent(MainActivity.this.getApplicationContext(),
								RegistroActivity.class);
						startActivity(i);
						MainActivity.this.finish();
						break;
					default:
						i = new Intent(MainActivity.this.getApplicationContext(),
								ConcesionariosActivity.class);
						startActivity(i);
						MainActivity.this.finish();
					}
				}
			};

			homeList.setOnItemClickListener(itemListener);
			homeList.setAdapter(lA);

		}
	}

	/**
	 * Tablet portrait gallery: tapping a row opens ImagePreViewActivity with that row's stored
	 * path as "imgUrl", taking the row position as an index into resources.
	 */
	private void configurarListGaleria(final Vector<String> resources) {
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		galleryList = (ListView) findViewById(R.id.galleryListView);

		galleryList.setAdapter(new GalleryUIAdapter(this, resources));

		galleryList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent previewImage = new Intent(
						MainActivity.this.getApplicationContext(),
						ImagePreViewActivity.class);

				previewImage.putExtra("imgUrl", resources.get(position));

				startActivity(previewImage);

			}

		});
	}

	/**
	 * Shows the horizontal gallery; a tap opens the preview the same way configurarListGaleria
	 * does, and each selection change redraws the dot indicator.
	 */
	private void configurarGalleriaPromocion(final Vector<String> resources) {

		Gallery bigGallery = (Gallery) findViewById(R.id.bigGallery);

		bigGallery.setAdapter(new GalleryUIAdapter(this, resources));

		bigGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent previewImage = new Intent(
						MainActivity.this.getApplicationContext(),
						ImagePreViewActivity.class);

				previewImage.putExtra("imgUrl", resources.get(position));

				startActivity(previewImage);
			}
		});

		bigGallery
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View selectedView,
							final int position, long id) {
						// Each selection posts its own redraw 100 ms later through mHandler, using
						// the position captured at that moment; the view is looked up again when
						// the runnable runs.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								View view = findViewById(R.id.homeGalleryLayout);
								dibujarPuntos(view, position);
							}
						}, 100);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * Builds one bitmap holding all the dots side by side and sets it on the botonSlide image
	 * inside the given layout.
	 */
	private void dibujarPuntos(View view, int selected) {

		// Only the top end is clamped: selecting item 5 with three dots lights dot 2, the last; a
		// negative index matches no dot and lights none.
		selected = selected >= NUMERO_PUNTOS ? NUMERO_PUNTOS - 1 : selected;

		Resources res = view.getResources();
		Bitmap bitmap_on = BitmapFactory.decodeResource(res,
				R.drawable.selected_ball);
		Bitmap bitmap_off = BitmapFactory.decodeResource(res,
				R.drawable.unselected_ball);

		// Width is three dot widths plus two gaps; with a 20 px dot that is 20*3 + 12*2 = 84 px,
		// and the loop below draws at x = 0, 32 and 64, so the last dot ends exactly at 84. The
		// height is taken from the selected-dot bitmap.
		Bitmap combo = Bitmap
				.createBitmap((bitmap_on.getWidth() * NUMERO_PUNTOS)
						+ (MARGEN_PUNTOS * 2), bitmap_on.getHeight(),
						Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(combo);

		for (int i = 0; i < NUMERO_PUNTOS; i++) {
			if (i == selected)
				canvas.drawBitmap(bitmap_on,
						(bitmap_on.getWidth() + MARGEN_PUNTOS) * i, 0, null);
			else {
				canvas.drawBitmap(bitmap_off,
						(bitmap_on.getWidth() + MARGEN_PUNTOS) * i, 0, null);
			}
		}

		ImageView botonSlide = (ImageView) view.findViewById(R.id.botonSlide);
		botonSlide.setImageBitmap(combo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On phones, and for every other key, handling falls through to the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only tablets ask for confirmation; there the key is consumed and the dialog
			// decides.
			if (Common.isXTablet(getApplicationContext())) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this)
						.setTitle("Información")
						.setMessage("¿Desea salir de la aplicación?")
						.setNegativeButton(android.R.string.no, null)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										MainActivity.this.finish();
									}
								})
						.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
				// Returning true consumes the key, so the activity closes only through the
				// dialog's Yes button; No or cancelling just closes the dialog.
				dialog.create().show();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches the server's last modification date into newDate, then starts ServiceFeed if the
	 * device is still online and the screen not destroyed.
	 */
	private class DateFeed extends AsyncTask<Void, Void, Void> {
		private ProgressDialog fechaProgressDialog;

		@Override
		protected void onPreExecute() {
			fechaProgressDialog = new ProgressDialog(MainActivity.this);
			fechaProgressDialog.setMessage("Verificando actualizaciones...");
			fechaProgressDialog.setCanceledOnTouchOutside(false);
			fechaProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The service's context is set statically before the instance is built, and the answer
			// is read afterwards through the static getResponse, so the call and the read must
			// stay in this order.
			GetFechaModificacionService
					.setContext(getApplicationContext());
			GetFechaModificacionService myServices = new GetFechaModificacionService();
			myServices.getFechaModificacion(
					"",
					getApplicationContext().getResources().getString(
							R.string.getFechaModificacionAction));
			// Can be null; ServiceFeed checks for that and reports a communication problem.
			newDate = GetFechaModificacionService.getResponse();

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			// A screen destroyed meanwhile (rotated) has no window left to dismiss or show in;
			// the new screen runs its own load.
			if (!isDestroyed())
				fechaProgressDialog.dismiss();
			if (Common.haveInternet(getApplicationContext()) && !isDestroyed())
				new ServiceFeed().execute();
		}

	}

	/**
	 * First link of the load chain: downloads gallery images when
	 * GalleryImagesInfoFacade.areEqualDate says the stored date differs from the current one,
	 * stores the paths, shows the gallery, and then starts DateFeed.
	 */
	private class GalleryFeed extends AsyncTask<Void, Void, Void> {
		private ProgressDialog galleryProgressDialog;

		@Override
		protected void onPreExecute() {
			galleryProgressDialog = new ProgressDialog(MainActivity.this);
			galleryProgressDialog.setMessage("Verificando actualizaciones...");
			galleryProgressDialog.setCanceledOnTouchOutside(false);
			
			// The dialog cannot be dismissed by touching outside but can still be cancelled with
			// back; cancelling interrupts the task and finishes the activity, and a cancelled
			// AsyncTask does not run onPostExecute, so DateFeed is never started.
			galleryProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					GalleryFeed.this.cancel(true);
					MainActivity.this.finish();					
				}
			});
			
			if(!isFinishing()){
				galleryProgressDialog.show();
			}
					
		}

		@Override
		protected Void doInBackground(Void... params) {
			Resources resources = getApplicationContext().getResources();
			String gallery_prefix = resources
					.getString(R.string.galleryThumb);
			String local_path = resources.getString(R.string.imageLocalPath);

			// The XML address comes from a string resource; a null result skips the download block
			// below, leaving any paths already saved in shared preferences in use.
			galleryHashMapVector = GalleryServiceProvider
					.parseGalleryXml(resources.getString(R.string.galleryUrl));

			if (!GalleryImagesInfoFacade.areEqualDate(
					getApplicationContext(),
					GalleryImagesInfoFacade.getCurrentDate())
					&& galleryHashMapVector != null) {

				// For entry 0 both files, gallery_prefix + "phone_0" and gallery_prefix +
				// "tablet_0" under local_path, are downloaded, but only the one matching the
				// device is added to galleryResources.
				for (int i = 0; i < galleryHashMapVector.size(); i++) {
					Common.downloadImage(local_path + "/" + gallery_prefix
							+ "phone_" + i, gallery_prefix + "phone_" + i,
							galleryHashMapVector.get(i).get("telefonoImage"),
							getApplicationContext());
					Common.downloadImage(local_path + "/" + gallery_prefix
							+ "tablet_" + i, gallery_prefix + "tablet_" + i,
							galleryHashMapVector.get(i).get("tabletImage"),
							getApplicationContext());
					if (!Common
							.isXTablet(getApplicationContext())) {
						galleryResources.add(local_path + "/"
								+ gallery_prefix + "phone_" + i);
					} else {

						galleryResources.add(local_path + "/"
								+ gallery_prefix + "tablet_" + i);
					}

				}

				// Shared preferences are where onPostExecute here and createMenuList on later
				// starts read the gallery paths back.
				GalleryImagesInfoFacade.setGalleryUrlsSharedPreferences(
						getApplicationContext(), galleryResources);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			
			// Picks the same view as createMenuList, so images fetched on this start replace
			// whatever was shown from earlier stored paths.
			if (GalleryImagesInfoFacade
					.getGallerUrlDataFromSharedPreferences(getApplicationContext()) != null) {

				if (!Common.isXTablet(getApplicationContext())) {
					configurarGalleriaPromocion(GalleryImagesInfoFacade
							.getGallerUrlDataFromSharedPreferences(getApplicationContext()));
				} else {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						configurarGalleriaPromocion(GalleryImagesInfoFacade
								.getGallerUrlDataFromSharedPreferences(getApplicationContext()));
					} else {
						configurarListGaleria(GalleryImagesInfoFacade
								.getGallerUrlDataFromSharedPreferences(getApplicationContext()));

					}
				}

			}
			
			// Dismiss only while the dialog is still up and the activity is neither finishing
			// nor destroyed (rotated); a destroyed one's new screen runs its own load.
			if(galleryProgressDialog.isShowing() && !isFinishing() && !isDestroyed()){
				galleryProgressDialog.dismiss();
			}
			
			if (Common.haveInternet(getApplicationContext()) && !isDestroyed())
				new DateFeed().execute();

		}
	}

	/**
	 * Clase que obtiene la información de los servicios
	 * 
	 */
	private class ServiceFeed extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Created in onPreExecute; onPostExecute dismisses it only while the activity exists.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("Cargando datos...");
			progressDialog.setCanceledOnTouchOutside(false);
			// Cancelling finishes the activity; because a cancelled task skips onPostExecute,
			// LoadObserver is not set and the next start tries again.
			progressDialog.setOnCancelListener(cancelProgress);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (newDate == null) {
				Log.d("MainActivity", "Se cae en servicefeed");
				return false;
			}
			// Worked cases: oldDate "20" with newDate "20" returns true without downloading;
			// newDate "0" always downloads; the first run has oldDate "", which never equals a
			// non-empty date. The comparison ignores case.
			if (newDate.equalsIgnoreCase(oldDate) && !newDate.equals("0")) {
				if (newDate != null)
					return true;
				else {
					Log.d("MainActivity", "Se cae en servicefeed");
					return false;
				}
			} else {
				// Each facade is cleared right before its download, so the Concesionarios and
				// Servicios lists saved below hold only this run's results; Comunas and Regiones
				// are saved from whatever their facades hold at this point.
				ConcesionariosService
						.setContext(getApplicationContext());
				ConcesionariosFacade.clearData();
				ConcesionariosService myServices = new ConcesionariosService();
				myServices.getConcesionario("",
						getApplicationContext().getString(R.string.getConcesionariosAction));

				ServiciosService.setContext(getApplicationContext());
				ServiciosFacade.clearData();
				ServiciosService services = new ServiciosService();
				services.getListaServicios("",
						getApplicationContext().getString(R.string.getServiciosAction));

				ConcesionariosDBAdapter.save(
						ConcesionariosFacade.getArrayConcesionarios(),
						getApplicationContext());
				ComunasDBAdapter.save(ComunasFacade.getArrayComunas(),
						getApplicationContext());
				RegionesDBAdapter.save(RegionesFacade.getArrayRegiones(),
						getApplicationContext());
				ServiciosDBAdapter.save(ServiciosFacade.getArrayServicios(),
						getApplicationContext());

				// The facades are emptied after saving; onPostExecute refills them from the
				// database, so memory matches what was stored.
				ConcesionariosFacade.clearData();
				ComunasFacade.clearData();
				RegionesFacade.clearData();
				ServiciosFacade.clearData();

				// The date is written only after all four saves, so the next start compares
				// against a date whose data is already in the database.
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("date", newDate);

				// commit writes synchronously, which is acceptable here because this runs on the
				// background thread.
				editor.commit();

				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A screen destroyed meanwhile (rotated) has no window left for its dialogs.
			if (!isDestroyed())
				progressDialog.dismiss();

			// On success the facades are loaded from the database and LoadObserver is set, so
			// later starts take the offline branch of onStart; on failure nothing is marked, so
			// the next start retries.
			if (result) {
				ConcesionariosFacade.setArrayConcesionarios(Sorter
						.ordenar(ConcesionariosDBAdapter.getList(
								getApplicationContext(), null, null)));
				ComunasFacade.setArrayComunas(ComunasDBAdapter.getList(
						getApplicationContext(), null, null));
				RegionesFacade.setArrayRegiones(RegionesDBAdapter.getList(
						getApplicationContext(), null, null));
				ServiciosFacade.setArrayServicios(ServiciosDBAdapter.getList(
						getApplicationContext(), null, null));
				LoadObserver.setDataWasLoaded(true);
			} else if (!isDestroyed()) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MainActivity.this);
				dialog.setTitle(R.string.informacion);
				dialog.setMessage(R.string.problemas_comunicacion);
				dialog.setPositiveButton(android.R.string.ok, null);
				dialog.create().show();
			}
		}

		/**
		 * Assigned when the task object is constructed, before onPreExecute attaches it to the
		 * dialog.
		 */
		private DialogInterface.OnCancelListener cancelProgress = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				ServiceFeed.this.cancel(true);
				MainActivity.this.finish();
			}
		};
	}
}

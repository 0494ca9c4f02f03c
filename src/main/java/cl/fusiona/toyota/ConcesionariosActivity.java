/*
 * Shows the dealer list screen and narrows it by region and then comuna, by a set of services or
 * by a text prefix search, or reorders it with the cercanos toggle. Each filter builds a new
 * Vector from the full list in ConcesionariosFacade and passes it to createMenuList, which
 * rebuilds the list adapter and records that vector as the one currently shown. Four boolean flags
 * and the text of regionButton track which filter is active, and the clear button steps back from
 * comuna to region to all, and drops any services filter. The services filter collects ids while
 * its popover is open, then matches them in an AsyncTask whose onPostExecute updates the list and
 * the header. On tablets a side menu also switches to the other screens.
 */
package cl.fusiona.toyota;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cl.fusiona.toyota.adapters.ConcesionariosListAdapter;
import cl.fusiona.toyota.adapters.TabletHomeListAdapter;
import cl.fusiona.toyota.custom.AppActivity;
import cl.fusiona.toyota.database.ServiciosDBAdapter;
import cl.fusiona.toyota.facade.ComunasFacade;
import cl.fusiona.toyota.facade.ConcesionariosFacade;
import cl.fusiona.toyota.facade.RegionesFacade;
import cl.fusiona.toyota.facade.ServiciosFacade;
import cl.fusiona.toyota.location.LocationHandler;
import cl.fusiona.toyota.objects.Concesionario;
import cl.fusiona.toyota.objects.Servicio;
import cl.fusiona.toyota.utilities.ActionItem;
import cl.fusiona.toyota.utilities.Analytics;
import cl.fusiona.toyota.utilities.Common;
import cl.fusiona.toyota.utilities.QuickAction;
import cl.fusiona.toyota.utilities.Sorter;

import com.google.android.maps.GeoPoint;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ConcesionariosActivity extends AppActivity {
	private ListView mainList;
	private ListView homeList;
	private LayoutInflater mInflater;
	
	private ConcesionariosListAdapter<Concesionario> adapter;
	
	/**
	 * Static, but emptied and refilled on every onCreate; its order must match the positions
	 * handled by the tablet menu's click switch, with 0 for Inicio through 4 for Registro.
	 */
	private static Vector<String> menuTitles;
	/**
	 * The vector currently on screen: createMenuList replaces it on every call, and the cercanos
	 * button sorts it in place.
	 */
	private Vector<Concesionario> concesionarios;
	
	private RadioGroup rGroup;
	private Button regionButton;
	private Button serviciosButton;
	private Button cercanosButton;
	private Button clearButton;
	private EditText buscarEdit;
	private Button mapButton;
	private QuickAction regionesPopoverMenu;
	private QuickAction comunasPopoverMenu;
	private QuickAction serviciosPopoverMenu;
	/**
	 * Id of the region picked in the regiones popover, -1 until one is picked; the comunas popover
	 * and the comuna filter compare it as a string against the stored ids.
	 */
	private int regionIdSelected = -1;
	private Vector<Concesionario> serviciosNewVector;
	/**
	 * Kept after a comuna is picked, so clear can step back from the comuna list to the whole
	 * region's list without filtering again.
	 */
	private Vector<Concesionario> regionNewVector;
	private Vector<Concesionario> comunaNewVector;
	/**
	 * Service ids tapped in the services popover, as strings, one entry per tap; it is emptied
	 * when that popover is dismissed and when clear drops the services filter.
	 */
	private Vector<String> selectedServices;
	/**
	 * Ids of the matched services, filled in the background task and deduplicated before their
	 * icons are shown.
	 */
	private Vector<String> servList;
	private TextView nombreConcesionario;
	private boolean regionSelected;
	private boolean comunaSelected;
	private boolean serviciosSelected;
	private boolean cercanosSelected;
	/**
	 * The header shows either this text view or the service icon row in conImgView; the code
	 * always makes one visible and the other gone.
	 */
	private RelativeLayout conTextView;
	private RelativeLayout conImgView;
	private ProgressDialog progressDialog;
	private LinearLayout servicios;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frame_layout);
		
		// The tab is checked before the change listener is attached, so this initial check starts
		// no activity.
		this.rGroup = (RadioGroup) findViewById(R.id.footerTabGroup);
		this.rGroup.clearCheck();
		this.rGroup.check(R.id.concesionariosButton);
		
		this.regionSelected = false;
		this.comunaSelected = false;
		this.serviciosSelected = false;
		this.cercanosSelected = false;
		
		menuTitles = new Vector<String>();
		this.concesionarios = new Vector<Concesionario>();
		this.selectedServices = new Vector<String>();
		
		menuTitles.add("Inicio");
		menuTitles.add("Concesionarios");
		menuTitles.add("Cuponeras");
		menuTitles.add("Lector QR");
		menuTitles.add("Registro");
		
		this.regionButton = (Button) findViewById(R.id.regionButton);
		this.serviciosButton = (Button) findViewById(R.id.serviciosButton);
		this.cercanosButton = (Button) findViewById(R.id.cercanosButton);
		this.clearButton = (Button) findViewById(R.id.clearButton);
		this.mapButton = (Button) findViewById(R.id.mapButton);
		this.buscarEdit = (EditText) findViewById(R.id.buscarTextBox);
		this.conTextView = (RelativeLayout)findViewById(R.id.frameConTextView);
		this.conImgView= (RelativeLayout)findViewById(R.id.frameConServ);
		this.conTextView.setVisibility(View.VISIBLE);
		this.conImgView.setVisibility(View.GONE);	
		this.nombreConcesionario = (TextView)this.conTextView.findViewById(R.id.nombreConcesionariosText);
		this.servicios = (LinearLayout)this.conImgView.findViewById(R.id.servicios);
		this.progressDialog = new ProgressDialog(this);
		
		this.regionButton.setText("Región");
		
		// Phones are locked to portrait; tablets keep rotation and also get the side menu list.
		if (!Common.isXTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			createMainMenuList();
		}

		this.regionesPopoverMenu = new QuickAction(this, 1);
		this.serviciosPopoverMenu = new QuickAction(this, 1);

		// Any tab change starts that screen and finishes this one; an unknown id falls through to
		// the default case and restarts this screen.
		this.rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent intent;
				
				switch (checkedId) {
				case R.id.cuponeraButton:
					intent = new Intent(getApplicationContext(), CuponerasActivity.class);
					break;
				case R.id.qrButton:
					intent = new Intent(getApplicationContext(), QrReaderActivity.class);
					break;	
				case R.id.registroButton:
					intent = new Intent(getApplicationContext(), RegistroActivity.class);
					break;						
				default:
				case R.id.concesionariosButton:
					intent = new Intent(getApplicationContext(), ConcesionariosActivity.class);
					break;
				}
				
				startActivity(intent);
				finish();
			}
		});
		
		// Sorted by Concesionario's natural ordering before first display; the cercanos toggle
		// returns to this ordering.
		this.concesionarios = ConcesionariosFacade.getArrayConcesionarios();
		Collections.sort(this.concesionarios);
		createMenuList(this.concesionarios);
		
		// The regiones and services popovers are filled once here; the comunas popover is built
		// later, only after a region is picked.
		createRegionesPopoverList();
		createServiciosPopoverList();
		
		regionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// While a comuna is selected the button does nothing, so the clear button must
				// step back before another region or comuna can be picked.
				if(!comunaSelected){
					
					Analytics.getInstance().trackPage("/concesionarios/region");
					cercanosButton.setBackgroundResource(R.drawable.item_cell_background);
					cercanosButton.setTextColor(Color.BLACK);
					cercanosSelected= false;
					
					regionButton.setBackgroundResource(R.drawable.qr_button_selected);
					regionButton.setTextColor(Color.WHITE);
					
					// The button text selects the popover: "Región" opens the regions, while
					// "Comuna", set after a region pick, opens the comunas popover built for that
					// region.
					if(regionButton.getText().equals("Región"))
						regionesPopoverMenu.show(view);
					else
						comunasPopoverMenu.show(view);
					
					if(serviciosSelected){
						serviciosButton.setBackgroundResource(R.drawable.item_cell_background);
						serviciosButton.setTextColor(Color.BLACK);
					}
						
					if(cercanosSelected){
						cercanosButton.setBackgroundResource(R.drawable.item_cell_background);
						cercanosButton.setTextColor(Color.BLACK);
						cercanosSelected= false;
					}	
				}

			}
		});
		
		serviciosButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				cercanosButton.setBackgroundResource(R.drawable.item_cell_background);
				cercanosButton.setTextColor(Color.BLACK);
				cercanosSelected= false;
				
				serviciosButton.setBackgroundResource(R.drawable.qr_button_selected);
				serviciosButton.setTextColor(Color.WHITE);
				serviciosPopoverMenu.show(view);
				
				// Opening services resets the region button's text to "Región" and its look, but
				// leaves regionSelected and comunaSelected unchanged.
				if(regionSelected || comunaSelected){
					regionButton.setText("Región");
					regionButton.setBackgroundResource(R.drawable.item_cell_background);
					regionButton.setTextColor(Color.BLACK);
				}
					
				if(cercanosSelected){
					cercanosButton.setBackgroundResource(R.drawable.item_cell_background);
					cercanosButton.setTextColor(Color.BLACK);
					cercanosSelected= false;
				}	

			}
		});
		
		cercanosButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Acts as a toggle: a second press restores the natural ordering, and the first
				// press reorders with Sorter.ordenar and switches the header back from service
				// icons to text.
				if(cercanosSelected){
					
					Collections.sort(concesionarios);
					cercanosButton.setBackgroundResource(R.drawable.item_cell_background);
					cercanosButton.setTextColor(Color.BLACK);
					cercanosSelected= false;
				}else{
					Sorter.ordenar(concesionarios);
				
					conTextView.setVisibility(View.VISIBLE);
					conImgView.setVisibility(View.GONE);
					
					cercanosButton.setBackgroundResource(R.drawable.qr_button_selected);
					cercanosButton.setTextColor(Color.WHITE);
					cercanosSelected=true;

					// The header gets the street address of the current map position; any
					// exception from the lookup leaves the header blank instead.
					try{
						nombreConcesionario.setText(pointToAddress(new GeoPoint(LocationHandler.getMapLatitude(), LocationHandler.getMapLongitude())));
					}catch(Exception e){
						e.printStackTrace();
						nombreConcesionario.setText("");
					}

					if(regionSelected || comunaSelected){
						regionButton.setText("Región");
						regionButton.setBackgroundResource(R.drawable.item_cell_background);
						regionButton.setTextColor(Color.BLACK);
					}
					if(serviciosSelected){
						serviciosButton.setBackgroundResource(R.drawable.item_cell_background);
						serviciosButton.setTextColor(Color.BLACK);
					}
				}
				
				// Both branches reorder the shown vector in place without building a new adapter,
				// so the adapter is told to redraw.
				adapter.notifyDataSetChanged();
			}
		});
		
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.getInstance().trackPage("/concesionarios/mapa");
				Intent intent = new Intent(getApplicationContext(), MapasActivity.class);
				intent.putExtra("howTo", 1);
				startActivity(intent);
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Clear steps back one level: region then comuna then clear twice goes from the
				// comuna list to the region list to all dealers. Only the last step hides the
				// button and resets the text to "Región".
				if(regionSelected && !comunaSelected){
						regionButton.setText("Región");
						regionButton.setBackgroundResource(R.drawable.item_cell_background);
						regionButton.setTextColor(Color.BLACK);
						clearButton.setVisibility(View.INVISIBLE);
						createMenuList(ConcesionariosFacade.getArrayConcesionarios());
						nombreConcesionario.setText("Todos los concesionarios");
						regionSelected = false;
						comunaSelected = false;
				}else if(comunaSelected){
					regionButton.setText("Comuna");
					createMenuList(regionNewVector);
					if(regionNewVector.size() > 0)
						nombreConcesionario.setText(regionNewVector.get(0).getRegion());
					regionSelected = true;
					comunaSelected = false;
				}
				// The services filter is cleared in the same press, after the region step. A fresh
				// popover is built so that no earlier selection stays in it.
				if(serviciosSelected){
					conTextView.setVisibility(View.VISIBLE);
					conImgView.setVisibility(View.GONE);
					clearButton.setVisibility(View.INVISIBLE);
					serviciosButton.setBackgroundResource(R.drawable.item_cell_background);
					serviciosButton.setTextColor(Color.BLACK);
					createMenuList(ConcesionariosFacade.getArrayConcesionarios());
					
					selectedServices.clear();
					serviciosPopoverMenu.clear();
					serviciosPopoverMenu = new QuickAction(getApplicationContext(), 1);
					createServiciosPopoverList();
					nombreConcesionario.setText("Todos los concesionarios");
					serviciosSelected = false;
				}
			}
		});

		buscarEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Search is a case-insensitive prefix match on nombre, empresa and ciudad. It
				// always runs over the full facade list, so it ignores the region, comuna and
				// services filters. A dealer matching on several fields is listed once.
				int textlength = buscarEdit.getText().length();
				Vector<Concesionario> newVector = new Vector<Concesionario>();
				for (int i = 0; i < ConcesionariosFacade.getArrayConcesionarios()
						.size(); i++) {
					// The length check keeps subSequence(0, textlength) in range: typing "Toyo"
					// against a nombre "Toy" skips the nombre test. Empty text has length 0 and
					// matches every field, so each dealer is added three times and deduplication
					// returns the full list.
					if (textlength <= ConcesionariosFacade
							.getArrayConcesionarios().get(i).getNombre()
							.length()) {
						if (buscarEdit
								.getText()
								.toString()
								.equalsIgnoreCase(
										(String) ConcesionariosFacade
												.getArrayConcesionarios().get(i)
												.getNombre()
												.subSequence(0, textlength))) {
							newVector.add(ConcesionariosFacade
									.getArrayConcesionarios().get(i));
						}
					}
					if (textlength <= ConcesionariosFacade
							.getArrayConcesionarios().get(i).getEmpresa()
							.length()) {
						if (buscarEdit
								.getText()
								.toString()
								.equalsIgnoreCase(
										(String) ConcesionariosFacade
												.getArrayConcesionarios().get(i)
												.getEmpresa()
												.subSequence(0, textlength))) {
							newVector.add(ConcesionariosFacade
									.getArrayConcesionarios().get(i));
						}
					}
					if (textlength <= ConcesionariosFacade
							.getArrayConcesionarios().get(i).getCiudad()
							.length()) {
						if (buscarEdit
								.getText()
								.toString()
								.equalsIgnoreCase(
										(String) ConcesionariosFacade
												.getArrayConcesionarios().get(i)
												.getCiudad()
												.subSequence(0, textlength))) {
							newVector.add(ConcesionariosFacade
									.getArrayConcesionarios().get(i));
						}
					}
				}
				createMenuList(Sorter.eliminarDupli(newVector));
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Tracked each time the screen starts, which includes coming back from the detail or map
		// screen.
		Analytics.getInstance().trackPage("/concesionarios");
	}
	
	private void createMainMenuList() {
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainList = (ListView) findViewById(R.id.homeMenuListView);
		
		TabletHomeListAdapter<String> adapter = new TabletHomeListAdapter<String>(
				getApplicationContext(),
				R.id.homeMenuListItem,
				R.id.itemText,
				menuTitles,
				mInflater,
				1);
		
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				Intent intent;
				
				// Positions follow the menuTitles order; position 1 is this screen, so tapping it
				// does nothing.
				switch (position) {
				case 0:
					intent = new Intent(getApplicationContext(), MainActivity.class);
					
					startActivity(intent);
					finish();
					break;
				case 1:
					break;
				case 2:
					intent = new Intent(getApplicationContext(), CuponerasActivity.class);
					
					startActivity(intent);
					finish();
					break;
				case 3:
					intent = new Intent(getApplicationContext(), QrReaderActivity.class);
					
					startActivity(intent);
					finish();
					break;
				case 4:
					intent = new Intent(getApplicationContext(), RegistroActivity.class);
					startActivity(intent);
					finish();
					break;
				default:
					intent = new Intent(getApplicationContext(), ConcesionariosActivity.class);
					startActivity(intent);
					finish();
					break;
				}
			}
		};
		
		mainList.setOnItemClickListener(listener);
		mainList.setAdapter(adapter);
	}
	
	private void createRegionesPopoverList() {
		Vector<ActionItem> actionItemsRegiones = new Vector<ActionItem>();
		
		for (int i = 0; i < RegionesFacade.getArrayRegiones().size(); i++) {
			// Each action id is the region id parsed to an int. The click listener turns it back
			// into a string to compare with getIdRegion, so only integer ids without leading zeros
			// match, since "05" would come back as "5".
			actionItemsRegiones.add(new ActionItem(
					Integer.valueOf(RegionesFacade.getArrayRegiones().get(i).getIdRegion()),
					RegionesFacade.getArrayRegiones().get(i).getNombreRegion(),
					getApplicationContext().getResources().getDrawable(R.drawable.popover_arrow)
					)
			);
		}
		
		for (int j = 0; j < actionItemsRegiones.size(); j++) {
			regionesPopoverMenu.addActionItem(actionItemsRegiones.get(j));
		}
		
		// Dismissing without a pick restores the unselected look; a pick turns the text white
		// again in the click listener.
		regionesPopoverMenu.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				regionButton.setBackgroundResource(R.drawable.conc_button_selector);
				regionButton.setTextColor(Color.BLACK);
			}
		});
		
		regionesPopoverMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				
				regionNewVector = new Vector<Concesionario>();
				for (int i = 0; i < ConcesionariosFacade.getArrayConcesionarios().size(); i++) {
					if (ConcesionariosFacade.getArrayConcesionarios().get(i).getIdRegion().equals(String.valueOf(actionId))) {
						regionNewVector.add(ConcesionariosFacade.getArrayConcesionarios().get(i));
					}
				}
				
				//set campo concesionario
				if(regionNewVector.size() > 0)
					nombreConcesionario.setText(regionNewVector.get(0).getRegion());
	
				createMenuList(regionNewVector);
				clearButton.setVisibility(View.VISIBLE);
				regionSelected = true;
				regionButton.setTextColor(Color.WHITE);
				// Switches the button into comuna mode; the call below builds the popover that its
				// next press opens.
				regionButton.setText("Comuna");
			    regionIdSelected = actionId;
	
				createComunasPopoverList();
				
				if(regionNewVector.size() > 0)
					Analytics.getInstance().trackPage("/concesionarios/region/" + regionNewVector.get(0).getRegion());
			}
		});
	}
	
	private void createComunasPopoverList() {
		// A new popover is built on every region pick, so comunas from a previously picked region
		// are not kept.
		comunasPopoverMenu = new QuickAction(this, 1);

		Vector<ActionItem> actionItemsComunas = new Vector<ActionItem>();

		for (int i = 0; i < ComunasFacade.getArrayComunas().size(); i++) {
			if (ComunasFacade.getArrayComunas().get(i).getIdRegion().equals( String.valueOf(regionIdSelected) )) {
				actionItemsComunas.add(new ActionItem(
						Integer.valueOf(ComunasFacade.getArrayComunas().get(i).getIdComuna()),
						ComunasFacade.getArrayComunas().get(i).getNombreComuna(),
						getApplicationContext().getResources().getDrawable(R.drawable.popover_arrow)
						)
				);
			}
		}

		for (int j = 0; j < actionItemsComunas.size(); j++) {
			comunasPopoverMenu.addActionItem(actionItemsComunas.get(j));
		}
		

		comunasPopoverMenu.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				regionButton.setBackgroundResource(R.drawable.conc_button_selector);
				regionButton.setTextColor(Color.BLACK);
			}
		});

		comunasPopoverMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {

				comunaNewVector = new Vector<Concesionario>();
				for (int i = 0; i < ConcesionariosFacade.getArrayConcesionarios().size(); i++) {
					// A dealer must match both the picked comuna id and the current region id.
					if (ConcesionariosFacade.getArrayConcesionarios().get(i).getIdComuna()
							.equals(String.valueOf(actionId)) && ConcesionariosFacade.getArrayConcesionarios().get(i).getIdRegion()
							.equals(String.valueOf(regionIdSelected))) {
						comunaNewVector.add(ConcesionariosFacade.getArrayConcesionarios().get(i));
					}
				}

				//set campo concesionario
				if(comunaNewVector.size() > 0)
					nombreConcesionario.setText(comunaNewVector.get(0).getComuna());

				regionSelected = true;
				// Setting comunaSelected locks the region button until clear steps back.
				comunaSelected = true;
				regionButton.setTextColor(Color.WHITE);
				createMenuList(comunaNewVector);
			}
		});
	}
	private void createServiciosPopoverList() {
		Vector<ActionItem> actionItemsServicios = new Vector<ActionItem>();
		
		for (int i = 0; i < ServiciosFacade.getArrayServicios().size(); i++) {
			// The icon path is imageLocalPath, "/", fileThumb and the service id joined, the same
			// scheme createServicesImages uses.
			String url = getApplicationContext().getResources().getString(R.string.imageLocalPath) + "/" + getApplicationContext().getResources().getString(R.string.fileThumb) +
			ServiciosFacade.getArrayServicios().get(i).getIdServicio();
			
			actionItemsServicios.add(new ActionItem(
					Integer.valueOf(ServiciosFacade.getArrayServicios().get(i).getIdServicio()),
					ServiciosFacade.getArrayServicios().get(i).getNombreServicio(),
					Drawable.createFromPath(url)
					)
			);
		}
		
		for (int j = 0; j < actionItemsServicios.size(); j++) {
			ActionItem aIt = actionItemsServicios.get(j);
			aIt.setSticky(true);
			serviciosPopoverMenu.addActionItem(aIt);
		}
		
		// The filter item is added last and built from an image only; its taps are recognised by
		// action id -1 in the listener below.
		serviciosPopoverMenu.addActionItem(new ActionItem(
				getResources().getDrawable(R.drawable.filtrar_button)
		));
		
		serviciosPopoverMenu.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				serviciosButton.setBackgroundResource(R.drawable.conc_button_selector);
				serviciosButton.setTextColor(Color.BLACK);
				
				// Any dismiss discards the picked ids and replaces the popover with a new one. A
				// selection therefore lasts only while the popover is open, and the recursive call
				// attaches these same listeners to the new popover.
				selectedServices.clear();
				serviciosPopoverMenu.clear();
				serviciosPopoverMenu = new QuickAction(getApplicationContext(), 1);
				createServiciosPopoverList();
			}
		});

		serviciosPopoverMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				
				// actionId -1 is the filter button
				if(actionId == -1) {
					new SelectedServiciosListCreate().execute();
				} else {
					// Tapping the same service twice adds it twice; the matching loop then adds
					// the dealer once per copy, and eliminarDupli removes the repeats.
					selectedServices.add(String.valueOf(actionId));
				}
				
			}
		});
	}

	/**
	 * Builds a new adapter on every call. The click listener indexes the vector passed in, so
	 * positions refer to the list currently shown, and that vector becomes the one the cercanos
	 * button sorts. Passing null empties the list.
	 */
	private void createMenuList(Vector<Concesionario> concesionarios) {
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		homeList = (ListView) findViewById(R.id.concesionariosListView);
		
		if(concesionarios != null){
			this.concesionarios = concesionarios;
			adapter = new ConcesionariosListAdapter<Concesionario>(
				getApplicationContext(),
				R.id.concesionariosMenuListItem,
				R.id.itemText,
				concesionarios,
				mInflater);
	
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
					Log.d(getClass().getSimpleName(), "id: " + concesionarios.get(position).getIdConcesionario());
					Intent intent = new Intent(getApplicationContext(), ConcesionariosDetailActivity.class);
					
					intent.putExtra("concesionarioId", concesionarios.get(position).getIdConcesionario());
					startActivity(intent);
				}
			};
	
			homeList.setOnItemClickListener(listener);
			homeList.setAdapter(adapter);
		}else{
			homeList.setAdapter(null);
		}
	}

	private void createServicesImages(Vector<String> selectedServices){
		if(selectedServices != null){
			if(selectedServices.size() > 0){
				servicios.removeAllViews();
				//clear original children
				servicios.removeAllViews();
				
				//vuelve a tamaño original
				ViewGroup.LayoutParams defaultparams =  servicios.getLayoutParams();
				defaultparams.height =  Common.convertDips(0);
				
				//imagenes de servicios y margen entre medio
				int imageSize = Common.convertDips(29);
				int mindpSize = 31;
				int mindp = Common.convertDips(mindpSize);
				for(int i=0;i<selectedServices.size();i++){
					//define size de lineal contenedor
					ViewGroup.LayoutParams params =  servicios.getLayoutParams();
					params.height += mindp;
					
					//Inicializa nuevo lineal
					LinearLayout linearini = new LinearLayout(ConcesionariosActivity.this);
					servicios.setOrientation(LinearLayout.HORIZONTAL);
					servicios.addView(linearini);
					
					Servicio servicio = ServiciosFacade.getArrayServicios().get(i);
					if(servicio==null){
						Common.logger("Concesionario List Adapter", "El servicio "+selectedServices.get(i)+" es nulo!");
						return;
					}
					String url = getResources().getString(R.string.imageLocalPath) + "/" + getResources().getString(R.string.fileThumb) +
								selectedServices.get(i);
					
					ImageView imagen = new ImageView(this);
					imagen.setAdjustViewBounds(true);
					imagen.setImageURI(Uri.parse(url));
					
					linearini.addView(imagen);
					
					// The height is set only after addView, because the ImageView has layout
					// params to change only once it has been added to linearini.
					imagen.getLayoutParams().height = imageSize;
				}
			}
		}
	}

	
	/**
	 * GeoPoint holds microdegrees, so dividing by 1e6 gives degrees: -33456789 becomes -33.456789.
	 * Because 1e6 is a double literal, neither line truncates. Only one address is requested; its
	 * lines are joined with ", " and followed by the country name.
	 * Returns null when the geocoder gives no list, and lets geocoder exceptions reach the caller.
	 */
	private String pointToAddress(GeoPoint point) throws Exception{
		  double LATITUDE = point.getLatitudeE6() / 1e6;
		  double LONGITUDE = point.getLongitudeE6() / 1e6;
		  Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		  String strReturnedAddress=null;
		  List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
		  if (addresses != null) {
		   Address returnedAddress = addresses.get(0);
		    StringBuilder strReturnedBuilder = new StringBuilder();
		   // getMaxAddressLineIndex is the index of the last line, so the loop uses <=. Lines "A"
		   // and "B" with country "X" give "A, B, X".
		   for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
		    strReturnedBuilder.append(returnedAddress.getAddressLine(i)+", ");
		   }
		   strReturnedBuilder.append(returnedAddress.getCountryName());
		    strReturnedAddress = strReturnedBuilder.toString();
		    }
		    return strReturnedAddress;
		  
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// On tablets, Back first asks whether to leave the app; the key is consumed, so only
			// "yes" finishes the screen.
			if(keyCode == KeyEvent.KEYCODE_BACK && Common.isXTablet(this.getApplicationContext())){
				new AlertDialog.Builder(this)
        	    .setTitle("Información")
        	    .setMessage("¿Desea salir de la aplicación?")
        	    .setNegativeButton(android.R.string.no, null)
        	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        	        public void onClick(DialogInterface arg0, int arg1) {
        	        	finish();
        	        }})
        	    .setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					} }
				).create().show();
				return true;
			}
			// Other keys, and Back on phones, get the default handling.
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the services filter off the UI thread: onPreExecute resets the result vectors,
	 * doInBackground matches dealers against selectedServices, and onPostExecute shows the result.
	 */
	private class SelectedServiciosListCreate extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Filtrando datos...");
			progressDialog.show();
			
			servList = new Vector<String>();
			serviciosNewVector = new Vector<Concesionario>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A dealer matches if it offers any selected service, and it is added once per
			// matching pair. A dealer with services "2" and "5", checked against a selection of
			// "2" and "5", is added twice and deduplicated later.
			for (int i = 0;i<ConcesionariosFacade.getArrayConcesionarios().size() ;i++ ) {
				
				if ( ConcesionariosFacade.getArrayConcesionarios() != null) {
					Vector<String> servicios = ConcesionariosFacade.getArrayConcesionarios().get(i).getServicios();
					
					if(servicios != null) {
						for(int j=0;j<servicios.size();j++){
							for(int k = 0; k<selectedServices.size(); k++){
								if(servicios.get(j).equals(selectedServices.get(k))) {
									// Only ids of services that the database lookup finds are
									// collected for the icon row; the dealer is added either way.
									Servicio servicio = ServiciosDBAdapter.getServicio(getApplicationContext(), servicios.get(j));
									if(servicio != null)
										servList.add(servicio.getIdServicio());
									
									serviciosNewVector.add(ConcesionariosFacade.getArrayConcesionarios().get(i));
								}
							}
						}
					}
				}
				
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			
			// With no match the header shows a message and the list below is emptied; otherwise
			// the service icons replace the header text.
			if(serviciosNewVector.size()==0){
				nombreConcesionario.setText("No existen concesionarios afines");
				
			}else{
				
				//quita repetidos
				servList = Sorter.eliminarDuplicatedString(servList);
				
				//diplaya imagenes
				createServicesImages(servList);
				
				conTextView.setVisibility(View.GONE);
				conImgView.setVisibility(View.VISIBLE);
			}
			
			// Runs for both outcomes, so the clear button appears even when no dealer matched.
			createMenuList(Sorter.eliminarDupli(serviciosNewVector));
			clearButton.setVisibility(View.VISIBLE);
			serviciosSelected = true;
			serviciosButton.setTextColor(Color.WHITE);
		}
	}
}

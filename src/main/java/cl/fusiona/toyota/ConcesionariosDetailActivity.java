/*
 * Shows one dealer's detail screen. It reads the dealer id from the launching intent and loads the
 * dealer, its e-mails and its phones from the local database. Those are flattened into one list of
 * small maps for the contact list adapter: phones first, then e-mails, then the web address. The
 * dealer's name, address, distance and service icons fill the header, and two buttons open the map
 * and gallery screens, passing dealer data only when the dealer was found. On tablets a side menu
 * leads to the other sections; on phones the screen is locked to portrait instead.
 */
package cl.fusiona.toyota;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cl.fusiona.toyota.adapters.ConcesionarioDetailListAdapter;
import cl.fusiona.toyota.adapters.TabletHomeListAdapter;
import cl.fusiona.toyota.custom.AppActivity;
import cl.fusiona.toyota.database.ConcesionariosDBAdapter;
import cl.fusiona.toyota.database.EmailsDBAdapter;
import cl.fusiona.toyota.database.TelefonosDBAdapter;
import cl.fusiona.toyota.facade.ServiciosFacade;
import cl.fusiona.toyota.objects.Concesionario;
import cl.fusiona.toyota.objects.Email;
import cl.fusiona.toyota.objects.Servicio;
import cl.fusiona.toyota.objects.Telefono;
import cl.fusiona.toyota.utilities.Analytics;
import cl.fusiona.toyota.utilities.Common;

import java.util.HashMap;
import java.util.Vector;

public class ConcesionariosDetailActivity extends AppActivity {
	
	private Button comoLlegar;
	private Button galeriaButton;
	
	/**
	 * Reassigned from the system service in each builder method before it is used.
	 */
	private LayoutInflater mInflater;
	
	private ListView detailList;
	private LinearLayout servicios;
	
	private TextView concesionarioDetailTitle;
	private TextView concesionarioDetailDescription;
	private TextView concesionarioDetailDistance;
	private TextView concesionarioDetailDistanceUnit;
	private TextView concesionarioNombre;

	/**
	 * Static, so it is shared by every instance, and rebuilt on each onCreate. Its order sets the
	 * positions that the switch in createMainMenuList acts on.
	 */
	private static Vector<String> menuTitles;
	
	private ListView mainList;
	private String idConcesionario;
	/**
	 * Rows for the contact list. Each map holds one kind of entry: a phone ("telefonos_tipo",
	 * "telefonos_valor"), an e-mail ("emails_tipo", "emails_valor") or "web". It stays null when
	 * no dealer id arrives.
	 */
	private Vector<HashMap<String, String>> hashMapVector;
	/**
	 * Holds the last row map built. createConcesionariosDetail uses it as the sign that at least
	 * one row was added.
	 */
	private HashMap<String, String> detallesContacto;
	
	private Concesionario concesionario;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.concesionario_detail);
		
		concesionarioNombre = (TextView) findViewById(R.id.nombreConcesionariosText);
		concesionarioDetailTitle = (TextView) findViewById(R.id.concesionarioDireccionDetail);
		concesionarioDetailDescription = (TextView) findViewById(R.id.concesionarioComunaDetail);
		concesionarioDetailDistance = (TextView) findViewById(R.id.distanciaText);
		concesionarioDetailDistanceUnit = (TextView) findViewById(R.id.distanciaUnidad);
		servicios = (LinearLayout) findViewById(R.id.servicios);
		
		comoLlegar = (Button) findViewById(R.id.comoLlegarButton);
		galeriaButton = (Button) findViewById(R.id.galeriaButton);
		
		Bundle extras = getIntent().getExtras();
		
		menuTitles = new Vector<String>();
		menuTitles.add("Inicio");
		menuTitles.add("Concesionarios");
		menuTitles.add("Cuponeras");
		menuTitles.add("Lector QR");
		menuTitles.add("Registro");
		
		// Only tablets build the side menu list.
		if(!Common.isXTablet(getApplicationContext())){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			createMainMenuList();
		}
		
		// Without extras or a "concesionarioId" extra the id stays null, nothing is loaded, and
		// the buttons later start their screens with no dealer data.
		this.idConcesionario = null;
		if(extras != null){
			this.idConcesionario = extras.getString("concesionarioId");
			Log.d(getClass().getSimpleName(), idConcesionario);
		}
		if(idConcesionario != null){
			hashMapVector = new Vector<HashMap<String, String>>();
			
			// May return null. Phone and e-mail rows are still built in that case, but there is no
			// web row, header text or service strip.
			concesionario = ConcesionariosDBAdapter.getConcesionario(getApplicationContext(), idConcesionario);
			
			// sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so an
			// id of 12 gives id_concesionario = '12'. The same clause drives both queries below.
			String concesionarioWhere = "id_concesionario = " + DatabaseUtils.sqlEscapeString(idConcesionario);
			Vector<Email> emails = EmailsDBAdapter.getList(getApplicationContext(),
					concesionarioWhere, null);
			Vector<Telefono> telefonos = TelefonosDBAdapter.getList(getApplicationContext(),
					concesionarioWhere, null);
			
			// Null results and entries with a null valor are skipped.
			if(telefonos != null){
				for(int i = 0; i < telefonos.size(); i++){
					if(telefonos.get(i).getValor() != null){
						Log.d("TELEFONOS",telefonos.get(i).getValor());
						// a single entry may hold several numbers separated by ',' or '/'
						String[] telefonosList = telefonos.get(i).getValor().split("[,/]");
						
						// Each piece becomes its own trimmed row carrying the entry's tipo, so a
						// valor of "221 / 222" gives two rows, "221" and "222", with the same
						// tipo.
						for(int j = 0; j < telefonosList.length; j++){
							detallesContacto = new HashMap<String, String>();
							detallesContacto.put("telefonos_tipo", telefonos.get(i).getTipo());
							detallesContacto.put("telefonos_valor", telefonosList[j].trim());
							Log.d("TELEFONOS LIST",telefonosList[j].trim());
							hashMapVector.add(detallesContacto);
						}
					}
				}
			}
			
			if(emails != null){
				for(int i = 0; i < emails.size(); i++){
					if(emails.get(i).getValor() != null){
						Log.d("EMAILS",emails.get(i).getValor());
						String[] emailsList = emails.get(i).getValor().split(",");
						
						for(int j = 0; j < emailsList.length; j++){
							detallesContacto = new HashMap<String, String>();
							detallesContacto.put("emails_tipo", emails.get(i).getTipo());
							detallesContacto.put("emails_valor", emailsList[j].trim());
							hashMapVector.add(detallesContacto);
						}
					}
				}
			}
			
			// The web row is appended after all phones and e-mails, so it is always the final row
			// when the dealer exists.
			if(concesionario != null){
				detallesContacto = new HashMap<String, String>();
				detallesContacto.put("web", concesionario.getWebURL());
				hashMapVector.add(detallesContacto);
				
				// Both methods dereference concesionario, so they run only inside this check.
				this.nameLayout();
				this.createServiciosImageList();
			}
			
			// Runs even without a dealer; it shows an empty list when no row was built.
			this.createConcesionariosDetail();
		}
		
		comoLlegar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MapasActivity.class);
				
				if(concesionario != null){
					// The page path is built from the dealer's region and empresa.
					Analytics.getInstance().trackPage("/concesionarios/region/" + concesionario.getRegion() + "/" + concesionario.getEmpresa() + "/como_llegar");
					// "howTo" and the id are only sent when the dealer was found. Otherwise the map
					// opens with no extras.
					intent.putExtra("idConcesionario", idConcesionario);
					intent.putExtra("howTo", 2);
				}
				startActivity(intent);
			}
		});
		
		galeriaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), GaleriaActivity.class);
				
				if(concesionario != null){
					Analytics.getInstance().trackPage("/concesionarios/region/" + concesionario.getRegion() + "/" + concesionario.getEmpresa() + "/galeria");
					// The gallery receives its images through a static setter before the activity
					// starts, with the webUrl resource as the base.
					GaleriaActivity.setImageVector(concesionario.getGaleria(), getApplicationContext().getResources().getString(R.string.webUrl));
				}
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(concesionario != null){
			Analytics.getInstance().trackPage("/concesionarios/region/" + concesionario.getRegion() + "/" + concesionario.getEmpresa());
		}
	}
	
	/**
	 * Builds the tablet side menu from menuTitles. Every entry except position 1, this screen's
	 * own section, starts its activity and finishes this one, so the detail screen is not kept on
	 * the back stack. The adapter's last argument, 1, equals that no-op position.
	 */
	private void createMainMenuList(){
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mainList = (ListView) findViewById(R.id.homeMenuListView);
		
		TabletHomeListAdapter<String> adapter = new TabletHomeListAdapter<String>(getApplicationContext(), R.id.homeMenuListItem, R.id.itemText, menuTitles, mInflater, 1);
		
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				switch(position){
					case 0:
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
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
					// Any position outside 0–4 opens the dealer list.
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
	
	private void nameLayout(){
        // Empresa goes in the name field and getNombre in the title. The address line joins
        // direccion and ciudad with ", ".
        concesionarioNombre.setText(concesionario.getEmpresa());
        concesionarioDetailTitle.setText(concesionario.getNombre());
        concesionarioDetailDescription.setText(concesionario.getDireccion() + ", "  + concesionario.getCiudad());
        concesionarioDetailDistance.setText(concesionario.getDistancia());
        concesionarioDetailDistanceUnit.setText(concesionario.getUnidadDistancia());
	}
	
	/**
	 * Rebuilds the services strip. It clears earlier views, matches the dealer's service ids
	 * against the catalog from ServiciosFacade, and for each match adds an inflated icon-and-name
	 * view followed by a separator.
	 */
	private void createServiciosImageList(){
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int servicesPerLine;
		int mindp;
		
		Vector<String> serviciosOnEst = concesionario.getServicios();
		Vector<Servicio> currentServicesVector = new Vector<Servicio>();
		servicios.removeAllViews();
		
		// With no service ids the strip stays empty and its layout params are left untouched.
		if(serviciosOnEst.size() > 0){
			Log.d("Servicios", "Servicios size: " + serviciosOnEst.size());
			ViewGroup.LayoutParams defaultparams = servicios.getLayoutParams();
			// Height is reset to 0 dp and then grows by mindp for each matched service below.
			// getLayoutParams returns the same object on each call, so the additions build on each
			// other; two services on a phone give 2 × 34 dp.
			defaultparams.height = Common.convertDips(0);
			// Counts the dealer's ids, including any that match no catalog entry, so the size per
			// service comes from this count rather than from the icons drawn.
			servicesPerLine = serviciosOnEst.size();
			int mindpSize;
			int imageSize = Common.convertDips(29);
			if(Common.isXTablet(getApplicationContext())){
				// Three services use a fixed 32 instead of the division, which would give 4*25/3 =
				// 33.
				if(servicesPerLine == 3){
					mindpSize = 32;
				}else{
					// On tablets, 1 service gives 4*25/1 = 100, 2 give 50, 4 give 25 and 5 give 20.
					mindpSize = 4 * 25 / servicesPerLine;
				}
			}else{
				// Three services use 23 instead of the division, which would give 4*17/3 = 22.
				if(servicesPerLine == 3){
					mindpSize = 23;
				}else{
					// Same rule with 17: 1 service gives 68, 2 give 34, 4 give 17 and 5 give 13.
					mindpSize = 4 * 17 / servicesPerLine;
				}
			}
			mindp = Common.convertDips(mindpSize);
			
			Vector<Servicio> servicesVector = ServiciosFacade.getArrayServicios();
			// Matches keep the order of the dealer's ids. A catalog with two entries sharing one
			// id would add both.
			for(int i = 0; i < serviciosOnEst.size(); i++){
				Log.d("Servicios", "currentServ: " + serviciosOnEst.get(i));
				for(int j = 0; j < servicesVector.size(); j++){
					if(serviciosOnEst.get(i).equals(servicesVector.get(j).getIdServicio())){
						currentServicesVector.add(servicesVector.get(j));
					}
				}
			}
			Log.d("Servicios", "currentServicesVector size: " + currentServicesVector.size());
			
			for(int i = 0; i < currentServicesVector.size(); i++){
				ViewGroup.LayoutParams params = servicios.getLayoutParams();
				params.height += mindp;
				
				ImageView separator = new ImageView(getApplicationContext());
				separator.setAdjustViewBounds(true);
				separator.setImageResource(R.drawable.detail_separator2);
				
				LinearLayout serviciosDetail = (LinearLayout) mInflater.inflate(R.layout.detail_servicios_layout, null);
				
				// Horizontal, so icons sit side by side. Each icon is followed by a separator,
				// including the last one.
				servicios.setOrientation(LinearLayout.HORIZONTAL);
				servicios.addView(serviciosDetail);
				servicios.addView(separator);
				
				String servicioName = currentServicesVector.get(i).getNombreServicio();
				// The thumbnail path is imageLocalPath + "/" + fileThumb + idServicio, loaded from
				// local storage through setImageURI.
				String url = getApplicationContext().getResources().getString(R.string.imageLocalPath) +
						"/" + getApplicationContext().getResources().getString(R.string.fileThumb) + currentServicesVector.get(i).getIdServicio();
				Log.d("Services Detail", "url: " + url);
				ImageView imagen = (ImageView) serviciosDetail.findViewById(R.id.servicioImage);
				imagen.setAdjustViewBounds(true);
				imagen.setImageURI(Uri.parse(url));
				// Icons get a fixed height of 29 dp.
				imagen.getLayoutParams().height = imageSize;
				TextView tView = (TextView) serviciosDetail.findViewById(R.id.servicioText);
				tView.setText(servicioName);
				tView.setTextColor(Color.BLACK);
			}
		}
	}
	
	private void createConcesionariosDetail(){
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		detailList = (ListView) findViewById(R.id.concesionarioDetailListView);
		
		// Non-null only if at least one row was added in onCreate. Otherwise the list gets a null
		// adapter and shows nothing.
		if(detallesContacto != null){
			ConcesionarioDetailListAdapter adapter = new ConcesionarioDetailListAdapter(getApplicationContext(), R.id.detailItemLayout, R.id.itemTitle, hashMapVector, mInflater);
			// The adapter also receives the dealer, which may be null.
			adapter.setConcesionario(concesionario);
			
			// Item clicks do nothing here.
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				}
			};
			detailList.setOnItemClickListener(listener);
			detailList.setAdapter(adapter);
		}else{
			detailList.setAdapter(null);
		}
	}
}

/*
 * Android screen that signs up a new user: it collects RUT, first and last name, email, a password
 * typed twice and a gender, checks them, and copies them into a NuevoUsuario object. The
 * UserRegistration task then sends that object through SetUsuarioService off the UI thread,
 * showing a progress dialog, and reports the service's static result in a toast. The footer radio
 * group and, on tablets only, a side menu list both swap this screen for another activity and
 * finish it.
 */
package cl.fusiona.toyota;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cl.fusiona.toyota.adapters.TabletHomeListAdapter;
import cl.fusiona.toyota.custom.AppActivity;
import cl.fusiona.toyota.objects.NuevoUsuario;
import cl.fusiona.toyota.serviceprovider.SetUsuarioService;
import cl.fusiona.toyota.utilities.Analytics;
import cl.fusiona.toyota.utilities.Common;

import java.util.Vector;

public class RegistrarUsuarioActivity extends AppActivity {

	/**
	 * Static, so shared by every instance; mInflater and mainList are only assigned in
	 * createMainMenuList, which runs on tablets, and menuTitles is rebuilt on each onCreate.
	 */
	private static LayoutInflater mInflater;
	private static ListView mainList;
	private static Vector<String> menuTitles;
	
	private EditText rut;
	private EditText nombre;
	private EditText apellido;
	private EditText email;
	private EditText contrasena;
	private EditText contrasenaRep;
	private Button registrar;
	/**
	 * Accumulates the form data: sexo is set as soon as a gender is picked, and the other fields
	 * are copied only after validation passes.
	 */
	private NuevoUsuario usuario;
	
	private ProgressDialog dialog;
	private RadioGroup rGroup;
	private RadioGroup genderRadioGroup;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registro_usuario_nuevo);
		
		dialog = new ProgressDialog(this);
		
		rGroup = (RadioGroup) findViewById(R.id.footerTabGroup);
		// The tab preselection happens before the listener is attached, so checking the registro
		// tab here does not navigate.
		rGroup.clearCheck();
		rGroup.check(R.id.registroButton);
		
		rut = (EditText) findViewById(R.id.rutEditText);
		nombre = (EditText) findViewById(R.id.nombreEditText);
		apellido = (EditText) findViewById(R.id.apellidoEditText);
		email = (EditText) findViewById(R.id.emailEditText);
		contrasena = (EditText) findViewById(R.id.contrasenaEditText);
		contrasenaRep = (EditText) findViewById(R.id.repetirContrasenaEditText);
		registrar = (Button) findViewById(R.id.registrarseButtonNew);
		usuario = new NuevoUsuario();
		
		
		menuTitles = new Vector<String>();
		
    	menuTitles.add("Inicio");
    	menuTitles.add("Concesionarios");
    	menuTitles.add("Cuponeras");
    	menuTitles.add("Lector QR");
    	menuTitles.add("Registro");
		
		// Phones are locked to portrait, while tablets get the side menu built from menuTitles.
		if(!Common.isXTablet(getApplicationContext())){
			
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
        	createMainMenuList();
        }
		
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				Intent intent;
		    	
				// Any tab change finishes this activity; the default branch, reached by the
				// registro tab, starts a fresh copy of this screen.
				switch (checkedId) {
				case R.id.concesionariosButton:
					intent = new Intent(getApplicationContext(), ConcesionariosActivity.class);
					break;
				case R.id.cuponeraButton:
					intent = new Intent(getApplicationContext(), CuponerasActivity.class);
					break;
				case R.id.qrButton:
					intent = new Intent(getApplicationContext(), QrReaderActivity.class);
					break;
				default:
					intent = new Intent(getApplicationContext(), RegistrarUsuarioActivity.class);
					break;
				}
				
			   	startActivity(intent);
			   	finish();
			}
		});
		
		genderRadioGroup = (RadioGroup) findViewById(R.id.genderRadioGroup);
		// No gender is preselected, and this listener is attached after clearCheck, so clearing
		// does not touch usuario.
		genderRadioGroup.clearCheck();
		
		genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				switch (checkedId) {
				case R.id.hombreRadioButton:
					usuario.setSexo("M");
					break;
				
				case R.id.mujerRadioButton:
					usuario.setSexo("F");
					break;
				
				// Unknown ids leave the previously chosen sexo unchanged.
				default:
					break;
				}
			}
		});
		
		registrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Checks run in order: all fields non-empty and a gender chosen, then RUT, then
				// email, then password match, each failure showing its own toast and stopping
				// there.
				if(!rut.getText().toString().equals("") &&
						!nombre.getText().toString().equals("") &&
						!apellido.getText().toString().equals("") &&
						!email.getText().toString().equals("") &&
						!contrasena.getText().toString().equals("") &&
						!contrasenaRep.getText().toString().equals("") &&
						!usuario.getSexo().equals("")){
					
					if(Common.validarRut(rut.getText().toString())){
						
						if(Common.validarEmail(email.getText().toString())){
							
							if(contrasena.getText().toString().equals(contrasenaRep.getText().toString())){

								// For "12345678-k", split gives ["12345678","k"] and dv becomes
								// "K"; for "123456789" the array has one element, so the body
								// becomes "12345678" and dv "9".
								String[] splitRut = rut.getText().toString().split("-");
								String dv = "";
								
								// Without a dash, the last character is the check digit
								if(splitRut.length == 1){
									
									splitRut[0] = rut.getText().toString().substring(0, rut.length() - 1);
									dv = rut.getText().toString().substring(rut.length() - 1).toUpperCase();

								}else{
									
									dv = splitRut[1].toUpperCase();
								}

								Log.d(getClass().getSimpleName(), splitRut[0]);
								Log.d(getClass().getSimpleName(), dv);

								usuario.setRut(splitRut[0]);
								usuario.setDv(dv);
								// Name and surname are stored as one string joined by a single
								// space, e.g. "Ana" and "Soto" become "Ana Soto".
								usuario.setNombre(nombre.getText().toString() + " " + apellido.getText().toString());
								usuario.setEmail(email.getText().toString());
								usuario.setContrasena(contrasena.getText().toString());
								
								// The task reads usuario from its background thread, so the fields
								// must be fully set before execute.
								new UserRegistration().execute();
								
							}else{
								Toast.makeText(getApplicationContext(), "Las contraseñas ingresadas no coinciden", Toast.LENGTH_LONG).show();
							}
							
						}else{
							Toast.makeText(getApplicationContext(), "El email ingresado no es válido", Toast.LENGTH_LONG).show();
						}	
						
					}else{
						Toast.makeText(getApplicationContext(), "El rut ingresado no es válido", Toast.LENGTH_LONG).show();
					}
								
				}else{
					Toast.makeText(getApplicationContext(), "Para registrarse debe llenar todos los datos", Toast.LENGTH_LONG).show();
				}	
				
			}

		});
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every onStart, so returning to this screen from another activity tracks the page
		// again.
		Analytics.getInstance().trackPage("/registro/registrar_usuario");
	}
	
	/**
	 * Runs in three steps: onPreExecute shows the dialog on the UI thread, doInBackground makes
	 * the service call, and onPostExecute reads the static outcome held by SetUsuarioService.
	 */
	private class UserRegistration extends AsyncTask<Void, Void, Void> {		

		@Override
		protected void onPreExecute() {
			
			dialog.setMessage("Registrando usuario...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// The static context is set before the service is constructed and used.
			SetUsuarioService.setContext(getApplicationContext());
			SetUsuarioService sUsuario = new SetUsuarioService();
			
			sUsuario.setUsuarioWeb(
					Integer.parseInt(usuario.getRut()),
					usuario.getDv(),
					usuario.getNombre(),
					usuario.getContrasena(),
					usuario.getSexo(),
					usuario.getEmail(),
					getApplicationContext().getString(R.string.setUsuarioWebAction));
			
			return null;
		}
		
        @Override
        protected void onPostExecute(Void params) {
        	
        	// The dialog is closed before either outcome is shown.
        	dialog.dismiss();
        	
        	// Success needs both no error flag and a resultado other than "0"; success closes the
        	// screen, and otherwise the service message is shown and the form stays filled for
        	// another try.
        	if(!SetUsuarioService.isError() && !SetUsuarioService.getResultado().equals("0")){
        		
        		Toast.makeText(getApplicationContext(), "Registro existoso", Toast.LENGTH_LONG).show();
        		finish();
        		
        	} else {
        		
        		Toast.makeText(getApplicationContext(), "Problemas con el registro: " + SetUsuarioService.getMensaje(), Toast.LENGTH_LONG).show();
        	}
        	
        }
		
	}
	
	/**
	 * Called only on tablets; the click positions follow the order in which onCreate adds the
	 * menuTitles entries.
	 */
	private void createMainMenuList() {
		  
    	mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	mainList = (ListView) findViewById(R.id.homeMenuListView);
    	TabletHomeListAdapter<String> adapter = new TabletHomeListAdapter<String>(this.getApplicationContext(), R.id.homeMenuListItem, R.id.itemText, menuTitles, mInflater, 4);
    	    	
    	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				switch (position) {
				case 0:
					Intent inicioIntent = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(inicioIntent);
					finish();
					break;
				case 1:
					Intent concesionariosIntent = new Intent(getApplicationContext(), ConcesionariosActivity.class);
					startActivity(concesionariosIntent);
					finish();
					break;
				case 2:
					Intent cuponerasIntent = new Intent(getApplicationContext(), CuponerasActivity.class);
					startActivity(cuponerasIntent);
					finish();
					break;
				case 3:
					Intent qrIntent = new Intent(getApplicationContext(), QrReaderActivity.class);
					startActivity(qrIntent);
					finish();
					break;
				// Position 4 is "Registro", the current screen, so the click does nothing.
				case 4:
					
					break;
				// Any position outside 0 to 4 falls back to the dealers screen.
				default:
					Intent defIntent = new Intent(getApplicationContext(), ConcesionariosActivity.class);
					startActivity(defIntent);
					finish();
					break;
				}
				
			}
		};
		    	
    	// The click listener is attached before the adapter is set; each navigating branch also
    	// finishes this activity.
    	mainList.setOnItemClickListener(listener);
    	mainList.setAdapter(adapter);
    }
	
}

/*
 * Lets a logged-in user edit their name, gender and email. The form is prefilled from
 * UserLoginFacade, and the update button checks for empty fields, a valid email and an active
 * network. ChangeUserInfoAccess then sends the edited profile through ChangeInfoService on a
 * worker thread, with the stored password sent unchanged as both pass and currentPass. On success
 * the facade is updated and persisted, and the dialog's OK returns RESULT_OK to the caller before
 * finishing. The footer tabs and the tablet menu list open other sections and finish this screen;
 * phones are locked to portrait.
 */
package cl.fusiona.toyota;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cl.fusiona.toyota.adapters.TabletHomeListAdapter;
import cl.fusiona.toyota.custom.AppActivity;
import cl.fusiona.toyota.facade.UserLoginFacade;
import cl.fusiona.toyota.serviceprovider.ChangeInfoService;
import cl.fusiona.toyota.utilities.Analytics;
import cl.fusiona.toyota.utilities.Common;

import java.util.HashMap;
import java.util.Vector;

public class ChangeUserInfoActivity extends AppActivity {
	
	final static String TAG = "ChangeUserInfoActivity";
	
	/**
	 * Static, so every instance of this activity shares these; createMainMenuList reassigns them
	 * on each tablet onCreate.
	 */
	private static LayoutInflater mInflater;
	private static ListView mainList;
	
	//menu
	private static Vector<String> menuTitles;

	private EditText nameEditText;
	private RadioButton genderMaleRadioButton;
	private RadioButton genderFemaleRadioButton;
	private EditText emailEditText;
	
	private Button updateUserInfodButton;
	/**
	 * Built once here and reused by ChangeUserInfoAccess, which shows it before the request and
	 * dismisses it afterwards.
	 */
	private ProgressDialog dialog;
	
	//footer tabs
	private RadioGroup rGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registro_actualizar_datos);

		final TextView rutTextView = (TextView) findViewById(R.id.rutTextView);
		// Shows the RUT formatted by Common.formatRut from the stored number and check digit; it
		// is only displayed and is never sent from this field.
		rutTextView.setText(Common.formatRut(UserLoginFacade.getCurrentRut(), UserLoginFacade.getCurrentDv()));
		
		this.dialog = new ProgressDialog(this);
		
		this.nameEditText = (EditText) findViewById(R.id.nameEditText);
		this.genderMaleRadioButton = (RadioButton) findViewById(R.id.genderMaleRadioButton);
		this.genderFemaleRadioButton = (RadioButton) findViewById(R.id.genderFemaleRadioButton);
		this.emailEditText = (EditText) findViewById(R.id.emailEditText);
		
		this.updateUserInfodButton = (Button) findViewById(R.id.updateUserInfodButton);
		
		//muestro datos
		nameEditText.setText(UserLoginFacade.getCurrentNombre());
		// Only "M", in either letter case, selects male; any other stored value selects female.
		if(UserLoginFacade.getCurrentSexo().equalsIgnoreCase("M")) {
			this.genderMaleRadioButton.setChecked(true);
		} else {
			this.genderFemaleRadioButton.setChecked(true);
		}
		this.emailEditText.setText(UserLoginFacade.getCurrentEmail());

		//detect button click
		this.updateUserInfodButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				boolean checked = true;
				// Hides the soft keyboard before any validation toast appears.
				getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);

				final Vector<EditText> editTexts = new Vector<EditText>();
				editTexts.add(nameEditText);
				editTexts.add(emailEditText);
				
				//verify data
				for(EditText editText : editTexts) {					
					// The trimmed text is written back into the field, so the checks and the
					// values sent later use it; "  Ana " becomes "Ana".
					editText.setText(editText.getText().toString().trim());
					
					if(editText.getText().toString().length() == 0) {
						// An empty field only gets focus, with no toast; the break means only the
						// first empty field is handled, in the order name, email.
						editText.requestFocus();
						checked = false;
						break;
					}
				}
				
				if(checked) {
					//verify mail
					if(!Common.validarEmail(emailEditText.getText().toString())) {
						// The email format is checked by Common.validarEmail only after both
						// fields are non-empty; if it fails, the form stays open with a toast.
						showMessage(getApplicationContext().getString(R.string.wrong_email), Gravity.CENTER);
					} else {
						ConnectivityManager connec = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
                		NetworkInfo netInfo = connec.getActiveNetworkInfo();
                		
                		// A null NetworkInfo means there is no active network; in that case the
                		// task is not started and a toast is shown at the bottom.
                		if(netInfo != null && netInfo.isAvailable()) {
                			new ChangeUserInfoAccess().execute();
                		} else {
                			showMessage(getApplicationContext().getString(R.string.problemas_comunicacion), Gravity.BOTTOM);
                		}
					}
				}
			}
			
		});
		
		// The Registro tab is checked before the listener below is attached, so this initial check
		// does not trigger navigation.
		rGroup = (RadioGroup) findViewById(R.id.footerTabGroup);
		rGroup.clearCheck();
		rGroup.check(R.id.registroButton);
		
		menuTitles = new Vector<String>();
		menuTitles.add("Inicio");
		menuTitles.add("Concesionarios");
		menuTitles.add("Cuponeras");
		menuTitles.add("Lector QR");
		menuTitles.add("Registro");

		// Phones are forced to portrait; only devices that Common.isXTablet accepts get the side
		// menu list.
		if (!Common.isXTablet(getApplicationContext())) {
		    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		} else {
			//menu list
			createMainMenuList();	
		}
		
		//detect radiobuttons
		rGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent intent;
				
		        // Any id not matched here, including the Registro tab itself, opens
		        // RegistrarUsuarioActivity.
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
				}
		        
				startActivity(intent);
				// Finishing after starting the target keeps this screen off the back stack.
				finish();
			}		
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//track
		Analytics.getInstance().trackPage("/registro/cambiar_datos");
	}
	
	/**
	 * Shows a short toast at the given gravity with no offset.
	 */
	private void showMessage (String message, int gravity) {
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
        toast.show();
	}

	/**
	 * Builds the tablet side menu from menuTitles; click positions 0 to 4 follow the order in
	 * which onCreate added the titles.
	 */
	private void createMainMenuList() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mainList = (ListView) findViewById(R.id.homeMenuListView);

		//set adapter
		TabletHomeListAdapter<String> adapter = new TabletHomeListAdapter<String>(getApplicationContext(), R.id.homeMenuListItem, R.id.itemText, menuTitles, mInflater, 4);

		OnItemClickListener listener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
				Intent intent;

				switch(position) {
					case 0 :
						intent = new Intent(getApplicationContext(), MainActivity.class);
				        startActivity(intent);
				        finish();
					break;
					case 1 :
						intent = new Intent(getApplicationContext(), ConcesionariosActivity.class);
				        startActivity(intent);
				        finish();
					break;
					case 2 :
						intent = new Intent(getApplicationContext(), CuponerasActivity.class);
				        startActivity(intent);
				        finish();
					break;
					case 3 :
						intent = new Intent(getApplicationContext(), QrReaderActivity.class);
				        startActivity(intent);
				        finish();
					break;
					// Position 4 is the Registro entry, the section this screen belongs to, so
					// nothing happens.
					case 4 :
						//already in registro
					break;
					// Any position outside 0 to 4 falls back to ConcesionariosActivity.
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
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	 * thread between them.
	 */
	private class ChangeUserInfoAccess extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage(getApplicationContext().getString(R.string.wait_a_minute));
			dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Gives ChangeInfoService a context before update is called.
			ChangeInfoService.setContext(getApplicationContext());			
			
			final HashMap<String, Object> hm = new HashMap<String, Object>();
			
			hm.put("rut", UserLoginFacade.getCurrentRut());
			hm.put("dv", UserLoginFacade.getCurrentDv());
			// Name and email are the field values as trimmed by the click handler; gender is "M"
			// when the male button is checked and "F" otherwise.
			hm.put("name", nameEditText.getText().toString());
			// The stored password goes into both pass and currentPass, so the request keeps the
			// password as it is.
			hm.put("pass", UserLoginFacade.getCurrentPassword());
			hm.put("sexo", genderMaleRadioButton.isChecked() ? "M" : "F");
			hm.put("email", emailEditText.getText().toString());
			hm.put("currentPass", UserLoginFacade.getCurrentPassword());

			final ChangeInfoService service = new ChangeInfoService();
			
			// Nothing is returned from update; onPostExecute reads the outcome from
			// ChangeInfoService's static accessors.
			service.update(hm, getApplicationContext().getString(R.string.changePasswordAction));
			
			return null;
		}
		
		@Override
		protected void onPostExecute(final Void params) {
			dialog.dismiss();
			
			// Success requires no error flag and a result other than "0"; any other outcome shows
			// the service's message as a toast.
			if(!ChangeInfoService.isError() && !ChangeInfoService.getResultado().equals("0")) {
				//actualizo datos en facade
				UserLoginFacade.setCurrentNombre(nameEditText.getText().toString());
				UserLoginFacade.setCurrentEmail(emailEditText.getText().toString());
				UserLoginFacade.setCurrentSexo(genderMaleRadioButton.isChecked() ? "M" : "F");
				// The facade fields are set first, so the preferences written here hold the edited
				// name, email and gender.
				UserLoginFacade.createUserSharedPreferences(getApplicationContext());

				//generate dialog
        		AlertDialog.Builder builder = new AlertDialog.Builder(ChangeUserInfoActivity.this);
        		builder.setMessage(getApplicationContext().getString(R.string.successful_update));
        		// Because the dialog is cancelable, dismissing it with back closes only the dialog
        		// and leaves the activity open.
        		builder.setCancelable(true);
        		builder.setPositiveButton(android.R.string.ok,
        		        new DialogInterface.OnClickListener() {
        		   public void onClick(DialogInterface dialog, int id) {
		        	   // RESULT_OK reaches a caller that started this screen for a result, and it
		        	   // is set only through the OK button.
		        	   setResult(RESULT_OK);
		        	   finish();
		           }
        		});

        		final AlertDialog alert = builder.create();
        		alert.show();
			} else {
				showMessage(ChangeInfoService.getMensaje(), Gravity.BOTTOM);
			}
		}
	}
}

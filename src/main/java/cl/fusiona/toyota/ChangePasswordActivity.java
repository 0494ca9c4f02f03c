/*
 * Lets a logged-in user change their password. The save button validates the current, new and
 * confirmation fields and checks for an active network, then runs ChangePasswordAccess, which
 * sends the user's stored profile with both passwords through ChangeInfoService on a worker
 * thread. When the service reports success, the new password is stored in UserLoginFacade and
 * persisted to shared preferences, and a dialog closes the screen on OK. A footer RadioGroup, plus
 * a side menu list on tablets, opens other sections and finishes this activity each time.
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

public class ChangePasswordActivity extends AppActivity {

	/**
	 * Static, so every instance of this activity shares these; createMainMenuList reassigns them
	 * on each tablet onCreate.
	 */
	private static LayoutInflater mInflater;
	private static ListView mainList;
	
	//menu
	private static Vector<String> menuTitles;

	/**
	 * Holds the current password, which is sent as currentPass; passwordNewText is sent as pass.
	 */
	private EditText passwordText;
	private EditText passwordNewText;
	private EditText passwordRetryText;
	
	private Button saveInfoButton;
	/**
	 * Built once here and reused by ChangePasswordAccess, which shows it before the request and
	 * dismisses it afterwards.
	 */
	private ProgressDialog dialog;
	
	//footer tabs
	private RadioGroup rGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registro_cambiar_clave);

		final TextView nameTextView = (TextView) findViewById(R.id.nameText);
		nameTextView.setText(UserLoginFacade.getCurrentNombre());
		
		
		this.passwordText = (EditText) findViewById(R.id.passwordEditText);
		this.passwordNewText = (EditText) findViewById(R.id.passwordNewEditText);
		this.passwordRetryText = (EditText) findViewById(R.id.passwordRetryEditText);
		
		this.saveInfoButton = (Button) findViewById(R.id.updatePasswordButton);
		
		this.dialog = new ProgressDialog(this);

		//detect button click
		this.saveInfoButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				boolean passChecked = true;
				// Hides the soft keyboard before any validation toast appears.
				getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);

				final Vector<EditText> editTexts = new Vector<EditText>();
				editTexts.add(passwordText);
				editTexts.add(passwordNewText);
				editTexts.add(passwordRetryText);
				
				//verify data
				for(EditText editText : editTexts) {					
					// The trimmed text is written back into the field, so both the length checks
					// and the values sent later use it; "  abcd " becomes "abcd".
					editText.setText(editText.getText().toString().trim());
					
					if(editText.getText().toString().length() == 0) {
						// An empty field only gets focus, with no toast; the break means only the
						// first failing field is handled, in the order current, new, confirmation.
						editText.requestFocus();
						passChecked = false;
						break;
					} else if(editText.getText().toString().length()<4) {
						// A non-empty value shorter than four characters, such as "ab", fails with
						// the minimum-length toast.
						editText.requestFocus();
						passChecked = false;
						showMessage(getApplicationContext().getString(R.string.password_min_length), Gravity.CENTER);
						break;
					}
				}
				
				if(passChecked) {
					// Reached only when all three fields passed; new and confirmation must match
					// exactly after trimming, so "abcd" against "abce" puts focus on the
					// confirmation field.
					if(!passwordNewText.getText().toString().equals(passwordRetryText.getText().toString())) {
						passChecked = false;
						passwordRetryText.requestFocus();
						showMessage(getApplicationContext().getString(R.string.passwords_not_match), Gravity.CENTER);
					} 
					
					if(passChecked) {
						ConnectivityManager connec = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		    		  	NetworkInfo netInfo = connec.getActiveNetworkInfo();
		    		  
		    		  	// A null NetworkInfo means there is no active network; in that case the
		    		  	// task is not started and a communication-problems toast is shown.
		    		  	if(netInfo != null && netInfo.isAvailable()) {
		    		  		new ChangePasswordAccess().execute();
		    		  	} else {
		    		  		showMessage(getApplicationContext().getString(R.string.problemas_comunicacion), Gravity.CENTER);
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
		
		//detect tabs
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
		Analytics.getInstance().trackPage("/registro/cambiar_clave");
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
				switch(position) {
					case 0 :
						Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
				        startActivity(mainActivity);
				        finish();
					break;
					case 1 :
						Intent concesionariosActivity = new Intent(getApplicationContext(), ConcesionariosActivity.class);
				        startActivity(concesionariosActivity);
				        finish();
					break;
					case 2 :
						Intent cuponerasActivity = new Intent(getApplicationContext(), CuponerasActivity.class);
				        startActivity(cuponerasActivity);
				        finish();
					break;
					case 3 :
						Intent qrReader = new Intent(getApplicationContext(), QrReaderActivity.class);
				        startActivity(qrReader);
				        finish();
					break;
					// Position 4 is the Registro entry, the section this screen belongs to, so
					// nothing happens.
					case 4 :
						//already in registro
					break;
					// Any position outside 0 to 4 falls back to ConcesionariosActivity.
					default:
						Intent defaultConcesionariosActivity = new Intent(getApplicationContext(), ConcesionariosActivity.class);
				        startActivity(defaultConcesionariosActivity);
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
	private class ChangePasswordAccess extends AsyncTask<Void, Void, Void> {
		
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
			
			// Name, gender and email come from the logged-in user's stored values, so the request
			// changes only the password.
			hm.put("rut", UserLoginFacade.getCurrentRut());
			hm.put("dv", UserLoginFacade.getCurrentDv());
			hm.put("name", UserLoginFacade.getCurrentNombre());
			hm.put("pass", passwordNewText.getText().toString());
			hm.put("sexo", UserLoginFacade.getCurrentSexo());
			hm.put("email", UserLoginFacade.getCurrentEmail());
			hm.put("currentPass", passwordText.getText().toString());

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
				//actualizo clave en facade
				UserLoginFacade.setCurrentPassword(passwordNewText.getText().toString());
				// The facade is updated first, so the preferences written here hold the new
				// password.
				UserLoginFacade.createUserSharedPreferences(getApplicationContext());

				//generate dialog
        		AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
        		builder.setMessage(getApplicationContext().getString(R.string.password_updated));
        		// Because the dialog is cancelable, dismissing it with back closes only the dialog
        		// and leaves the activity open; only OK finishes it.
        		builder.setCancelable(true);
        		builder.setPositiveButton(android.R.string.ok,
        		        new DialogInterface.OnClickListener() {
        		   public void onClick(DialogInterface dialog, int id) {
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

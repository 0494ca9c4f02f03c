/*
 * Shows either a login form or the logged-in user's data, depending on the saved login state
 * reported by UserLoginFacade. Login checks the rut and password, strips the check digit and runs
 * UserAccess, which calls LoginService on a worker thread and then reads its static result. On
 * success, UserAccess saves the login state and switches to the user-data layout via
 * createRegisteredUserLayout. Password recovery asks for a rut in a dialog and runs RecuperarPass,
 * which closes the screen on success. The footer tabs and, on tablets, the side menu list open
 * other screens and finish this one.
 */
package cl.fusiona.toyota;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cl.fusiona.toyota.adapters.TabletHomeListAdapter;
import cl.fusiona.toyota.custom.AppActivity;
import cl.fusiona.toyota.facade.UserLoginFacade;
import cl.fusiona.toyota.serviceprovider.LoginService;
import cl.fusiona.toyota.serviceprovider.RecuperarClaveService;
import cl.fusiona.toyota.utilities.Analytics;
import cl.fusiona.toyota.utilities.Common;

import java.util.Vector;

/**
*         Pantalla para registrarse en la aplicacion
*/
public class RegistroActivity extends AppActivity {
	
	/**
	 * One ProgressDialog serves both UserAccess and RecuperarPass. Each task sets its own message
	 * in onPreExecute and dismisses the dialog in onPostExecute, unless the screen was destroyed.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Set and used only in createMainMenuList, so it stays null on phones.
	 */
	private LayoutInflater mInflater;
	/**
	 * menuTitles is static, so every instance of this activity shares it; onCreate rebuilds it
	 * each time. mainList is assigned only on tablets.
	 */
	private ListView mainList;
	private static Vector<String> menuTitles;
	
	/** Buttons de la interfaz grafica **/
	private Button nombreButton;
	private Button genderButton;
	private Button rutButton;
	private Button emailButton;
	private Button cerrarSesionButton;
	private Button accederButton;
	private Button registroNuevoButton;
	private Button recuperarPassButton;
	
	/** Area de usuario sin estar logeado **/
	private RelativeLayout userAccessLayout;
	/** Area de usuario logeado **/
	private RelativeLayout userLoggedLayout;
	
	/**
	 * Request code passed to startActivityForResult for ChangeUserInfoActivity; onActivityResult
	 * refreshes the shown data only when the returning code matches it.
	 */
	private static final int REQUEST_UPDATE_USER_INFO = 123;
	
	private RadioGroup rGroup;
	
	private EditText rutBox;
	private EditText passBox;
	
	/**
	 * The login click handler writes rut (already without check digit) and pass before starting
	 * UserAccess, whose doInBackground reads them on a worker thread; pass is also handed to
	 * UserLoginFacade after a successful login.
	 */
	private String rut;
	private String pass;
	
	/**
	 * recuperarPassRut holds the raw text typed in the recovery dialog; recPassRut is its numeric
	 * body without check digit, read by RecuperarPass.doInBackground.
	 */
	private String recuperarPassRut;
	private int recPassRut;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.registro);
        
    	dialog = new ProgressDialog(this);
    	
        userAccessLayout = (RelativeLayout) this.findViewById(R.id.frameUserAccess);
        userLoggedLayout = (RelativeLayout) this.findViewById(R.id.frameUserLogged);
        
        // In the logged-in branch createRegisteredUserLayout sets both layouts' visibility itself;
        // only the logged-out branch sets it here.
        if (UserLoginFacade.isLogin(this.getApplicationContext()))
        {
        	/** Se traen los datos del usuario que se guardaron en el almacenamiento privado de preferencias **/
        	UserLoginFacade.getUserDataFromSharedPreferences(this);
        	
        	/** Cargar los datos del usuario al layout correspondiente **/
        	createRegisteredUserLayout();
        }
        else
        {
        	userAccessLayout.setVisibility(View.VISIBLE);
        	userLoggedLayout.setVisibility(View.GONE);
        }
        
        // Looked up for both states, because logging out from the user-data layout clears these
        // boxes and shows the form again.
        rutBox = (EditText) this.findViewById(R.id.rutEditText);
        passBox = (EditText) this.findViewById(R.id.passEditText);
        
        registroNuevoButton = (Button) this.findViewById(R.id.registrarseButton);
        registroNuevoButton.setOnClickListener(new OnClickListener() 
        {
    		public void onClick(View arg0) 
    		{
    			Intent intent = new Intent(getApplicationContext(), RegistrarUsuarioActivity.class);
    	        startActivity(intent);
    		}
    		
    	});
        
        accederButton = (Button) this.findViewById(R.id.accederButton);
        accederButton.setOnClickListener(new OnClickListener()
       {
        	public void onClick(View arg0)
        	{
        		 rut = rutBox.getText().toString();
				pass = passBox.getText().toString();
				
				// Empty fields are rejected before Common.validarRut is called, so it never gets
				// an empty string from here.
				if(rut.equals("") || pass.equals(""))
				{
					Toast.makeText(getApplicationContext(), "Para acceder debe llenar todos los datos", Toast.LENGTH_LONG).show();
				}
				else if(Common.validarRut(rut))
				{
					// Drops the check digit: "12345678-9" splits into two parts and keeps
					// "12345678"; "123456789" has no dash, so its last character is cut, also
					// giving "12345678".
					String[] rutParts = rut.split("-");
						
					if(rutParts.length == 1)
						rut = rut.substring(0, rut.length()-1);
					else
						rut = rutParts[0];
					
						
					// Hides the soft keyboard so it does not cover the progress dialog.
					RegistroActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
						
					/** Solicitar registro de usuario **/
					new UserAccess().execute();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "El rut ingresado no es válido", Toast.LENGTH_LONG).show();
				}
        	}
       });
       
       recuperarPassButton = (Button) findViewById(R.id.recuperarClaveButton);
       recuperarPassButton.setOnClickListener(new OnClickListener() 
       {
   		public void onClick(View v) 
   		{
   			
   			/** Analytics **/
   			Analytics.getInstance().trackPage("/registro/recuperar_clave");
   			
   			AlertDialog.Builder builder = new AlertDialog.Builder(RegistroActivity.this);
   			final EditText input = new EditText(RegistroActivity.this);
   			builder.setMessage("Ingrese su rut:")
   				   .setCancelable(false)
   				   .setPositiveButton("Recuperar contraseña", new DialogInterface.OnClickListener() 
   				   {
   					   public void onClick(DialogInterface dialog, int id) 
   					   {
   						recuperarPassRut = input.getText().toString();
   						int size = recuperarPassRut.length();
   						
   						try
   						{
   						// Five characters or fewer send nothing and show no message; the dialog
   						// just closes.
   						if(size > 5)
   						{
   							
								// The check digit is removed the same way as at login, then the
								// rest is parsed as int. Input that parseInt rejects, such as
								// dots, letters or more digits than an int holds, gets the same
								// message as at login, and no request is sent.
								String[] rutParts = recuperarPassRut.split("-");
								
								// Same split as at login: "12345678-9" and "123456789" both give
								// 12345678.
								if(rutParts.length == 1)
									recPassRut = Integer.parseInt(recuperarPassRut.substring(0, recuperarPassRut.length()-1));
								else
									recPassRut = Integer.parseInt(rutParts[0]);
							
								new RecuperarPass().execute();
   						}
   						}catch(NumberFormatException ex)
   						{
   							Log.d("App", "Rut no válido");
   							Toast.makeText(getApplicationContext(), "El rut ingresado no es válido", Toast.LENGTH_LONG).show();
   						}
   					   }
   				   })
   				   .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() 
   				   {
   					   public void onClick(DialogInterface dialog, int id) 
   					   {
   						   dialog.cancel();
   					   }
   				   });
   				// setView is called on the built dialog before show, so the input box appears
   				// below the "Ingrese su rut:" message.
   				AlertDialog alert = builder.create();
   				alert.setView(input);
   				alert.show();
   		}
   		
   	});
       
       // The Registro tab is checked before the listener is attached, so this initial check does
       // not trigger navigation.
       rGroup = (RadioGroup)findViewById(R.id.footerTabGroup);
       rGroup.clearCheck();
       rGroup.check(R.id.registroButton);
       // Any tab change starts the chosen screen and finishes this one; ids not listed, including
       // the Registro tab, fall to default and start a new RegistroActivity.
       rGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
   		
   		@Override
   		public void onCheckedChanged(RadioGroup group, int checkedId) {
   			
   			Intent intent;
   			
   			switch(checkedId)
   			{
   			case R.id.qrButton:
   				intent = new Intent(getApplicationContext(), QrReaderActivity.class);
   				break;
   			case R.id.concesionariosButton:
   				intent = new Intent(getApplicationContext(), ConcesionariosActivity.class);
   				break;
   			case R.id.cuponeraButton:
   				intent = new Intent(getApplicationContext(), CuponerasActivity.class);
   				break;
   			default:
   				intent = new Intent(getApplicationContext(), RegistroActivity.class);
   				break;
   			}
   			
   			startActivity(intent);
   			finish();
   		}
   	});
       
       // The order matters: createMainMenuList maps click positions 0 to 4 onto these same
       // entries.
       menuTitles = new Vector<String>();
       menuTitles.add("Inicio");
       menuTitles.add("Concesionarios");
       menuTitles.add("Cuponeras");
       menuTitles.add("Lector QR");
       menuTitles.add("Registro");
       
       // Phones are locked to portrait; only tablets build the side menu list.
       if(!Common.isXTablet(getApplicationContext())) 
     		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
     	  else 
     		  createMainMenuList();
    }
    
    /**
     * Inicia el tracking correspondiente al layout que se esta presentando.
     * Si el usuario no se ha logeado, se le manda al tracking de /registro/login
     */
    @Override
    protected void onStart() 
    {
    	super.onStart();
    	
    	// Tracks the page that matches whichever layout onCreate or the login task left visible.
    	if (userAccessLayout.getVisibility() == View.VISIBLE) 
    	{
    		/** Iniciando tracking en el modulo de usuarios **/
            Analytics.getInstance().trackPage("/registro/login");
		}
    	else if (userLoggedLayout.getVisibility() == View.VISIBLE) 
    	{
    		/** Iniciando tracking en el modulo de usuarios **/
            Analytics.getInstance().trackPage("/registro/datos_usuario");
		}
    }
    
    /**
     * Fills the user-data layout from the current values in UserLoginFacade and wires its buttons.
     * It runs from onCreate when already logged in and again from UserAccess.onPostExecute after a
     * login, so each call sets the same views' texts and click listeners again.
     */
    private void createRegisteredUserLayout()
    {
        userAccessLayout.setVisibility(View.GONE);
        userLoggedLayout.setVisibility(View.VISIBLE);
        
        String gender;
        
        nombreButton = (Button) userLoggedLayout.findViewById(R.id.nombreButton);
        nombreButton.setText(UserLoginFacade.getCurrentNombre());
        
        rutButton = (Button) userLoggedLayout.findViewById(R.id.rutButton);
        rutButton.setText(Common.formatRut(UserLoginFacade.getCurrentRut(), UserLoginFacade.getCurrentDv()));
        
        // A null sexo shows an empty text; "m" in either case shows Masculino, and any other value
        // shows Femenino.
        if(UserLoginFacade.getCurrentSexo() != null)
        {
        	if(UserLoginFacade.getCurrentSexo().equalsIgnoreCase("m"))
            	gender = "Masculino";
            else
            	gender = "Femenino";
        }
        else
        {
        	gender = "";
        }
        
        genderButton = (Button) userLoggedLayout.findViewById(R.id.genderButton);
        genderButton.setText(gender);
        
        emailButton = (Button) userLoggedLayout.findViewById(R.id.emailButton);
        emailButton.setText(UserLoginFacade.getCurrentEmail());
        
        cerrarSesionButton = (Button) userLoggedLayout.findViewById(R.id.cerrarSesionButton);
        // Logging out clears both stored preference sets and swaps back to the login form in
        // place; the activity stays open.
        cerrarSesionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				/**
				 * Borrar del SharedPreferences
				 */
				UserLoginFacade.clearUserDataPreferences(getApplicationContext());
				
				/**
				 * Borrar estado de variable booleana de logeo de usuario
				 */
				UserLoginFacade.clearUserLoginStatePreferences(getApplicationContext());
				
				userAccessLayout.setVisibility(View.VISIBLE);
				userLoggedLayout.setVisibility(View.GONE);
				
				/**
				 * Limpiar las cajas de texto de rut y clave
				 */
				rutBox.setText("");
				passBox.setText("");
				
				/**
				 * Iniciar tracking en el modulo de usuarios
				 */
				Analytics.getInstance().trackPage("/registro/login");
			}
		});
        
        /**
         * Al presionar Cambiar clave, se ejecuta la activity correspondiente
         */
        Button changePasswordButton = (Button) userLoggedLayout.findViewById(R.id.changePasswordButton);
        changePasswordButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
		        startActivity(intent);
			}
		});
        
        // Opened for a result so the name, email and gender shown here are refreshed on return.
        Button editInfoButton = (Button) this.findViewById(R.id.editInfoButton);
        editInfoButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ChangeUserInfoActivity.class);
				startActivityForResult(intent, REQUEST_UPDATE_USER_INFO);
			}
		});
        
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Data is refreshed only when ChangeUserInfoActivity reports RESULT_OK; other results
        // leave the buttons as they were.
        if(requestCode == REQUEST_UPDATE_USER_INFO && resultCode == RESULT_OK)
        {
            nombreButton.setText(UserLoginFacade.getCurrentNombre());
            emailButton.setText(UserLoginFacade.getCurrentEmail());
            // An "M" in either case shows R.string.male; any other value shows R.string.female.
            genderButton.setText(UserLoginFacade.getCurrentSexo().equalsIgnoreCase("M") ? getApplicationContext().getString(R.string.male) :  getApplicationContext().getString(R.string.female));
        	Log.d("DEBUG", "Informacion actualizada en vista de usuario");
        }
    }
    
    /**
     * Builds the tablet side menu from menuTitles; the last adapter argument, 4, equals the index
     * of "Registro", the entry whose click does nothing here.
     */
    private void createMainMenuList()
    {
    	mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	mainList = (ListView) findViewById(R.id.homeMenuListView);
        TabletHomeListAdapter<String> adapter = new TabletHomeListAdapter<String>(this.getApplicationContext(), R.id.homeMenuListItem, R.id.itemText, menuTitles, mInflater, 4);
    	
    	OnItemClickListener listener = new OnItemClickListener() {

    		public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
    		{
    			Intent intent;
    			
    			// Positions 0 to 3 open Inicio, Concesionarios, Cuponeras and Lector QR and finish
    			// this screen; 4 is this screen, so nothing happens; any other position opens
    			// ConcesionariosActivity.
    			switch(position) 
    			{
    				case 0:
    					intent = new Intent(getApplicationContext(), MainActivity.class);
    	            	startActivity(intent);
    	            	finish();
    					break;
    				case 1:
    					intent = new Intent(getApplicationContext(), ConcesionariosActivity.class);
    	            	startActivity(intent);
    	            	finish();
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
    
    /**
     * Pregunta si desea salir de la aplicacion cuando presiona la tecla back
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// The exit prompt appears only on tablets; there the key is consumed and the dialog
    	// decides.
    	if(keyCode == KeyEvent.KEYCODE_BACK && Common.isXTablet(getApplicationContext()))
    	{
    		// "No" has no listener, so it only closes the prompt; "Yes" finishes this activity.
    		new AlertDialog.Builder(this)
    		  .setTitle("Información")
    		  .setMessage("¿Desea salir de la aplicación?")
    		  .setNegativeButton(android.R.string.no, null)
    		  .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
    		  {
    			  public void onClick(DialogInterface arg0, int arg1)
    			  {
    				  RegistroActivity.this.finish();
    			  }
    		  })
    		.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog)
				{
				}
			}).create().show();
    		return true;
    	}
    	
    	// On phones, and for any other key, the default handling applies.
    	return super.onKeyDown(keyCode, event);
    }
   
    /**
     * Runs a login: the progress dialog is shown on the UI thread, LoginService is called in the
     * background, and its static result is read back on the UI thread.
     */
    private class UserAccess extends AsyncTask<Void, Void, Void>{
    	 @Override
         protected void onPreExecute() {
            dialog.setMessage("Autenticando...");
            dialog.show();
         }
    	
        @Override
        protected Void doInBackground(Void... arg0) {
       
        	LoginService.setContext(getApplicationContext());
        	LoginService sLogin = new LoginService();
        	// Sends the rut without check digit, the password and the R.string.loginAction value;
        	// the outcome is read afterwards through LoginService's static getters.
        	sLogin.setLogin(rut, pass, getApplicationContext().getString(R.string.loginAction));

            return null;
        }
        
        @Override
        protected void onPostExecute(Void params)
        {
          // A screen destroyed meanwhile (rotated) has no window left to dismiss.
          if(!isDestroyed())
        	  dialog.dismiss(); 
          // Success needs both no error flag and a result other than "0"; a "0" result counts as
          // failure even without an error, and shows LoginService.getMensaje.
          if(!LoginService.isError() && !LoginService.getResultado().equals("0"))
          {
        	  
        	  /**
        	   * Crear variable booleana y setearla para indicar que el usuario esta logeado
        	   */
           	  Toast.makeText(getApplicationContext(), "Registro existoso", Toast.LENGTH_SHORT).show();
           	
           	  // The login flag is stored first, so isLogin reports true on the next onCreate.
           	  UserLoginFacade.createBooleanLoginStateSharedPreferences(getApplicationContext(), true);
    	      
              /** Guardar en el dispositivo los datos del usuario logeado **/
              UserLoginFacade.setCurrentPassword(pass);
              // setCurrentPassword runs just before this call, so whatever it writes already sees
              // the password just typed.
              UserLoginFacade.createUserSharedPreferences(getApplicationContext());
              
              // iniciando tracking en el modulo registro al entrar con usuario
              Analytics.getInstance().trackPage("/registro/datos_usuario");
              
              /** Cargar el layout con los datos ingresados **/
              createRegisteredUserLayout();
              
              Log.d("FULLDEBUG", "Usuario autenticado");
          }
          else
          { 
           	  Toast.makeText(getApplicationContext(), "Problemas con el registro: "+LoginService.getMensaje(), Toast.LENGTH_LONG).show();
          }
          
        }
    }
    
    /**
     * Same pattern as UserAccess, calling RecuperarClaveService with recPassRut; on success it
     * shows a toast and finishes this screen.
     */
    private class RecuperarPass extends AsyncTask<Void, Void, Void>{
   	 @Override
        protected void onPreExecute() {
           dialog.setMessage("Enviando contraseña a su correo...");
           dialog.show();
        }
   	
       @Override
       protected Void doInBackground(Void... arg0) {
      
       	RecuperarClaveService.setContext(getApplicationContext());
       	RecuperarClaveService sRecuperar = new RecuperarClaveService();
       	sRecuperar.recuperarClave(recPassRut, getApplicationContext().getString(R.string.recuperarPassAction));

           return null;
       }
       
       @Override
       protected void onPostExecute(Void params)
       {
         if(!isDestroyed())
        	 dialog.dismiss(); 
         // As at login, a "0" result is treated as failure and shows
         // RecuperarClaveService.getMensaje.
         if(!RecuperarClaveService.isError() && !RecuperarClaveService.getResultado().equals("0"))
         {
        	  Toast.makeText(getApplicationContext(), "Se ha enviado exitosamente la contraseña a su correo", Toast.LENGTH_LONG).show();
        	  finish();
         }
         else
         {
        	  Toast.makeText(getApplicationContext(), "Problemas con el envío de la contraseña: "+RecuperarClaveService.getMensaje(), Toast.LENGTH_LONG).show();
         }

       }
   }
}

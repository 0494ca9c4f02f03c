package cl.fusiona.toyota.facade;

import android.content.Context;
import android.content.SharedPreferences;

//este archivo, es una especie de fachada que resume en si la informacion del usuario esta constituida por sus datos personales.

public class UserLoginFacade {

	
	//Constantes para guardar las preferencias 
	 private static final String USER_PREFS_NAME = "UserData";
	 private static final String LOGIN_PREFS_NAME = "UserLogin";
    	
	//Variables temporales que contiene la informacion del usuario
	 private static String currentRut = null;
	 private static String currentDv;
	 private static String currentNombre;
	 private static String currentSexo;
	 private static String currentEmail;
	 private static String currentPassword;
	    

    //Metodo que guarda en las preferencias si el usuario esta o no logeado
	 public static void createBooleanLoginStateSharedPreferences(Context context, boolean state){
	    
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
     	    	
     	// We need an Editor object to make preference changes.
     	// All objects are from android.context.Context
        editor.putBoolean("loginState",state );
        
        // Commit the edits!
        editor.commit();
	    	
	    }
	 
	  public static boolean isLogin(Context context){
	    	
		  boolean isLogin = false;
	    	//Get the SharedPreferences object for retreving the preferencies.
	    	SharedPreferences settings = context .getSharedPreferences(LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
	    		
	    	isLogin = settings.getBoolean("loginState", false);
	    	
	    	return isLogin;
	    }
	  
	  public static void clearUserDataPreferences(Context context){
	    	
	     // We need an Editor object to make preference changes.
	     // All objects are from android.context.Context
	     SharedPreferences settings = context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
	     SharedPreferences.Editor editor = settings.edit();
	    
	     editor.clear();
	    	    
	     // Commit the edits!
	     editor.commit();
	    	
	    }
	  
	  public static void clearUserLoginStatePreferences(Context context){
	    	
	     // We need an Editor object to make preference changes.
	     // All objects are from android.context.Context
	     SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
	     SharedPreferences.Editor editor = settings.edit();
	    
	     editor.clear();
	    	    
	     // Commit the edits!
	     editor.commit();
	    	
	    }
	  
	  //este metodo crea un SharedPreferences con toda la informacion en relacion al usuario
	    public static void createUserSharedPreferences(Context context, String rut, String dv, String nombre, String sexo, String email, String pass){
	    	
	     // We need an Editor object to make preference changes.
	     // All objects are from android.context.Context
	     SharedPreferences settings = context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
	     SharedPreferences.Editor editor = settings.edit();
	    
	     editor.putString("rut",rut );
	     editor.putString("dv",dv );
	     editor.putString("nombre",nombre );
	     editor.putString("sexo",sexo );
	     editor.putString("email",email );
	     editor.putString("pass",pass );
	     
	     // Commit the edits!
	     editor.commit();
	    	
	    }
	  
	  //este metodo crea un SharedPreferences con toda la informacion en relacion al usuario
	    public static void createUserSharedPreferences(Context context){
	    	
	     // We need an Editor object to make preference changes.
	     // All objects are from android.context.Context
	     SharedPreferences settings = context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
	     SharedPreferences.Editor editor = settings.edit();
	    
	     editor.putString("rut",currentRut );
	     editor.putString("dv",currentDv );
	     editor.putString("nombre",currentNombre );
	     editor.putString("sexo",currentSexo );
	     editor.putString("email",currentEmail );
	     editor.putString("pass",currentPassword );
	     
	     // Commit the edits!
	     editor.commit();
	    	
	    }
	    
	  //este metodo recupera la informacion del SharedPreferences y lo guarda en las variables temporales.
	    public static void getUserDataFromSharedPreferences(Context context){
	    	
	    	//Get the SharedPreferences object for retreving the preferencies.
	    if(currentRut == null){
	    	SharedPreferences settings = context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
	    	
	     	currentRut = settings.getString("rut", "");
	     	//me aseguro de que el usuario no nulo
	     	currentDv = settings.getString("dv", "");
	     	currentNombre = settings.getString("nombre", "");
	     	currentSexo = settings.getString("sexo", "");
	     	currentEmail = settings.getString("email", "");
	     	currentPassword = settings.getString("pass", "");
	     	
	     	System.out.println(currentRut+"--"+currentNombre);
	     	}
	    }
	   
		public static String getCurrentRut() {
			return currentRut;
		}

		public static void setCurrentRut(String currentRut) {
			UserLoginFacade.currentRut = currentRut;
		}

		public static String getCurrentDv() {
			return currentDv;
		}

		public static void setCurrentDv(String currentDv) {
			UserLoginFacade.currentDv = currentDv;
		}

		public static String getCurrentNombre() {
			return currentNombre;
		}

		public static void setCurrentNombre(String currentNombre) {
			UserLoginFacade.currentNombre = currentNombre;
		}

		public static String getCurrentSexo() {
			return currentSexo;
		}

		public static void setCurrentSexo(String currentSexo) {
			UserLoginFacade.currentSexo = currentSexo;
		}

		public static String getCurrentEmail() {
			return currentEmail;
		}

		public static void setCurrentEmail(String currentEmail) {
			UserLoginFacade.currentEmail = currentEmail;
		}

		public static String getCurrentPassword() {
			return currentPassword;
		}

		public static void setCurrentPassword(String currentPassword) {
			UserLoginFacade.currentPassword = currentPassword;
		}
		
}

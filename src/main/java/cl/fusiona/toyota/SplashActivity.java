package cl.fusiona.toyota;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import cl.fusiona.toyota.custom.AppActivity;
import cl.fusiona.toyota.utilities.Analytics;
import cl.fusiona.toyota.utilities.Common;

/**
*         Pantalla splash que se muestra al entrar a la aplicacion
*/
public class SplashActivity extends AppActivity {
	
	protected boolean ACTIVE=true;
	/**
	 * In milliseconds. The loop counts in 100 ms steps, so 2000 means about 20 sleeps.
	 */
	protected int SPLASH_TIME = 2000;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.splash);
        
        new Analytics(getApplicationContext());
        
        if(!Common.isXTablet(getApplicationContext())) 
  		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        showSplash();
    }
	
	private void showSplash() {
	        Thread splashTread = new Thread(){
	        	
	            @Override
	            public void run() {
	                int waited=0;
	                try {
	                	while (ACTIVE && (waited < SPLASH_TIME)) {                                      
	                        sleep(100);
	                        // waited advances only while ACTIVE is true.
	                        if(ACTIVE) {
	                            waited+=100;
	                        }
	                    }
	                }
	                catch (InterruptedException e) {
	                   //Terminar la actividad si se ha producido un error
	                } finally { 
	                	
	                	  // This sits in finally, so MainActivity starts and the splash closes
	                	  // even if sleep is interrupted. A splash replaced by a rotated one
	                	  // leaves that to the new one's thread.
	                	  if(!isChangingConfigurations()) {
	                		  Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	                		  startActivity(intent);
	                		  finish(); 
	                	  }
	    	        	  
	                }
	            }
	        };
	        
	        splashTread.start();
	    }
}

package cl.fusiona.toyota.facade;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Vector;

public class GalleryImagesInfoFacade {

	    private static final String GALLERY_PREFS_NAME = "gallery";
		private static final String GALLERY_URL_PREFS_NAME =  "gallery_urls";
		
	    private static String oldDate;
		private static String currentDate;
	    
	public static void clearGalleryDataPreferences(Context context){
	    	
	     // We need an Editor object to make preference changes.
	     // All objects are from android.context.Context
	     SharedPreferences settings = context.getSharedPreferences(GALLERY_PREFS_NAME, Context.MODE_PRIVATE);
	     SharedPreferences.Editor editor = settings.edit();
	    
	     editor.clear();
	    	    
	     // Commit the edits!
	     editor.commit();
	    	
	    }
	
   public static void setGalleryUrlsSharedPreferences(Context context, Vector<String> data){
    	
     // We need an Editor object to make preference changes.
     // All objects are from android.context.Context
     SharedPreferences settings = context.getSharedPreferences(GALLERY_URL_PREFS_NAME, Context.MODE_PRIVATE);
     SharedPreferences.Editor editor = settings.edit();
    
     for(int i = 0; i < data.size() ; i++){
    	 editor.putString("image"+i ,data.get(i) );
     }
     
     editor.putInt("dataSize",data.size());
     
     // Commit the edits!
     editor.commit();
    	
    }
   
   public static void setGallerySharedPreferences(Context context, String date){
   	
	// We need an Editor object to make preference changes.
	// All objects are from android.context.Context
	SharedPreferences settings = context.getSharedPreferences(GALLERY_PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
   
    editor.putString("fecha" ,date );
    
    // Commit the edits!
    editor.commit();
   	
   }
    
    public static Vector<String> getGallerUrlDataFromSharedPreferences(Context context){
    	
    	 //Get the SharedPreferences object for retreving the preferencies.
    	
    	Vector<String> data = new Vector<String>();
    	
	    SharedPreferences settings = context.getSharedPreferences(GALLERY_URL_PREFS_NAME, Context.MODE_PRIVATE);
	    
	    int dataSize = settings.getInt("dataSize", 0);
	    
	    	for(int i = 0; i < dataSize ; i++ ){
		    	String data_i = settings.getString("image"+i, "");
		    	
		    	data.add(data_i);
	    	}
	    
	    return data;
    	
    }
    
    public static void getGalleryDataFromSharedPreferences(Context context){
    	
   	 //Get the SharedPreferences object for retreving the preferencies.
   	
	    SharedPreferences settings = context.getSharedPreferences(GALLERY_PREFS_NAME, Context.MODE_PRIVATE);
	    
	    String date = settings.getString("fecha", "");
	    
	    setOldDate(date);
   	
   }
    
    public static boolean areEqualDate(Context context, String newDate){
    	
    	boolean areEqual = false;
    	
    	getGalleryDataFromSharedPreferences(context);
    	
    	if(!getOldDate().equals("")){
    		//comparamos fechas
    		
    		if(getCurrentDate() != null){
    			if(getOldDate().equals(getCurrentDate())){
        			areEqual = true;
        		}
        		else{
        			setGallerySharedPreferences(context,getCurrentDate());
        		}
    		}
    	}
    	else{
    		//no hay data de fecha, por lo tanto se crea una
    		if(getCurrentDate() != null){
    			setGallerySharedPreferences(context,getCurrentDate());
    		}
    			
    	}
    	
    	return areEqual;
    	
    }

	public static String getOldDate() {
		return oldDate;
	}

	public static void setOldDate(String oldDate) {
		GalleryImagesInfoFacade.oldDate = oldDate;
	}

	public static String getCurrentDate() {
		return currentDate;
	}

	public static void setCurrentDate(String currentDate) {
		GalleryImagesInfoFacade.currentDate = currentDate;
	}
	
}

/*
 * Reads and writes phone rows (id, dealer id, type, value) in the table behind
 * DBHelper.TELEFONOS_CONTENT_URI, turning each cursor row into a Telefono. Every static method
 * opens its own DBHelper and runs its query, insert, update or delete. It then closes any cursor
 * and the database before returning, so no connection is shared between calls. save adds only ids
 * not yet stored, while updateItem writes one phone whether or not its id exists.
 */
package cl.fusiona.toyota.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cl.fusiona.toyota.objects.Telefono;

import java.util.Vector;

public class TelefonosDBAdapter {

	

	private static final String TAG = "TelefonosDBAdapter";
    
    /**
     * Opens the database only for this count and closes it before logging, so the logged number is
     * exactly the one returned.
     */
    public static long getCount(Context context){
    	long returnLong = 0;
    	DBHelper dbHelper = new DBHelper();
    	
    	dbHelper.openDatabase(context);
    	
    	returnLong = dbHelper.getCount(DBHelper.TELEFONOS_CONTENT_URI,context);
    	
    	dbHelper.closeDatabase();
    	
		Log.i(TAG, "Telefonos recordcount:"+returnLong);
		
		return returnLong;
    	
    }
    
    
    
    /**
     * Looks up a phone by its id column and returns null when no row matches; if several rows
     * share the id, only the first is read.
     */
    public static Telefono getTelefono(Context context, String idTelefono){
    	Telefono telefono = null;
    	
    	
    	DBHelper dbHelper = new DBHelper();
    	
		dbHelper.openDatabase(context);
	    
		final String WHERE = "id = ?";
		
		Cursor cursor = dbHelper.query( DBHelper.TELEFONOS_CONTENT_URI, null, WHERE, new String[]{idTelefono}, null);
		
		if(cursor.moveToFirst()){
			
			String idTelefono_ = cursor.getString(DBHelper.Telefonos.ID_COLUMN);
			String idConcesionario = cursor.getString(DBHelper.Telefonos.IDCONCESIONARIO_COLUMN);
			String tipo = cursor.getString(DBHelper.Telefonos.TIPO_COLUMN);
			String valor = cursor.getString(DBHelper.Telefonos.VALOR_COLUMN);
			telefono = new Telefono();
	    	
	    	telefono.setId(idTelefono_);
			telefono.setIdConcesionario(idConcesionario);
			telefono.setTipo(tipo);
			telefono.setValor(valor);
		}
		
		cursor.close();
		dbHelper.closeDatabase();
    	
		return telefono;
    }



	/**
	 * Returns every row matching the caller's where clause and arguments, in cursor order, or null
	 * (not an empty Vector) when nothing matches.
	 */
	public static Vector<Telefono> getList(Context context, String where, String[] valuesWhere) {
		Vector<Telefono> telefonos = null; 
    	
		DBHelper dbHelper = new DBHelper();
    	
		dbHelper.openDatabase(context);
	    
		
		Cursor cursor = dbHelper.query( DBHelper.TELEFONOS_CONTENT_URI, null, where, valuesWhere, null);
		
		if(cursor.moveToFirst()){
			// The Vector is created only once a first row exists, which is why an empty result
			// comes back as null and callers must check for it.
			telefonos = new Vector<Telefono>();
			do{
				String idTelefono = cursor.getString(DBHelper.Telefonos.ID_COLUMN);
				String idConcesionario = cursor.getString(DBHelper.Telefonos.IDCONCESIONARIO_COLUMN);
				String tipo = cursor.getString(DBHelper.Telefonos.TIPO_COLUMN);
				String valor = cursor.getString(DBHelper.Telefonos.VALOR_COLUMN);
				
				Telefono telefono = new Telefono();
		    	
		    	telefono.setId(idTelefono);
		    	telefono.setIdConcesionario(idConcesionario);
		    	telefono.setTipo(tipo);
		    	telefono.setValor(valor);
		    	
				telefonos.add(telefono);
		
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		dbHelper.closeDatabase();
    	
		return telefonos;
		
	}



	/**
	 * Inserts each phone whose id is not yet in the table; a phone whose id already exists is
	 * skipped, not updated. A null vector does nothing and opens no database.
	 */
	public static void save(Vector<Telefono> telefonos, Context context) {
		if(telefonos != null){
			
			DBHelper dbHelper = new DBHelper();
			dbHelper.openDatabase(context);
			for(int i=0; i<telefonos.size(); i++){
				
				Telefono telefono = telefonos.get(i);
				
				final String WHERE = "id = ?";
				boolean add = false;
				
				Cursor cursor = dbHelper.query( DBHelper.TELEFONOS_CONTENT_URI, null, WHERE, new String[]{String.valueOf(telefono.getId())}, null);
				
				if(cursor.getCount() == 0){
					add= true;
				}
				
				// The lookup cursor is closed before any insert, so only the database connection
				// stays open across loop iterations.
				cursor.close();
				
				if(add){
					ContentValues initialValues = new ContentValues();
			    	initialValues.put("id", telefono.getId());
			    	initialValues.put("id_concesionario", telefono.getIdConcesionario());
			    	initialValues.put("tipo", telefono.getTipo());
			    	initialValues.put("valor", telefono.getValor());
			    	
			    	dbHelper.insert( DBHelper.TELEFONOS_CONTENT_URI, initialValues);
				}
				
			}
			dbHelper.closeDatabase();
			Log.d(TAG, "Telefonos table saved");
		}
		
	}



	/**
	 * Writes one phone keyed by its own id: the matching row is updated if the lookup finds one,
	 * otherwise a new row is inserted.
	 */
	public static void updateItem(Context context, Telefono telefono, String where,String[] valuesWhere) {
		DBHelper dbHelper = new DBHelper();
    	
		dbHelper.openDatabase(context);
		
		final String WHERE = "id = ?";
		final String[] whereArgs = new String[]{telefono.getId()};
		
		Cursor cursor = dbHelper.query( DBHelper.TELEFONOS_CONTENT_URI, null, WHERE, whereArgs, null);
		
		// The same values feed both branches, so an update also rewrites the id column with the
		// value it already has.
		ContentValues dataToInsert = new ContentValues();
    	dataToInsert.put("id", telefono.getId());
    	dataToInsert.put("id_concesionario", telefono.getIdConcesionario());
    	dataToInsert.put("tipo", telefono.getTipo());
    	dataToInsert.put("valor", telefono.getValor());
		
    	if(cursor.moveToFirst()){
    		dbHelper.update(DBHelper.TELEFONOS_CONTENT_URI, dataToInsert, WHERE, whereArgs);
    	}else{
    		
    		dbHelper.insert(DBHelper.TELEFONOS_CONTENT_URI, dataToInsert);
    	}
    	
    	cursor.close();
		dbHelper.closeDatabase();
    	
	}



	/**
	 * Removes every row whose id column equals id; an id with no row leaves the table unchanged.
	 */
	public static void deleteItem(Context context, String id, String where,String[] valuesWhere) {

		DBHelper dbHelper = new DBHelper();
    	
		dbHelper.openDatabase(context);
		
		final String WHERE = "id = ?";
		
		dbHelper.delete(DBHelper.TELEFONOS_CONTENT_URI, WHERE, new String[]{id});
		
		dbHelper.closeDatabase();
	}

	
    
}

/*
 * Maps rows of the comunas table, reached through DBHelper.COMUNAS_CONTENT_URI, to and from Comuna
 * objects. Every method opens its own DBHelper, runs its queries and closes it before returning,
 * so calls need no setup and share no state. Reads pick columns by the position constants in
 * DBHelper.Comunas, while writes name the columns id_comuna, id_region and nombre.
 */
package cl.fusiona.toyota.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cl.fusiona.toyota.objects.Comuna;

import java.util.Vector;

public class ComunasDBAdapter {
	private static final String TAG = "ComunasDBAdapter";
	
	/**
	 * Counts the table's rows through DBHelper.getCount and logs the number before returning it.
	 */
	public static long getCount (Context context) {
		DBHelper db = new DBHelper();
		db.openDatabase(context);
		long count =  db.getCount(DBHelper.COMUNAS_CONTENT_URI,context);
		db.closeDatabase();
		Log.i(TAG,"Comunas recordcount:" + count);
		return count;
	}
	
	/**
	 * Returns the first row whose id_comuna equals idComuna, or null when none matches. The id is
	 * placed into the where text as given.
	 */
	public static Comuna getComuna(Context context,String idComuna) {
		Comuna comuna = null;
		DBHelper db = new DBHelper();
		db.openDatabase(context);
		String where = "id_comuna = " + idComuna;
		Cursor c = db.query(DBHelper.COMUNAS_CONTENT_URI, null, where, null, null);
		if (c.moveToFirst()) {
			String id_comuna = c.getString(DBHelper.Comunas.IDCOMUNA_COLUMN);
			String id_region = c.getString(DBHelper.Comunas.IDREGION_COLUMN);
			String nombre = c.getString(DBHelper.Comunas.NOMBRE_COLUMN);
			comuna = new Comuna();
			comuna.setIdComuna(id_comuna);
			comuna.setIdRegion(id_region);
			comuna.setNombreComuna(nombre);
		}
		c.close();
		db.closeDatabase();
		return comuna;
	}
	
	/**
	 * Returns null rather than an empty vector when the query matches nothing, so callers must
	 * check for null before iterating.
	 */
	public static Vector<Comuna> getList(Context context, String where, String[] params) {
		Vector<Comuna> t_list = null;
		DBHelper db = new DBHelper();
		db.openDatabase(context);
		Cursor c = db.query(DBHelper.COMUNAS_CONTENT_URI, null, where, params, null);
		if (c.moveToFirst()) {
			t_list = new Vector<Comuna>();
			do {
				String id_comuna = c.getString(DBHelper.Comunas.IDCOMUNA_COLUMN);
				String id_region = c.getString(DBHelper.Comunas.IDREGION_COLUMN);
				String nombre = c.getString(DBHelper.Comunas.NOMBRE_COLUMN);
				
				Comuna comuna = new Comuna();
				
				comuna.setIdComuna(id_comuna);
				comuna.setIdRegion(id_region);
				comuna.setNombreComuna(nombre);
				
				t_list.add(comuna);
				
			} while (c.moveToNext());
		}
		c.close();
		db.closeDatabase();
		return t_list;
	}

	/**
	 * A null vector is ignored. Otherwise the table is emptied first, so the lookup before each
	 * insert only finds ids already inserted from this same vector. With ids 5, 7, 5, the second 5
	 * is skipped and the first one's data is kept.
	 */
	public static void save(Vector<Comuna> comunas,Context context) {	
		if (comunas != null){
			DBHelper db = new DBHelper();
			db.openDatabase(context);
			
			db.delete(DBHelper.COMUNAS_CONTENT_URI, null, null);
			
			for (int i = 0; i < comunas.size(); i++) {
				Comuna comuna = comunas.get(i);
				String select = "id_comuna = " + comuna.getIdComuna();
				boolean create = false;
				Cursor c = db.query(DBHelper.COMUNAS_CONTENT_URI, null, select, null, null);
				if (c.getCount() == 0)
					create = true;
				c.close();
				if (create) {
					ContentValues values = new ContentValues();
					values.put("id_comuna", comuna.getIdComuna());
					values.put("id_region", comuna.getIdRegion());
					values.put("nombre",comuna.getNombreComuna());
					db.insert(DBHelper.COMUNAS_CONTENT_URI, values);				
				}
			}
			db.closeDatabase();
			Log.d(TAG,"Comunas table saved");
		}
	}

	/**
	 * Inserts or updates the row with this comuna's id. If the lookup finds a row, it is rewritten
	 * with all three values; otherwise a new row is added.
	 */
	public static void updateItem(Context context, Comuna comunas,String where,String[] params) {
		String select;
		DBHelper db = new DBHelper();
		db.openDatabase(context);
		
		select = "id_comuna = "+comunas.getIdComuna();
		
		Cursor c = db.query(DBHelper.COMUNAS_CONTENT_URI, null, select, null, null);
		ContentValues cv = new ContentValues();
		cv.put("id_comuna", comunas.getIdComuna());
		cv.put("id_region", comunas.getIdRegion());
		cv.put("nombre",comunas.getNombreComuna());
		
		if (c.moveToFirst()) {
			db.update(DBHelper.COMUNAS_CONTENT_URI, cv,select,null);
		}
		else {
			db.insert(DBHelper.COMUNAS_CONTENT_URI, cv);
		}
		c.close();
		db.closeDatabase();
	}
	
	/**
	 * Deletes rows whose id_comuna equals idComuna. The incoming where text is replaced by that
	 * filter before the call.
	 */
	public static void deleteItem(Context context, String idComuna,String where,String[] params) {	
		DBHelper db = new DBHelper();
		db.openDatabase(context);
		
		where = "id_comuna = "+idComuna;
		db.delete(DBHelper.COMUNAS_CONTENT_URI, where, params);
		db.closeDatabase();
	}
}

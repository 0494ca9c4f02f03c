/*
 * Maps rows of the concesionarios table, reached through DBHelper.CONCESIONARIOS_CONTENT_URI, to
 * and from Concesionario objects. Their emails and phones live in separate tables handled by
 * EmailsDBAdapter and TelefonosDBAdapter and are matched by id_concesionario. Every method opens
 * its own DBHelper and closes it before returning. On write, list fields are flattened into text,
 * servicios joined with '-' and galeria with ';', and on read they are split back on the same
 * characters. The distance and its unit are not stored; they are recomputed through Common each
 * time a row is read.
 */
package cl.fusiona.toyota.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cl.fusiona.toyota.objects.Concesionario;
import cl.fusiona.toyota.utilities.Common;

import java.util.Vector;

public class ConcesionariosDBAdapter {
	private static final String TAG = "ConcesionariosDBAdapter";
	
	/**
	 * Counts every row of the table through DBHelper.getCount, logging the number. The table is
	 * opened and closed around the count.
	 */
	public static long getCount (Context context) {
		DBHelper db = new DBHelper();
		db.openDatabase(context);
		long count =  db.getCount(DBHelper.CONCESIONARIOS_CONTENT_URI,context);
		db.closeDatabase();
		Log.i(TAG,"Concesionarios recordcount:" + count);
		return count;		
	}
	
	/**
	 * Returns the fully built object for the first row with this id, or null when none matches.
	 * Building it also runs one email query and one phone query while this cursor is still open.
	 */
	public static Concesionario getConcesionario(Context context,String idConcesionario) {
		Concesionario concesionario = null;
		DBHelper db = new DBHelper();
		db.openDatabase(context);
		String where = "id_concesionario = " + idConcesionario;
		Cursor c = db.query(DBHelper.CONCESIONARIOS_CONTENT_URI, null, where, null, null);
		if (c.moveToFirst()) {
			String id = c.getString(DBHelper.Concesionarios.IDCONCESIONARIO_COLUMN);
			String direccion = c.getString(DBHelper.Concesionarios.DIRECCION_COLUMN);
			String nombre = c.getString(DBHelper.Concesionarios.NOMBRE_COLUMN);
			String foto = c.getString(DBHelper.Concesionarios.FOTO_COLUMN);
			String ingreso = c.getString(DBHelper.Concesionarios.FECHA_INGRESO_COLUMN);
			String vigente = c.getString(DBHelper.Concesionarios.VIGENTE_COLUMN);
			String latitud = c.getString(DBHelper.Concesionarios.LATITUD_COLUMN);
			String longitud = c.getString(DBHelper.Concesionarios.LONGITUD_COLUMN);
			String empresa = c.getString(DBHelper.Concesionarios.EMPRESA_COLUMN);
			String empresaId = c.getString(DBHelper.Concesionarios.ID_EMPRESA_COLUMN);
			String url = c.getString(DBHelper.Concesionarios.URL_COLUMN);
			String comuna=c.getString(DBHelper.Concesionarios.COMUNA_COLUMN);
			String comunautoid = c.getString(DBHelper.Concesionarios.IDCOMUNA_COLUMN);
			String ciudad=c.getString(DBHelper.Concesionarios.CIUDAD_COLUMN);
			String ciudadautoid=c.getString(DBHelper.Concesionarios.IDCIUDAD_COLUMN);
			String region = c.getString(DBHelper.Concesionarios.REGION_COLUMN);
			String regionautoid = c.getString(DBHelper.Concesionarios.IDREGION_COLUMN);
			String servicios = c.getString(DBHelper.Concesionarios.SERVICIOS_COLUMN);
			String galeria = c.getString(DBHelper.Concesionarios.GALERIA_COLUMN);
			
			concesionario = new Concesionario();
			concesionario.setIdConcesionario(id);
			concesionario.setDireccion(direccion);
			concesionario.setNombre(nombre);
			concesionario.setFoto(foto);
			concesionario.setFechaIngreso(ingreso);
			// The column holds the text written by String.valueOf in save or updateItem. Any text
			// other than "true" (ignoring case), including null, reads as false.
			concesionario.setVigente(Boolean.parseBoolean(vigente));
			concesionario.setLatitudCoordenadas(latitud);
			concesionario.setLongitudCoordenadas(longitud);
			// Distance is derived at read time from the stored latitude and longitude. A null or
			// non-numeric coordinate makes Double.parseDouble throw, and the whole read fails.
			concesionario.setDistancia(Common.calcularDistancia(Double.parseDouble(concesionario.getLatitudCoordenadas()),Double.parseDouble(concesionario.getLongitudCoordenadas())));
			concesionario.setUnidadDistancia(Common.getUnidadDistancia());
			concesionario.setEmpresa(empresa);
			concesionario.setEmpresaId(empresaId);
			concesionario.setWebURL(url);
			concesionario.setComuna(comuna);
			concesionario.setIdComuna(comunautoid);
			concesionario.setCiudad(ciudad);
			concesionario.setIdCiudad(ciudadautoid);
			concesionario.setRegion(region);
			concesionario.setIdRegion(regionautoid);
			// Emails and phones are fetched by matching id_concesionario against this row's id.
			concesionario.setEmails(EmailsDBAdapter.getList(context,"id_concesionario = " + concesionario.getIdConcesionario(),null));
			concesionario.setTelefonos(TelefonosDBAdapter.getList(context,"id_concesionario = "+ concesionario.getIdConcesionario(),null));
			
			// Reverses the '-' join done on write: "A-B" gives [A, B]. An empty column gives one
			// empty entry, and a null column throws.
			String serv [] = servicios.split("-");
			Vector<String> lservicios = new Vector<String>();
			for(int j = 0; j < serv.length;j++){
				lservicios.add(serv[j]);	
			}
			concesionario.setServicios(lservicios);
			
			// The gallery is split the same way on ';': "x.jpg;y.jpg" gives two entries.
			String galerias [] = galeria.split(";");
			Vector<String> lgalerias = new Vector<String>();
			for(int k = 0; k < galerias.length;k++){
				lgalerias.add(galerias[k]);	
			}
			concesionario.setGaleria(lgalerias);

		}
		c.close();
		db.closeDatabase();
		return concesionario;
	}
	
	/**
	 * Builds each matching row exactly as getConcesionario does, including the email and phone
	 * queries, so n rows cost 2n extra queries. Returns null, not an empty vector, when nothing
	 * matches.
	 */
	public static Vector<Concesionario> getList(Context context, String where, String[] params) {
		Vector<Concesionario> t_list = null;
		DBHelper db = new DBHelper();
		db.openDatabase(context);
		Cursor c = db.query(DBHelper.CONCESIONARIOS_CONTENT_URI, null, where, params, null);
		if (c.moveToFirst()) {
			t_list = new Vector<Concesionario>();
			do {
				String id = c.getString(DBHelper.Concesionarios.IDCONCESIONARIO_COLUMN);
				String direccion = c.getString(DBHelper.Concesionarios.DIRECCION_COLUMN);
				String nombre = c.getString(DBHelper.Concesionarios.NOMBRE_COLUMN);
				String foto = c.getString(DBHelper.Concesionarios.FOTO_COLUMN);
				String ingreso = c.getString(DBHelper.Concesionarios.FECHA_INGRESO_COLUMN);
				String vigente = c.getString(DBHelper.Concesionarios.VIGENTE_COLUMN);
				String latitud = c.getString(DBHelper.Concesionarios.LATITUD_COLUMN);
				String longitud = c.getString(DBHelper.Concesionarios.LONGITUD_COLUMN);
				String empresa = c.getString(DBHelper.Concesionarios.EMPRESA_COLUMN);
				String empresaId = c.getString(DBHelper.Concesionarios.ID_EMPRESA_COLUMN);
				String url = c.getString(DBHelper.Concesionarios.URL_COLUMN);
				String comuna = c.getString(DBHelper.Concesionarios.COMUNA_COLUMN);
				String comunautoid = c.getString(DBHelper.Concesionarios.IDCOMUNA_COLUMN);
				String ciudad = c.getString(DBHelper.Concesionarios.CIUDAD_COLUMN);
				String ciudadautoid = c.getString(DBHelper.Concesionarios.IDCIUDAD_COLUMN);
				String region = c.getString(DBHelper.Concesionarios.REGION_COLUMN);
				String regionautoid = c.getString(DBHelper.Concesionarios.IDREGION_COLUMN);
				String servicios = c.getString(DBHelper.Concesionarios.SERVICIOS_COLUMN);
				String galeria = c.getString(DBHelper.Concesionarios.GALERIA_COLUMN);
				
				Concesionario concesionario = new Concesionario();
				
				concesionario.setIdConcesionario(id);
				concesionario.setDireccion(direccion);
				concesionario.setNombre(nombre);
				concesionario.setFoto(foto);
				concesionario.setFechaIngreso(ingreso);
				concesionario.setVigente(Boolean.parseBoolean(vigente));
				concesionario.setLatitudCoordenadas(latitud);
				concesionario.setLongitudCoordenadas(longitud);
				// Computed per row from that row's own coordinates, so one bad coordinate in any
				// row makes the whole list read throw.
				concesionario.setDistancia(Common.calcularDistancia(Double.parseDouble(concesionario.getLatitudCoordenadas()),Double.parseDouble(concesionario.getLongitudCoordenadas())));
				concesionario.setUnidadDistancia(Common.getUnidadDistancia());
				concesionario.setEmpresa(empresa);
				concesionario.setEmpresaId(empresaId);
				concesionario.setWebURL(url);
				concesionario.setComuna(comuna);
				concesionario.setIdComuna(comunautoid);
				concesionario.setCiudad(ciudad);
				concesionario.setIdCiudad(ciudadautoid);
				concesionario.setRegion(region);
				concesionario.setIdRegion(regionautoid);
				concesionario.setEmails(EmailsDBAdapter.getList(context,"id_concesionario = " + concesionario.getIdConcesionario(),null));
				concesionario.setTelefonos(TelefonosDBAdapter.getList(context,"id_concesionario = "+ concesionario.getIdConcesionario(),null));
				
				String serv [] = servicios.split("-");
				Vector<String> lservicios = new Vector<String>();
				for(int j = 0; j < serv.length;j++){
					lservicios.add(serv[j]);	
				}
				concesionario.setServicios(lservicios);
				
				String galerias [] = galeria.split(";");
				Vector<String> lgalerias = new Vector<String>();
				for(int k = 0; k < galerias.length;k++){
					lgalerias.add(galerias[k]);	
				}
				concesionario.setGaleria(lgalerias);
				
				t_list.add(concesionario);
				
				
				
			} while (c.moveToNext());
		}
		c.close();
		db.closeDatabase();
		return t_list;
	}

	/**
	 * Replaces the whole table, and the emails and phones tables with it. A null list leaves them
	 * untouched. After the full delete, the per-item lookup only skips repeated ids in this list,
	 * and the first occurrence wins. Emails and phones are saved only for rows actually inserted.
	 */
	public static void save(Vector<Concesionario> concesionarios,Context context) {	
		if (concesionarios != null){
			DBHelper db = new DBHelper();
			db.openDatabase(context);
			
			db.delete(DBHelper.CONCESIONARIOS_CONTENT_URI, null, null);
			db.delete(DBHelper.EMAILS_CONTENT_URI, null, null);
			db.delete(DBHelper.TELEFONOS_CONTENT_URI, null, null);
			
			for (int i = 0; i < concesionarios.size(); i++) {
				Concesionario concesionario = concesionarios.get(i);
				String select = "id_concesionario = " + concesionario.getIdConcesionario();
				boolean create = false;
				Cursor c = db.query(DBHelper.CONCESIONARIOS_CONTENT_URI, null, select, null, null);
				if (c.getCount() == 0)
					create = true;
				c.close();
				if (create) {
					ContentValues values = new ContentValues();
					values.put("id_concesionario", concesionario.getIdConcesionario());
					values.put("direccion", concesionario.getDireccion());
					values.put("nombre", concesionario.getNombre());
					values.put("foto", concesionario.getFoto());
					values.put("ingreso", concesionario.getFechaIngreso());
					// Stored as the text "true" or "false" so that Boolean.parseBoolean reads it
					// back.
					values.put("vigente", String.valueOf(concesionario.isVigente()));
					values.put("latitud", concesionario.getLatitudCoordenadas());
					values.put("longitud", concesionario.getLongitudCoordenadas());
					values.put("empresa", concesionario.getEmpresa());
					values.put("empresa_id", concesionario.getEmpresaId());
					values.put("url", concesionario.getWebURL());
					values.put("comuna", concesionario.getComuna());
					values.put("comuna_id", concesionario.getIdComuna());
					values.put("ciudad", concesionario.getCiudad());
					values.put("ciudad_id", concesionario.getIdCiudad());
					values.put("region", concesionario.getRegion());
					values.put("region_id", concesionario.getIdRegion());
					
					// Child rows are written before this row is inserted.
					EmailsDBAdapter.save(concesionario.getEmails(), context);
					TelefonosDBAdapter.save(concesionario.getTelefonos(), context);
					
					StringBuffer sb = new StringBuffer();
					// Joins the services with '-' and no trailing separator: [A, B, C] becomes
					// "A-B-C", and an empty list becomes an empty string, which reads back as one
					// empty entry. Entries must not contain '-', or a read splits them apart. A
					// null list throws here.
					for(int j = 0; j<concesionario.getServicios().size();j++){
						sb.append(concesionario.getServicios().get(j));
						if(j!=(concesionario.getServicios().size()-1)){
							sb.append("-");
						}
					}
					
					values.put("servicios", sb.toString());
					
					StringBuffer sb2 = new StringBuffer();
					// The gallery is joined the same way with ';', so gallery entries must not
					// contain ';'.
					for(int j = 0; j<concesionario.getGaleria().size();j++){
						sb2.append(concesionario.getGaleria().get(j));
						if(j!=(concesionario.getGaleria().size()-1)){
							sb2.append(";");
						}
					}
					values.put("galeria", sb2.toString());
					db.insert(DBHelper.CONCESIONARIOS_CONTENT_URI, values);				
				}
			}
			// Closed once after the loop, so all lookups and inserts share one open DBHelper.
			db.closeDatabase();
			Log.d(TAG,"Concesionarios table saved");
		}
	}

	/**
	 * Inserts or updates the row with this object's id, writing the same columns and joined lists
	 * as save. Emails and phones are saved in both cases, before the row itself is written. The
	 * lookup runs first, but its cursor is only checked once the values are built.
	 */
	public static void updateItem(Context context, Concesionario concesionarios,String where,String[] params) {
		String select;
		DBHelper db = new DBHelper();
		db.openDatabase(context);
		
		select = "id_concesionario = "+concesionarios.getIdConcesionario();
		
		Cursor c = db.query(DBHelper.CONCESIONARIOS_CONTENT_URI, null, select, null, null);
		ContentValues cv = new ContentValues();
		cv.put("id_concesionario", concesionarios.getIdConcesionario());
		cv.put("direccion", concesionarios.getDireccion());
		cv.put("nombre", concesionarios.getNombre());
		cv.put("foto", concesionarios.getFoto());
		cv.put("ingreso", concesionarios.getFechaIngreso());
		cv.put("vigente", String.valueOf(concesionarios.isVigente()));
		cv.put("latitud", concesionarios.getLatitudCoordenadas());
		cv.put("longitud", concesionarios.getLongitudCoordenadas());
		cv.put("empresa", concesionarios.getEmpresa());
		cv.put("empresa_id", concesionarios.getEmpresaId());
		cv.put("url", concesionarios.getWebURL());
		cv.put("comuna", concesionarios.getComuna());
		cv.put("comuna_id", concesionarios.getIdComuna());
		cv.put("ciudad", concesionarios.getCiudad());
		cv.put("ciudad_id", concesionarios.getIdCiudad());
		cv.put("region", concesionarios.getRegion());
		cv.put("region_id", concesionarios.getIdRegion());
		
		EmailsDBAdapter.save(concesionarios.getEmails(), context);
		TelefonosDBAdapter.save(concesionarios.getTelefonos(), context);
		
		StringBuffer sb = new StringBuffer();
		for(int j = 0; j<concesionarios.getServicios().size();j++){
			sb.append(concesionarios.getServicios().get(j));
			if(j!=(concesionarios.getServicios().size()-1)){
				sb.append("-");
			}
		}
		
		cv.put("servicios", sb.toString());
		
		StringBuffer sb2 = new StringBuffer();
		for(int j = 0; j<concesionarios.getGaleria().size();j++){
			sb2.append(concesionarios.getGaleria().get(j));
			if(j!=(concesionarios.getGaleria().size()-1)){
				sb2.append(";");
			}
		}
		cv.put("galeria", sb2.toString());
		
		
		// A match rewrites the existing row by id; no match adds it as a new row.
		if (c.moveToFirst()) {
			db.update(DBHelper.CONCESIONARIOS_CONTENT_URI, cv,select,null);
		}
		else {
			db.insert(DBHelper.CONCESIONARIOS_CONTENT_URI, cv);
		}
		c.close();
		db.closeDatabase();		
	}
	
	/**
	 * Deletes rows of this table whose id_concesionario equals the given id. The incoming where
	 * text is replaced by that filter, and the emails and phones tables are not touched here.
	 */
	public static void deleteItem(Context context, String idConcesionarios,String where,String[] params) {	
		DBHelper db = new DBHelper();
		db.openDatabase(context);
		
		where = "id_concesionario = "+idConcesionarios;
		db.delete(DBHelper.CONCESIONARIOS_CONTENT_URI, where, params);
		db.closeDatabase();		
	}
	
}

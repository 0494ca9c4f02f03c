/*
 * Holds the catalogue of services behind DBHelper's SERVICIOS_CONTENT_URI, mapping id_servicio,
 * nombre_servicio and logo_servicio to and from Servicio objects. Every static method opens a
 * fresh DBHelper, does its single job and closes the database again before returning. Reads use
 * the fixed column indexes in DBHelper.Servicios and therefore query with a null projection. save
 * replaces the whole table from a list, while updateItem upserts and deleteItem removes one row
 * keyed by id_servicio.
 */
package cl.fusiona.toyota.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cl.fusiona.toyota.objects.Servicio;

import java.util.Vector;

public class ServiciosDBAdapter {

    private static final String TAG = "ServiciosDBAdapter";

    /**
     * Counts all service rows through DBHelper.getCount and logs the count before returning it.
     */
    public static long getCount(Context ctx){

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);
        long count = dbhelper.getCount(DBHelper.SERVICIOS_CONTENT_URI, ctx);
        dbhelper.closeDatabase();

        Log.i(TAG, "Servicio recordcount:"+count);

        return count;
    }

    /**
     * Returns the first service whose id_servicio equals idServicio, or null when no row matches.
     */
    public static Servicio getServicio(Context ctx, String idServicio){

        Servicio m = null;

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        String w = "id_servicio = ?";
        Cursor c = dbhelper.query(DBHelper.SERVICIOS_CONTENT_URI, null, w, new String[]{String.valueOf(idServicio)}, null);

        // The logo_servicio column is read into the Servicio's image field.
        if(c.moveToFirst()){
            String idServicio_ = c.getString(DBHelper.Servicios.IDSERVICIO_COLUMN);
            String nombre = c.getString(DBHelper.Servicios.NOMBRE_SERVICIO_COLUMN);
            String logo = c.getString(DBHelper.Servicios.LOGO_SERVICIO_COLUMN);
            m = new Servicio();

            m.setIdServicio(idServicio_);
            m.setNombreServicio(nombre);
            m.setImageServicio(logo);
        }

        c.close();
        dbhelper.closeDatabase();

        return m;
    }

    /**
     * Maps every row selected by query and args to a Servicio in cursor order, returning null
     * rather than an empty Vector when there are no rows.
     */
    public static Vector<Servicio> getList(Context ctx, String query, String[] args){

        Vector<Servicio> list = null;

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        Cursor c = dbhelper.query(DBHelper.SERVICIOS_CONTENT_URI, null, query, args, null);

        if(c.moveToFirst()){

            list = new Vector<>();
            do{

                String idServicio = c.getString(DBHelper.Servicios.IDSERVICIO_COLUMN);
                String nombre = c.getString(DBHelper.Servicios.NOMBRE_SERVICIO_COLUMN);
                String logo = c.getString(DBHelper.Servicios.LOGO_SERVICIO_COLUMN);

                Servicio m = new Servicio();
                m.setIdServicio(idServicio);
                m.setNombreServicio(nombre);
                m.setImageServicio(logo);

                list.add(m);

            }while(c.moveToNext());
        }

        c.close();
        dbhelper.closeDatabase();

        return list;
    }

    /**
     * Replaces the service table with list. A null list changes nothing, while an empty list
     * clears the table.
     */
    public static void save(Vector<Servicio> list, Context ctx){
        if(list != null){
            DBHelper dbhelper = new DBHelper();
            dbhelper.openDatabase(ctx);

            // Clearing first removes services missing from list; the per-item check below then
            // only guards against ids repeated within list.
            dbhelper.delete(DBHelper.SERVICIOS_CONTENT_URI, null, null);
            
            for(int i=0; i<list.size(); i++) {
                Servicio m = list.get(i);

                String w = "id_servicio = ?";
                Cursor c = dbhelper.query(DBHelper.SERVICIOS_CONTENT_URI, null, w, new String[]{String.valueOf(m.getIdServicio())}, null);
                // With ids [5, 7, 5], rows 5 and 7 are inserted and the second 5 is skipped, so
                // the first entry for an id wins.
                boolean create = (c.getCount() == 0);
                c.close();
                if (create) {
                    ContentValues nv = new ContentValues();
                    nv.put("id_servicio", m.getIdServicio());
                    nv.put("nombre_servicio", m.getNombreServicio());
                    nv.put("logo_servicio", m.getImageServicio());

                    dbhelper.insert(DBHelper.SERVICIOS_CONTENT_URI, nv);
                }
            }
            dbhelper.closeDatabase();

            Log.d(TAG, "Servicios table saved");
        }
    }

    /**
     * Writes m as the row keyed by m's id_servicio, updating it if it exists and inserting it
     * otherwise.
     */
    public static void updateItem(Context ctx, Servicio m, String query, String[] args){

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        String w = "id_servicio = ?";
        String[] whereArgs = new String[]{String.valueOf(m.getIdServicio())};
        Cursor c = dbhelper.query(DBHelper.SERVICIOS_CONTENT_URI, null, w, whereArgs, null);

        // The image field goes to logo_servicio; id_servicio is written as well, so an update
        // rewrites the key unchanged and a null field clears its column.
        ContentValues nv = new ContentValues();
        nv.put("id_servicio", m.getIdServicio());
        nv.put("nombre_servicio", m.getNombreServicio());
        nv.put("logo_servicio", m.getImageServicio());

        // The lookup made above decides the branch, so it must run before either write.
        if(c.moveToFirst()){

            dbhelper.update(DBHelper.SERVICIOS_CONTENT_URI, nv, w, whereArgs);
        }else{
            dbhelper.insert(DBHelper.SERVICIOS_CONTENT_URI, nv);
        }

        c.close();
        dbhelper.closeDatabase();
    }

    /**
     * Deletes the service row with this id_servicio; an unknown id deletes nothing, and a null id
     * is matched as the literal "null".
     */
    public static void deleteItem(Context ctx, String idServicio, String query, String[] args){

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        String w = "id_servicio = ?";
        dbhelper.delete(DBHelper.SERVICIOS_CONTENT_URI, w, new String[]{String.valueOf(idServicio)});


        dbhelper.closeDatabase();
    }
}

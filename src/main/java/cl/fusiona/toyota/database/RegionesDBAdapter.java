/*
 * Stores the list of regions behind DBHelper's REGIONES_CONTENT_URI, mapping id_region and nombre
 * to and from Region objects. Each static method opens its own DBHelper and closes it before
 * returning, so no connection is shared. Reads take columns by the fixed indexes in
 * DBHelper.Regiones, so queries pass a null projection. save rebuilds the whole table from a list,
 * while updateItem and deleteItem act on one row keyed by id_region.
 */
package cl.fusiona.toyota.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cl.fusiona.toyota.objects.Region;

import java.util.Vector;

public class RegionesDBAdapter {

    private static final String TAG = "RegionesDBAdapter";

    /**
     * Counts every region row through DBHelper.getCount and logs the number.
     */
    public static long getCount(Context ctx){

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);
        long count = dbhelper.getCount(DBHelper.REGIONES_CONTENT_URI, ctx);
        dbhelper.closeDatabase();

        Log.i(TAG, "Regiones recordcount:"+count);

        return count;
    }

    /**
     * Returns the first region whose id_region equals idRegion, or null if none; a null idRegion
     * is searched as the literal "null".
     */
    public static Region getRegion(Context ctx, String idRegion){

        Region m = null;

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        String w = "id_region = ?";
        Cursor c = dbhelper.query(DBHelper.REGIONES_CONTENT_URI, null, w, new String[]{String.valueOf(idRegion)}, null);

        if(c.moveToFirst()){
            String idRegion_ = c.getString(DBHelper.Regiones.IDREGION_COLUMN);
            String nombre = c.getString(DBHelper.Regiones.NOMBRE_COLUMN);
            m = new Region();

            m.setIdRegion(idRegion_);
            m.setNombreRegion(nombre);
        }

        c.close();
        dbhelper.closeDatabase();

        return m;
    }

    /**
     * Converts each row selected by query and args to a Region in cursor order. Returns null
     * instead of an empty Vector when nothing matches.
     */
    public static Vector<Region> getList(Context ctx, String query, String[] args){

        Vector<Region> list = null;

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        Cursor c = dbhelper.query(DBHelper.REGIONES_CONTENT_URI, null, query, args, null);

        if(c.moveToFirst()){

            list = new Vector<>();
            do{

                String idRegion = c.getString(DBHelper.Regiones.IDREGION_COLUMN);
                String nombre = c.getString(DBHelper.Regiones.NOMBRE_COLUMN);

                Region m = new Region();
                m.setIdRegion(idRegion);
                m.setNombreRegion(nombre);

                list.add(m);

            }while(c.moveToNext());
        }

        c.close();
        dbhelper.closeDatabase();

        return list;
    }

    /**
     * Rebuilds the region table from list: a null list leaves the table as it is, an empty list
     * leaves it empty.
     */
    public static void save(Vector<Region> list, Context ctx){
        if(list != null){
            DBHelper dbhelper = new DBHelper();
            dbhelper.openDatabase(ctx);

            // After this clear, the lookup below only finds rows added earlier in the loop, so
            // regions absent from list are gone.
            dbhelper.delete(DBHelper.REGIONES_CONTENT_URI, null, null);

            for(int i=0; i<list.size(); i++) {
                Region m = list.get(i);

                String w = "id_region = ?";
                Cursor c = dbhelper.query(DBHelper.REGIONES_CONTENT_URI, null, w, new String[]{String.valueOf(m.getIdRegion())}, null);
                // A repeated id_region in list is inserted once, from its first entry; example:
                // [1, 2, 1] yields two rows.
                boolean create = (c.getCount() == 0);
                c.close();
                if (create) {
                    ContentValues nv = new ContentValues();
                    nv.put("id_region", m.getIdRegion());
                    nv.put("nombre", m.getNombreRegion());

                    dbhelper.insert(DBHelper.REGIONES_CONTENT_URI, nv);
                }
            }
            dbhelper.closeDatabase();

            Log.d(TAG, "Regiones table saved");
        }
    }

    /**
     * Upserts one region: the row with m's id_region is updated if found, otherwise a new row is
     * inserted.
     */
    public static void updateItem(Context ctx, Region m, String query, String[] args){

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        String w = "id_region = ?";
        String[] whereArgs = new String[]{String.valueOf(m.getIdRegion())};
        Cursor c = dbhelper.query(DBHelper.REGIONES_CONTENT_URI, null, w, whereArgs, null);

        // id_region is written too, so an update keeps the key and an insert takes it from m.
        ContentValues nv = new ContentValues();
        nv.put("id_region", m.getIdRegion());
        nv.put("nombre", m.getNombreRegion());

        if(c.moveToFirst()){

            dbhelper.update(DBHelper.REGIONES_CONTENT_URI, nv, w, whereArgs);
        }else{
            dbhelper.insert(DBHelper.REGIONES_CONTENT_URI, nv);
        }

        c.close();
        dbhelper.closeDatabase();
    }

    /**
     * Deletes the region row with this id_region; no match leaves the table unchanged.
     */
    public static void deleteItem(Context ctx, String idRegion, String query, String[] args){

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        String w = "id_region = ?";
        dbhelper.delete(DBHelper.REGIONES_CONTENT_URI, w, new String[]{String.valueOf(idRegion)});


        dbhelper.closeDatabase();
    }
}

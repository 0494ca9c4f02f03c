/*
 * Keeps a history of scanned entries behind DBHelper's HISTORIAL_CONTENT_URI, reading each row's
 * id, URL and date into a Historial. Every static method opens a fresh DBHelper and closes it
 * before returning, with no state kept between calls. Reads use the fixed column indexes in
 * DBHelper.QrHistorial with a null projection. Writes put only the titulo and date values, taking
 * titulo from getUrl, and deleteItem can remove one row by id or a caller-chosen set of rows.
 */
package cl.fusiona.toyota.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cl.fusiona.toyota.objects.Historial;

import java.util.Vector;

public class QrHistorialDBAdapter {

    private static final String TAG = "QrHistorialDBAdapter";

    /**
     * Returns the total number of history rows from DBHelper.getCount after logging it.
     */
    public static long getCount(Context ctx){

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);
        long count = dbhelper.getCount(DBHelper.HISTORIAL_CONTENT_URI, ctx);
        dbhelper.closeDatabase();

        Log.i(TAG, "QrHistorial recordcount:"+count);

        return count;
    }

    /**
     * Looks up one history row by its id and returns it as a Historial, or null when no row has
     * that id.
     */
    public static Historial getHistorial(Context ctx, String idQrHistorial){

        Historial m = null;

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        String w = "id = ?";
        Cursor c = dbhelper.query(DBHelper.HISTORIAL_CONTENT_URI, null, w, new String[]{String.valueOf(idQrHistorial)}, null);

        // Only the first matching row is used; id, URL and date are read by their column index.
        if(c.moveToFirst()){
            String idQrHistorial_ = c.getString(DBHelper.QrHistorial.ID_COLUMN);
            String url = c.getString(DBHelper.QrHistorial.URL_COLUMN);
            String date = c.getString(DBHelper.QrHistorial.DATE_COLUMN);
            m = new Historial();

            m.setId(idQrHistorial_);
            m.setUrl(url);
            m.setDate(date);
        }

        c.close();
        dbhelper.closeDatabase();

        return m;
    }

    /**
     * Returns every row selected by query and args as a Historial, in cursor order, or null when
     * the selection is empty.
     */
    public static Vector<Historial> getList(Context ctx, String query, String[] args){

        Vector<Historial> list = null;

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        Cursor c = dbhelper.query(DBHelper.HISTORIAL_CONTENT_URI, null, query, args, null);

        if(c.moveToFirst()){

            list = new Vector<>();
            do{

                String idQrHistorial = c.getString(DBHelper.QrHistorial.ID_COLUMN);
                String url = c.getString(DBHelper.QrHistorial.URL_COLUMN);
                String date = c.getString(DBHelper.QrHistorial.DATE_COLUMN);

                Historial m = new Historial();
                m.setId(idQrHistorial);
                m.setUrl(url);
                m.setDate(date);

                list.add(m);

            }while(c.moveToNext());
        }

        c.close();
        dbhelper.closeDatabase();

        return list;
    }

    /**
     * Appends the entries of list without clearing the table first; a null list does nothing.
     */
    public static void save(Vector<Historial> list, Context ctx){
        if(list != null){
            DBHelper dbhelper = new DBHelper();
            dbhelper.openDatabase(ctx);
            for(int i=0; i<list.size(); i++) {
                Historial m = list.get(i);

                String w = "id = ?";
                Cursor c = dbhelper.query(DBHelper.HISTORIAL_CONTENT_URI, null, w, new String[]{String.valueOf(m.getId())}, null);
                // The check looks for a row with m's id, and an entry is inserted only when none
                // is found.
                boolean create = (c.getCount() == 0);
                c.close();
                if (create) {
                    ContentValues nv = new ContentValues();
                    // Only titulo and date are put, so the inserted row does not carry m's id.
                    nv.put("titulo", m.getUrl());
                    nv.put("date", m.getDate());

                    dbhelper.insert(DBHelper.HISTORIAL_CONTENT_URI, nv);
                }
            }
            dbhelper.closeDatabase();

            Log.d(TAG, "QrHistorial table saved");
        }
    }

    /**
     * Updates the row whose id equals m.getId() when it exists, otherwise inserts a new row from
     * m.
     */
    public static void updateItem(Context ctx, Historial m, String query, String[] args){

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        String w = "id = ?";
        String[] whereArgs = new String[]{String.valueOf(m.getId())};
        Cursor c = dbhelper.query(DBHelper.HISTORIAL_CONTENT_URI, null, w, whereArgs, null);

        // The values hold titulo (from getUrl) and date only; an update leaves the row's id as it
        // was, and an insert does not set one from m.
        ContentValues nv = new ContentValues();
        nv.put("titulo", m.getUrl());
        nv.put("date", m.getDate());

        if(c.moveToFirst()){

            dbhelper.update(DBHelper.HISTORIAL_CONTENT_URI, nv, w, whereArgs);
        }else{
            dbhelper.insert(DBHelper.HISTORIAL_CONTENT_URI, nv);
        }

        c.close();
        dbhelper.closeDatabase();
    }

    public static void deleteItem(Context ctx, String idQrHistorial, String query, String[] args) {

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        // A null id deletes what the caller's query and args select, every row when the query is
        // null. With an id given, only that row is removed.
        String w = idQrHistorial != null ? "id = ?" : query;
        String[] whereArgs = idQrHistorial != null ? new String[]{idQrHistorial} : args;
        // Example: deleteItem(ctx, null, null, null) passes a null selection and args, which
        // removes every history row.
        dbhelper.delete(DBHelper.HISTORIAL_CONTENT_URI, w, whereArgs);


        dbhelper.closeDatabase();
    }
}

/*
 * Stores and reads coupon rows through DBHelper's CUPONES_CONTENT_URI, converting between cursor
 * rows and Cupon objects. Every method is static and self-contained: it opens a fresh DBHelper,
 * runs its query, insert, update or delete, closes any cursor it opened and then closes the
 * database, so no connection or state is carried between calls. Reads pick columns by the fixed
 * indexes in DBHelper.Cupones, which line up only when every column is returned, so each query
 * passes a null projection. save replaces the whole table with a list, while updateItem and
 * deleteItem touch one row keyed by id_cupon.
 */
package cl.fusiona.toyota.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cl.fusiona.toyota.objects.Cupon;

import java.util.Vector;

public class CuponesDBAdapter {

    private static final String TAG = "CuponesDBAdapter";

    /**
     * Counts every coupon row through DBHelper.getCount and logs the total at info level before
     * returning it.
     */
    public static long getCount(Context ctx){

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);
        long count = dbhelper.getCount(DBHelper.CUPONES_CONTENT_URI, ctx);
        dbhelper.closeDatabase();

        Log.i(TAG, "Cupones recordcount:"+count);

        return count;
    }

    /**
     * Returns the first row whose id_cupon equals idCupon as a Cupon, or null when no row matches.
     * A null idCupon becomes the text "null" through String.valueOf and is matched as that
     * literal.
     */
    public static Cupon getCupon(Context ctx, String idCupon){

        Cupon m = null;

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        String w = "id_cupon = ?";
        Cursor c = dbhelper.query(DBHelper.CUPONES_CONTENT_URI, null, w, new String[]{String.valueOf(idCupon)}, null);

        // moveToFirst is false on an empty result, which leaves m null; any further matching rows
        // are ignored.
        if(c.moveToFirst()){
            String idCupon_ = c.getString(DBHelper.Cupones.IDCUPON_COLUMN);
            String estado = c.getString(DBHelper.Cupones.ESTADO_COLUMN);
            String fechaPeticion = c.getString(DBHelper.Cupones.FECHAPETICION_COLUMN);
            String imagenUrl = c.getString(DBHelper.Cupones.IMAGENURL_COLUMN);
            String fechaInicio = c.getString(DBHelper.Cupones.FECHAINICIO_COLUMN);
            String fechaTermino = c.getString(DBHelper.Cupones.FECHATERMINO_COLUMN);
            String descripcion = c.getString(DBHelper.Cupones.DESCRIPCION_COLUMN);
            String concesionario = c.getString(DBHelper.Cupones.CONCESIONARIO_COLUMN);
            m = new Cupon();

            m.setId(idCupon_);
            m.setEstado(estado);
            m.setFechaPeticion(fechaPeticion);
            m.setImagenUrl(imagenUrl);
            m.setFechaInicio(fechaInicio);
            m.setFechaTermino(fechaTermino);
            m.setDescripcion(descripcion);
            m.setConcesionario(concesionario);
        }

        // The cursor and the database are closed on both the found and the not-found path.
        c.close();
        dbhelper.closeDatabase();

        return m;
    }

    /**
     * Runs the caller's selection and args against the coupon table and maps each returned row, in
     * cursor order, to a Cupon. It returns null rather than an empty Vector when nothing matches,
     * so callers must check for null.
     */
    public static Vector<Cupon> getList(Context ctx, String query, String[] args){

        Vector<Cupon> list = null;

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        Cursor c = dbhelper.query(DBHelper.CUPONES_CONTENT_URI, null, query, args, null);

        if(c.moveToFirst()){

            // The Vector is created only once a first row exists; this is what makes the no-row
            // result null.
            list = new Vector<>();
            do{

                String idCupon = c.getString(DBHelper.Cupones.IDCUPON_COLUMN);
                String estado = c.getString(DBHelper.Cupones.ESTADO_COLUMN);
                String fechaPeticion = c.getString(DBHelper.Cupones.FECHAPETICION_COLUMN);
                String imagenUrl = c.getString(DBHelper.Cupones.IMAGENURL_COLUMN);
                String fechaInicio = c.getString(DBHelper.Cupones.FECHAINICIO_COLUMN);
                String fechaTermino = c.getString(DBHelper.Cupones.FECHATERMINO_COLUMN);
                String descripcion = c.getString(DBHelper.Cupones.DESCRIPCION_COLUMN);
                String concesionario = c.getString(DBHelper.Cupones.CONCESIONARIO_COLUMN);

                Cupon m = new Cupon();
                m.setId(idCupon);
                m.setEstado(estado);
                m.setFechaPeticion(fechaPeticion);
                m.setImagenUrl(imagenUrl);
                m.setFechaInicio(fechaInicio);
                m.setFechaTermino(fechaTermino);
                m.setDescripcion(descripcion);
                m.setConcesionario(concesionario);

                list.add(m);

            }while(c.moveToNext());
        }

        c.close();
        dbhelper.closeDatabase();

        return list;
    }

    /**
     * Replaces the coupon table with the contents of list. A null list leaves the table untouched,
     * while an empty list leaves it empty.
     */
    public static void save(Vector<Cupon> list, Context ctx){
           if(list != null){
            DBHelper dbhelper = new DBHelper();
            dbhelper.openDatabase(ctx);

            // Clearing first drops every coupon absent from list, and means the per-item lookup
            // below can only find rows inserted earlier in this same loop.
            dbhelper.delete(DBHelper.CUPONES_CONTENT_URI, null, null);
            for(int i=0; i<list.size(); i++) {
                Cupon m = list.get(i);

                String w = "id_cupon = ?";
                Cursor c = dbhelper.query(DBHelper.CUPONES_CONTENT_URI, null, w, new String[]{String.valueOf(m.getId())}, null);
                // After the clear, a match can only come from an earlier entry with the same id,
                // so for duplicate ids the first entry wins. Example: ids [A, B, A] insert A and
                // B, giving two rows.
                boolean create = (c.getCount() == 0);
                c.close();
                if (create) {
                    ContentValues nv = new ContentValues();
                    nv.put("id_cupon", m.getId());
                    nv.put("estado", m.getEstado());
                    nv.put("fecha_peticion", m.getFechaPeticion());
                    nv.put("imagen_url", m.getImagenUrl());
                    nv.put("fecha_inicio", m.getFechaInicio());
                    nv.put("fecha_termino", m.getFechaTermino());
                    nv.put("descripcion", m.getDescripcion());
                    nv.put("concesionario", m.getConcesionario());

                    dbhelper.insert(DBHelper.CUPONES_CONTENT_URI, nv);
                }
            }
            dbhelper.closeDatabase();

            Log.d(TAG, "Cupones table saved");
        }
    }

    /**
     * Writes m as the row keyed by m.getId(): updates that row when it exists and inserts it
     * otherwise, so repeated calls with one id change the row instead of adding more.
     */
    public static void updateItem(Context ctx, Cupon m, String query, String[] args){

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        String w = "id_cupon = ?";
        String[] whereArgs = new String[]{String.valueOf(m.getId())};
        // The lookup has to run before the write, because its result chooses between update and
        // insert.
        Cursor c = dbhelper.query(DBHelper.CUPONES_CONTENT_URI, null, w, whereArgs, null);

        // All eight columns are written, id_cupon included, so an update rewrites the key with the
        // same value and any null field in m becomes null in the row.
        ContentValues nv = new ContentValues();
        nv.put("id_cupon", m.getId());
        nv.put("estado", m.getEstado());
        nv.put("fecha_peticion", m.getFechaPeticion());
        nv.put("imagen_url", m.getImagenUrl());
        nv.put("fecha_inicio", m.getFechaInicio());
        nv.put("fecha_termino", m.getFechaTermino());
        nv.put("descripcion", m.getDescripcion());
        nv.put("concesionario", m.getConcesionario());

        if(c.moveToFirst()){

            dbhelper.update(DBHelper.CUPONES_CONTENT_URI, nv, w, whereArgs);
        }else{
            dbhelper.insert(DBHelper.CUPONES_CONTENT_URI, nv);
        }

        c.close();
        dbhelper.closeDatabase();
    }

    /**
     * Removes the row whose id_cupon equals idCupon; when no row matches, nothing changes.
     */
    public static void deleteItem(Context ctx, String idCupon, String query, String[] args){

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        String w = "id_cupon = ?";
        dbhelper.delete(DBHelper.CUPONES_CONTENT_URI, w, new String[]{String.valueOf(idCupon)});


        dbhelper.closeDatabase();
    }
}

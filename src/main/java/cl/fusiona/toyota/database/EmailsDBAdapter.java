/*
 * Reads and writes email rows behind DBHelper's EMAILS_CONTENT_URI, mapping each row's id,
 * id_concesionario, tipo and valor to and from Email objects. Each static method opens its own
 * DBHelper and closes it before returning, so calls share no connection. Lookups read columns by
 * the fixed indexes in DBHelper.Emails and therefore query with a null projection. save merges a
 * list into the table by adding only unseen ids, updateItem upserts one email and deleteItem
 * removes one, all keyed by the id column.
 */
package cl.fusiona.toyota.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cl.fusiona.toyota.objects.Email;

import java.util.Vector;

public class EmailsDBAdapter {

    private static final String TAG = "EmailsDBAdapter";

    /**
     * Counts all email rows through DBHelper.getCount and logs the count before returning it.
     */
    public static long getCount(Context ctx){

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);
        long count = dbhelper.getCount(DBHelper.EMAILS_CONTENT_URI, ctx);
        dbhelper.closeDatabase();

        Log.i(TAG, "Emails recordcount:"+count);

        return count;
    }

    /**
     * Returns the first email whose id equals idEmail, or null when none matches; a null idEmail
     * is searched as the literal text "null".
     */
    public static Email getEmail(Context ctx, String idEmail){

        Email m = null;

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        String w = "id = ?";
        Cursor c = dbhelper.query(DBHelper.EMAILS_CONTENT_URI, null, w, new String[]{String.valueOf(idEmail)}, null);

        // Only the first matching row is read; with no match m stays null.
        if(c.moveToFirst()){
            String idEmail_ = c.getString(DBHelper.Emails.ID_COLUMN);
            String idConcesionario = c.getString(DBHelper.Emails.IDCONCESIONARIO_COLUMN);
            String tipo = c.getString(DBHelper.Emails.TIPO_COLUMN);
            String valor = c.getString(DBHelper.Emails.VALOR_COLUMN);
            m = new Email();

            m.setId(idEmail_);
            m.setIdConcesionario(idConcesionario);
            m.setTipo(tipo);
            m.setValor(valor);
        }

        c.close();
        dbhelper.closeDatabase();

        return m;
    }

    /**
     * Maps every row selected by the caller's query and args to an Email, keeping cursor order.
     * With no matching rows the result is null, not an empty Vector.
     */
    public static Vector<Email> getList(Context ctx, String query, String[] args){

        Vector<Email> list = null;

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        Cursor c = dbhelper.query(DBHelper.EMAILS_CONTENT_URI, null, query, args, null);

        if(c.moveToFirst()){

            list = new Vector<>();
            do{

                String idEmail = c.getString(DBHelper.Emails.ID_COLUMN);
                String idConcesionario = c.getString(DBHelper.Emails.IDCONCESIONARIO_COLUMN);
                String tipo = c.getString(DBHelper.Emails.TIPO_COLUMN);
                String valor = c.getString(DBHelper.Emails.VALOR_COLUMN);

                Email m = new Email();
                m.setId(idEmail);
                m.setIdConcesionario(idConcesionario);
                m.setTipo(tipo);
                m.setValor(valor);

                list.add(m);

            }while(c.moveToNext());
        }

        c.close();
        dbhelper.closeDatabase();

        return list;
    }

    /**
     * Merges list into the table without clearing it first, so rows not in list remain. A null
     * list does nothing.
     */
    public static void save(Vector<Email> list, Context ctx){
        if(list != null){
            DBHelper dbhelper = new DBHelper();
            dbhelper.openDatabase(ctx);
            for(int i=0; i<list.size(); i++) {
                Email m = list.get(i);

                String w = "id = ?";
                Cursor c = dbhelper.query(DBHelper.EMAILS_CONTENT_URI, null, w, new String[]{String.valueOf(m.getId())}, null);
                // An id already stored is skipped entirely, so its existing tipo and valor are not
                // refreshed from m. Duplicate ids within list insert only the first entry, since
                // later entries find the row just written.
                boolean create = (c.getCount() == 0);
                c.close();
                if (create) {
                    ContentValues nv = new ContentValues();
                    nv.put("id", m.getId());
                    nv.put("id_concesionario", m.getIdConcesionario());
                    nv.put("tipo", m.getTipo());
                    nv.put("valor", m.getValor());

                    dbhelper.insert(DBHelper.EMAILS_CONTENT_URI, nv);
                }
            }
            dbhelper.closeDatabase();

            Log.d(TAG, "Emails table saved");
        }
    }

    /**
     * Updates the row with m's id when it exists, otherwise inserts a new one with that id
     * (a new id when m has none). The id, id_concesionario, tipo and valor are written.
     */
    public static void updateItem(Context ctx, Email m, String query, String[] args){

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        String w = "id = ?";
        String[] whereArgs = new String[]{String.valueOf(m.getId())};
        // The existence check must come before choosing update or insert.
        Cursor c = dbhelper.query(DBHelper.EMAILS_CONTENT_URI, null, w, whereArgs, null);

        // The id is part of the values as well, so an insert stores m's id and an update rewrites
        // it unchanged.
        ContentValues nv = new ContentValues();
        nv.put("id", m.getId());
        nv.put("id_concesionario", m.getIdConcesionario());
        nv.put("tipo", m.getTipo());
        nv.put("valor", m.getValor());

        if(c.moveToFirst()){

            dbhelper.update(DBHelper.EMAILS_CONTENT_URI, nv, w, whereArgs);
        }else{
            dbhelper.insert(DBHelper.EMAILS_CONTENT_URI, nv);
        }

        c.close();
        dbhelper.closeDatabase();
    }

    /**
     * Deletes the email row whose id equals idEmail; an unknown id deletes nothing.
     */
    public static void deleteItem(Context ctx, String idEmail, String query, String[] args){

        DBHelper dbhelper = new DBHelper();
        dbhelper.openDatabase(ctx);

        String w = "id = ?";
        dbhelper.delete(DBHelper.EMAILS_CONTENT_URI, w, new String[]{String.valueOf(idEmail)});


        dbhelper.closeDatabase();
    }
}

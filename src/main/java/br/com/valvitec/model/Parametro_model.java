/*
 * Keeps named settings as parametro/valor rows in the parametros table, using the SQLite helper
 * inherited from Db for reading and writing.
 */
package br.com.valvitec.model;

import android.content.Context;
import android.database.Cursor;

import br.com.valvitec.util.Db;

public class Parametro_model extends Db {
    //variaveis gerais do model
    public String erro_model = null;
    private Context context;
    private static String TABLE_NAME = "parametros";

    //construtor
    public Parametro_model( Context context ){
        super( context );
        this.context = context;
    }

    public String getParametro( String parametro ) throws Exception {
        String param = "";
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT valor FROM " + TABLE_NAME + " WHERE parametro = ?",
                new String[]{parametro});
        // When no row matches, the empty string set above is returned instead of null.
        if(cursor.moveToFirst()) {
            param = cursor.getString(cursor.getColumnIndex("valor"));
        }

        cursor.close();
        return param;
    }

    public void setParametro( String parametro, String valor ) throws Exception {
        db = this.getWritableDatabase();
        // Deleting first makes the insert replace any earlier value, so a name holds one row with
        // the latest valor.
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE parametro = ?", new String[]{parametro});
        db.execSQL("INSERT INTO " + TABLE_NAME + "(parametro,valor) VALUES( ?, ? )",
                new String[]{ parametro, valor });
    }

}

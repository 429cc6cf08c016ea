package br.com.valvitec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.valvitec.R;
import br.com.valvitec.controller.Unidade;
import br.com.valvitec.util.Db;
import br.com.valvitec.util.Tools;

/**
 * Local SQLite access for table unidade: insert, load by _id or codigo, and wipe.
 */
public class Unidade_model extends Db {

    public String erro_model = null;
    private Context context;
    private static String TABLE_NAME = "unidade";

    public Unidade_model(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Adiciona uma unidade na tabela local do app
     * @param values
     * @return boolean
     */
    public boolean add(ContentValues values) {
        erro_model = null;
        db = this.getWritableDatabase();
        if (db.insert(TABLE_NAME, null, values) == -1) {
            erro_model = context.getString(R.string.limite_add_error);
        }

        return (erro_model == null ? true : false);
    }

    /**
     * Retorna um objeto Unidade de acordo com os parâmetros informados
     * @param _id
     * @param codigo
     * @return Unidade
     */
    public Unidade load(String _id, String codigo) {
        erro_model = null;
        Unidade unidade = new Unidade(null);
        db = this.getReadableDatabase();
        Cursor cursor = null;

        // The two conditions are mutually exclusive. Passing both keys or neither leaves cursor
        // null, and moveToFirst throws NullPointerException.
        if (!Tools.isNull(_id) && Tools.isNull(codigo)) {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE _id = ?", new String[]{_id});
        }
        if (Tools.isNull(_id) && !Tools.isNull(codigo)) {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE codigo = ?", new String[]{codigo});
        }

        if (cursor.moveToFirst()) {
            unidade._id         = cursor.getInt(cursor.getColumnIndex("_id"));
            unidade.codigo      = cursor.getInt(cursor.getColumnIndex("codigo"));
            unidade.empresa     = cursor.getInt(cursor.getColumnIndex("empresa"));
            unidade.nome        = cursor.getString(cursor.getColumnIndex("nome"));
            unidade.descricao   = cursor.getString(cursor.getColumnIndex("descricao"));
        } else {
            // On a miss, an empty Unidade built with a null context is returned. Callers must
            // check erro_model.
            erro_model = context.getString(R.string.unidade_not_found);
        }

        cursor.close();
        return unidade;
    }

    public boolean clearTable() {
        erro_model = null;
        db = this.getWritableDatabase();
        // delete reports a row count, never -1.
        if (db.delete(TABLE_NAME, null, null) == -1) {
            erro_model = context.getString(R.string.limite_clear_error);
        }

        return (erro_model == null ? true : false);
    }

}

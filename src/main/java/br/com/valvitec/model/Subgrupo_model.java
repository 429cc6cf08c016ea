package br.com.valvitec.model;

import android.content.ContentValues;
import android.content.Context;

import br.com.valvitec.R;
import br.com.valvitec.util.Db;

/**
 * Local SQLite access for table subgrupos: insert and wipe only. Each call resets erro_model first.
 */
public class Subgrupo_model extends Db {

    public String erro_model = null;
    private Context context;
    private static String TABLE_NAME = "subgrupos";

    public Subgrupo_model(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Adiciona um subgrupo na tabela local do app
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

    public boolean clearTable() {
        erro_model = null;
        db = this.getWritableDatabase();
        if (db.delete(TABLE_NAME, null, null) == -1) {
            erro_model = context.getString(R.string.limite_clear_error);
        }

        return (erro_model == null ? true : false);
    }

}

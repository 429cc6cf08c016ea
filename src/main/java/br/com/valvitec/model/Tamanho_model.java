/*
 * Local SQLite access for the tamanho table. It inserts one row, wipes the table, and lists every
 * row ordered by ordem as Tamanho objects. add and clearTable close the handle when they finish,
 * and each method first assigns db from getWritableDatabase or getReadableDatabase, which opens
 * the database again after a close.
 */
package br.com.valvitec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.valvitec.R;
import br.com.valvitec.controller.Tamanho;
import br.com.valvitec.util.Db;

import java.util.ArrayList;
import java.util.List;

public class Tamanho_model extends Db {

    public String erro_model = null;
    private Context context;
    private static String TABLE_NAME = "tamanho";

    public Tamanho_model(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Adicionar novos tamanho no banco de dados local
     * @param values
     * @return boolean
     */
    public boolean add(ContentValues values) {
        erro_model = null;
        db = this.getWritableDatabase();
        if (db.insert(TABLE_NAME, null, values) == -1) {
            erro_model = context.getString(R.string.tamanho_add_error);
        }
        // The handle is closed after this single write, so no open connection is kept between
        // calls to this model.
        db.close();

        return (erro_model == null ? true : false);
    }

    /**
     * Remover todos os registros tamanho do banco de dados local
     * @return boolean
     */
    public boolean clearTable() {
        erro_model = null;
        db = this.getWritableDatabase();
        if (db.delete(TABLE_NAME, null, null) == -1) {
            erro_model = context.getString(R.string.tamanho_clear_error);
        }
        db.close();

        return (erro_model == null ? true : false);
    }

    /**
     * Retornar todos os tamanhos cadastrados
     * @return List<Tamanho>
     */
    public List<Tamanho> search() {
        List<Tamanho> result = new ArrayList<>();

        db = this.getReadableDatabase();
        // Sorted by the ordem column. The Tamanho objects receive the real context.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY ordem", null);
        // With no rows the loop never runs and an empty list is returned.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            Tamanho tam = new Tamanho(context);
            tam._id = cursor.getInt(cursor.getColumnIndex("_id"));
            tam.codigo = cursor.getInt(cursor.getColumnIndex("codigo"));
            tam.empresa = cursor.getInt(cursor.getColumnIndex("empresa"));
            tam.nome = cursor.getString(cursor.getColumnIndex("nome"));
            tam.ordem = cursor.getInt(cursor.getColumnIndex("ordem"));

            result.add(tam);
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

}

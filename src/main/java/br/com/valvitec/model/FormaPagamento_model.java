/*
 * Reads and writes the forma_pagamento table, opening a readable or writable database on each
 * call. search returns every payment method sorted by codigo, as FormaPagamento objects built with
 * a null context.
 */
package br.com.valvitec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.valvitec.R;
import br.com.valvitec.controller.FormaPagamento;
import br.com.valvitec.util.Db;

import java.util.ArrayList;
import java.util.List;

/**
 * Local table of payment methods; add and clearTable reset erro_model first and leave a message in
 * it on failure.
 */
public class FormaPagamento_model extends Db {

	private static String TABLE_NAME = "forma_pagamento";
	private Context context;

	public String erro_model = null;

	public FormaPagamento_model(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Copies _id, empresa, codigo, nome and abreviacao from each row into a new object; an empty
	 * table yields an empty list.
	 */
	public List<FormaPagamento> search() {
		List<FormaPagamento> result = new ArrayList<FormaPagamento>();

		db = this.getReadableDatabase();
		Cursor cursor = null;

		cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME+" ORDER BY codigo", null);
		
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); ++i) {
       
            FormaPagamento fp = new FormaPagamento(null);
         
            fp._id = cursor.getInt(cursor.getColumnIndex("_id"));
            fp.empresa = cursor.getInt(cursor.getColumnIndex("empresa"));
            fp.codigo = cursor.getInt(cursor.getColumnIndex("codigo"));
            fp.nome = cursor.getString(cursor.getColumnIndex("nome"));
            fp.abreviacao = cursor.getString(cursor.getColumnIndex("abreviacao"));
                    
			result.add(fp);
			cursor.moveToNext();
		}
		cursor.close();

		return result;
	}

	public boolean add(ContentValues values) {
		erro_model = null;
		db = this.getWritableDatabase();
		// An insert result of -1 is the only case that sets the forma_pg_add_error message.
		if (db.insert(TABLE_NAME, null, values) == -1) {
			erro_model = this.context.getString(R.string.forma_pg_add_error);
		}

		return (erro_model == null);
	}

	public boolean clearTable() {

		erro_model = null;
		db = getWritableDatabase();
		// The null where clause removes every row in the table; only a result of -1 counts as
		// failure.
		if (db.delete(TABLE_NAME, null, null) == -1) {
			erro_model = context.getString(R.string.forma_pg_clear_error);
		}

		return (erro_model == null);
	}

}

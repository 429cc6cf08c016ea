package br.com.valvitec.model;

import android.content.ContentValues;
import android.content.Context;

import br.com.valvitec.R;
import br.com.valvitec.util.Db;

/**
 * Local table of product groups; it uses the limite error strings for its messages.
 */
public class Grupo_model extends Db {

	private static String TABLE_NAME = "grupos";
	private Context context;

	/**
	 * Once set by a failure, erro_model is never cleared, so later calls on the same instance
	 * report failure.
	 */
	public String erro_model = null;

	public Grupo_model(Context context) {
		super(context);
		this.context = context;
	}

	public boolean add(ContentValues values) {
		db = this.getWritableDatabase();
		if (db.insert(TABLE_NAME, null, values) == -1) {
			erro_model = this.context.getString(R.string.limite_add_error);
		}

		return (erro_model == null);
	}

	public boolean clearTable() {

		db = this.getWritableDatabase();
		if (db.delete(TABLE_NAME, null, null) == -1) {
			erro_model = context.getString(R.string.limite_clear_error);
		}

		return (erro_model == null);
	}

}

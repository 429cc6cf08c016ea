/*
 * Inserts rows into and empties the marcas table, opening a writable database on each call. Each
 * call returns true only when erro_model stays null.
 */
package br.com.valvitec.model;

import android.content.ContentValues;
import android.content.Context;

import br.com.valvitec.R;
import br.com.valvitec.util.Db;

public class Marca_model extends Db {
	
	private static String TABLE_NAME = "marcas";
	private Context context;
	
	/**
	 * Set on failure; add and clearTable clear it first.
	 */
	public String erro_model = null;
	
	public Marca_model(Context context){
		super(context);
		this.context = context;	
	  }
	
	public boolean add(ContentValues values){
        erro_model = null;
        db = this.getWritableDatabase();
        // An insert result of -1 is the only case mapped to marca_add_error.
        if(db.insert(TABLE_NAME, null, values) == -1){
        	erro_model = this.context.getString(R.string.marca_add_error);
        }
		
		return (erro_model==null);
	}
	
    public boolean clearTable(){
		
		erro_model = null;
		db = this.getWritableDatabase();
        // A null where clause deletes every row; only a result of -1 is treated as failure.
        if(db.delete(TABLE_NAME, null, null) == -1){
        	erro_model = this.context.getString(R.string.marca_clear_error);
        }
		
		return (erro_model==null);
	}

}

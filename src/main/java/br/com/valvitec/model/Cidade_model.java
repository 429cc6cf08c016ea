/*
 * Reads and writes the cidades table, opening a readable or writable database on each call. load
 * returns one city by code and search returns all cities sorted by nome, both as Cidade objects
 * built with a null context and filled column by column.
 */
package br.com.valvitec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.valvitec.R;
import br.com.valvitec.controller.Cidade;
import br.com.valvitec.util.Db;

import java.util.ArrayList;
import java.util.List;

/**
 * Local table of cities; add and clearTable clear erro_model first and leave a message in it on
 * failure.
 */
public class Cidade_model extends Db {

	private static String TABLE_NAME = "cidades";
	private Context context;

	public String erro_model = null;

	public Cidade_model(Context context) {
		super(context);
		this.context = context;
	}

	public boolean add(ContentValues values) {
		erro_model = null;
		db = this.getWritableDatabase();
		// An insert result of -1 is the only case mapped to the error message.
		if (db.insert(TABLE_NAME, null, values) == -1) {
			erro_model = this.context.getString(R.string.limite_add_error);
		}

		return (erro_model == null);
	}
	
	public boolean clearTable() {

		erro_model = null;
		db = this.getWritableDatabase();
		// A null where clause deletes every row; only a result of -1 counts as failure.
		if (db.delete(TABLE_NAME, null, null) == -1)
		{
			erro_model = context.getString(R.string.limite_clear_error);
		}
	
		return (erro_model == null);
	}
	
	
   /**
    * When no row matches, the returned Cidade keeps its default field values (0 and null). When
    * several rows match, each pass overwrites the same object, so the last row read wins.
    */
   public Cidade load(int codigo){
	   
	   Cidade c = new Cidade(null);
	
	   db = this.getReadableDatabase();

	   Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE codigo=" + codigo, null);
	   
	   cursor.moveToFirst();
	   for (int i = 0; i < cursor.getCount(); ++i) {

		   c._id = cursor.getInt(cursor.getColumnIndex("_id"));
		   c.codigo = cursor.getInt(cursor.getColumnIndex("codigo"));
		   c.empresa = cursor.getInt(cursor.getColumnIndex("empresa"));
		   c.nome = cursor.getString(cursor.getColumnIndex("nome"));
		   c.estado = cursor.getString(cursor.getColumnIndex("estado"));

           cursor.moveToNext();
       }
       cursor.close();
  
	   return c;
   }

	/**
	 * Builds one new Cidade per row in query order; an empty table gives an empty list.
	 */
	public List<Cidade> search() {
		List<Cidade> result = new ArrayList<Cidade>();

		db = this.getReadableDatabase();
		Cursor cursor = null;

		cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME+" ORDER BY nome", null);
    
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); ++i) {
         
			Cidade cidade = new Cidade(null);
            
            cidade._id = cursor.getInt(cursor.getColumnIndex("_id"));
			cidade.codigo = cursor.getInt(cursor.getColumnIndex("codigo"));
			cidade.empresa = cursor.getInt(cursor.getColumnIndex("empresa"));
			cidade.nome = cursor.getString(cursor.getColumnIndex("nome"));
			cidade.estado = cursor.getString(cursor.getColumnIndex("estado"));
							  
			result.add(cidade);
			cursor.moveToNext();
         
		}
		cursor.close();

		return result;
	}

}

/*
 * Reads and writes the clientes table, opening a readable or writable database on each call. The
 * no-argument search returns every client sorted by nome with all columns filled. The
 * three-argument search picks a single query from the filter and flags, and copies fewer columns.
 * add and clearTable reset erro_model first and leave a message in it on failure.
 */
package br.com.valvitec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.valvitec.R;
import br.com.valvitec.controller.Cliente;
import br.com.valvitec.util.Db;

import java.util.ArrayList;
import java.util.List;

public class Cliente_model extends Db {

	private static String TABLE_NAME = "clientes";
	private Context context;

	/**
	 * Holds the message of the last failed add or clearTable, and is null after a success.
	 */
	public String erro_model = null;

	public Cliente_model(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Creates one Cliente with a null context per row and copies every column, including tipo,
	 * complemento, rg, im, celular and telefone; an empty table gives an empty list.
	 */
	public List<Cliente> search() {
		List<Cliente> result = new ArrayList<Cliente>();

		db = this.getReadableDatabase();
		Cursor cursor = null;

		cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME+" ORDER BY nome", null);
		
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); ++i) {
            Cliente cli = new Cliente(null);
            cli._id = cursor.getInt(cursor.getColumnIndex("_id"));
            cli.codigo  = cursor.getInt(cursor.getColumnIndex("codigo"));
            cli.empresa = cursor.getInt(cursor.getColumnIndex("empresa"));
            cli.nome = cursor.getString(cursor.getColumnIndex("nome"));
            cli.bloqueado = cursor.getString(cursor.getColumnIndex("bloqueado"));
            cli.endereco  = cursor.getString(cursor.getColumnIndex("endereco"));
            cli.bairro  = cursor.getString(cursor.getColumnIndex("bairro"));
            cli.codcid  = cursor.getInt(cursor.getColumnIndex("codcid"));
            cli.cep  = cursor.getString(cursor.getColumnIndex("cep"));
            cli.cpf = cursor.getString(cursor.getColumnIndex("cpf"));
            cli.cnpj  = cursor.getString(cursor.getColumnIndex("cnpj"));
            cli.inscest  = cursor.getString(cursor.getColumnIndex("inscest"));
            cli.nascimento  = cursor.getString(cursor.getColumnIndex("nascimento"));
            cli.cadastramento = cursor.getString(cursor.getColumnIndex("cadastramento"));
            cli.email  = cursor.getString(cursor.getColumnIndex("email"));
            cli.obs  = cursor.getString(cursor.getColumnIndex("obs"));
            cli.codlim  = cursor.getInt(cursor.getColumnIndex("codlim"));
            cli.vencimento  = cursor.getString(cursor.getColumnIndex("vencimento"));
            cli.codcon  = cursor.getInt(cursor.getColumnIndex("codcon"));
            cli.ativo  = cursor.getString(cursor.getColumnIndex("ativo"));
            cli.fantasia  = cursor.getString(cursor.getColumnIndex("fantasia"));
            // tipo is read as text and then parsed, so a row whose tipo is null or not an integer
            // makes Integer.parseInt throw NumberFormatException out of this method.
            cli.tipo  = Integer.parseInt(cursor.getString(cursor.getColumnIndex("tipo")));
            cli.complemento  = cursor.getString(cursor.getColumnIndex("complemento"));
            cli.rg  = cursor.getString(cursor.getColumnIndex("rg"));
            cli.im  = cursor.getString(cursor.getColumnIndex("im"));
            cli.celular = cursor.getString(cursor.getColumnIndex("celular"));
            cli.telefone = cursor.getString(cursor.getColumnIndex("telefone"));
            
			result.add(cli);
			cursor.moveToNext();
		}
		cursor.close();

		return result;
	}

	/**
	 * filtro is bound as a parameter wrapped in % for both LIKE queries, so it matches anywhere in
	 * nome or fantasia. Whichever query is chosen, the results are ordered by nome.
	 */
	public List<Cliente> search(String filtro,
			boolean pesquisarPorFantasia,
			boolean pesquisarPorCodigo) {

		List<Cliente> result = new ArrayList<Cliente>();

	    db = this.getReadableDatabase();
		Cursor cursor = null;

        //Pesquisa padrão por nome;
		cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE nome LIKE ? ORDER BY nome", new String[]{"%" + filtro + "%"});
		
		if(pesquisarPorFantasia){
			// This query replaces the name query, whose cursor is closed first.
			cursor.close();
			cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE fantasia LIKE ? ORDER BY nome", new String[]{"%" + filtro + "%"});	
		}
		    // codigo stays 0 when filtro is not an integer. Example: filtro "42" with
		    // pesquisarPorCodigo gives WHERE codigo =42 and replaces any name or fantasia query,
		    // while filtro "ab" or "-5" leaves the LIKE query in place.
		    int codigo = 0;
			try { codigo = Integer.parseInt(filtro);}catch(Exception ex){}
			
		   if(pesquisarPorCodigo && codigo > 0){
			   cursor.close();
			   cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE codigo =" + codigo + " ORDER BY nome", null);
		   }
		
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); ++i) {

            // Only the columns up to fantasia are copied here, so tipo, complemento, rg, im,
            // celular and telefone keep their default values in these results.
            Cliente cli = new Cliente(null);
            cli._id = cursor.getInt(cursor.getColumnIndex("_id"));
            cli.codigo  = cursor.getInt(cursor.getColumnIndex("codigo"));
            cli.empresa = cursor.getInt(cursor.getColumnIndex("empresa"));
            cli.nome = cursor.getString(cursor.getColumnIndex("nome"));
            cli.bloqueado = cursor.getString(cursor.getColumnIndex("bloqueado"));
            cli.endereco  = cursor.getString(cursor.getColumnIndex("endereco"));
            cli.bairro  = cursor.getString(cursor.getColumnIndex("bairro"));
            cli.codcid  = cursor.getInt(cursor.getColumnIndex("codcid"));
            cli.cep  = cursor.getString(cursor.getColumnIndex("cep"));
            cli.cpf = cursor.getString(cursor.getColumnIndex("cpf"));
            cli.cnpj  = cursor.getString(cursor.getColumnIndex("cnpj"));
            cli.inscest  = cursor.getString(cursor.getColumnIndex("inscest"));
            cli.nascimento  = cursor.getString(cursor.getColumnIndex("nascimento"));
            cli.cadastramento = cursor.getString(cursor.getColumnIndex("cadastramento"));
            cli.email  = cursor.getString(cursor.getColumnIndex("email"));
            cli.obs  = cursor.getString(cursor.getColumnIndex("obs"));
            cli.codlim  = cursor.getInt(cursor.getColumnIndex("codlim"));
            cli.vencimento  = cursor.getString(cursor.getColumnIndex("vencimento"));
            cli.codcon  = cursor.getInt(cursor.getColumnIndex("codcon"));
            cli.ativo  = cursor.getString(cursor.getColumnIndex("ativo"));
            cli.fantasia  = cursor.getString(cursor.getColumnIndex("fantasia"));
            
			result.add(cli);
			cursor.moveToNext();
		}
		cursor.close();

		return result;
	}
	
	public boolean add(ContentValues values) {
		erro_model = null;
		db = this.getWritableDatabase();
		// An insert result of -1 is the only case that sets the cliente_add_error message.
		if (db.insert(TABLE_NAME, null, values) == -1) {
			erro_model = this.context.getString(R.string.cliente_add_error);
		}

		return (erro_model == null);
	}

	public boolean clearTable() {

		erro_model = null;
		db = getWritableDatabase();
		// A null where clause deletes every row; only a result of -1 is treated as failure.
		if (db.delete(TABLE_NAME, null, null) == -1) {
			erro_model = context.getString(R.string.cliente_clear_error);
		}

		return (erro_model == null);
	}

}

/*
 * SQLite helper for the local order database: it creates the order, order-item, catalogue,
 * customer, payment, parameter and brand tables, and it upgrades older schemas. Android calls
 * onCreate when the database file does not exist yet and calls onUpgrade when the stored version
 * is lower than DB_VERSION. getData runs any SQL text it is given. It returns a two-slot list: the
 * result cursor and a one-column status cursor.
 */
package br.com.valvitec.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class Db extends SQLiteOpenHelper {

	/**
	 * Name of the database file passed to SQLiteOpenHelper; changing it makes the app open a
	 * different, empty database.
	 */
	private static String DB_NAME    = "db_pedidos_infototal";
	/**
	 * Raising this makes Android call onUpgrade on devices that hold a lower stored version,
	 * passing that version as oldVersion.
	 */
	private static int DB_VERSION     = 21;
	/**
	 * No method here assigns this field, and onCreate and onUpgrade each take a parameter of the
	 * same name that hides it.
	 */
	protected SQLiteDatabase db;

	public Db(Context context) { super(context, DB_NAME, null, DB_VERSION); }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// codigo is declared as String, which is not a SQLite type keyword, so it takes NUMERIC
		// affinity. A purely numeric-looking code may therefore be stored as a number. reenviar
		// defaults to 0 when an insert leaves it out.
		db.execSQL("CREATE TABLE pedido(_id INTEGER PRIMARY KEY AUTOINCREMENT, codigo String NOT NULL, empresa INTEGER NOT NULL, operador INTEGER NOT NULL, cliente INTEGER NOT NULL, data DATE, hora TEXT NOT NULL, valor DOUBLE NOT NULL, acrescimo DOUBLE NOT NULL, desconto DOUBLE NOT NULL, valor_final DOUBLE NOT NULL, tipo_pagamento INTEGER, observacao TEXT, situacao TEXT NOT NULL, sincronizado TEXT NOT NULL, cliente_novo_nome TEXT, cliente_novo_fantasia TEXT,cliente_novo_cpf TEXT,cliente_novo_cnpj TEXT,cliente_novo_endereco TEXT,cliente_novo_cidade INTEGER,cliente_novo_cidade_nome TEXT,cliente_novo_telefone TEXT,cliente_novo_celular TEXT,cliente_novo_email TEXT, cliente_novo_complemento TEXT, cliente_novo_rg TEXT, cliente_novo_ie TEXT, cliente_novo_im TEXT, cliente_novo_cep TEXT, cliente_novo_obs TEXT, cliente_novo_bairro TEXT, cliente_novo_tipo INTEGER, dataVencimento TEXT NOT NULL,diasVencimento INTEGER NOT NULL,cliente_novo TEXT,reenviar INTEGER DEFAULT 0 );");
		// pedido is declared with the same String type as pedido.codigo and not as the INTEGER
		// _id, so items point at their order through that code column.
		db.execSQL("CREATE TABLE pedido_item(_id INTEGER PRIMARY KEY, codigo String NOT NULL, empresa INTEGER NOT NULL, operador INTEGER NOT NULL, cliente INTEGER NOT NULL, pedido String NOT NULL, produto INTEGER NOT NULL, tamanho INTEGER NOT NULL, valor_unitario DOUBLE NOT NULL, quantidade DOUBLE NOT NULL, valor_total DOUBLE NOT NULL, data DATE, hora TEXT NOT NULL, observacao TEXT );");
		db.execSQL("CREATE TABLE produto(_id INTEGER PRIMARY KEY, codigo INTEGER NOT NULL, empresa INTEGER NOT NULL, nome TEXT NOT NULL, grupo INTEGER NOT NULL, subgrupo INTEGER NOT NULL, unidade INTEGER NOT NULL,  ativo TEXT NOT NULL, finalidade INTEGER NOT NULL,  rvpp TEXT NOT NULL );");
		db.execSQL("CREATE TABLE tamanho(_id INTEGER PRIMARY KEY, codigo INTEGER NOT NULL, empresa INTEGER NOT NULL, nome TEXT NOT NULL, ordem INTEGER NOT NULL );");
		db.execSQL("CREATE TABLE produto_tamanho(_id INTEGER PRIMARY KEY, empresa INTEGER NOT NULL, produto INTEGER NOT NULL, tamanho INTEGER NOT NULL, valor_custo DOUBLE NOT NULL, valor_venda DOUBLE NOT NULL, estoque DOUBLE NOT NULL,estoquemin DOUBLE NOT NULL );");
		db.execSQL("CREATE TABLE grupos(_id INTEGER PRIMARY KEY, codigo INTEGER NOT NULL, empresa INTEGER NOT NULL, nome TEXT NOT NULL );");
		db.execSQL("CREATE TABLE subgrupos(_id INTEGER PRIMARY KEY, codigo INTEGER NOT NULL, empresa INTEGER NOT NULL, nome TEXT NOT NULL, grupo INTEGER NOT NULL );");
		db.execSQL("CREATE TABLE unidade(_id INTEGER PRIMARY KEY, codigo INTEGER NOT NULL, empresa INTEGER NOT NULL, nome TEXT NOT NULL, descricao TEXT NOT NULL );");
		db.execSQL("CREATE TABLE cidades(_id INTEGER PRIMARY KEY, codigo INTEGER NOT NULL, empresa INTEGER NOT NULL, nome TEXT NOT NULL, estado TEXT NOT NULL );");
		db.execSQL("CREATE TABLE clientes(_id INTEGER PRIMARY KEY, codigo INTEGER NOT NULL, empresa INTEGER NOT NULL, nome TEXT NOT NULL, bloqueado TEXT NOT NULL, endereco TEXT, bairro TEXT, codcid INTEGER NOT NULL, cep TEXT, cpf TEXT,cnpj TEXT, inscest TEXT, nascimento DATE, cadastramento DATE, email TEXT, obs TEXT, codlim TEXT NOT NULL, vencimento DATE, codcon INTEGER NOT NULL,ativo TEXT NOT NULL,  fantasia TEXT,tipo INTEGER,rg TEXT,complemento TEXT,im TEXT,telefone TEXT,celular TEXT   );");
		db.execSQL("CREATE TABLE limites(_id INTEGER PRIMARY KEY, codigo TEXT NOT NULL, empresa INTEGER NOT NULL, limite DOUBLE NOT NULL );");
		db.execSQL("CREATE TABLE forma_pagamento(_id INTEGER PRIMARY KEY, codigo TEXT NOT NULL, empresa INTEGER NOT NULL, nome TEXT NOT NULL, abreviacao TEXT NOT NULL );");
		// Free key/value table: both columns are NOT NULL text.
		db.execSQL("CREATE TABLE parametros(_id INTEGER PRIMARY KEY, parametro TEXT NOT NULL, valor TEXT NOT NULL) ");
		// The same statement appears in onUpgrade; the two must be kept identical or upgraded and
		// fresh installs will end up with different marcas tables.
		db.execSQL("CREATE TABLE marcas(_id INTEGER PRIMARY KEY, idMarca INTEGER NOT NULL, ativo INTEGER NOT NULL, descricao TEXT NOT NULL );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any stored version up to 20 gets the marcas table. For example, going from 20 to 21
		// creates it, and going from 18 to 21 only creates it too.
		if(oldVersion <= 20) {
			db.execSQL("CREATE TABLE marcas(_id INTEGER PRIMARY KEY, idMarca INTEGER NOT NULL, ativo INTEGER NOT NULL, descricao TEXT NOT NULL );");
		}

	}// onUpgrade

	/**
	 * The query runs unparameterised on the writable database. Slot 0 holds the result cursor, or
	 * null when there are no rows or on error. Slot 1 holds a one-row cursor with "Success" or the
	 * exception message.
	 */
	public ArrayList<Cursor> getData(String Query){

		//get writable database
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		// Callers must read the status row using this exact column name.
		String[] columns = new String[] { "mesage" };
		//an array list of cursor to save two cursors one has results from the query
		//other cursor stores error message if any errors are triggered
		ArrayList<Cursor> alc = new ArrayList<>(2);
		MatrixCursor Cursor2= new MatrixCursor(columns);
		// Both null slots are needed because set() only replaces existing elements: the capacity
		// of 2 alone leaves the size at 0, and set(1, …) would throw.
		alc.add(null);
		alc.add(null);


		try{
			//execute the query results will be save in Cursor c
			Cursor c = sqlDB.rawQuery(Query, null);


			//add value to cursor2
			Cursor2.addRow(new Object[] { "Success" });

			alc.set(1,Cursor2);
			// When rows exist, the cursor is returned open and moved to its first row, and the
			// caller must close it. An empty result closes the cursor and leaves slot 0 null, with
			// the status still "Success".
			if (null != c && c.getCount() > 0) {


				alc.set(0,c);
				c.moveToFirst();

				return alc ;
			}
			if (null != c) c.close();
			return alc;
		} catch(SQLException sqlEx){
			// The ""+ prefix turns a null exception message into the text "null", so the row
			// always has a string.
			Cursor2.addRow(new Object[] { ""+sqlEx.getMessage() });
			alc.set(1,Cursor2);
			return alc;
		} catch(Exception ex){

			Cursor2.addRow(new Object[] { ""+ex.getMessage() });
			alc.set(1,Cursor2);
			return alc;
		}




	}



}

/*
 * Reads and writes order-item rows of pedido_item, both for display and for upload. search joins
 * each item with the produto, unidade and tamanho tables to fill PedidoItem objects with readable
 * names, while getListForWebservice builds a JSON array of an order's items under a new order
 * code. add, update and delete change rows and report failure by setting erro_model to a localized
 * message and returning false. Every method first takes a fresh handle into the inherited db
 * field.
 */
package br.com.valvitec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.valvitec.R;
import br.com.valvitec.controller.PedidoItem;
import br.com.valvitec.util.Db;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Essa classe se comunica com o banco de dados e faz o gerenciamento
 * das informações dos itens de pedido.
 */
public class PedidoItem_model extends Db {
    //variaveis gerais do model
    public String erro_model = null;
    private Context context;
    private static String TABLE_NAME = "pedido_item";
    /**
     * Row id set by every call to add, so it must be read right after the call it belongs to.
     */
    public long last_id;

    //construtor
    public PedidoItem_model( Context context ){
        super( context);
        this.context = context;
    }

    public List<PedidoItem> search(String pedido_codigo){
        List<PedidoItem> result = new ArrayList<>();

        db = this.getReadableDatabase();
        // The joins sit in the WHERE clause, so an item whose produto, unidade or tamanho code has
        // no matching row is left out, and GROUP BY pi.codigo keeps one row per codigo, so two
        // items sharing a codigo come back as one.
        Cursor cursor = db.rawQuery("SELECT pi.*, " +
                " p.nome AS produto_nome, u.nome AS  unidade_nome, t.nome AS tamanho_nome" +
                " FROM " + TABLE_NAME + " pi, produto p, unidade u, tamanho t" +
                " WHERE p.codigo = pi.produto AND u.codigo = p.unidade AND t.codigo = pi.tamanho AND " +
                " pi.pedido = ? GROUP BY pi.codigo ",
                new String[]{ pedido_codigo });
        cursor.moveToFirst();
        // The loop runs getCount times from the first row; an order with no items returns an empty
        // list.
        for(int i=0; i < cursor.getCount(); i++) {
            PedidoItem pedido_item = new PedidoItem( null );
            pedido_item._id = cursor.getInt(cursor.getColumnIndex("_id"));
            pedido_item.empresa = cursor.getInt(cursor.getColumnIndex("empresa"));
            pedido_item.cliente = cursor.getInt(cursor.getColumnIndex("cliente"));
            pedido_item.codigo = cursor.getString(cursor.getColumnIndex("codigo"));
            pedido_item.operador = cursor.getInt(cursor.getColumnIndex("operador"));
            pedido_item.pedido = cursor.getString(cursor.getColumnIndex("pedido"));
            pedido_item.produto = cursor.getInt(cursor.getColumnIndex("produto"));
            pedido_item.tamanho = cursor.getInt(cursor.getColumnIndex("tamanho"));
            pedido_item.valor_unitario = cursor.getDouble(cursor.getColumnIndex("valor_unitario"));
            // quantidade is read as a float here but as a double in getListForWebservice.
            pedido_item.quantidade = cursor.getFloat(cursor.getColumnIndex("quantidade"));
            pedido_item.valor_total = cursor.getDouble(cursor.getColumnIndex("valor_total"));
            pedido_item.data = cursor.getString(cursor.getColumnIndex("data"));
            pedido_item.hora = cursor.getString(cursor.getColumnIndex("hora"));
            pedido_item.observacao = cursor.getString(cursor.getColumnIndex("observacao"));
            pedido_item.produto_nome = cursor.getString(cursor.getColumnIndex("produto_nome"));
            pedido_item.unidade_nome = cursor.getString(cursor.getColumnIndex("unidade_nome"));
            pedido_item.tamanho_nome = cursor.getString(cursor.getColumnIndex("tamanho_nome"));

            result.add( pedido_item );
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    /**
     * The insert result is kept in last_id, which is -1 on failure.
     */
    public boolean  add( ContentValues values ){
        erro_model = null;
        db = this.getWritableDatabase();
        // insert returns the new rowid, or -1 when the row could not be written, for example when
        // a key in values names no column.
        last_id = db.insert( this.TABLE_NAME, null, values );
        if(last_id  == -1)
            erro_model = context.getString(R.string.pedido_item_add_error);

        // Success is read back from erro_model rather than from last_id.
        return (erro_model == null);
    }

    /**
     * A delete that matches no row returns 0, not -1, so a missing _id still counts as success.
     */
    public boolean delete(String _id){
        erro_model = null;
        db = this.getWritableDatabase();
        if (db.delete(this.TABLE_NAME, "_id = ?", new String[]{_id}) == -1)
            erro_model = context.getString(R.string.pedido_item_delete_error);

        return (erro_model == null);
    }

    public JSONArray getListForWebservice(String empresa_codigo, String pedido_codigo_antigo,  String novo_codigo_pedido) throws JSONException{
        JSONArray pedido_itens = new JSONArray();
        db = this.getReadableDatabase();
        // Rows are picked by empresa and the old order code, and GROUP BY codigo again keeps one
        // row per codigo.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE empresa = ? AND pedido = ? GROUP BY codigo",
                                                                new String[]{ empresa_codigo, pedido_codigo_antigo });
        cursor.moveToFirst();
        for(int i=0; i < cursor.getCount(); i++){
            JSONObject item = new JSONObject();
            item.put("empresa", cursor.getInt(cursor.getColumnIndex("empresa")));
            item.put("codigo",cursor.getString(cursor.getColumnIndex("codigo")));
            item.put("operador", cursor.getInt(cursor.getColumnIndex("operador")));
            item.put("cliente",cursor.getInt(cursor.getColumnIndex("cliente")));
            // pedido is replaced with novo_codigo_pedido, so items stored under order A are sent
            // as belonging to order B when the caller passes A and B.
            item.put("pedido", novo_codigo_pedido);
            item.put("produto",cursor.getInt(cursor.getColumnIndex("produto")));
            item.put("tamanho",cursor.getInt(cursor.getColumnIndex("tamanho")));
            item.put("valor_unitario",cursor.getDouble(cursor.getColumnIndex("valor_unitario")));
            item.put("quantidade",cursor.getDouble(cursor.getColumnIndex("quantidade")));
            item.put("valor_total",cursor.getDouble(cursor.getColumnIndex("valor_total")));
            item.put("data",cursor.getString(cursor.getColumnIndex("data")));
            item.put("hora",cursor.getString(cursor.getColumnIndex("hora")));
            item.put("observacao",cursor.getString(cursor.getColumnIndex("observacao")));
            // Every exported item is marked sincronizado S, whatever its stored value.
            item.put("sincronizado", "S");
            pedido_itens.put(item);
            cursor.moveToNext();
        }
        cursor.close();
        return  pedido_itens;
    }

    /**
     * Despite its name the key is matched against _id, not codigo. The error is cleared first, so
     * the result reflects only this call.
     */
    public boolean update(String pedido_item_id,  ContentValues values ){
        erro_model = null;
        db = this.getWritableDatabase();
        // update returns the count of changed rows, so an _id with no row gives 0 and still counts
        // as success.
        if (db.update(this.TABLE_NAME, values, "_id = ?", new String[]{pedido_item_id} ) == -1)
            erro_model = context.getString(R.string.pedido_item_update_error);

        return (erro_model == null);
    }
}

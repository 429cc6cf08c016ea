/*
 * Reads and writes the local SQLite table produto_tamanho, which holds per-size rows of a product
 * with cost, sale price, stock and minimum stock. Queries join the tamanho table to attach a size
 * name, and each cursor row is copied field by field into a ProdutoTamanho object. Write methods
 * report success as a boolean and leave a localized message in erro_model on failure, so callers
 * read erro_model right after a false result. Every method assigns the inherited db field from
 * getReadableDatabase or getWritableDatabase before using it.
 */
package br.com.valvitec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.valvitec.R;
import br.com.valvitec.controller.ProdutoTamanho;
import br.com.valvitec.util.Db;

import java.util.ArrayList;
import java.util.List;

public class ProdutoTamanho_model extends Db {

    /**
     * Set on failure and read by callers; add, clearTable and updateEstoque reset it first.
     */
    public String erro_model = null;
    private Context context;
    private static String TABLE_NAME = "produto_tamanho";

    public ProdutoTamanho_model(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Retorna os produtos_tamanhos do produto informado, ou todos quando o código for 0
     * @return List<ProdutoTamanho>
     */
    public List<ProdutoTamanho> search(int codigo_produto) {
        List<ProdutoTamanho> result = new ArrayList<>();

        db = this.getReadableDatabase();
        String sql = null;
        Cursor cursor = null;
        // A nonzero codigo_produto joins tamanho and filters by that product, with no ORDER BY.
        // The value 0 reads every row sorted by size code and does not join tamanho.
        if (codigo_produto != 0) {
            sql = "SELECT pt.*, t.nome AS tamanho_nome FROM " + TABLE_NAME + " pt, tamanho t "
                + "WHERE t.codigo = pt.tamanho AND pt.produto = ? ";
            cursor = db.rawQuery(sql, new String[]{ String.valueOf(codigo_produto) });
        } else {
            sql = "SELECT * FROM " + TABLE_NAME +" ORDER BY tamanho";
            cursor = db.rawQuery(sql, null);
        }

        // moveToFirst puts the cursor on row 0 before the count-bounded loop. With zero rows the
        // loop body never runs and an empty list is returned.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            // Built with a null context, unlike loadByProdutoTamanho, which passes the model's
            // context.
            ProdutoTamanho protam = new ProdutoTamanho(null);
            protam._id = cursor.getInt(cursor.getColumnIndex("_id"));
            protam.empresa = cursor.getInt(cursor.getColumnIndex("empresa"));
            protam.produto = cursor.getInt(cursor.getColumnIndex("produto"));
            protam.tamanho = cursor.getInt(cursor.getColumnIndex("tamanho"));
            protam.valor_custo = cursor.getDouble(cursor.getColumnIndex("valor_custo"));
            protam.valor_venda = cursor.getDouble(cursor.getColumnIndex("valor_venda"));
            protam.estoque = cursor.getDouble(cursor.getColumnIndex("estoque"));
            protam.estoquemin = cursor.getDouble(cursor.getColumnIndex("estoquemin"));

            // Only the joined query has a tamanho_nome column. In the all-rows branch the name is
            // left unset.
            if (codigo_produto != 0) {
                protam.tamanho_nome = cursor.getString(cursor.getColumnIndex("tamanho_nome"));
            }

            result.add(protam);
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    public ProdutoTamanho loadByProdutoTamanho(int produto, int tamanho) throws Exception {
        ProdutoTamanho protam = new ProdutoTamanho(context);
        protam._id = 0; // Seta sempre o _id com 0 para identificar que não foi encontrado o produtotamanho

        String sql = null;
        db = this.getReadableDatabase();
        Cursor cursor = null;
        // When either argument is 0 no query runs and the not-found object (_id 0) is returned.
        if (produto != 0 && tamanho != 0) {
            sql =   "SELECT pt.*, t.nome AS tamanho_nome FROM " + TABLE_NAME + " pt, tamanho t "
                  + "WHERE t.codigo = pt.tamanho AND pt.produto = ? AND pt.tamanho = ?";
            cursor = db.rawQuery(sql, new String[]{ String.valueOf(produto), String.valueOf(tamanho) });
        } else {
            return protam;
        }

        cursor.moveToFirst();
        // Each row overwrites the same object, so if several rows share the product and size, the
        // last one read wins. With no row, _id stays 0.
        for (int i = 0; i < cursor.getCount(); i++) {
            protam._id = cursor.getInt(cursor.getColumnIndex("_id"));
            protam.empresa = cursor.getInt(cursor.getColumnIndex("empresa"));
            protam.produto = cursor.getInt(cursor.getColumnIndex("produto"));
            protam.tamanho = cursor.getInt(cursor.getColumnIndex("tamanho"));
            protam.valor_custo = cursor.getDouble(cursor.getColumnIndex("valor_custo"));
            protam.valor_venda = cursor.getDouble(cursor.getColumnIndex("valor_venda"));
            protam.estoque = cursor.getDouble(cursor.getColumnIndex("estoque"));
            protam.estoquemin = cursor.getDouble(cursor.getColumnIndex("estoquemin"));
            protam.tamanho_nome = cursor.getString(cursor.getColumnIndex("tamanho_nome"));

            cursor.moveToNext();
        }

        cursor.close();
        return protam;
    }

    /**
     * Adiciona um produto_tamanho na tabela
     * @return boolean
     */
    public boolean add(ContentValues values) {
        erro_model = null;
        db = this.getWritableDatabase();
        // insert returns -1 on failure; any other value is the new row id, so erro_model stays
        // null and true is returned.
        if (db.insert(TABLE_NAME, null, values) == -1) {
            erro_model = context.getString(R.string.protam_add_error);
        }

        return (erro_model == null ? true : false);
    }

    public boolean clearTable() {
        erro_model = null;
        db = this.getWritableDatabase();
        // A null where clause deletes every row in the table.
        if (db.delete(TABLE_NAME, null, null) == -1) {
            erro_model = context.getString(R.string.protam_clear_error);
        }

        return (erro_model == null ? true : false);
    }

    /**
     * This is a read-then-write adjustment: produto and tamanho are passed as text and must match
     * the stored values. operacao must not be null. "+" adds quantidade to the current stock and
     * any other value subtracts it; for example, stock 10.0, quantidade 3.0 and "-" give 7.0.
     */
    public boolean updateEstoque(String produto, String tamanho, Double quantidade, String operacao) {
        erro_model = null;

        // Obter o estoque atual
        this.db = this.getReadableDatabase();
        Cursor cursor = this.db.rawQuery("SELECT estoque FROM " + TABLE_NAME + " WHERE produto = ? AND tamanho = ?",
                new String[]{ String.valueOf(produto), String.valueOf(tamanho) });
        cursor.moveToFirst();
        // A missing row leaves stock at 0.0. The update then matches no row and reports failure.
        Double estoque = 0.0;
        for (int i = 0; i < cursor.getCount(); i++) {
            estoque = cursor.getDouble(cursor.getColumnIndex("estoque"));
            cursor.moveToNext();
        }
        cursor.close();

        // Fazer operação de update
        this.db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("estoque", (operacao.equals("+") ? estoque.doubleValue() + quantidade.doubleValue() :
                                                             estoque.doubleValue() - quantidade.doubleValue()));
        // update returns the number of rows changed; 0 means no row matched and sets erro_model.
        // Every matching row receives the same new stock value.
        long returnCode = db.update(TABLE_NAME, contentValues, "produto = ? AND tamanho = ?", new String[]{ produto, tamanho });
        if (returnCode < 1) {
            erro_model = context.getString(R.string.pedido_update_error);
        }

        return (erro_model == null ? true : false);
    }

}

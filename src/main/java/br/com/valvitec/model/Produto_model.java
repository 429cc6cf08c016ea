/*
 * Local SQLite access for the produto table. It offers a filtered search for active products
 * joined to their group and subgroup names, a single-row load by either _id or codigo, and bulk
 * insert and wipe. Query results are copied column by column from a cursor into Produto objects
 * built with a null context. Every method except search resets erro_model first and sets it to a
 * localized message when the operation fails, so callers check the boolean or erro_model right
 * after the call.
 */
package br.com.valvitec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.valvitec.R;
import br.com.valvitec.controller.Produto;
import br.com.valvitec.util.Db;
import br.com.valvitec.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class Produto_model extends Db {

    public String erro_model = null;
    private Context context;
    private static String TABLE_NAME = "produto";

    public Produto_model(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Retornar produtos ativos pela descrição
     * @param filtro_descricao
     * @return List<Produto>
     */
    public List<Produto> search(String filtro_descricao, String empresa_codigo, int finalidade) {
        List<Produto> result = new ArrayList<>();

        db = this.getReadableDatabase();
        // Only rows with ativo = 'S' for the given company and finalidade are returned. A product
        // whose grupo or subgrupo has no matching row in grupos or subgrupos drops out of the
        // inner join.
        String sql = "SELECT p.*, g.nome AS grupo_nome, sg.nome AS subgrupo_nome FROM " + TABLE_NAME + " p, grupos g, subgrupos sg "
                    +"WHERE g.codigo = p.grupo AND sg.codigo = p.subgrupo AND ativo = 'S' AND p.empresa = ? AND p.finalidade = ? ";
        String[] args = new String[]{ empresa_codigo, String.valueOf(finalidade) };
        if (!Tools.isNull(filtro_descricao)) {
            sql += " AND ( p.nome LIKE ? OR p.nome LIKE ? OR p.nome LIKE ? )";
            // Unless Tools.isNull flags the filter, three LIKE patterns on the name are added. For
            // filtro "bota" the extra args become "%bota%", "%bota" and "bota%". The whole array
            // is rebuilt so its order matches the five placeholders.
            args = new String[]{ empresa_codigo, String.valueOf(finalidade), "%" + filtro_descricao + "%", "%" + filtro_descricao, filtro_descricao + "%" };
        }
        // GROUP BY p.codigo keeps one row per product code, so a product matched by several joined
        // rows appears once in the list.
        sql += "GROUP BY p.codigo";
        Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {
            Produto prod = new Produto(null);
            prod._id = cursor.getInt(cursor.getColumnIndex("_id"));
            prod.empresa = cursor.getInt(cursor.getColumnIndex("empresa"));
            prod.codigo = cursor.getInt(cursor.getColumnIndex("codigo"));
            prod.grupo = cursor.getInt(cursor.getColumnIndex("grupo"));
            prod.subgrupo = cursor.getInt(cursor.getColumnIndex("subgrupo"));
            prod.nome = cursor.getString(cursor.getColumnIndex("nome"));
            prod.unidade = cursor.getInt(cursor.getColumnIndex("unidade"));
            prod.grupo_nome = cursor.getString(cursor.getColumnIndex("grupo_nome"));
            prod.subgrupo_nome = cursor.getString(cursor.getColumnIndex("subgrupo_nome"));
            prod.ativo = cursor.getString(cursor.getColumnIndex("ativo"));
            prod.finalidade = cursor.getInt(cursor.getColumnIndex("finalidade"));
            prod.rvpp = cursor.getString(cursor.getColumnIndex("rvpp"));

            result.add(prod);
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    /**
     * Carrega um produto
     * @param _id
     * @param codigo
     */
    public Produto load(String _id, String codigo) {
        erro_model = null;
        Produto produto = new Produto(null);
        db = this.getReadableDatabase();
        Cursor cursor = null;

        // Only one lookup runs: by _id when just _id is set, or by codigo when just codigo is set.
        if (!Tools.isNull(_id) && Tools.isNull(codigo)) {
            cursor = db.rawQuery("SELECT * FROM produto WHERE _id = ?", new String[]{_id});
        }
        if (Tools.isNull(_id) && !Tools.isNull(codigo)) {
            cursor = db.rawQuery("SELECT * FROM produto WHERE codigo = ?", new String[]{codigo});
        }

        // moveToFirst is false on an empty cursor, which selects the not-found branch. When
        // several rows match, only the first is copied.
        if (cursor.moveToFirst()) {
            produto._id = cursor.getInt(cursor.getColumnIndex("_id"));
            produto.codigo = cursor.getInt(cursor.getColumnIndex("codigo"));
            produto.empresa = cursor.getInt(cursor.getColumnIndex("empresa"));
            produto.nome = cursor.getString(cursor.getColumnIndex("nome"));
            produto.grupo = cursor.getInt(cursor.getColumnIndex("grupo"));
            produto.subgrupo = cursor.getInt(cursor.getColumnIndex("subgrupo"));
            produto.unidade = cursor.getInt(cursor.getColumnIndex("unidade"));
            produto.ativo = cursor.getString(cursor.getColumnIndex("ativo"));
            produto.finalidade = cursor.getInt(cursor.getColumnIndex("finalidade"));
            produto.rvpp = cursor.getString(cursor.getColumnIndex("rvpp"));
        } else {
            // When nothing is found, the returned Produto keeps its default fields and erro_model
            // is set.
            erro_model = context.getString(R.string.produto_load_error);
        }

        cursor.close();
        return produto;
    }

    /**
     * Adiciona um produto na tabela local do app
     * @param values
     * @return boolean
     */
    public boolean add(ContentValues values) {
        erro_model = null;
        db = this.getWritableDatabase();
        // insert returns -1 on failure, which sets erro_model. The returned boolean mirrors
        // whether erro_model is still null.
        if (db.insert(TABLE_NAME, null, values) == -1) {
            erro_model = context.getString(R.string.limite_add_error);
        }

        return (erro_model == null ? true : false);
    }

    public boolean clearTable() {
        erro_model = null;
        db = this.getWritableDatabase();
        // A null where clause deletes all rows in the table.
        if (db.delete(TABLE_NAME, null, null) == -1) {
            erro_model = context.getString(R.string.limite_clear_error);
        }

        return (erro_model == null ? true : false);
    }

}

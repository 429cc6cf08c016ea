/*
 * Manages order items. search loads an order's items through PedidoItem_model, turns each one into
 * a display map and totals their values. add checks the public fields and stores them as one row
 * through the model. updateTamanho rewrites size, price, quantity and total on an existing row,
 * and delete removes a row by id. Callers set the public fields before add, then read erro after a
 * false result or last_id after a true one.
 */
package br.com.valvitec.controller;

import android.content.ContentValues;
import android.content.Context;

import br.com.valvitec.R;
import br.com.valvitec.model.PedidoItem_model;
import br.com.valvitec.util.Tools;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PedidoItem {

    /**
     * add overwrites all thirteen keys it sets on every call, so reusing this instance carries no
     * stale values for those columns; updateTamanho replaces it with a new one.
     */
    private ContentValues values;
    private Context context;
    /**
     * A null value means the last add or delete succeeded; both clear it before they run.
     */
    public String erro=null;

    public int _id;
    public int empresa;
    public int operador;
    public String codigo;
    public int cliente;
    public String pedido;
    public int produto;
    public int tamanho;
    public Double valor_unitario;
    public float quantidade;
    public Double valor_total;
    public String data;
    public String hora;
    public String observacao;

    /**
     * Row id reported by the model after a successful add; it is not updated when add fails.
     */
    public long last_id;

    public PedidoItem_model pedido_item_model;

    public PedidoItem(Context context){
        this.pedido_item_model = new PedidoItem_model(context);
        this.values = new ContentValues();
        this.context = context;
    }

    /**
     * Display names are filled only on items returned by the model's search; add never writes
     * them.
     */
    public String produto_nome;
    public String unidade_nome;
    public String tamanho_nome;

    /**
     * Holds the sum of valor_total over the items from the last search call; each call resets it
     * to 0.0.
     */
    public Double valor_total_sum;
    /**
     * Each money value goes into the map twice: as a currency string under valor_unitario and
     * valor_total for display, and as the raw Double under the _double keys for arithmetic. For
     * example, two items with totals 10.0 and 5.5 leave valor_total_sum at 15.5.
     */
    public List<Map<String,Object>> search(String codigo){

        ArrayList<Map<String,Object>> result = new ArrayList<Map<String,Object>>();

        List<PedidoItem> pedidos_itens = this.pedido_item_model.search(codigo);

        this.valor_total_sum = 0.0;

        for (PedidoItem pedido_item : pedidos_itens) {

            Map<String,Object> item = new HashMap<String,Object>();
            item.put("_id", pedido_item._id);
            item.put("empresa", pedido_item.empresa);
            item.put("operador", pedido_item.operador);
            item.put("codigo", pedido_item.codigo);
            item.put("cliente", pedido_item.cliente);
            item.put("pedido", pedido_item.pedido);
            item.put("produto", pedido_item.produto);
            item.put("tamanho", pedido_item.tamanho);
            // getCurrencyInstance uses the device's default locale, so the symbol and separators
            // follow the system language.
            item.put("valor_unitario", NumberFormat.getCurrencyInstance().format(pedido_item.valor_unitario));
            item.put("valor_total", NumberFormat.getCurrencyInstance().format(pedido_item.valor_total));
            item.put("quantidade", pedido_item.quantidade);
            item.put("data", pedido_item.data);
            item.put("hora", pedido_item.hora);
            // A non-empty observation gets an "obs: " prefix, while an empty one stays empty so
            // nothing extra is shown.
            item.put("observacao", pedido_item.observacao.equals("")?"":"obs: " + pedido_item.observacao);
            item.put("produto_nome", pedido_item.produto_nome);
            item.put("unidade_nome", pedido_item.unidade_nome);
            item.put("tamanho_nome", pedido_item.tamanho_nome);
            item.put("valor_unitario_double", pedido_item.valor_unitario);
            item.put("valor_total_double", pedido_item.valor_total);

            result.add(item);

            this.valor_total_sum = this.valor_total_sum + pedido_item.valor_total;
        }

        return result;
    }

    /**
     * The checks run one after another with no early return, and each failure overwrites erro, so
     * the message kept is the last failing check's in this order. The check relies on erro being
     * null on entry, which add guarantees. The valor_unitario and valor_total comparisons unbox
     * the Double fields.
     */
    private boolean validate(){

        if(Tools.isNull(this.codigo)){
            this.erro = context.getString(R.string.pedido_add_item_erro_pedido);
        }

        if(this.empresa <= 0){
            this.erro = context.getString(R.string.pedido_add_item_erro_empresa);
        }

        if(this.operador <= 0){
            this.erro = context.getString(R.string.pedido_add_item_erro_operador);
        }

        if(this.cliente <= 0){
            this.erro = context.getString(R.string.pedido_add_item_erro_cliente);
        }

        if(this.produto <= 0){
            this.erro = context.getString(R.string.pedido_add_item_erro_produto);
        }

        if(this.tamanho <= 0){
            this.erro = context.getString(R.string.pedido_add_item_erro_tamanho);
        }

        if(Tools.isNull(this.pedido)){
            this.erro = context.getString(R.string.pedido_add_item_erro_pedido);
        }

        if(this.valor_unitario <= 0){
            this.erro = context.getString(R.string.pedido_add_item_erro_valor_unitario);
        }

        if(this.quantidade <= 0){
            this.erro = context.getString(R.string.pedido_add_item_erro_quantidade);
        }

        if(this.valor_total <= 0){
            this.erro = context.getString(R.string.pedido_add_item_erro_valor_total);
        }

        if(Tools.isNull(this.data)){
            this.erro = context.getString(R.string.pedido_add_item_erro_data);
        }

        if(Tools.isNull(this.hora)){
            this.erro = context.getString(R.string.pedido_add_item_erro_hora);
        }

        return this.erro==null;

    }

    /**
     * Returns true only when validation passes and the model accepts the row. A model failure
     * copies the model's erro_model into erro, and success copies the model's last_id.
     */
    public boolean add(){
        this.erro = null;
        if(this.validate()){
            this.values.put("codigo", this.codigo);
            this.values.put("empresa", this.empresa);
            this.values.put("operador", this.operador);
            this.values.put("cliente", this.cliente);
            this.values.put("pedido", this.pedido);
            this.values.put("produto", this.produto);
            this.values.put("tamanho", this.tamanho);
            this.values.put("quantidade", this.quantidade);
            this.values.put("valor_unitario", this.valor_unitario);
            this.values.put("valor_total", this.valor_total);
            this.values.put("data", this.data);
            this.values.put("hora", this.hora);
            this.values.put("observacao", this.observacao);
            if (!this.pedido_item_model.add(this.values)) {
                this.erro = this.pedido_item_model.erro_model;
            }else{
                this.last_id = this.pedido_item_model.last_id;
            }
        }
        return this.erro==null;
    }

    /**
     * Unit price comes from protam.valor_venda, and the total is recomputed as quantity times that
     * price, e.g. 3.0 × 12.5 = 37.5. Unlike add and delete, a failure throws an Exception carrying
     * the model's message instead of setting erro.
     */
    public void updateTamanho(int pedido_item_id, ProdutoTamanho protam, Double quantidade) throws Exception {

        // A fresh ContentValues makes the update send only these four columns, not values left
        // over from an earlier add.
        this.values = new ContentValues();

        this.values.put("tamanho", protam.tamanho);
        this.values.put("valor_unitario", protam.valor_venda);
        this.values.put("quantidade", quantidade);
        this.values.put("valor_total", quantidade * protam.valor_venda);

        if (!this.pedido_item_model.update(String.valueOf(pedido_item_id), this.values)) {
            throw new Exception(this.pedido_item_model.erro_model);
        }

    }

    /**
     * The id is passed to the model as a string; on failure, erro takes the model's message.
     */
    public boolean delete(String _id){
        this.erro = null;
        if(!this.pedido_item_model.delete(_id)){
            this.erro = this.pedido_item_model.erro_model;
        }
        return this.erro==null;
    }

}

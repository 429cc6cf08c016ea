/*
 * Product controller over Produto_model. search lists matching products as maps, each with a price
 * summary per size taken from ProdutoTamanho. load copies one stored product into the public
 * fields. proccessListJson imports a JSON array of products row by row and sends progress to the
 * pb_log bar through AsyncTask's publishProgress and onProgressUpdate. pb_log must be set before
 * proccessListJson or execute runs. Methods report failure by setting error and returning false.
 */
package br.com.valvitec.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import br.com.valvitec.model.Produto_model;
import br.com.valvitec.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Produto extends AsyncTask<String,Integer,Void> {

    private ContentValues values;
    private Context context;

    public int _id;
    public int codigo;
    public int empresa;
    public String nome;
    public int grupo;
    public int subgrupo;
    public int unidade;
    public String ativo;
    public int finalidade;
    public String rvpp;

    /**
     * These methods set this field but never clear it, so after one failure, later calls on the
     * same instance also return false.
     */
    public String error = null;

    public ProgressBar pb_log;

    private Produto_model produto_model;

    public String grupo_nome;
    public String subgrupo_nome;

    public Produto(Context context){
        this.produto_model = new Produto_model(context);
        this.context = context;
        this.values = new ContentValues();
    }

    /**
     * A single ProdutoTamanho instance does the size lookup for every product. The "estoques" key
     * is only added when the product has at least one size. With sizes P at 10.5 and M at 12.0, it
     * reads "P: R$ 10.5 | M: R$ 12.0"; the Double is concatenated as is, not currency-formatted.
     */
    public List<Map<String,Object>> search(String descricao, String empresa_codigo, int incFinalidades){

        ArrayList<Map<String,Object>> result = new ArrayList<>();

        List<Produto> produtos = this.produto_model.search(descricao, empresa_codigo, incFinalidades);
        Map<String,Object> produto_map;
        ProdutoTamanho produto_tamanho = new ProdutoTamanho(this.context);

        List<ProdutoTamanho> produto_tamanho_itens;
        boolean first;

        for (Produto produto : produtos) {

            produto_map = new HashMap<String,Object>();
            produto_map.put("_id", produto._id);
            produto_map.put("codigo", produto.codigo);
            produto_map.put("empresa", produto.empresa);
            produto_map.put("nome", produto.nome);
            produto_map.put("unidade", produto.unidade);
            produto_map.put("grupo", produto.grupo);
            produto_map.put("subgrupo", produto.subgrupo);
            produto_map.put("grupo_nome", produto.grupo_nome);
            produto_map.put("subgrupo_nome", produto.subgrupo_nome);
            produto_map.put("ativo", produto.ativo);
            produto_map.put("finalidade", produto.finalidade);
            produto_map.put("rvpp", produto.rvpp);

            produto_tamanho_itens = produto_tamanho.searchByProduto(produto.codigo);

            if(produto_tamanho_itens.size() > 0){
                String estr_preco = "";
                // first suppresses the " | " separator before the first entry only.
                first = true;

                for (ProdutoTamanho item : produto_tamanho_itens) {

                    if(first == false){
                        estr_preco += " | ";
                    }

                    estr_preco += item.tamanho_nome + ": R$ " + item.valor_venda;
                    first = false;

                }

                produto_map.put("estoques", estr_preco);

            }

            result.add(produto_map);

        }

        return result;
    }

    /**
     * When codigo is null (per Tools.isNull), the lookup uses _id converted to a string; otherwise
     * it uses codigo and ignores _id. Success is judged from the model's erro_model, not from the
     * returned object. Only _id, codigo, empresa, nome, grupo, subgrupo and unidade are copied, so
     * ativo, finalidade, rvpp and the group names keep their earlier values.
     */
    public boolean load(int _id, String codigo){

        Produto produto;

        if(Tools.isNull(codigo)){
            produto = this.produto_model.load(String.valueOf(_id), null);
        }else{
            produto = this.produto_model.load(null, codigo);
        }

        if(produto_model.erro_model != null){
            this.error = this.produto_model.erro_model;
        }else{

            this._id = produto._id;
            this.codigo = produto.codigo;
            this.empresa = produto.empresa;
            this.nome = produto.nome;
            this.grupo = produto.grupo;
            this.subgrupo = produto.subgrupo;
            this.unidade = produto.unidade;

        }

        return this.error==null;

    }

    /**
     * Every field is read as a string, passed through Tools.decode, and parsed to an int where the
     * column is numeric. A row the model rejects sets error, but the loop goes on. A JSON or
     * number-parse exception stops the loop and stores the stack trace text. An empty array does
     * nothing and returns true unless error was already set.
     */
    public boolean proccessListJson(String json_list){

        try{

            JSONArray produtos_json = new JSONArray(json_list);

            if(produtos_json.length()>0){

                // The bar's maximum equals the row count, so a progress of i + 1 reaches it on the
                // last row.
                this.pb_log.setMax(produtos_json.length());

                for (int i=0;i<produtos_json.length();i++) {
                    JSONObject produto_json = produtos_json.getJSONObject(i);
                    this.values = new ContentValues();
                    this.values.put("codigo", Integer.parseInt(Tools.decode(produto_json.getString("codigo"))));
                    this.values.put("empresa", Integer.parseInt(Tools.decode(produto_json.getString("empresa"))));
                    this.values.put("nome", Tools.decode(produto_json.getString("nome")));
                    this.values.put("grupo", Integer.parseInt(Tools.decode(produto_json.getString("grupo"))));
                    this.values.put("subgrupo", Integer.parseInt(Tools.decode(produto_json.getString("subgrupo"))));
                    this.values.put("unidade", Integer.parseInt(Tools.decode(produto_json.getString("unidade"))));
                    this.values.put("ativo", Tools.decode(produto_json.getString("ativo")));
                    this.values.put("finalidade", Integer.parseInt(Tools.decode(produto_json.getString("finalidade"))));
                    this.values.put("rvpp", Tools.decode(produto_json.getString("rvpp")));
                    if(!this.produto_model.add(this.values)){
                        this.error = this.produto_model.erro_model;
                    }else{
                        // Progress is published only for rows that were stored. With three rows
                        // where the second fails, the bar moves to 1 and then to 3.
                        this.publishProgress(i + 1);
                    }
                }

            }

        }catch(Exception e){
            this.error = Tools.getStringFromPrintStackTrace(e);
        }

        return (this.error==null);

    }

    /**
     * On failure, error takes the model's message; success leaves error as it was.
     */
    public boolean clearTable(){
        if(!this.produto_model.clearTable()){
            this.error = this.produto_model.erro_model;
        }
        return this.error==null;
    }

    @Override
    protected Void doInBackground(String... strings) {
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Resets the bar before any progress from a new run.
        this.pb_log.setProgress(0);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first published value is used, as the count of rows stored so far.
        this.pb_log.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }

}

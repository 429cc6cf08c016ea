/*
 * Controller for product-size rows, which hold cost, sale price, stock and minimum stock. search
 * returns rows as display maps, searchByProduto and loadByProdutoTamanho return model objects
 * directly, and proccessListJson imports a JSON array of rows with progress on pb_log, like the
 * product import. updateEstoque forwards a stock change to ProdutoTamanho_model and reports
 * success from the model's erro_model. pb_log must be set before an import runs.
 */
package br.com.valvitec.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import br.com.valvitec.model.ProdutoTamanho_model;
import br.com.valvitec.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProdutoTamanho extends AsyncTask<String,Integer,Void> {

    private ContentValues values;
    private Context context;

    public int _id;
    public int empresa;
    public int produto;
    public int tamanho;
    public Double valor_custo;
    public Double valor_venda;
    public Double estoque;
    public Double estoquemin;

    public String error = null;

    public ProgressBar pb_log;

    private ProdutoTamanho_model produto_tamanho_model;

    /**
     * Filled only on objects the model returns; the maps built by search do not include it.
     */
    public String tamanho_nome;

    public ProdutoTamanho(Context context){
        this.produto_tamanho_model = new ProdutoTamanho_model(context);
        this.context = context;
        this.values = new ContentValues();
    }

    /**
     * Passes 0 to the model where searchByProduto passes a product code. The resulting maps carry
     * the raw Double values, not formatted text.
     */
    public List<Map<String,Object>> search(){

        ArrayList<Map<String,Object>> result = new ArrayList<>();

        List<ProdutoTamanho> produtos_tamanhos = this.produto_tamanho_model.search(0);
        Map<String,Object> produto_tamanho_map;

        for (ProdutoTamanho produto_tamanho : produtos_tamanhos) {

            produto_tamanho_map = new HashMap<String,Object>();
            produto_tamanho_map.put("_id", produto_tamanho._id);
            produto_tamanho_map.put("empresa", produto_tamanho.empresa);
            produto_tamanho_map.put("produto", produto_tamanho.produto);
            produto_tamanho_map.put("tamanho", produto_tamanho.tamanho);
            produto_tamanho_map.put("valor_custo", produto_tamanho.valor_custo);
            produto_tamanho_map.put("valor_venda", produto_tamanho.valor_venda);
            produto_tamanho_map.put("estoque", produto_tamanho.estoque);
            produto_tamanho_map.put("estoquemin", produto_tamanho.estoquemin);

            result.add(produto_tamanho_map);
        }

        return result;
    }

    public List<ProdutoTamanho> searchByProduto(int codigo){
        return this.produto_tamanho_model.search(codigo);
    }

    /**
     * Any exception from the model reaches the caller; this method does not set error.
     */
    public ProdutoTamanho loadByProdutoTamanho(int produto, int tamanho) throws Exception {
        return this.produto_tamanho_model.loadByProdutoTamanho(produto, tamanho);
    }

    /**
     * The numeric fields are parsed after Tools.decode, with ints for ids and Doubles for money
     * and stock. Rejected rows set error, but the loop continues. A parse or JSON exception stops
     * the import and stores the stack trace text in error.
     */
    public boolean proccessListJson(String json_list){

        try{

            JSONArray produto_tamanhos_json = new JSONArray(json_list);

            if(produto_tamanhos_json.length()>0){

                this.pb_log.setMax(produto_tamanhos_json.length());

                for (int i=0;i<produto_tamanhos_json.length();i++) {
                    JSONObject produto_tamanho_json = produto_tamanhos_json.getJSONObject(i);
                    this.values = new ContentValues();
                    this.values.put("empresa", Integer.parseInt(Tools.decode(produto_tamanho_json.getString("empresa"))));
                    this.values.put("produto", Integer.parseInt(Tools.decode(produto_tamanho_json.getString("produto"))));
                    this.values.put("tamanho", Integer.parseInt(Tools.decode(produto_tamanho_json.getString("tamanho"))));
                    this.values.put("valor_custo", Double.parseDouble(Tools.decode(produto_tamanho_json.getString("valor_custo"))));
                    this.values.put("valor_venda", Double.parseDouble(Tools.decode(produto_tamanho_json.getString("valor_venda"))));
                    this.values.put("estoque", Double.parseDouble(Tools.decode(produto_tamanho_json.getString("estoque"))));
                    this.values.put("estoquemin", Double.parseDouble(Tools.decode(produto_tamanho_json.getString("estoquemin"))));
                    if(!this.produto_tamanho_model.add(this.values)){
                        this.error = this.produto_tamanho_model.erro_model;
                    }else{
                        // The count is published only after a successful add, so failed rows leave
                        // gaps in the bar's progress.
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
     * This field is never cleared, so one failure keeps later calls on this instance returning
     * false.
     */
    public boolean clearTable(){
        if(!this.produto_tamanho_model.clearTable()){
            this.error = this.produto_tamanho_model.erro_model;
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
        // Starts the bar at zero for a new import.
        this.pb_log.setProgress(0);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        this.pb_log.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }

    /**
     * acao is passed to the model unchanged. The result is read from the model's erro_model after
     * the call, not from a return value.
     */
    public boolean updateEstoque(String produto, String tamanho, Double estoque, String acao){
        this.produto_tamanho_model.updateEstoque(produto, tamanho, estoque, acao);
        return this.produto_tamanho_model.erro_model == null;
    }

}

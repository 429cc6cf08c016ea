/*
 * Imports city records from a JSON array into local storage through Cidade_model, and is also the
 * city record type that the model's load and search return. It extends AsyncTask only for its UI
 * hooks: doInBackground does nothing, while proccessListJson calls publishProgress so that
 * onProgressUpdate moves pb_log. pb_log must be assigned before proccessListJson runs or before
 * the task executes. error keeps the first failure across calls.
 */
package br.com.valvitec.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import br.com.valvitec.model.Cidade_model;
import br.com.valvitec.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cidade  extends AsyncTask<String,Integer,Void> {
    public int _id;
    public int codigo;
    public int empresa;
    public String nome;
    public String estado;

    public ProgressBar pb_log;

    private Cidade_model cidade_model;
    private ContentValues values;
    private Context context;
    /**
     * Null means no failure yet. It is never reset, so once it is set every later proccessListJson
     * or clearTable call on this object returns false.
     */
    public String error = null;

    public Cidade(Context context) {
        this.cidade_model = new Cidade_model(context);
        this.context = context;
        this.values = new ContentValues();
    }

    public boolean proccessListJson(String json_list){
        try {
            JSONArray cidades_json = new JSONArray(json_list);

            // An empty array skips everything and leaves pb_log untouched, so the result depends
            // only on an earlier error.
            if (cidades_json.length() > 0){
                pb_log.setMax(cidades_json.length());

                for (int i = 0; i < cidades_json.length(); i++) {
                    JSONObject cidade_json = cidades_json.getJSONObject(i);
                    this.values = new ContentValues();
                    // Each field is passed through Tools.decode before use; a non-numeric codigo
                    // or empresa throws, and the catch stops the import at that element.
                    this.values.put("codigo",Integer.parseInt(Tools.decode( cidade_json.getString("codigo") )));
                    this.values.put("empresa",Integer.parseInt(Tools.decode( cidade_json.getString("empresa") )));
                    this.values.put("nome",Tools.decode( cidade_json.getString("nome") ));
                    this.values.put("estado",Tools.decode( cidade_json.getString("estado") ));
                    // A failed insert records the model's message but the loop continues, so
                    // progress skips that row and the method returns false.
                    if(!this.cidade_model.add(this.values)){
                        error =this.cidade_model.erro_model;
                    }else{
                      publishProgress(i + 1);
                    }
                }
            }
        }catch (Exception e){
            error=Tools.getStringFromPrintStackTrace(e);
        }

        return (error==null);
    }

    public boolean clearTable(){
        if(!this.cidade_model.clearTable()){
            error =this.cidade_model.erro_model;
        }
        return (error==null);
    }

    @Override
    protected Void doInBackground(String... params) {
        return null;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pb_log.setProgress(0);
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        pb_log.setProgress(values[0]);
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    public Cidade load(int codigo){
        return this.cidade_model.load(codigo);
    }

    public List<Cidade> listForSpinner(boolean first_position) {
        List<Cidade> cidades = new ArrayList<Cidade>();

        List<Cidade> list_from_model = cidade_model.search();
        for(Cidade c : list_from_model ) {
            cidades.add(c);
        }

        return cidades;
    }


    @Override
    public String toString(){
        return this.nome + "/" + this.estado;
    }
}

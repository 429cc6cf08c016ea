package br.com.valvitec.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import br.com.valvitec.model.Marca_model;
import br.com.valvitec.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Imports brands from JSON into the local table; pb_log must be set before proccessListJson is
 * called.
 */
public class Marca extends AsyncTask<String, Integer, Void> {
    public String error = null;
    public ProgressBar pb_log;

    private Context context;
    private ContentValues values;
    private Marca_model marca_model;

    public Marca(Context context) {
        this.marca_model = new Marca_model(context);
        this.context = context;
        this.values = new ContentValues();
    }

    /**
     * Percorre um array de objetos do tipo JSON e salva os dados no dispositivo atraves do Model da propria Classe de Negocios.
     * A inclusao é feita conforme o progresso do manipulador de Log da classe.
     * @param json_list String contendo objetos JSON com os dados
     * @return Booleano informando o status de execucao da tarefa (true = ok; false = erro)
     */
    public boolean proccessListJson( String json_list ){
        try{
            // Holds one brand element, despite the variable name.
            JSONObject grupo_json;
            JSONArray marcas_json = new JSONArray( json_list );
            if( marcas_json.length() > 0 ){
                pb_log.setMax( marcas_json.length() );
                for( int i=0; i < marcas_json.length(); i++ ){
                    grupo_json = marcas_json.getJSONObject(i);

                    values = new ContentValues();
                    // "idMarca" and "ativo" must decode to integers; a non-numeric value raises an
                    // exception that ends the import.
                    values.put("idMarca", Integer.parseInt(Tools.decode(grupo_json.getString("idMarca"))));
                    values.put("descricao", Tools.decode(grupo_json.getString("descricao")));
                    values.put("ativo", Integer.parseInt(Tools.decode(grupo_json.getString("ativo"))));

                    // A failed insert does not stop the loop; only the last model error is kept,
                    // and the result is false.
                    if( !marca_model.add( values ) ){
                        error = marca_model.erro_model;
                    }else{
                        publishProgress( i + 1 );
                    }
                }
            }
        }catch (Exception e) {
            error = Tools.getStringFromPrintStackTrace(e);
        }

        return (error == null);
    }

    public boolean clearTable(){
        // A stale error from an earlier call also makes this return false.
        if( !marca_model.clearTable() ) error = marca_model.erro_model;
        return (error == null);
    }

    /* Metodos padrao do AsyncTask */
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
        pb_log.setProgress( values[0] );
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}

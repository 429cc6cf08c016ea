package br.com.valvitec.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import br.com.valvitec.model.Grupo_model;
import br.com.valvitec.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Imports company product groups from JSON into the local table; progress is shown in pb_log,
 * which the caller must set.
 */
public class Grupo extends AsyncTask<String, Integer, Void> {
    public String error = null;
    public ProgressBar pb_log;

    private Context context;
    private ContentValues values;
    private Grupo_model grupo_model;

    public Grupo(Context context) {
        this.grupo_model = new Grupo_model(context);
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
            JSONObject grupo_json;
            // Each element needs encoded "codigo", "empresa" and "nome", and the first two must
            // decode to integers.
            JSONArray grupos_json = new JSONArray( json_list );
            if( grupos_json.length() > 0 ){
                pb_log.setMax( grupos_json.length() );
                for( int i=0; i < grupos_json.length(); i++ ){
                    grupo_json = grupos_json.getJSONObject(i);

                    values = new ContentValues();
                    values.put("codigo", Integer.parseInt(Tools.decode(grupo_json.getString("codigo"))));
                    values.put("empresa", Integer.parseInt(Tools.decode(grupo_json.getString("empresa"))));
                    values.put("nome", Tools.decode(grupo_json.getString("nome")));

                    // A failed insert keeps only the last error and the loop goes on; the method
                    // returns false if any row failed.
                    if( !grupo_model.add( values ) ){
                        error = grupo_model.erro_model;
                    }else{
                        publishProgress( i + 1 );
                    }
                }
            }
        }catch (Exception e) {
            // Parsing stops at the first bad element, and earlier rows stay in the table.
            error = Tools.getStringFromPrintStackTrace(e);
        }

        return (error == null);
    }

    public boolean clearTable(){
        // A leftover error from an earlier call also makes this return false.
        if( !grupo_model.clearTable() ) error = grupo_model.erro_model;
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

package br.com.valvitec.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import br.com.valvitec.model.Limite_model;
import br.com.valvitec.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Imports limits from JSON into the local table; pb_log must be set by the caller before
 * proccessListJson runs.
 */
public class Limite extends AsyncTask<String, Integer, Void> {
    public String error = null;
    public ProgressBar pb_log;

    private Context context;
    private ContentValues values;
    private Limite_model limite_model;

    public Limite(Context context) {
        this.limite_model = new Limite_model(context);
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
            JSONObject limite_json;
            JSONArray limites_json = new JSONArray( json_list );
            if( limites_json.length() > 0 ){
                pb_log.setMax( limites_json.length() );
                for( int i=0; i < limites_json.length(); i++ ){
                    limite_json = limites_json.getJSONObject(i);

                    values = new ContentValues();
                    // Unlike the other imports, "codigo" is stored as decoded text, not parsed to
                    // an integer.
                    values.put("codigo", Tools.decode(limite_json.getString("codigo")) );
                    values.put("empresa", Integer.parseInt(Tools.decode(limite_json.getString("empresa"))));
                    // The limit must decode to a value Double.parseDouble accepts, for example
                    // "1500.50"; anything else stops the loop.
                    values.put("limite", Double.parseDouble(Tools.decode(limite_json.getString("limite"))));

                    // The loop goes on after a failed insert, so the table may be partly filled
                    // and only the last error is kept.
                    if( !limite_model.add( values ) ){
                        error = limite_model.erro_model;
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
        // error is not reset here, so an earlier failure still makes this return false.
        if( !limite_model.clearTable() ) error = limite_model.erro_model;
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

package br.com.valvitec.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import br.com.valvitec.model.FormaPagamento_model;
import br.com.valvitec.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask subclass whose background step does nothing; the work is done in proccessListJson and
 * in the list helpers, and the task callbacks only drive pb_log.
 */
public class FormaPagamento extends AsyncTask<String, Integer, Void> {
    //* Variaveis da Classe de Negocios FormaPagamento
    public int _id;
    public int empresa;
    public int codigo;
    public String nome;
    public String abreviacao;

    public String error = null;
    public ProgressBar pb_log;

    private Context context;
    private ContentValues values;
    private FormaPagamento_model forma_pagamento_model;

    public FormaPagamento(Context context) {
        this.forma_pagamento_model = new FormaPagamento_model(context);
        this.context = context;
        this.values = new ContentValues();
    }

    @Override
    public String toString() {
        return this.nome;
    }

    /**
     * Lista das formasPagamento da entidade (empresa)
     * @param draw_simple_spinner_position Se verdadeiro, inclui um objeto com código igual a zero para ser usado em um Spinner localizado no primeiro item
     * @return Lista contendo objetos FormaPagamento conforme dados no banco de dados
     */
    public List<FormaPagamento> listForSpinner(boolean draw_simple_spinner_position ){
        List<FormaPagamento> result = new ArrayList<>();
        List<FormaPagamento> list_from_model = forma_pagamento_model.search();

        if( draw_simple_spinner_position ){
            // A placeholder with code 0 and name "------" fills the first spinner slot. Its model
            // gets a null context, but only its fields are used.
            FormaPagamento fp_0 = new FormaPagamento(null);
            fp_0._id = 0;
            fp_0.codigo = 0;
            fp_0.nome = "------";
            result.add( fp_0 );
        }

        // Rows from the model follow the placeholder, so index 0 is always the placeholder when
        // one is requested.
        for( FormaPagamento fp : list_from_model ){
            result.add( fp );
        }

        return result;
    }

    /**
     * Retorna uma lista de Map<> com os dados correspondentes a busca na base de dados local deste dispositivo
     * @return Lista de conteudo Map
     */
    public List<Map<String, Object>> search(){
        ArrayList<Map<String, Object>> result = new ArrayList<>();

        List<FormaPagamento> formas_pagamento = forma_pagamento_model.search();
        for( FormaPagamento fp : formas_pagamento ){
            Map<String, Object> fp_map = new HashMap<>();
            fp_map.put("_id", fp._id);
            fp_map.put("empresa", fp.empresa);
            fp_map.put("codigo", fp.codigo);
            fp_map.put("nome", fp.nome);
            fp_map.put("abreviacao", fp.abreviacao);

            result.add( fp_map );
        }

        return result;
    }

    /**
     * Percorre um array de objetos do tipo JSON e salva os dados no dispositivo atraves do Model da propria Classe de Negocios.
     * A inclusao é feita conforme o progresso do manipulador de Log da classe.
     * @param json_list String contendo objetos JSON com os dados
     * @return Booleano informando o status de execucao da tarefa (true = ok; false = erro)
     */
    public boolean proccessListJson( String json_list ){
        error = null;
        try{
            JSONObject forma_pagamento_json;
            // Every field in each element arrives encoded and is decoded before use; "codigo" and
            // "empresa" must decode to integers, or the exception stops the loop.
            JSONArray formas_pagamento_json = new JSONArray( json_list );
            if( formas_pagamento_json.length() > 0 ){
                // pb_log must be set first; with an empty array it is never touched and the method
                // returns true.
                pb_log.setMax( formas_pagamento_json.length() );
                for( int i=0; i < formas_pagamento_json.length(); i++ ){
                    forma_pagamento_json = formas_pagamento_json.getJSONObject(i);

                    values = new ContentValues();
                    values.put("codigo", Integer.parseInt(Tools.decode(forma_pagamento_json.getString("codigo"))));
                    values.put("empresa", Integer.parseInt(Tools.decode(forma_pagamento_json.getString("empresa"))));
                    values.put("nome", Tools.decode(forma_pagamento_json.getString("nome")));
                    values.put("abreviacao", Tools.decode(forma_pagamento_json.getString("abreviacao")));

                    // A failed insert records the error but the loop goes on, so later rows may
                    // still be saved; only the last error message is kept.
                    if( !forma_pagamento_model.add( values ) ){
                        error = forma_pagamento_model.erro_model;
                    }else{
                        publishProgress( i + 1 );
                    }
                }
            }
        }catch (Exception e) {
            // Any parse or decode error ends the loop; rows already added stay saved.
            error = Tools.getStringFromPrintStackTrace(e);
        }

        return (error == null);
    }

    public boolean clearTable(){
        error = null;
        if( !forma_pagamento_model.clearTable() ) error = forma_pagamento_model.erro_model;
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

/*
 * Copies unit records from a JSON array string into the local table through Unidade_model, empties
 * that table, and looks up a unit's name by its code. pb_log must be assigned before
 * proccessListJson or onPreExecute runs, since both use it. Failures from the model or from
 * parsing are kept in the shared error field, from which the writing methods derive their boolean
 * result.
 */
package br.com.valvitec.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import br.com.valvitec.model.Unidade_model;
import br.com.valvitec.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class Unidade extends AsyncTask<String,Integer,Void>{
	
	private ContentValues values;
	private Context  context;
	public ProgressBar pb_log;
	private Unidade_model unidade_model;
	public String error = null;
	public int _id;
	public int codigo;
	public int empresa;
	public String nome;
	public String descricao;
		
	public Unidade(Context context){      
		unidade_model = new Unidade_model(context);
		this.context = context;
		values = new ContentValues();
	}
	
	/**
	 * Passes valor as the second argument of unidade_model.load, with null as the first, and
	 * returns the loaded nome, or an empty string when Tools.isNull reports it as null.
	 */
	public String nomeByCodigo(String valor){
		Unidade u = unidade_model.load(null, valor);
		return Tools.isNull(u.nome) == false ? u.nome : "";
	}
	
	/**
	 * nome and descricao are only decoded, while codigo and empresa are also parsed as int. With
	 * four elements all inserted, the bar maximum becomes 4 and progress steps from 1 to 4.
	 */
	public boolean proccessListJson(String json_list) {
		try {
				
			JSONArray unidades_json = new JSONArray(json_list);
			if (unidades_json.length() > 0) 
			{
				pb_log.setMax(unidades_json.length());
				for (int i = 0; i < unidades_json.length(); i++)
				{
					JSONObject unidade_json = unidades_json.getJSONObject(i);
				    values = new ContentValues();
					values.put("codigo", Integer.parseInt(Tools.decode(unidade_json.getString("codigo"))));
					values.put("empresa", Integer.parseInt(Tools.decode(unidade_json.getString("empresa"))));
					values.put("nome", Tools.decode(unidade_json.getString("nome")));
					values.put("descricao", Tools.decode(unidade_json.getString("descricao")));

					if(unidade_model.add(values)==false){
						error = unidade_model.erro_model;
					}else{
						publishProgress(i + 1);
					}
				}
			}					
		} catch (Exception e) {
			error = Tools.getStringFromPrintStackTrace(e);
		}
		
		return (error == null);
	}

	public boolean clearTable(){
	   
	    if(unidade_model.clearTable() == false){
	    	error = unidade_model.erro_model;
	    }
		
		return (error == null);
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
    protected void onPostExecute(Void v){
        super.onPostExecute(v);
    }
	

}

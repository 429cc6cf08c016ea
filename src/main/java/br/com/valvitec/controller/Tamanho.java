/*
 * Copies size records from a JSON array string into the local table through Tamanho_model, empties
 * that table through clearTable, and lists stored sizes through search. pb_log must be assigned
 * before proccessListJson or onPreExecute runs, as both use it. Model and parsing failures land in
 * the shared error field, and each writing method returns true only while it is still null.
 */
package br.com.valvitec.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import br.com.valvitec.model.Tamanho_model;
import br.com.valvitec.util.Tools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tamanho extends AsyncTask<String,Integer,Void>{
	
	private ContentValues values;
	private Context  context;
	public ProgressBar pb_log;
	private Tamanho_model tamanho_model;
	public String error = null;
	public int _id;
	public int codigo;
	public int empresa;
	public String nome;
	public int ordem;
		
	public Tamanho(Context context){      
		tamanho_model = new Tamanho_model(context);
		this.context = context;
		values = new ContentValues();
	}
	
	
	/**
	 * Each element's codigo, empresa and ordem are decoded with Tools.decode and parsed as int;
	 * nome is only decoded. A failed insert keeps the model message and the loop goes on, while an
	 * exception ends it with earlier rows left inserted. An empty array returns true without
	 * touching pb_log, unless an earlier call already set error, since it is not cleared here.
	 */
	public boolean proccessListJson(String json_list) {
		try {
				
			JSONArray tamanhos_json = new JSONArray(json_list);
			if (tamanhos_json.length() > 0) 
			{
				pb_log.setMax(tamanhos_json.length());
				for (int i = 0; i < tamanhos_json.length(); i++)
				{
					JSONObject tamanho_json = tamanhos_json.getJSONObject(i);
				    values = new ContentValues();
					values.put("codigo", Integer.parseInt(Tools.decode(tamanho_json.getString("codigo"))));
					values.put("empresa", Integer.parseInt(Tools.decode(tamanho_json.getString("empresa"))));
					values.put("nome", Tools.decode(tamanho_json.getString("nome")));
					values.put("ordem", Integer.parseInt(Tools.decode(tamanho_json.getString("ordem"))));

					if(tamanho_model.add(values)==false){
						error = tamanho_model.erro_model;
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
	   
	    if(tamanho_model.clearTable() == false){
	    	error = tamanho_model.erro_model;
	    }
		
		return (error == null);
	}
	
	public List<Tamanho> search(){
		return tamanho_model.search();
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

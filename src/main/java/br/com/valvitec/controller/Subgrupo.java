/*
 * Copies subgroup records from a JSON array string into the local table through Subgrupo_model,
 * and can empty that table through clearTable. pb_log must be assigned before proccessListJson or
 * onPreExecute runs, since both use it. Model and parsing failures go to the shared error field,
 * and each writing method returns true only while error is still null.
 */
package br.com.valvitec.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import br.com.valvitec.model.Subgrupo_model;
import br.com.valvitec.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class Subgrupo extends AsyncTask<String,Integer,Void>{
	
	private ContentValues values;
	private Context  context;
	public ProgressBar pb_log;
	private Subgrupo_model subgrupo_model;
	public String error = null;

	
	public Subgrupo(Context context){      
		subgrupo_model = new Subgrupo_model(context);
		this.context = context;
		values = new ContentValues();
	}
	
	
	/**
	 * Each element's codigo, empresa and grupo pass through Tools.decode and then
	 * Integer.parseInt, while nome is only decoded. A failed insert records the model message and
	 * the loop moves on. Any exception ends the loop, and rows already inserted stay. With three
	 * elements and the second insert failing, progress goes 1 then 3 and the result is false.
	 */
	public boolean proccessListJson(String json_list) {
		try {
				
			JSONArray subgrupos_json = new JSONArray(json_list);
			if (subgrupos_json.length() > 0) 
			{
				pb_log.setMax(subgrupos_json.length());
				for (int i = 0; i < subgrupos_json.length(); i++)
				{
					JSONObject subgrupo_json = subgrupos_json.getJSONObject(i);
				    values = new ContentValues();
					values.put("codigo", Integer.parseInt(Tools.decode(subgrupo_json.getString("codigo"))));
					values.put("empresa", Integer.parseInt(Tools.decode(subgrupo_json.getString("empresa"))));
					values.put("nome", Tools.decode(subgrupo_json.getString("nome")));
					values.put("grupo", Integer.parseInt(Tools.decode(subgrupo_json.getString("grupo"))));

					if(subgrupo_model.add(values)==false){
						error = subgrupo_model.erro_model;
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
	   
	    if(subgrupo_model.clearTable() == false){
	    	error = subgrupo_model.erro_model;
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

/*
 * Lets the user pick an operator of the configured company and confirm the choice with that
 * operator's password. onCreate reads the stored company settings, shows the company name,
 * disables the confirm button and asks the web service for the company's operators under the flag
 * "operador". wbsCallCompleted turns the JSON reply into the spinner list and only then enables
 * the button. confirmarOperador checks the typed password, stores the chosen operator in the
 * "operador" settings, marks initial setup as done and returns RESULT_OK to the caller.
 */
package br.com.valvitec.view.configuracoes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valvitec.R;
import br.com.valvitec.controller.Configuracao;
import br.com.valvitec.controller.Operador;
import br.com.valvitec.controller.Operador_Spin_Adapter;
import br.com.valvitec.util.Tools;
import br.com.valvitec.util.Webservice;
import br.com.valvitec.util.Webservice_interface;

import org.json.JSONArray;
import org.json.JSONObject;

public class Selecionar_operador_activity extends AppCompatActivity implements Webservice_interface{

	TextView lbl_empresa_nome0;
	/**
	 * Settings holder shared by all methods. It is loaded with "empresa" and later with
	 * "webservice" in onCreate, then filled with the operator fields and saved in
	 * confirmarOperador.
	 */
	Configuracao configuracao;
	EditText operador_senha;
	Button btn_confirmar_operador;
	Webservice wbs;
	Spinner spinner_operadores;
	Operador operador;
	Operador_Spin_Adapter adapter;
	/**
	 * Starts as a placeholder with code "0" until the spinner reports a selection. It is read
	 * again from the spinner on confirmation.
	 */
	Operador operador_selecionado;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuracao_selecionar_operador_activity);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.cor_padrao))));
		getSupportActionBar().setLogo(R.drawable.logo_action_bar);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		configuracao = new Configuracao(this);
		// Must run before empresa_codigo and empresa_nome are read below.
		configuracao.load("empresa");
		String empresa_codigo = configuracao.empresa_codigo;		
		operador_senha = findViewById(R.id.operador_senha);
		btn_confirmar_operador = findViewById(R.id.btn_confirmar_operador);
		lbl_empresa_nome0 = findViewById(R.id.lbl_empresa_nome0);
		lbl_empresa_nome0.setText(configuracao.empresa_nome.toUpperCase());
		
		/* inicializando */
		btn_confirmar_operador.setText("aguarde...");
		// The button stays disabled until wbsCallCompleted has filled the spinner with at least
		// one operator.
		btn_confirmar_operador.setEnabled(false);
		
		/* spinners */
		operador = new Operador(this);
		spinner_operadores = findViewById(R.id.combo_operadores);
		spinner_operadores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                    try{
                    	// If reading the item throws, a placeholder operator with code "0" is used
                    	// instead.
                    	operador_selecionado = operador.adapter.getItem(position);
                    	
                    } catch (Exception e) {
                    	operador_selecionado = new Operador();
                    	operador_selecionado.setCodigo("0");
					}
                    
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                    
            }

        });
		
		
		/* carregando operadores */
		operador_selecionado = new Operador(); 
		operador_selecionado.setCodigo("0");
		/* configuracao webservice */
		configuracao.load("webservice");
		// Both the context and the listener are this activity, so the reply comes back through
		// wbsCallCompleted together with the flag passed to execute.
		Webservice wbs = new Webservice(configuracao.wbs_url, configuracao.wbs_user, configuracao.wbs_pass, this, this);
		wbs.setMethod("listOperadores");
		wbs.putParam("empresa_codigo",empresa_codigo);
		// "operador" is the flag wbsCallCompleted checks to know that the reply holds the operator
		// list.
		wbs.execute("operador");
		
	}
	

	@Override
	public void wbsCallCompleted(String flag, Boolean status, String result) {
		// On failure the result text is shown as the error message, and the confirm button stays
		// disabled.
		if(!status){
			Tools.showMessage(this, "Oops", result, null, null, "error");
		}else{
			
			/* operador */
			if(flag.equals("operador")){
				try{
					JSONArray operadores_json = new JSONArray(result);
					if(operadores_json.length() > 0){
						spinner_operadores.setVisibility(View.VISIBLE);	
						Operador[] operadores = new Operador[operadores_json.length()];
					
						for(int i = 0; i < operadores_json.length(); i++){
							JSONObject operador_json = operadores_json.getJSONObject(i);
							// Every field is passed through Tools.decode before the Operador is
							// built. A missing key makes getString throw, and the error dialog
							// below is shown.
							operadores[i] =  new Operador(
												Tools.decode(operador_json.getString("codigo")),
												Tools.decode(operador_json.getString("nome")),
												Tools.decode(operador_json.getString("login")),
												Tools.decode(operador_json.getString("senha")),
												Tools.decode(operador_json.getString("ativo"))); 
						}
						adapter = new Operador_Spin_Adapter(this,android.R.layout.simple_spinner_item,operadores);
						spinner_operadores.setAdapter(adapter);
						btn_confirmar_operador.setText("CONFIRMAR");
						btn_confirmar_operador.setEnabled(true);
					}else{
						// An empty array is turned into an exception, so the same error dialog
						// shows the "no operators found" message.
						throw new Exception(getString(R.string.dialog_msg_validation_form_operadores_nao_encontrados));
					}
				}catch(Exception e){
					Tools.showMessage(this, "Oops", Tools.getStringFromPrintStackTrace(e), null, null, "error");
				}
			}
		} 
	}
	

	/**
	 * Takes a View so it can serve as a click handler. It re-reads the selection from the spinner,
	 * then requires the trimmed typed password to equal the operator's stored password. Any
	 * failure, including a failed save, is shown in an error dialog and the activity stays open.
	 */
	public void confirmarOperador(View view){
		try{
			this.operador_selecionado = (Operador)spinner_operadores.getSelectedItem();
			
			String senha = operador_senha.getText().toString().trim(); 
			
			if(!senha.equals(operador_selecionado.getSenha())){
				throw new Exception("Senha de Acesso Incorreta! Verifique!");
			}
			
			// A reserved password value is refused even when it matches the operator's password.
			if(senha.equals("<SENHA_RESTRITA>")){
				throw new Exception("Tipo de Acesso Não Permitido!");
			}			
			
			this.configuracao.operador_codigo = operador_selecionado.getCodigo();
			this.configuracao.operador_nome = operador_selecionado.getNome();
			this.configuracao.operador_login = operador_selecionado.getLogin();
			this.configuracao.operador_senha = operador_selecionado.getSenha();
			this.configuracao.operador_ativo = operador_selecionado.getAtivo();
			
			//prefixo do operador
			this.configuracao.operador_prefixo = this.configuracao.operador_codigo;
			
			if(!this.configuracao.save("operador")){
				throw new Exception(this.configuracao.error);
			}
			// Reached only after the save succeeded; this marks the initial configuration as done.
			this.configuracao.setConfigInicial(true);
			
			//return to parent activity
			Intent returnIntent = new Intent();
			// The caller receives RESULT_OK with the extra "ok" set to true.
			returnIntent.putExtra("ok",true);
			setResult(RESULT_OK,returnIntent);
			this.finish();
		}catch(Exception e){
			Tools.showMessage(this, "Oops", Tools.getStringFromPrintStackTrace(e), null, null, "error");
		}
		
		
	}
	
	
}

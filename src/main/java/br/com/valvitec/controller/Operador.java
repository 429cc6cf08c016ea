/*
 * Models an operator record and also loads a list of operators from a web service into a spinner.
 * A caller sets context and the five view fields, then calls listFromWbs with a company code. The
 * request runs under the flag "operador", and wbsCallCompleted turns the JSON array result into
 * Operador objects and attaches an adapter to spinner. Call failures and empty lists show an error
 * dialog. Parse errors also hide the dependent views.
 */
package br.com.valvitec.controller;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.valvitec.R;
import br.com.valvitec.util.Tools;
import br.com.valvitec.util.Webservice;
import br.com.valvitec.util.Webservice_interface;

import org.json.JSONArray;
import org.json.JSONObject;

public class Operador implements Webservice_interface{

    /**
     * Record fields are set by the five-argument constructor or the setters; an instance built
     * only to load the list leaves them null.
     */
    private String codigo;
    private String nome;
    private String login;
    private String senha;
    private String ativo;
    /**
     * Replaced by wbsCallCompleted on each successful load that finds at least one operator.
     */
    public Operador_Spin_Adapter adapter;
    public Spinner spinner;
    public Spinner spinner2;
    /**
     * These five views must be assigned before the callback runs, since both the success branch
     * and the exception branch change their visibility.
     */
    public Button button_to_enable;
    public TextView lbl_to_enable;
    public TextView lbl_to_enable2;
    /**
     * Required by listFromWbs and by the callback for string resources, dialogs and the adapter.
     */
    public Context context;
    public String error = null;

    public Operador() {
    }

    public Operador(Context context) {
        this.context = context;
    }

    public Operador(String codigo, String nome, String login, String senha, String ativo) {
        this.codigo = codigo;
        this.nome = nome;
        this.login = login;
        this.senha = senha;
        this.ativo = ativo;
    }

    public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getAtivo() {
		return ativo;
	}

	public void setAtivo(String ativo) {
		this.ativo = ativo;
	}

    /**
     * The string given to execute is the flag the callback matches, so changing one means changing
     * the other; empresa_codigo is the only parameter sent to listOperadores.
     */
    public void listFromWbs(String empresa_codigo) {
        Webservice wbs = new Webservice(this.context, this);
        wbs.setMethod("listOperadores");
        wbs.putParam(empresa_codigo);
        wbs.setProgressDialogLabels(this.context.getString(R.string.progress_dialog_title_search_operadores), this.context.getString(R.string.progress_dialog_wait));
        wbs.execute("operador");
    }

    @Override
    public void wbsCallCompleted(String flag, Boolean status, String result) {
        // On a failed call, result is shown as the error text and nothing is parsed.
        if (!status) {
            Tools.showMessage(this.context, "Erro", result, null, null, "error");
        }
        else {
            // Results that arrive under any other flag are ignored.
            if (flag.equals("operador")) {
                try {
                    JSONArray operadores_json = new JSONArray(result);
                    // An empty array such as [] shows the not-found message and leaves the views'
                    // visibility as it was.
                    if (operadores_json.length() > 0) {
                        //plugar adapter ao spinner
                        this.button_to_enable.setVisibility(View.VISIBLE);
                        this.lbl_to_enable.setVisibility(View.VISIBLE);
                        this.spinner.setVisibility(View.VISIBLE);
                        this.lbl_to_enable2.setVisibility(View.VISIBLE);
                        this.spinner2.setVisibility(View.VISIBLE);

                        // One Operador is built per JSON object, in array order, and each of the
                        // five keys must be present. For example, if the second of two objects
                        // lacks "senha", getString throws, and the catch below hides the views
                        // made visible above.
                        Operador[] operadores = new Operador[operadores_json.length()];
                        for (int i = 0; i < operadores_json.length(); i++) {
                            JSONObject operador_json = operadores_json.getJSONObject(i);
                            operadores[i] = new Operador(
                                Tools.decode(operador_json.getString("codigo")),
                                Tools.decode(operador_json.getString("nome")),
                                Tools.decode(operador_json.getString("login")),
                                Tools.decode(operador_json.getString("senha")),
                                Tools.decode(operador_json.getString("ativo"))
                            );

                        }

                        // Only spinner gets the adapter; spinner2 is made visible here but is not
                        // filled.
                        this.adapter = new Operador_Spin_Adapter(this.context, android.R.layout.simple_spinner_item, operadores);
                        this.spinner.setAdapter(this.adapter);

                    }
                    else {
                        Tools.showMessage(this.context, "Erro", this.context.getString(R.string.dialog_msg_validation_form_operadores_nao_encontrados), null, null, "error");
                    }
                    
                }
                catch (Exception e) {
                    //esconde o botão, a label e o spinner
                    this.button_to_enable.setVisibility(View.INVISIBLE);
                    this.lbl_to_enable.setVisibility(View.INVISIBLE);
                    this.spinner.setVisibility(View.INVISIBLE);
                    this.lbl_to_enable2.setVisibility(View.INVISIBLE);
                    this.spinner2.setVisibility(View.INVISIBLE);
                    // A malformed JSON string or a missing key ends up here, and the dialog shows
                    // the whole stack trace text.
                    Tools.showMessage(this.context, "Erro", Tools.getStringFromPrintStackTrace(e), null, null, "error");
                }
            }
        }
    }
}

/*
 * Looks up a company by a synchronism token through the web service and shows it on screen.
 * searchByTokenOnWbs rejects a token that Tools.isNull flags; otherwise it starts a "loadEmpresa"
 * call tagged "empresa". wbsCallCompleted then parses the JSON reply, decodes each field into the
 * public fields, writes the name into lbl_empresa_nome, and shows and enables button_to_enable.
 * Callers must set both widgets before the reply arrives, since the callback uses them without a
 * null check.
 */
package br.com.valvitec.controller;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.valvitec.R;
import br.com.valvitec.util.Tools;
import br.com.valvitec.util.Webservice;
import br.com.valvitec.util.Webservice_interface;

import org.json.JSONException;
import org.json.JSONObject;

public class Empresa implements Webservice_interface{
    public String codigo;
    public String nome;
    public String permiteItemEstoqueNegativo = "N";
    public String alterar_valor_unitario = "0";
    public String sincronismo_automatico = "0";
    /**
     * Supplied by the caller. The callback writes the company name into the label and shows the
     * button only after a reply parses successfully.
     */
    public TextView lbl_empresa_nome;
    public Button button_to_enable;

    private Context context;

    /**
     * Construtor padrao da classe
     * @param context Contexto Aplicativo
     */
    public Empresa(Context context) {
        this.context = context;
    }

    /**
     * Inicia pedido de busca no WBS da Empresa relacionada ao TOKEN parametrizado
     * @param token Token synchronism
     */
    public void searchByTokenOnWbs(String token ){
        if( Tools.isNull(token)){
            Tools.showMessage( this.context, "Erro", "Token Inválido!" , null, null, "error" );
        }else{
            Webservice wbs = new Webservice(this.context, this);
            // The method name selects the server operation and the token is its only parameter.
            // The string passed to execute comes back as the flag that wbsCallCompleted checks.
            wbs.setMethod("loadEmpresa");
            wbs.putParam("token", token);
            wbs.setProgressDialogLabels( context.getString(R.string.progress_dialog_title_search_empresa), context.getString(R.string.progress_dialog_wait));
            wbs.execute("empresa" );
        }
    }

    /* Implementacao do metodo de retorno da classe Webservice */
    @Override
    public void wbsCallCompleted(String flag, Boolean status, String result) {
        if( !status ){//Executed with Error
            Tools.showMessage( this.context, "Erro", result, null, null, "error" );
        }else{//Executed with Sucess
            if( flag.equals("empresa") ){
                try{
                    // getString throws JSONException when a key is missing. A reply lacking
                    // codigo, nome, alterar_valor_unitario or sincronismo_automatico therefore
                    // lands in the catch below, after the fields before it were already set.
                    JSONObject result_json = new JSONObject(result);
                    this.codigo   = Tools.decode( result_json.getString("codigo") );
                    this.nome     = Tools.decode( result_json.getString("nome") );
                    this.permiteItemEstoqueNegativo = "S";
                    this.alterar_valor_unitario = Tools.decode( result_json.getString("alterar_valor_unitario") );
                    this.sincronismo_automatico = Tools.decode( result_json.getString("sincronismo_automatico") );
                    this.lbl_empresa_nome.setText( this.nome );
                    this.button_to_enable.setVisibility(View.VISIBLE);
                    this.button_to_enable.setEnabled(true);

                }catch (JSONException e){
                    // On a parse failure the company code and name are cleared, the label shows
                    // "------", and the button is hidden and disabled. sincronismo_automatico
                    // keeps whatever value it held.
                    this.codigo   = null;
                    this.nome     = null;
                    this.permiteItemEstoqueNegativo = "S";
                    this.alterar_valor_unitario = "0";
                    this.lbl_empresa_nome.setText( "------" );
                    this.button_to_enable.setVisibility(View.INVISIBLE);
                    this.button_to_enable.setEnabled(false);
                    Tools.showMessage( this.context, "Erro", Tools.getStringFromPrintStackTrace(e), null, null, "error" );
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Holds device settings in public fields and moves them to and from the store behind
 * br.com.valvitec.model.Configuracao, grouped into named sections such as "webservice", "empresa"
 * and "operador". load(name) reloads the store and copies one section into the fields, passing
 * each value through Tools.decode. save(name) checks that section's fields with Tools.isNull,
 * passes them through Tools.encode and writes them as one map, while setConfigInicial writes a
 * single flag. load and save report failure by returning false and leaving a message in error. As
 * a Webservice_interface, the class also receives the device code returned by a web service call
 * and writes it together with the current webservice fields.
 */
package br.com.valvitec.controller;

import android.content.Context;

import br.com.valvitec.R;
import br.com.valvitec.util.Tools;
import br.com.valvitec.util.Webservice_interface;

import java.util.HashMap;

public class Configuracao implements Webservice_interface{
    /**
     * Webservice section: filled by load("webservice"), all three required by save("webservice"),
     * and written back by wbsCallCompleted alongside the device code.
     */
    public String wbs_url = null;
    public String wbs_user = null;
    public String wbs_pass = null;

    public String empresa_codigo = null;
    public String empresa_nome = null;
    /**
     * The three empresa flags are strings that default to "0". load("empresa") falls back to "0"
     * for each one missing from the store, and save("empresa") lower-cases them, so they must not
     * be null when that runs.
     */
    public String empresa_alterar_valor_unitario = "0";
    public String empresa_sincronismo_automatico = "0";
    public String empresa_configuracao_inicial = "0";

    public String operador_codigo = null;
    public String operador_nome = null;
    public String operador_login = null;
    public String operador_senha = null;
    public String operador_ativo = null;
    public String operador_prefixo = null;

    /**
     * Read by load("sincronismo") and written by save("sincronismo"), which does not validate it.
     */
    public String sincronismo_ultima_data = null;

    public String device_codigo = null;

    /**
     * Stored and read back without Tools.encode or Tools.decode, unlike the other sections, and
     * defaults to "N" when absent from the store.
     */
    public String permiteItemEstoqueNegativo = "N";
    public boolean zerarOperador = true;//true (limpa os dados do operador ao salvar a empresa); false (nao altera)
    /**
     * Last failure message: an Android string resource for validation and store errors, the
     * model's error, or a stack trace text from load. save clears it first; load does not.
     */
    public String error = null;

    private Context context;

    /**
     * Backing store. Its load() must succeed before any getPropertie call, and every write goes
     * through its save(map).
     */
    private br.com.valvitec.model.Configuracao configuracao_model;

    /* Contrutor padrao da Classe */
    public Configuracao(Context context){
        configuracao_model = new br.com.valvitec.model.Configuracao(context);
        this.context = context;
        // Repeats the field default, so a new instance starts out clearing operator data when the
        // company section is saved.
        zerarOperador = true;
    }


    /**
     * Le as configurações do dispositivo,
     * devolvendo um boolean indicando o status da transacao. Se a transacao der erro as atribuicoes serao abortadas
     * @param needed_config Identificador da config que sera lida
     * @return true (leitura ok); false (erro de leitura)
     */
    public boolean load(String needed_config){
        // The store is reloaded on every call, so values saved elsewhere are picked up. If that
        // fails, no field changes and the model's error is passed on.
        if( !configuracao_model.load() ){
            error = configuracao_model.error;
            return false;
        }

        try{
            // Section names map to codes 0 to 5 here. An unmatched name leaves -1, no case runs,
            // and load returns true with no field changed. A null name makes the String switch
            // throw NullPointerException, which the catch below turns into false.
            int config_code = -1;
            switch (needed_config){
                case "webservice": config_code = 0; break;
                case "empresa": config_code = 1; break;
                case "operador": config_code = 2; break;
                case "sincronismo": config_code = 3; break;
                case "device": config_code = 4; break;
                case "parametros": config_code = 5; break;
            }

            switch (config_code){
                case 0://Webservice
                    // Each value is fetched by its stored key and decoded. These three keys are
                    // the same ones that save("webservice") and wbsCallCompleted write.
                    wbs_url = Tools.decode( configuracao_model.getPropertie( "mksfrt09js_ghtyu" ) );
                    wbs_user = Tools.decode( configuracao_model.getPropertie( "874kloitf_itbvfg" ) );
                    wbs_pass = Tools.decode( configuracao_model.getPropertie( "olmkjte4ip_ssdf5" ) );
                    break;
                case 1://Empresa
                    empresa_codigo    = Tools.decode( configuracao_model.getPropertie( "lsoifghbvksh" ) );
                    // getPropertie is called twice per optional key, once to test for null and
                    // once to decode. A missing company name therefore becomes "------" and a
                    // missing flag becomes "0" instead of reaching Tools.decode.
                    empresa_nome      = ( configuracao_model.getPropertie("lskdugoangkla") != null ) ? Tools.decode(configuracao_model.getPropertie("lskdugoangkla")) : "------";
                    empresa_alterar_valor_unitario = ( configuracao_model.getPropertie( "empresa_alterar_valor_unitario" ) != null ) ? Tools.decode( configuracao_model.getPropertie( "empresa_alterar_valor_unitario" ) ) : "0";
                    empresa_sincronismo_automatico = ( configuracao_model.getPropertie( "empresa_sincronismo_automatico" ) != null ) ? Tools.decode( configuracao_model.getPropertie( "empresa_sincronismo_automatico" ) ) : "0";
                    empresa_configuracao_inicial = ( configuracao_model.getPropertie( "empresa_configuracao_inicial" ) != null ) ? Tools.decode( configuracao_model.getPropertie( "empresa_configuracao_inicial" ) ) : "0";
                    break;
                case 2://Operador
                    // The operator section also refreshes empresa_codigo, so a caller loading only
                    // "operador" still gets the company code.
                    empresa_codigo    = Tools.decode( configuracao_model.getPropertie( "lsoifghbvksh" ) );
                    operador_codigo   = Tools.decode( configuracao_model.getPropertie( "5784fghoikc_ur" ) );
                    operador_nome     = Tools.decode( configuracao_model.getPropertie( "cd56uwi_oi8_ssf" ) );
                    operador_login    = Tools.decode( configuracao_model.getPropertie( "efklj_ospovgh" ) );
                    operador_senha    = Tools.decode( configuracao_model.getPropertie( "4589do_opglmt" ) );
                    operador_ativo    = Tools.decode( configuracao_model.getPropertie( "41huodgf_opsdl" ) );
                    operador_prefixo  = Tools.decode( configuracao_model.getPropertie( "875448787w" ) );
                    break;
                case 3://Sincronismo
                    sincronismo_ultima_data = Tools.decode( configuracao_model.getPropertie( "kdiotu89yir_sa" ) );
                    break;
                case 4://Device
                    // A missing device key yields "0". The value written by wbsCallCompleted is
                    // read back here through Tools.decode.
                    device_codigo = ( configuracao_model.getPropertie( "874hoitudl_olg" ) != null ) ? Tools.decode( configuracao_model.getPropertie( "874hoitudl_olg" ) ) : "0";
                    break;
                case 5://Parametros
                    // Taken raw, with no decoding, matching save("parametros"), which writes it
                    // without encoding.
                    permiteItemEstoqueNegativo = ( configuracao_model.getPropertie( "permiteItemEstoqueNegativo" ) != null ) ? configuracao_model.getPropertie( "permiteItemEstoqueNegativo" ) : "N";
                    break;
            }

            return true;
        }catch (Exception e){
            // An exception in any lookup, including one from Tools.decode, stops the assignments
            // where it occurred, so fields already set earlier in the same section keep their new
            // values.
            error = Tools.getStringFromPrintStackTrace(e);
            return false;
        }

    }

    /**
     * Atualiza as configurações do dispositivo,
     * devolvendo um boolean indicando o status da transacao. Se a transacao der erro as atribuicoes serao abortadas
     * @param config_to_update Identificador da config que sera alterada
     * @return true (alteracao ok); false (erro de alteracao)
     */
    public boolean save( String config_to_update ){
        // error is cleared first because the result is error == null; a message left from an
        // earlier call would otherwise make this one fail.
        error = null;

        int config_code = -1;
        // Codes here differ from load: "parametros" is 4 and there is no "device" section.
        // save("device") and unknown names match no case and return true without writing. A null
        // name throws NullPointerException, since this switch is not inside a try.
        switch (config_to_update){
            case "webservice": config_code = 0; break;
            case "empresa": config_code = 1; break;
            case "operador": config_code = 2; break;
            case "sincronismo": config_code = 3; break;
            case "parametros": config_code = 4; break;
        }

        switch (config_code){
            case 0://Webservice
                // All three values must pass Tools.isNull before anything is written. Otherwise
                // the form validation message is set and the store is left untouched.
                if( !Tools.isNull(wbs_url) && !Tools.isNull(wbs_user) && !Tools.isNull(wbs_pass)){
                    HashMap<String, String> values = new HashMap<>();
                    values.put("mksfrt09js_ghtyu", Tools.encode( wbs_url ));
                    values.put("874kloitf_itbvfg", Tools.encode( wbs_user ));
                    values.put("olmkjte4ip_ssdf5", Tools.encode( wbs_pass ));

                    if( !configuracao_model.save( values ) ) error = context.getString(R.string.dialog_msg_error_open_file_configs);
                }else{
                    error = context.getString(R.string.dialog_msg_validation_form_config);
                }
                break;
            case 1://Empresa
                if( !Tools.isNull(empresa_codigo) && !Tools.isNull(empresa_nome)){
                    HashMap<String, String> values = new HashMap<>();
                    values.put("lsoifghbvksh", Tools.encode( empresa_codigo ));
                    // The name and both flags are lower-cased before encoding, so "Loja Centro" is
                    // stored as the encoding of "loja centro" and load returns the lower-case
                    // form. empresa_configuracao_inicial is not written here; setConfigInicial
                    // writes it.
                    values.put("lskdugoangkla", Tools.encode( empresa_nome.toLowerCase() ));
                    values.put("empresa_alterar_valor_unitario", Tools.encode( empresa_alterar_valor_unitario.toLowerCase() ));
                    values.put("empresa_sincronismo_automatico", Tools.encode( empresa_sincronismo_automatico.toLowerCase() ));

                    // With zerarOperador true, five operator keys are set to empty strings in the
                    // same write, so saving a company blanks the saved operator. The prefix key is
                    // not among them and keeps its value.
                    if(zerarOperador){
                        values.put("5784fghoikc_ur", "");
                        values.put("cd56uwi_oi8_ssf", "");
                        values.put("efklj_ospovgh", "");
                        values.put("4589do_opglmt", "");
                        values.put("41huodgf_opsdl", "");
                    }

                    if( !configuracao_model.save( values ) ) error = context.getString(R.string.dialog_msg_error_open_file_configs);
                }else{
                    error = context.getString(R.string.dialog_msg_validation_form_config_empresa);
                }
                break;
            case 2://Operador
                if( !Tools.isNull(operador_codigo) && !Tools.isNull(operador_nome) && !Tools.isNull(operador_login) && !Tools.isNull(operador_senha) && !Tools.isNull(operador_ativo) && !Tools.isNull(operador_prefixo)){
                    HashMap<String, String> values = new HashMap<>();
                    values.put("5784fghoikc_ur", Tools.encode( operador_codigo ));
                    values.put("cd56uwi_oi8_ssf", Tools.encode( operador_nome ));
                    values.put("efklj_ospovgh", Tools.encode( operador_login ));
                    values.put("4589do_opglmt", Tools.encode( operador_senha ));
                    values.put("41huodgf_opsdl", Tools.encode( operador_ativo ));
                    values.put("875448787w", Tools.encode( operador_prefixo ));

                    if( !configuracao_model.save( values ) ) error = context.getString(R.string.dialog_msg_error_open_file_configs);
                }else{
                    error = context.getString(R.string.dialog_msg_validation_form_config_operador);
                }
                break;
            case 3://Sincronismo
                // There is no validation here: sincronismo_ultima_data is passed to Tools.encode
                // whatever its value.
                HashMap<String, String> values = new HashMap<>();
                values.put("kdiotu89yir_sa", Tools.encode( sincronismo_ultima_data ));

                if( !configuracao_model.save( values ) ) error = context.getString(R.string.dialog_msg_error_open_file_configs);
                break;
            case 4://Parametros
                HashMap<String, String> valuesParametros = new HashMap<>();
                valuesParametros.put("permiteItemEstoqueNegativo", permiteItemEstoqueNegativo );

                if( !configuracao_model.save( valuesParametros ) ) error = context.getString(R.string.dialog_msg_error_open_file_configs);
                break;
        }

        // True only when this call recorded no validation or store error, which includes the case
        // where no section matched.
        return (error == null);
    }

    /**
     * Atualiza o status da configuracao inicial do dispositivo
     * @param enable boolean informando se a configuração inicial foi configurada (true) ou não (false)
     * @throws Exception Erro ao abir o arquivo de configuracao
     */
    public void setConfigInicial(boolean enable) throws Exception {
        HashMap<String, String> values = new HashMap<>();
        // Writes a single key, encoded "1" or "0", which load("empresa") reads into
        // empresa_configuracao_inicial.
        values.put("empresa_configuracao_inicial", Tools.encode( enable ? "1" : "0" ));

        // Unlike save, a store failure is reported by throwing with the file error message rather
        // than through error.
        if( !configuracao_model.save( values ) ) throw new Exception(context.getString(R.string.dialog_msg_error_open_file_configs));
    }

    @Override
    public void wbsCallCompleted(String flag, Boolean status, String result) {
        // On a failed call the service's result text is shown as an error dialog and nothing is
        // stored.
        if( !status ){//Executed with Error
            Tools.showMessage( this.context, "Erro", result, null, null, "error" );
        }else{//Executed with Sucess
            int i_flag = -1;
            // Only the "webservice" flag is acted on; any other flag that succeeds is ignored.
            switch (flag){
                case "webservice": i_flag = 0; break;
            }

            switch (i_flag){
                case 0://Device Code
                    // The store is reloaded before writing, so the save starts from the file's
                    // current contents. If that fails, the error dialog is shown and nothing is
                    // written.
                    if( !configuracao_model.load() ){
                        Tools.showMessage( this.context, "Erro", context.getString(R.string.dialog_msg_error_open_file_configs), null, null, "error" );
                    }else{
                        HashMap<String, String> values = new HashMap<>();
                        // The webservice fields are stored as typed, as in save("webservice").
                        values.put("mksfrt09js_ghtyu", Tools.encode( wbs_url ));
                        values.put("874kloitf_itbvfg", Tools.encode( wbs_user ));
                        values.put("olmkjte4ip_ssdf5", Tools.encode( wbs_pass ));
                        // The device code from the service response is stored as received, without
                        // Tools.encode, in the same map as the three webservice values.
                        values.put("874hoitudl_olg", result );

                        if( !configuracao_model.save( values ) ){
                            Tools.showMessage( this.context, "Erro", context.getString(R.string.dialog_msg_error_open_file_configs), null, null, "error" );
                        }else{
                            Tools.showMessage( this.context, "Sucesso", context.getString(R.string.dialog_msg_configs_ok), null, null, "success" );
                        }
                    }

                    break;
            }
        }
    }
}

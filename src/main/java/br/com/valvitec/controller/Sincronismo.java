/*
 * Runs a full data synchronization with a remote webservice on a background thread and streams a
 * text log into an on-screen EditText. Before execute() the caller must set the public view
 * fields, and may set latitude and longitude. onPreExecute clears the log and disables the button,
 * doInBackground runs the steps in a fixed order, and onPostExecute restores the button and
 * reports the outcome. The steps share one Webservice instance, the loaded codes and a single
 * error flag, and every step but regSincFim checks that flag, so the first failure skips the steps
 * after it. Progress text goes through publishProgress to onProgressUpdate, which appends it to
 * the log on the UI thread.
 */
package br.com.valvitec.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.valvitec.R;
import br.com.valvitec.model.Parametro_model;
import br.com.valvitec.util.Tools;
import br.com.valvitec.util.Webservice;
import br.com.valvitec.util.Webservice_interface;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * The String parameters passed to execute() are ignored, progress values are log fragments, and
 * there is no result value, so the outcome is carried by the error field instead. Implementing
 * Webservice_interface lets the task pass itself to the Webservice constructor as its listener.
 */
public class Sincronismo extends AsyncTask<String,String,Void> implements Webservice_interface {
    /**
     * Not used here directly: each step only hands it to the helper object it creates, such as
     * Cliente or Produto.
     */
    public ProgressBar pb_log;
    /**
     * Must be set before execute(), because onPreExecute clears it at once and every progress
     * message is appended to it.
     */
    public EditText log;
    /**
     * Must be set before execute(). Its label is swapped for a wait text during the run and then
     * put back.
     */
    public Button button_to_disable;
    /**
     * Sent as text to registerSincLog, together with longitude. If the caller never assigns them
     * they stay at 0.0 and go out as "0.0".
     */
    public double latitude;
    public double longitude;
    /**
     * Updated only when a run ends without error, and then shows the same timestamp that was saved
     * to the configuration.
     */
    public TextView lbl_ultima_sincronizacao;

    /**
     * Captured in onPreExecute and written back in onPostExecute, so the button regains its own
     * text whatever it was.
     */
    private String button_to_disable_original_label;

    private Context context;
    private Webservice wbs;
    /**
     * Created in the constructor. The code loads and saves it by section key ("empresa",
     * "operador", "device", "sincronismo"), and its empresa_codigo is the company code sent by the
     * list downloads.
     */
    private Configuracao configuracao;
    /**
     * The codes hold whatever the last load put there, or null when that load failed.
     * sinc_log_codigo starts at "0", is set back to "0" on each configuration load, and is
     * replaced by the server's reply once the start of the sync is registered.
     */
    private String empresa_codigo, operador_codigo, device_codigo, sinc_log_codigo = "0";
    /**
     * Shared failure flag. Any step that fails sets it, the guarded steps after it then do
     * nothing, and onPostExecute reads it to pick the error or success ending.
     */
    private boolean error = false;
    /**
     * When false, pending orders are not sent and only the reference tables and parameters are
     * refreshed.
     */
    private boolean sinc_pedidos = true;


    /**
     * Only stores the context, builds the Configuracao helper and records whether orders are sent;
     * the view fields still have to be assigned by the caller.
     */
    public Sincronismo(Context _context,boolean _sinc_pedidos){
        context = _context;
        configuracao = new Configuracao(_context);
        sinc_pedidos = _sinc_pedidos;
    }



    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts, so touching the views here is
        // allowed.
        super.onPreExecute();
        log.setText("");

        // The current label has to be read before the next line overwrites it, or the original
        // text would be lost.
        button_to_disable_original_label = button_to_disable.getText().toString();

        button_to_disable.setText(context.getString(R.string.log_wait));
        // The button cannot be pressed again until onPostExecute re-enables it.
        button_to_disable.setEnabled(false);
    }



    /**
     * Runs on a worker thread, so the steps talk to the views only through publishProgress. It
     * always returns null; the result is read from the error field in onPostExecute.
     */
    @Override
    protected Void doInBackground(String... params) {
        // The flag is cleared before any step, so only a failure in this run decides the final
        // message.
        error = false;

        carregarConfiguracoes(); //Carrega configurações para sincronizar

        // Must come after the config load, because it needs wbs and the codes. It also sets
        // sinc_log_codigo from the server reply.
        regSincInicio(); //Registra log de inicio de sincronizacao

        // Orders go up before any local table is cleared and reloaded, and a failure here skips
        // all the downloads after it.
        if(sinc_pedidos) sincPedidos(); //Sincronizar pedidos em aberto

        // Each step from here to sincFormasPagamento downloads one list, clears the matching local
        // table and fills it again from the JSON reply. The order is fixed, and the first failing
        // step stops the rest.
        sincClientes(); //Sincronizar clientes

        sincLimitesClientes(); //Sincronizar limites dos clientes

        sincCidades(); //Sincronizar cidades

        sincUnidades(); //Sincronizar unidades

        sincTamanhos(); //Sincronizar tamanhos

        sincGrupos(); //Sincronizar grupos

        sincSubgrupos(); //Sincronizar subgrupos

        sincMarcas(); //Sincronizar marcas

        sincProdutos(); //Sincronizar produtos

        sincProtams(); //Sincronizar produtos / tamanhos

        sincFormasPagamento(); //Sincronizar formas de pagamento

        // It appends only the "[ OK ]" marker, makes no webservice call and does not check the
        // error flag.
        regSincFim(); //Registra log de fim de sincronizacao

        // pegar parametros da empresa
        sincParametros();



        // AsyncTask<..., Void> requires a return value, and null is the only one of type Void.
        return null;
    }



    /**
     * Loads the stored codes, creates the shared Webservice and refreshes the company record from
     * the server. It is the only place that sets error based on missing configuration, and it must
     * run before any step that uses wbs.
     */
    private void carregarConfiguracoes(){
        //Iniciando carregamento de config---------------------------------------------------------
        publishProgress(context.getString(R.string.log_sinc_start));

        //Carregando as configs-------------------------
        publishProgress("\n" + context.getString(R.string.log_load_configs));

        // load returns false when the section cannot be read. The code then stores null, which the
        // isNull check below treats as missing.
        empresa_codigo = configuracao.load("empresa") ? configuracao.empresa_codigo : null;
        operador_codigo = configuracao.load("operador") ? configuracao.operador_codigo : null;
        // Unlike the company and operator codes, a null device code does not stop the run; it is
        // passed on as-is to registerSincLog.
        device_codigo = configuracao.load("device") ? configuracao.device_codigo : null;


        // Sets the log code back to the default that registerSincLog receives on the start call,
        // before the server assigns a real one.
        sinc_log_codigo = "0";


        // wbs is created only in this branch. Every later use of wbs sits behind an !error check,
        // so when a code is missing and wbs stays null it is never reached.
        if(!Tools.isNull(empresa_codigo) && !Tools.isNull(operador_codigo)){
            wbs = new Webservice(context,this);

            publishProgress("[ Ok ]");
        }
        else{
            error = true;
            publishProgress("\n[ Erro ] " + context.getString(R.string.log_load_configs_error));
        }
        //Configs carregadas, se tudo ok vai continuar----------------------------------
        //---------------------------------------------------------------------------------------------
        //Vai buscar dados da empresa atualizados---------------------------------------------
        if(!error){
            try{
                publishProgress("\n" + context.getString(R.string.log_load_empresa));

                // The call is set up in three steps: choose the remote method, add its parameters,
                // then execute. The code reads status and result right after executeCall, so it
                // relies on the call having finished by then.
                wbs.setMethod("loadEmpresaByCodigo");
                wbs.putParam("codigo",empresa_codigo);
                wbs.executeCall();



                // status reports success of the call. On failure, result holds the text that is
                // shown in the log.
                if(wbs.status == true){
                    publishProgress("[ OK ]");

                    // getString throws JSONException when a key is absent. The catch below turns
                    // that into an "[ Erro(Exp) ]" line and sets error.
                    JSONObject result_json = new JSONObject(wbs.result);


                    // Each field from the reply is passed through Tools.decode before it replaces
                    // the stored value. The company code itself is also overwritten with the
                    // server's copy.
                    configuracao.empresa_nome = Tools.decode(result_json.getString("nome"));
                    configuracao.empresa_codigo = Tools.decode(result_json.getString("codigo"));
                    configuracao.empresa_alterar_valor_unitario = Tools.decode(result_json.getString("alterar_valor_unitario"));
                    configuracao.empresa_sincronismo_automatico = Tools.decode(result_json.getString("sincronismo_automatico"));

                    // parametros fixos da empresa
                    configuracao.permiteItemEstoqueNegativo     = "S";
                    // These two values are fixed locally instead of coming from the reply.
                    // sincParametros later stores the server's permiteItemEstoqueNegativo
                    // separately through Parametro_model.
                    configuracao.zerarOperador = false;

                    // A failed save throws, so the save error ends up in the same catch and log
                    // format as a JSON failure.
                    if(!configuracao.save("empresa")){
                        throw new Exception(configuracao.error);
                    }

                    //Atualizando restante das preferencias
                    publishProgress("\nAtualizando Preferências da Empresa...");
                    // Printed right after the heading, with no work between them; the preferences
                    // were already saved above.
                    publishProgress("[ OK ]");
                }
                else{
                    error = true;
                    publishProgress("\n[ Erro ] " + wbs.result);
                }
            }
            catch(Exception e){
                // Any exception in the company refresh marks the run as failed, so the guarded
                // steps that follow are skipped.
                error = true;
                publishProgress("\n[ Erro(Exp) ] " + e.getMessage());
            }
        }
        //----------------------------------------------------------------------------------------
    }



    /**
     * Registers the start of the sync on the server. "I" marks a start record and "M" marks a
     * mobile client, and the returned code is kept in sinc_log_codigo.
     */
    private void regSincInicio(){
        //Registrando log de inicio----------------------------------------------------------
        if(!error){
            publishProgress("\n" + context.getString(R.string.sinc_reg_inicio));

            wbs.setMethod("registerSincLog");
            wbs.putParam("empresa_codigo",empresa_codigo);
            wbs.putParam("operador_codigo",operador_codigo);
            wbs.putParam("device_codigo",device_codigo);
            wbs.putParam("latitude",String.valueOf(latitude));
            wbs.putParam("longitude",String.valueOf(longitude));
            wbs.putParam("tipo_sinc","I");
            // Always "0" on this call, since carregarConfiguracoes resets it just before.
            wbs.putParam("sinc_log_codigo",sinc_log_codigo);
            wbs.putParam("mobile_desktop","M");
            wbs.executeCall();

            if(wbs.status == true){
                publishProgress("[ OK ]");

                // The decoded reply becomes the log code for the rest of this run.
                sinc_log_codigo = Tools.decode(wbs.result);
            }
            else{
                error = true;
                publishProgress("\n[ Erro ] " + wbs.result);
            }
        }
        //---------------------------------------------------------------------------------------
    }



    /**
     * Builds the local orders into one payload, uploads it, then has Pedido clear the orders the
     * server accepted, passing along the server's reply.
     */
    private void sincPedidos(){
        //Enviando pedidos para central------------------------------------------------------------------------------------------------------------------------------
        if(!error){
            // A fresh Pedido per run, sharing the progress bar so it can show its own progress.
            Pedido pedido = new Pedido(context);
            pedido.pb_log = pb_log;

            publishProgress("\n\n" + context.getString(R.string.log_pedidos));

            publishProgress("\n" + context.getString(R.string.log_pedidos_carregando));

            try{
                // Building the list may throw. The catch below logs the full stack trace, not just
                // the message as the other catches do.
                String lista_pedidos = pedido.gerarListaPedidosParaWebservice();

                publishProgress("[ OK ]");
                publishProgress("\n" + context.getString(R.string.log_pedidos_enviando));

                // Uses the empresa_codigo field loaded from the configuration, while the list
                // downloads below send configuracao.empresa_codigo as refreshed from the server.
                wbs.setMethod("processPedidosNovo");
                wbs.putParam("pedidos_json",lista_pedidos);
                wbs.putParam("empresa_codigo",empresa_codigo);
                wbs.executeCall();

                if(wbs.status == true){
                    publishProgress("[ OK ]");
                    publishProgress("\n" + context.getString(R.string.log_pedidos_registrando));

                    // The count and the server reply both go to Pedido, which decides which local
                    // orders to remove. A false return is reported with pedido.erro.
                    if(pedido.clearPedidosSincronizados(pedido.total_pedidos_finalizados_local,wbs.result)){
                        publishProgress("[ OK ]");
                    }
                    else{
                        error = true;
                        publishProgress("\n[ Erro ] " + pedido.erro);
                    }
                }
                else{
                    error = true;
                    publishProgress("\n[ Erro ] " + wbs.result);
                }
            }
            catch (Exception ex){
                error = true;
                publishProgress("\n[ Erro ] " + Tools.getStringFromPrintStackTrace(ex));
            }
        }
        //----------------------------------------------------------------------------------------------------------------------------------------------------------
    }



    /**
     * Same three-stage pattern as the other table steps: download, clear, process. Clearing
     * happens only after a successful download, so a failed download leaves the local rows
     * untouched. If processing fails after the clear, the table stays however processing left it
     * and the run stops.
     */
    private void sincClientes(){
        //Sincronizando clientes-----------------------------------------------------------------------------
        if(!error){
            Cliente cliente = new Cliente(context);
            cliente.pb_log = pb_log;

            publishProgress("\n\n" + context.getString(R.string.log_clientes));
            publishProgress("\n" + context.getString(R.string.log_clientes_download));

            // listClientes2 is the remote method name for clients; the same company code parameter
            // is sent for every list.
            wbs.setMethod("listClientes2");
            wbs.putParam("empresa_codigo",configuracao.empresa_codigo);
            wbs.executeCall();

            if(wbs.status == true){
                publishProgress("[ OK ]");
                publishProgress("\n" + context.getString(R.string.log_clientes_clear));

                // clearTable and proccessListJson both report failures through the same error
                // field, so the log looks the same whichever stage failed.
                if(cliente.clearTable()){
                    publishProgress("[ OK ]");
                    publishProgress("\n" + context.getString(R.string.log_clientes_proccess));

                    if(cliente.proccessListJson(wbs.result)){
                        publishProgress("[ OK ]");
                    }
                    else{
                        error = true;
                        publishProgress("\n[ Erro ] " + cliente.error);
                    }
                }
                else{
                    error = true;
                    publishProgress("\n[ Erro ] " + cliente.error);
                }
            }
            else{
                error = true;
                publishProgress("\n[ Erro ] " + wbs.result);
            }
        }
        //------------------------------------------------------------------------------------------------
    }



    /**
     * Runs right after the clients refresh and follows the same download, clear and process
     * pattern, using the listLimites method and the Limite helper.
     */
    private void sincLimitesClientes(){
        //Sincronizando limites dos clientes-------------------------------------------------------------------------------------
        if(!error){
            Limite limite = new Limite(context);
            limite.pb_log = pb_log;

            publishProgress("\n\n" + context.getString(R.string.log_limites));
            publishProgress("\n" + context.getString(R.string.log_limites_download));

            wbs.setMethod("listLimites");
            wbs.putParam("empresa_codigo",configuracao.empresa_codigo);
            wbs.executeCall();

            if(wbs.status == true){
                publishProgress("[ OK ]");
                publishProgress("\n" + context.getString(R.string.log_limites_clear));

                if(limite.clearTable()){
                    publishProgress("[ OK ]");
                    publishProgress("\n" + context.getString(R.string.log_limites_proccess));

                    // The raw reply text is handed over unparsed; turning it into rows is left to
                    // Limite.
                    if(limite.proccessListJson(wbs.result)){
                        publishProgress("[ OK ]");
                    }
                    else{
                        error = true;
                        publishProgress("\n[ Erro ] " + limite.error);
                    }
                }
                else{
                    error = true;
                    publishProgress("\n[ Erro ] " + limite.error);
                }
            }
            else{
                error = true;
                publishProgress("\n[ Erro ] " + wbs.result);
            }
        }
        //------------------------------------------------------------------------------------------------------------------------------
    }



    /**
     * Cities are refreshed with the listCidades method; a failure here skips the units, sizes,
     * groups, brands, products and payment steps.
     */
    private void sincCidades(){
        //Sincronizando cidades ------------------------------------------------------------------------------------------
        if(!error){
            Cidade cidade = new Cidade(context);
            cidade.pb_log = pb_log;

            publishProgress("\n\n" + context.getString(R.string.log_cidades));
            publishProgress("\n" + context.getString(R.string.log_cidades_download));

            wbs.setMethod("listCidades");
            wbs.putParam("empresa_codigo",configuracao.empresa_codigo);
            wbs.executeCall();

            if(wbs.status == true){
                publishProgress("[ OK ]");
                publishProgress("\n" + context.getString(R.string.log_cidades_clear));

                if(cidade.clearTable()){
                    publishProgress("[ OK ]");
                    publishProgress("\n" + context.getString(R.string.log_cidades_proccess));

                    if(cidade.proccessListJson(wbs.result)){
                        publishProgress("[ OK ]");
                    }
                    else{
                        error = true;
                        publishProgress("\n[ Erro ] " + cidade.error);
                    }
                }
                else{
                    error = true;
                    publishProgress("\n[ Erro ] " + cidade.error);
                }
            }
            else{
                error = true;
                publishProgress("\n[ Erro ] " + wbs.result);
            }
        }
        //------------------------------------------------------------------------------------------------------------------------
    }



    /**
     * Units are refreshed with listUnidades, using the same company code parameter as the other
     * lists.
     */
    private void sincUnidades(){
        //Sincronizando unidades--------------------------------------------------------------------------------------------------
        if(!error){
            Unidade unidade = new Unidade(context);
            unidade.pb_log = pb_log;

            publishProgress("\n\n" + context.getString(R.string.log_unidades));
            publishProgress("\n" + context.getString(R.string.log_unidades_download));
            wbs.setMethod("listUnidades");
            wbs.putParam("empresa_codigo",configuracao.empresa_codigo);
            wbs.executeCall();

            if(wbs.status == true){
                publishProgress("[ OK ]");
                publishProgress("\n" + context.getString(R.string.log_unidades_clear));

                if(unidade.clearTable()){
                    publishProgress("[ OK ]");
                    publishProgress("\n" + context.getString(R.string.log_unidades_proccess));

                    if(unidade.proccessListJson(wbs.result)){
                        publishProgress("[ OK ]");
                    }
                    else{
                        error = true;
                        publishProgress("\n[ Erro ] " + unidade.error);
                    }
                }
                else{
                    error = true;
                    publishProgress("\n[ Erro ] " + unidade.error);
                }
            }
            else{
                error = true;
                publishProgress("\n[ Erro ] " + wbs.result);
            }
        }
        //------------------------------------------------------------------------------------------------------------------------
    }



    /**
     * Sizes are loaded before the product and size links that sincProtams downloads later in the
     * same run.
     */
    private void sincTamanhos(){
        //Sincronizando tamanhos--------------------------------------------------------------------------------------------
        if(!error){
            Tamanho tamanho = new Tamanho(context);
            tamanho.pb_log = pb_log;

            publishProgress("\n\n" + context.getString(R.string.log_tamanhos));
            publishProgress("\n" + context.getString(R.string.log_tamanhos_download));

            wbs.setMethod("listTamanhos");
            wbs.putParam("empresa_codigo",configuracao.empresa_codigo);
            wbs.executeCall();

            if(wbs.status == true){
                publishProgress("[ OK ]");
                publishProgress("\n" + context.getString(R.string.log_tamanhos_clear));

                if(tamanho.clearTable()){
                    publishProgress("[ OK ]");
                    publishProgress("\n" + context.getString(R.string.log_tamanhos_proccess));

                    if(tamanho.proccessListJson(wbs.result)){
                        publishProgress("[ OK ]");
                    }
                    else{
                        error = true;
                        publishProgress("\n[ Erro ] " + tamanho.error);
                    }
                }
                else{
                    error = true;
                    publishProgress("\n[ Erro ] " + tamanho.error);
                }
            }
            else{
                error = true;
                publishProgress("\n[ Erro ] " + wbs.result);
            }
        }
        //--------------------------------------------------------------------------------------------------------------
    }



    /**
     * Groups are downloaded before subgroups, in the fixed order set by doInBackground.
     */
    private void sincGrupos(){
        //Sincronizando grupos---------------------------------------------------------------------------------------------------------------
        if(!error){
            Grupo grupo = new Grupo(context);
            grupo.pb_log = pb_log;

            publishProgress("\n\n" + context.getString(R.string.log_grupos));
            publishProgress("\n" + context.getString(R.string.log_grupos_download));

            wbs.setMethod("listGrupos");
            wbs.putParam("empresa_codigo",configuracao.empresa_codigo);
            wbs.executeCall();

            if(wbs.status == true){
                publishProgress("[ OK ]");
                publishProgress("\n" + context.getString(R.string.log_grupos_clear));

                if(grupo.clearTable()){
                    publishProgress("[ OK ]");
                    publishProgress("\n" + context.getString(R.string.log_grupos_proccess));

                    if(grupo.proccessListJson(wbs.result)){
                        publishProgress("[ OK ]");
                    }
                    else{
                        error = true;
                        publishProgress("\n[ Erro ] " + grupo.error);
                    }
                }
                else{
                    error = true;
                    publishProgress("\n[ Erro ] " + grupo.error);
                }
            }
            else{
                error = true;
                publishProgress("\n[ Erro ] " + wbs.result);
            }
        }
        //------------------------------------------------------------------------------------------------------------------------------
    }



    /**
     * The remote method name here is spelled listSubGrupos, with a capital G, and must match the
     * server.
     */
    private void sincSubgrupos(){
        //Sincronizando subgrupos-----------------------------------------------------------------------------------------------------------------------------------------
        if(!error){
            Subgrupo subgrupo = new Subgrupo(context);
            subgrupo.pb_log = pb_log;

            publishProgress("\n\n" + context.getString(R.string.log_subgrupos));
            publishProgress("\n" + context.getString(R.string.log_subgrupos_download));

            wbs.setMethod("listSubGrupos");
            wbs.putParam("empresa_codigo",configuracao.empresa_codigo);
            wbs.executeCall();

            if(wbs.status == true){
                publishProgress("[ OK ]");
                publishProgress("\n" + context.getString(R.string.log_subgrupos_clear));

                if(subgrupo.clearTable()){
                    publishProgress("[ OK ]");
                    publishProgress("\n" + context.getString(R.string.log_subgrupos_proccess));

                    if(subgrupo.proccessListJson(wbs.result)){
                        publishProgress("[ OK ]");
                    }
                    else{
                        error = true;
                        publishProgress("\n[ Erro ] " + subgrupo.error);
                    }
                }
                else{
                    error = true;
                    publishProgress("\n[ Erro ] " + subgrupo.error);
                }
            }
            else{
                error = true;
                publishProgress("\n[ Erro ] " + wbs.result);
            }
        }
        //-----------------------------------------------------------------------------------------------------------------------------------------------------------------
    }



    /**
     * Brands follow the same pattern, each stage writing "[ OK ]" or an "[ Erro ]" line with
     * marca.error.
     */
    private void sincMarcas(){
        //Sincronizando marcas------------------------------------------------------------------------------------------------
        if(!error){
            Marca marca = new Marca(context);
            marca.pb_log = pb_log;

            publishProgress("\n\n" + context.getString(R.string.log_marcas));
            publishProgress("\n" + context.getString(R.string.log_marcas_download));

            wbs.setMethod("listMarcas");
            wbs.putParam("empresa_codigo",configuracao.empresa_codigo);
            wbs.executeCall();

            if(wbs.status == true){
                publishProgress("[ OK ]");
                publishProgress("\n" + context.getString(R.string.log_marcas_clear));

                if(marca.clearTable()){
                    publishProgress("[ OK ]");
                    publishProgress("\n" + context.getString(R.string.log_marcas_proccess));

                    if(marca.proccessListJson(wbs.result)){
                        publishProgress("[ OK ]");
                    }
                    else{
                        error = true;
                        publishProgress("\n[ Erro ] " + marca.error);
                    }
                }
                else{
                    error = true;
                    publishProgress("\n[ Erro ] " + marca.error);
                }
            }
            else{
                error = true;
                publishProgress("\n[ Erro ] " + wbs.result);
            }
        }
        //---------------------------------------------------------------------------------------------------------------------
    }



    /**
     * Products are refreshed after every lookup table above it in doInBackground, with the
     * listProdutos method.
     */
    private void sincProdutos(){
        //Sincronizando produtos---------------------------------------------------------------------------------------------
        if(!error){
            Produto produto = new Produto(context);
            produto.pb_log = pb_log;

            publishProgress("\n\n" + context.getString(R.string.log_produtos));
            publishProgress("\n" + context.getString(R.string.log_produtos_download));

            wbs.setMethod("listProdutos");
            wbs.putParam("empresa_codigo",configuracao.empresa_codigo);
            wbs.executeCall();

            if(wbs.status == true){
                publishProgress("[ OK ]");
                publishProgress("\n" + context.getString(R.string.log_produtos_clear));

                if(produto.clearTable()){
                    publishProgress("[ OK ]");
                    publishProgress("\n" + context.getString(R.string.log_produtos_proccess));

                    if(produto.proccessListJson(wbs.result)){
                        publishProgress("[ OK ]");
                    }
                    else{
                        error = true;
                        publishProgress("\n[ Erro ] " + produto.error);
                    }
                }
                else{
                    error = true;
                    publishProgress("\n[ Erro ] " + produto.error);
                }
            }
            else{
                error = true;
                publishProgress("\n[ Erro ] " + wbs.result);
            }
        }
        //--------------------------------------------------------------------------------------------------------------------
    }



    /**
     * Downloads the product and size pairs through listProdutosTamanhos into the ProdutoTamanho
     * table.
     */
    private void sincProtams(){
        //Sincronizando produtos x tamanhos-------------------------------------------------------------------------------------------------
        if(!error){
            ProdutoTamanho produto_tamanho = new ProdutoTamanho(context);
            produto_tamanho.pb_log = pb_log;

            publishProgress("\n\n" + context.getString(R.string.log_protam));
            publishProgress("\n" + context.getString(R.string.log_protam_download));

            wbs.setMethod("listProdutosTamanhos");
            wbs.putParam("empresa_codigo",configuracao.empresa_codigo);
            wbs.executeCall();

            if(wbs.status == true){
                publishProgress("[ OK ]");
                publishProgress("\n" + context.getString(R.string.log_protam_clear));

                if(produto_tamanho.clearTable()){
                    publishProgress("[ OK ]");
                    publishProgress("\n" + context.getString(R.string.log_protam_proccess));

                    if(produto_tamanho.proccessListJson(wbs.result)){
                        publishProgress("[ OK ]");
                    }
                    else{
                        error = true;
                        publishProgress("\n[ Erro ] " + produto_tamanho.error);
                    }
                }
                else{
                    error = true;
                    publishProgress("\n[ Erro ] " + produto_tamanho.error);
                }
            }
            else{
                error = true;
                publishProgress("\n[ Erro ] " + wbs.result);
            }
        }
        //----------------------------------------------------------------------------------------------------------------------------------
    }



    /**
     * Payment methods are the last table refreshed before regSincFim.
     */
    private void sincFormasPagamento(){
        //Sincronizando formas de pagamento---------------------------------------------------------------------------------------------
        if(!error){
            FormaPagamento forma_pg = new FormaPagamento(context);
            forma_pg.pb_log = pb_log;

            publishProgress("\n\n" + context.getString(R.string.log_formas_pg));
            publishProgress("\n" + context.getString(R.string.log_formas_pg_download));

            wbs.setMethod("listFormasPagamento");
            wbs.putParam("empresa_codigo",configuracao.empresa_codigo);
            wbs.executeCall();

            if(wbs.status == true){
                publishProgress("[ OK ]");
                publishProgress("\n" + context.getString(R.string.log_formas_pg_clear));

                if(forma_pg.clearTable()){
                    publishProgress("[ OK ]");
                    publishProgress("\n" + context.getString(R.string.log_formas_pg_proccess));

                    if(forma_pg.proccessListJson(wbs.result)){
                        publishProgress("[ OK ]");
                    }
                    else{
                        error = true;
                        publishProgress("\n[ Erro ] " + forma_pg.error);
                    }
                }
                else{
                    error = true;
                    publishProgress("\n[ Erro ] " + forma_pg.error);
                }
            }
            else{
                error = true;
                publishProgress("\n[ Erro ] " + wbs.result);
            }
        }
        //---------------------------------------------------------------------------------------------------------------------
    }


    /**
     * Runs after regSincFim, but a failure here still sets error, so onPostExecute shows the
     * failure message and skips saving the timestamp.
     */
    private void sincParametros(){
        //Buscando parametros da empresa------------------------------------------------------------------------------------------
        if(!error){
            try{
                publishProgress("\n\n-----[Pagamentos da Empresa] ------");
                publishProgress("\nBaicando parâmetros da empresa");

                wbs.setMethod("getParametros");
                wbs.putParam("empresa_codigo",configuracao.empresa_codigo);
                wbs.executeCall();

                if(wbs.status == true){



                        // The reply is parsed as one JSON object. A missing key or bad JSON throws
                        // and ends in the catch below.
                        JSONObject  parametros = new JSONObject(wbs.result);

                        Parametro_model parametro_model = new Parametro_model(context);
                        // Stores the decoded value under the same name it has in the reply,
                        // through Parametro_model.
                        parametro_model.setParametro("permiteItemEstoqueNegativo",Tools.decode(parametros.getString("permiteItemEstoqueNegativo")));

                        publishProgress("\n\n--------[Parametros]------");
                        // The value is decoded a second time just to show it in the log.
                        publishProgress("\n" + "permiteItemEstoqueNegativo: " + Tools.decode(parametros.getString("permiteItemEstoqueNegativo")));

                }
                else{
                    error = true;
                    publishProgress("\n[ Erro ] " + wbs.result);
                }
            }catch (Exception ex){
                // Only the exception message is logged here, unlike sincPedidos, which logs the
                // full stack trace.
                error = true;
                publishProgress("\n[ Erro ] " + ex.getMessage());
            }
        }
    }



    /**
     * Writes only the closing marker to the log and never changes error.
     */
    private void regSincFim(){
        publishProgress("[ OK ]");
    }



    @Override
    protected void onProgressUpdate(String... values) {
        // Runs on the UI thread for each publishProgress call from the worker.
        super.onProgressUpdate(values);

        // Only the first value is appended; every publishProgress call in this class passes
        // exactly one string. No separator is added, so each message carries its own leading "\n".
        log.append(values[0]);
    }



    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread after doInBackground returns, so it sees the final value of error.
        super.onPostExecute(aVoid);

        //Restaurando botao------------
        button_to_disable.setText(button_to_disable_original_label);
        // Re-enabled in both outcomes, after the original label captured in onPreExecute is put
        // back.
        button_to_disable.setEnabled(true);

        // On failure the last-sync timestamp and its label are left as they were.
        if(error){
            Tools.showMessage(context,"Erro",context.getString(R.string.log_sinc_not_finish),null,null,"error");
            log.append("\n\n\n" + context.getString(R.string.log_sinc_not_finish));
        }
        else{
            Tools.showMessage(context,"Ok",context.getString(R.string.log_sinc_finish),null,null,"success");
            log.append("\n\n\n" + context.getString(R.string.log_sinc_finish));


            //Guardando data/hora da ultima sincronizacao OK
            Calendar c = Calendar.getInstance();

            // Calendar.MONTH starts at zero, hence the +1: month index 2 is written as "3". The
            // fields are not zero-padded, so minute 7 is written as "7", not "07".
            configuracao.sincronismo_ultima_data = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH)+1) + "/" + c.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);

            // Saved under the "sincronismo" section, separate from the "empresa" data saved during
            // the configuration load.
            configuracao.save("sincronismo");

            // The label shows exactly the string that was just saved.
            lbl_ultima_sincronizacao.setText(configuracao.sincronismo_ultima_data);


        }
    }

    /**
     * Left empty. The code reads the outcome of each call from wbs.status and wbs.result right
     * after executeCall instead of through this callback.
     */
    @Override
    public void wbsCallCompleted(final String flag, final Boolean status, final String result) {

    }
}

/*
 * Imports customer records from JSON into local storage through Cliente_model and reads them back
 * as Cliente objects, which also serve as the model's record type. proccessListJson turns each
 * array element into ContentValues, adds it, and reports progress to pb_log through the AsyncTask
 * callbacks; doInBackground itself does nothing. search joins customers with city names from
 * Cidade_model into maps for list display, and listForSpinner can put a placeholder entry first.
 * Only the Context constructor makes the model calls usable, and pb_log must be set before
 * importing.
 */
package br.com.valvitec.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ProgressBar;

import br.com.valvitec.model.Cidade_model;
import br.com.valvitec.model.Cliente_model;
import br.com.valvitec.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cliente  extends AsyncTask<String,Integer,Void> {

    public int _id;
    public int codigo;
    public int empresa;
    public String nome;
    public String bloqueado;
    public String endereco;
    public String bairro;
    public int codcid;
    public String cep;
    public String cpf;
    public String cnpj;
    public String inscest;
    public String nascimento;
    public String cadastramento;
    public String email;
    public String obs;
    public String vencimento;
    public int codlim;
    public int codcon;
    public String ativo;
    public String fantasia;
    public String rg;
    public String im;
    public String complemento;
    public String telefone;
    public String celular;
    /**
     * Chooses the toString layout: 1 shows the trade name and CNPJ, while any other value shows
     * the CPF.
     */
    public int tipo;

    public ProgressBar pb_log;


    private Cliente_model cliente_model;
    private ContentValues values;
    private Context context;
    /**
     * Null means no failure yet. It is never reset, so after one failure every later call on this
     * object returns false.
     */
    public String error = null;

    /**
     * Leaves cliente_model and context null, so model-backed methods throw on an object built this
     * way; load uses it for its not-found result.
     */
    public Cliente() {
    }

    public Cliente(Context context) {
        this.cliente_model = new Cliente_model(context);
        this.context = context;
        this.values = new ContentValues();
    }

    /**
     * Builds a multi-line label. Example: tipo 1, nome "A", fantasia "B", empty cnpj, endereco "R"
     * and bairro "C" give "A", then " - B", then "Endereço:", then "R, C" on separate lines.
     */
    public String toString(){
        if(this.tipo == 1){
            String retorno = this.nome;
            if(!TextUtils.isEmpty(this.fantasia)){ retorno += "\n - "+this.fantasia;}
            if(!TextUtils.isEmpty(this.cnpj)){ retorno += "\nCNPJ: "+this.cnpj;}
            if(!TextUtils.isEmpty(this.endereco)){ retorno += "\nEndereço:\n";
                                                   retorno += this.endereco+", "+this.bairro; }
            return retorno;
        }else{
            String retorno = this.nome;
            if(!TextUtils.isEmpty(this.cpf)){ retorno += "\nCPF: "+this.cpf;}
            if(!TextUtils.isEmpty(this.endereco)){ retorno += "\nEndereço:\n";
                                                   retorno += this.endereco+", "+this.bairro; }
            return retorno;
        }
    }

    public boolean proccessListJson(String json_list){
        try {
            JSONArray clientes_json = new JSONArray(json_list);

            // For an empty array nothing is added and pb_log is untouched.
            if (clientes_json.length() > 0){
                pb_log.setMax(clientes_json.length());

                for (int i = 0; i < clientes_json.length(); i++) {
                    JSONObject cliente_json = clientes_json.getJSONObject(i);
                    this.values = new ContentValues();
                    // Numeric columns are parsed from strings; a non-number or a missing key
                    // throws, and the catch stops the import at that element.
                    this.values.put("codigo",Integer.parseInt(cliente_json.getString("codigo")));
                    this.values.put("empresa",Integer.parseInt(cliente_json.getString("empresa")));
                    this.values.put("nome",cliente_json.getString("nome"));
                    this.values.put("bloqueado",cliente_json.getString("bloqueado"));
                    this.values.put("endereco",cliente_json.getString("endereco"));
                    this.values.put("bairro",cliente_json.getString("bairro"));
                    this.values.put("codcid",Integer.parseInt(cliente_json.getString("codcid")));
                    this.values.put("cep",cliente_json.getString("cep"));
                    this.values.put("cpf",cliente_json.getString("cpf"));
                    this.values.put("cnpj",cliente_json.getString("cnpj"));
                    this.values.put("inscest",cliente_json.getString("inscest"));
                    this.values.put("nascimento",cliente_json.getString("nascimento"));
                    this.values.put("cadastramento",cliente_json.getString("cadastramento"));
                    this.values.put("email",cliente_json.getString("email"));
                    this.values.put("obs",cliente_json.getString("obs"));
                    // codlim goes in as the raw string, while codcid, codcon and tipo are parsed
                    // to int first.
                    this.values.put("codlim",cliente_json.getString("codlim"));
                    this.values.put("vencimento",cliente_json.getString("vencimento"));
                    this.values.put("codcon",Integer.parseInt(cliente_json.getString("codcon")));
                    this.values.put("ativo",cliente_json.getString("ativo"));
                    this.values.put("fantasia",cliente_json.getString("fantasia"));
                    this.values.put("tipo",Integer.parseInt(cliente_json.getString("tipo")));
                    this.values.put("rg",cliente_json.getString("rg"));
                    this.values.put("im",cliente_json.getString("im"));
                    this.values.put("complemento",cliente_json.getString("complemento"));
                    this.values.put("telefone",cliente_json.getString("telefone"));
                    this.values.put("celular",cliente_json.getString("celular"));

                    // A failed add keeps the model's message and the loop goes on, so no progress
                    // is published for that row and the method returns false.
                    if(!this.cliente_model.add(this.values)){
                        error =this.cliente_model.erro_model;
                    }else{
                        publishProgress(i + 1);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            error=Tools.getStringFromPrintStackTrace(e);
        }

        return (error==null);
    }

    /**
     * Gives names only, in the order Cliente_model.search returns them.
     */
    public List<String> listForSpinnerString() {
        List<String> clientes = new ArrayList<String>();

        List<Cliente> clientes_list = this.cliente_model.search();
        for(Cliente cliente : clientes_list ) {
            clientes.add(cliente.nome);
        }

        return clientes;
    }

    /**
     * When first_position is true, a placeholder with codigo 0 comes first, so stored customers
     * start at index 1 of the list.
     */
    public List<Cliente> listForSpinner(boolean first_position) {
        List<Cliente> clientes = new ArrayList<>();

        List<Cliente> list_from_model = cliente_model.search();

        if(first_position) {
            // Built with a null context and used only for its fields. tipo defaults to 0 and cpf
            // and endereco are null, so toString shows only the label.
            Cliente  cli_0 = new Cliente(null);
            cli_0._id = 0;
            cli_0.codigo = 0;
            cli_0.nome = "+ Cadastrar Novo Cliente +";
            clientes.add(cli_0);
        }
        for(Cliente cli : list_from_model ) {
            clientes.add(cli);
        }

        return clientes;
    }

    /**
     * Filters through the model with the given flags, then turns each customer into a map of
     * display strings for a list adapter.
     */
    public List<Map<String,Object>> search(String filtro,boolean pesquisarPorFantasia,boolean pesquisarPorCodigo){
        ArrayList<Map<String,Object>> result = new ArrayList<Map<String,Object>>();

        List<Cliente> clientes_list = this.cliente_model.search(filtro,pesquisarPorFantasia,pesquisarPorCodigo);

        //Cidades
        Cidade_model cidade_model = new Cidade_model(this.context);
        List<Cidade> cidades_list = cidade_model.search();

        // Maps each city code to "name/state" so that a customer's codcid becomes a readable city;
        // a code with no matching city gives an empty string.
        Map<Integer, String> cidades = new HashMap<Integer, String>();
        for(Cidade cidade : cidades_list ) {
            cidades.put(cidade.codigo, cidade.nome+"/"+cidade.estado);
        }
        //Clientes Local
        for(Cliente cliente : clientes_list ) {
            Map<String,Object> temp = new HashMap<>();
            temp.put("codigo",cliente.codigo);
            // Example: nome "Ana" and fantasia "Loja" give "Ana (Loja)"; when Tools.isNull reports
            // fantasia as null, the entry is just "Ana".
            if(Tools.isNull(cliente.fantasia)){
                temp.put("nome",cliente.nome);
            }else{
                temp.put("nome",cliente.nome+" ("+cliente.fantasia+")");
            }
            temp.put("fantasia",cliente.fantasia);
            temp.put("endereco",cliente.endereco);
            temp.put("bairro",cliente.bairro);
            temp.put("codcid",( cidades.containsKey(cliente.codcid) ) ? cidades.get(cliente.codcid) : "" );
            // The cpf and cnpj keys always get their label, and the number is appended only when
            // present, so blank values still show "CPF: " or " CNPJ:".
            if(!Tools.isNull(cliente.cpf)){
                temp.put("cpf","CPF: "+cliente.cpf);
            }else{
                temp.put("cpf","CPF: ");
            }
            if(!Tools.isNull(cliente.cnpj)){
                temp.put("cnpj"," CNPJ: " + cliente.cnpj);
            }else{
                temp.put("cnpj"," CNPJ:");
            }
            temp.put("cep",cliente.cep);
            result.add(temp);
        }


        return result;
    }

    public boolean clearTable(){
        if(!this.cliente_model.clearTable()){
            error =this.cliente_model.erro_model;
        }
        return (error==null);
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
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    /**
     * Scans the whole model list in order for a matching codigo. When none matches, it returns a
     * blank Cliente with codigo 0 and null fields rather than null.
     */
    public Cliente load(int codigo) throws Exception {
        Cliente cliente_encontrado = new Cliente();
        List<Cliente> list_from_model = cliente_model.search();
        for(Cliente cli : list_from_model ) {
            if(cli.codigo == codigo) {
                cliente_encontrado = cli;
                break;
            }
        }
        return cliente_encontrado;
    }


}

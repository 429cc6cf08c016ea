/*
 * Lets the user search products by description for the company passed in the launching intent,
 * tick products in the list, and hand the ticked ones back to the caller as a JSON array string.
 * onCreate reads "empresa_codigo", fills the price-purpose spinner and runs a first search.
 * searchProdutos and selecionarProdutos share produtosBEANList (the rows on screen) and
 * produtosSelecionados (ticks keyed by _id). Both fold the list's ticks into the map before
 * replacing or returning, so choices survive later searches. The result goes back through
 * setResult under the extra "extra", or as RESULT_CANCELED from cancelar or the settings menu
 * item.
 */
package br.com.valvitec.view.produtos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valvitec.R;
import br.com.valvitec.bean.Produto_BEAN;
import br.com.valvitec.controller.Produto;
import br.com.valvitec.controller.ProdutoTamanho;
import br.com.valvitec.util.ProdutoAdapter;
import br.com.valvitec.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Produto_search_activity extends AppCompatActivity {

    // Variaveis Globais para a chamada...
    private Spinner filtro_finalidade;
    private EditText txt_pesquisa_descricao;
    private ListView list_produtos;
    private TextView txt_quantidade_pesquisa;
    /**
     * Read from the launching intent in onCreate and passed unchanged to every search.
     */
    private String empresa_codigo;

    //Controller
    Produto produto = new Produto(this);
    ProdutoTamanho protam = new ProdutoTamanho(this);

    /**
     * Beans for the rows now shown; a new list replaces it on each search, and the adapter shows
     * these same objects, so their selecionado flags are what the merge loops read back.
     */
    List<Produto_BEAN> produtosBEANList = new ArrayList<>();
    /**
     * Ticks that outlive a single result list, keyed by _id; a product that shows up again in a
     * later search starts ticked because of the containsKey check.
     */
    Map<String,Produto_BEAN> produtosSelecionados = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.produto_search);

        //TOP-BAR ...
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.cor_padrao))));
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        Bundle b  = getIntent().getExtras();
        empresa_codigo  = b.getString("empresa_codigo");

        // Finalidade do Preco
        filtro_finalidade = findViewById(R.id.filtro_finalidade);
        // Only one entry, so the selected position is always 0 and search receives 1 (position
        // plus one).
        ArrayList<String> finalidades = new ArrayList<>();
        finalidades.add("Venda");
        ArrayAdapter<String> finalidadeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, finalidades);
        filtro_finalidade.setAdapter(finalidadeAdapter);

        txt_pesquisa_descricao = findViewById(R.id.txt_pesquisa_descricao);
        list_produtos = findViewById(R.id.list_produtos);
        txt_quantidade_pesquisa = findViewById(R.id.txt_quantidade_pesquisa);

        list_produtos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Toast.makeText(Produto_search_activity.this, "a", Toast.LENGTH_SHORT);
            }
        });

        list_produtos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Looks up the code TextView inside the long-pressed row and shows its text;
                    // returning false reports the long press as not consumed.
                    TextView codigo = view.findViewById(R.id.codigo);
                    Toast.makeText(Produto_search_activity.this, codigo.getText(), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Toast.makeText(Produto_search_activity.this, "Erro ao Listar Estoque! " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        // searchProdutos never reads its View argument, so null is accepted; the description box
        // is still empty at this point.
        searchProdutos(null);
    }

    public void searchProdutos(View v){
        // Ticks and unticks from the current list are saved before the list is replaced, otherwise
        // they would be lost on each new search.
        for(Produto_BEAN produto_bean: produtosBEANList){
            if(produto_bean.isSelecionado()){
                produtosSelecionados.put(produto_bean._id, produto_bean);
            } else {
                produtosSelecionados.remove(produto_bean._id);
            }
        }

        // Dismissed below only when results exist; on an empty result it is handed to
        // Tools.showMessage instead.
        ProgressDialog progress_dialog = ProgressDialog.show(this, getString(R.string.progress_dialog_wait), getString(R.string.progress_dialog_title_search_produto));

        list_produtos.setAdapter(null);
        txt_quantidade_pesquisa.setText("");

        // The description is upper-cased before the search, e.g. "valve" is sent as "VALVE".
        List<Map<String, Object>> resultado_pesquisa = produto.search(txt_pesquisa_descricao.getText().toString().toUpperCase(), this.empresa_codigo, (filtro_finalidade.getSelectedItemPosition() + 1));

        produtosBEANList = new ArrayList<>();
        for (Map<String, Object> row: resultado_pesquisa) {
            Produto_BEAN bean = new Produto_BEAN();
            // Every row needs all six keys with non-null values, since toString is called on each.
            bean._id = row.get("_id").toString();
            bean.codigo = row.get("codigo").toString();
            bean.nome = row.get("nome").toString();
            bean.grupo_nome = row.get("grupo_nome").toString();
            bean.subgrupo_nome = row.get("subgrupo_nome").toString();
            bean.estoque_atual = row.get("estoques").toString();
            // Restores the tick for a product that was ticked in an earlier search.
            bean.selecionado = produtosSelecionados.containsKey(bean._id);

            produtosBEANList.add(bean);
        }

        if(resultado_pesquisa.size() <= 0){
            Tools.showMessage(this, "Atenção", getString(R.string.produto_search_empty), null, progress_dialog, "error");
        } else {
            // For example, 12 rows give the label "12 produtos".
            txt_quantidade_pesquisa.setText(resultado_pesquisa.size() + " produtos");
            list_produtos.setAdapter(new ProdutoAdapter(this, produtosBEANList));
            progress_dialog.dismiss();
        }

    }

    /**
     * Bound from the layout; closes with RESULT_CANCELED and an empty intent, so any ticks are
     * dropped.
     */
    public void cancelar(View v){
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * JSONObject.put can throw JSONException, which the throws clause passes on.
     */
    public void selecionarProdutos(View v) throws Exception {

        // Same merge as in searchProdutos so ticks and unticks made since the last search are counted.
        for(Produto_BEAN produto_bean: produtosBEANList){
            if(produto_bean.isSelecionado()){
                produtosSelecionados.put(produto_bean._id, produto_bean);
            } else {
                produtosSelecionados.remove(produto_bean._id);
            }
        }

        // Checked after the merge; with nothing ticked the screen stays open and only a toast is
        // shown.
        if(produtosSelecionados.size() <= 0){
            Toast.makeText(this, "Nenhum Produto Selecionado! Verifique!", Toast.LENGTH_SHORT).show();
        } else {
            JSONArray produtosLancarJSON = new JSONArray();
            // Every tick kept in produtosSelecionados is returned, including those from earlier searches.
            for(Produto_BEAN produto_bean: produtosSelecionados.values()){
                if(produto_bean.isSelecionado()){
                    // Only codigo and nome are sent; two ticks give an array of two objects,
                    // ordered by HashMap iteration rather than by tick order.
                    JSONObject obj = new JSONObject();
                    obj.put("codigo", produto_bean.codigo);
                    obj.put("nome", produto_bean.nome);

                    produtosLancarJSON.put(obj);
                }
            }

            Intent returnIntent = new Intent();
            // The caller receives the array as a string and must parse it itself.
            returnIntent.putExtra("extra", produtosLancarJSON.toString());
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.produto_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Same outcome as cancelar; the call still falls through to super afterwards.
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}

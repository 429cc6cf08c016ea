/*
 * Searches clients and returns the one the user taps. pesquisarClientes runs Cliente.search on a
 * worker thread with the upper-cased filter text and the two checkbox flags. Back on the UI thread
 * it binds the result maps to rows through a SimpleAdapter and sizes the list. Tapping a row reads
 * the code shown in that row and finishes with RESULT_OK and the extra cliente_codigo, while the
 * back menu item finishes without a result.
 */
package br.com.valvitec.view.clientes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valvitec.R;
import br.com.valvitec.controller.Cliente;

import java.util.List;
import java.util.Map;

public class Clientes_activity extends AppCompatActivity {

    CheckBox pesquisarPorFantasia, pesquisarPorCodigo;
    TextView filtro_clientes;
    Button btnPesquisarClientes;
    ListView list_clientes;

    ProgressDialog loading;
    /**
     * Created during field initialisation, before onCreate runs, with the activity as its
     * argument.
     */
    Cliente cliente = new Cliente(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clientes_activity);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(this.getResources().getString(R.string.cor_padrao))));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        setTitle("Pesquisar Cliente");

        loading = new ProgressDialog(this);
        pesquisarPorFantasia = findViewById(R.id.pesquisarPorFantasia);
        pesquisarPorCodigo = findViewById(R.id.pesquisarPorCodigo);
        filtro_clientes = findViewById(R.id.filtro_clientes);
        btnPesquisarClientes = findViewById(R.id.btnPesquisarClientes);
        list_clientes = findViewById(R.id.list_clientes);

        list_clientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The code is read from the row's cliente_codigo TextView, which the adapter fills
                // from the map key "codigo", so the value returned is that text as displayed.
                TextView tv = view.findViewById(R.id.cliente_codigo);
                String cliente_codigo = tv.getText().toString();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("cliente_codigo", cliente_codigo);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.padrao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_back) {
            // Finishing without setResult leaves the caller with RESULT_CANCELED and no
            // cliente_codigo.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void pesquisarClientes (View view) {
        new Thread() {
            public void run() {
                try {
                    // The button is disabled while the search runs, so a second tap cannot start
                    // another search until the result or error handler re-enables it.
                    Clientes_activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnPesquisarClientes.setText("Aguarde...");
                            btnPesquisarClientes.setEnabled(false);
                        }
                    });

                    // The filter is upper-cased before the search, and the two checkbox states are
                    // passed through as flags for Cliente to apply.
                    List<Map<String, Object>> clientes_list = cliente.search(filtro_clientes.getText().toString().toUpperCase(), pesquisarPorFantasia.isChecked(), pesquisarPorCodigo.isChecked());

                    Clientes_activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each key in the from array fills the view id at the same position,
                            // so "codigo" fills cliente_codigo and "nome" fills cliente_nome.
                            list_clientes.setAdapter(new SimpleAdapter(
                                    Clientes_activity.this,
                                    clientes_list,
                                    R.layout.clientes_list,
                                    new String[]{"codigo", "nome", "cpf", "cnpj", "endereco", "bairro", "codcid", "cep"},
                                    new int[]  {R.id.cliente_codigo, R.id.cliente_nome, R.id.cliente_cpf, R.id.cliente_cnpj, R.id.cliente_endereco, R.id.cliente_bairro, R.id.cliente_codcid, R.id.cliente_cep})
                            );
                            // Resized after the adapter is set, because the helper counts rows
                            // from the list's current adapter.
                            setListViewHeightBasedOnChildren(list_clientes);

                            btnPesquisarClientes.setText("Pesquisar");
                            btnPesquisarClientes.setEnabled(true);
                        }
                    });

                } catch (final Exception e) {
                    Clientes_activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the button is reset too, so the user can search again.
                            btnPesquisarClientes.setText("Pesquisar");
                            btnPesquisarClientes.setEnabled(true);
                            Clientes_activity.this.loading.dismiss();
                            Toast.makeText(Clientes_activity.this, "Erro ao Pesquisar Clientes! " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    Clientes_activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Sets the list height to a fixed 120px per row instead of measuring each row: 5 results give
     * 600px, an empty result gives 0, and a list with no adapter keeps its height.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;

        // Altura fixa de 120px por item da lista
        for (int i = 0; i < listAdapter.getCount(); i++) {
            totalHeight += 120;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        // The new height is applied through the layout params, and requestLayout schedules the
        // pass that uses it.
        listView.requestLayout();
    }
}

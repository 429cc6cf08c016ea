/*
 * Lists the operator's saved orders, filtered by search text and by whether sent orders are shown,
 * and offers actions on each order: edit or view, delete, print, generate a PDF and mark it for
 * resending. A row tap stores the selected order's id, status and code in fields that onClick and
 * onActivityResult read later, so the options dialog acts on the last tapped row. Printing and PDF
 * both reload the order into the shared Pedido instance and build the same JSON of company, client
 * and items. Printing hands that JSON to Imprimir_pedido, while the PDF path posts it to a server
 * on a worker thread and opens the returned download link. A separate Bluetooth path turns the
 * reloaded order into printer commands whose table column widths add up to 32.
 */
package br.com.valvitec.view.Pedidos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valvitec.R;
import br.com.valvitec.controller.Cidade;
import br.com.valvitec.controller.Cliente;
import br.com.valvitec.controller.Configuracao;
import br.com.valvitec.controller.Pedido;
import br.com.valvitec.controller.PedidoItem;
import br.com.valvitec.model.Parametro_model;
import br.com.valvitec.printerKOC.PrintBT_KOC;
import br.com.valvitec.printerKOC.PrintBT_KOC_Command;
import br.com.valvitec.printerKOC.PrintBT_KOC_Command_ALIGN;
import br.com.valvitec.printerKOC.PrintBT_KOC_Command_BOLD;
import br.com.valvitec.printerKOC.PrintBT_KOC_Command_INIT;
import br.com.valvitec.printerKOC.PrintBT_KOC_Command_LF;
import br.com.valvitec.printerKOC.PrintBT_KOC_Command_Text;
import br.com.valvitec.printerKOC.PrinterBT_KOC_Int;
import br.com.valvitec.util.Tools;
import br.com.valvitec.view.impressao.Imprimir_pedido;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements DialogInterface.OnClickListener so the options dialog built in the row click handler
 * can pass this activity as its item listener; onClick below receives the chosen position.
 */
public class Pedidos_activity extends AppCompatActivity implements DialogInterface.OnClickListener{
    /** Servidor de PDF; a propriedade de sistema "pedidos.pdf.url" aponta para outro (ex.: o stand-in local). */
    static String servidorPdf() { return System.getProperty("pedidos.pdf.url", "https://pdf.pedidos-server.example"); }
    /**
     * Its checked state is passed to pedido.search on each refresh, and a click on it reloads the
     * list at once.
     */
    public CheckBox exibir_pedidos_enviados;
    private EditText txt_pesquisa_pedido;
    private ListView list_pedidos;
    private TextView lbl_quantidade_pedidos;
    /**
     * Single instance used for search, delete, load, marcarReenviar and reiniciarNumeracao; the
     * print, PDF and Bluetooth paths read the fields that load leaves on it, so load must run
     * before they read them.
     */
    private Pedido pedido = new Pedido(this);
    private Cliente cliente = new Cliente(this);
    /**
     * These three hold the _id, code and status of the last tapped row, copied from that row's
     * text views; they stay set after the dialog closes and are what onClick and onActivityResult
     * act on.
     */
    private String _id_pedido_selecionado;
    private String codigo_pedido_selecionado;
    private String situacao_pedido_selecionado;
    private Configuracao configuracao = new Configuracao(this);
    /**
     * Loaded in onCreate from the operator settings; used as the search filter and as the prefix
     * of the order number in the print JSON, the PDF JSON and the Bluetooth receipt, e.g. prefix
     * "V" and _id 42 give "V42".
     */
    private String operador_prefixo;
    /**
     * This and operador_codigo come from the launching intent and are passed on unchanged to
     * Pedidos_add_activity.
     */
    private String empresa_codigo = null;
    private String operador_codigo = null;
    private Parametro_model parametro_model = new Parametro_model(this);
    private int limitePedidos = 9999;
    /**
     * Created once in onCreate and reused for every Bluetooth print.
     */
    ProgressDialog dialog;

    Handler printHandler;
    BluetoothAdapter bluetoothAdapter;

    /**
     * Permits every operation on the thread it is applied to; onCreate applies it to the UI
     * thread.
     */
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedidos_activity);
        // The colour is parsed from the cor_padrao string resource, so that resource must hold a
        // string Color.parseColor accepts, such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.cor_padrao))));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        // With this policy StrictMode lets disk and network calls made from the UI thread pass.
        StrictMode.setThreadPolicy(policy);

        Bundle b = getIntent().getExtras();
        // Callers must put operador_auth in the extras; when it is false an error message is shown
        // and the activity finishes, otherwise the company and operator codes are kept for later
        // launches.
        if(b.getBoolean("operador_auth") == false) {
            Tools.showMessage(Pedidos_activity.this, getResources().getString(R.string.dialog_incorrect_password), getResources().getString(R.string.dialog_msg_master_pass_required), null, null, "error");
            finish();
        } else {
            empresa_codigo = b.getString("empresa_codigo");

            operador_codigo = b.getString("operador_codigo");
        }

        exibir_pedidos_enviados = findViewById(R.id.exibir_pedidos_enviados);
        exibir_pedidos_enviados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                atualizarListaPedidos();
            }
        });

        lbl_quantidade_pedidos = findViewById(R.id.lbl_quantidade_pedidos);

        list_pedidos = findViewById(R.id.list_pedidos);
        // Reads _id, situacao and codigo back from the tapped row's text views, so those three
        // keys must stay bound in the adapter built by atualizarListaPedidos.
        list_pedidos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                TextView tv = view.findViewById(R.id.pedido_id);
                _id_pedido_selecionado = tv.getText().toString();

                tv = view.findViewById(R.id.pedido_situacao);
                situacao_pedido_selecionado = tv.getText().toString();

                tv = view.findViewById(R.id.pedido_codigo);
                codigo_pedido_selecionado = tv.getText().toString();

                // Positions are the contract with onClick: 0 edit or view, 1 delete, 2 print, 3
                // PDF, and 4 resend, which is added only when the status equals "Enviado" exactly.
                // A status that merely starts with "Enviado" gets the "Visualizar" label but no
                // resend entry.
                List<String> items_list = new ArrayList<String>();
                items_list.add(((!situacao_pedido_selecionado.startsWith("Enviado"))? "Alterar Pedido": "Visualizar Pedido"));
                items_list.add("Excluir Pedido");
                items_list.add("Imprimir Pedido");
                items_list.add("Gerar PDF");
                if(situacao_pedido_selecionado.equals("Enviado")) items_list.add("Marcar Para Reenviar");

                AlertDialog.Builder builder = new AlertDialog.Builder(Pedidos_activity.this);
                builder.setTitle("Opções");
                // Passing this activity as the listener routes the chosen position to
                // onClick(DialogInterface, int).
                builder.setItems(items_list.toArray(new CharSequence[items_list.size()]), Pedidos_activity.this);
                builder.create();
                builder.show();
            }
        });

        txt_pesquisa_pedido = findViewById(R.id.txt_pesquisa_pedido);
        txt_pesquisa_pedido.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Refreshes on every keystroke; the text is upper-cased before it reaches
                // pedido.search, so "abc" and "ABC" search alike.
                atualizarListaPedidos();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // One dialog for all Bluetooth prints; enviarComandosImpressoraBluetooth retitles and
        // shows it each time.
        dialog = new ProgressDialog(this);
        // Receives the result of a Bluetooth print job. msg.obj is a PrintBT_KOC_Command, and the
        // progress dialog shown in enviarComandosImpressoraBluetooth is dismissed here whatever the
        // outcome. The handler runs on the thread that created it, so the toasts run on the UI
        // thread.
        printHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                // The cast expects the print code to post a PrintBT_KOC_Command as msg.obj;
                // command_ok chooses between the success toast and the command's own return
                // message.
                PrintBT_KOC_Command cmd = (PrintBT_KOC_Command)msg.obj;

                if(cmd.command_ok) {
                    Toast.makeText(Pedidos_activity.this, "Ok! Impressão Realizada!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Pedidos_activity.this, cmd.command_return_msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The default adapter is later handed to the printer code together with the MAC address of
        // the chosen device.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // Loads the operator settings to get the prefix, which is then shown in a toast; on
            // failure the prefix stays null and only the error toast appears.
            configuracao.load("operador");
            operador_prefixo = configuracao.operador_prefixo;
            Toast.makeText(this, operador_prefixo, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Erro ao Carregar Prefixo do Operador!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the list from scratch: runs the search with the current prefix, checkbox and
     * upper-cased search text, shows the count, e.g. "3 pedidos", and binds each map to the
     * pedidos_list layout through a new SimpleAdapter.
     */
    private void atualizarListaPedidos() {
        List<Map<String, Object>> pedidos_list = pedido.search(operador_prefixo, exibir_pedidos_enviados.isChecked(), txt_pesquisa_pedido.getText().toString().toUpperCase());

        lbl_quantidade_pedidos.setText(pedidos_list.size() + " pedidos");

        // The from keys and to ids pair up by position, so both arrays must keep the same order
        // and length; a key missing from a map leaves that view unset.
        list_pedidos.setAdapter(new SimpleAdapter(this,
                pedidos_list,
                R.layout.pedidos_list,
                new String[]  {"_id", "cliente_nome", "valor_final", "data_formatada", "hora", "situacao", "codigo", "dataVencimento", "diasVencimento", "_id_label"},
                new int[]     {R.id.pedido_id, R.id.pedido_cliente_nome, R.id.pedido_valor_final, R.id.pedido_data, R.id.pedido_hora, R.id.pedido_situacao, R.id.pedido_codigo, R.id.pedido_data_vencimento, R.id.pedido_dias_vencimento, R.id.pedido_id_label}
        ));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // clear runs before the search, and the list is rebuilt each time the screen returns, so
        // changes saved in Pedidos_add_activity show up once it closes.
        pedido.clear();
        atualizarListaPedidos();
    }

    /**
     * View click handler for a new order: starts Pedidos_add_activity with the same extras as the
     * edit launch in onClick, but without pedido_id.
     */
    public void addPedido(View v) {
        Intent intent = new Intent(this, Pedidos_add_activity.class);
        Bundle b = new Bundle();
        b.putBoolean("operador_auth", true);
        b.putString("operador_codigo", operador_codigo);
        b.putString("empresa_codigo", empresa_codigo);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pedidos_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_back) {
            finish();
            return true;
        }
        // The numbering reset goes through a Sim/Não confirmation; both buttons share one listener
        // and only BUTTON_POSITIVE acts, so Não just closes the dialog.
        if (id == R.id.action_reinciar_pedidos) {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            try {
                                // On success the list is refreshed; any exception is shown in a
                                // toast with its message and the list is not refreshed.
                                pedido.reiniciarNumeracao();
                                Toast.makeText(Pedidos_activity.this, "Ok! Numeração Reiniciada...", Toast.LENGTH_SHORT).show();
                                atualizarListaPedidos();
                            }catch (Exception e){
                                Toast.makeText(Pedidos_activity.this, "Erro! "+e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Essa Ação Excluirá Todos os Pedidos! Essa Ação Não Pode Ser Desfeita! Confirmar?").setPositiveButton("Sim", dialogClickListener)
                    .setNegativeButton("Não", dialogClickListener).show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int item) {
        switch(item) {
            case 0 : // EDITAR
                // Used for both the Alterar and Visualizar labels: the same launch as addPedido
                // plus pedido_id of the selected row.
                Intent intent = new Intent(this, Pedidos_add_activity.class);
                Bundle b = new Bundle();
                b.putBoolean("operador_auth", true);
                b.putString("operador_codigo", operador_codigo);
                b.putString("empresa_codigo", empresa_codigo);
                b.putString("pedido_id", _id_pedido_selecionado);
                intent.putExtras(b);
                startActivity(intent);
                break;
            case 1: // EXCLUIR
                // Deletion is refused for any status starting with "Enviado"; otherwise a
                // confirmation runs pedido.delete with both id and code, showing pedido.erro when
                // it returns false and refreshing the list when it succeeds.
                if(situacao_pedido_selecionado.startsWith("Enviado")) {
                    Toast.makeText(this, "Pedido já Enviado! Não Pode Ser Excluído!", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Excluir Pedido ?");
                    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(pedido.delete(_id_pedido_selecionado, codigo_pedido_selecionado) == false) {
                                Tools.showMessage(Pedidos_activity.this, "Erro", pedido.erro, null, null, "error");
                            } else {
                                atualizarListaPedidos();
                            }
                        }
                    });
                    builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {}
                    });
                    builder.show();
                }
                break;
            case 2 : // IMPRIMIR
                // Printing is refused only while the status is exactly "Aberto"; every other
                // status goes on.
                if(!situacao_pedido_selecionado.equals("Aberto")) {
                    try {
                        // load fills the shared pedido with the selected order; a false result
                        // becomes an exception carrying pedido.erro, which the catch below shows
                        // in a toast.
                        if(pedido.load(Integer.parseInt(_id_pedido_selecionado)) == false) throw new Exception(pedido.erro);
                        JSONObject pedidoJSON = new JSONObject();
                        configuracao.load("empresa");
                        // empresa_nome must be set once the company settings load, since
                        // toUpperCase is called on it.
                        pedidoJSON.put("empresaNome", configuracao.empresa_nome.toUpperCase());
                        pedidoJSON.put("data", pedido.data_formatada+" "+pedido.hora);
                        pedidoJSON.put("numero", operador_prefixo + pedido._id);
                        pedidoJSON.put("vencimento", pedido.dataVencimento);
                        pedidoJSON.put("vencimentoDias", pedido.diasVencimento);
                        // total and total_double carry the same valor_final; the PDF payload below
                        // sends only total.
                        pedidoJSON.put("total", pedido.valor_final);
                        pedidoJSON.put("total_double", pedido.valor_final);
                        pedidoJSON.put("observacao", pedido.observacao);

                        // Called before the branch even when pedido.cliente is 0; cli is read only
                        // in the registered-client branch.
                        Cliente cli = cliente.load(pedido.cliente);

                        /* DADOS DO CLIENTE */
                        if(pedido.cliente_novo_nome == null && pedido.cliente != 0) {
                            // A registered client is used only when the order has no new-client
                            // name and a non-zero client id; otherwise the cliente_novo_* fields
                            // stored on the order fill the same keys, and clienteNovo tells the
                            // two apart. Most null text fields become a single space.
                            JSONObject clienteJSON = new JSONObject();
                            clienteJSON.put("clienteNovo", false);
                            clienteJSON.put("nome", cli.nome);
                            clienteJSON.put("fantasia", cli.fantasia);
                            clienteJSON.put("cnpj", cli.cnpj == null? " " : cli.cnpj);
                            clienteJSON.put("endereco", cli.endereco == null? " " : cli.endereco);
                            clienteJSON.put("bairro", cli.bairro == null? " " : cli.bairro);
                            clienteJSON.put("cep", cli.cep == null? " " : cli.cep);
                            Cidade c = new Cidade(this);
                            // City comes from the client's codcid and is written as nome/estado,
                            // e.g. "Campinas/SP"; a null city name gives a single space.
                            c = c.load(cli.codcid);
                            clienteJSON.put("cidade", c.nome == null? " " : c.nome + "/" + c.estado);
                            clienteJSON.put("telefone", cli.telefone == null? " " : cli.telefone);
                            pedidoJSON.put("cliente", clienteJSON);
                        }
                        else {
                            JSONObject clienteJSON = new JSONObject();
                            clienteJSON.put("clienteNovo", true);
                            clienteJSON.put("nome", pedido.cliente_novo_nome);
                            clienteJSON.put("cnpj", pedido.cliente_novo_cnpj == null? " " : pedido.cliente_novo_cnpj);
                            clienteJSON.put("fantasia", pedido.cliente_novo_fantasia == null ? " " : pedido.cliente_novo_fantasia);
                            clienteJSON.put("endereco", pedido.cliente_novo_endereco == null ? " " : pedido.cliente_novo_endereco);
                            clienteJSON.put("bairro", pedido.cliente_novo_bairro == null ? " " : pedido.cliente_novo_bairro);
                            clienteJSON.put("cep", pedido.cliente_novo_cep == null ? " " : pedido.cliente_novo_cep);
                            clienteJSON.put("cidade", pedido.cliente_novo_cidade_nome == null ? " " : pedido.cliente_novo_cidade_nome);
                            clienteJSON.put("telefone", pedido.cliente_novo_celular == null ? " " : pedido.cliente_novo_celular);

                            pedidoJSON.put("cliente", clienteJSON);
                        }
                        /* FIM DADOS DO CLIENTE */

                        /* LISTAGEM DOS ITENS */
                        JSONArray itensJSON = new JSONArray();

                        PedidoItem pedido_item = new PedidoItem(this);
                        // Items are looked up by pedido.codigo, not by _id; each name gets a "* "
                        // prefix and the numeric _double values are sent instead of the display
                        // strings. Every item map must hold produto_nome, since toString is called
                        // on it.
                        List<Map<String, Object>> listagem_itens = pedido_item.search(pedido.codigo);
                        for (Map<String, Object> itemPedido : listagem_itens) {
                            JSONObject itemJSON = new JSONObject();
                            String produto_nome = "* ";
                                produto_nome += itemPedido.get("produto_nome").toString();
                            itemJSON.put("nome", produto_nome);
                            itemJSON.put("tamanho", itemPedido.get("tamanho_nome"));
                            itemJSON.put("quantidade", itemPedido.get("quantidade"));
                            itemJSON.put("valorUnitario", itemPedido.get("valor_unitario_double"));
                            itemJSON.put("valorTotal", itemPedido.get("valor_total_double"));
                            itemJSON.put("observacao", itemPedido.get("observacao"));
                            itensJSON.put(itemJSON);
                        }
                        pedidoJSON.put("itens", itensJSON);
                        /* FIM LISTAGEM DOS ITENS */

                        Intent i = new Intent(this, Imprimir_pedido.class);
                        // Imprimir_pedido receives the whole order as one JSON string in the
                        // pedido extra.
                        i.putExtra("pedido", pedidoJSON.toString());
                        startActivity(i);

                    } catch (Exception e) {
                        // Any failure while loading or building the JSON ends here with its
                        // message in a toast, and Imprimir_pedido is not started.
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else  Toast.makeText(this, "Finalize o Pedido Antes de Imprimir!", Toast.LENGTH_SHORT).show();

                break;
            case 3 : // GERAR PDF
                try {
                    Toast.makeText(this, "Gerando PDF", Toast.LENGTH_SHORT).show();

                    if(pedido.load(Integer.parseInt(_id_pedido_selecionado)) == false) throw new Exception(pedido.erro);

                    // Códigos para geração do PDF
                    JSONObject pedidoJSON = new JSONObject();
                    configuracao.load("empresa");
                    pedidoJSON.put("empresaNome", configuracao.empresa_nome.toUpperCase());
                    pedidoJSON.put("data", pedido.data);
                    pedidoJSON.put("numero", operador_prefixo + pedido._id);
                    pedidoJSON.put("vencimento", pedido.dataVencimento);
                    pedidoJSON.put("vencimentoDias", pedido.diasVencimento);
                    pedidoJSON.put("total", pedido.valor_final);
                    pedidoJSON.put("observacao", pedido.observacao);

                    Cliente cli = cliente.load(pedido.cliente);

                    /* DADOS DO CLIENTE */
                    if(pedido.cliente_novo_nome == null && pedido.cliente != 0) {
                        // Same registered-versus-new client choice and null handling as the print
                        // case.
                        JSONObject clienteJSON = new JSONObject();
                        clienteJSON.put("clienteNovo", false);
                        clienteJSON.put("nome", cli.nome);
                        clienteJSON.put("fantasia", cli.fantasia);
                        clienteJSON.put("cnpj", cli.cnpj == null? " " : cli.cnpj);
                        clienteJSON.put("endereco", cli.endereco == null? " " : cli.endereco);
                        clienteJSON.put("bairro", cli.bairro == null? " " : cli.bairro);
                        clienteJSON.put("cep", cli.cep == null? " " : cli.cep);
                        Cidade c = new Cidade(this);
                        c = c.load(cli.codcid);
                        clienteJSON.put("cidade", c.nome == null? " " : c.nome + "/" + c.estado);
                        clienteJSON.put("telefone", cli.telefone == null? " " : cli.telefone);

                        pedidoJSON.put("cliente", clienteJSON);
                    }
                    else {
                        JSONObject clienteJSON = new JSONObject();
                        clienteJSON.put("clienteNovo", true);
                        clienteJSON.put("nome", pedido.cliente_novo_nome);
                        clienteJSON.put("cnpj", pedido.cliente_novo_cnpj == null? " " : pedido.cliente_novo_cnpj);
                        clienteJSON.put("fantasia", pedido.cliente_novo_fantasia == null ? " " : pedido.cliente_novo_fantasia);
                        clienteJSON.put("endereco", pedido.cliente_novo_endereco == null ? " " : pedido.cliente_novo_endereco);
                        clienteJSON.put("bairro", pedido.cliente_novo_bairro == null ? " " : pedido.cliente_novo_bairro);
                        clienteJSON.put("cep", pedido.cliente_novo_cep == null ? " " : pedido.cliente_novo_cep);
                        clienteJSON.put("cidade", pedido.cliente_novo_cidade_nome == null ? " " : pedido.cliente_novo_cidade_nome);
                        clienteJSON.put("telefone", pedido.cliente_novo_celular == null ? " " : pedido.cliente_novo_celular);

                        pedidoJSON.put("cliente", clienteJSON);
                    }
                    /* FIM DADOS DO CLIENTE */

                    /* LISTAGEM DOS ITENS */
                    JSONArray itensJSON = new JSONArray();

                    PedidoItem pedido_item = new PedidoItem(this);
                    // Item list built the same way as for printing.
                    List<Map<String, Object>> listagem_itens = pedido_item.search(pedido.codigo);
                    for (Map<String, Object> itemPedido : listagem_itens) {
                        JSONObject itemJSON = new JSONObject();
                        String produto_nome = "* ";
                        produto_nome += itemPedido.get("produto_nome").toString();
                        itemJSON.put("nome", produto_nome);
                        itemJSON.put("tamanho", itemPedido.get("tamanho_nome"));
                        itemJSON.put("quantidade", itemPedido.get("quantidade"));
                        itemJSON.put("valorUnitario", itemPedido.get("valor_unitario_double"));
                        itemJSON.put("valorTotal", itemPedido.get("valor_total_double"));
                        itemJSON.put("observacao", itemPedido.get("observacao"));
                        itensJSON.put(itemJSON);
                    }
                    pedidoJSON.put("itens", itensJSON);
                    /* FIM LISTAGEM DOS ITENS */

                    // The POST runs on its own thread, so a slow or unreachable server does not block the
                    // screen; the result comes back to the UI thread.
                    new Thread() {
                        public void run() {
                            // Declared outside the try so finally can disconnect it on success and
                            // on failure alike.
                            HttpURLConnection connection = null;
                            try {
                                // servidorPdf() is called at request time, so the pedidos.pdf.url
                                // system property is read when the PDF is requested.
                                URL url = new URL(servidorPdf() + "/home/gerarPDFPedidoExterno");
                                connection = (HttpURLConnection) url.openConnection();

                                connection.setDoInput(true);
                                connection.setDoOutput(true);
                                connection.setRequestMethod("POST");
                                connection.setRequestProperty("Accept", "application/json");
                                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                                // The body is written as UTF-8 to match the charset declared in
                                // Content-Type; pedidoJSON is captured by this anonymous thread,
                                // so it must stay effectively final.
                                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");

                                System.out.println(pedidoJSON.toString());

                                writer.write(pedidoJSON.toString());
                                writer.flush();
                                writer.close();

                                // getInputStream throws for HTTP error responses, which lands in
                                // the catch; a successful body is read line by line and joined
                                // without line breaks.
                                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                                StringBuffer jsonString = new StringBuffer();
                                String line;

                                while ((line = br.readLine()) != null) {
                                    jsonString.append(line);
                                }
                                br.close();

                                System.out.println(jsonString.toString());

                                // The server must answer with a JSON object holding a boolean
                                // status and a string msg; when status is true msg is appended to
                                // /home/download/, e.g. msg "p15.pdf" opens servidorPdf() +
                                // "/home/download/p15.pdf" through ACTION_VIEW on the UI thread.
                                JSONObject resp = new JSONObject(jsonString.toString());

                                if(resp.getBoolean("status") == true) {

                                    final Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(servidorPdf() + "/home/download/"+resp.getString("msg")));
                                    runOnUiThread(new Runnable() { public void run() { startActivity(myIntent); } });
                                } else {
                                    // The server's message becomes the exception text but is not
                                    // shown; every failure in this thread ends in the same generic
                                    // toast.
                                    throw new Exception(resp.getString("msg"));
                                }
                            } catch (Exception e) {
                                System.out.println(e.getCause());
                                // Toasts must be shown from the UI thread, so the worker posts
                                // them with runOnUiThread.
                                runOnUiThread(new Runnable() { public void run() {
                                    Toast.makeText(Pedidos_activity.this, "Erro ao Gerar PDF! Tente Novamente!", Toast.LENGTH_SHORT).show();
                                } });
                            } finally {
                                if (connection != null) connection.disconnect();
                            }
                        }
                    }.start();

                } catch (Exception e) {
                    // Reached only for failures before the thread starts, such as load or JSON
                    // building; network and response errors are handled inside the thread.
                    System.out.println(e.getCause());
                    Toast.makeText(this, "Erro ao Gerar PDF! Tente Novamente!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4 : // Reenviar
                // Offered only for status "Enviado"; on success the toast asks for a new sync and
                // the list is refreshed.
                if(!pedido.marcarReenviar(_id_pedido_selecionado)) {
                    Toast.makeText(this, "Erro ao Marcar Pedido para Reenviar! Tente Novamente!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Pedido Marcado Para Reenviar. Realize o Sincronismo Novamente!", Toast.LENGTH_SHORT).show();
                    atualizarListaPedidos();
                }
                break;
            default : throw new IllegalStateException("Unexpected value: " + item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dadosRetorno) {
        super.onActivityResult(requestCode, resultCode, dadosRetorno);
        if(requestCode == 888) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The reload is needed because enviarComandosImpressoraBluetooth reads the
                    // order fields from the shared pedido rather than loading the order itself.
                    if (pedido.load(Integer.parseInt(_id_pedido_selecionado)) == false)
                        throw new Exception(pedido.erro);
                    Gson gson = new Gson();
                    BluetoothDevice device = gson.fromJson(dadosRetorno.getExtras().getString("bluetoothDevice"), BluetoothDevice.class);

                    enviarComandosImpressoraBluetooth(device.getAddress());
                } catch (Exception e) {
                    Toast.makeText(this, "Erro ao Selecionar Impressora..." + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any result other than RESULT_OK, including a cancel, only prompts the user to
                // pick a printer.
                Toast.makeText(this, "Selecione Uma Impressora...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns the order already loaded into pedido into an ordered list of printer commands and
     * sends them to the device at MAC; the outcome arrives later through printHandler. Header,
     * client block, item table, total and signature are added in that order, and command order is
     * print order.
     */
    private void enviarComandosImpressoraBluetooth(String MAC) {
        try {
            PrintBT_KOC koc_printer = new PrintBT_KOC(printHandler, 1);
            // The dialog is shown before the commands are sent. printHandler dismisses it, and so
            // does the catch below when the commands cannot be built or sent.
            dialog.setTitle("Aguarde...");
            dialog.setMessage("Imprimindo...");
            dialog.show();
            // Company settings are loaded here because the header prints empresa_nome.
            configuracao.load("empresa");

            ArrayList<PrinterBT_KOC_Int> comandos = new ArrayList<>();
            comandos.add(new PrintBT_KOC_Command_INIT());
            comandos.add(new PrintBT_KOC_Command_ALIGN(1));
            comandos.add(new PrintBT_KOC_Command_Text(configuracao.empresa_nome.toUpperCase(), 0, 1));
            comandos.add(new PrintBT_KOC_Command_LF());
            comandos.add(new PrintBT_KOC_Command_BOLD(true));
            comandos.add(new PrintBT_KOC_Command_Text("COMPROVANTE DE", 1, 1));
            comandos.add(new PrintBT_KOC_Command_LF());
            comandos.add(new PrintBT_KOC_Command_BOLD(false));
            comandos.add(new PrintBT_KOC_Command_BOLD(true));
            comandos.add(new PrintBT_KOC_Command_ALIGN(1));
            comandos.add(new PrintBT_KOC_Command_Text("PEDIDO", 1, 1));
            comandos.add(new PrintBT_KOC_Command_LF());
            comandos.add(new PrintBT_KOC_Command_BOLD(false));
            comandos.add(new PrintBT_KOC_Command_LF());
            comandos.add(new PrintBT_KOC_Command_ALIGN(0));
            // Header rows: date and time, number as prefix plus _id, and due date with day count,
            // e.g. diasVencimento 30 prints "VENC.: <dataVencimento> (30 dias)".
            comandos.add(new PrintBT_KOC_Command_Text(pedido.data_formatada+" "+pedido.hora, 0, 1));
            comandos.add(new PrintBT_KOC_Command_LF());
            comandos.add(new PrintBT_KOC_Command_Text("Num: " + operador_prefixo + pedido._id, 0, 1));
            comandos.add(new PrintBT_KOC_Command_LF());
            comandos.add(new PrintBT_KOC_Command_Text("VENC.: " + pedido.dataVencimento + " (" + pedido.diasVencimento + " dias)", 0, 1));
            comandos.add(new PrintBT_KOC_Command_LF());
            comandos.add(new PrintBT_KOC_Command_Text("-", 0, 32));
            comandos.add(new PrintBT_KOC_Command_LF());

            Cliente cli = cliente.load(pedido.cliente);

            // A registered client prints the name, then fantasia, CNPJ, address with bairro, and
            // CEP with city, each only when its field is set; a new client prints just its name.
            if(pedido.cliente_novo_nome == null && pedido.cliente != 0) {
                comandos.add(new PrintBT_KOC_Command_Text(cli.nome, 0, 1));
                comandos.add(new PrintBT_KOC_Command_LF());

                if(!Tools.isNull(cli.fantasia)) {
                    comandos.add(new PrintBT_KOC_Command_Text(cli.fantasia, 0, 1));
                    comandos.add(new PrintBT_KOC_Command_LF());
                }

                if(cli.cnpj != null) {
                    comandos.add(new PrintBT_KOC_Command_Text("CNPJ: " + (cli.cnpj == null ? " " : cli.cnpj), 0, 1));
                    comandos.add(new PrintBT_KOC_Command_LF());
                }

                if(cli.endereco != null) {
                    comandos.add(new PrintBT_KOC_Command_Text((cli.endereco == null ? " " : cli.endereco) + " " + (cli.bairro == null ? " " : cli.bairro), 0, 1));
                    comandos.add(new PrintBT_KOC_Command_LF());
                }

                // The city line depends on cep: without a CEP the city is not printed even when
                // codcid is set.
                if(cli.cep != null) {
                    Cidade c = new Cidade(this);
                    c = c.load(cli.codcid);
                    comandos.add(new PrintBT_KOC_Command_Text((cli.cep == null ? " " : cli.cep) + " " + (c.nome == null ? " " : c.nome + "/" + c.estado), 0, 1));
                    comandos.add(new PrintBT_KOC_Command_LF());
                }
                comandos.add(new PrintBT_KOC_Command_LF());
            }
            else {
                comandos.add(new PrintBT_KOC_Command_Text(pedido.cliente_novo_nome, 0, 1));
                comandos.add(new PrintBT_KOC_Command_LF());
            }

            comandos.add(new PrintBT_KOC_Command_Text("-", 0, 32));
            comandos.add(new PrintBT_KOC_Command_LF());

            comandos.add(new PrintBT_KOC_Command_BOLD(true));
            // Heading for the item rows below, which use widths 11, 5, 6 and 7 with one space
            // between them, 32 characters in all, the same count passed with the dash rules.
            comandos.add(new PrintBT_KOC_Command_Text("PRODUTO       QTD    UNI   TOTAL", 0, 1));
            comandos.add(new PrintBT_KOC_Command_BOLD(false));

            PedidoItem pedido_item = new PedidoItem(this);
            List<Map<String, Object>> listagem_itens = pedido_item.search(pedido.codigo);
            for (Map<String, Object> item : listagem_itens) {
                String produto_nome = "* ";
                produto_nome += item.get("produto_nome").toString();

                // Names longer than 11 characters are cut at 11 here and the rest printed on the
                // next line, e.g. "* PARAFUSO SEXTAVADO" prints "* PARAFUSO " in the table and
                // "SEXTAVADO" below. Unit and total values lose every "R" and "$", so "R$ 12,50"
                // becomes " 12,50" before padding.
                comandos.add(new PrintBT_KOC_Command_Text(
                        ((produto_nome.length() <= 11)? Tools.strPad(produto_nome, 11, " ", 0) : produto_nome.substring(0, 11)) + " " +
                        Tools.strPad(item.get("quantidade").toString(), 5, " ", 1) + " " +
                        Tools.strPad(item.get("valor_unitario").toString().replace("R", "").replace("$", ""), 6, " ", 1) + " " +
                        Tools.strPad(item.get("valor_total").toString().replace("R", "").replace("$", ""), 7, " ", 1),0,1));
                comandos.add(new PrintBT_KOC_Command_LF());
                // Checking length > 10 keeps substring(11) in range; a name of exactly 11
                // characters leaves an empty rest, which the equals check skips.
                if(produto_nome.length() > 10 && !produto_nome.substring(11, produto_nome.length()).equals("")) {
                    comandos.add(new PrintBT_KOC_Command_Text(produto_nome.substring(11, produto_nome.length()), 0, 1));
                    comandos.add(new PrintBT_KOC_Command_LF());
                }
            }
            comandos.add(new PrintBT_KOC_Command_Text("-", 0, 32));
            comandos.add(new PrintBT_KOC_Command_LF());
            comandos.add(new PrintBT_KOC_Command_ALIGN(2));
            comandos.add(new PrintBT_KOC_Command_BOLD(true));
            // The total uses the device's default currency format, while the item values are taken
            // as the strings stored in the item maps.
            comandos.add(new PrintBT_KOC_Command_Text("TOTAL: " + NumberFormat.getCurrencyInstance().format(pedido.valor_final), 0, 1));
            comandos.add(new PrintBT_KOC_Command_BOLD(false));
            comandos.add(new PrintBT_KOC_Command_LF());
            comandos.add(new PrintBT_KOC_Command_LF());

            comandos.add(new PrintBT_KOC_Command_ALIGN(1));
            comandos.add(new PrintBT_KOC_Command_Text("_", 0, 30));
            comandos.add(new PrintBT_KOC_Command_LF());
            // The signature name follows the same registered-versus-new test as the client block
            // above.
            comandos.add(new PrintBT_KOC_Command_Text((pedido.cliente_novo_nome == null && pedido.cliente != 0? cli.nome: pedido.cliente_novo_nome), 0, 1));
            comandos.add(new PrintBT_KOC_Command_LF());

            comandos.add(new PrintBT_KOC_Command_LF());
            comandos.add(new PrintBT_KOC_Command_LF());
            comandos.add(new PrintBT_KOC_Command_LF());
            comandos.add(new PrintBT_KOC_Command_LF());

            // Sends the commands; success or failure is reported through printHandler, not through
            // this method's return.
            koc_printer.enviarComandosImpressora(bluetoothAdapter, MAC, comandos);
        } catch (Exception e) {
            dialog.dismiss();
            Toast.makeText(this, "Erro ao Enviar Dados para Impressora... " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}

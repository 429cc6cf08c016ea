/*
 * Keeps one local order row and this form in step: onCreate authorizes, loads or creates the order
 * and fills the finishing fields, and then every action writes through Pedido or PedidoItem before
 * redrawing. Child screens answer through onActivityResult, keyed by the REQ_ codes, and products
 * picked in one search are queued and opened one after another. atualizarItens reloads itens and
 * valor_total from the database after each item change, and gravarValores stores the totals from
 * that fresh sum. marcarAberto is called before each change, and finalizar saves the values before
 * the final update.
 */
package br.com.valvitec.view.Pedidos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valvitec.R;
import br.com.valvitec.controller.Cidade;
import br.com.valvitec.controller.Cliente;
import br.com.valvitec.controller.FormaPagamento;
import br.com.valvitec.controller.Pedido;
import br.com.valvitec.controller.PedidoItem;
import br.com.valvitec.controller.ProdutoTamanho;
import br.com.valvitec.model.Parametro_model;
import br.com.valvitec.util.Tools;
import br.com.valvitec.view.clientes.Clientes_activity;
import br.com.valvitec.view.produtos.Produto_add_pedido_activity;
import br.com.valvitec.view.produtos.Produto_search_activity;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Escreve, altera ou visualiza um pedido: cliente (pesquisado ou cadastro novo), itens, valores e
 * finalização. Pedido novo nasce em situacao "I", passa a "A" ao receber cliente/itens e a "F" ao
 * finalizar; pedido "E" (enviado) abre somente para visualização.
 */
public class Pedidos_add_activity extends AppCompatActivity {

    /**
     * Request codes tell onActivityResult which child screen answered.
     */
    private static final int REQ_CLIENTE = 1, REQ_PRODUTOS = 2, REQ_ITEM = 3, REQ_TAMANHO = 4;

    /**
     * Built while the activity is constructed, before onCreate, with the activity as their
     * context.
     */
    private Pedido pedido = new Pedido(this);
    private PedidoItem pedido_item = new PedidoItem(this);
    private ProdutoTamanho protam = new ProdutoTamanho(this);

    /**
     * Local row id used by every pedido update; items are tied to the order by pedido.codigo
     * instead.
     */
    private int pedido_id;
    private String empresa_codigo, operador_codigo;
    /**
     * True for situacao "E": the action layouts are hidden and item rows get no click listener.
     */
    private boolean somente_leitura;
    /**
     * Per-screen counter mixed into each new item's code seed; it starts at 0 each time the screen
     * opens.
     */
    private int itens_lancados = 0;
    private Double valor_total = 0.0;
    /**
     * Rows from the last search; click listeners hold positions into this list, and it is replaced
     * on each redraw together with the views.
     */
    private List<Map<String, Object>> itens = new ArrayList<>();
    /**
     * Set when an item option is picked and read later by removerItem, or by alterarTamanho once
     * the size screen answers.
     */
    private Map<String, Object> item_selecionado;
    /**
     * Product codes still to open, in the order the search returned them.
     */
    private LinkedList<String> produtos_pendentes = new LinkedList<>();

    private TextView lbl_cliente_nome, lbl_valor_total, lbl_data_vencimento;
    private LinearLayout layout_itens, layout_cliente_novo;
    private Spinner spn_cn_cidade, spn_forma_pagamento;
    private EditText txt_dias_vencimento, txt_acrescimo, txt_desconto, txt_observacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedidos_add_activity);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.cor_padrao))));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        Bundle b = getIntent().getExtras();
        // Without the operador_auth extra set to true, the screen shows an error and closes.
        if (b == null || !b.getBoolean("operador_auth")) {
            Tools.showMessage(this, getResources().getString(R.string.dialog_incorrect_password), getResources().getString(R.string.dialog_msg_master_pass_required), null, null, "error");
            finish();
            return;
        }
        empresa_codigo = b.getString("empresa_codigo");
        operador_codigo = b.getString("operador_codigo");

        lbl_cliente_nome = findViewById(R.id.lbl_cliente_nome);
        lbl_valor_total = findViewById(R.id.lbl_valor_total);
        lbl_data_vencimento = findViewById(R.id.lbl_data_vencimento);
        layout_itens = findViewById(R.id.layout_itens);
        layout_cliente_novo = findViewById(R.id.layout_cliente_novo);
        spn_cn_cidade = findViewById(R.id.spn_cn_cidade);
        spn_forma_pagamento = findViewById(R.id.spn_forma_pagamento);
        txt_dias_vencimento = findViewById(R.id.txt_dias_vencimento);
        txt_acrescimo = findViewById(R.id.txt_acrescimo);
        txt_desconto = findViewById(R.id.txt_desconto);
        txt_observacao = findViewById(R.id.txt_observacao);

        spn_cn_cidade.setAdapter(new ArrayAdapter<Cidade>(this, android.R.layout.simple_spinner_item, new Cidade(this).listForSpinner(false)));
        List<FormaPagamento> formas = new FormaPagamento(this).listForSpinner(true);
        spn_forma_pagamento.setAdapter(new ArrayAdapter<FormaPagamento>(this, android.R.layout.simple_spinner_item, formas));
        // Updates the due-date label on each edit, including the setText further down in onCreate,
        // so the label is filled on open.
        txt_dias_vencimento.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                lbl_data_vencimento.setText("Vencimento: " + dataVencimento(diasVencimento()));
            }
        });

        try {
            // A pedido_id extra opens that order; without one, novoPedido supplies an id. A
            // non-numeric id ends in the catch below.
            pedido_id = (b.getString("pedido_id") != null) ? Integer.parseInt(b.getString("pedido_id")) : novoPedido();
            if (!pedido.load(pedido_id)) throw new Exception(pedido.erro);
        } catch (Exception e) {
            Tools.showMessage(this, "Erro", e.getMessage(), this, null, "error");
            // Returning here leaves the finishing fields, the read-only setup and the item list
            // unfilled.
            return;
        }

        // Pedido já gravado: os campos de finalização mostram o que foi salvo.
        if (!pedido.situacao.equals("I")) {
            // Picks the payment entry whose codigo equals the saved tipo_pagamento; with no match
            // the spinner keeps its first entry.
            for (int i = 0; i < formas.size(); i++) if (formas.get(i).codigo == pedido.tipo_pagamento) spn_forma_pagamento.setSelection(i);
            // Values of zero or less leave the field blank, which valorDigitado reads back as 0.0.
            if (pedido.acrescimo > 0) txt_acrescimo.setText(String.valueOf(pedido.acrescimo));
            if (pedido.desconto > 0) txt_desconto.setText(String.valueOf(pedido.desconto));
            if (pedido.observacao != null) txt_observacao.setText(pedido.observacao);
        }
        txt_dias_vencimento.setText(String.valueOf(pedido.diasVencimento));

        somente_leitura = pedido.situacao.equals("E");
        setTitle(somente_leitura ? "Visualizar Pedido" : "Pedido");
        if (somente_leitura) {
            findViewById(R.id.layout_botoes_cliente).setVisibility(View.GONE);
            findViewById(R.id.btn_adicionar_produtos).setVisibility(View.GONE);
            findViewById(R.id.layout_finalizar).setVisibility(View.GONE);
        }
        mostrarCliente();
        atualizarItens();
    }

    /** Reaproveita o último pedido ainda em "I" ou grava um novo, com todas as colunas obrigatórias. */
    private int novoPedido() throws Exception {
        // A positive id means a started order was found, and it is reused as it is.
        int _id = pedido.getLastPedidoIniciado();
        if (_id > 0) return _id;
        pedido.codigo = Tools.generateCode(operador_codigo);
        pedido.empresa = numero(empresa_codigo);
        pedido.operador = numero(operador_codigo);
        pedido.cliente = 0;
        pedido.data = Tools.getDataHora("data", "us");
        pedido.hora = Tools.getDataHora("hora", "us");
        // Starts with no client (0), zero totals and a due date of today (0 days).
        pedido.valor = pedido.acrescimo = pedido.desconto = pedido.valor_final = 0.0;
        pedido.tipo_pagamento = 0;
        pedido.observacao = "";
        pedido.situacao = "I";
        pedido.sincronizado = "N";
        pedido.dataVencimento = dataVencimento(0);
        pedido.diasVencimento = 0;
        pedido.cliente_novo = "N";
        if (!pedido.add()) throw new Exception(pedido.erro);
        // last_id is narrowed to int to serve as pedido_id.
        return (int) pedido.last_id;
    }

    private void mostrarCliente() {
        String nome = getString(R.string.pedido_sem_cliente);
        // Checked before cliente, since salvarClienteNovo sets cliente to 1 as a marker that is
        // not a real client code.
        if ("S".equals(pedido.cliente_novo)) {
            nome = pedido.cliente_novo_nome + " (Novo Cadastro)";
        } else if (pedido.cliente > 0) {
            // If the lookup throws, the placeholder name stays.
            try { nome = new Cliente(this).load(pedido.cliente).nome; } catch (Exception e) { }
        }
        lbl_cliente_nome.setText(nome);
    }

    /** Lista os itens (cada um abre suas opções) e calcula o total. */
    private void atualizarItens() {
        // Items are searched by the order's generated codigo; the search also fills
        // valor_total_sum, read next.
        itens = pedido_item.search(pedido.codigo);
        valor_total = pedido_item.valor_total_sum;
        layout_itens.removeAllViews();
        for (int i = 0; i < itens.size(); i++) {
            Map<String, Object> item = itens.get(i);
            TextView tv = new TextView(this);
            tv.setPadding(0, 12, 0, 12);
            // Two or three lines per item, e.g. quantidade 2 and valor_unitario 10.0 give a second
            // line like 2 ... x 10.0 = 20.0; the note line is added only when observacao is not
            // empty.
            tv.setText(item.get("produto_nome") + " - " + item.get("tamanho_nome") + "\n"
                    + item.get("quantidade") + " " + item.get("unidade_nome") + " x " + item.get("valor_unitario") + " = " + item.get("valor_total")
                    + (item.get("observacao").toString().isEmpty() ? "" : "\n" + item.get("observacao")));
            if (!somente_leitura) {
                // The position is copied for the listener; it indexes itens as loaded in this same
                // pass.
                final int posicao = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        opcoesItem(posicao);
                    }
                });
            }
            layout_itens.addView(tv);
        }
        // Formatted as currency in the device's default locale.
        lbl_valor_total.setText("Total: " + NumberFormat.getCurrencyInstance().format(valor_total));
    }

    /** Após mudar os itens: relista e grava os valores do pedido. */
    private void itensAlterados() {
        // Redraw first so gravarValores saves the freshly summed valor_total.
        atualizarItens();
        gravarValores();
    }

    private boolean gravarValores() {
        Double acrescimo = valorDigitado(txt_acrescimo), desconto = valorDigitado(txt_desconto);
        // The final value is total plus surcharge minus discount, e.g. 100.0 + 5.5 - 0.0 = 105.5
        // when txt_acrescimo holds "5,5" and txt_desconto is empty.
        if (!pedido.updateWithValores(pedido_id, valor_total, acrescimo, desconto, valor_total + acrescimo - desconto)) {
            Tools.showMessage(this, "Erro", pedido.erro, null, null, "error");
            return false;
        }
        return true;
    }

    /**
     * Toda alteração deixa o pedido em "A". Se ele estava finalizado, o estoque baixado na
     * finalização volta, pois finalizar de novo baixa todos os itens outra vez.
     */
    private void marcarAberto() {
        // Each item's quantity goes back with "+", using itens as last loaded, so this must run
        // before the items change.
        if (pedido.situacao.equals("F")) {
            for (Map<String, Object> item : itens) {
                protam.updateEstoque(item.get("produto").toString(), item.get("tamanho").toString(), Double.valueOf(item.get("quantidade").toString()), "+");
            }
        }
        // The local situacao changes only if the update succeeded; an order already in A is not
        // written again.
        if (!pedido.situacao.equals("A") && pedido.updateWithSituacao(pedido_id, "A")) pedido.situacao = "A";
    }

    // CLIENTE -------------------------------------------------------------------------------------
    public void pesquisarCliente(View v) {
        startActivityForResult(new Intent(this, Clientes_activity.class), REQ_CLIENTE);
    }

    private void selecionarCliente(int cliente_codigo) {
        if (!pedido.updateWithCliente(pedido_id, cliente_codigo, false)) {
            Tools.showMessage(this, "Erro", pedido.erro, null, null, "error");
            return;
        }
        // Local fields are set only after the row update succeeded.
        pedido.cliente = cliente_codigo;
        pedido.cliente_novo = "N";
        marcarAberto();
        mostrarCliente();
    }

    public void exibirClienteNovo(View v) {
        layout_cliente_novo.setVisibility(layout_cliente_novo.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void salvarClienteNovo(View v) {
        Cliente cli = new Cliente();
        cli.nome = texto(R.id.txt_cn_nome);
        cli.fantasia = texto(R.id.txt_cn_fantasia);
        // 1 when rb_cn_juridica is checked, otherwise 2.
        cli.tipo = ((RadioButton) findViewById(R.id.rb_cn_juridica)).isChecked() ? 1 : 2;
        cli.cpf = texto(R.id.txt_cn_cpf);
        cli.rg = texto(R.id.txt_cn_rg);
        cli.cnpj = texto(R.id.txt_cn_cnpj);
        cli.inscest = texto(R.id.txt_cn_ie);
        cli.im = texto(R.id.txt_cn_im);
        cli.endereco = texto(R.id.txt_cn_endereco);
        cli.complemento = texto(R.id.txt_cn_complemento);
        cli.bairro = texto(R.id.txt_cn_bairro);
        cli.cep = texto(R.id.txt_cn_cep);
        cli.telefone = texto(R.id.txt_cn_telefone);
        cli.celular = texto(R.id.txt_cn_celular);
        cli.email = texto(R.id.txt_cn_email);
        cli.obs = texto(R.id.txt_cn_obs);
        Cidade cidade = (Cidade) spn_cn_cidade.getSelectedItem();

        // The name is required first, then a city; only then is anything written.
        if (cli.nome.isEmpty()) {
            Tools.showMessage(this, "Erro", getString(R.string.pedido_cliente_novo_nome_obrigatorio), null, null, "error");
        } else if (cidade == null) {
            Tools.showMessage(this, "Erro", getString(R.string.pedido_cliente_novo_cidade_obrigatoria), null, null, "error");
        } else if (!pedido.updateWithClienteNovoCadastro(pedido_id, cli, cidade) || !pedido.updateWithCliente(pedido_id, 0, true)) {
            Tools.showMessage(this, "Erro", pedido.erro, null, null, "error");
        } else {
            // cliente 1 only lets the cliente > 0 checks in adicionarProdutos and finalizar pass;
            // mostrarCliente shows cliente_novo_nome instead.
            pedido.cliente = 1;
            pedido.cliente_novo = "S";
            pedido.cliente_novo_nome = cli.nome;
            marcarAberto();
            mostrarCliente();
            layout_cliente_novo.setVisibility(View.GONE);
        }
    }

    // ITENS ---------------------------------------------------------------------------------------
    public void adicionarProdutos(View v) {
        // A client, picked or new, must exist before items can be added.
        if (pedido.cliente <= 0) {
            Tools.showMessage(this, "Erro", getString(R.string.pedido_add_item_erro_cliente), null, null, "error");
            return;
        }
        Intent intent = new Intent(this, Produto_search_activity.class);
        intent.putExtra("empresa_codigo", empresa_codigo);
        startActivityForResult(intent, REQ_PRODUTOS);
    }

    /** Abre a tela do item para o próximo produto escolhido na pesquisa. */
    private void proximoProduto() {
        // An empty queue ends the chain that onActivityResult restarts after each item screen.
        if (produtos_pendentes.isEmpty()) return;
        Intent intent = new Intent(this, Produto_add_pedido_activity.class);
        // poll removes the head, so each product is opened once.
        intent.putExtra("produto_codigo", produtos_pendentes.poll());
        startActivityForResult(intent, REQ_ITEM);
    }

    private void lancarItem(Bundle r) {
        float quantidade = r.getFloat("produto_quantidade");
        // A null means the size check failed and already showed its message; nothing is written.
        if (tamanhoDisponivel(r.getInt("produto_codigo"), r.getInt("tamanho_codigo"), quantidade) == null) return;

        PedidoItem item = new PedidoItem(this);
        // The seed is the operator code, a dash and the counter, e.g. "7-0" then "7-1"; the
        // counter advances even if add fails below.
        item.codigo = Tools.generateCode(operador_codigo + "-" + (itens_lancados++));
        item.empresa = pedido.empresa;
        item.operador = pedido.operador;
        item.cliente = pedido.cliente;
        item.pedido = pedido.codigo;
        item.produto = r.getInt("produto_codigo");
        item.tamanho = r.getInt("tamanho_codigo");
        item.quantidade = quantidade;
        item.valor_unitario = r.getDouble("valor_unitario");
        item.valor_total = r.getDouble("valor_total");
        item.data = Tools.getDataHora("data", "us");
        item.hora = Tools.getDataHora("hora", "us");
        // A missing observacao is stored as an empty string.
        item.observacao = r.getString("observacao", "");
        if (!item.add()) {
            Tools.showMessage(this, "Erro", item.erro, null, null, "error");
            return;
        }
        // Reopen before redrawing, so any restore uses the item list from before this item.
        marcarAberto();
        itensAlterados();
    }

    /**
     * Tamanho do produto pronto para uso no item, ou null (com a mensagem) quando o produto não tem
     * esse tamanho ou, com permiteItemEstoqueNegativo "N", a quantidade passa do estoque.
     */
    private ProdutoTamanho tamanhoDisponivel(int produto, int tamanho, double quantidade) {
        try {
            ProdutoTamanho pt = protam.loadByProdutoTamanho(produto, tamanho);
            // An _id of 0 means no row matched this product and size.
            if (pt._id == 0) throw new Exception(getString(R.string.pedido_item_tamanho_inexistente));
            // Stock is enforced only when the parameter is exactly "N"; e.g. estoque 3 and
            // quantidade 5 then fail, and the message shows the stock.
            if (new Parametro_model(this).getParametro("permiteItemEstoqueNegativo").equals("N") && quantidade > pt.estoque) {
                throw new Exception(getString(R.string.pedido_item_estoque_insuficiente, String.valueOf(pt.estoque)));
            }
            return pt;
        } catch (Exception e) {
            Tools.showMessage(this, "Erro", e.getMessage(), null, null, "error");
            return null;
        }
    }

    private void opcoesItem(final int posicao) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Opções do Item");
        builder.setItems(new CharSequence[]{"Remover Item", "Alterar Tamanho"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int opcao) {
                // The row is taken when the option is picked, from the list current at that
                // moment.
                item_selecionado = itens.get(posicao);
                if (opcao == 0) {
                    removerItem();
                } else {
                    // The chosen size comes back in the tamanho extra under REQ_TAMANHO.
                    startActivityForResult(new Intent(Pedidos_add_activity.this, Pedidos_clonar_tamanhos_activity.class), REQ_TAMANHO);
                }
            }
        });
        builder.show();
    }

    private void removerItem() {
        // Runs before the delete so the removed item is still in itens when stock is restored.
        marcarAberto();
        if (!pedido_item.delete(item_selecionado.get("_id").toString())) {
            Tools.showMessage(this, "Erro", pedido_item.erro, null, null, "error");
        }
        itensAlterados();
    }

    private void alterarTamanho(int tamanho) {
        double quantidade = Double.valueOf(item_selecionado.get("quantidade").toString());
        // The map values for produto and _id must be Integer for these casts.
        ProdutoTamanho pt = tamanhoDisponivel((Integer) item_selecionado.get("produto"), tamanho, quantidade);
        if (pt == null) return;
        try {
            marcarAberto();
            // Errors from the update are shown, but the list is redrawn either way.
            pedido_item.updateTamanho((Integer) item_selecionado.get("_id"), pt, quantidade);
        } catch (Exception e) {
            Tools.showMessage(this, "Erro", e.getMessage(), null, null, "error");
        }
        itensAlterados();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the RESULT_OK check: a cancelled item screen skips only that product, and
        // the next one still opens.
        if (requestCode == REQ_ITEM) {
            if (resultCode == RESULT_OK && data != null) lancarItem(data.getExtras());
            proximoProduto();
            return;
        }
        // The other screens count only when confirmed with data.
        if (resultCode != RESULT_OK || data == null) return;
        try {
            switch (requestCode) {
                case REQ_CLIENTE:
                    selecionarCliente(Integer.parseInt(data.getStringExtra("cliente_codigo")));
                    break;
                case REQ_PRODUTOS:
                    JSONArray produtos = new JSONArray(data.getStringExtra("extra"));
                    // Expects an array of objects, each with a codigo string; all are queued
                    // before the first one opens.
                    for (int i = 0; i < produtos.length(); i++) produtos_pendentes.add(produtos.getJSONObject(i).getString("codigo"));
                    proximoProduto();
                    break;
                case REQ_TAMANHO:
                    alterarTamanho(Integer.parseInt(data.getStringExtra("tamanho")));
                    break;
            }
        } catch (Exception e) {
            Tools.showMessage(this, "Erro", e.getMessage(), null, null, "error");
        }
    }

    // FINALIZAR -----------------------------------------------------------------------------------
    public void finalizar(View v) {
        FormaPagamento forma = (FormaPagamento) spn_forma_pagamento.getSelectedItem();
        if (pedido.cliente <= 0) {
            Tools.showMessage(this, "Erro", getString(R.string.pedido_finalizar_sem_cliente), null, null, "error");
        } else if (itens.isEmpty()) {
            Tools.showMessage(this, "Erro", getString(R.string.pedido_finalizar_sem_itens), null, null, "error");
        } else if (forma == null || forma.codigo == 0) {
            Tools.showMessage(this, "Erro", getString(R.string.pedido_finalizar_sem_forma_pagamento), null, null, "error");
        } else {
            marcarAberto();
            // Read once so the due date and the saved day count agree.
            int dias = diasVencimento();
            // gravarValores shows its own error; the final update runs only after the values are
            // saved.
            if (gravarValores()) {
                if (!pedido.updateFinalizar(pedido_id, forma.codigo, txt_observacao.getText().toString(), dataVencimento(dias), dias)) {
                    Tools.showMessage(this, "Erro", pedido.erro, null, null, "error");
                } else {
                    Toast.makeText(this, getString(R.string.pedido_finalizado), Toast.LENGTH_SHORT).show();
                    // Closes the screen only after a successful finalization.
                    finish();
                }
            }
        }
    }

    // AUXILIARES ----------------------------------------------------------------------------------
    private String texto(int id) {
        // Trimmed, so a name of only spaces counts as empty.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private int diasVencimento() {
        // Negative input clamps to 0 and non-numbers give 0, e.g. "-3" and "abc" both yield 0.
        try { return Math.max(0, Integer.parseInt(txt_dias_vencimento.getText().toString())); } catch (Exception e) { return 0; }
    }

    /** Data de hoje mais os dias de prazo, em dd/MM/yyyy. */
    private String dataVencimento(int dias) {
        Calendar calendar = Calendar.getInstance();
        // add rolls over months and years, e.g. 10 days from 25/12 gives 04/01 of the next year.
        calendar.add(Calendar.DAY_OF_MONTH, dias);
        return new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
    }

    private Double valorDigitado(EditText campo) {
        // A comma is read as the decimal point, e.g. "12,5" gives 12.5; blank or invalid text
        // gives 0.0.
        try { return Double.parseDouble(campo.getText().toString().replace(",", ".")); } catch (Exception e) { return 0.0; }
    }

    private int numero(String valor) {
        // Non-numeric or null codes become 0.
        try { return Integer.parseInt(valor); } catch (Exception e) { return 0; }
    }
}

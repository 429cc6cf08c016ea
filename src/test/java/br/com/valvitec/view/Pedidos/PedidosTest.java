/*
 * Drives the order screens under Robolectric against the catalog that Catalogo.semear imports
 * before each test. Tests open activities with the extras the app passes, click views and dialog
 * items, and answer the screens they start for a result with hand-built intents. They then check
 * both the widgets and the rows read back through the controllers. The private helpers at the end
 * wrap these steps: responder and item consume the next started-for-result intent, opcao and
 * confirmar act on the latest AlertDialog and run the main looper, and pesquisarCliente polls for
 * the background search.
 */
package br.com.valvitec.view.Pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.valvitec.R;
import br.com.valvitec.controller.Pedido;
import br.com.valvitec.controller.PedidoItem;
import br.com.valvitec.controller.ProdutoTamanho;
import br.com.valvitec.model.Parametro_model;
import br.com.valvitec.model.Pedido_model;
import br.com.valvitec.util.Db;
import br.com.valvitec.view.clientes.Clientes_activity;
import br.com.valvitec.view.produtos.Produto_add_pedido_activity;
import br.com.valvitec.view.produtos.Produto_search_activity;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Pedidos pelas telas: lista, pedido, produtos, item, clientes; e as regras em que se apoiam. */
@RunWith(RobolectricTestRunner.class)
public class PedidosTest {

    @Before
    public void setUp() throws Exception {
        // The catalog is seeded again before every test.
        Catalogo.semear();
    }

    // Lista de pedidos ---------------------------------------------------------------------------
    @Test
    public void listaFiltraPorClienteEExibeEnviadosQuandoMarcado() {
        // Two open orders for customer 4 and one sent order for customer 3.
        Catalogo.pedido(4, "A");
        Catalogo.pedido(4, "A");
        Catalogo.pedido(3, "E");
        Pedidos_activity a = abrir(Pedidos_activity.class, Catalogo.intent(Pedidos_activity.class, null));
        // Only the two open orders count at first; the sent one stays hidden until the checkbox is
        // ticked.
        assertEquals("2 pedidos", texto(a, R.id.lbl_quantidade_pedidos));
        assertEquals("Aberto", linha(a, 0).get("situacao").toString());
        // Customer 4 has a fantasia, so the row shows the name and the fantasia on two lines.
        assertEquals("MARCOS PEREIRA\nPEREIRA REFORMAS", linha(a, 0).get("cliente_nome"));
        assertEquals("MARCOS PEREIRA\nPEREIRA REFORMAS", linha(a, 1).get("cliente_nome"));
        // Ticking the box brings the sent order in: 2 + 1 = 3.
        a.exibir_pedidos_enviados.performClick();
        assertEquals("3 pedidos", texto(a, R.id.lbl_quantidade_pedidos));
        // The lower-case filter still matches "JOAO DA SILVA", leaving only the sent order.
        digitar(a, R.id.txt_pesquisa_pedido, "joao");
        assertEquals("1 pedidos", texto(a, R.id.lbl_quantidade_pedidos));
        assertEquals("Enviado", linha(a, 0).get("situacao").toString());
    }

    @Test
    public void pedidoDoCliente1SemMarcaDeClienteNovoEListado() {
        int id = Catalogo.pedido(1, "A");
        // Clears cliente_novo on the stored row, to check that an order with a null marker is
        // still listed.
        ContentValues sem_marca = new ContentValues();
        sem_marca.putNull("cliente_novo");
        assertTrue(new Pedido_model(Catalogo.ctx()).update(String.valueOf(id), sem_marca));
        Pedidos_activity a = abrir(Pedidos_activity.class, Catalogo.intent(Pedidos_activity.class, null));
        assertEquals("1 pedidos", texto(a, R.id.lbl_quantidade_pedidos));
        // The name comes from catalog customer 1, "CLIENTE NOVO".
        assertEquals("CLIENTE NOVO", linha(a, 0).get("cliente_nome"));
        a.exibir_pedidos_enviados.performClick();
        // The count stays 1 with sent orders shown, because this order is open.
        assertEquals("1 pedidos", texto(a, R.id.lbl_quantidade_pedidos));
    }

    @Test
    public void enviadoNaoExcluiMasMarcaReenvioAbertoExcluiENumeracaoReinicia() {
        int aberto = Catalogo.pedido(2, "A");
        int enviado = Catalogo.pedido(3, "E");
        Pedidos_activity a = abrir(Pedidos_activity.class, Catalogo.intent(Pedidos_activity.class, null));
        a.exibir_pedidos_enviados.performClick();

        // Option 1 of the row dialog on a sent order is refused with a toast.
        clicarPedido(a, "Enviado", 1);
        assertEquals("Pedido já Enviado! Não Pode Ser Excluído!", ShadowToast.getTextOfLatestToast());
        // Option 4 relabels the sent row "Enviado (Reenviar)"; posicao matches by prefix, so later
        // clicks still find that row.
        clicarPedido(a, "Enviado", 4);
        assertEquals("Enviado (Reenviar)", linha(a, posicao(a, "Enviado")).get("situacao").toString());
        // Clears the toast, so the next assertion sees a new one and not the earlier one.
        ShadowToast.reset();
        clicarPedido(a, "Enviado", 1);
        assertEquals("Pedido já Enviado! Não Pode Ser Excluído!", ShadowToast.getTextOfLatestToast());
        // The stored situacao stays "E" after the relabel and the refused delete.
        assertEquals("E", Catalogo.carregar(enviado).situacao);

        // Option 1 followed by confirming the dialog deletes the open order, leaving only the sent
        // one listed.
        clicarPedido(a, "Aberto", 1);
        confirmar();
        assertFalse(new Pedido(a).load(aberto));
        assertEquals("1 pedidos", texto(a, R.id.lbl_quantidade_pedidos));
        // The menu action, once confirmed, leaves the list empty, the sent order included.
        shadowOf(a).clickMenuItem(R.id.action_reinciar_pedidos);
        confirmar();
        assertEquals("0 pedidos", texto(a, R.id.lbl_quantidade_pedidos));
    }

    // Pedido -------------------------------------------------------------------------------------
    @Test
    public void pedidoEscritoPelasTelasEFinalizadoBaixaEstoque() throws Exception {
        Pedidos_activity lista = abrir(Pedidos_activity.class, Catalogo.intent(Pedidos_activity.class, null));
        lista.addPedido(null);
        // The order screen is built from the intent the list actually started.
        Pedidos_add_activity a = abrir(Pedidos_add_activity.class, shadowOf(lista).getNextStartedActivity());

        // Customer 2 is chosen through the customer screen's reply.
        cliente(a, "2");
        assertEquals("MERCADO BOM PRECO LTDA", texto(a, R.id.lbl_cliente_nome));
        a.adicionarProdutos(null);
        // The search reply carries PARAFUSO and PORCA; the intent it answers must have carried
        // company 1.
        Intent pesquisa = responder(a, Produto_search_activity.class, new Intent().putExtra("extra", "[{\"codigo\":\"10\",\"nome\":\"PARAFUSO\"},{\"codigo\":\"20\",\"nome\":\"PORCA\"}]"));
        assertEquals("1", pesquisa.getStringExtra("empresa_codigo"));
        // PARAFUSO 2 × G at 12.0 is 24.0 and PORCA 1 × P at 3.0 is 3.0, so the total is 27.0 in
        // the default currency format.
        assertEquals("10", item(a, 2, 2, 12.0).getStringExtra("produto_codigo"));
        assertEquals("20", item(a, 1, 1, 3.0).getStringExtra("produto_codigo"));
        assertEquals(2, itens(a).getChildCount());
        assertEquals("Total: " + NumberFormat.getCurrencyInstance().format(27.0), texto(a, R.id.lbl_valor_total));

        // Option 0 on PORCA removes it; the later count of one item depends on this.
        clicarItem(a, "PORCA", 0);
        clicarItem(a, "PARAFUSO", 1);
        // Option 1 on PARAFUSO opens the size screen. Size 3 (GG) has no row for product 10, so it
        // is refused.
        responder(a, Pedidos_clonar_tamanhos_activity.class, new Intent().putExtra("tamanho", "3"));
        assertEquals("O produto não possui este tamanho!", mensagem());
        // With size 1 (P), the item becomes "PARAFUSO - P" and stays the only item.
        clicarItem(a, "PARAFUSO", 1);
        responder(a, Pedidos_clonar_tamanhos_activity.class, new Intent().putExtra("tamanho", "1"));
        assertEquals(1, itens(a).getChildCount());
        assertTrue(((TextView) itens(a).getChildAt(0)).getText().toString().startsWith("PARAFUSO - P"));

        ((Spinner) a.findViewById(R.id.spn_forma_pagamento)).setSelection(2);
        digitar(a, R.id.txt_dias_vencimento, "30");
        digitar(a, R.id.txt_acrescimo, "5");
        digitar(a, R.id.txt_desconto, "3,50");
        digitar(a, R.id.txt_observacao, "ENTREGAR CEDO");
        // finalizar saves the order and closes the screen.
        a.finalizar(null);

        assertTrue(a.isFinishing());
        // This is the first order written in this test, so its _id is 1.
        Pedido p = Catalogo.carregar(1);
        assertEquals("F", p.situacao);
        // The spinner index 2 chosen above ends up as tipo_pagamento 2.
        assertEquals(2, p.tipo_pagamento);
        // The item, now at size P, costs 2 × 10.0 = 20.0. Adding acrescimo 5 and taking off
        // desconto "3,50" (a comma decimal is accepted) gives 21.5.
        assertEquals(20.0, p.valor, 0.001);
        assertEquals(21.5, p.valor_final, 0.001);
        assertEquals(30, p.diasVencimento);
        Calendar venc = Calendar.getInstance();
        venc.add(Calendar.DAY_OF_MONTH, 30);
        // The due date is today plus the 30 typed days, as dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(venc.getTime()), p.dataVencimento);
        assertEquals("ENTREGAR CEDO", p.observacao);
        // Stock for P drops from 5 to 3 by the quantity 2; G stays at 20, since no G item
        // remained.
        assertEquals(3.0, new ProdutoTamanho(a).loadByProdutoTamanho(10, 1).estoque, 0.001);
        assertEquals(20.0, new ProdutoTamanho(a).loadByProdutoTamanho(10, 2).estoque, 0.001);
        assertEquals(0, new ProdutoTamanho(a).loadByProdutoTamanho(10, 0)._id); // sem tamanho: não encontrado
    }

    @Test
    public void finalizarPedidoQueNaoCarregaFalha() {
        // No order has _id 99, so nothing can be loaded and the call returns false.
        assertFalse(new Pedido(Catalogo.ctx()).updateFinalizar(99, 1, "", "10/05/2024", 0));
    }

    @Test
    public void itemRecusadoUmaVezAceitaCorrecaoEExclusao() {
        PedidoItem item = new PedidoItem(Catalogo.ctx());
        item.codigo = "I1"; item.empresa = 1; item.operador = 7; item.cliente = 2; item.pedido = "P1"; item.produto = 10;
        item.tamanho = 1; item.valor_unitario = item.valor_total = 10.0; item.data = "2024-05-10"; item.hora = "10:00:00"; item.observacao = "";
        assertFalse(item.add()); // quantidade 0
        item.quantidade = 1;
        assertTrue(item.add());
        long _id = item.last_id;
        // After a successful add, setting the quantity back to 0 is refused again; the first row
        // stays until it is deleted by its _id.
        item.quantidade = 0;
        assertFalse(item.add());
        assertTrue(item.delete(String.valueOf(_id)));
        // Searching by the order code "P1" then finds no items.
        assertEquals(0, item.search("P1").size());
    }

    @Test
    public void clienteNovoExigeNomeEFicaGravadoNoPedido() {
        Pedidos_add_activity a = abrir(Pedidos_add_activity.class, Catalogo.intent(Pedidos_add_activity.class, null));
        a.exibirClienteNovo(null);
        // Saving before a name is typed is refused with a message.
        a.salvarClienteNovo(null);
        assertEquals("Informe o nome do cliente!", mensagem());

        digitar(a, R.id.txt_cn_nome, "MARIA SOUZA");
        digitar(a, R.id.txt_cn_cpf, "11122233344");
        a.salvarClienteNovo(null);
        // The new customer is stored on the order itself: cliente points to catalog customer 1,
        // the marker is "S", the order stays open, and the city is the catalog's only one.
        Pedido p = Catalogo.carregar(1);
        assertEquals(1, p.cliente);
        assertEquals("S", p.cliente_novo);
        assertEquals("A", p.situacao);
        assertEquals("11122233344", p.cliente_novo_cpf);
        assertEquals("CAXIAS DO SUL/RS", p.cliente_novo_cidade_nome);
        assertEquals("MARIA SOUZA (Novo Cadastro)", texto(a, R.id.lbl_cliente_nome));
    }

    @Test
    public void itemAntesDoClienteEFinalizarSemItensSaoRecusados() {
        Pedidos_add_activity a = abrir(Pedidos_add_activity.class, Catalogo.intent(Pedidos_add_activity.class, null));
        // Without a customer the product search is not started, so no intent is queued.
        a.adicionarProdutos(null);
        assertEquals("Selecione o cliente antes de lançar os itens!\n", mensagem());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        cliente(a, "3");
        ((Spinner) a.findViewById(R.id.spn_forma_pagamento)).setSelection(1);
        a.finalizar(null);
        assertEquals("Lance ao menos um item no pedido!", mensagem());
        assertFalse(a.isFinishing());
        // Choosing a customer already stored order 1, and it stays open after the refused finish.
        assertEquals("A", Catalogo.carregar(1).situacao);
    }

    @Test
    public void semEstoqueNegativoItemAcimaDoEstoqueERecusado() throws Exception {
        // With this parameter at N, a quantity above stock is refused.
        new Parametro_model(Catalogo.ctx()).setParametro("permiteItemEstoqueNegativo", "N");
        Pedidos_add_activity a = abrir(Pedidos_add_activity.class, Catalogo.intent(Pedidos_add_activity.class, null));
        cliente(a, "2");
        a.adicionarProdutos(null);
        responder(a, Produto_search_activity.class, new Intent().putExtra("extra", "[{\"codigo\":\"10\",\"nome\":\"PARAFUSO\"}]"));
        // 6 P units against a stock of 5 give the message with the available 5.0, and no item is
        // added.
        item(a, 6, 1, 10.0);
        assertEquals("Estoque insuficiente para este tamanho! Disponível: 5.0", mensagem());
        assertEquals(0, itens(a).getChildCount());
    }

    @Test
    public void semAutorizacaoFechaEEnviadoAbreSomenteParaVer() {
        Intent sem = new Intent(Catalogo.ctx(), Pedidos_add_activity.class).putExtra("operador_auth", false);
        // operador_auth false makes the screen finish during onCreate.
        assertTrue(abrir(Pedidos_add_activity.class, sem).isFinishing());

        int enviado = Catalogo.pedido(3, "E");
        // A sent order opens only for viewing: the customer name is shown, but the customer
        // buttons, the product button and the finishing block are all GONE.
        Pedidos_add_activity a = abrir(Pedidos_add_activity.class, Catalogo.intent(Pedidos_add_activity.class, String.valueOf(enviado)));
        assertEquals("JOAO DA SILVA", texto(a, R.id.lbl_cliente_nome));
        assertEquals(View.GONE, a.findViewById(R.id.layout_botoes_cliente).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_adicionar_produtos).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_finalizar).getVisibility());
    }

    // Produtos, item e clientes ------------------------------------------------------------------
    @Test
    public void pesquisaDeProdutosMostraPrecosPorTamanhoEDevolveOsMarcados() throws Exception {
        Produto_search_activity a = abrir(Produto_search_activity.class, new Intent(Catalogo.ctx(), Produto_search_activity.class).putExtra("empresa_codigo", "1"));
        // getView with a null convertView builds a new row each time, so every check below reads
        // state kept by the adapter, not by a reused view.
        assertEquals("2 produtos", texto(a, R.id.txt_quantidade_pesquisa)); // sem ARRUELA (empresa 2) nem LIXA (finalidade 2)
        ListView list = a.findViewById(R.id.list_produtos);
        View linha = list.getAdapter().getView(0, null, list);
        assertEquals("PARAFUSO", ((TextView) linha.findViewById(R.id.nome)).getText().toString());
        assertEquals("FERRAGENS", ((TextView) linha.findViewById(R.id.grupo_nome)).getText().toString());
        assertEquals("FIXADORES", ((TextView) linha.findViewById(R.id.subgrupo_nome)).getText().toString());
        // Sale prices per size come from the product-size rows, P first and then G.
        assertEquals("P: R$ 10.0 | G: R$ 12.0", ((TextView) linha.findViewById(R.id.estoque_atual)).getText().toString());
        a.selecionarProdutos(null);
        assertEquals("Nenhum Produto Selecionado! Verifique!", ShadowToast.getTextOfLatestToast());
        // Both rows are marked.
        alternarMarca(list, 0);
        alternarMarca(list, 1);

        // A repeat search keeps the marks. After PARAFUSO is unmarked, the next search keeps it
        // unmarked and PORCA marked.
        a.searchProdutos(null);
        alternarMarca(list, 0); // PARAFUSO desmarcado: a nova pesquisa não traz a marca de volta
        a.searchProdutos(null);
        assertFalse(marcado(list, 0));
        assertTrue(marcado(list, 1));
        // PARAFUSO is marked again, so both are marked before the filter.
        alternarMarca(list, 0);

        digitar(a, R.id.txt_pesquisa_descricao, "porca");
        a.searchProdutos(null);
        // The filter "porca" leaves one row.
        assertEquals("1 produtos", texto(a, R.id.txt_quantidade_pesquisa));
        alternarMarca(list, 0); // PORCA desmarcada na lista atual; PARAFUSO, fora dela, continua marcado

        // The result holds only the products still marked, as JSON under "extra".
        a.selecionarProdutos(null);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONArray escolhidos = new JSONArray(shadowOf(a).getResultIntent().getStringExtra("extra"));
        // The TreeMap orders entries by code, so the string comparison does not depend on the JSON
        // order.
        Map<String, String> nomes = new TreeMap<>();
        for (int i = 0; i < escolhidos.length(); i++) nomes.put(escolhidos.getJSONObject(i).getString("codigo"), escolhidos.getJSONObject(i).getString("nome"));
        assertEquals("{10=PARAFUSO}", nomes.toString());
    }

    private static void alternarMarca(ListView list, int linha) {
        // Clicks the checkbox of a freshly built row; the toggled state must live in the adapter
        // for marcado to see it.
        list.getAdapter().getView(linha, null, list).findViewById(R.id.chkSelecionado).performClick();
    }

    private static boolean marcado(ListView list, int linha) {
        return ((CheckBox) list.getAdapter().getView(linha, null, list).findViewById(R.id.chkSelecionado)).isChecked();
    }

    @Test
    public void itemTemQuantidadeTamanhoComPrecoTotalEObservacao() {
        Produto_add_pedido_activity a = abrir(Produto_add_pedido_activity.class, new Intent(Catalogo.ctx(), Produto_add_pedido_activity.class).putExtra("produto_codigo", "10"));
        assertEquals("PARAFUSO", texto(a, R.id.txt_produto_nome));
        // Starts at quantity 1.0 with the P price of 10.00.
        assertEquals("1.0 UN", texto(a, R.id.txt_quantidade_produto));
        assertEquals("10.00", texto(a, R.id.txt_item_valor_unitario));
        assertNull(((EditText) a.findViewById(R.id.txt_item_valor_unitario)).getKeyListener()); // empresa não permite alterar o preço

        // Pressing these four buttons in this order takes the quantity from 1.0 to 6.0.
        for (int botao : new int[]{R.id.btn_quantidade_1_2, R.id.btn_quantidade_minus, R.id.btn_quantidade_plus, R.id.btn_quantidade_plus}) a.findViewById(botao).performClick();
        assertEquals("6.0 UN", texto(a, R.id.txt_quantidade_produto));
        ((RadioGroup) a.findViewById(R.id.rg_valores)).check(2);
        // Radio id 2 picks the G price of 12.00, and the total follows as 6 × 12.00 = 72.00.
        assertEquals("12.00", texto(a, R.id.txt_item_valor_unitario));
        assertEquals("72.00", texto(a, R.id.txt_item_valor_total));

        // Typing 0 in the quantity dialog is refused with a message, and the quantity stays 6.0.
        a.digitarQuantidade(null);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("0");
        confirmar();
        assertEquals("Quantidade Inválida", mensagem());
        assertEquals("6.0 UN", texto(a, R.id.txt_quantidade_produto));

        digitar(a, R.id.txt_item_observacao, "ZINCADO");
        // The result carries the product code and size as ints, the quantity as a float and the
        // prices as doubles.
        a.lancarItem(null);
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(10, r.getIntExtra("produto_codigo", 0));
        assertEquals(2, r.getIntExtra("tamanho_codigo", 0));
        assertEquals(6.0f, r.getFloatExtra("produto_quantidade", 0), 0.001);
        assertEquals(12.0, r.getDoubleExtra("valor_unitario", 0), 0.001);
        assertEquals(72.0, r.getDoubleExtra("valor_total", 0), 0.001);
        assertEquals("ZINCADO", r.getStringExtra("observacao"));
    }

    @Test
    public void pesquisaDeClientesPorNomeFantasiaECodigoDevolveOCodigo() throws Exception {
        Clientes_activity a = Robolectric.buildActivity(Clientes_activity.class).setup().get();
        // By default the filter matches the name, and the row shows the fantasia in parentheses
        // after it.
        assertEquals("MERCADO BOM PRECO LTDA (BOM PRECO)", pesquisarCliente(a, "mercado"));
        ((CheckBox) a.findViewById(R.id.pesquisarPorFantasia)).setChecked(true);
        // With the fantasia box ticked, "bom" matches BOM PRECO.
        assertEquals("MERCADO BOM PRECO LTDA (BOM PRECO)", pesquisarCliente(a, "bom"));
        ((CheckBox) a.findViewById(R.id.pesquisarPorCodigo)).setChecked(true);
        // With the code box also ticked, "3" finds customer 3.
        assertEquals("JOAO DA SILVA", pesquisarCliente(a, "3"));

        ListView list = a.findViewById(R.id.list_clientes);
        // Clicking the row returns its customer code as a string.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("3", shadowOf(a).getResultIntent().getStringExtra("cliente_codigo"));
    }

    @Test
    public void falhaNaPesquisaDeClientesLiberaOBotao() throws Exception {
        Clientes_activity a = Robolectric.buildActivity(Clientes_activity.class).setup().get();
        // Dropping the clientes table makes the search fail.
        try (Db db = new Db(Catalogo.ctx())) { db.getWritableDatabase().execSQL("DROP TABLE clientes"); }
        Button botao = a.findViewById(R.id.btnPesquisarClientes);
        a.pesquisarClientes(null);
        // The search reports back from another thread. The loop waits up to 500 × 10 ms = 5 s,
        // running the main looper each round, until a toast appears.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erro ao Pesquisar Clientes!"));
        // After the failure the button reads "Pesquisar" again and is enabled.
        assertEquals("Pesquisar", botao.getText().toString());
        assertTrue(botao.isEnabled());
    }

    // auxiliares ----------------------------------------------------------------------------------
    private static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        // setup runs create, start and resume, so checks made in onCreate have already run when
        // the activity is returned.
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void digitar(Activity a, int id, String valor) {
        ((EditText) a.findViewById(id)).setText(valor);
    }

    /** Confere a tela aberta para resultado e devolve RESULT_OK com os dados dados; retorna o intent que a abriu. */
    private static Intent responder(Activity a, Class<?> tela, Intent dados) {
        // Takes the next started-for-result intent off the shadow's queue, so each call answers a
        // different screen, in start order.
        Intent aberta = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(tela.getName(), aberta.getComponent().getClassName());
        // Delivers the reply through onActivityResult with the request code the activity used.
        shadowOf(a).receiveResult(aberta, Activity.RESULT_OK, dados);
        return aberta;
    }

    private static void cliente(Pedidos_add_activity a, String codigo) {
        // The customer screen it starts is answered at once with the given code.
        a.pesquisarCliente(null);
        responder(a, Clientes_activity.class, new Intent().putExtra("cliente_codigo", codigo));
    }

    /** Responde a tela de item com os extras que Produto_add_pedido_activity.lancarItem devolve. */
    private static Intent item(Pedidos_add_activity a, float quantidade, int tamanho, double unitario) {
        Intent aberta = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Produto_add_pedido_activity.class.getName(), aberta.getComponent().getClassName());
        // Builds the same extras as a real item reply; valor_total is unitario × quantidade, so
        // 12.0 × 2 gives 24.0.
        shadowOf(a).receiveResult(aberta, Activity.RESULT_OK, new Intent()
                .putExtra("produto_codigo", Integer.parseInt(aberta.getStringExtra("produto_codigo"))).putExtra("produto_quantidade", quantidade)
                .putExtra("valor_unitario", unitario).putExtra("tamanho_codigo", tamanho)
                .putExtra("valor_total", unitario * quantidade).putExtra("observacao", ""));
        return aberta;
    }

    private static LinearLayout itens(Pedidos_add_activity a) {
        return a.findViewById(R.id.layout_itens);
    }

    private static void clicarItem(Pedidos_add_activity a, String produto, int opcao) {
        // Finds the first item row whose text starts with the product name, then picks the given
        // option in the dialog it opens.
        for (int i = 0; i < itens(a).getChildCount(); i++) {
            if (((TextView) itens(a).getChildAt(i)).getText().toString().startsWith(produto)) {
                itens(a).getChildAt(i).performClick();
                opcao(opcao);
                return;
            }
        }
        // Fails when no row starts with that name.
        throw new AssertionError("item não listado: " + produto);
    }

    private static void opcao(int indice) {
        // Clicks the option in the latest dialog, then runs what it posted to the main looper.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(indice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmar() {
        // Presses the positive button of the latest dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String mensagem() {
        // Message of the latest dialog; each test reads it right after the action that should
        // raise it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> linha(Pedidos_activity a, int posicao) {
        // List rows are maps, keyed by "situacao", "cliente_nome" and so on.
        return (Map<String, Object>) ((ListView) a.findViewById(R.id.list_pedidos)).getAdapter().getItem(posicao);
    }

    private static int posicao(Pedidos_activity a, String situacao) {
        for (int i = 0; i < ((ListView) a.findViewById(R.id.list_pedidos)).getCount(); i++) {
            // A prefix match, so "Enviado" also finds "Enviado (Reenviar)".
            if (linha(a, i).get("situacao").toString().startsWith(situacao)) return i;
        }
        throw new AssertionError("pedido não listado: " + situacao);
    }

    private static void clicarPedido(Pedidos_activity a, String situacao, int opcao) {
        ListView list = a.findViewById(R.id.list_pedidos);
        int i = posicao(a, situacao);
        // Clicks through the list so its item-click listener runs, then chooses the dialog option.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        opcao(opcao);
    }

    /** A pesquisa roda numa thread: espera a lista, confere uma linha e devolve o nome. */
    private static String pesquisarCliente(Clientes_activity a, String filtro) throws Exception {
        ListView list = a.findViewById(R.id.list_clientes);
        // The adapter is cleared so the loop below can see the one the new search sets.
        list.setAdapter(null);
        ((TextView) a.findViewById(R.id.filtro_clientes)).setText(filtro);
        a.pesquisarClientes(null);
        // Waits up to 5 s, running the main looper between pauses.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each filter used here must match exactly one customer.
        assertEquals(1, list.getAdapter().getCount());
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.cliente_nome)).getText().toString();
    }
}

/*
 * Runs Sincronismo_activity end to end under Robolectric against a ServidorWbs that is started
 * before each test and stopped after it, with the webservice, company and operator settings saved
 * first. Tests open the screen through abrir and start a sync either automatically or by clicking
 * the button. They then poll with aguardar until the button is enabled again before checking the
 * log, the labels, the app database (through contar) and the calls the server recorded. Orders are
 * written through the app's own Pedido and PedidoItem so the sync has data to send. Other tests
 * cover row rejection in the model add methods, the authorization gate and the
 * AndroidDatabaseManager screen.
 */
package br.com.valvitec.view.sincronismo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


import br.com.valvitec.R;
import br.com.valvitec.controller.Configuracao;
import br.com.valvitec.controller.Pedido;
import br.com.valvitec.controller.PedidoItem;
import br.com.valvitec.model.Parametro_model;
import br.com.valvitec.model.ProdutoTamanho_model;
import br.com.valvitec.model.Produto_model;
import br.com.valvitec.model.Unidade_model;
import br.com.valvitec.util.Db;
import br.com.valvitec.util.Tools;
import br.com.valvitec.view.AndroidDatabaseManager;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servidor.ServidorWbs;

/** Sincronismo completo contra o stand-in do webservice e navegador do banco. */
@RunWith(RobolectricTestRunner.class)
public class SincronismoActivityTest {

    private ServidorWbs servidor;
    private Application app;

    @Before
    public void configurar() throws Exception {
        // A new server per test means its recorded calls, sync logs and received orders start
        // empty, so counts such as "exactly one order received" only see this test's traffic.
        servidor = ServidorWbs.iniciar(0);
        app = RuntimeEnvironment.getApplication();
        // O que a configuracao inicial guarda (Selecionar_empresa / Selecionar_operador).
        Configuracao c = new Configuracao(app);
        c.wbs_url = servidor.enderecoWbs();
        c.wbs_user = "usuario";
        c.wbs_pass = "senha";
        // Each group of fields is saved under its own section name, and the test stops at once if
        // any save returns false.
        assertTrue(c.save("webservice"));
        c.empresa_codigo = "1";
        c.empresa_nome = "Valvitec Distribuidora";
        assertTrue(c.save("empresa"));
        c.operador_codigo = "1";
        c.operador_nome = "Ana Souza";
        c.operador_login = "ana";
        c.operador_senha = "ana123";
        c.operador_ativo = "S";
        c.operador_prefixo = "1";
        assertTrue(c.save("operador"));
    }

    @After
    public void parar() {
        servidor.parar();
    }

    @Test
    public void sincronismoEnviaFinalizadosBaixaCatalogoEMostraData() throws Exception {
        // Permission and last known position are set before the screen opens, so the sync log sent
        // to the server can carry these coordinates, which are compared as strings below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location posicao = new Location(LocationManager.GPS_PROVIDER);
        posicao.setLatitude(-29.1678);
        posicao.setLongitude(-51.1794);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, posicao);

        // Primeiro sincronismo automatico (auto_iniciar): enche o catalogo.
        Sincronismo_activity tela = abrir(true);
        // The sync runs off the main thread, so the log, tables and label are only read after
        // aguardar sees the button enabled again.
        aguardar(tela);
        assertTrue(texto(tela, R.id.txt_log).contains(app.getString(R.string.log_sinc_finish)));
        // The first sync must leave at least one row in every catalog table; the message names the
        // table that came back empty.
        for (String tabela : new String[]{"clientes", "limites", "cidades", "unidade", "tamanho", "grupos",
                "subgrupos", "marcas", "produto", "produto_tamanho", "forma_pagamento"}) {
            assertTrue("tabela vazia: " + tabela, contar("SELECT * FROM " + tabela) > 0);
        }
        assertEquals(1, contar("SELECT * FROM parametros WHERE parametro = 'permiteItemEstoqueNegativo' AND valor = 'S'"));
        String data = texto(tela, R.id.lbl_ultima_sincronizacao);
        assertNotEquals("------", data);
        Configuracao c = new Configuracao(app);
        c.load("sincronismo");
        // The date on screen must be the same string the activity stored in the sincronismo
        // section.
        assertEquals(c.sincronismo_ultima_data, data);
        JsonObject log = servidor.logsSincronismo().get(0);
        assertEquals("-29.1678", log.get("latitude").getAsString());
        assertEquals("-51.1794", log.get("longitude").getAsString());

        // Um pedido finalizado (com itens) e um aberto; o botao envia so o finalizado.
        int finalizado = novoPedido("F", "Entregar após às 14h", 2);
        int aberto = novoPedido("A", "", 1);
        tela.findViewById(R.id.btn_sincronizar).performClick();
        aguardar(tela);
        assertTrue(texto(tela, R.id.txt_log).contains(app.getString(R.string.log_sinc_finish)));

        List<JsonObject> recebidos = servidor.pedidosRecebidos("1");
        assertEquals(1, recebidos.size());
        JsonObject pedido = recebidos.get(0);
        // The code the server receives is "1" followed by the local _id, so an _id of 5 arrives as
        // "15". Each item carries that same code in its pedido field.
        assertEquals("1" + finalizado, pedido.get("codigo").getAsString());
        assertEquals("Entregar após às 14h", pedido.get("observacao").getAsString());
        assertTrue(pedido.get("cliente_novo_nome").getAsString().startsWith("Mercado Bom Preço Ltda"));
        assertEquals(2, pedido.getAsJsonArray("itens").size());
        assertEquals("1" + finalizado, pedido.getAsJsonArray("itens").get(0).getAsJsonObject().get("pedido").getAsString());
        assertEquals(1, contar("SELECT * FROM pedido WHERE _id = " + finalizado + " AND situacao = 'E'"));
        assertEquals(1, contar("SELECT * FROM pedido WHERE _id = " + aberto + " AND situacao = 'A'"));
    }

    @Test
    public void recusaDoServidorInterrompeSemGravarData() {
        Configuracao c = new Configuracao(app);
        c.load("sincronismo"); // o arquivo e regravado inteiro a partir do que foi carregado
        c.sincronismo_ultima_data = "1/2/2024 10:20:30";
        c.save("sincronismo");
        // The server refuses listCidades. The checks below show that the later calls listUnidades
        // and getParametros are never made, and that the date stored before the click is neither
        // replaced on screen nor in the configuration.
        servidor.recusar("listCidades", "Cidades indisponíveis");

        // With auto start off, nothing is sent until the click, so the label first shows the date
        // saved just above.
        Sincronismo_activity tela = abrir(false);
        assertEquals("1/2/2024 10:20:30", texto(tela, R.id.lbl_ultima_sincronizacao));
        tela.findViewById(R.id.btn_sincronizar).performClick();
        aguardar(tela);

        String log = texto(tela, R.id.txt_log);
        assertTrue(log, log.contains("Cidades indisponíveis"));
        assertTrue(log.contains(app.getString(R.string.log_sinc_not_finish)));
        List<String> chamadas = servidor.chamadas();
        assertTrue(chamadas.contains("listCidades"));
        assertFalse(chamadas.contains("listUnidades"));
        assertFalse(chamadas.contains("getParametros"));
        assertEquals("1/2/2024 10:20:30", texto(tela, R.id.lbl_ultima_sincronizacao));
        c.load("sincronismo");
        assertEquals("1/2/2024 10:20:30", c.sincronismo_ultima_data);
    }

    /** Uma linha recusada (sem os campos obrigatórios) ou um produto/unidade não achado não faz as linhas seguintes, gravadas, darem erro. */
    @Test
    public void linhaRecusadaNaoFazAsSeguintesFalharem() {
        // A row with only empresa lacks the required fields, so add must return false. Each
        // rejected row sits between valid ones to show that the next valid row still saves.
        ContentValues incompleta = valores("empresa=1");
        ProdutoTamanho_model tamanhos = new ProdutoTamanho_model(app);
        assertFalse(tamanhos.add(incompleta));
        assertTrue(tamanhos.add(valores("empresa=1,produto=1,tamanho=1,valor_custo=1,valor_venda=2,estoque=3,estoquemin=0")));
        Produto_model produtos = new Produto_model(app);
        // Code 99 is never written by this test, so the adds that follow run after a lookup that
        // finds nothing.
        produtos.load(null, "99");
        assertTrue(produtos.add(valores("codigo=9,empresa=1,nome=X,grupo=1,subgrupo=1,unidade=1,ativo=S,finalidade=1,rvpp=N")));
        assertFalse(produtos.add(incompleta));
        assertTrue(produtos.add(valores("codigo=8,empresa=1,nome=Y,grupo=1,subgrupo=1,unidade=1,ativo=S,finalidade=1,rvpp=N")));
        Unidade_model unidades = new Unidade_model(app);
        unidades.load(null, "99");
        assertTrue(unidades.add(valores("codigo=9,empresa=1,nome=UN,descricao=Unidade")));
        assertFalse(unidades.add(incompleta));
        assertTrue(unidades.add(valores("codigo=8,empresa=1,nome=CX,descricao=Caixa")));
    }

    @Test
    public void semAutorizacaoFechaSemIniciarOSincronismo() {
        // Without operator authorization the screen must finish at setup, show the master password
        // message and never reach the server, even with auto start on.
        Intent intent = new Intent(app, Sincronismo_activity.class).putExtra("operador_auth", false).putExtra("auto_iniciar", true);
        Sincronismo_activity tela = Robolectric.buildActivity(Sincronismo_activity.class, intent).setup().get();
        assertTrue(tela.isFinishing());
        assertEquals(app.getString(R.string.dialog_msg_master_pass_required),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pending main-thread work runs here, so any sync it might have queued would already show
        // up in the server's call list.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(servidor.chamadas().isEmpty());
    }

    @Test
    public void navegadorDoBancoListaTabelasExecutaConsultaEMostraErro() throws Exception {
        Sincronismo_activity tela = abrir(false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(tela).clickMenuItem(R.id.action_database);
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(AndroidDatabaseManager.class.getName(), aberta.getComponent().getClassName());

        // The parameter is written directly so the query below has exactly one known row to print.
        new Parametro_model(app).setParametro("permiteItemEstoqueNegativo", "S");
        AndroidDatabaseManager db = Robolectric.buildActivity(AndroidDatabaseManager.class, aberta).setup().get();
        String tabelas = texto(db, R.id.lbl_tabelas);
        assertTrue(tabelas.contains("pedido_item") && tabelas.contains("clientes") && tabelas.contains("forma_pagamento"));

        ((EditText) db.findViewById(R.id.txt_query)).setText("SELECT parametro, valor FROM parametros");
        // The click handler is called directly with no view. Results print as a header of column
        // names joined by " | ", then one line per row.
        db.executarQuery(null);
        assertEquals("parametro | valor\npermiteItemEstoqueNegativo | S", texto(db, R.id.lbl_resultado));

        ((EditText) db.findViewById(R.id.txt_query)).setText("SELECT * FROM tabela_que_nao_existe");
        db.executarQuery(null);
        // A failing query does not throw; the SQLite error text is shown after "Erro: ".
        assertTrue(texto(db, R.id.lbl_resultado).startsWith("Erro: no such table: tabela_que_nao_existe"));
    }

    // ------------------------------------------------------------------ auxiliares

    private Sincronismo_activity abrir(boolean autoIniciar) {
        Intent intent = new Intent(app, Sincronismo_activity.class)
                .putExtra("operador_auth", true).putExtra("empresa_codigo", "1")
                .putExtra("operador_codigo", "1").putExtra("auto_iniciar", autoIniciar);
        // setup() takes the activity through create, start and resume, so an auto start begins
        // here.
        return Robolectric.buildActivity(Sincronismo_activity.class, intent).setup().get();
    }

    /** O AsyncTask roda numa thread real; espera o botao voltar a ficar ativo. */
    private void aguardar(Sincronismo_activity tela) {
        Button botao = tela.findViewById(R.id.btn_sincronizar);
        // The wait is capped at 30 seconds, after which the test fails with the current log text,
        // so a stuck sync cannot hang the run.
        long limite = System.currentTimeMillis() + 30000;
        do {
            // Robolectric's main looper only runs queued work when idled, so idling each round
            // lets the task's completion step run on the main thread and re-enable the button.
            shadowOf(Looper.getMainLooper()).idle();
            if (botao.isEnabled()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        } while (System.currentTimeMillis() < limite);
        throw new AssertionError("sincronismo nao terminou: " + texto(tela, R.id.txt_log));
    }

    /** Pedido do cliente 2 com itens, gravado pelos controllers do app; devolve o _id. */
    private int novoPedido(String situacao, String observacao, int itens) {
        Pedido p = new Pedido(app);
        p.codigo = Tools.generateCode(situacao);
        p.empresa = 1;
        p.operador = 1;
        p.cliente = 2;
        p.data = Tools.getDataHora("data", "us");
        p.hora = Tools.getDataHora("hora", "us");
        // Each item is 2 units at 18.5, which is 37.0, so an order with 2 items totals 74.0 with
        // no surcharge or discount.
        p.valor = p.valor_final = 37.0 * itens;
        p.acrescimo = p.desconto = 0.0;
        p.tipo_pagamento = 1;
        p.observacao = observacao;
        p.situacao = situacao;
        p.sincronizado = "N";
        p.dataVencimento = p.data;
        p.diasVencimento = 0;
        p.cliente_novo = "N";
        // On failure the controller's erro text becomes the assertion message.
        assertTrue(p.erro, p.add());
        for (int i = 1; i <= itens; i++) {
            PedidoItem item = new PedidoItem(app);
            item.codigo = Tools.generateCode("I" + i);
            item.empresa = 1;
            item.operador = 1;
            item.cliente = 2;
            // Items point to the order by its generated code, not by its database _id.
            item.pedido = p.codigo;
            item.produto = i;
            item.tamanho = 2;
            item.valor_unitario = 18.5;
            item.quantidade = 2;
            item.valor_total = 37.0;
            item.data = p.data;
            item.hora = p.hora;
            assertTrue(item.erro, item.add());
        }
        // last_id holds the _id of the row just inserted, narrowed here to int.
        return (int) p.last_id;
    }

    private static ContentValues valores(String pares) {
        ContentValues v = new ContentValues();
        // Pairs are split on commas and each pair on "=", so values cannot contain either
        // character, and every value is stored as a string.
        for (String par : pares.split(",")) v.put(par.split("=")[0], par.split("=")[1]);
        return v;
    }

    private int contar(String sql) {
        // try-with-resources closes the Db after each count.
        try (Db db = new Db(app)) {
            Cursor c = db.getData(sql).get(0);
            // A null first cursor counts as zero rows.
            if (c == null) return 0;
            c.close();
            return c.getCount();
        }
    }

    private static String texto(android.app.Activity tela, int id) {
        // The cast also covers EditText and Button, which are TextView subclasses.
        return ((TextView) tela.findViewById(id)).getText().toString();
    }
}

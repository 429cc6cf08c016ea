/*
 * Seeds one finished order with two items through the app's own controllers, then drives the order
 * list's print and PDF options. A custom BluetoothDevice shadow hands out a new socket for each
 * connection and queues it with the device name. That lets the print test read the bytes the app
 * writes, strip the ESC/POS commands and check the receipt layout at 50 and 70 mm. The PDF tests
 * point the request at a local server through the pedidos.pdf.url system property, which is
 * cleared in finally. They check the uploaded JSON, the view link, a refusal, and a server that
 * never replies. A further test covers printer selection when Bluetooth must first be enabled or
 * is missing.
 */
package br.com.valvitec.view.impressao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.valvitec.R;
import br.com.valvitec.controller.*;
import br.com.valvitec.util.Tools;
import br.com.valvitec.view.Pedidos.Pedidos_activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.util.*;
import java.util.concurrent.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import stubs.servidor.ServidorWbs;

/**
 * Impressao e PDF a partir da lista de pedidos, com um pedido finalizado semeado pelos controllers do app:
 * opcao 2 imprime na impressora Bluetooth pareada (50 e 70 mm), opcao 3 gera o PDF no stand-in do servidor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImprimirPedidoTest.ShadowImpressora.class)
public class ImprimirPedidoTest {
    /**
     * NUMERO is the number the receipt and the PDF must show for the single seeded order. It
     * begins with the operator prefix "JS" saved in semearPedido.
     */
    static final String EMPRESA = "Valvitec Distribuidora", NUMERO = "JS1", CLIENTE = "Mercado Bom Preco Ltda";
    /** nome, quantidade, unitario, total, como o JSON do pedido os escreve (25.0 -> "25"). */
    static final String[][] ITENS = {{"PARAFUSO SEXTAVADO 10MM", "2", "12.5", "25"}, {"ARRUELA LISA", "5", "2.5", "12.5"}};
    /**
     * TOTAL = 25 + 12.5, the sum of the two item totals in ITENS; it is also stored as the order's
     * value and final value.
     */
    static final double TOTAL = 37.5;

    /** Um socket RFCOMM novo por conexao (o shadow padrao devolve sempre o mesmo), entregue ao teste com o nome do aparelho. */
    @Implements(BluetoothDevice.class)
    public static class ShadowImpressora extends ShadowBluetoothDevice {
        /**
         * Static because Robolectric creates a shadow per device. The test thread polls it with a
         * timeout, and semearPedido clears it before each test.
         */
        static final BlockingQueue<Object[]> CONEXOES = new LinkedBlockingQueue<>();
        @RealObject private BluetoothDevice device;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            // newInstanceOf yields a socket whose shadow exposes the output sink that the test
            // reads from.
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            CONEXOES.add(new Object[]{device.getName(), socket});
            return socket;
        }
    }

    @Before
    public void semearPedido() throws Exception {
        ShadowImpressora.CONEXOES.clear();
        Context ctx = RuntimeEnvironment.getApplication();
        Configuracao cfg = new Configuracao(ctx);
        cfg.empresa_codigo = "1"; cfg.empresa_nome = EMPRESA;
        // The controller's error text is the assertion message, so a failed save shows why.
        assertTrue(cfg.error, cfg.save("empresa"));
        cfg.operador_codigo = "7"; cfg.operador_nome = "Ana"; cfg.operador_login = "ana";
        cfg.operador_senha = "ana123"; cfg.operador_ativo = "S"; cfg.operador_prefixo = "JS";
        assertTrue(cfg.error, cfg.save("operador"));

        // One ProgressBar is shared as pb_log by every controller used for seeding.
        ProgressBar pb = new ProgressBar(ctx);
        Cidade cidade = new Cidade(ctx); cidade.pb_log = pb;
        // City, unit, size and product rows are encoded with lista(true, ...) because these
        // controllers decode them; clients arrive plain.
        assertTrue(cidade.error, cidade.proccessListJson(lista(true, "codigo", "1", "empresa", "1", "nome", "Caxias do Sul", "estado", "RS")));
        Unidade unidade = new Unidade(ctx); unidade.pb_log = pb;
        assertTrue(unidade.error, unidade.proccessListJson(lista(true, "codigo", "1", "empresa", "1", "nome", "UN", "descricao", "Unidade")));
        Tamanho tamanho = new Tamanho(ctx); tamanho.pb_log = pb;
        assertTrue(tamanho.error, tamanho.proccessListJson(lista(true, "codigo", "1", "empresa", "1", "nome", "UNICO", "ordem", "1")));
        // Product codes are 1 and 2, matching item.produto = p + 1 below.
        for (int p = 0; p < ITENS.length; p++) {
            Produto produto = new Produto(ctx); produto.pb_log = pb;
            assertTrue(produto.error, produto.proccessListJson(lista(true, "codigo", "" + (p + 1), "empresa", "1", "nome", ITENS[p][0],
                    "grupo", "1", "subgrupo", "1", "unidade", "1", "ativo", "S", "finalidade", "1", "rvpp", "N")));
        }
        Cliente cliente = new Cliente(ctx); cliente.pb_log = pb; // clientes chegam sem codificar
        assertTrue(cliente.error, cliente.proccessListJson(lista(false, "codigo", "2", "empresa", "1", "nome", CLIENTE, "bloqueado", "N",
                "endereco", "Rua Sinimbu, 1200", "bairro", "Centro", "codcid", "1", "cep", "95020-000", "cpf", "", "cnpj", "12.345.678/0001-90",
                "inscest", "", "nascimento", "", "cadastramento", "2021-03-15", "email", "", "obs", "", "codlim", "1", "vencimento", "",
                "codcon", "1", "ativo", "S", "fantasia", "Bom Preco", "tipo", "1", "rg", "", "im", "", "complemento", "",
                "telefone", "(54) 3222-1000", "celular", "")));

        // The order is finished ("F") and unsynced ("N"); its code comes from
        // Tools.generateCode("P").
        Pedido pedido = new Pedido(ctx);
        pedido.codigo = Tools.generateCode("P"); pedido.empresa = 1; pedido.operador = 7; pedido.cliente = 2;
        pedido.data = "2024-05-03"; pedido.hora = "10:30:00"; pedido.valor = TOTAL; pedido.acrescimo = 0.0; pedido.desconto = 0.0;
        pedido.valor_final = TOTAL; pedido.tipo_pagamento = 1; pedido.observacao = ""; pedido.situacao = "F";
        pedido.sincronizado = "N"; pedido.dataVencimento = "2024-06-02"; pedido.diasVencimento = 30; pedido.cliente_novo = "N";
        assertTrue(pedido.erro, pedido.add());
        // Each item's code is the order code plus "-0" or "-1". Quantity and prices are parsed
        // from ITENS, so the printed text can be compared with the same strings.
        for (int p = 0; p < ITENS.length; p++) {
            PedidoItem item = new PedidoItem(ctx);
            item.codigo = pedido.codigo + "-" + p; item.empresa = 1; item.operador = 7; item.cliente = 2; item.pedido = pedido.codigo;
            item.produto = p + 1; item.tamanho = 1; item.quantidade = Float.parseFloat(ITENS[p][1]);
            item.valor_unitario = Double.parseDouble(ITENS[p][2]); item.valor_total = Double.parseDouble(ITENS[p][3]);
            item.data = pedido.data; item.hora = pedido.hora; item.observacao = "";
            assertTrue(item.erro, item.add());
        }
    }

    @Test
    public void imprimeComprovanteNaImpressoraPareadaEm50e70mm() throws Exception {
        // Grants every Bluetooth permission the app may check, so the print path is not stopped by
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Two bonded devices are offered, and the connection must go to the one with the imaging
        // class.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList( // um celular (nao e impressora) e a impressora
                pareado(adapter, "00:11:22:33:44:01", "Celular", 0x020C), pareado(adapter, "00:11:22:33:44:02", "MPT-II", 0x0680))));

        Pedidos_activity lista = abrirLista();
        // Each row holds the radio button, the characters per line and the column where an item
        // name is cut.
        int[][] larguras = {{R.id.radioButton50mm, 30, 10}, {R.id.radioButton70mm, 45, 18}}; // botao, caracteres por linha, corte do nome
        for (int[] largura : larguras) {
            // Option 2 starts a new Imprimir_pedido on every pass, so each width is printed from a
            // fresh screen.
            escolherOpcao(lista, 2);
            Intent intent = shadowOf(lista).getNextStartedActivity();
            assertEquals(Imprimir_pedido.class.getName(), intent.getComponent().getClassName());
            Imprimir_pedido tela = Robolectric.buildActivity(Imprimir_pedido.class, intent).setup().get();
            tela.findViewById(largura[0]).performClick();
            tela.findViewById(R.id.button_bluetooth).performClick();

            // Waits up to 10 s for the app to open a socket; null means printing never connected.
            Object[] conexao = ShadowImpressora.CONEXOES.poll(10, TimeUnit.SECONDS);
            assertNotNull("a impressao nao abriu o socket RFCOMM", conexao);
            assertEquals("MPT-II", conexao[0]);
            // O pipe do socket no Robolectric guarda so 1 KB: le enquanto o app escreve, ate ele fechar.
            List<String> linhas = texto(lerAteFechar(shadowOf((BluetoothSocket) conexao[1]).getOutputStreamSink()));
            // The whole receipt is joined so every assertion message shows what was printed.
            String recibo = String.join("\n", linhas);
            // Waits up to 100 × 50 ms for the completion toast, idling the looper so the print
            // thread's post reaches the UI.
            for (int i = 0; i < 100 && !"Impressão concluída!".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(recibo, "Impressão concluída!", ShadowToast.getTextOfLatestToast());

            int cpl = largura[1];
            assertTrue(recibo, linhas.containsAll(Arrays.asList(EMPRESA.toUpperCase(), "Num: " + NUMERO, "Cliente: " + CLIENTE,
                    "TOTAL: " + String.format("%.2f", TOTAL))));
            // The header starts with PRODUTO, ends with TOTAL and is exactly cpl characters wide.
            assertTrue(recibo, linhas.stream().anyMatch(l -> l.startsWith("PRODUTO") && l.trim().endsWith("TOTAL") && l.length() == cpl));
            for (String[] item : ITENS) { // nome (cortado), qtd, unitario e total numa linha da largura; o resto do nome abaixo
                // For "* PARAFUSO SEXTAVADO 10MM", a cut at 10 gives "* PARAFUSO" with "SEXTAVADO
                // 10MM" below, and a cut at 18 gives "* PARAFUSO SEXTAVA" with "DO 10MM". "*
                // ARRUELA LISA" (14 chars) splits only at 10.
                String nome = "* " + item[0], inicio = nome.substring(0, Math.min(nome.length(), largura[2]));
                int pos = -1;
                for (int i = 0; i < linhas.size() && pos < 0; i++) {
                    String l = linhas.get(i);
                    // Past the cut name, the rest of the line split on spaces must be exactly
                    // quantity, unit price and total as ITENS writes them, for example 2, 12.5,
                    // 25.
                    if (l.startsWith(inicio) && l.length() == cpl && Arrays.asList(l.substring(inicio.length()).trim().split(" +"))
                            .equals(Arrays.asList(item[1], item[2], item[3]))) pos = i;
                }
                assertTrue("sem a linha de " + nome + " em " + cpl + " colunas:\n" + recibo, pos >= 0);
                // When the name was longer than the cut, the next line holds the rest of it,
                // trimmed.
                if (nome.length() > largura[2]) assertEquals(recibo, nome.substring(largura[2]).trim(), linhas.get(pos + 1).trim());
            }
        }
    }

    @Test
    public void selecionarImpressoraListaPareadasDepoisDeAtivarEPesquisaSemAdaptadorFechaOAviso() {
        // With Bluetooth off, the screen asks to enable it for a result and leaves the list
        // without an adapter. Enabling it and returning OK must fill the list with the single
        // paired printer.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(pareado(adapter, "00:11:22:33:44:02", "MPT-II", 0x0680))));
        Selecionar_Impressora tela = Robolectric.buildActivity(Selecionar_Impressora.class).setup().get();
        Intent ativar = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ativar.getAction());
        ListView devices = tela.findViewById(R.id.listDevicesPareados);
        assertNull(devices.getAdapter());
        shadowOf(adapter).setEnabled(true); // o usuario aceitou ativar
        shadowOf(tela).receiveResult(ativar, Activity.RESULT_OK, null);
        assertEquals(1, devices.getAdapter().getCount());

        // This flag is static, so it is restored in finally to keep later tests on a supported
        // adapter. Searching without an adapter must not leave the progress dialog showing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            Selecionar_Impressora semAdaptador = Robolectric.buildActivity(Selecionar_Impressora.class).setup().get();
            semAdaptador.findViewById(R.id.btnPesquisar).performClick();
            assertFalse(semAdaptador.progressDialog.isShowing());
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
    }

    @Test
    public void pdfEnviaPedidoEAbreLinkOuMostraRecusa() throws Exception {
        ServidorWbs servidor = ServidorWbs.iniciar(0);
        System.setProperty("pedidos.pdf.url", servidor.enderecoPdf());
        try {
            Pedidos_activity lista = abrirLista();
            escolherOpcao(lista, 3);
            // peek leaves the intent queued, so getNextStartedActivity below still returns it.
            aguardar(() -> shadowOf(lista).peekNextStartedActivity() != null);
            // Uploads are keyed by file name, and exactly one must arrive for one tap.
            Map<String, JsonObject> pdfs = servidor.pdfs();
            assertEquals(1, pdfs.size());
            String arquivo = pdfs.keySet().iterator().next();
            JsonObject pedido = pdfs.get(arquivo);
            assertEquals(NUMERO, pedido.get("numero").getAsString());
            assertEquals(EMPRESA.toUpperCase(), pedido.get("empresaNome").getAsString());
            assertEquals(CLIENTE, pedido.getAsJsonObject("cliente").get("nome").getAsString());
            assertEquals(TOTAL, pedido.get("total").getAsDouble(), 0.001);
            JsonArray itens = pedido.getAsJsonArray("itens");
            assertEquals(ITENS.length, itens.size());
            for (int i = 0; i < itens.size(); i++) { // nome, quantidade, unitario, total
                JsonObject item = itens.get(i).getAsJsonObject();
                // Names arrive with the "* " prefix, and the numbers are compared as doubles, so
                // 25 and 25.0 match.
                assertEquals(Arrays.asList("* " + ITENS[i][0], Double.valueOf(ITENS[i][1]), Double.valueOf(ITENS[i][2]), Double.valueOf(ITENS[i][3])),
                        Arrays.asList(item.get("nome").getAsString(), item.get("quantidade").getAsDouble(),
                                item.get("valorUnitario").getAsDouble(), item.get("valorTotal").getAsDouble()));
            }
            Intent ver = shadowOf(lista).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, ver.getAction());
            // The view link is the PDF server address plus "/home/download/" plus the uploaded
            // file name.
            assertEquals(servidor.enderecoPdf() + "/home/download/" + arquivo, ver.getDataString());

            // After limpar the call log must hold just the refused call. The app shows only the
            // generic ERRO_PDF toast and starts nothing.
            servidor.limpar();
            servidor.recusar("gerarPDFPedidoExterno", "Servidor de PDF em manutenção");
            escolherOpcao(lista, 3);
            aguardar(() -> ERRO_PDF.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(List.of("gerarPDFPedidoExterno"), servidor.chamadas()); // chegou ao servidor, que recusou
            assertEquals(ERRO_PDF, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(lista).getNextStartedActivity());
        } finally {
            System.clearProperty("pedidos.pdf.url");
            servidor.parar();
        }
    }

    @Test
    public void pdfComServidorQueNaoRespondeNaoTravaATela() throws Exception {
        // Port 0 picks a free port. The socket is closed after 3 s on another thread, which ends
        // the pending request.
        ServerSocket mudo = new ServerSocket(0); // aceita a conexao e nunca responde
        System.setProperty("pedidos.pdf.url", "http://127.0.0.1:" + mudo.getLocalPort());
        Executors.newSingleThreadScheduledExecutor().schedule(() -> { mudo.close(); return null; }, 3, TimeUnit.SECONDS);
        try {
            Pedidos_activity lista = abrirLista();
            long inicio = System.currentTimeMillis();
            escolherOpcao(lista, 3);
            // Choosing the option must return in under 2 s, so the request cannot be blocking the
            // UI thread; the error toast comes later, after the close.
            assertTrue(System.currentTimeMillis() - inicio < 2000);
            aguardar(() -> ERRO_PDF.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(ERRO_PDF, ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("pedidos.pdf.url");
            mudo.close();
        }
    }

    private static final String ERRO_PDF = "Erro ao Gerar PDF! Tente Novamente!";

    /** O PDF e pedido numa thread: espera o resultado voltar a thread da tela. */
    private static void aguardar(java.util.function.BooleanSupplier feito) throws InterruptedException {
        // Up to 1000 × 10 ms plus idling. It does not fail by itself, so each caller asserts the
        // condition afterwards.
        for (int i = 0; i < 1000 && !feito.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Um array JSON de uma linha; valores codificados (Tools.encode) quando o controller os decodifica. */
    private static String lista(boolean codificar, String... campos) throws Exception {
        // Arguments are key/value pairs, so lista(false, "codigo", "2") gives [{"codigo":"2"}]. An
        // odd count would index past the end.
        JSONObject linha = new JSONObject();
        for (int i = 0; i < campos.length; i += 2) linha.put(campos[i], codificar ? Tools.encode(campos[i + 1]) : campos[i + 1]);
        return new JSONArray().put(linha).toString();
    }

    private static Pedidos_activity abrirLista() { // como o painel a abre, operador autenticado
        // The same extras the panel sends after an operator logs in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pedidos_activity.class)
                .putExtra("operador_auth", true).putExtra("operador_codigo", "7").putExtra("empresa_codigo", "1");
        return Robolectric.buildActivity(Pedidos_activity.class, intent).setup().get();
    }

    private static void escolherOpcao(Pedidos_activity lista, int opcao) { // toca o pedido e escolhe no dialogo "Opções"
        ListView pedidos = lista.findViewById(R.id.list_pedidos);
        // Tapping row 0 opens the options dialog, and clickOnItem picks by index: 2 prints, 3
        // makes the PDF.
        pedidos.performItemClick(pedidos.getAdapter().getView(0, null, pedidos), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcao);
    }

    private static BluetoothDevice pareado(BluetoothAdapter adapter, String mac, String nome, int classe) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(nome);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // The BluetoothClass is built through its Parcelable CREATOR from a parcel holding a
        // single int.
        Parcel p = Parcel.obtain();
        p.writeInt(classe); // 0x0680 = imaging/impressora, 0x020C = smartphone
        p.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
        p.recycle();
        return device;
    }

    private static byte[] lerAteFechar(InputStream sink) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        // read returns -1 only once the app closes its socket, so this also waits for printing to
        // finish.
        for (int n; (n = sink.read(buf)) != -1; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    /** Linhas impressas sem os comandos ESC/POS (ESC @ de 2 bytes; ESC t/a/E/- e GS ! de 3). */
    private static List<String> texto(byte[] escpos) {
        // Example: 1B 61 01 'A' '\n' yields "A". Decoding uses windows-1252, and split drops
        // trailing empty lines. An ESC as the very last byte would read past the array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < escpos.length; i++) {
            if (escpos[i] == 0x1B) i += escpos[i + 1] == '@' ? 1 : 2;
            else if (escpos[i] == 0x1D) i += 2;
            else out.write(escpos[i]);
        }
        return Arrays.asList(new String(out.toByteArray(), Charset.forName("windows-1252")).split("\n"));
    }
}

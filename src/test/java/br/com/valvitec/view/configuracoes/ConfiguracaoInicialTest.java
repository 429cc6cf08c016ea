/*
 * Drives the app's setup and access screens under Robolectric against a local web-service server,
 * started with port 0 before each test and stopped after it. One test walks the whole first run:
 * panel, company lookup by token, operator login, results passed back by hand, then automatic
 * sync. Others check input rejection, the panel's password prompts, saving web-service settings
 * and reconfiguration. configurarApp writes saved settings directly so a test can skip the
 * selection screens. Asynchronous network work is awaited by polling while idling the main looper,
 * and dialogs are read back through Robolectric's latest-dialog statics.
 */
package br.com.valvitec.view.configuracoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.valvitec.R;
import br.com.valvitec.controller.Configuracao;
import br.com.valvitec.controller.Pedido;
import br.com.valvitec.util.Db;
import br.com.valvitec.view.Painel_Inicial_Activity;
import br.com.valvitec.view.Pedidos.Pedidos_activity;
import br.com.valvitec.view.clientes.Clientes_activity;
import br.com.valvitec.view.sincronismo.Sincronismo_activity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servidor.ServidorWbs;

/** Configuracao inicial, acesso pelo painel, configuracoes e reinicio, contra o stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoInicialTest {

    /**
     * Per-test server; its address fills the URL fields, and its recorded calls and registered
     * devices are what the assertions inspect.
     */
    private ServidorWbs servidor;
    /**
     * The same application context the activities run in, so settings and orders written through
     * Configuracao, Pedido and Db here are what the screens read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void iniciarServidor() throws Exception {
        // The server's real address is read back later through enderecoWbs and enderecoPdf.
        servidor = ServidorWbs.iniciar(0);
    }

    @After
    public void pararServidor() {
        // Stopping the server after every test means the next test gets a new server with no calls
        // or devices recorded.
        servidor.parar();
    }

    @Test
    public void primeiraExecucaoConfiguraEmpresaEOperadorEIniciaSincronismo() {
        // Nothing is configured yet, so setup() makes the panel start company selection for a
        // result, which is where the first run begins.
        Activity painel = Robolectric.buildActivity(Painel_Inicial_Activity.class).setup().get();
        // The intent is kept because it must be handed back to receiveResult later for the panel
        // to match the request.
        Intent para_empresa = shadowOf(painel).getNextStartedActivityForResult().intent;
        Activity empresa = Robolectric.buildActivity(Selecionar_empresa_activity.class, para_empresa).setup().get();
        // The token lookup returns asynchronously, and the confirm button only becomes visible
        // once the company has come back from the server.
        pesquisarEmpresa(empresa, servidor.enderecoWbs(), "TOKEN-VALVITEC");
        Button confirmar = empresa.findViewById(R.id.btn_confirmar_empresa);
        esperar(() -> confirmar.getVisibility() == View.VISIBLE);
        assertEquals("Valvitec Distribuidora", ((TextView) empresa.findViewById(R.id.lbl_empresa_nome)).getText().toString());
        // Confirming the company starts operator selection for a result, captured on the next
        // line.
        confirmar.performClick();

        Intent para_operador = shadowOf(empresa).getNextStartedActivityForResult().intent;
        Activity operador = Robolectric.buildActivity(Selecionar_operador_activity.class, para_operador).setup().get();
        Spinner operadores = operador.findViewById(R.id.combo_operadores);
        // The spinner gets an adapter only after the operator list has loaded, so typing the
        // password earlier would race the load.
        esperar(() -> operadores.getAdapter() != null);
        ((EditText) operador.findViewById(R.id.operador_senha)).setText("ana123");
        operador.findViewById(R.id.btn_confirmar_operador).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(operador).getResultCode());

        // Robolectric does not chain results between activities, so the operator's OK is forwarded
        // by hand; the company screen must then return OK itself and finish.
        shadowOf(empresa).receiveResult(para_operador, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(empresa).getResultCode());
        assertTrue(empresa.isFinishing());

        // The panel gets OK with null data and must show both names in uppercase, then start sync
        // with auto_iniciar set.
        shadowOf(painel).receiveResult(para_empresa, Activity.RESULT_OK, null);
        assertEquals("VALVITEC DISTRIBUIDORA", ((TextView) painel.findViewById(R.id.lbl_empresa_nome1)).getText().toString());
        assertEquals("ANA SOUZA", ((TextView) painel.findViewById(R.id.lbl_operador_nome1)).getText().toString());
        Intent sincronismo = shadowOf(painel).getNextStartedActivity();
        assertEquals(Sincronismo_activity.class.getName(), sincronismo.getComponent().getClassName());
        assertTrue(sincronismo.getBooleanExtra("auto_iniciar", false));
        Activity sinc = Robolectric.buildActivity(Sincronismo_activity.class, sincronismo).setup().get();
        // The sync button is only enabled again after the run ends, and by then the server must
        // have logged registerSincLog.
        esperar(() -> sinc.findViewById(R.id.btn_sincronizar).isEnabled());
        assertTrue(servidor.chamadas().contains("registerSincLog"));
    }

    @Test
    public void configuracaoInicialRecusaDadosInvalidos() {
        // Opened with no intent, as in a standalone company lookup.
        Activity empresa = Robolectric.buildActivity(Selecionar_empresa_activity.class).setup().get();
        // An empty URL is rejected by a validation dialog before any request is made, so no
        // waiting is needed.
        pesquisarEmpresa(empresa, "", "TOKEN-VALVITEC");
        assertEquals(context.getString(R.string.dialog_msg_validation_form_config), mensagemDoUltimoDialogo());

        // An unknown token reaches the server, and the error comes back in a dialog prefixed
        // "Erro: ". The confirm button stays hidden.
        pesquisarEmpresa(empresa, servidor.enderecoWbs(), "TOKEN-INEXISTENTE");
        esperar(() -> mensagemDoUltimoDialogo().startsWith("Erro: "));
        assertEquals(View.INVISIBLE, empresa.findViewById(R.id.btn_confirmar_empresa).getVisibility());

        // The operator screen loads its list from the saved web-service settings, so those must
        // exist first.
        configurarApp();
        Activity operador = Robolectric.buildActivity(Selecionar_operador_activity.class).setup().get();
        Spinner operadores = operador.findViewById(R.id.combo_operadores);
        esperar(() -> operadores.getAdapter() != null);
        ((EditText) operador.findViewById(R.id.operador_senha)).setText("errada");
        operador.findViewById(R.id.btn_confirmar_operador).performClick();
        assertTrue(mensagemDoUltimoDialogo().contains("Senha de Acesso Incorreta"));
        // A wrong password leaves the operator screen open.
        assertFalse(operador.isFinishing());
    }

    @Test
    public void painelPedeSenhaDoOperadorOuMestre() {
        // Once setup is saved, the panel opens no selection screen and asks for a password at each
        // button instead.
        configurarApp();
        Activity painel = Robolectric.buildActivity(Painel_Inicial_Activity.class).setup().get();

        // The operator's password opens orders, and the operator code saved by configurarApp ("1")
        // is passed along.
        responderSenha(painel, R.id.btn_pedidos, "ana123");
        Intent pedidos = shadowOf(painel).getNextStartedActivity();
        assertEquals(Pedidos_activity.class.getName(), pedidos.getComponent().getClassName());
        assertTrue(pedidos.getBooleanExtra("operador_auth", false));
        assertEquals("1", pedidos.getStringExtra("operador_codigo"));

        // The sync button answers a wrong password with the master-password message and starts
        // nothing, so that button is guarded by the master password.
        responderSenha(painel, R.id.btn_sincronizar_dados, "errada");
        assertEquals(null, shadowOf(painel).getNextStartedActivity());
        assertEquals(context.getString(R.string.dialog_msg_incorrect_master_pass), mensagemDoUltimoDialogo());

        // The stored operator password is rewritten in mixed case, and typing exactly the same
        // text must still open the client list.
        Configuracao maiusculas = new Configuracao(context); // senha do operador com maiusculas
        maiusculas.load("operador");
        maiusculas.operador_senha = "Ana123";
        assertTrue(maiusculas.save("operador"));
        responderSenha(painel, R.id.btn_clientes, "Ana123");
        assertEquals(Clientes_activity.class.getName(), shadowOf(painel).getNextStartedActivity().getComponent().getClassName());

        // The master password opens settings with auth_master set, which Configuracoes_activity
        // requires to stay open.
        responderSenha(painel, R.id.btn_configuracoes, "masterinfo");
        Intent configuracoes = shadowOf(painel).getNextStartedActivity();
        assertEquals(Configuracoes_activity.class.getName(), configuracoes.getComponent().getClassName());
        assertTrue(configuracoes.getBooleanExtra("auth_master", false));
    }

    @Test
    public void configuracoesRegistramODispositivo() {
        // Without the auth_master extra the settings screen finishes at once.
        Activity sem_senha = Robolectric.buildActivity(Configuracoes_activity.class).setup().get();
        assertTrue(sem_senha.isFinishing());

        Intent intent = new Intent(context, Configuracoes_activity.class).putExtra("auth_master", true);
        Activity tela = Robolectric.buildActivity(Configuracoes_activity.class, intent).setup().get();
        preencherWebservice(tela, "");
        tela.findViewById(R.id.btn_salvar_configuracoes).performClick();
        assertEquals(context.getString(R.string.dialog_msg_validation_form_config), mensagemDoUltimoDialogo());

        // Saving valid settings registers the device on the server. The code the server assigned
        // must end up in the "device" section.
        preencherWebservice(tela, servidor.enderecoWbs());
        ((EditText) tela.findViewById(R.id.wbs_user)).setText("Rita.Vendas");
        ((EditText) tela.findViewById(R.id.wbs_pass)).setText("NovaSenha#77");
        tela.findViewById(R.id.btn_salvar_configuracoes).performClick();
        esperar(() -> context.getString(R.string.dialog_msg_configs_ok).equals(mensagemDoUltimoDialogo()));
        Configuracao configuracao = new Configuracao(context);
        configuracao.load("device");
        assertEquals(servidor.dispositivos().get(0).get("codigo").getAsString(), configuracao.device_codigo);

        // Reopening with the same intent shows the URL, user and password that were saved, so the
        // save wrote all three fields.
        Activity reaberta = Robolectric.buildActivity(Configuracoes_activity.class, intent).setup().get();
        assertEquals(servidor.enderecoWbs(), ((EditText) reaberta.findViewById(R.id.wbs_url)).getText().toString());
        assertEquals("Rita.Vendas", ((EditText) reaberta.findViewById(R.id.wbs_user)).getText().toString());
        assertEquals("NovaSenha#77", ((EditText) reaberta.findViewById(R.id.wbs_pass)).getText().toString());
    }

    @Test
    public void reconfigurarApagaPedidosEReabreSelecaoDeEmpresa() {
        // One order is stored before reconfiguring, so the test can see that it gets deleted.
        configurarApp();
        Pedido pedido = new Pedido(context);
        pedido.codigo = "P1"; pedido.empresa = 1; pedido.operador = 1; pedido.cliente = 2;
        pedido.data = "2026-12-1"; pedido.hora = "10:00:00"; pedido.valor = pedido.valor_final = 10.0;
        pedido.acrescimo = pedido.desconto = 0.0; pedido.situacao = "F"; pedido.sincronizado = "N";
        pedido.dataVencimento = "2026-12-31"; pedido.cliente_novo = "N";
        assertTrue(pedido.add());
        assertEquals(1, DatabaseUtils.queryNumEntries(new Db(context).getReadableDatabase(), "pedido"));

        Activity painel = Robolectric.buildActivity(Painel_Inicial_Activity.class).setup().get();
        assertEquals(null, shadowOf(painel).getNextStartedActivityForResult());
        // Reconfigure asks for confirmation. Idling after the positive click lets the wipe and the
        // restart of company selection run.
        shadowOf(painel).clickMenuItem(R.id.menu_item_reconfig);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The order table is empty again, the initial-setup flag reads "0", and company selection
        // has been started for a result.
        assertEquals(0, DatabaseUtils.queryNumEntries(new Db(context).getReadableDatabase(), "pedido"));
        Configuracao configuracao = new Configuracao(context);
        configuracao.load("empresa");
        assertEquals("0", configuracao.empresa_configuracao_inicial);
        Intent reaberta = shadowOf(painel).getNextStartedActivityForResult().intent;
        assertEquals(Selecionar_empresa_activity.class.getName(), reaberta.getComponent().getClassName());
    }

    /**
     * Saves the webservice, company and operator sections, then marks setup as done. The checked
     * exception from setConfigInicial is turned into an AssertionError so that it fails the test.
     */
    private void configurarApp() {
        Configuracao configuracao = new Configuracao(context);
        configuracao.wbs_url = servidor.enderecoWbs(); configuracao.wbs_user = "vendas"; configuracao.wbs_pass = "senha";
        configuracao.empresa_codigo = "1"; configuracao.empresa_nome = "Valvitec Distribuidora";
        configuracao.operador_codigo = "1"; configuracao.operador_nome = "Ana"; configuracao.operador_login = "ana";
        configuracao.operador_senha = "ana123"; configuracao.operador_ativo = "S"; configuracao.operador_prefixo = "1";
        assertTrue(configuracao.save("webservice") && configuracao.save("empresa") && configuracao.save("operador"));
        try {
            configuracao.setConfigInicial(true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The user and password are fixed; only the address varies, so an empty string tests URL
     * validation.
     */
    private static void preencherWebservice(Activity tela, String endereco) {
        ((EditText) tela.findViewById(R.id.wbs_url)).setText(endereco);
        ((EditText) tela.findViewById(R.id.wbs_user)).setText("vendas");
        ((EditText) tela.findViewById(R.id.wbs_pass)).setText("senha");
    }

    private static void pesquisarEmpresa(Activity tela, String endereco, String token) {
        preencherWebservice(tela, endereco);
        ((EditText) tela.findViewById(R.id.empresa_token)).setText(token);
        tela.findViewById(R.id.btn_pesquisar_empresa).performClick();
    }

    /**
     * Each panel button opens a dialog whose view is a single EditText. Idling after OK lets the
     * posted activity start before the caller inspects it.
     */
    private static void responderSenha(Activity painel, int botao, String senha) {
        painel.findViewById(botao).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialogo).getView()).setText(senha);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns "" when no dialog has been shown yet, so the startsWith and contains checks inside
     * esperar never dereference null.
     */
    private static String mensagemDoUltimoDialogo() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        return dialogo == null ? "" : String.valueOf(shadowOf(dialogo).getMessage());
    }

    /**
     * Polls for up to 10 s in 20 ms steps, idling the main looper each pass so results posted by
     * background work are delivered, and fails with "tempo esgotado" after that. An interrupt
     * restores the flag and the loop goes on.
     */
    private static void esperar(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 10000;
        while (!condicao.getAsBoolean()) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < limite);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

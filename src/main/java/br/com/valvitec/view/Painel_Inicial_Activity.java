/*
 * Home panel that shows the current company and operator names and sends each button to a screen
 * behind a password prompt. On first launch, or after the reset menu item wipes stored data, it
 * opens company selection with request code 1042. onActivityResult then either reloads the labels
 * and starts a sync screen, or closes the panel. Operator-gated screens receive the operator and
 * company codes as extras, while the settings screen is gated by a fixed master password and
 * receives an auth_master flag. The destination class is kept in the private_class field between
 * opening a password dialog and its Ok click.
 */
package br.com.valvitec.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valvitec.R;
import br.com.valvitec.controller.Configuracao;
import br.com.valvitec.controller.Pedido;
import br.com.valvitec.util.Tools;
import br.com.valvitec.view.Pedidos.Pedidos_activity;
import br.com.valvitec.view.clientes.Clientes_activity;
import br.com.valvitec.view.configuracoes.Configuracoes_activity;
import br.com.valvitec.view.configuracoes.Selecionar_empresa_activity;
import br.com.valvitec.view.sincronismo.Sincronismo_activity;

public class Painel_Inicial_Activity extends AppCompatActivity {

    Button
        btn_pedidos,
        btn_clientes,
        btn_sincronizar_dados,
        btn_configuracoes;
    TextView
        lbl_empresa_nome1,
        lbl_operador_nome1;
    Configuracao config;

    /**
     * Compared in checkAuthMaster against the lowercased typed text, so the capitalisation the
     * user types does not matter.
     */
    private String master_pass = "#pedidosmaster@info";
    /**
     * Last text typed in the master prompt, lowercased; only checkAuthMaster's Ok handler writes
     * it, since checkAuthOperador uses a local of the same name.
     */
    private String input_pass = "";
    /**
     * Destination chosen by the last auth call; both auth methods overwrite it and the Ok handlers
     * read it when clicked, not when the dialog is built.
     */
    private Class<?> private_class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_painel_inicial);
        // The cor_padrao string resource must be a colour Color.parseColor accepts, such as
        // #RRGGBB, or this line throws.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(this.getResources().getString(R.string.cor_padrao))));
        getSupportActionBar().setLogo(R.drawable.logo_action_bar);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btn_pedidos = findViewById(R.id.btn_pedidos);
        btn_sincronizar_dados = findViewById(R.id.btn_sincronizar_dados);
        btn_configuracoes = findViewById(R.id.btn_configuracoes);
        lbl_empresa_nome1 = findViewById(R.id.lbl_empresa_nome1);
        lbl_operador_nome1 = findViewById(R.id.lbl_operador_nome1);
        Tools.getDeviceInfos(Painel_Inicial_Activity.this);
        config = new Configuracao(Painel_Inicial_Activity.this);
        config.load("empresa");
        // Unless the initial-setup flag reads "1", company selection opens with request code 1042,
        // the same code the reset menu uses, so both paths end in onActivityResult.
        if (!(config.empresa_configuracao_inicial.equals("1"))) {
            startActivityForResult(new Intent(this, Selecionar_empresa_activity.class), 1042);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.painel__inicial_, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The reset item only opens a confirmation dialog and the wipe runs in its SIM handler;
        // super is still called for every item, including this one.
        if (id == R.id.menu_item_reconfig) {
            AlertDialog.Builder dialogAlert = new AlertDialog.Builder(Painel_Inicial_Activity.this);
            dialogAlert.setMessage ("Isso irá Apagar TODAS Informações Armazenadas no APP, Inclusive os Pedidos! Confirma a Operação!")
                .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Order matters: orders are cleared and the setup flag is turned off
                            // before company selection reopens, so backing out of that screen
                            // reaches onActivityResult's finish branch with the data already
                            // wiped.
                            Pedido pedido = new Pedido(Painel_Inicial_Activity.this);
                            pedido.clearAll();
                            Configuracao config = new Configuracao(Painel_Inicial_Activity.this);
                            config.setConfigInicial(false);
                            startActivityForResult(new Intent(Painel_Inicial_Activity.this, Selecionar_empresa_activity.class), 1042);
                        } catch (Exception e) {
                            // An exception from any step is shown as a message, and company
                            // selection is not reopened if the failure came before that call.
                            Tools.showMessage(Painel_Inicial_Activity.this, "Oops", e.getMessage(), null, null, null);
                        }
                    }
                })
                .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create()
                .show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler taking a View, unlike Activity.startActivity(Intent). It picks the gate by
     * view id: orders, clients and sync need the operator password, settings needs the master
     * password, and any other id does nothing.
     */
    public void startActivity(View view) {

        switch (view.getId()) {
            case R.id.btn_pedidos:
                checkAuthOperador(Pedidos_activity.class);
                break;
            case R.id.btn_clientes:
                checkAuthOperador(Clientes_activity.class);
                break;
            case R.id.btn_configuracoes:
                checkAuthMaster(Configuracoes_activity.class);
                break;
            case R.id.btn_sincronizar_dados:
                checkAuthOperador(Sincronismo_activity.class);
                break;
        }
    }

    private void checkAuthMaster(Class<?> classAuth) {
        // Stored in the field rather than passed on, because the Ok handler reads private_class
        // only when it is clicked.
        this.private_class = classAuth;
        // Cria alert dialog para pedir a senha de acesso restrito
        AlertDialog.Builder builder = new AlertDialog.Builder(Painel_Inicial_Activity.this);
        builder.setTitle("Senha de Acesso Restrito:");
        final EditText input = new EditText(Painel_Inicial_Activity.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Painel_Inicial_Activity.this.input_pass = input.getText().toString().toLowerCase();
                // Accepts the master_pass field or a second fixed literal; the input was
                // lowercased first, so typing either in capitals also matches.
                if (Painel_Inicial_Activity.this.input_pass.equals(Painel_Inicial_Activity.this.master_pass) || Painel_Inicial_Activity.this.input_pass.equals("masterinfo")) {
                    Intent intent_destino = new Intent(Painel_Inicial_Activity.this, Painel_Inicial_Activity.this.private_class);
                    Bundle b_master = new Bundle();
                    // auth_master is the only extra on this path; no operator or company codes are
                    // sent, unlike the operator gate.
                    b_master.putBoolean("auth_master", true);
                    intent_destino.putExtras(b_master);
                    Painel_Inicial_Activity.this.startActivity(intent_destino);
                } else {
                    Tools.showMessage(Painel_Inicial_Activity.this, Painel_Inicial_Activity.this.getResources().getString(R.string.dialog_title_access_deny)
                        , Painel_Inicial_Activity.this.getResources().getString(R.string.dialog_msg_incorrect_master_pass), null, null, null);
                }
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void checkAuthOperador(Class<?> classAuth) {
        this.private_class = classAuth;
        // final because the Ok listener below reads its operator fields after this method has
        // returned.
        final Configuracao configuracao = new Configuracao(this);
        // load returns false when the operator section cannot be read, which is reported as a file
        // error; otherwise the code, name, password and company code must all pass Tools.isNull
        // before a prompt is shown.
        if (!configuracao.load("operador")) {
            Tools.showMessage(Painel_Inicial_Activity.this, "Erro", getString(R.string.dialog_msg_error_open_file_configs), null, null, "error");
        } else if (Tools.isNull(configuracao.operador_codigo) || Tools.isNull(configuracao.operador_nome) || Tools.isNull(configuracao.operador_senha)  || Tools.isNull(configuracao.empresa_codigo)) {
            // Se operador não estiver definido retorna
            Tools.showMessage(Painel_Inicial_Activity.this, "Erro", getString(R.string.dialog_error_operador_nao_definido), null, null, "error");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Painel_Inicial_Activity.this);
            builder.setTitle("Senha de Acesso de " + configuracao.operador_nome + ":");
            final EditText input = new EditText(Painel_Inicial_Activity.this);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            builder.setView(input);
            // There is no Cancel button here, unlike the master prompt, so the dialog closes only
            // through Ok or by being dismissed.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String input_pass = input.getText().toString().toLowerCase();
                    // The typed text is lowercased, so the stored operator password is matched
                    // case-insensitively too.
                    if (input_pass.equalsIgnoreCase(configuracao.operador_senha)) {
                        Intent intent_destino  = new Intent(Painel_Inicial_Activity.this, private_class);
                        Bundle bundle = new Bundle();
                        // The destination gets operador_auth plus the operator and company codes
                        // loaded above, the same extras onActivityResult sends to the sync screen.
                        bundle.putBoolean("operador_auth", true);
                        bundle.putString("operador_codigo", configuracao.operador_codigo);
                        bundle.putString("empresa_codigo", configuracao.empresa_codigo);
                        intent_destino.putExtras(bundle);
                        startActivity(intent_destino);
                    } else {
                        Tools.showMessage(Painel_Inicial_Activity.this, getResources().getString(R.string.dialog_incorrect_password)
                            , getResources().getString(R.string.dialog_msg_incorrect_master_pass), null, null, null);
                    }
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 1042, company selection from onCreate or from the reset menu, is handled;
        // other codes are ignored.
        if (requestCode == 1042) {
            if ( resultCode == RESULT_OK) {
                // Recarrega Labels de Empresa e Operador
                config = new Configuracao(Painel_Inicial_Activity.this);
                // Both sections load into one Configuracao, so after the second load it holds the
                // company and operator fields that the labels and extras below need.
                config.load("empresa");
                lbl_empresa_nome1.setText(config.empresa_nome.toUpperCase());
                config.load("operador");
                lbl_operador_nome1.setText(config.operador_nome.toUpperCase());
                // Dispara Sincronismo Completo.
                Intent i = new Intent(Painel_Inicial_Activity.this, Sincronismo_activity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("operador_auth", true);
                bundle.putString("operador_codigo", config.operador_codigo);
                bundle.putString("empresa_codigo", config.empresa_codigo);
                // auto_iniciar is added to the usual operator extras, and operador_auth is granted
                // without the password prompt that checkAuthOperador shows.
                bundle.putBoolean("auto_iniciar", true);
                i.putExtras(bundle);
                startActivity(i);
            } else {
                // Any result other than RESULT_OK, including backing out of company selection,
                // closes the panel.
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so names changed in other screens show on return; a null
        // operator name is shown as dashes, while the company name is upper-cased directly.
        config = new Configuracao(Painel_Inicial_Activity.this);
        config.load("empresa");
        lbl_empresa_nome1.setText(config.empresa_nome.toUpperCase());
        config.load("operador");
        lbl_operador_nome1.setText(Tools.isNull(config.operador_nome) ? "------" : config.operador_nome.toUpperCase());
    }
}

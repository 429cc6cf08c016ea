/*
 * Runs the company step of the first setup. onCreate prefills the stored webservice settings and
 * hands the company label and a hidden confirm button to an Empresa object. pesquisarEmpresa
 * stores the typed settings and then searches the token. confirmarEmpresa copies the company found
 * into Configuracao, saves it and opens the operator screen. Calls must come in that order,
 * because confirmarEmpresa reads whatever empresa holds. A RESULT_OK from the operator screen is
 * passed up and this screen closes.
 */
package br.com.valvitec.view.configuracoes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valvitec.R;
import br.com.valvitec.controller.Configuracao;
import br.com.valvitec.controller.Empresa;
import br.com.valvitec.util.Tools;

/**
 * Primeira tela da configuracao inicial: endereco, usuario e senha do webservice e o token da
 * empresa; confirmada a empresa, abre a selecao do operador e devolve RESULT_OK ao painel.
 */
public class Selecionar_empresa_activity extends AppCompatActivity {

    /**
     * Request code for the operator screen; onActivityResult reacts only to this code.
     */
    private static final int SELECIONAR_OPERADOR = 1043;

    private EditText wbs_url, wbs_user, wbs_pass, empresa_token;
    private TextView lbl_empresa_nome;
    private Button btn_confirmar_empresa;
    private Configuracao configuracao;
    private Empresa empresa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao_selecionar_empresa_activity);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.cor_padrao))));
        getSupportActionBar().setLogo(R.drawable.logo_action_bar);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        wbs_url = findViewById(R.id.wbs_url);
        wbs_user = findViewById(R.id.wbs_user);
        wbs_pass = findViewById(R.id.wbs_pass);
        empresa_token = findViewById(R.id.empresa_token);
        lbl_empresa_nome = findViewById(R.id.lbl_empresa_nome);
        btn_confirmar_empresa = findViewById(R.id.btn_confirmar_empresa);
        // The button starts hidden, and nothing in this class shows it again; confirmarEmpresa
        // depends on a search having filled empresa first.
        btn_confirmar_empresa.setVisibility(View.INVISIBLE);

        configuracao = new Configuracao(this);
        // Prefills from an earlier saved "webservice" record, so a returning user only has to type
        // the token.
        if (configuracao.load("webservice")) {
            wbs_url.setText(configuracao.wbs_url);
            wbs_user.setText(configuracao.wbs_user);
            wbs_pass.setText(configuracao.wbs_pass);
        }
        empresa = new Empresa(this);
        // empresa receives the label and the confirm button; no other code in this class writes
        // the label or changes the button's visibility.
        empresa.lbl_empresa_nome = lbl_empresa_nome;
        empresa.button_to_enable = btn_confirmar_empresa;
    }

    /**
     * The typed settings are saved before the token search, and a failed save skips the search, so
     * the search never runs on settings that could not be stored.
     */
    public void pesquisarEmpresa(View view) {
        configuracao.wbs_url = wbs_url.getText().toString().trim();
        configuracao.wbs_user = wbs_user.getText().toString().trim();
        configuracao.wbs_pass = wbs_pass.getText().toString().trim();
        if (!configuracao.save("webservice")) {
            Tools.showMessage(this, "Erro", configuracao.error, null, null, "error");
        } else {
            empresa.searchByTokenOnWbs(empresa_token.getText().toString().trim());
        }
    }

    /**
     * Copies the company's code and name and three of its flags into configuracao, then saves them
     * under two keys.
     */
    public void confirmarEmpresa(View view) {
        configuracao.empresa_codigo = empresa.codigo;
        configuracao.empresa_nome = empresa.nome;
        configuracao.empresa_alterar_valor_unitario = empresa.alterar_valor_unitario;
        configuracao.empresa_sincronismo_automatico = empresa.sincronismo_automatico;
        configuracao.permiteItemEstoqueNegativo = empresa.permiteItemEstoqueNegativo;
        // The || short-circuits: if "empresa" fails, "parametros" is not attempted, and the error
        // from the first save is shown.
        if (!configuracao.save("empresa") || !configuracao.save("parametros")) {
            Tools.showMessage(this, "Erro", configuracao.error, null, null, "error");
        } else {
            // The request code lets onActivityResult recognize the operator screen's reply.
            startActivityForResult(new Intent(this, Selecionar_operador_activity.class), SELECIONAR_OPERADOR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out, leaves this screen open so another
        // company can be tried.
        if (requestCode == SELECIONAR_OPERADOR && resultCode == RESULT_OK) {
            // RESULT_OK is passed on to the screen that opened this one before closing.
            setResult(RESULT_OK);
            finish();
        }
    }
}

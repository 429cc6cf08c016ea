/*
 * Edits the stored webservice address, user and password, for a caller that passed the auth_master
 * extra. onCreate fills the three fields from the "webservice" record when one loads.
 * salvarConfiguracoes first writes the trimmed values back, and only after that succeeds does it
 * build a Webservice call with those same values and the same Configuracao object, so the request
 * never uses settings that were not stored.
 */
package br.com.valvitec.view.configuracoes;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valvitec.R;
import br.com.valvitec.controller.Configuracao;
import br.com.valvitec.util.Tools;
import br.com.valvitec.util.Webservice;

/**
 * Configuracoes do webservice (exige auth_master): salvar valida os dados e registra o aparelho;
 * o retorno e gravado por Configuracao.wbsCallCompleted (flag "webservice").
 */
public class Configuracoes_activity extends AppCompatActivity {

    private EditText wbs_url, wbs_user, wbs_pass;
    private Configuracao configuracao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracoes_activity);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.cor_padrao))));
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The extra defaults to false, so an intent that never set auth_master is turned away with
        // the access-denied message.
        if (!getIntent().getBooleanExtra("auth_master", false)) {
            Tools.showMessage(this, getString(R.string.dialog_title_access_deny), getString(R.string.dialog_msg_master_pass_required), null, null, "error");
            finish();
        }

        wbs_url = findViewById(R.id.wbs_url);
        wbs_user = findViewById(R.id.wbs_user);
        wbs_pass = findViewById(R.id.wbs_pass);

        configuracao = new Configuracao(this);
        // When load returns false, the fields keep what the layout defines.
        if (configuracao.load("webservice")) {
            wbs_url.setText(configuracao.wbs_url);
            wbs_user.setText(configuracao.wbs_user);
            wbs_pass.setText(configuracao.wbs_pass);
        }
    }

    /**
     * Button handler. Leading and trailing spaces are dropped, so " usuario " is stored and sent
     * as "usuario".
     */
    public void salvarConfiguracoes(View view) {
        configuracao.wbs_url = wbs_url.getText().toString().trim();
        configuracao.wbs_user = wbs_user.getText().toString().trim();
        configuracao.wbs_pass = wbs_pass.getText().toString().trim();
        // A failed save shows configuracao.error and returns before any network call is built.
        if (!configuracao.save("webservice")) {
            Tools.showMessage(this, "Erro", configuracao.error, null, null, "error");
            return;
        }
        Webservice wbs = new Webservice(configuracao.wbs_url, configuracao.wbs_user, configuracao.wbs_pass, this, configuracao);
        wbs.setMethod("registerDevice");
        // The device information goes as one JSON string in the device_infos parameter of
        // registerDevice.
        wbs.putParam("device_infos", Tools.getDeviceInfosAsJSON(this).toString());
        wbs.execute("webservice");
    }
}

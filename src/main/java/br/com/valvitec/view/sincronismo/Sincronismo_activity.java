/*
 * Runs a data synchronisation through the Sincronismo task after checking an operator
 * authorisation flag in the intent extras. onCreate rejects launches without the flag, binds the
 * log, progress bar, button and last-sync label, shows the stored last sync date, takes one GPS
 * reading and, when "auto_iniciar" is set, starts a sync at once. sincronizar starts the same task
 * from the button. Both give the task these views and the coordinates read in onCreate, so the
 * task reports its progress through them. The menu closes the screen or opens the database viewer.
 */
package br.com.valvitec.view.sincronismo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valvitec.R;
import br.com.valvitec.controller.Configuracao;
import br.com.valvitec.controller.Sincronismo;
import br.com.valvitec.util.GPSTracker;
import br.com.valvitec.util.Tools;
import br.com.valvitec.view.AndroidDatabaseManager;

public class Sincronismo_activity extends AppCompatActivity {
    private Button btn_sincronizar;

    private CheckBox sinc_pedidos;

    private ProgressBar pb_log;
    private EditText txt_log;
    private TextView lbl_ultima_sincronizacao;

    /**
     * Set only when the operator is authorised; in this file only sincronizarPedidos reads
     * empresa_codigo.
     */
    private String empresa_codigo = null, operador_codigo = null;
    private Configuracao configuracao = new Configuracao(this);

    /**
     * Taken once in onCreate; every sync started later from this screen gets these values, not a
     * new reading.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sincronismo_activity);

        //TOP-BAR ...
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.cor_padrao))));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        Bundle b = getIntent().getExtras();

        // Missing "operador_auth" reads as false, so the screen closes and onCreate stops here.
        if(!b.getBoolean("operador_auth")){
            Tools.showMessage(this, this.getResources().getString(R.string.dialog_incorrect_password), this.getResources().getString(R.string.dialog_msg_master_pass_required), null, null, "error");
            finish();
            return;
        } else {
            empresa_codigo = b.getString("empresa_codigo");
            operador_codigo = b.getString("operador_codigo");
        }

        lbl_ultima_sincronizacao = findViewById(R.id.lbl_ultima_sincronizacao);
        txt_log = findViewById(R.id.txt_log);
        btn_sincronizar = findViewById(R.id.btn_sincronizar);
        sinc_pedidos = findViewById(R.id.sinc_pedidos);
        // Ticked by default, so an automatic start in onCreate always builds Sincronismo with
        // true.
        sinc_pedidos.setChecked(true);

        pb_log = findViewById(R.id.pb_log);

        // Must run after the label is bound, since it writes to it.
        getDataUltimoSincronismo();

        GPSTracker gps = new GPSTracker(Sincronismo_activity.this);
        latitude = gps.getLatitude();
        longitude = gps.getLongitude();

        try {
            if(b.getBoolean("auto_iniciar")){
                // Same setup as sincronizar; any exception while starting is caught and ignored,
                // leaving the screen open.
                Sincronismo sincronismo = new Sincronismo(Sincronismo_activity.this, sinc_pedidos.isChecked());
                sincronismo.log = txt_log;
                sincronismo.button_to_disable = btn_sincronizar;
                sincronismo.pb_log = pb_log;
                sincronismo.lbl_ultima_sincronizacao = lbl_ultima_sincronizacao;
                sincronismo.latitude = this.latitude;
                sincronismo.longitude = this.longitude;
                sincronismo.execute("");

                Tools.showMessage(Sincronismo_activity.this, "", "Realizando o Sincronismo Inicial... Aguarde o Término do Processo!", null, null, "info");
            }

        } catch (Exception ex){ }
	}

    public void getDataUltimoSincronismo(){
        // Fills configuracao.sincronismo_ultima_data; when Tools.isNull holds for it the label
        // shows "------", otherwise the date in upper case.
        configuracao.load("sincronismo");

        if(Tools.isNull(this.configuracao.sincronismo_ultima_data)){
            this.lbl_ultima_sincronizacao.setText("------");
        } else {
            this.lbl_ultima_sincronizacao.setText(this.configuracao.sincronismo_ultima_data.toUpperCase());
        }
    }

    public void sincronizar(View v) {
        // A new task is built on each press and reads the checkbox at that moment, so the user's
        // current choice applies.
        Sincronismo sincronismo = new Sincronismo(Sincronismo_activity.this, sinc_pedidos.isChecked());

        sincronismo.log = txt_log;
        sincronismo.button_to_disable = btn_sincronizar;
        sincronismo.pb_log = pb_log;
        sincronismo.lbl_ultima_sincronizacao = lbl_ultima_sincronizacao;
        sincronismo.latitude = this.latitude;
        sincronismo.longitude = this.longitude;
        sincronismo.execute("");
    }

    public void sincronizarPedidos(){
        // Shows a success message that includes the company code.
        Tools.showMessage(this, "Agora", "peDIDOS..."+this.empresa_codigo, null, null, "success");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sincronismo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_back1) {
            // Closes without setting a result.
            finish();
            return true;
        }

        if(id == R.id.action_database){
            // Opens the database viewer and then falls through to super instead of returning true.
            Intent dbmanager = new Intent(this,AndroidDatabaseManager.class);
            startActivity(dbmanager);
        }

        return super.onOptionsItemSelected(item);
    }
}

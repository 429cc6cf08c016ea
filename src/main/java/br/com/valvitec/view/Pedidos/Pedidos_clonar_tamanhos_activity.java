/*
 * Lets the user pick one size and returns its code to the caller. Sizes come from
 * Tamanho.search(), and each becomes a radio button whose view id is the size's codigo, so the
 * group's checked id is that code. selecionarTamanho sends it back as the string extra "tamanho"
 * with RESULT_OK.
 */
package br.com.valvitec.view.Pedidos;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valvitec.R;
import br.com.valvitec.controller.Tamanho;

import java.util.List;

public class Pedidos_clonar_tamanhos_activity extends AppCompatActivity {

    private RadioGroup rg_tamanhos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos_clonar_tamanhos_activity);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(this.getResources().getString(R.string.cor_padrao))));

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        rg_tamanhos = findViewById(R.id.rg_tamanhos);
        tamanhosRadioButtons();
    }

    private void tamanhosRadioButtons() {
        Tamanho tamanho = new Tamanho(Pedidos_clonar_tamanhos_activity.this);
        List<Tamanho> tamanhos = tamanho.search();
        if (tamanhos.size() > 0) {
            // Only the first button is pre-checked, so a selection exists whenever at least one
            // size was found.
            boolean checked = true;
            for (Tamanho tam : tamanhos) {
                RadioButton rdb = new RadioButton(Pedidos_clonar_tamanhos_activity.this);
                rdb.setText(tam.nome);
                // Using codigo as the view id lets getCheckedRadioButtonId return the size code
                // directly.
                rdb.setId(tam.codigo);
                rdb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                rdb.setTypeface(null, Typeface.BOLD);
                if (checked) {
                    rdb.setChecked(true);
                    checked = false;
                }
                rg_tamanhos.addView(rdb);
            }
        }

    }

    public void selecionarTamanho(View view) {
        // With no sizes nothing is checked and this is -1, so the caller receives "-1"; a checked
        // size with codigo 7 returns "7".
        int codigo_tamanho = rg_tamanhos.getCheckedRadioButtonId();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("tamanho", codigo_tamanho + "");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}

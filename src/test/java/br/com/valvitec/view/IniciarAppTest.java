/*
 * Launches the first activity under Robolectric and takes the intent it started for a result. It
 * asserts that this intent targets the company selection screen and opens that screen with the
 * same intent. It then walks the view tree and prints one line for each visible text view, giving
 * a text dump of what a fresh install shows next.
 */
package br.com.valvitec.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.valvitec.view.configuracoes.Selecionar_empresa_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Inicia o app como ele roda aqui (Robolectric como host Android): abre o launcher e imprime o que
 * a tela seguinte mostra. Numa instalacao nova, e a selecao de empresa. Comando no README.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarAppTest {

    @Test
    public void instalacaoNovaAbreSelecaoDeEmpresa() {
        Activity painel = Robolectric.buildActivity(Painel_Inicial_Activity.class).setup().get();
        // The launcher started this intent on its own during setup, with no user action.
        Intent proxima = shadowOf(painel).getNextStartedActivityForResult().intent;
        assertEquals(Selecionar_empresa_activity.class.getName(), proxima.getComponent().getClassName());

        // Passing the launcher's own intent gives the screen exactly the extras it would receive
        // in the app.
        Activity tela = Robolectric.buildActivity(Selecionar_empresa_activity.class, proxima).setup().get();
        StringBuilder texto = new StringBuilder("== " + tela.getClass().getSimpleName() + " ==\n");
        imprimir(tela.getWindow().getDecorView(), texto);
        System.out.println(texto);
    }

    private static void imprimir(View view, StringBuilder texto) {
        // Hidden views and everything under them are skipped, so btn_confirmar_empresa, made
        // INVISIBLE in the screen's onCreate, is not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextView subclasses, so both print. An empty field prints its
        // hint in brackets, as in "EditText: [hint]".
        if (view instanceof TextView) {
            TextView campo = (TextView) view;
            texto.append(view.getClass().getSimpleName()).append(": ")
                 .append(campo.getText().length() > 0 ? campo.getText() : "[" + campo.getHint() + "]").append('\n');
        }
        // Depth-first, with children in index order, so the lines follow layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) imprimir(((ViewGroup) view).getChildAt(i), texto);
        }
    }
}

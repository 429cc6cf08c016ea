package br.com.valvitec.view.produtos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valvitec.R;
import br.com.valvitec.controller.Configuracao;
import br.com.valvitec.controller.Produto;
import br.com.valvitec.controller.ProdutoTamanho;
import br.com.valvitec.controller.Unidade;
import br.com.valvitec.util.Tools;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen that collects quantity, size, price and note for one order item and returns them to the
 * caller as result extras.
 */
public class Produto_add_pedido_activity extends AppCompatActivity {

    private Produto produto = new Produto(this);
    private ProdutoTamanho protam = new ProdutoTamanho(this);
    private Unidade unidade = new Unidade(this);
    private Configuracao configuracao;

    private RadioGroup rg_valores;

    private Map<Integer, Double> valores_unitarios_map = new HashMap<>();

    private int produto_codigo = 0;
    private String unidade_produto_nome;

    private float produto_quantidade = 1;
    private int tamanho_codigo = 0;

    private Double valor_unitario = 0.0,
            valor_total = 0.0;

    private DecimalFormat formato_valor = new DecimalFormat("##.00");
    private boolean podeAlterarValorUnitario = true;

    private EditText txt_item_observacao,
            txt_item_valor_total,
            txt_item_valor_unitario;

    private TextView txt_produto_nome,
            txt_quantidade_produto;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.produto_add_pedido_activity);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.cor_padrao))));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        // Bundle com os extras recebidos
        Bundle b = getIntent().getExtras();
        // On failure finish() is only scheduled, so the rest of onCreate still runs with the
        // unloaded product.
        if (Tools.isNull(b.getString("produto_codigo")) || !produto.load(0, b.getString("produto_codigo"))) {
            Tools.showMessage(this, "Erro", getString(R.string.produto_not_found), null, null, "error");

            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
        produto_codigo = produto.codigo;

        txt_produto_nome = findViewById(R.id.txt_produto_nome);
        txt_quantidade_produto = findViewById(R.id.txt_quantidade_produto);
        rg_valores = findViewById(R.id.rg_valores);

        unidade_produto_nome = unidade.nomeByCodigo(String.valueOf(produto.unidade));

        txt_produto_nome.setText(produto.nome);
        txt_quantidade_produto.setText(String.valueOf(produto_quantidade) + " " + unidade_produto_nome);

        txt_item_observacao = findViewById(R.id.txt_item_observacao);
        txt_item_valor_total = findViewById(R.id.txt_item_valor_total);
        txt_item_valor_unitario = findViewById(R.id.txt_item_valor_unitario);

        // Preenche o RadioGroup com os Valores
        tamanhosValoresRadioButtons();

        // RadioButton ids are the size codes, so checkedId is used directly as the key into the
        // price map.
        rg_valores.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                tamanho_codigo = checkedId;
                valor_unitario = valores_unitarios_map.get(tamanho_codigo);
                // The total is recomputed from this text, not from valor_unitario, so the text
                // must be set before atualizarValorTotalItem.
                txt_item_valor_unitario.setText("" + formato_valor.format(valor_unitario) );
                atualizarValorTotalItem();
            }
        });

        configuracao = new Configuracao(this);
        configuracao.load("empresa");
        // Only the value "1" enables editing; any other value locks both price fields.
        podeAlterarValorUnitario = configuracao.empresa_alterar_valor_unitario.equals("1") ? true : false;
        // Se o Valor Unitário pode ser alterado, atualiza o Valor Total a cada alteração;
        // senão, bloqueia a edição dos campos de valor
        if (podeAlterarValorUnitario) {
            txt_item_valor_unitario.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    atualizarValorTotalItem();
                }
            });
        }else{
            // A null key listener keeps the fields visible and selectable but not editable by the
            // keyboard.
            txt_item_valor_unitario.setKeyListener(null);
            txt_item_valor_total.setKeyListener(null);
        }
    }


    /**
     * Minus never goes below 1. Plus from a typed fraction below 1, such as 0.5, jumps to 1 rather
     * than 1.5. The preset buttons set fixed quantities of 5, 10 and 15.
     */
    public void changeQuantidade(View v) {
        switch (v.getId()) {
            case R.id.btn_quantidade_minus:
                if (produto_quantidade > 1)
                    produto_quantidade = produto_quantidade - 1;
                break;
            case R.id.btn_quantidade_plus:
                if (produto_quantidade < 1)
                    produto_quantidade = 1;
                else
                    produto_quantidade = produto_quantidade + 1;
                break;
            case R.id.btn_quantidade_1_2:
                produto_quantidade = 5;
                break;
            case R.id.btn_quantidade_1_3:
                produto_quantidade = 10;
                break;
            case R.id.btn_quantidade_1_4:
                produto_quantidade = 15;
                break;
        }

        txt_quantidade_produto.setText(String.valueOf(produto_quantidade)
                + " " + unidade_produto_nome);
        atualizarValorTotalItem();
    }

    public void digitarQuantidade(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_pedido_item_quantidade));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        builder.setView(input);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input_quantidade = input.getText().toString();

                try {
                    float quantidade_digitada = Float.parseFloat(input_quantidade);
                    // Zero and negative values are rejected; text that does not parse as a float
                    // is caught below.
                    if (quantidade_digitada <= 0) {
                        Tools.showMessage(Produto_add_pedido_activity.this, "Erro", "Quantidade Inválida", null, null, "error");
                    }else{
                        // Novo Valor Digitado
                        produto_quantidade = quantidade_digitada;

                        txt_quantidade_produto.setText(String.valueOf(produto_quantidade)
                                + " " + unidade_produto_nome);
                        atualizarValorTotalItem();
                    }
                }catch(Exception e){
                    Tools.showMessage(Produto_add_pedido_activity.this, "Erro", getString(R.string.dialog_msg_pedido_error_quantidade), null, null, "error");
                }
            }

        });

        builder.show();
    }


    /**
     * Adiciona Radiobuttons
     */
    private void tamanhosValoresRadioButtons() {
        // The first size becomes the default selection and price; with no sizes, tamanho_codigo
        // stays 0 and lancarItem reports the missing size.
        List<ProdutoTamanho> protams = protam.searchByProduto(produto.codigo);
        if (protams.size() > 0) {
            boolean first = true;
            for (ProdutoTamanho protam : protams) {
                RadioButton rdb = new RadioButton(this); // dynamically creating RadioButton and adding to RadioGroup.
                rdb.setText(protam.tamanho_nome + " / "
                                + NumberFormat.getCurrencyInstance().format(protam.valor_venda));
                // The size code doubles as the view id, so it must be unique among the sizes of
                // this product.
                rdb.setId(protam.tamanho);
                rdb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22); // 22sp
                rdb.setTypeface(null, Typeface.BOLD);

                if(first) {
                    rdb.setChecked(true);
                    tamanho_codigo = protam.tamanho;
                    valor_unitario = protam.valor_venda;
                    first = false;
                    txt_item_valor_unitario.setText("" + formato_valor.format(valor_unitario) );
                }

                rg_valores.addView(rdb);

                // Filled for every size so the change listener can look up the price of any
                // checked button.
                valores_unitarios_map.put(protam.tamanho, protam.valor_venda);
            }
        }
        atualizarValorTotalItem();
    }

    /**
     * The price is read back from the text field because the user may have edited it, and the
     * comma is turned into a dot because the formatter may use a comma as decimal separator.
     * Example: "12,50" with quantity 3 gives 12.50 × 3 = 37.50. Text that does not parse gives a
     * price of 0.
     */
    private void atualizarValorTotalItem(){
        try{
            valor_unitario = Double.parseDouble(txt_item_valor_unitario.getText().toString().replace(",", "."));
        }catch(Exception e){
            valor_unitario = 0.0;
        }

        valor_total = valor_unitario * produto_quantidade;

        // The "##.00" pattern drops the leading zero, so totals below 1 and zero would show as
        // ".50" or ".00"; zero and negative totals show "0.00" instead.
        if (valor_total <= 0)
            txt_item_valor_total.setText("0.00");
        else
            txt_item_valor_total.setText("" + formato_valor.format(valor_total) );
    }

    /**
     * Collects all validation messages first and shows them together; nothing is returned unless
     * every check passes.
     */
    public void lancarItem(View v) {

        boolean erro = false;
        String erros = "";

        if (produto_codigo <= 0) {
            erro = true;
            erros += getString(R.string.pedido_add_item_erro_produto);
        }

        if (produto_quantidade <= 0) {
            erro = true;
            erros += getString(R.string.pedido_add_item_erro_quantidade);
        }

        if (tamanho_codigo <= 0) {
            erro = true;
            erros += getString(R.string.pedido_add_item_erro_tamanho);
        }

        // Checks the price last parsed from the text field, not necessarily the price of the
        // checked size.
        if (valor_unitario <= 0) {
            erro = true;
            erros += getString(R.string.pedido_add_item_erro_valor_unitario);
        }

        Double valor_final = 0.0;
        try {
            valor_final = Double.parseDouble(txt_item_valor_total.getText().toString().replace(",", "."));
        }catch(Exception e){
            erro = true;
            erros += "Valor do Item Inválido! Verifique!";
        }

        if (erro) {
            Tools.showMessage(this, "Erro", erros, null, null, "error");
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("produto_codigo", produto_codigo);
            returnIntent.putExtra("produto_quantidade", produto_quantidade);
            // The unit price is derived from the total shown, so an edited total is carried into
            // it. Example: total 37.50 with quantity 3 returns 12.50.
            returnIntent.putExtra("valor_unitario", valor_final / produto_quantidade);
            returnIntent.putExtra("tamanho_codigo", tamanho_codigo);
            returnIntent.putExtra("valor_total", valor_final);
            returnIntent.putExtra("observacao", txt_item_observacao.getText().toString());
            setResult(RESULT_OK, returnIntent);

            finish();
        }
    }

    public void cancelar(View v) {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.padrao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back menu item cancels like the cancel button and returns no item.
        if (item.getItemId() == R.id.action_back) {
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

package br.com.valvitec.view;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valvitec.R;
import br.com.valvitec.util.Db;

import java.util.ArrayList;

/**
 * Navegador do banco de dados local: lista as tabelas e executa a consulta digitada por Db.getData,
 * mostrando as linhas ou a mensagem de erro.
 */
public class AndroidDatabaseManager extends AppCompatActivity {

    private Db db;
    private EditText txt_query;
    private TextView lbl_tabelas, lbl_resultado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_database_manager);
        db = new Db(this);
        txt_query = findViewById(R.id.txt_query);
        lbl_tabelas = findViewById(R.id.lbl_tabelas);
        lbl_resultado = findViewById(R.id.lbl_resultado);
        // Lists the table names when the screen opens.
        lbl_tabelas.setText(exibir(db.getData("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name")));
    }

    public void executarQuery(View view) {
        // The typed text goes to Db.getData as is. Its rows or its error replace the previous
        // result.
        lbl_resultado.setText(exibir(db.getData(txt_query.getText().toString())));
    }

    /** Linhas do primeiro cursor, ou a mensagem do segundo quando nao for "Success". */
    private String exibir(ArrayList<Cursor> cursores) {
        // Relies on getData returning two cursors. Index 1 holds a status text in column 0, and
        // index 0 holds the rows (null when there are none).
        Cursor mensagem = cursores.get(1);
        mensagem.moveToFirst();
        if (!"Success".equals(mensagem.getString(0))) return "Erro: " + mensagem.getString(0);
        Cursor c = cursores.get(0);
        if (c == null) return "Nenhum registro.";
        // The header line is the column names joined by " | ".
        StringBuilder texto = new StringBuilder(String.join(" | ", c.getColumnNames()));
        c.moveToFirst();
        do {
            texto.append('\n');
            // Row values are joined the same way. A null value appears as "null".
            for (int i = 0; i < c.getColumnCount(); i++) texto.append(i > 0 ? " | " : "").append(c.getString(i));
        } while (c.moveToNext());
        c.close();
        return texto.toString();
    }
}

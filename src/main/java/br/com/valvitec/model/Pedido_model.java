/*
 * Reads and writes sales orders in the local SQLite table pedido, and their lines in pedido_item,
 * through the database handle inherited from Db. Both list queries join each order to its client,
 * build a display name and map every row into a Pedido. load reads one order, and add, update and
 * the delete methods change single rows or whole tables. Most methods that return a boolean first
 * clear erro_model and set it to a localized message when the database reports failure, so callers
 * should read erro_model right after a false result. add also leaves the new row id in last_id,
 * and reiniciarNumeracao rebuilds the table from scratch.
 */
package br.com.valvitec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import br.com.valvitec.R;
import br.com.valvitec.controller.Pedido;
import br.com.valvitec.util.Db;

import java.util.ArrayList;
import java.util.List;

public class Pedido_model extends Db {

    /**
     * Only add, update, delete, deleteByCodigo and the two bulk deletes use this constant; the raw
     * SQL strings spell the table name out, so a rename has to touch both.
     */
    private static String TABLE_NAME = "pedido";
    /**
     * Only add writes this field, so it keeps the previous value across every other call.
     */
    public long last_id;
    /**
     * Null means the last call that reset it succeeded; the bulk methods and reiniciarNumeracao
     * never touch it, so it can still hold a message from an earlier call.
     */
    public String erro_model = null;
    /**
     * Kept so that error messages can be resolved from string resources.
     */
    private Context context;

    public Pedido_model(Context c) {
        super(c);
        context = c;
    }

    /**
     * Lists the orders shown as open: situacao A or F, or E with reenviar set to 1, newest date
     * first and then highest codigo. The implicit join on c.codigo = p.cliente drops any order
     * whose cliente has no row in clientes. filtro must not be null, because isEmpty is called on
     * it directly.
     */
    public List<Pedido> search(String filtro) {

        List<Pedido> result = new ArrayList<>();

        this.db = getReadableDatabase();

        String sql = "SELECT p.*, strftime( '%d', p.data) AS data_formatada, c.nome AS cliente_nome, c.fantasia AS cliente_fantasia, c.tipo AS cliente_tipo FROM pedido p, clientes c WHERE c.codigo = p.cliente  AND ( ( p.situacao = 'A' OR p.situacao = 'F' ) OR (p.situacao = 'E' AND p.reenviar = '1' )) ";

        String[] args = null;

        // An empty filtro adds no condition and passes null args, so every order in those
        // situations is returned.
        if (!filtro.isEmpty()) {
            sql += "AND ( c.nome LIKE ? OR c.fantasia LIKE ? OR p.cliente_novo_nome LIKE ?  )";
            // For filtro "ana" each placeholder receives "%ana%", so an order matches when the
            // client name, the client's fantasia or the new-client name contains "ana". A % or _
            // typed by the user acts as a wildcard too.
            String like = "%" + filtro + "%";
            args = new String[]{like, like, like};
        }

        // The base query ends with a space and the filter clause ends with ")", so each added
        // clause joins into valid SQL; keep that spacing when adding conditions.
        sql += "ORDER by p.data DESC, p.codigo DESC ";

        Cursor cursor = this.db.rawQuery(sql, args);

        String cliente_nome = "";

        // On an empty result getCount is 0 and the loop never runs, so the call to moveToFirst
        // needs no check.
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {

            // The display name starts as the client's nome. For tipo 1 a non-empty fantasia is
            // appended on a second line, so nome "X Ltda" with fantasia "X" becomes "X Ltda\nX".
            cliente_nome = cursor.getString(cursor.getColumnIndex("cliente_nome"));

            if (cursor.getInt(cursor.getColumnIndex("cliente_tipo")) == 1) //Se for Pessoa juridica
            {
                // Verifica o nome fantasia para colocar na lista
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("cliente_fantasia")))) {
                    cliente_nome += "\n";
                    cliente_nome += cursor.getString(cursor.getColumnIndex("cliente_fantasia"));
                }

            }


            // An order with cliente code 1 and cliente_novo "S" carries its client's data in its
            // own columns, so the name from clientes is replaced by cliente_novo_nome, and the
            // same fantasia rule applies to the cliente_novo_* columns.
            if (cursor.getInt(cursor.getColumnIndex("cliente")) == 1) {
                if ("S".equals(cursor.getString(cursor.getColumnIndex("cliente_novo")))) {
                    cliente_nome = cursor.getString(cursor.getColumnIndex("cliente_novo_nome"));

                    if (cursor.getInt(cursor.getColumnIndex("cliente_novo_tipo")) == 1) //Se for Pessoa juridica
                    {
                        // Verifica o nome fantasia para colocar na lista
                        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("cliente_novo_fantasia")))) {
                            cliente_nome += "\n";
                            cliente_nome += cursor.getString(cursor.getColumnIndex("cliente_novo_fantasia"));
                        }

                    }
                }

            }

            // The arguments are positional and must follow the order of Pedido's constructor. The
            // raw data value is passed, and so is its dd/mm/yyyy form from dataBr.
            Pedido p = new Pedido(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("codigo")),
                    cursor.getInt(cursor.getColumnIndex("empresa")),
                    cursor.getInt(cursor.getColumnIndex("operador")),
                    cursor.getInt(cursor.getColumnIndex("cliente")),
                    cursor.getString(cursor.getColumnIndex("data")),
                    cursor.getString(cursor.getColumnIndex("hora")),
                    cursor.getDouble(cursor.getColumnIndex("valor")),
                    cursor.getDouble(cursor.getColumnIndex("acrescimo")),
                    cursor.getDouble(cursor.getColumnIndex("desconto")),
                    cursor.getDouble(cursor.getColumnIndex("valor_final")),
                    cursor.getInt(cursor.getColumnIndex("tipo_pagamento")),
                    cursor.getString(cursor.getColumnIndex("observacao")),
                    cursor.getString(cursor.getColumnIndex("situacao")),
                    cursor.getString(cursor.getColumnIndex("sincronizado")),
                    cliente_nome,
                    dataBr(cursor.getString(cursor.getColumnIndex("data"))),
                    cursor.getString(cursor.getColumnIndex("dataVencimento")),
                    cursor.getInt(cursor.getColumnIndex("diasVencimento"))
            );

            // getColumnIndex returns -1 for a column the table lacks, and reading index -1 throws.
            // The empty catch keeps the fields assigned before that point and still adds the order
            // to the list.
            try {

                p.cliente_novo = cursor.getString(cursor.getColumnIndex("cliente_novo"));
                p.cliente_novo_nome = cursor.getString(cursor.getColumnIndex("cliente_novo_nome"));
                p.cliente_novo_cpf = cursor.getString(cursor.getColumnIndex("cliente_novo_cpf"));
                p.cliente_novo_cnpj = cursor.getString(cursor.getColumnIndex("cliente_novo_cnpj"));
                p.cliente_novo_endereco = cursor.getString(cursor.getColumnIndex("cliente_novo_endereco"));
                p.cliente_novo_cidade = cursor.getInt(cursor.getColumnIndex("cliente_novo_cidade"));
                p.cliente_novo_cidade_nome = cursor.getString(cursor.getColumnIndex("cliente_novo_cidade_nome"));
                p.cliente_novo_telefone = cursor.getString(cursor.getColumnIndex("cliente_novo_telefone"));
                p.cliente_novo_celular = cursor.getString(cursor.getColumnIndex("cliente_novo_celular"));
                p.cliente_novo_email = cursor.getString(cursor.getColumnIndex("cliente_novo_email"));

                p.cliente_novo_tipo = cursor.getInt(cursor.getColumnIndex("cliente_novo_tipo"));
                p.cliente_novo_rg = cursor.getString(cursor.getColumnIndex("cliente_novo_rg"));
                p.cliente_novo_ie = cursor.getString(cursor.getColumnIndex("cliente_novo_ie"));
                p.cliente_novo_im = cursor.getString(cursor.getColumnIndex("cliente_novo_im"));
                p.cliente_novo_complemento = cursor.getString(cursor.getColumnIndex("cliente_novo_complemento"));
                p.cliente_novo_bairro = cursor.getString(cursor.getColumnIndex("cliente_novo_bairro"));
                p.cliente_novo_cep = cursor.getString(cursor.getColumnIndex("cliente_novo_cep"));
                p.cliente_novo_obs = cursor.getString(cursor.getColumnIndex("cliente_novo_obs"));

                p.cliente_novo_fantasia = cursor.getString(cursor.getColumnIndex("cliente_novo_fantasia"));
                p.reenviar = cursor.getString(cursor.getColumnIndex("reenviar"));
            } catch (Exception e) {

            }

            // The order is added after the try block, so a row with missing cliente_novo columns
            // is still listed.
            result.add(p);

            Log.e("IT", "Data Formatada: " + dataBr(cursor.getString(cursor.getColumnIndex("data"))));
            cursor.moveToNext();
        }
        // The cursor is closed only after the loop ends, so an exception thrown earlier in the
        // loop leaves it open.
        cursor.close();

        return result;

    }

    /**
     * Same mapping and display-name rules as search, but it returns every order except those still
     * in situacao I, whatever their reenviar value.
     */
    public List<Pedido> searchEnviados(String filtro) {

        List<Pedido> result = new ArrayList<>();

        this.db = getReadableDatabase();

        String sql = "SELECT p.*, strftime( '%d/%m/%Y', p.data) AS data_formatada, c.nome AS cliente_nome, c.fantasia AS cliente_fantasia, c.tipo AS cliente_tipo  FROM pedido p, clientes c WHERE c.codigo = p.cliente AND ( p.situacao != 'I' ) ";

        String[] args = null;

        // As in search, a null filtro throws here and an empty one returns all matching orders.
        if (!filtro.isEmpty()) {
            sql += "AND ( c.nome LIKE ? OR c.fantasia LIKE ? OR p.cliente_novo_nome LIKE ?  )";
            String like = "%" + filtro + "%";
            args = new String[]{like, like, like};
        }

        sql += "ORDER by p.data DESC, p.codigo DESC ";

        Cursor cursor = this.db.rawQuery(sql, args);

        String cliente_nome = "";

        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {

            cliente_nome = cursor.getString(cursor.getColumnIndex("cliente_nome"));

            if (cursor.getInt(cursor.getColumnIndex("cliente_tipo")) == 1) //Se for Pessoa juridica
            {
                // Verifica o nome fantasia para colocar na lista
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("cliente_fantasia")))) {
                    cliente_nome += "\n";
                    cliente_nome += cursor.getString(cursor.getColumnIndex("cliente_fantasia"));
                }

            }


            // The same cliente code 1 and cliente_novo "S" override as in search, so both lists
            // show the same name for an order.
            if (cursor.getInt(cursor.getColumnIndex("cliente")) == 1) {

                if ("S".equals(cursor.getString(cursor.getColumnIndex("cliente_novo")))) {
                    cliente_nome = cursor.getString(cursor.getColumnIndex("cliente_novo_nome"));

                    if (cursor.getInt(cursor.getColumnIndex("cliente_novo_tipo")) == 1) //Se for Pessoa juridica
                    {
                        // Verifica o nome fantasia para colocar na lista
                        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("cliente_novo_fantasia")))) {
                            cliente_nome += "\n";
                            cliente_nome += cursor.getString(cursor.getColumnIndex("cliente_novo_fantasia"));
                        }

                    }
                }
            }

            Pedido p = new Pedido(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("codigo")),
                    cursor.getInt(cursor.getColumnIndex("empresa")),
                    cursor.getInt(cursor.getColumnIndex("operador")),
                    cursor.getInt(cursor.getColumnIndex("cliente")),
                    cursor.getString(cursor.getColumnIndex("data")),
                    cursor.getString(cursor.getColumnIndex("hora")),
                    cursor.getDouble(cursor.getColumnIndex("valor")),
                    cursor.getDouble(cursor.getColumnIndex("acrescimo")),
                    cursor.getDouble(cursor.getColumnIndex("desconto")),
                    cursor.getDouble(cursor.getColumnIndex("valor_final")),
                    cursor.getInt(cursor.getColumnIndex("tipo_pagamento")),
                    cursor.getString(cursor.getColumnIndex("observacao")),
                    cursor.getString(cursor.getColumnIndex("situacao")),
                    cursor.getString(cursor.getColumnIndex("sincronizado")),
                    cliente_nome,
                    dataBr(cursor.getString(cursor.getColumnIndex("data"))),
                    cursor.getString(cursor.getColumnIndex("dataVencimento")),
                    cursor.getInt(cursor.getColumnIndex("diasVencimento"))
            );

            // A missing column ends the optional assignments at that column without dropping the
            // order.
            try {

                p.cliente_novo = cursor.getString(cursor.getColumnIndex("cliente_novo"));
                p.cliente_novo_nome = cursor.getString(cursor.getColumnIndex("cliente_novo_nome"));
                p.cliente_novo_cpf = cursor.getString(cursor.getColumnIndex("cliente_novo_cpf"));
                p.cliente_novo_cnpj = cursor.getString(cursor.getColumnIndex("cliente_novo_cnpj"));
                p.cliente_novo_endereco = cursor.getString(cursor.getColumnIndex("cliente_novo_endereco"));
                p.cliente_novo_cidade = cursor.getInt(cursor.getColumnIndex("cliente_novo_cidade"));
                p.cliente_novo_cidade_nome = cursor.getString(cursor.getColumnIndex("cliente_novo_cidade_nome"));
                p.cliente_novo_telefone = cursor.getString(cursor.getColumnIndex("cliente_novo_telefone"));
                p.cliente_novo_celular = cursor.getString(cursor.getColumnIndex("cliente_novo_celular"));
                p.cliente_novo_email = cursor.getString(cursor.getColumnIndex("cliente_novo_email"));

                p.cliente_novo_tipo = cursor.getInt(cursor.getColumnIndex("cliente_novo_tipo"));
                p.cliente_novo_rg = cursor.getString(cursor.getColumnIndex("cliente_novo_rg"));
                p.cliente_novo_ie = cursor.getString(cursor.getColumnIndex("cliente_novo_ie"));
                p.cliente_novo_im = cursor.getString(cursor.getColumnIndex("cliente_novo_im"));
                p.cliente_novo_complemento = cursor.getString(cursor.getColumnIndex("cliente_novo_complemento"));
                p.cliente_novo_bairro = cursor.getString(cursor.getColumnIndex("cliente_novo_bairro"));
                p.cliente_novo_cep = cursor.getString(cursor.getColumnIndex("cliente_novo_cep"));
                p.cliente_novo_obs = cursor.getString(cursor.getColumnIndex("cliente_novo_obs"));

                p.cliente_novo_fantasia = cursor.getString(cursor.getColumnIndex("cliente_novo_fantasia"));

                p.reenviar = cursor.getString(cursor.getColumnIndex("reenviar"));

            } catch (Exception e) {

            }

            result.add(p);


            // Unlike search, this loop writes nothing to the log.
            cursor.moveToNext();
        }
        cursor.close();

        return result;

    }

    /**
     * Returns the highest _id among orders still in situacao I, or 0 when there is none. LIMIT 1
     * means the loop runs at most once.
     */
    public int getLastPedidoIniciado() throws Exception {

        int _id = 0;
        this.db = getReadableDatabase();

        String sql = "SELECT _id FROM pedido WHERE situacao = 'I' ORDER BY _id DESC LIMIT 1";

        Cursor cursor = this.db.rawQuery(sql, null);

        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {

            _id = cursor.getInt(cursor.getColumnIndex("_id"));

            cursor.moveToNext();
        }
        cursor.close();

        return _id;

    }

    /**
     * Always returns a Pedido. When no row has this _id the object stays as new Pedido(null) left
     * it and erro_model holds the load error, so callers must check erro_model and not the return
     * value. reenviar and the client display name are not read here.
     */
    public Pedido load(String _id) {

        erro_model = null;

        Pedido pedido = new Pedido(null);

        db = getReadableDatabase();

        // The _id string is bound as a parameter, so any text can be passed; a value that matches
        // no row falls into the else branch.
        Cursor cursor = db.rawQuery("SELECT pedido.*, strftime( '%d/%m/%Y',pedido.data) AS data_formatada FROM pedido WHERE _id = ?", new String[]{_id});

        if (cursor.moveToFirst()) {
            pedido._id = cursor.getInt(cursor.getColumnIndex("_id"));
            pedido.codigo = cursor.getString(cursor.getColumnIndex("codigo"));
            pedido.empresa = cursor.getInt(cursor.getColumnIndex("empresa"));
            pedido.operador = cursor.getInt(cursor.getColumnIndex("operador"));
            pedido.cliente = cursor.getInt(cursor.getColumnIndex("cliente"));
            pedido.data = cursor.getString(cursor.getColumnIndex("data"));
            // The displayed date comes from dataBr applied to the raw data column, not from the
            // data_formatada column the query selects.
            pedido.data_formatada = dataBr(cursor.getString(cursor.getColumnIndex("data")));
            pedido.hora = cursor.getString(cursor.getColumnIndex("hora"));
            pedido.valor = cursor.getDouble(cursor.getColumnIndex("valor"));
            pedido.acrescimo = cursor.getDouble(cursor.getColumnIndex("acrescimo"));
            pedido.desconto = cursor.getDouble(cursor.getColumnIndex("desconto"));
            pedido.valor_final = cursor.getDouble(cursor.getColumnIndex("valor_final"));
            pedido.tipo_pagamento = cursor.getInt(cursor.getColumnIndex("tipo_pagamento"));
            pedido.observacao = cursor.getString(cursor.getColumnIndex("observacao"));
            pedido.situacao = cursor.getString(cursor.getColumnIndex("situacao"));
            pedido.sincronizado = cursor.getString(cursor.getColumnIndex("sincronizado"));
            pedido.cliente_novo_nome = cursor.getString(cursor.getColumnIndex("cliente_novo_nome"));

            pedido.dataVencimento = cursor.getString(cursor.getColumnIndex("dataVencimento"));
            pedido.diasVencimento = cursor.getInt(cursor.getColumnIndex("diasVencimento"));

            pedido.cliente_novo_cpf = cursor.getString(cursor.getColumnIndex("cliente_novo_cpf"));
            pedido.cliente_novo_cnpj = cursor.getString(cursor.getColumnIndex("cliente_novo_cnpj"));
            pedido.cliente_novo_endereco = cursor.getString(cursor.getColumnIndex("cliente_novo_endereco"));
            pedido.cliente_novo_cidade = cursor.getInt(cursor.getColumnIndex("cliente_novo_cidade"));
            pedido.cliente_novo_cidade_nome = cursor.getString(cursor.getColumnIndex("cliente_novo_cidade_nome"));
            pedido.cliente_novo_telefone = cursor.getString(cursor.getColumnIndex("cliente_novo_telefone"));
            pedido.cliente_novo_celular = cursor.getString(cursor.getColumnIndex("cliente_novo_celular"));
            pedido.cliente_novo_email = cursor.getString(cursor.getColumnIndex("cliente_novo_email"));
            pedido.cliente_novo_nome = cursor.getString(cursor.getColumnIndex("cliente_novo_nome"));
            pedido.cliente_novo_rg = cursor.getString(cursor.getColumnIndex("cliente_novo_rg"));
            pedido.cliente_novo_complemento = cursor.getString(cursor.getColumnIndex("cliente_novo_complemento"));
            pedido.cliente_novo_im = cursor.getString(cursor.getColumnIndex("cliente_novo_im"));
            pedido.cliente_novo_ie = cursor.getString(cursor.getColumnIndex("cliente_novo_ie"));
            pedido.cliente_novo_obs = cursor.getString(cursor.getColumnIndex("cliente_novo_obs"));
            pedido.cliente_novo_cep = cursor.getString(cursor.getColumnIndex("cliente_novo_cep"));
            pedido.cliente_novo_bairro = cursor.getString(cursor.getColumnIndex("cliente_novo_bairro"));
            pedido.cliente_novo_fantasia = cursor.getString(cursor.getColumnIndex("cliente_novo_fantasia"));
            pedido.cliente_novo_tipo = cursor.getInt(cursor.getColumnIndex("cliente_novo_tipo"));

            pedido.situacao = cursor.getString(cursor.getColumnIndex("situacao"));

            pedido.cliente_novo = cursor.getString(cursor.getColumnIndex("cliente_novo"));


        } else
            erro_model = context.getString(R.string.pedido_load_error);

        cursor.close();

        return pedido;
    }

    /**
     * last_id receives the new row id, or -1 on failure.
     */
    public boolean add(ContentValues values) {

        erro_model = null;

        db = getWritableDatabase();

        if ((last_id = db.insert(TABLE_NAME, null, values)) == -1)
            erro_model = context.getString(R.string.pedido_add_error);

        return (erro_model == null);

    }

    /**
     * Any result below one row, including an _id that matches nothing, counts as failure and sets
     * the update error.
     */
    public boolean update(String _id, ContentValues values) {

        erro_model = null;

        db = getWritableDatabase();

        if (db.update(TABLE_NAME, values, "_id = ?", new String[]{_id}) < 1)
            erro_model = context.getString(R.string.pedido_update_error);

        return (erro_model == null);

    }

    /**
     * Moves every order in situacao F to E, then sets reenviar to 0 on all rows. Afterwards no
     * order qualifies for search through the E-and-reenviar branch. The statements do not use _id.
     */
    public void updateEnviado(int _id) throws Exception {

        erro_model = null;

        db = getWritableDatabase();

        db.execSQL("UPDATE pedido SET situacao = 'E', reenviar = 0 WHERE situacao = 'F' ");

        db.execSQL("UPDATE pedido SET reenviar = 0 ");
    }

    /**
     * Marks one order as sent and clears its reenviar flag. _id is an int, so the concatenated SQL
     * holds only a numeric literal.
     */
    public void updateEnviadoById(int _id) throws Exception {

        erro_model = null;

        db = getWritableDatabase();

        db.execSQL("UPDATE pedido SET situacao = 'E', reenviar = 0 WHERE _id =" + _id);
    }

    /**
     * Removes every order still in situacao I; their rows in pedido_item are left in place.
     */
    public void deletePedidosNaoIniciados() {

        db = getWritableDatabase();

        db.delete(TABLE_NAME, "situacao = ?", new String[]{"I"});
    }

    public void deletePedidosAll() {

        db = getWritableDatabase();

        // Condições que casam com todas as linhas
        db.delete(TABLE_NAME, "situacao != ?", new String[]{"Z"});

        // pedido_item is cleared with the same kind of always-true comparison, on its observacao
        // column.
        db.delete("pedido_item", "observacao != ?", new String[]{"5asjdaskdlaksdjaskdjaksdjkasd"});
    }


    /**
     * Removes only the pedido row; its items in pedido_item remain, and deleteItens removes them
     * by the order's codigo.
     */
    public boolean delete(String _id) {

        erro_model = null;

        db = getWritableDatabase();

        if (db.delete(TABLE_NAME, "_id = ?", new String[]{_id}) == -1)
            erro_model = context.getString(R.string.pedido_delete_error);

        return (erro_model == null);

    }

    /**
     * When no order has this codigo, nothing is deleted and the result is true.
     */
    public boolean deleteByCodigo(String codigo) {

        erro_model = null;

        db = getReadableDatabase();

        int _id = 0;

        Cursor cursor = db.rawQuery("SELECT _id FROM pedido WHERE codigo = ?", new String[]{codigo});

        if (cursor.moveToFirst()) {
            _id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
        } else {
            cursor.close();
            // erro_model was cleared at the start of the method, so this returns true.
            return (erro_model == null);
        }


        db = getWritableDatabase();


        // The item delete runs in the else branch, so items are removed only when the delete on
        // pedido reports no failure.
        if (db.delete(TABLE_NAME, "_id = ?", new String[]{String.valueOf(_id)}) == -1) {
            erro_model = context.getString(R.string.pedido_delete_error);

        } else {
            if (db.delete("pedido_item", "pedido = ?", new String[]{codigo}) == -1)
                erro_model = context.getString(R.string.pedido_delete_error);

        }
        return (erro_model == null);
    }

    /**
     * Items are tied to an order by its codigo, not by its _id, so callers must pass the codigo.
     */
    public boolean deleteItens(String codigo_pedido) {

        erro_model = null;

        db = getWritableDatabase();

        if (db.delete("pedido_item", "pedido = ?", new String[]{codigo_pedido}) == -1)
            erro_model = context.getString(R.string.pedido_delete_itens_error);

        return (erro_model == null);

    }

    /**
     * Resets order numbering by rebuilding pedido and clears pedido_item, losing every order and
     * item. It clears neither erro_model nor last_id.
     */
    public void reiniciarNumeracao() throws Exception {

        db = getWritableDatabase();

        // Recria a tabela para zerar a sequência do AUTOINCREMENT
        db.execSQL("DROP TABLE pedido");

        // This column list must keep every name that search, load and the ContentValues passed to
        // add and update use; reenviar starts at 0 unless a value is given.
        db.execSQL("CREATE TABLE pedido(_id INTEGER PRIMARY KEY AUTOINCREMENT, codigo String NOT NULL, empresa INTEGER NOT NULL, operador INTEGER NOT NULL, cliente INTEGER NOT NULL, data DATE, hora TEXT NOT NULL, valor DOUBLE NOT NULL, acrescimo DOUBLE NOT NULL, desconto DOUBLE NOT NULL, valor_final DOUBLE NOT NULL, tipo_pagamento INTEGER, observacao TEXT, situacao TEXT NOT NULL, sincronizado TEXT NOT NULL, cliente_novo_nome TEXT, cliente_novo_fantasia TEXT,cliente_novo_cpf TEXT,cliente_novo_cnpj TEXT,cliente_novo_endereco TEXT,cliente_novo_cidade INTEGER,cliente_novo_cidade_nome TEXT,cliente_novo_telefone TEXT,cliente_novo_celular TEXT,cliente_novo_email TEXT, cliente_novo_complemento TEXT, cliente_novo_rg TEXT, cliente_novo_ie TEXT, cliente_novo_im TEXT, cliente_novo_cep TEXT, cliente_novo_obs TEXT, cliente_novo_bairro TEXT, cliente_novo_tipo INTEGER, dataVencimento TEXT NOT NULL,diasVencimento INTEGER NOT NULL,cliente_novo TEXT,reenviar INTEGER DEFAULT 0 );");

        // Items are cleared as well, so none are left pointing at codigos of the orders just
        // dropped.
        db.delete("pedido_item", "_id >= ?", new String[]{"0"});

    }

    /**
     * Reorders a dash-separated date: "YYYY-MM-DD" becomes "DD/MM/YYYY". A null value or one with
     * fewer than three parts throws inside the try and yields "".
     */
    private String dataBr(String dataUs){
        try{

            String _d[] = dataUs.split("-");

            return _d[2]+"/"+_d[1]+"/"+_d[0];

        }catch(Exception e){

            return "";
        }


    }


}

/*
 * Builds the data PedidosTest works on. semear imports cities, units, sizes, groups, subgroups,
 * products, product sizes, payment forms and customers through each controller's proccessListJson,
 * then saves company 1 and operator 7 in Configuracao. The other helpers build the intents the
 * order screens expect, write an order through Pedido.add and read one back by _id. Every helper
 * uses the Robolectric application as Context.
 */
package br.com.valvitec.view.Pedidos;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import br.com.valvitec.controller.Cidade;
import br.com.valvitec.controller.Cliente;
import br.com.valvitec.controller.Configuracao;
import br.com.valvitec.controller.FormaPagamento;
import br.com.valvitec.controller.Grupo;
import br.com.valvitec.controller.Pedido;
import br.com.valvitec.controller.Produto;
import br.com.valvitec.controller.ProdutoTamanho;
import br.com.valvitec.controller.Subgrupo;
import br.com.valvitec.controller.Tamanho;
import br.com.valvitec.controller.Unidade;
import br.com.valvitec.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Catálogo de teste gravado pelo próprio código de importação do sincronismo (proccessListJson). */
final class Catalogo {

    /**
     * One Context for every controller below and for the intents built here.
     */
    static Context ctx() { return RuntimeEnvironment.getApplication(); }

    /** Empresa 1, operador 7 (prefixo "A"); produtos 10 PARAFUSO (P 10,00 estoque 5 | G 12,00 estoque 20) e 20 PORCA (P 3,00);
     *  30 ARRUELA é da empresa 2 e 40 LIXA tem finalidade 2, fora da pesquisa de venda da empresa 1. */
    static void semear() throws Exception {
        Context c = ctx();
        // A single ProgressBar serves as pb_log for every import; it is not attached to any
        // window.
        ProgressBar pb = new ProgressBar(c);
        // Each import must return true, so a broken table fails the test here instead of in a
        // later, less clear assertion.
        Cidade cid = new Cidade(c); cid.pb_log = pb; assertTrue(cid.proccessListJson(json(true, "codigo,empresa,nome,estado", "1,1,CAXIAS DO SUL,RS")));
        Unidade un = new Unidade(c); un.pb_log = pb; assertTrue(un.proccessListJson(json(true, "codigo,empresa,nome,descricao", "1,1,UN,UNIDADE")));
        Tamanho tam = new Tamanho(c); tam.pb_log = pb; assertTrue(tam.proccessListJson(json(true, "codigo,empresa,nome,ordem", "1,1,P,1", "2,1,G,2", "3,1,GG,3")));
        Grupo gru = new Grupo(c); gru.pb_log = pb; assertTrue(gru.proccessListJson(json(true, "codigo,empresa,nome", "1,1,FERRAGENS")));
        Subgrupo sub = new Subgrupo(c); sub.pb_log = pb; assertTrue(sub.proccessListJson(json(true, "codigo,empresa,nome,grupo", "1,1,FIXADORES,1")));
        Produto pro = new Produto(c); pro.pb_log = pb; assertTrue(pro.proccessListJson(json(true, "codigo,empresa,nome,grupo,subgrupo,unidade,ativo,finalidade,rvpp",
                "10,1,PARAFUSO,1,1,1,S,1,N", "20,1,PORCA,1,1,1,S,1,N", "30,2,ARRUELA,1,1,1,S,1,N", "40,1,LIXA,1,1,1,S,2,N")));
        // Columns are empresa, produto, tamanho, cost, sale, stock and minimum: "1,10,1,5,10,5,0"
        // gives PARAFUSO size 1 (P) a sale price of 10 and a stock of 5, which PedidosTest sees
        // drop to 3 after an order of 2.
        ProdutoTamanho pt = new ProdutoTamanho(c); pt.pb_log = pb; assertTrue(pt.proccessListJson(json(true, "empresa,produto,tamanho,valor_custo,valor_venda,estoque,estoquemin",
                "1,10,1,5,10,5,0", "1,10,2,6,12,20,0", "1,20,1,1,3,100,0", "2,30,1,1,2,50,0", "1,40,1,1,2,50,0")));
        FormaPagamento fp = new FormaPagamento(c); fp.pb_log = pb; assertTrue(fp.proccessListJson(json(true, "codigo,empresa,nome,abreviacao", "1,1,DINHEIRO,DIN", "2,1,BOLETO,BOL")));
        // 26 field names; each customer line below must split into at least 26 values.
        String campos = "codigo,empresa,nome,bloqueado,endereco,bairro,codcid,cep,cpf,cnpj,inscest,nascimento,cadastramento,email,obs,"
                + "codlim,vencimento,codcon,ativo,fantasia,tipo,rg,im,complemento,telefone,celular";
        // Customers go in unencoded, unlike every other table. Customer 1 is the one new-customer
        // orders point to in PedidosTest. Customers 2 and 4 carry a fantasia that the screens show
        // next to the name.
        Cliente cli = new Cliente(c); cli.pb_log = pb; assertTrue(cli.proccessListJson(json(false, campos,
                "1,1,CLIENTE NOVO,N,,,1,,,,,,,,,1,,1,S,,2,,,,,",
                "2,1,MERCADO BOM PRECO LTDA,N,RUA SINIMBU,CENTRO,1,95020-000,,12.345.678/0001-90,,,,,,1,,1,S,BOM PRECO,1,,,,,",
                "3,1,JOAO DA SILVA,N,AV IPIRANGA,AZENHA,1,90160-090,123.456.789-09,,,,,,,1,,1,S,,2,,,,,",
                "4,1,MARCOS PEREIRA,N,,,1,,,,,,,,,1,,1,S,PEREIRA REFORMAS,2,,,,,")));
        // Runs whatever the imports left queued on the main looper before the configuration is
        // written.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Configuracao cfg = new Configuracao(c);
        cfg.empresa_codigo = "1"; cfg.empresa_nome = "VALVITEC"; cfg.zerarOperador = false;
        cfg.operador_codigo = "7"; cfg.operador_nome = "ANA"; cfg.operador_login = "ana"; cfg.operador_senha = "1";
        cfg.operador_ativo = "S"; cfg.operador_prefixo = "A";
        // Both keys must save; "operador" is not attempted when "empresa" fails.
        assertTrue(cfg.save("empresa") && cfg.save("operador"));
    }

    /** Linhas "a,b,c" sob os campos dados; com codificar, cada valor passa por Tools.encode como vem do webservice. */
    private static String json(boolean codificar, String campos, String... linhas) throws Exception {
        String[] nomes = campos.split(",");
        JSONArray a = new JSONArray();
        for (String linha : linhas) {
            // Limit -1 keeps trailing empty values. "1,1,CLIENTE NOVO,...,S,,2,,,,," yields all 26
            // values, while a plain split would drop the five empty ones at the end and v[i] would
            // throw for rg through celular.
            String[] v = linha.split(",", -1);
            JSONObject o = new JSONObject();
            // Each line needs at least as many values as campos has names; extra values are
            // ignored.
            for (int i = 0; i < nomes.length; i++) o.put(nomes[i], codificar ? Tools.encode(v[i]) : v[i]);
            a.put(o);
        }
        return a.toString();
    }

    /** Extras que Painel/Pedidos_activity põem ao abrir as telas de pedido. */
    static Intent intent(Class<?> tela, String pedido_id) {
        // The extras name operator 7 and company 1, matching what semear saved.
        Intent i = new Intent(ctx(), tela);
        i.putExtra("operador_auth", true);
        i.putExtra("operador_codigo", "7");
        i.putExtra("empresa_codigo", "1");
        // A null pedido_id leaves the extra out entirely.
        if (pedido_id != null) i.putExtra("pedido_id", pedido_id);
        return i;
    }

    /** Grava um pedido pelo controller, como a tela de pedido grava; devolve o _id. */
    static int pedido(int cliente, String situacao) {
        Pedido p = new Pedido(ctx());
        p.codigo = Tools.generateCode("T" + cliente); p.empresa = 1; p.operador = 7; p.cliente = cliente;
        // The chained assignment sets valor, acrescimo, desconto and valor_final all to 50.0.
        p.data = "2024-05-10"; p.hora = "10:00:00"; p.valor = p.acrescimo = p.desconto = p.valor_final = 50.0;
        p.observacao = ""; p.situacao = situacao; p.sincronizado = "N"; p.dataVencimento = "10/05/2024"; p.cliente_novo = "N";
        // add must succeed. last_id then holds the new row's _id, narrowed to int for load and for
        // the string form that updates take.
        assertTrue(p.add());
        return (int) p.last_id;
    }

    static Pedido carregar(int _id) {
        Pedido p = new Pedido(ctx());
        // Fails the test when no order has this _id.
        assertTrue(p.load(_id));
        return p;
    }
}

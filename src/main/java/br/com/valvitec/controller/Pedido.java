/*
 * Manages sales orders kept in local storage through Pedido_model, and turns them into list rows,
 * JSON for sending, and status changes. An instance is either a plain row holder built by the long
 * constructor or a controller built from a Context, which owns the model, a ContentValues buffer
 * and a Configuracao. Controller methods record model failures in erro and derive their boolean
 * result from it. Sending runs in three steps: gerarListaPedidosParaWebservice serializes eligible
 * orders and counts them in total_pedidos_finalizados_local, clearPedidosSincronizados checks the
 * returned codes against that count and marks each one sent, and onProgressUpdate moves pb_log as
 * orders are added.
 */
package br.com.valvitec.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import br.com.valvitec.R;
import br.com.valvitec.model.PedidoItem_model;
import br.com.valvitec.model.Pedido_model;
import br.com.valvitec.util.Tools;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pedido extends AsyncTask<String, Integer, Void> {
	/**
	 * Numeric row fields; cliente holds a customer code, and updateWithCliente stores 1 in it when
	 * given 0.
	 */
	public int _id, empresa, operador, cliente, tipo_pagamento;
	public long last_id;
	/**
	 * erro is null until a controller method copies a failure message into it. No method here sets
	 * it back to null, so once set, every later boolean result on the same instance is false.
	 */
	public String codigo, data, data_formatada, hora, observacao, situacao, erro=null, sincronizado, cliente_nome,
			dataVencimento, cliente_novo_cpf, cliente_novo_cnpj, cliente_novo_endereco, cliente_novo_telefone, cliente_novo_celular, cliente_novo_email, cliente_novo_cidade_nome, cliente_novo,
			reenviar, cliente_novo_nome, cliente_novo_fantasia, cliente_novo_rg, cliente_novo_ie, cliente_novo_im, cliente_novo_complemento, cliente_novo_bairro, cliente_novo_cep, cliente_novo_obs;
	/**
	 * Number of orders put into the last JSON built by gerarListaPedidosParaWebservice;
	 * clearPedidosSincronizados must receive it to check the server's reply.
	 */
	public int total_pedidos_finalizados_local;
	public Double valor, acrescimo, desconto, valor_final;
	public int diasVencimento, cliente_novo_cidade, cliente_novo_tipo;
	public Pedido_model pedido_model;
	/**
	 * add() fills the instance created in the Context constructor, while each update method first
	 * replaces it with a fresh ContentValues so that only its own columns are written.
	 */
	private ContentValues values;
	private Context context;
	public Configuracao configuracao;
	/**
	 * Must be assigned before the task runs, because onPreExecute and onProgressUpdate call
	 * setProgress on it directly.
	 */
	public ProgressBar pb_log;

	/**
	 * Row-holder constructor: pedido_model, values, context and configuracao stay null, so objects
	 * built this way only carry data, such as the rows returned by the model.
	 */
	public Pedido (int _id, String codigo, int empresa, int operador, int cliente, String data, String hora, Double valor, Double acrescimo, Double desconto, Double valor_final, int tipo_pagamento, String observacao, String situacao, String sincronizado, String cliente_nome, String data_formatada, String dataVencimento, int diasVencimento) {
		this._id = _id;
		this.codigo = codigo;
		this.empresa = empresa;
		this.operador = operador;
		this.cliente = cliente;
		this.data = data;
		this.hora = hora;
		this.valor = valor;
		this.acrescimo = acrescimo;
		this.desconto = desconto;
		this.valor_final = valor_final;
		this.tipo_pagamento = tipo_pagamento;
		this.observacao = observacao;
		this.situacao = situacao;
		this.sincronizado = sincronizado;
		this.cliente_nome = cliente_nome;
		this.data_formatada = data_formatada;
		this.dataVencimento = dataVencimento;
		this.diasVencimento = diasVencimento;
	}

	/**
	 * Controller constructor: every method that calls pedido_model, values or configuracao needs
	 * an instance built this way.
	 */
	public Pedido(Context context) {
		pedido_model = new Pedido_model(context);
		values = new ContentValues();
		this.context = context;
		this.configuracao = new Configuracao(context);
	}

	/**
	 * Builds one map per order for a list view, with display text already formatted.
	 * operador_prefixo is prepended to _id for the label, so prefix "7" and _id 12 give "12"
	 * labelled as "712".
	 */
	public List<Map<String, Object>> search(String operador_prefixo, boolean exibir_pedidos_enviados, String filtro) {
		ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// When exibir_pedidos_enviados is false, the model's plain search runs; when it is true,
		// searchEnviados runs. filtro goes to either one unchanged.
		List<Pedido> pedidos = (!exibir_pedidos_enviados ? pedido_model.search(filtro) : pedido_model.searchEnviados(filtro) );
		Cliente cli = new Cliente(context);

		for (Pedido pedido:pedidos) {
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put("_id", pedido._id);
			temp.put("_id_label", operador_prefixo + pedido._id);
			temp.put("codigo", pedido.codigo);
			temp.put("empresa", pedido.empresa);
			temp.put("cliente", pedido.cliente);
			temp.put("data", pedido.data);
			temp.put("hora", pedido.hora);
			temp.put("valor", pedido.valor);
			temp.put("acrescimo", pedido.acrescimo);
			temp.put("desconto", pedido.desconto);
			// Formatted with the device's default locale currency, so the map holds a String here
			// while valor, acrescimo and desconto stay raw Doubles.
			temp.put("valor_final", NumberFormat.getCurrencyInstance().format(pedido.valor_final));
			temp.put("tipo_pagamento", pedido.tipo_pagamento);
			temp.put("observacao", pedido.observacao);
			// situacao "A" shows as open, "E" as sent (with a resend note when reenviar is "1"),
			// and any other value as finalized.
			temp.put("situacao", (pedido.situacao.equals("A") ? Html.fromHtml("<u>Aberto</u>") : ( pedido.situacao.equals("E") ? "Enviado" + (pedido.reenviar.equals("1") ? " (Reenviar)" : "") : Html.fromHtml("<font color='green'>Finalizado</font>") ) ) );
			temp.put("sincronizado", pedido.sincronizado);
			temp.put("dataVencimento", "Data Vencimento: " + pedido.dataVencimento );
			temp.put("diasVencimento", "Dias de Prazo: " + pedido.diasVencimento );
			// For an existing customer, the stored name is replaced by the loaded customer's nome,
			// plus fantasia on a second line when that is not empty. A new customer keeps the name
			// saved on the order, tagged as a new registration. Any exception, including a null
			// cliente_novo, falls back to the plain stored name.
			try {
				if (!pedido.cliente_novo.equals("S")) {
					Cliente carregado = cli.load(pedido.cliente);
					String nome = carregado.nome;
					if (!TextUtils.isEmpty(carregado.fantasia)) {
						nome += "\n" + carregado.fantasia;
					}
					temp.put("cliente_nome", nome);
				} else {
					temp.put("cliente_nome", pedido.cliente_nome + " \n(Novo Cadastro)");
				}
			} catch(Exception ex) {
				temp.put("cliente_nome", pedido.cliente_nome);
			}
			// Always rebuilt from data, so any data_formatada value returned by the model is not
			// used in these rows.
			temp.put("data_formatada", Tools.dataBr(pedido.data));
			Log.e("IT", "Data Formatada2: " + Tools.dataBr(pedido.data) );
			result.add(temp);
		}
		return result;
	}

	/**
	 * Copies every order from a model search with an empty filter into a new ArrayList; it returns
	 * an empty list when there are no orders.
	 */
	public ArrayList<Pedido> listForSpinner() {
		ArrayList<Pedido> pedidos = new ArrayList<Pedido>();
		List<Pedido> pedidos_from_model = this.pedido_model.search("");
		for (Pedido pedido:pedidos_from_model) {
			pedidos.add(pedido);
		}
		return pedidos;
	}	

	/**
	 * Copies every column of the row with this _id into this object, then works out a display
	 * name. The outcome is judged by the model's erro_model, not by whether a row came back.
	 */
	public boolean load(int _id) {
		Pedido pedido = pedido_model.load(String.valueOf(_id));
		if (pedido_model.erro_model != null) {
			this.erro = pedido_model.erro_model;
		} else {
			this._id = pedido._id;
			this.codigo = pedido.codigo;
			this.empresa = pedido.empresa;
			this.operador = pedido.operador;
			this.cliente = pedido.cliente;
			this.data = pedido.data;
			this.data_formatada = pedido.data_formatada;
			this.hora = pedido.hora;
			this.valor = pedido.valor;
			this.acrescimo = pedido.acrescimo;
			this.desconto = pedido.desconto;
			this.valor_final = pedido.valor_final;
			this.tipo_pagamento = pedido.tipo_pagamento;
			this.observacao = pedido.observacao;
			this.situacao = pedido.situacao;
			this.sincronizado = pedido.sincronizado;
			this.cliente_novo_nome = pedido.cliente_novo_nome;
			this.dataVencimento = pedido.dataVencimento;
			this.diasVencimento = pedido.diasVencimento;
			this.cliente_novo_cpf = pedido.cliente_novo_cpf;
			this.cliente_novo_cnpj = pedido.cliente_novo_cnpj;
			this.cliente_novo_endereco = pedido.cliente_novo_endereco;
			this.cliente_novo_cidade = pedido.cliente_novo_cidade;
			this.cliente_novo_cidade_nome  = pedido.cliente_novo_cidade_nome;
			this.cliente_novo_telefone = pedido.cliente_novo_telefone;
			this.cliente_novo_celular = pedido.cliente_novo_celular;
			this.cliente_novo_email = pedido.cliente_novo_email;
			this.cliente_novo_tipo = pedido.cliente_novo_tipo;
			this.cliente_novo_fantasia = pedido.cliente_novo_fantasia;
			this.cliente_novo_ie = pedido.cliente_novo_ie;
			this.cliente_novo_im = pedido.cliente_novo_im;
			this.cliente_novo_rg = pedido.cliente_novo_rg;
			this.cliente_novo_complemento = pedido.cliente_novo_complemento;
			this.cliente_novo_bairro = pedido.cliente_novo_bairro;
			this.cliente_novo_cep = pedido.cliente_novo_cep;
			this.cliente_novo_obs = pedido.cliente_novo_obs;
			this.cliente_novo = pedido.cliente_novo;
			// Display name: the loaded customer's nome, plus fantasia when tipo is 1. If the
			// loaded customer's codigo is 1, the code updateWithCliente stores when given 0, and
			// the order is a new registration, the new customer's own name (with fantasia when
			// tipo is 1) is used instead. The result overwrites cliente_novo_nome. On any
			// exception the raw stored value is kept.
			try {
				Cliente cli = new Cliente();
				cli.load(pedido.cliente);
				String cli_nome = cli.nome;
				if (cli.tipo == 1 && !TextUtils.isEmpty(cli.fantasia)) {
					cli_nome += "\n";
					cli_nome += cli.fantasia;
				}
				if (cli.codigo == 1 && cliente_novo.equals("S")) {
					cli_nome = cliente_novo_nome;
					if (cliente_novo_tipo == 1 && !TextUtils.isEmpty(cliente_novo_fantasia)) {
						cli_nome += "\n";
						cli_nome += cliente_novo_fantasia;
					}
				}
				cliente_novo_nome = cli_nome;
			} catch (Exception ex ) {
			}

		}
		// false whenever erro is set, including by an earlier call on this instance.
		return (erro != null ? false : true);
	}

	public int getLastPedidoIniciado() throws Exception {
		return pedido_model.getLastPedidoIniciado();
	}	

	/**
	 * Inserts the current fields as a new row. reenviar always starts at "0", and the
	 * cliente_novo_* detail columns are not written here; the updateWithClienteNovo methods fill
	 * them later. On success, last_id holds the model's new row id.
	 */
	public boolean add() {
		values.put("codigo", this.codigo);
		values.put("empresa", this.empresa);
		values.put("operador", this.operador);
		values.put("cliente", this.cliente);
		values.put("data", this.data);
		values.put("hora", this.hora);
		values.put("valor", this.valor);
		values.put("acrescimo", this.acrescimo);
		values.put("desconto", this.desconto);
		values.put("valor_final", this.valor_final);
		values.put("tipo_pagamento", this.tipo_pagamento);
		values.put("observacao", this.observacao);
		values.put("situacao", this.situacao);
		values.put("sincronizado", this.sincronizado);
		values.put("dataVencimento", this.dataVencimento);
		values.put("diasVencimento", this.diasVencimento);
		values.put("cliente_novo", this.cliente_novo);
		values.put("reenviar", "0");
		if (!pedido_model.add(values)) {
			this.erro = pedido_model.erro_model;			
		} else {
			this.last_id = pedido_model.last_id;
		}
		return (erro == null ? true : false);
	}	

	/**
	 * Stores the chosen customer and the new-registration flag "S"/"N". A customer code of 0 is
	 * saved as 1, for example (0, true) writes cliente=1 and cliente_novo="S".
	 */
	public boolean updateWithCliente(int _id, int cliente_codigo, boolean clienteNovo) {
		this.values = new ContentValues();
		this.values.put("cliente", (cliente_codigo == 0 ? 1 : cliente_codigo ));
		this.values.put("cliente_novo", ( clienteNovo  ? "S" : "N" ));
		if (!pedido_model.update(String.valueOf(_id), this.values)) {
			this.erro = pedido_model.erro_model;			
		}
		return (erro != null ? false : true);
	}	

	/**
	 * Writes the quick new-customer fields. Each String argument is used with equals, so none may
	 * be null; empty strings are stored as empty.
	 */
	public boolean updateWithClienteNovoNome(int _id, String cliente_novo_nome, String cliente_novo_cpf, String cliente_novo_cnpj, String cliente_novo_endereco, 
			String cliente_novo_telefone, String cliente_novo_celular, String cliente_novo_email, int cliente_novo_cidade, String cliente_novo_cidade_nome) {
		this.values = new ContentValues();
		this.values.put("cliente_novo_nome", (cliente_novo_nome.equals("") ? "" : cliente_novo_nome) );
		this.values.put("cliente_novo_cpf", (cliente_novo_cpf.equals("") ? "" : cliente_novo_cpf) );
		this.values.put("cliente_novo_cnpj", (cliente_novo_cnpj.equals("") ? "" : cliente_novo_cnpj) );
		this.values.put("cliente_novo_endereco", (cliente_novo_endereco.equals("") ? "" : cliente_novo_endereco) );
		this.values.put("cliente_novo_telefone", (cliente_novo_telefone.equals("") ? "" : cliente_novo_telefone) );
		this.values.put("cliente_novo_celular", (cliente_novo_celular.equals("") ? "" : cliente_novo_celular) );
		this.values.put("cliente_novo_email", (cliente_novo_email.equals("") ? "" : cliente_novo_email) );
		this.values.put("cliente_novo_cidade", cliente_novo_cidade);
		this.values.put("cliente_novo_cidade_nome", (!cliente_novo_cidade_nome.equals("") ? cliente_novo_cidade_nome : "" ) );
		if (!pedido_model.update(String.valueOf(_id), this.values)) {
			this.erro = pedido_model.erro_model;
		}
		return (erro == null ? true : false);
	}

	/**
	 * Writes the full new-customer record taken from a Cliente and a Cidade. The city label joins
	 * name and state with a slash, for example "Campinas" and "SP" give "Campinas/SP".
	 * cliente.inscest goes to the cliente_novo_ie column.
	 */
	public boolean updateWithClienteNovoCadastro(int _id, Cliente cliente, Cidade cidade) {
		this.values = new ContentValues();
		this.values.put("cliente_novo_nome",            cliente.nome );
		this.values.put("cliente_novo_fantasia",        cliente.fantasia );
		this.values.put("cliente_novo_cpf",             cliente.cpf );
		this.values.put("cliente_novo_cnpj",            cliente.cnpj );
		this.values.put("cliente_novo_endereco",        cliente.endereco );
		this.values.put("cliente_novo_telefone",        cliente.telefone );
		this.values.put("cliente_novo_celular",         cliente.celular );
		this.values.put("cliente_novo_email",           cliente.email );
		this.values.put("cliente_novo_cidade",          cidade.codigo );
		this.values.put("cliente_novo_cidade_nome",     cidade.nome + "/" + cidade.estado );
		this.values.put("cliente_novo_tipo",            cliente.tipo);
		this.values.put("cliente_novo_complemento",     cliente.complemento);
		this.values.put("cliente_novo_rg",    	        cliente.rg);
		this.values.put("cliente_novo_ie",              cliente.inscest);
		this.values.put("cliente_novo_im",              cliente.im);
		this.values.put("cliente_novo_cep",             cliente.cep);
		this.values.put("cliente_novo_obs",             cliente.obs);
		this.values.put("cliente_novo_bairro",          cliente.bairro);
		if (!pedido_model.update(String.valueOf(_id), this.values)) {
			this.erro = pedido_model.erro_model;
		}
		return (erro == null ? true : false);
	}

	/**
	 * Writes only situacao. The codes this class reads are "A" (open), "E" (sent) and "F"
	 * (finalized).
	 */
	public boolean updateWithSituacao(int _id, String situacao) {
		this.values = new ContentValues();
		this.values.put("situacao", situacao);
		if (!pedido_model.update(String.valueOf(_id), this.values)) {
			this.erro = pedido_model.erro_model;			
		}
		return (erro == null ? true : false);
	}	

	/**
	 * Stores the four totals exactly as given; valor_final is not computed from the others here,
	 * so the caller must pass consistent numbers.
	 */
	public boolean updateWithValores(int _id, Double valor, Double acrescimos, Double descontos, Double valor_final) {
		this.values = new ContentValues();
		this.values.put("valor", valor);
		this.values.put("acrescimo", acrescimos);
		this.values.put("desconto", descontos);
		this.values.put("valor_final", valor_final);
		if (!pedido_model.update(String.valueOf(_id), this.values)) {
			this.erro = pedido_model.erro_model;			
		}
		return (erro == null ? true : false);
	}	

	/**
	 * Finalizes an order in three steps: write payment, situacao "F", observacao (null becomes
	 * ""), and due date; reload the row; then take every item's quantity out of stock. The reload
	 * is needed because items are looked up by the order's codigo, not by _id. A failure in step
	 * two returns false with the row already marked "F" and no stock changed.
	 */
	public boolean updateFinalizar(int _id, int forma_pagamento, String observacao, String dataVencimento, int diasVencimento) {
		this.values = new ContentValues();
		this.values.put("tipo_pagamento", forma_pagamento);
		this.values.put("situacao", "F");
		this.values.put("observacao", (Tools.isNull(observacao) ? "" : observacao) );
		this.values.put("dataVencimento", dataVencimento);
		this.values.put("diasVencimento", diasVencimento);
		if (!pedido_model.update(String.valueOf(_id), this.values)) {
			this.erro = pedido_model.erro_model;			
			return false;
		}

		Pedido pedido_carregado = pedido_model.load(String.valueOf(_id));
		if (pedido_model.erro_model != null) {
			this.erro = pedido_model.erro_model;
			return false;
		}

		// baixa o estoque dos itens do pedido finalizado
		ProdutoTamanho produtoTamanho = new ProdutoTamanho(this.context);
		PedidoItem pedidoItem = new PedidoItem(this.context);
		// Items are searched by the reloaded codigo turned into a String; each map must contain
		// produto, tamanho and quantidade, or toString throws out of this method.
		ArrayList<Map<String, Object>> itensPedido = (ArrayList<Map<String, Object>>)pedidoItem.search(String.valueOf(pedido_carregado.codigo));
		for (Map<String, Object> item:itensPedido) {
			// "-" subtracts, so an item of quantity 2.0 lowers that product and size's stock by
			// 2.0. A quantidade that does not parse as a Double throws NumberFormatException.
			produtoTamanho.updateEstoque(item.get("produto").toString(), item.get("tamanho").toString(), Double.valueOf(item.get("quantidade").toString()), "-");
		}

		// Reached only after stock updates; false only if erro was already set before this call.
		return (erro == null ? true : false);
	}	

	public void clear() {
		pedido_model.deletePedidosNaoIniciados();
	}	

	public void clearAll() {
		pedido_model.deletePedidosAll();
	}	

	/**
	 * The order's items, found by codigo, are deleted only after the order row itself was deleted
	 * successfully; a failed row delete leaves the items untouched.
	 */
	public boolean delete(String _id, String codigo) {
		if (!pedido_model.delete(_id)) {
			this.erro = pedido_model.erro_model;		
		} else {
			if (!pedido_model.deleteItens(codigo)) {								
				this.erro = pedido_model.erro_model;		
			}
		}
		return (erro == null ? true : false);
	}	

	/**
	 * Setting reenviar to "1" makes an "E" order eligible again in
	 * gerarListaPedidosParaWebservice, and search shows it as "Enviado (Reenviar)".
	 */
	public boolean marcarReenviar(String _id) {
		this.values = new ContentValues();
		this.values.put("reenviar", "1");
		if (!pedido_model.update(String.valueOf(_id), this.values)) {
			this.erro = pedido_model.erro_model;			
		}
		return (erro == null ? true : false);
	}	

	public void reiniciarNumeracao() throws Exception {
		pedido_model.reiniciarNumeracao();
	}	

	/**
	 * Returns a JSON array string of every order whose situacao is "F", plus "E" orders marked for
	 * resend. With no orders at all it returns "" without touching the counter. With orders but
	 * none eligible it returns "[]" and sets the counter to 0.
	 */
	public String gerarListaPedidosParaWebservice() throws JSONException {
		// Loads the operator setting so that operador_prefixo is available for the codes built
		// below.
		configuracao.load("operador");
		List<Pedido> pedidos = this.pedido_model.search("");
		if (pedidos.size() > 0) {
			total_pedidos_finalizados_local = 0;
			JSONArray pedidos_json_array = new JSONArray();
			int i = 0;
			PedidoItem_model pedido_item_model = new PedidoItem_model(context);
			for (Pedido pedido:pedidos) {
				if (pedido.situacao.equals("F") || ( pedido.situacao.equals("E") && pedido.reenviar.equals("1") ) ) {
					// cria obj json para pedido
					JSONObject pedido_json_obj = new JSONObject();
					pedido_json_obj.put("empresa", pedido.empresa);
					// The code sent is prefix plus local _id, the same text search shows as
					// _id_label; for example, prefix "7" and _id 12 give "712".
					pedido_json_obj.put("codigo", this.configuracao.operador_prefixo + pedido._id );
					pedido_json_obj.put("operador", pedido.operador);
					pedido_json_obj.put("cliente", pedido.cliente);
					pedido_json_obj.put("data", pedido.data);
					pedido_json_obj.put("hora", pedido.hora);
					pedido_json_obj.put("valor", pedido.valor);
					pedido_json_obj.put("acrescimo", pedido.acrescimo);
					pedido_json_obj.put("desconto", pedido.desconto);
					pedido_json_obj.put("valor_final", pedido.valor_final);
					pedido_json_obj.put("tipo_pagamento", pedido.tipo_pagamento);
					// Single and double quotes are removed from the note. A resent order gets a
					// marker appended, so "ok" becomes "ok ### PEDIDO REENVIADO ###".
					pedido_json_obj.put("observacao", (Tools.isNull(pedido.observacao) ? "" : pedido.observacao.replace("'", "").replace("\"","")) + (pedido.reenviar.equals("1") ? " ### PEDIDO REENVIADO ###" : "") );
					pedido_json_obj.put("situacao", pedido.situacao);
					pedido_json_obj.put("sincronizado", 83 );
					pedido_json_obj.put("cliente_novo_nome", pedido.cliente_nome );
					pedido_json_obj.put("dataVencimento", pedido.dataVencimento );
					pedido_json_obj.put("diasVencimento", pedido.diasVencimento );
					pedido_json_obj.put("_id", pedido._id);
					pedido_json_obj.put("cliente_novo", pedido.cliente_novo );
					pedido_json_obj.put("cliente_novo_cpf", pedido.cliente_novo_cpf );
					pedido_json_obj.put("cliente_novo_cnpj", pedido.cliente_novo_cnpj );
					pedido_json_obj.put("cliente_novo_endereco", pedido.cliente_novo_endereco );
					pedido_json_obj.put("cliente_novo_cidade", pedido.cliente_novo_cidade );
					pedido_json_obj.put("cliente_novo_cidade_nome", pedido.cliente_novo_cidade_nome );
					pedido_json_obj.put("cliente_novo_telefone", pedido.cliente_novo_telefone );
					pedido_json_obj.put("cliente_novo_email", pedido.cliente_novo_email );
					pedido_json_obj.put("cliente_novo_celular", pedido.cliente_novo_celular );
					pedido_json_obj.put("cliente_novo_tipo", pedido.cliente_novo_tipo );
					pedido_json_obj.put("cliente_novo_rg", pedido.cliente_novo_rg );
					pedido_json_obj.put("cliente_novo_ie", pedido.cliente_novo_ie );
					pedido_json_obj.put("cliente_novo_im", pedido.cliente_novo_im );
					pedido_json_obj.put("cliente_novo_complemento", pedido.cliente_novo_complemento );
					pedido_json_obj.put("cliente_novo_cep", pedido.cliente_novo_cep );
					pedido_json_obj.put("cliente_novo_bairro", pedido.cliente_novo_bairro );
					pedido_json_obj.put("cliente_novo_obs", pedido.cliente_novo_obs );
					pedido_json_obj.put("cliente_novo_fantasia", pedido.cliente_novo_fantasia );
					try {
						String empresa_codigo = String.valueOf(pedido.empresa);
						String pedido_codigo = String.valueOf(pedido.codigo);
						// itens is stored as the text of a JSON array, not as a nested array, so
						// the receiver must parse it a second time.
						pedido_json_obj.put("itens", pedido_item_model.getListForWebservice(empresa_codigo, pedido_codigo, this.configuracao.operador_prefixo + pedido._id ).toString() );				
					} catch (Exception ex ) {
						// Any item failure drops the whole batch: the orders built so far are
						// discarded, "" is returned, and the counter keeps the partial count.
						this.erro = "Erro: " + Tools.getStringFromPrintStackTrace(ex);
						return "";
					}

					pedidos_json_array.put(pedido_json_obj);
					// publishProgress passes 0, 1, 2 and so on, one value per order added, to
					// onProgressUpdate.
					this.publishProgress(i++);
					total_pedidos_finalizados_local++;
				}
			}
			return pedidos_json_array.toString();
		}
		return "";
	}	

	/**
	 * Builds the same itens payload as the batch export for one order, with the caller supplying
	 * the operator prefix.
	 */
	public String getItensPedidoASJSONArrayString(Pedido pedido, String prefixo_operador) throws Exception {
		PedidoItem_model pedido_item_model = new PedidoItem_model(context);
		return pedido_item_model.getListForWebservice(String.valueOf(pedido.empresa), String.valueOf(pedido.codigo), prefixo_operador + pedido._id ).toString();
	}	

	/**
	 * Marks orders as sent after the server replies. A count of 0 does nothing and returns true.
	 * An empty reply sets erro. A reply that decodes to "" leaves everything unchanged and returns
	 * true. Otherwise the decoded JSON array must have exactly as many codes as orders were sent;
	 * for example 3 sent and 2 returned sets erro and marks none.
	 */
	public boolean clearPedidosSincronizados(int quantidade_pedidos_finalizados_local, String codigos_pedidos_sincronizados) {
		if (quantidade_pedidos_finalizados_local > 0 ) {
			if (!codigos_pedidos_sincronizados.equals("")) {
				try {
					String c = Tools.decode(codigos_pedidos_sincronizados);
					if (!c.equals("")) {
						JSONArray codigos_pedidos = new JSONArray(Tools.decode(codigos_pedidos_sincronizados));
						// compara se é igual
						if (codigos_pedidos.length() == quantidade_pedidos_finalizados_local) {
							// marca como enviados os pedidos sincronizados do banco local
							for (int i=0;i<codigos_pedidos.length();i++) {
								// Each code must parse as an Integer. The first failure stops the
								// loop and sets erro, and codes already handled stay marked.
								String codigo_pedido = codigos_pedidos.getString(i);
								try {
									this.updateEnviado(Integer.valueOf(codigo_pedido));
								} catch (Exception ex ) {
									this.erro = context.getString(R.string.pedido_clear_sincronizados_erro); 
									break;
								}					
							}
						} else {
							this.erro = context.getString(R.string.pedido_clear_sincronizados_erro); 
						}
					}
				} catch(Exception ex) {
					this.erro = "Error: " + Tools.getStringFromPrintStackTrace(ex);
				}
			} else {
				this.erro = context.getString(R.string.pedido_clear_sincronizados_erro) + "!";
			}		
		}
		return (erro == null ? true : false );
	}	
	/**
	 * Delegates to the model; clearPedidosSincronizados calls it once for each code the server
	 * returned.
	 */
	public void updateEnviado(int _id) throws Exception {
		pedido_model.updateEnviado(_id);
	}	

	/**
	 * Delegates to the model's id-based variant, and its exceptions propagate to the caller.
	 */
	public void updateEnviadoById(int _id) throws Exception {
		pedido_model.updateEnviadoById(_id);
	}


	@Override
	protected Void doInBackground(String... strings) {

		return null;
	}

	/**
	 * Resets pb_log to zero before the task starts.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		this.pb_log.setProgress(0);
	}

	/**
	 * values[0] is the counter passed by publishProgress in gerarListaPedidosParaWebservice.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		this.pb_log.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
	}

	public void gerarPDF() throws Exception {
	}

}

// Stand-in of the company's webservice and of the order PDF server, for local runs and tests.
// Not the real servers: it serves the small data file stubs/servidor/dados.json and keeps in memory
// what the app sends (orders, sync logs, devices, PDF requests).
//
// Webservice: POST <enderecoWbs()><method> with a JSON object of named params, each value
// Tools.encode'd (text reversed, then Base64 with line breaks); answers {"status": bool, "msg": ...}
// with HTTP 200 (a refusal is status false, never an HTTP error, so the app shows the message).
// PDF server: POST <enderecoPdf()>/home/gerarPDFPedidoExterno (raw JSON order) and
// GET <enderecoPdf()>/home/download/<name>.
package stubs.servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ServidorWbs {

    /** Plain list methods and the data table they serve. */
    private static final Map<String, String> LISTAS = Map.ofEntries(
            Map.entry("listClientes2", "clientes"), Map.entry("listLimites", "limites"),
            Map.entry("listCidades", "cidades"), Map.entry("listUnidades", "unidades"),
            Map.entry("listTamanhos", "tamanhos"), Map.entry("listGrupos", "grupos"),
            Map.entry("listSubGrupos", "subgrupos"), Map.entry("listMarcas", "marcas"),
            Map.entry("listProdutos", "produtos"), Map.entry("listProdutosTamanhos", "produtos_tamanhos"),
            Map.entry("listFormasPagamento", "formas_pagamento"));
    /** Tables whose rows the app reads without an "empresa" field. */
    private static final Set<String> SEM_EMPRESA = Set.of("operadores", "marcas");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] PDF = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[]/Count 0>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);

    private final HttpServer http;
    private final JsonArray empresas;
    private final Map<String, String> recusas = new ConcurrentHashMap<>();
    private final List<String> chamadas = new ArrayList<>();
    private final Map<String, List<JsonObject>> pedidos = new LinkedHashMap<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final List<JsonObject> dispositivos = new ArrayList<>();
    private final Map<String, JsonObject> pdfs = new LinkedHashMap<>();
    private final AtomicInteger proximoLog = new AtomicInteger(1);
    private final AtomicInteger proximoDevice = new AtomicInteger(101);
    private volatile boolean verbose;

    /** A refusal: the method answers status false with this message. */
    private static class Recusa extends RuntimeException {
        Recusa(String msg) { super(msg); }
    }

    private ServidorWbs(int porta, Path dados) throws IOException {
        empresas = JsonParser.parseString(Files.readString(dados, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("empresas");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/wbs/", ex -> tratar(ex, true));
        http.createContext("/home/", ex -> tratar(ex, false));
        http.start();
    }

    public static void main(String[] args) throws Exception {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ServidorWbs s = args.length > 1 ? iniciar(porta, Path.of(args[1])) : iniciar(porta);
        s.verbose = true;
        System.out.println("Servidor no ar: webservice " + s.enderecoWbs() + " | servidor de PDF " + s.enderecoPdf());
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the data file given by the system
     *  property servidor.dados, by default stubs/servidor/dados.json under the working directory. */
    public static ServidorWbs iniciar(int porta) throws IOException {
        return iniciar(porta, Path.of(System.getProperty("servidor.dados", "stubs/servidor/dados.json")));
    }

    public static ServidorWbs iniciar(int porta, Path dados) throws IOException {
        return new ServidorWbs(porta, dados);
    }

    public int porta() { return http.getAddress().getPort(); }

    /** The webservice address to type in the app; it ends with "/" (the app appends the method). */
    public String enderecoWbs() { return "http://127.0.0.1:" + porta() + "/wbs/"; }

    /** Base of the PDF server, in place of https://pdf.pedidos-server.example (no trailing "/"). */
    public String enderecoPdf() { return "http://127.0.0.1:" + porta(); }

    public void parar() { http.stop(0); }

    /** Makes a method (e.g. "loadEmpresa", "gerarPDFPedidoExterno") answer status false with msg; msg null undoes it. */
    public void recusar(String metodo, String msg) {
        if (msg == null) recusas.remove(metodo); else recusas.put(metodo, msg);
    }

    /** Names of the methods called, in order (PDF requests as "gerarPDFPedidoExterno"). */
    public synchronized List<String> chamadas() { return new ArrayList<>(chamadas); }

    /** Orders received by processPedidosNovo for a company, "itens" turned into a JSON array. */
    public synchronized List<JsonObject> pedidosRecebidos(String empresaCodigo) {
        return new ArrayList<>(pedidos.getOrDefault(empresaCodigo, List.of()));
    }

    public synchronized List<JsonObject> pedidosRecebidos() {
        List<JsonObject> todos = new ArrayList<>();
        pedidos.values().forEach(todos::addAll);
        return todos;
    }

    /** registerSincLog calls: the decoded params plus the "codigo" answered. */
    public synchronized List<JsonObject> logsSincronismo() { return new ArrayList<>(logs); }

    /** registerDevice calls: the decoded params (device_infos parsed) plus the "codigo" answered. */
    public synchronized List<JsonObject> dispositivos() { return new ArrayList<>(dispositivos); }

    /** Orders posted to the PDF server, by the file name answered. */
    public synchronized Map<String, JsonObject> pdfs() { return new LinkedHashMap<>(pdfs); }

    /** Forgets what was received and every refusal. */
    public synchronized void limpar() {
        chamadas.clear(); pedidos.clear(); logs.clear(); dispositivos.clear(); pdfs.clear(); recusas.clear();
    }

    // ---------------------------------------------------------------- HTTP

    private void tratar(HttpExchange ex, boolean wbs) throws IOException {
        try (ex) {
            String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String caminho = ex.getRequestURI().getPath();
            if (!wbs && caminho.startsWith("/home/download/") && ex.getRequestMethod().equals("GET")) {
                baixar(ex, caminho.substring("/home/download/".length()));
                return;
            }
            String metodo = wbs ? caminho.substring("/wbs/".length()) : caminho.substring("/home/".length());
            if (!ex.getRequestMethod().equals("POST") || !(wbs || metodo.equals("gerarPDFPedidoExterno"))) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            synchronized (this) { chamadas.add(metodo); }
            if (verbose) System.out.println("<- " + metodo + " " + corpo.replace("\n", ""));
            boolean ok = true;
            JsonElement msg;
            try {
                String recusa = recusas.get(metodo);
                if (recusa != null) throw new Recusa(recusa);
                msg = wbs ? atender(metodo, parametros(corpo)) : new JsonPrimitive(gerarPdf(corpo));
            } catch (Recusa r) {
                ok = false;
                msg = new JsonPrimitive(r.getMessage());
            }
            JsonObject resposta = new JsonObject();
            resposta.addProperty("status", ok);
            resposta.add("msg", msg);
            byte[] bytes = json(resposta).getBytes(StandardCharsets.UTF_8);
            if (verbose) System.out.println("-> " + json(resposta));
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (RuntimeException e) {
            e.printStackTrace(); // HttpServer would drop it silently
            throw e;
        }
    }

    private synchronized void baixar(HttpExchange ex, String nome) throws IOException {
        if (!pdfs.containsKey(nome)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/pdf");
        ex.sendResponseHeaders(200, PDF.length);
        ex.getResponseBody().write(PDF);
    }

    // ---------------------------------------------------------------- webservice methods

    private JsonElement atender(String metodo, Map<String, String> p) {
        switch (metodo) {
            case "loadEmpresa": {
                String token = p.getOrDefault("token", "");
                if (token.isEmpty()) throw new Recusa("Token não informado.");
                for (JsonElement e : empresas)
                    if (texto(e.getAsJsonObject(), "token").equals(token)) return dadosEmpresa(e.getAsJsonObject());
                throw new Recusa("Token inválido: nenhuma empresa encontrada para o token informado.");
            }
            case "loadEmpresaByCodigo":
                return dadosEmpresa(empresa(p.get("codigo")));
            case "listOperadores":
                return lista(empresa(p.get("empresa_codigo")), "operadores", true);
            case "getParametros": {
                JsonObject parametros = new JsonObject();
                JsonObject dados = empresa(p.get("empresa_codigo")).getAsJsonObject("parametros");
                dados.entrySet().forEach(e -> parametros.addProperty(e.getKey(), codificar(e.getValue().getAsString())));
                return parametros;
            }
            case "registerSincLog": {
                empresa(p.get("empresa_codigo"));
                String codigo = p.getOrDefault("sinc_log_codigo", "");
                if (codigo.isEmpty() || codigo.equals("0")) codigo = String.valueOf(proximoLog.getAndIncrement());
                JsonObject log = objeto(p);
                log.addProperty("codigo", codigo);
                synchronized (this) { logs.add(log); }
                return new JsonPrimitive(codificar(codigo));
            }
            case "processPedidosNovo":
                return new JsonPrimitive(codificar(receberPedidos(texto(empresa(p.get("empresa_codigo")), "codigo"),
                        p.getOrDefault("pedidos_json", ""))));
            case "registerDevice": {
                String codigo = String.valueOf(proximoDevice.getAndIncrement());
                JsonObject device = objeto(p);
                if (p.containsKey("device_infos")) {
                    try { device.add("device_infos", JsonParser.parseString(p.get("device_infos"))); }
                    catch (RuntimeException ignorado) { /* kept as text */ }
                }
                device.addProperty("codigo", codigo);
                synchronized (this) { dispositivos.add(device); }
                return new JsonPrimitive(codificar(codigo));
            }
            default:
                String tabela = LISTAS.get(metodo);
                if (tabela == null) throw new Recusa("Método desconhecido: " + metodo);
                // Clients are read plain by the app; every other list is read through Tools.decode.
                return lista(empresa(p.get("empresa_codigo")), tabela, !tabela.equals("clientes"));
        }
    }

    /** Stores the orders (per company) and answers the JSON array of their codes. */
    private String receberPedidos(String empresaCodigo, String texto) {
        JsonArray lista;
        try {
            lista = texto.isBlank() ? new JsonArray() : JsonParser.parseString(texto).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Recusa("Lista de pedidos inválida: pedidos_json não é um array JSON.");
        }
        JsonArray codigos = new JsonArray();
        List<JsonObject> recebidos = new ArrayList<>();
        for (JsonElement e : lista) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("codigo") || !e.getAsJsonObject().get("codigo").isJsonPrimitive())
                throw new Recusa("Pedido inválido na lista: falta o código.");
            JsonObject pedido = e.getAsJsonObject().deepCopy();
            String codigo = pedido.get("codigo").getAsString();
            JsonElement itens = pedido.get("itens");
            if (itens != null && itens.isJsonPrimitive()) {
                try { pedido.add("itens", JsonParser.parseString(itens.getAsString()).getAsJsonArray()); }
                catch (RuntimeException ex) { throw new Recusa("Itens inválidos no pedido " + codigo + "."); }
            }
            recebidos.add(pedido);
            codigos.add(codigo);
        }
        synchronized (this) { pedidos.computeIfAbsent(empresaCodigo, k -> new ArrayList<>()).addAll(recebidos); }
        return codigos.toString();
    }

    /** PDF server: stores the posted order and answers the file name. */
    private String gerarPdf(String corpo) {
        JsonObject pedido;
        String numero;
        try {
            pedido = JsonParser.parseString(corpo).getAsJsonObject();
            numero = pedido.get("numero").getAsString();
            if (numero.isBlank() || !pedido.get("itens").isJsonArray()) throw new IllegalStateException();
        } catch (RuntimeException e) {
            throw new Recusa("Pedido inválido: envie um objeto JSON com número e itens.");
        }
        String nome = "pedido_" + numero.replaceAll("[^A-Za-z0-9_-]", "_") + ".pdf";
        synchronized (this) { pdfs.put(nome, pedido); }
        return nome;
    }

    private JsonObject empresa(String codigo) {
        if (codigo == null || codigo.isEmpty()) throw new Recusa("Código da empresa não informado.");
        for (JsonElement e : empresas)
            if (texto(e.getAsJsonObject(), "codigo").equals(codigo)) return e.getAsJsonObject();
        throw new Recusa("Empresa " + codigo + " não encontrada.");
    }

    private static JsonObject dadosEmpresa(JsonObject empresa) {
        JsonObject o = new JsonObject();
        for (String campo : new String[]{"codigo", "nome", "alterar_valor_unitario", "sincronismo_automatico"})
            o.addProperty(campo, codificar(texto(empresa, campo)));
        return o;
    }

    private static JsonArray lista(JsonObject empresa, String tabela, boolean codificado) {
        JsonArray saida = new JsonArray();
        JsonArray linhas = empresa.has(tabela) ? empresa.getAsJsonArray(tabela) : new JsonArray();
        for (JsonElement l : linhas) {
            JsonObject o = new JsonObject();
            if (!SEM_EMPRESA.contains(tabela)) o.addProperty("empresa", texto(empresa, "codigo"));
            l.getAsJsonObject().entrySet().forEach(e -> o.addProperty(e.getKey(), e.getValue().getAsString()));
            if (codificado) o.entrySet().forEach(e -> e.setValue(new JsonPrimitive(codificar(e.getValue().getAsString()))));
            saida.add(o);
        }
        return saida;
    }

    // ---------------------------------------------------------------- encoding

    /** Params of a webservice call, each value decoded; a null value (Tools.encode of "") reads as "". */
    private static Map<String, String> parametros(String corpo) {
        Map<String, String> p = new LinkedHashMap<>();
        JsonElement json;
        try {
            json = corpo.isBlank() ? new JsonObject() : JsonParser.parseString(corpo);
        } catch (RuntimeException e) {
            throw new Recusa("Requisição inválida: o corpo não é um objeto JSON.");
        }
        if (!json.isJsonObject()) throw new Recusa("Requisição inválida: o corpo não é um objeto JSON.");
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            try {
                p.put(e.getKey(), e.getValue().isJsonNull() ? "" : decodificar(e.getValue().getAsString()));
            } catch (RuntimeException ex) {
                throw new Recusa("Parâmetro " + e.getKey() + " mal codificado.");
            }
        }
        return p;
    }

    private static JsonObject objeto(Map<String, String> p) {
        JsonObject o = new JsonObject();
        p.forEach(o::addProperty);
        return o;
    }

    /** As the app's Tools.encode: reverse, UTF-8, Base64 with "\n" every 76 chars and at the end (android DEFAULT). */
    public static String codificar(String valor) {
        if (valor == null || valor.isEmpty()) return "";
        byte[] bytes = new StringBuilder(valor).reverse().toString().getBytes(StandardCharsets.UTF_8);
        return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(bytes) + "\n";
    }

    /** As the app's Tools.decode: Base64 (line breaks ignored), UTF-8, reverse. */
    public static String decodificar(String valor) {
        String texto = new String(Base64.getMimeDecoder().decode(valor), StandardCharsets.UTF_8);
        return new StringBuilder(texto).reverse().toString();
    }

    private static String texto(JsonObject o, String campo) {
        return o.has(campo) && !o.get(campo).isJsonNull() ? o.get(campo).getAsString() : "";
    }

    /** JSON text with every non-ASCII char escaped, so the app reads it right whatever its default charset. */
    private static String json(JsonElement e) {
        StringBuilder b = new StringBuilder();
        for (char c : GSON.toJson(e).toCharArray()) {
            if (c < 128) b.append(c); else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }
}

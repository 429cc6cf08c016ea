// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no package registry serves:
// only the members this app calls. Turns the formatted text into ESC/POS bytes and writes them to the connection.
//
// Formatted text, one printed line per "\n": "[L]", "[C]" and "[R]" each open a column (text before the first tag
// is a left column). A line with one column is aligned by the printer (ESC a); a line with several splits the
// characters per line into equal cells and pads with spaces, [L] at the left of its cell, [C] centred, [R] at the
// right. Inside a column: <b>..</b> bold (ESC E), <u>..</u> underline (ESC - ), <font size='normal|tall|wide|big'>
// ..</font> character size (GS !). Styles end with their column. Text goes out in code page WPC1252 (ESC t 16).
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscPosPrinter {
    private static final Charset CHARSET = Charset.forName("windows-1252");
    /**
     * Only [L]/[C]/[R], <b>, <u> and <font> are matched, so <img>, <barcode> and <qrcode> tags go
     * out as literal text, unlike the library, which renders them as images, barcodes and QR
     * codes.
     */
    private static final Pattern TAG = Pattern.compile(
            "\\[([LCR])]|<(/?)([bu])>|<font size=['\"]([\\w-]*)['\"]>|(</font>)");
    private static final int LINHAS_AO_FINAL = 3;

    private final DeviceConnection connection;
    private final int charsPerLine;

    // Printer state, so a command is sent only when something changes.
    private int alinhamento;
    private boolean negrito;
    private boolean sublinhado;
    private int tamanho;

    /** dpi and width in mm only matter for images, which this stand-in does not print. Connects at once. */
    public EscPosPrinter(DeviceConnection connection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine)
            throws EscPosConnectionException {
        if (connection == null) {
            throw new EscPosConnectionException("Nenhuma impressora informada");
        }
        this.connection = connection;
        this.charsPerLine = printerNbrCharactersPerLine;
        connection.connect();
    }

    public EscPosPrinter printFormattedText(String text) throws EscPosConnectionException, EscPosParserException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        escrever(out, new byte[]{0x1B, 0x40, 0x1B, 0x74, 16}); // ESC @ (init), ESC t 16 (WPC1252)
        alinhamento = 0;
        negrito = false;
        sublinhado = false;
        tamanho = 0;
        // A final "\n" ends the last line rather than opening an empty one.
        String corpo = text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
        for (String linha : corpo.split("\n", -1)) {
            imprimirLinha(out, linha.replace("\r", ""));
        }
        for (int i = 0; i < LINHAS_AO_FINAL; i++) {
            out.write(0x0A);
        }
        connection.write(out.toByteArray());
        return this;
    }

    public void disconnectPrinter() {
        connection.disconnect();
    }

    private static final class Trecho {
        final String texto;
        final boolean negrito;
        final boolean sublinhado;
        final int tamanho;

        Trecho(String texto, boolean negrito, boolean sublinhado, int tamanho) {
            this.texto = texto;
            this.negrito = negrito;
            this.sublinhado = sublinhado;
            this.tamanho = tamanho;
        }

        int largura() {
            return texto.length() * (((tamanho >> 4) & 7) + 1);
        }
    }

    private static final class Coluna {
        final char alinhamento;
        final List<Trecho> trechos = new ArrayList<>();
        boolean negrito;
        boolean sublinhado;
        int tamanho;

        Coluna(char alinhamento) {
            this.alinhamento = alinhamento;
        }

        void texto(String texto) {
            if (!texto.isEmpty()) {
                trechos.add(new Trecho(texto, negrito, sublinhado, tamanho));
            }
        }

        int largura() {
            int largura = 0;
            for (Trecho t : trechos) {
                largura += t.largura();
            }
            return largura;
        }
    }

    private List<Coluna> colunas(String linha) throws EscPosParserException {
        List<Coluna> colunas = new ArrayList<>();
        Coluna atual = null;
        Matcher m = TAG.matcher(linha);
        int pos = 0;
        while (m.find()) {
            String antes = linha.substring(pos, m.start());
            if (!antes.isEmpty() && atual == null) {
                colunas.add(atual = new Coluna('L'));
            }
            if (atual != null) {
                atual.texto(antes);
            }
            pos = m.end();
            if (m.group(1) != null) {
                colunas.add(atual = new Coluna(m.group(1).charAt(0)));
                continue;
            }
            if (atual == null) {
                colunas.add(atual = new Coluna('L'));
            }
            if (m.group(3) != null) {
                boolean liga = m.group(2).isEmpty();
                if (m.group(3).equals("b")) {
                    atual.negrito = liga;
                } else {
                    atual.sublinhado = liga;
                }
            } else if (m.group(4) != null) {
                atual.tamanho = tamanhoFonte(m.group(4));
            } else {
                atual.tamanho = 0;
            }
        }
        String resto = linha.substring(pos);
        if (!resto.isEmpty()) {
            if (atual == null) {
                colunas.add(atual = new Coluna('L'));
            }
            atual.texto(resto);
        }
        return colunas;
    }

    // GS ! n: bits 4-6 width multiplier - 1, bits 0-2 height multiplier - 1.
    private static int tamanhoFonte(String nome) throws EscPosParserException {
        switch (nome) {
            case "normal": return 0x00;
            case "tall": return 0x01;
            case "wide": return 0x10;
            case "big": return 0x11;
            default: throw new EscPosParserException("Tamanho de fonte desconhecido: " + nome);
        }
    }

    private void imprimirLinha(ByteArrayOutputStream out, String linha) throws EscPosParserException {
        List<Coluna> colunas = colunas(linha);
        if (colunas.size() == 1) {
            alinhar(out, "LCR".indexOf(colunas.get(0).alinhamento));
            escreverColuna(out, colunas.get(0));
        } else if (colunas.size() > 1) {
            alinhar(out, 0);
            int n = colunas.size();
            int cursor = 0;
            for (int i = 0; i < n; i++) {
                Coluna c = colunas.get(i);
                int inicioCelula = i * charsPerLine / n;
                int fimCelula = (i + 1) * charsPerLine / n;
                int largura = c.largura();
                int inicio = c.alinhamento == 'L' ? inicioCelula
                        : c.alinhamento == 'C' ? inicioCelula + (fimCelula - inicioCelula - largura) / 2
                        : fimCelula - largura;
                if (i > 0) {
                    inicio = Math.max(inicio, cursor + 1);
                }
                estilo(out, false, false, 0);
                for (; cursor < inicio; cursor++) {
                    out.write(' ');
                }
                escreverColuna(out, c);
                cursor += largura;
            }
        }
        estilo(out, false, false, 0);
        out.write(0x0A);
    }

    private void escreverColuna(ByteArrayOutputStream out, Coluna coluna) {
        for (Trecho t : coluna.trechos) {
            estilo(out, t.negrito, t.sublinhado, t.tamanho);
            escrever(out, t.texto.getBytes(CHARSET));
        }
    }

    private static void escrever(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    private void alinhar(ByteArrayOutputStream out, int valor) {
        if (alinhamento != valor) {
            escrever(out, new byte[]{0x1B, 0x61, (byte) valor}); // ESC a n
            alinhamento = valor;
        }
    }

    private void estilo(ByteArrayOutputStream out, boolean b, boolean u, int t) {
        if (negrito != b) {
            escrever(out, new byte[]{0x1B, 0x45, (byte) (b ? 1 : 0)}); // ESC E n
            negrito = b;
        }
        if (sublinhado != u) {
            escrever(out, new byte[]{0x1B, 0x2D, (byte) (u ? 1 : 0)}); // ESC - n
            sublinhado = u;
        }
        if (tamanho != t) {
            escrever(out, new byte[]{0x1D, 0x21, (byte) t}); // GS ! n
            tamanho = t;
        }
    }
}

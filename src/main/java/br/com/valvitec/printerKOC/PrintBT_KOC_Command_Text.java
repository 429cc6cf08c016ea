package br.com.valvitec.printerKOC;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * GS ! n with the character size (0 normal, 1 double width and height, 2 triple ...), then the text repeated
 * {@code repeticoes} times (e.g. "-" 32 times for a rule), in code page WPC1252. A null text prints nothing.
 */
public class PrintBT_KOC_Command_Text extends PrintBT_KOC_Command {
    public PrintBT_KOC_Command_Text(String texto, int tamanho, int repeticoes) {
        // Clamped to 0..7 because GS ! holds width and height in 3 bits each.
        int escala = Math.max(0, Math.min(tamanho, 7));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write(0x21);
        // The same scale goes in the high nibble (width) and the low nibble (height). For example,
        // tamanho 1 gives 0x11, which is double width and height.
        out.write(escala << 4 | escala);
        // Characters windows-1252 cannot encode become its replacement byte. A null text sends
        // only the size command.
        byte[] bytes = (texto == null ? "" : texto).getBytes(Charset.forName("windows-1252"));
        // A repeticoes of 0 or less emits no text, only the size command.
        for (int i = 0; i < repeticoes; i++) {
            out.write(bytes, 0, bytes.length);
        }
        comando = out.toByteArray();
    }
}

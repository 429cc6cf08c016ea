package br.com.valvitec.printerKOC;

/** ESC @ (reset the printer), then ESC t 16 (code page WPC1252, the one the texts are sent in). */
public class PrintBT_KOC_Command_INIT extends PrintBT_KOC_Command {
    public PrintBT_KOC_Command_INIT() {
        // ESC @ clears earlier settings, so the code page must be selected after it.
        comando = new byte[]{0x1B, 0x40, 0x1B, 0x74, 16};
    }
}

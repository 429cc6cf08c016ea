package br.com.valvitec.printerKOC;

/** ESC a n: 0 left, 1 centre, 2 right. */
public class PrintBT_KOC_Command_ALIGN extends PrintBT_KOC_Command {
    public PrintBT_KOC_Command_ALIGN(int alinhamento) {
        // Only the low 8 bits of alinhamento are sent. Values outside 0–2 reach the printer
        // unchecked.
        comando = new byte[]{0x1B, 0x61, (byte) alinhamento};
    }
}

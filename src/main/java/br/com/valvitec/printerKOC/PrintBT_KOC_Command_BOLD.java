package br.com.valvitec.printerKOC;

/** ESC E n: bold on or off. */
public class PrintBT_KOC_Command_BOLD extends PrintBT_KOC_Command {
    public PrintBT_KOC_Command_BOLD(boolean negrito) {
        // The third byte is 1 for on and 0 for off.
        comando = new byte[]{0x1B, 0x45, (byte) (negrito ? 1 : 0)};
    }
}

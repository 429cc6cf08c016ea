package br.com.valvitec.printerKOC;

/** LF: print the line and feed one line. */
public class PrintBT_KOC_Command_LF extends PrintBT_KOC_Command {
    public PrintBT_KOC_Command_LF() {
        // A line is printed only when it ends or fills, so each line needs this.
        comando = new byte[]{0x0A};
    }
}

package br.com.valvitec.printerKOC;

/** A printer command: the ESC/POS bytes it sends. */
public interface PrinterBT_KOC_Int {
    /**
     * PrintBT_KOC sends these bytes unchanged, concatenated in list order.
     */
    byte[] getBytes();
}

package br.com.valvitec.printerKOC;

/**
 * Base of the printer commands, holding their bytes. {@link PrintBT_KOC} also posts one to the Handler as the
 * result of a print job: {@code command_ok} and, when it failed, the reason in {@code command_return_msg}.
 */
public class PrintBT_KOC_Command implements PrinterBT_KOC_Int {
    public boolean command_ok;
    public String command_return_msg;
    /**
     * Empty by default, so the base class contributes no bytes if it ends up in a command list.
     */
    protected byte[] comando = new byte[0];

    @Override
    public byte[] getBytes() {
        // Returns the internal array itself, not a copy.
        return comando;
    }
}

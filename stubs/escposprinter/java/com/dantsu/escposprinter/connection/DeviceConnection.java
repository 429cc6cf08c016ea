// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no package registry serves:
// only the members this app calls. A link to a printer that takes raw ESC/POS bytes.
package com.dantsu.escposprinter.connection;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.io.OutputStream;

public abstract class DeviceConnection {
    protected OutputStream outputStream;

    public abstract DeviceConnection connect() throws EscPosConnectionException;

    public abstract void disconnect();

    public boolean isConnected() {
        return outputStream != null;
    }

    /**
     * This writes and flushes at once, while the library's write only buffers until send().
     */
    public void write(byte[] bytes) throws EscPosConnectionException {
        if (!isConnected()) {
            throw new EscPosConnectionException("Impressora não conectada");
        }
        try {
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            throw new EscPosConnectionException("Falha ao enviar para a impressora: " + e.getMessage());
        }
    }
}

package br.com.valvitec.printerKOC;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * Sends printer commands to the Bluetooth device of a MAC address over an RFCOMM (serial port profile) socket, on a
 * background thread, then posts a {@link PrintBT_KOC_Command} with the outcome to the Handler
 * ({@code msg.what} = the code given here, {@code msg.obj} = the result).
 */
public class PrintBT_KOC {
    /**
     * This is the well-known Serial Port Profile UUID. The printer must offer an SPP service for
     * the RFCOMM connect to succeed.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler handler;
    private final int codigo;

    public PrintBT_KOC(Handler handler, int codigo) {
        this.handler = handler;
        this.codigo = codigo;
    }

    public void enviarComandosImpressora(final BluetoothAdapter adapter, final String mac, final List<PrinterBT_KOC_Int> comandos) {
        // Commands are concatenated on the caller's thread before the worker starts. An empty list
        // still connects and sends zero bytes.
        ByteArrayOutputStream dados = new ByteArrayOutputStream();
        for (PrinterBT_KOC_Int comando : comandos) {
            byte[] bytes = comando.getBytes();
            dados.write(bytes, 0, bytes.length);
        }
        final byte[] bytes = dados.toByteArray();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrintBT_KOC_Command resultado = new PrintBT_KOC_Command();
                BluetoothSocket socket = null;
                try {
                    // A missing adapter becomes a failure result posted to the Handler rather than
                    // an uncaught exception on the worker thread.
                    if (adapter == null) {
                        throw new Exception("Bluetooth indisponível neste aparelho");
                    }
                    // An invalid MAC makes getRemoteDevice throw IllegalArgumentException, which
                    // is caught below and reported.
                    socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    OutputStream out = socket.getOutputStream();
                    out.write(bytes);
                    out.flush();
                    // Give the printer a moment to take what is still in the socket buffer before closing.
                    Thread.sleep(300);
                    out.close();
                    resultado.command_ok = true;
                    resultado.command_return_msg = "Impressão enviada";
                } catch (Exception e) {
                    resultado.command_ok = false;
                    // The exception message may be null, giving "Erro ao imprimir: null".
                    resultado.command_return_msg = "Erro ao imprimir: " + e.getMessage();
                } finally {
                    // Closing in finally also covers connect and write failures. Close errors are
                    // swallowed so the result is still posted.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Posted exactly once, after the socket is closed, whatever the outcome.
                handler.obtainMessage(codigo, resultado).sendToTarget();
            }
        }).start();
    }
}

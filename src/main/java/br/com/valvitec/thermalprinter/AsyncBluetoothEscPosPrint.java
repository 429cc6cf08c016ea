/*
 * Fills in the connection step of AsyncEscPosPrint for Bluetooth: a job built with its own
 * connection keeps it.
 */
package br.com.valvitec.thermalprinter;

import android.content.Context;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;

/** Prints over Bluetooth; with no printer chosen it takes the first paired printer. */
public class AsyncBluetoothEscPosPrint extends AsyncEscPosPrint {

    public AsyncBluetoothEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        super(context, onPrintFinished);
    }

    @Override
    protected DeviceConnection conexao(AsyncEscPosPrinter printerData) {
        DeviceConnection connection = printerData.getPrinterConnection();
        // If this lookup also yields null, doInBackground ends with FINISH_NO_PRINTER without
        // trying to print.
        return connection != null ? connection : BluetoothPrintersConnections.selectFirstPaired();
    }
}

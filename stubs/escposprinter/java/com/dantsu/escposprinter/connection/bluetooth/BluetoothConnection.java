// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no package registry serves:
// only the members this app calls. A Bluetooth printer reached over an RFCOMM (serial port profile) socket.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.util.UUID;

public class BluetoothConnection extends DeviceConnection {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public BluetoothConnection connect() throws EscPosConnectionException {
        if (isConnected()) {
            return this;
        }
        try {
            // This always uses the serial port UUID, while the library first tries the UUIDs the
            // device advertises.
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
        } catch (IOException | SecurityException e) {
            disconnect();
            throw new EscPosConnectionException("Não foi possível conectar à impressora Bluetooth: " + e.getMessage());
        }
        return this;
    }

    @Override
    public void disconnect() {
        try {
            if (outputStream != null) {
                // Give the printer a moment to take what is still in the socket buffer before closing.
                Thread.sleep(300);
                outputStream.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException | InterruptedException ignored) {
        }
        outputStream = null;
        socket = null;
    }
}

// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no package registry serves:
// only the members this app calls. The paired Bluetooth devices that may be printers.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothPrintersConnections {

    /** Paired printers, or null when there is no Bluetooth, it is off, or access is not allowed. */
    public BluetoothConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        Set<BluetoothDevice> pareados;
        try {
            pareados = adapter.getBondedDevices();
        } catch (SecurityException e) {
            return null;
        }
        if (pareados == null) {
            return null;
        }
        List<BluetoothConnection> impressoras = new ArrayList<>();
        for (BluetoothDevice device : pareados) {
            if (isImpressora(device)) {
                impressoras.add(new BluetoothConnection(device));
            }
        }
        return impressoras.toArray(new BluetoothConnection[0]);
    }

    /** The first paired printer, or null when there is none. */
    public static BluetoothConnection selectFirstPaired() {
        BluetoothConnection[] lista = new BluetoothPrintersConnections().getList();
        // This stub returns the first listed printer unconnected; the library connects to each in
        // turn and returns the first that connects.
        return (lista == null || lista.length == 0) ? null : lista[0];
    }

    // Printers report the "imaging" major class; many cheap ones report no class or "uncategorized".
    private static boolean isImpressora(BluetoothDevice device) {
        BluetoothClass classe = device.getBluetoothClass();
        if (classe == null) {
            return true;
        }
        int major = classe.getMajorDeviceClass();
        return major == BluetoothClass.Device.Major.IMAGING || major == BluetoothClass.Device.Major.UNCATEGORIZED;
    }
}

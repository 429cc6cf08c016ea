/*
 * Reads a position once, in the constructor, with no location listener, so the values can be stale
 * and never change afterwards; the getters just return what was read.
 */
package br.com.valvitec.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Ultima posicao conhecida do aparelho (GPS, senao rede); 0 quando nao ha posicao ou permissao.
 */
public class GPSTracker {

    private double latitude = 0;
    private double longitude = 0;

    public GPSTracker(Context context) {
        // Returns early only when both fine and coarse permission are denied; either one is enough
        // to try.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            LocationManager location_manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The network provider is asked only when GPS has no cached fix.
            if (location == null) location = location_manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

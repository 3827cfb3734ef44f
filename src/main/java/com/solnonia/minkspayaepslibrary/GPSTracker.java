/*
 * Reads, once and at construction only, the last location the device already knows, trying the GPS
 * provider first and the network provider only when GPS gives nothing; it never asks for a fresh
 * fix.
 */
package com.solnonia.minkspayaepslibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/** The device's last known location from the GPS or, failing that, the network provider. */
public class GPSTracker {

    private Location location;

    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without fine-location permission the constructor returns here, location stays null and
        // canGetLocation reports false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // The null check lets a GPS fix win; getLastKnownLocation can return null, and then
            // the network provider is tried.
            if (location == null && locationManager.isProviderEnabled(provider)) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
    }

    /** False while no enabled provider knows where the device is. */
    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // 0.0 is also what comes back with no fix, so callers must check canGetLocation before
        // trusting it.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }
}

package com.dorvevik.tonicapp.ux.Helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device's last known position, read once when the tracker is made. isLocationEnabled is true
 * only when location access is granted, a provider is on and it holds a fix; callers read the
 * coordinates only then.
 */
public class LocationTracker {
    private final Activity activity;
    private Location location;
    public boolean isLocationEnabled;

    public LocationTracker(Activity activity) {
        this.activity = activity;
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (granted && manager != null) {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (location == null || fix.getTime() > location.getTime())) {
                    location = fix;
                }
            }
        }
        isLocationEnabled = location != null;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /**
     * The locality (city) the geocoder gives for the point, or null when it knows none.
     */
    public String getGeoCityName(double latitude, double longitude) throws IOException {
        List<Address> addresses = new Geocoder(activity, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
        return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
    }
}

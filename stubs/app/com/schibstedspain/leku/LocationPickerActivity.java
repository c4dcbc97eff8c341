// Stand-in for the leku map place picker (not the real library): no map is shown; the picker hands back the place it was opened on.
package com.schibstedspain.leku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

/**
 * Returns RESULT_OK at once with "latitude", "longitude" and "location_address" (the first address
 * line Android's Geocoder gives for the place, else the coordinates).
 */
public class LocationPickerActivity extends Activity {
    static final String LATITUDE = "latitude", LONGITUDE = "longitude", ADDRESS = "location_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double latitude = getIntent().getDoubleExtra(LATITUDE, 0), longitude = getIntent().getDoubleExtra(LONGITUDE, 0);
        String address = String.format(Locale.ENGLISH, "%.4f, %.4f", latitude, longitude);
        try {
            List<Address> found = new Geocoder(this).getFromLocation(latitude, longitude, 1);
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                address = found.get(0).getAddressLine(0);
            }
        } catch (Exception ignored) {
        }
        setResult(RESULT_OK, new Intent().putExtra(LATITUDE, latitude).putExtra(LONGITUDE, longitude).putExtra(ADDRESS, address));
        finish();
    }

    public static class Builder {
        private double latitude, longitude;

        public Builder withLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            return this;
        }

        public Builder withGooglePlacesEnabled() { return this; }

        public Builder withGeolocApiKey(String key) { return this; }

        public Builder withSearchZone(String zone) { return this; }

        public Builder shouldReturnOkOnBackPressed() { return this; }

        public Builder withSatelliteViewHidden() { return this; }

        public Builder withGoogleTimeZoneEnabled() { return this; }

        public Intent build(Context context) {
            return new Intent(context, LocationPickerActivity.class).putExtra(LATITUDE, latitude).putExtra(LONGITUDE, longitude);
        }
    }
}

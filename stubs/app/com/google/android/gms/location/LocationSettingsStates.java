// Stand-in for Google Play services (not the real library): which location providers are usable.
package com.google.android.gms.location;

public final class LocationSettingsStates {
    private final boolean gpsUsable, networkLocationUsable;

    public LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationUsable() {
        return networkLocationUsable;
    }
}

package com.dorvevik.tonicapp.ux.Helper;
public class LocationTracker { public boolean isLocationEnabled; public LocationTracker(android.app.Activity a) {} public double getLatitude() { return 0; } public double getLongitude() { return 0; } public String getGeoCityName(double a, double b) { return null; } }

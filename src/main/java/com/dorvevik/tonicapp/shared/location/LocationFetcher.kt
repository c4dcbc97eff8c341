/*
 * Gets location fixes for one activity. If either location permission is held, updates start at
 * once; otherwise both are requested, and the activity must forward its permission callback here
 * so updates start after a grant. Updates are registered on each enabled provider every ten
 * seconds on the main looper, and each fix reaches the listener wrapped in a one-item
 * LocationResult.
 */
package com.dorvevik.tonicapp.shared.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationResult

/**
 * Asks for the location permission, then hands each location fix of the device's enabled providers
 * (the last known one first) to the listener until stopUpdateLocation.
 */
class LocationFetcher(private val activity: AppCompatActivity, private val listener: LocationFetcherListener) : LocationListener {

    private val locationManager = activity.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    fun initializeLocation() {
        if (permissions.any { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            requestUpdates()
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_LOCATION)
        }
    }

    /**
     * One listener object is registered for every provider, so this one call stops them all.
     */
    fun stopUpdateLocation() {
        locationManager.removeUpdates(this)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Any single grant is enough, as in initializeLocation; a full denial leaves the listener
        // without fixes.
        if (requestCode == REQUEST_LOCATION && grantResults.any { it == PackageManager.PERMISSION_GRANTED }) requestUpdates()
    }

    @Suppress("MissingPermission")
    private fun requestUpdates() {
        for (provider in locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, INTERVAL, 0f, this, Looper.getMainLooper())
        }
        // The fix with the newest time wins, and when no provider has one, nothing arrives until
        // the first live update.
        locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }?.let { onLocationChanged(it) }
    }

    override fun onLocationChanged(location: Location) {
        listener.locationResponse(LocationResult.create(listOf(location)))
    }

    companion object {
        /**
         * The activity's callback must pass this code back unchanged for updates to start.
         */
        private const val REQUEST_LOCATION = 1001
        private const val INTERVAL = 10_000L
    }
}

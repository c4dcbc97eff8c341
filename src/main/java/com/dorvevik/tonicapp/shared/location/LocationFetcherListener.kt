/*
 * Callback through which a caller receives the LocationResult of a location fetch.
 */
package com.dorvevik.tonicapp.shared.location

import com.google.android.gms.location.LocationResult

interface LocationFetcherListener {
    fun locationResponse(locationResult: LocationResult)
}

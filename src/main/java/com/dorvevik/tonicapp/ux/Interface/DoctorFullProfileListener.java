package com.dorvevik.tonicapp.ux.Interface;

import org.json.JSONArray;

/**
 * Told by DoctorBookingAPICall when a doctor list has been loaded with full profiles. It may be
 * called off the main thread.
 */
public interface DoctorFullProfileListener {
    void onFullProfileLoaded(JSONArray doctors);
}

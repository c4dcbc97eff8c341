package com.dorvevik.tonicapp.ux.Interface;

import org.json.JSONArray;

/** Receives the full profiles (with chambers) of the doctors a list call returned, on a worker thread. */
public interface DoctorFullProfileListener {
    void onFullProfileLoaded(JSONArray jsonArray);
}

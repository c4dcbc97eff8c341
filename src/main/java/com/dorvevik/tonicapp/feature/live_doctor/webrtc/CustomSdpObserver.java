/*
 * Implements SdpObserver by logging each create or set outcome, including failure text, under a
 * tag made from the caller's label. Subclasses override the steps they handle.
 */
package com.dorvevik.tonicapp.feature.live_doctor.webrtc;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/** Logs the outcome of a session-description step; callers override what they act on. */
public class CustomSdpObserver implements SdpObserver {
    private final String tag;

    public CustomSdpObserver(String logTag) {
        this.tag = "SdpObserver " + logTag;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Log.d(tag, "onCreateSuccess " + sessionDescription.type);
    }

    @Override
    public void onSetSuccess() {
        Log.d(tag, "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String error) {
        // Failures are only logged, so a caller that does not override this gets no other signal
        // that a step failed.
        Log.d(tag, "onCreateFailure " + error);
    }

    @Override
    public void onSetFailure(String error) {
        Log.d(tag, "onSetFailure " + error);
    }
}

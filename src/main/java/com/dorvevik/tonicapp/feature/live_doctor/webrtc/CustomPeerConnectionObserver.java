/*
 * Implements PeerConnection.Observer by logging each event under a tag built from the caller's
 * label, with no other action. Callers subclass it and override only the events they must act on.
 */
package com.dorvevik.tonicapp.feature.live_doctor.webrtc;

import android.util.Log;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/** Logs the events of a peer connection; callers override what they act on. */
public class CustomPeerConnectionObserver implements PeerConnection.Observer {
    private final String tag;

    public CustomPeerConnectionObserver(String logTag) {
        // The prefix keeps these logs apart from CustomSdpObserver's, and the label tells
        // connections apart.
        this.tag = "PeerConnection " + logTag;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Log.d(tag, "onSignalingChange " + signalingState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Log.d(tag, "onIceConnectionChange " + iceConnectionState);
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        Log.d(tag, "onIceConnectionReceivingChange " + receiving);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Log.d(tag, "onIceGatheringChange " + iceGatheringState);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // Logs only the candidate's SDP line; nothing is sent to the other end here.
        Log.d(tag, "onIceCandidate " + iceCandidate.sdp);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        Log.d(tag, "onIceCandidatesRemoved " + iceCandidates.length);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        // Logs the stream's video track count, so mediaStream must be non-null.
        Log.d(tag, "onAddStream " + mediaStream.videoTracks.size());
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        Log.d(tag, "onRemoveStream");
    }

    @Override
    public void onRenegotiationNeeded() {
        Log.d(tag, "onRenegotiationNeeded");
    }
}

package com.dorvevik.tonicapp.feature.live_doctor.webrtc;

/** A TURN/STUN server as the ICE credentials call returns it. */
public class IceServer {
    public String url;
    public String username;
    public String credential;
}

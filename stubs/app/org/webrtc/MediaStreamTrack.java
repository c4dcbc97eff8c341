// Stand-in for the WebRTC Android library (not the real library): a media engine that cannot load here.
package org.webrtc;

public class MediaStreamTrack {
    private final String id;
    private boolean enabled = true;

    MediaStreamTrack(String id) { this.id = id; }

    public String id() { return id; }

    public boolean enabled() { return enabled; }

    public boolean setEnabled(boolean enable) { enabled = enable; return true; }
}

// Stand-in for the WebRTC Android library (not the real library): a media engine that cannot load here.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    private double volume = 1;

    public AudioTrack(String id) { super(id); }

    public void setVolume(double volume) { this.volume = volume; }

    public double volume() { return volume; }
}

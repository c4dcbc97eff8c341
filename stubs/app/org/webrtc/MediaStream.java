// Stand-in for the WebRTC Android library (not the real library): a media engine that cannot load here.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    private final String id;

    public MediaStream(String id) { this.id = id; }

    public String getId() { return id; }

    public boolean addTrack(AudioTrack track) { return audioTracks.add(track); }

    public boolean addTrack(VideoTrack track) { return videoTracks.add(track); }
}

// Stand-in for the WebRTC Android library (not the real library): a media engine that cannot load here.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A peer connection without media transport: it writes and reads a plain session description of
 * the streams (one m-line a track, with its msid), gathers one loopback host candidate a line when
 * its local description is set, and hands the remote streams to the observer when the remote
 * description is set.
 */
public class PeerConnection {
    public enum TcpCandidatePolicy { ENABLED, DISABLED }
    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }
    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }
    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }
    public enum KeyType { RSA, ECDSA }
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, CLOSED }
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public static class IceServer {
        public final String url, username, password;

        IceServer(String url, String username, String password) { this.url = url; this.username = username; this.password = password; }

        public static Builder builder(String url) { return new Builder(url); }

        public static class Builder {
            private final String url;
            private String username = "", password = "";

            Builder(String url) { this.url = url; }

            public Builder setUsername(String username) { this.username = username; return this; }

            public Builder setPassword(String password) { this.password = password; return this; }

            public IceServer createIceServer() { return new IceServer(url, username, password); }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;

        public RTCConfiguration(List<IceServer> iceServers) { this.iceServers = iceServers; }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onRenegotiationNeeded();
    }

    private final Observer observer;
    private final String sessionId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
    private final List<MediaStream> localStreams = new ArrayList<>();
    public final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription, remoteDescription;
    private boolean closed;

    /**
     * The configuration is ignored, so ICE servers and the policies in it have no effect, unlike
     * the real engine.
     */
    PeerConnection(RTCConfiguration config, Observer observer) { this.observer = observer; }

    public boolean addStream(MediaStream stream) {
        localStreams.add(stream);
        observer.onRenegotiationNeeded();
        return true;
    }

    /**
     * The observer is called at once on the caller's thread and constraints are ignored, while the
     * real engine answers later on its signaling thread.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) sdpObserver.onCreateFailure("closed");
        else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed || remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("no remote offer to answer");
        } else {
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe()));
        }
    }

    /**
     * Signaling state is not moved to HAVE_LOCAL_OFFER or STABLE here, as the real engine does;
     * onSignalingChange only fires from close().
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        // like the engine, gathers on its own thread after the description is set
        new Thread(() -> {
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            int index = 0;
            for (String line : sdp.description.split("\r\n")) {
                if (line.startsWith("m=")) {
                    observer.onIceCandidate(new IceCandidate(String.valueOf(index), index,
                            "candidate:" + (index + 1) + " 1 udp 2122260223 127.0.0.1 " + (9000 + index) + " typ host"));
                    index++;
                }
            }
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        }, "ice-gathering").start();
    }

    /**
     * onAddStream runs on the caller's thread right after onSetSuccess, where the real engine
     * reports streams from its signaling thread.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        MediaStream stream = null;
        String kind = null;
        for (String line : sdp.description.split("\r?\n")) {
            if (line.startsWith("m=")) kind = line.substring(2).split(" ")[0];
            if (line.startsWith("a=msid:") && kind != null) {
                String[] ids = line.substring(7).split(" ");
                if (stream == null) stream = new MediaStream(ids[0]);
                String trackId = ids.length > 1 ? ids[1] : ids[0];
                if (kind.equals("video")) stream.addTrack(new VideoTrack(trackId, null));
                else stream.addTrack(new AudioTrack(trackId));
            }
        }
        if (stream != null) observer.onAddStream(stream);
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remoteDescription == null) return false;
        remoteCandidates.add(candidate);
        // The first remote candidate jumps straight to CONNECTED without CHECKING or any
        // connectivity check, unlike the real engine.
        if (remoteCandidates.size() == 1) observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        return true;
    }

    public SessionDescription getLocalDescription() { return localDescription; }

    public SessionDescription getRemoteDescription() { return remoteDescription; }

    public void close() {
        closed = true;
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
        observer.onSignalingChange(SignalingState.CLOSED);
    }

    private String describe() {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + sessionId + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        int mid = 0;
        for (MediaStream stream : localStreams) {
            for (AudioTrack t : stream.audioTracks) sdp.append(mline("audio", mid++, stream, t));
            for (VideoTrack t : stream.videoTracks) sdp.append(mline("video", mid++, stream, t));
        }
        return sdp.toString();
    }

    private static String mline(String kind, int mid, MediaStream stream, MediaStreamTrack track) {
        return "m=" + kind + " 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:" + mid + "\r\na=msid:" + stream.getId() + " " + track.id() + "\r\n";
    }
}

// Stand-in for the WebRTC Android library (not the real library): a media engine that cannot load here.
package org.webrtc;

/** Creates the sources, tracks, streams and peer connections of the stand-in engine. */
public class PeerConnectionFactory {
    private static boolean initialized;

    public static class InitializationOptions {
        public static Builder builder(android.content.Context context) { return new Builder(); }

        public static class Builder {
            public Builder setEnableInternalTracer(boolean enable) { return this; }

            public Builder setFieldTrials(String fieldTrials) { return this; }

            public InitializationOptions createInitializationOptions() { return new InitializationOptions(); }
        }
    }

    public static class Options { }

    public static class Builder {
        public Builder setOptions(Options options) { return this; }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) { return this; }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) { return this; }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            return new PeerConnectionFactory();
        }
    }

    /**
     * Only sets the flag that createPeerConnectionFactory checks, and the options are ignored; the
     * WebRTC library loads and initializes its native code here.
     */
    public static void initialize(InitializationOptions options) { initialized = true; }

    public static Builder builder() { return new Builder(); }

    public VideoSource createVideoSource(boolean isScreencast) { return new VideoSource(); }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        if (source == null) throw new NullPointerException("video source");
        return new VideoTrack(id, source);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) { return new AudioSource(); }

    /**
     * The audio source is dropped here, whereas WebRTC builds the track on it.
     */
    public AudioTrack createAudioTrack(String id, AudioSource source) { return new AudioTrack(id); }

    public MediaStream createLocalMediaStream(String label) { return new MediaStream(label); }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, PeerConnection.Observer observer) {
        return new PeerConnection(config, observer);
    }
}

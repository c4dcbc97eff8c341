// Stand-in for the WebRTC Android library (not the real library): a media engine that cannot load here.
package org.webrtc;

public class VideoSource extends MediaSource {
    private boolean capturing;

    public boolean isCapturing() { return capturing; }

    public CapturerObserver getCapturerObserver() {
        return new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) { capturing = success; }

            @Override
            public void onCapturerStopped() { capturing = false; }
        };
    }
}

// Stand-in for the WebRTC Android library (not the real library): a media engine that cannot load here.
package org.webrtc;

import android.hardware.Camera;

/** Lists the cameras android.hardware.Camera reports; a capturer opens its camera while capturing. */
public class Camera1Enumerator implements CameraEnumerator {
    public Camera1Enumerator(boolean captureToTexture) { }

    @Override
    public String[] getDeviceNames() {
        // Names are bare indexes; the real enumerator gives longer descriptive names.
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(i);
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Integer.parseInt(deviceName), info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public VideoCapturer createCapturer(String deviceName, Object eventsHandler) {
        final int id = Integer.parseInt(deviceName);
        return new VideoCapturer() {
            Camera camera;
            CapturerObserver observer;

            @Override
            public void initialize(SurfaceTextureHelper helper, android.content.Context context, CapturerObserver observer) { this.observer = observer; }

            @Override
            public void startCapture(int width, int height, int framerate) {
                // The camera is only opened, never streamed: no frames reach the observer, unlike
                // the real capturer.
                camera = Camera.open(id);
                observer.onCapturerStarted(camera != null);
            }

            @Override
            public void stopCapture() {
                if (camera != null) camera.release();
                camera = null;
                observer.onCapturerStopped();
            }

            @Override
            public void dispose() { }

            @Override
            public boolean isScreencast() { return false; }
        };
    }
}

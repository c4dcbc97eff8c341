// Stand-in for the WebRTC Android library (not the real library): a media engine that cannot load here.
package org.webrtc;

import android.util.AttributeSet;
import android.view.SurfaceView;

/** A view that shows a video track; here it only keeps its settings. */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private boolean mirror;

    public SurfaceViewRenderer(android.content.Context context) { super(context); }

    public SurfaceViewRenderer(android.content.Context context, AttributeSet attrs) { super(context, attrs); }

    public void init(EglBase.Context sharedContext, Object rendererEvents) { }

    public void setMirror(boolean mirror) { this.mirror = mirror; }

    public boolean isMirror() { return mirror; }
}

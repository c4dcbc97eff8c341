// Stand-in for the WebRTC Android library (not the real library): a media engine that cannot load here.
package org.webrtc;

public class EglBase {
    public interface Context { }

    private final Context context = new Context() { };

    public static EglBase create() { return new EglBase(); }

    public Context getEglBaseContext() { return context; }
}

// Stand-in for the WebRTC Android library (not the real library): a media engine that cannot load here.
package org.webrtc;

/** Receives the frames of a video track. */
public interface VideoSink { }

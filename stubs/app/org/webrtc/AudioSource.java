// Stand-in for the WebRTC Android library (not the real library): a media engine that cannot load here.
package org.webrtc;

public class AudioSource extends MediaSource { }

// Stand-in for the WebRTC Android library (not the real library): a media engine that cannot load here.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        public final String key, value;

        public KeyValuePair(String key, String value) { this.key = key; this.value = value; }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();
}

package com.dorvevik.tonicapp.feature.live_doctor.webrtc;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

/**
 * The call's signalling channel: a socket.io connection to the video socket host, authorised by
 * the call token, in the room of the token's appointment. The first end in the room is the
 * initiator; the server relays offer, answer, candidates and messages to the other end.
 */
public class SignallingClient {
    private static final String TAG = "SignallingClient";
    private static SignallingClient instance;
    private Socket socket;
    private SignalingInterface callback;
    public boolean isChannelReady = false;
    public boolean isInitiator = false;
    public boolean isStarted = false;

    public static synchronized SignallingClient getInstance() {
        if (instance == null) {
            instance = new SignallingClient();
        }
        return instance;
    }

    public void init(SignalingInterface signalingInterface, String url, String token) {
        // A repeated init (reconnect, a second token chain) replaces the old socket.
        disconnect();
        this.callback = signalingInterface;
        isChannelReady = false;
        isInitiator = false;
        try {
            IO.Options options = new IO.Options();
            options.query = "token=" + token;
            options.reconnection = false;
            // WebSocket from the start: events sent while a polling connection upgrades can be lost,
            // and a lost join or offer leaves both ends waiting.
            options.transports = new String[]{WebSocket.NAME};
            final Socket s = IO.socket(url, options);
            socket = s;
            s.on(Socket.EVENT_CONNECT, args -> s.emit("create or join"));
            s.on("created", args -> {
                isInitiator = true;
                callback.onCreatedRoom();
            });
            s.on("join", args -> {
                isChannelReady = true;
                callback.onNewPeerJoined();
            });
            s.on("joined", args -> {
                isChannelReady = true;
                callback.onJoinedRoom();
            });
            s.on("message", args -> {
                if ("got user media".equals(String.valueOf(args[0]))) callback.onTryToStart();
            });
            s.on("offer_sdp", args -> callback.onOfferReceived((JSONObject) args[0]));
            s.on("answer_sdp", args -> callback.onAnswerReceived((JSONObject) args[0]));
            s.on("ice_candidate", args -> callback.onIceCandidateReceived((JSONObject) args[0]));
            s.on("short_message", args -> callback.onShortMessage(String.valueOf(args[0])));
            s.on("bye", args -> callback.onRemoteHangUp());
            s.connect();
        } catch (URISyntaxException e) {
            Log.e(TAG, "bad socket url " + url, e);
        }
    }

    public void emitMessage(String event, String message) {
        if (socket != null) socket.emit(event, message);
    }

    public void emitMessage(String event, SessionDescription message) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", message.type.canonicalForm());
            obj.put("sdp", message.description);
            if (socket != null) socket.emit(event, obj);
        } catch (JSONException e) {
            Log.e(TAG, "emitMessage", e);
        }
    }

    public void emitIceCandidate(String event, IceCandidate iceCandidate) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("sdpMid", iceCandidate.sdpMid);
            obj.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
            obj.put("candidate", iceCandidate.sdp);
            if (socket != null) socket.emit(event, obj);
        } catch (JSONException e) {
            Log.e(TAG, "emitIceCandidate", e);
        }
    }

    /** Hangs up: tells the other end, then leaves. */
    public void close() {
        if (socket != null) socket.emit("bye");
        disconnect();
    }

    /** Drops the connection without telling the other end. */
    public void disconnect() {
        if (socket != null) {
            socket.off();
            socket.disconnect();
            socket = null;
        }
        isChannelReady = false;
    }

    public interface SignalingInterface {
        void onTryToStart();

        void onCreatedRoom();

        void onShortMessage(String message);

        void onJoinedRoom();

        void onNewPeerJoined();

        void onRemoteHangUp();

        void onOfferReceived(JSONObject data);

        void onAnswerReceived(JSONObject data);

        void onIceCandidateReceived(JSONObject data);
    }
}

package stubserver;

import com.corundumstudio.socketio.AuthorizationResult;
import com.corundumstudio.socketio.BroadcastOperations;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video calls' signalling host (not the real service): a socket.io server
 * (netty-socketio) on this machine, over TLS with the stand-in's certificate. A client connects
 * with a call token; "create or join" puts it in its appointment's room ("created" for the first,
 * "join" to the first and "joined" to the second, "full" after two), and every call message is
 * relayed to the other end of the room.
 */
public final class SignallingServer {
    static final String[] RELAYED = {"message", "offer_sdp", "answer_sdp", "ice_candidate", "short_message", "bye"};
    private final SocketIOServer server;
    /** the events relayed, in order, as "event data" */
    public final List<String> relayed = new CopyOnWriteArrayList<>();

    public SignallingServer(int port, Map<String, Integer> callTokens) {
        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(port);
        config.setKeyStore(keyStore());
        config.setKeyStorePassword("changeit");
        config.setKeyStoreFormat("PKCS12");
        config.setAuthorizationListener(data -> callTokens.containsKey(String.valueOf(data.getSingleUrlParam("token")))
                ? AuthorizationResult.SUCCESSFUL_AUTHORIZATION : AuthorizationResult.FAILED_AUTHORIZATION);
        server = new SocketIOServer(config);
        server.addEventListener("create or join", Object.class, (client, data, ack) -> {
            String room = String.valueOf(callTokens.get(client.getHandshakeData().getSingleUrlParam("token")));
            BroadcastOperations members = server.getRoomOperations(room);
            int count = members.getClients().size();
            if (count == 0) {
                client.joinRoom(room);
                client.sendEvent("created", room);
            } else if (count == 1) {
                members.sendEvent("join", room);
                client.joinRoom(room);
                client.sendEvent("joined", room);
            } else {
                client.sendEvent("full", room);
            }
        });
        for (String event : RELAYED) {
            server.addEventListener(event, Object.class, (client, data, ack) -> relay(client, event, data));
        }
        server.start();
    }

    private void relay(SocketIOClient from, String event, Object data) {
        relayed.add(event + " " + data);
        for (String room : from.getAllRooms()) {
            if (room.isEmpty()) continue;
            if (data == null) server.getRoomOperations(room).sendEvent(event, from);
            else server.getRoomOperations(room).sendEvent(event, from, data);
        }
    }

    private static ByteArrayInputStream keyStore() {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("signalling", StubServer.certificate.keyPair().getPrivate(), "changeit".toCharArray(),
                    new Certificate[]{StubServer.certificate.certificate()});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            store.store(out, "changeit".toCharArray());
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException("no key store for the signalling server", e);
        }
    }
}

/*
 * Runs one lazily created WebSocket server that pushes the WorldState it owns to connected clients
 * as JSON. A client gets the full state as an initial_state message when it connects, and
 * broadcastState sends the same data as state_update to all clients; incoming messages are only
 * logged. The serverStarted flag turns true only in onStart, once the library reports the socket
 * is listening. stopServer clears the flag and drops the instance, so the next getInstance starts
 * with an empty WorldState.
 */
package uk.co.pelnonia.ice_boat_engine_sounds.websocket;

import com.google.gson.Gson;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class EngineWebSocketServer extends WebSocketServer {
    private static final int PORT = 8081;
    private final WorldState worldState;
    private final Gson gson;
    private static EngineWebSocketServer instance;
    /**
     * Volatile because onStart writes it on the server's own thread while other threads read it.
     */
    private volatile boolean serverStarted = false;

    public EngineWebSocketServer() {
        // Binding to the loopback address means only connections from the same machine reach the
        // server.
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        // Lets the port be bound again even while an earlier socket on it is still in the
        // operating system's closing wait state.
        setReuseAddr(true);
        this.worldState = new WorldState();
        this.gson = new Gson();
    }

    public static synchronized EngineWebSocketServer getInstance() {
        if (instance == null) {
            instance = new EngineWebSocketServer();
        }
        return instance;
    }

    public static void startServer() {
        EngineWebSocketServer server = getInstance();
        // start() returns before the socket is listening, and serverStarted turns true only in
        // onStart, so this check sees only a server that has already reported it is listening.
        if (!server.serverStarted) {
            server.start();
            System.out.println("WebSocket server running on ws://localhost:" + PORT);
        }
    }

    /**
     * Has no effect if the server never started. If stopping throws, the error is logged and the
     * flag stays true. A stopped server cannot start again, so the next getInstance makes a new one.
     */
    public static synchronized void stopServer() {
        if (instance != null && instance.serverStarted) {
            try {
                instance.stop();
                instance.serverStarted = false;
                instance = null;
                System.out.println("WebSocket server stopped");
            } catch (Exception e) {
                System.err.println("Error stopping WebSocket server: " + e.getMessage());
            }
        }
    }

    public WorldState getWorldState() {
        return worldState;
    }

    public void broadcastState() {
        Map<String, Object> state = worldState.getState();
        Map<String, Object> message = new HashMap<>();
        message.put("type", "state_update");
        message.put("data", state);
        // The payload has the shape {"type": "state_update", "data": {"engines": [...]}}.
        broadcast(gson.toJson(message));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("Client connected: " + conn.getRemoteSocketAddress());
        // Send current state to new client
        Map<String, Object> initialMessage = new HashMap<>();
        initialMessage.put("type", "initial_state");
        initialMessage.put("data", worldState.getState());
        conn.send(gson.toJson(initialMessage));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("Client disconnected: " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // Accept messages and ignore them
        System.out.println("Received message from client (ignoring): " + message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("WebSocket error: " + ex.getMessage());
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        serverStarted = true;
        System.out.println("WebSocket server started successfully");
    }

    public boolean isServerStarted() {
        return serverStarted;
    }
}

package uk.co.pelnonia.ice_boat_engine_sounds.websocket;

/**
 * Manager for controlling the WebSocket server lifecycle.
 * This can be called from other mods to start/stop the server.
 */
public class WebSocketServerManager {
    /**
     * Holds only the last launcher thread; nothing here joins or interrupts it.
     */
    private static Thread serverThread;

    /**
     * Start the WebSocket server in a background thread.
     * If the server is already running, this method has no effect.
     */
    public static synchronized void startServer() {
        EngineWebSocketServer server = EngineWebSocketServer.getInstance();
        if (!server.isServerStarted()) {
            // Launches off the caller's thread. The started flag flips later in onStart, so
            // isRunning can still return false right after this returns.
            serverThread = new Thread(() -> {
                try {
                    EngineWebSocketServer.startServer();
                } catch (Exception e) {
                    System.err.println("Failed to start WebSocket server: " + e.getMessage());
                    e.printStackTrace();
                }
            });
            serverThread.setDaemon(true); // Set as daemon thread so it doesn't prevent JVM shutdown
            serverThread.setName("EngineWebSocketServer");
            serverThread.start();
        }
    }

    /**
     * Stop the WebSocket server.
     * This method can be called from other mods to shut down the server.
     */
    public static synchronized void stopServer() {
        EngineWebSocketServer.stopServer();
    }

    /**
     * Check if the WebSocket server is currently running.
     * @return true if the server is running, false otherwise
     */
    public static boolean isRunning() {
        EngineWebSocketServer server = EngineWebSocketServer.getInstance();
        return server.isServerStarted();
    }

    /**
     * Get the WebSocket server instance.
     * @return the WebSocket server instance
     */
    public static EngineWebSocketServer getServer() {
        return EngineWebSocketServer.getInstance();
    }
}

/*
 * Drives the client mod end to end without a game. The initializer runs once, registering on the
 * stub events and starting the WebSocket server. The tests then fire world ticks and a disconnect
 * by hand and read the JSON that a real WebSocket client on port 8081 receives. Each connection
 * gets one initial_state message, then one state_update per tick or disconnect, read in order
 * through SoundProgram.next. The server, the player and the engine set are shared across tests, so
 * each test builds its own world of boats with distinct ids.
 */
package uk.co.pelnonia.ice_boat_engine_sounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_10255;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.pelnonia.ice_boat_engine_sounds.websocket.WebSocketServerManager;

/** Runs the client initializer and fires its handlers as the stand-in game does. */
class IceBoatEngineSoundsClientTest {
    private static final class_310 CLIENT = class_310.method_1551();
    private static final class_1297 PLAYER = new class_1297(999, new class_243(0, 64, 0));

    @BeforeAll
    static void start() throws InterruptedException {
        // Set before the initializer runs, so camera and player are PLAYER from the first fired
        // event.
        CLIENT.field_1719 = CLIENT.field_1724 = PLAYER;
        new IceBoatEngineSoundsClient().onInitializeClient();
        // The server is polled for rather than assumed up when onInitializeClient returns.
        awaitServer();
    }

    @Test
    void newClientGetsCurrentEnginesAndItsMessagesAreIgnored() throws Exception {
        // The tick runs before anyone connects, so engine 10 can reach this client only through
        // the initial_state it gets on connecting.
        class_638 world = world(boat(10, 0, 64, 10));
        tick(world);
        SoundProgram sound = new SoundProgram();
        assertEquals(Set.of(10), engines(sound.next("initial_state")).keySet());
        // A message from the sound program must neither close the connection nor change the
        // engines; the next update still lists only engine 10.
        sound.send("hello");
        tick(world);
        assertEquals(Set.of(10), engines(sound.next("state_update")).keySet());
        assertTrue(sound.isOpen());
        sound.closeBlocking();
    }

    @Test
    void tickSendsEachBoatAsAnEngine() throws Exception {
        class_10255 ridden = boat(20, 0, 64, 0);
        ridden.paddles[0] = ridden.paddles[1] = true;
        PLAYER.vehicle = ridden;
        SoundProgram sound = new SoundProgram();
        sound.next("initial_state");
        tick(world(ridden, boat(21, 0, 64, 10)));
        // PLAYER is shared by every test, so the vehicle is cleared right after the tick that
        // needs it.
        PLAYER.vehicle = null;

        Map<Integer, JsonObject> engines = engines(sound.next("state_update"));
        assertEquals("bac_mono", engines.get(20).get("config").getAsString());
        // Positions are taken relative to the player at 0,64,0. Boat 20 on that spot reports
        // 0,0,0, and boat 21, ten blocks along +z, reports z 2.0, a fifth of the distance.
        assertPosition(engines.get(20), 0, 0, 0);
        assertPosition(engines.get(21), 0, 0, 2.0);
        // With both paddles down, one tick brings the throttle to 0.1.
        assertEquals(0.1, value(engines.get(20), "throttle"), 1e-6);
        sound.closeBlocking();
    }

    @Test
    void tickRules() throws Exception {
        // Away from the origin: a new boat measures no movement on its first tick.
        class_10255 still = boat(30, 100, 64, 100);
        // Boats 31 to 34 start at the origin and move between the first and second tick; all have
        // yaw 0, so they face +z.
        class_10255 moving = boat(31, 0, 0, 0);
        class_10255 driftingSlow = boat(32, 0, 0, 0);
        class_10255 driftingFast = boat(33, 0, 0, 0);
        class_10255 sideways = boat(34, 0, 0, 0);
        driftingSlow.grip = driftingFast.grip = 0.5f;
        class_638 world = world(still, moving, driftingSlow, driftingFast, sideways);
        SoundProgram sound = new SoundProgram();
        sound.next("initial_state");
        tick(world);
        moving.pos = new class_243(0, 0, 0.5);
        driftingSlow.pos = new class_243(0, 0, 0.1);
        driftingFast.pos = new class_243(0, 0, 0.5);
        sideways.pos = new class_243(-0.5, 0, 0);
        tick(world);
        // The first update comes from the tick that only records starting positions; the second
        // carries the moves.
        sound.next("state_update");
        Map<Integer, JsonObject> engines = engines(sound.next("state_update"));

        // Boat 30 never moves, yet it idles at brake 0.07 with gear 0 and no drift.
        assertEquals(0, value(engines.get(30), "driftAngle"));
        assertEquals(0, value(engines.get(30), "gear"));
        assertEquals(0.07, value(engines.get(30), "brake"), 1e-6);
        assertEquals(1, value(engines.get(31), "gear"));
        // Moving 0.5 blocks in one tick reads as velocity 0.1, again a fifth, with gear 1.
        assertEquals(0.1, value(engines.get(31), "velocity"), 1e-6);
        assertEquals(3, value(engines.get(32), "brake"));
        // With grip 0.5, both boats brake at 3 whatever their speed, while gear still follows
        // distance: 0.1 a tick gives gear 2 and 0.5 gives gear 1.
        assertEquals(2, value(engines.get(32), "gear"));
        assertEquals(3, value(engines.get(33), "brake"));
        assertEquals(1, value(engines.get(33), "gear"));
        // Boat 34 slid 0.5 along -x while facing +z, a move at right angles to its heading,
        // reported as -90 degrees.
        assertEquals(-90, value(engines.get(34), "driftAngle"), 1e-6);

        // Stopping from speed 0.1 brakes by 7 times the drop.
        tick(world);
        // Boat 31 stays at z 0.5 on this tick, so its velocity falls from 0.1 to 0.
        assertEquals(0.7, value(engines(sound.next("state_update")).get(31), "brake"), 1e-6);
        sound.closeBlocking();
    }

    @Test
    void enginesGoWithTheirBoatsAndOnDisconnect() throws Exception {
        class_638 world = world(boat(40, 0, 64, 0), boat(41, 0, 64, 5));
        SoundProgram sound = new SoundProgram();
        sound.next("initial_state");
        tick(world);
        assertEquals(2, engines(sound.next("state_update")).size());
        // remove(1) removes by list index, which is boat 41 here.
        world.entities.remove(1);
        tick(world);
        assertEquals(Set.of(40), engines(sound.next("state_update")).keySet());

        // A disconnect sends an empty update at once, without a tick, and leaves the server
        // running.
        ClientPlayConnectionEvents.DISCONNECT.fire(listener -> listener.onPlayDisconnect(new class_634(), CLIENT));
        assertEquals(0, engines(sound.next("state_update")).size());
        assertTrue(WebSocketServerManager.isRunning());
        sound.closeBlocking();
    }

    @Test
    void serverServesAgainAfterStopAndStart() throws Exception {
        SoundProgram before = new SoundProgram();
        before.next("initial_state");
        WebSocketServerManager.stopServer();
        WebSocketServerManager.startServer();
        // The restart reuses port 8081, so the new server must be up before the next client
        // connects.
        awaitServer();

        SoundProgram after = new SoundProgram();
        after.next("initial_state");
        tick(world(boat(50, 0, 64, 0)));
        assertEquals(Set.of(50), engines(after.next("state_update")).keySet());
        after.closeBlocking();
    }

    private static void awaitServer() throws InterruptedException {
        // At most 500 waits of 10 ms, about 5 s, before the assertion fails.
        for (int i = 0; i < 500 && !WebSocketServerManager.isRunning(); i++) {
            Thread.sleep(10);
        }
        assertTrue(WebSocketServerManager.isRunning());
    }

    private static class_10255 boat(int id, double x, double y, double z) {
        return new class_10255(id, new class_243(x, y, z));
    }

    private static class_638 world(class_1297... entities) {
        class_638 world = new class_638();
        world.entities.addAll(List.of(entities));
        return world;
    }

    private static void tick(class_638 world) {
        ClientTickEvents.END_WORLD_TICK.fire(listener -> listener.onEndTick(world));
    }

    private static Map<Integer, JsonObject> engines(JsonObject message) {
        Map<Integer, JsonObject> engines = new HashMap<>();
        for (JsonElement engine : message.getAsJsonObject("data").getAsJsonArray("engines")) {
            engines.put(engine.getAsJsonObject().get("id").getAsInt(), engine.getAsJsonObject());
        }
        return engines;
    }

    private static double value(JsonObject engine, String key) {
        return engine.get(key).getAsDouble();
    }

    private static void assertPosition(JsonObject engine, double x, double y, double z) {
        JsonObject position = engine.getAsJsonObject("position");
        assertEquals(x, value(position, "x"), 1e-9);
        assertEquals(y, value(position, "y"), 1e-9);
        assertEquals(z, value(position, "z"), 1e-9);
    }

    /** A WebSocket client in the sound program's place. */
    private static class SoundProgram extends WebSocketClient {
        private final BlockingQueue<JsonObject> messages = new LinkedBlockingQueue<>();

        SoundProgram() throws Exception {
            // The port must match the server's. connectBlocking waits up to 5 s, and the assertion
            // fails the test if the handshake has not finished by then.
            super(new URI("ws://localhost:8081"));
            assertTrue(connectBlocking(5, TimeUnit.SECONDS));
        }

        /**
         * Messages are taken strictly in order, so a caller must also take the ones it does not
         * check. A 5 s timeout or a different type fails the test.
         */
        JsonObject next(String type) throws InterruptedException {
            JsonObject message = messages.poll(5, TimeUnit.SECONDS);
            assertNotNull(message);
            assertEquals(type, message.get("type").getAsString());
            return message;
        }

        @Override
        public void onMessage(String message) {
            // Runs on the client's own thread; the blocking queue hands each parsed message to the
            // test thread.
            messages.add(JsonParser.parseString(message).getAsJsonObject());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        /**
         * Errors are not recorded, so a lost message shows up only as a timeout in next.
         */
        @Override
        public void onError(Exception ex) {
        }
    }
}

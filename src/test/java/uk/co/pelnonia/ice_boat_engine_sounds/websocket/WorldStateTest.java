/*
 * Tests WorldState through the running server's instance. It checks adding engines by a given id
 * or an automatic one, refusing an id already taken, and partial updates from nested maps that
 * change only the keys they name. Each test removes the engines it added.
 */
package uk.co.pelnonia.ice_boat_engine_sounds.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.util.Map;

import org.junit.jupiter.api.Test;

class WorldStateTest {
    // The engines other mods edit; ids from 1000 up stay clear of the boats in other tests.
    private final WorldState worldState = WebSocketServerManager.getServer().getWorldState();

    @Test
    void addsEnginesByHandAndByAutoId() {
        // An empty config is stored as bac_mono. It is read back through Gson because Engine has
        // no config getter.
        assertTrue(worldState.addEngine(1000, ""));
        Engine first = worldState.getEngine(1000);
        assertEquals("bac_mono", new Gson().toJsonTree(first).getAsJsonObject().get("config").getAsString());
        // Here the automatic id is 1001, one above the 1000 just added.
        assertEquals(1001, worldState.addEngine("other"));

        assertFalse(worldState.addEngine(1000, "other"));
        assertSame(first, worldState.getEngine(1000));
        worldState.removeEngine(1000);
        worldState.removeEngine(1001);
    }

    @Test
    void updatesOnlyWhatItNames() {
        // An unknown id returns false and creates no engine.
        assertFalse(worldState.updateEngine(1002, Map.of("throttle", 1)));

        worldState.addEngine(1002, "bac_mono");
        assertTrue(worldState.updateEngine(1002, Map.of("position", Map.of("x", 1, "y", 2, "z", 3))));
        // The nested map names only y, so x and z keep 1 and 3.
        worldState.updateEngine(1002, Map.of("position", Map.of("y", 5)));
        Engine.Position position = worldState.getEngine(1002).getPosition();
        assertEquals(1, position.getX());
        assertEquals(5, position.getY());
        assertEquals(3, position.getZ());
        worldState.removeEngine(1002);
    }
}

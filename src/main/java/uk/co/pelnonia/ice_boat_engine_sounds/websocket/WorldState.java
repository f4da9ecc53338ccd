/*
 * Keeps the set of engines keyed by integer id, with every method synchronized on the instance so
 * callers on different threads see a consistent map. Engines are added under a caller-chosen id or
 * a generated one. They are changed by partial updates from a string-keyed map, and read back as
 * list snapshots or as a single-key map ready for JSON. lastEngineId records the highest id ever
 * added and is never lowered, which keeps generated ids clear of existing ones.
 */
package uk.co.pelnonia.ice_boat_engine_sounds.websocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorldState {
    private final Map<Integer, Engine> engines;
    private int lastEngineId;

    public WorldState() {
        this.engines = new HashMap<>();
        this.lastEngineId = 0;
    }

    public synchronized int addEngine(String config) {
        // Default to bac_mono if config is null or empty
        if (config == null || config.isEmpty()) {
            config = "bac_mono";
        }

        // Every stored id is at most lastEngineId, so the incremented value exceeds them all; for
        // example, after addEngine(7, ...) this call returns 8 even if 7 was removed since.
        lastEngineId++;
        int engineId = lastEngineId;
        Engine engine = new Engine(engineId, config);
        engines.put(engineId, engine);
        return engineId;
    }

    public synchronized boolean addEngine(int engineId, String config) {
        // Default to bac_mono if config is null or empty
        if (config == null || config.isEmpty()) {
            config = "bac_mono";
        }

        // A duplicate id leaves the existing engine and its config untouched and reports false.
        if (engines.containsKey(engineId)) {
            return false; // Engine with this ID already exists
        }

        Engine engine = new Engine(engineId, config);
        engines.put(engineId, engine);

        // Update lastEngineId if necessary
        if (engineId > lastEngineId) {
            lastEngineId = engineId;
        }

        return true;
    }

    public synchronized boolean removeEngine(int engineId) {
        return engines.remove(engineId) != null;
    }

    /**
     * Only keys present in updates are applied and unknown keys are ignored. Numeric values may be
     * any Number, so a gear of 2.9 is stored as 2 by intValue. A value of the wrong type throws
     * ClassCastException, and a null value for a present key throws NullPointerException. Returns
     * true whenever the engine exists, even if nothing changed.
     */
    public synchronized boolean updateEngine(int engineId, Map<String, Object> updates) {
        Engine engine = engines.get(engineId);
        if (engine == null) {
            return false;
        }

        if (updates.containsKey("throttle")) {
            engine.setThrottle(((Number) updates.get("throttle")).doubleValue());
        }
        if (updates.containsKey("brake")) {
            engine.setBrake(((Number) updates.get("brake")).doubleValue());
        }
        if (updates.containsKey("gear")) {
            engine.setGear(((Number) updates.get("gear")).intValue());
        }
        if (updates.containsKey("rpm")) {
            engine.setRpm(((Number) updates.get("rpm")).doubleValue());
        }
        if (updates.containsKey("velocity")) {
            engine.setVelocity(((Number) updates.get("velocity")).doubleValue());
        }
        if (updates.containsKey("active")) {
            engine.setActive((Boolean) updates.get("active"));
        }
        if (updates.containsKey("position")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> posMap = (Map<String, Object>) updates.get("position");
            // Missing axes keep their old values, so a map holding only x moves only x.
            Engine.Position pos = engine.getPosition();
            if (posMap.containsKey("x")) {
                pos.setX(((Number) posMap.get("x")).doubleValue());
            }
            if (posMap.containsKey("y")) {
                pos.setY(((Number) posMap.get("y")).doubleValue());
            }
            if (posMap.containsKey("z")) {
                pos.setZ(((Number) posMap.get("z")).doubleValue());
            }
        }
        if (updates.containsKey("globalPosition")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> posMap = (Map<String, Object>) updates.get("globalPosition");
            Engine.Position pos = engine.getGlobalPosition();
            if (posMap.containsKey("x")) {
                pos.setX(((Number) posMap.get("x")).doubleValue());
            }
            if (posMap.containsKey("y")) {
                pos.setY(((Number) posMap.get("y")).doubleValue());
            }
            if (posMap.containsKey("z")) {
                pos.setZ(((Number) posMap.get("z")).doubleValue());
            }
        }
        if (updates.containsKey("driftAngle")) {
            engine.setDriftAngle(((Number) updates.get("driftAngle")).doubleValue());
        }

        return true;
    }

    public synchronized Engine getEngine(int engineId) {
        return engines.get(engineId);
    }

    /**
     * This and getAllEngineIds copy into new lists so callers can iterate while engines are added
     * or removed; the Engine objects in the list are the stored ones, not copies.
     */
    public synchronized List<Engine> getAllEngines() {
        return new ArrayList<>(engines.values());
    }

    public synchronized List<Integer> getAllEngineIds() {
        return new ArrayList<>(engines.keySet());
    }

    public synchronized boolean hasEngine(int engineId) {
        return engines.containsKey(engineId);
    }

    public synchronized Map<String, Object> getState() {
        Map<String, Object> state = new HashMap<>();
        state.put("engines", getAllEngines());
        return state;
    }
}

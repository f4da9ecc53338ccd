package uk.co.pelnonia.ice_boat_engine_sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_10255;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import uk.co.pelnonia.ice_boat_engine_sounds.websocket.Engine;
import uk.co.pelnonia.ice_boat_engine_sounds.websocket.EngineWebSocketServer;
import uk.co.pelnonia.ice_boat_engine_sounds.websocket.WebSocketServerManager;
import uk.co.pelnonia.ice_boat_engine_sounds.websocket.WorldState;

public class IceBoatEngineSoundsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
		// Started once here. The server stays up across world joins and leaves; a disconnect only
		// clears its engine list.
		WebSocketServerManager.startServer();

		ClientPlayConnectionEvents.JOIN.register((clientPlayNetworkHandler, packetSender, minecraftClient) -> {

		});

		ClientPlayConnectionEvents.DISCONNECT.register((clientPlayNetworkHandler, minecraftClient) -> {
			// Get the WebSocket server instance
			EngineWebSocketServer server = EngineWebSocketServer.getInstance();
			// getAllEngineIds returns a copy, so the loop below can remove entries while it
			// iterates.
			WorldState worldState = server.getWorldState();

			// Remove all engines/boats from the world
			for(int engineId : worldState.getAllEngineIds()) {
				worldState.removeEngine(engineId);
			}

			// Broadcast the empty state to connected clients
			server.broadcastState();
		});

		ClientLoginConnectionEvents.INIT.register(
			(clientLoginNetworkHandler, minecraftClient) -> {

			}
		);

		// Runs after each client world tick. It adds engines for new boats, refreshes every engine
		// from its boat and drops engines whose boat is gone. It broadcasts only when something
		// changed.
		ClientTickEvents.END_WORLD_TICK.register(world -> {
			// Get all boats in the world
			List<class_10255> boatsInWorld = new ArrayList<>();
			for (class_1297 entity : world.method_18112()) {
				if (entity instanceof class_10255 boat) {
					boatsInWorld.add(boat);
				}
			}

			// Get the WebSocket server instance
			EngineWebSocketServer server = EngineWebSocketServer.getInstance();
			WorldState worldState = server.getWorldState();
			boolean stateChanged = false;

			// Sync boats with engines
			for (class_10255 boat : boatsInWorld) {
				int boatId = boat.method_5628();

				// Check if engine already exists, if not create it
				if (!worldState.hasEngine(boatId)) {
					// The boat's entity id is also the engine id, so later lookups by boatId find
					// this engine.
					if (worldState.addEngine(boatId, "bac_mono")) {
						System.out.println("Added engine " + boatId + " for boat " + boatId);
						// Start from the boat's own position, so its first tick measures no movement.
						class_243 startPos = boat.method_19538();
						worldState.updateEngine(boatId, Map.of("globalPosition", Map.of("x", startPos.field_1352, "y", startPos.field_1351, "z", startPos.field_1350)));
						stateChanged = true;
					} else {
						System.out.println("Failed to add engine for boat " + boatId + " (ID conflict)");
					}
				}

				// Get current engine to read old values
				Engine engine = worldState.getEngine(boatId);

				// Update engine state from boat
				Map<String, Object> updates = new HashMap<>();

				// Camera position and yaw
				class_243 cameraPos = class_310.method_1551().field_1719.method_19538();
				float cameraYaw = class_310.method_1551().field_1719.method_36454();
				class_243 boatPos = boat.method_19538();

				Map<String, Object> position = new HashMap<>();

				// The boat the local player is riding sits at the listener's origin.
				if(class_310.method_1551().field_1724.method_5854() instanceof class_10255 riddenBoat && riddenBoat.method_5628() == boatId) {
					position.put("x", 0);
					position.put("y", 0);
					position.put("z", 0);
				} else {
					class_243 relativePos = transformToRelativePosition(boatPos, cameraPos, cameraYaw);
					// Relative offsets are divided by 5 before sending; e.g. 10 units straight
					// ahead becomes z = 2.0.
					position.put("x", relativePos.field_1352 / 5.0);
					position.put("y", relativePos.field_1351 / 5.0);
					position.put("z", relativePos.field_1350 / 5.0);
				}

				updates.put("position", position);

				// This still holds last tick's global position, because globalPosition is only
				// written by the update applied at the end of this iteration. The difference from
				// boatPos gives this tick's movement.
				Engine.Position lastPos = engine.getGlobalPosition();

				class_243 velocity = new class_243(lastPos.getX(), lastPos.getY(), lastPos.getZ()).method_1020(boatPos);

				double speed = velocity.method_1033();
				double lastSpeed = engine.getVelocity();

				updates.put("velocity", class_3532.method_16436(0.2f, lastSpeed, speed));
				// Gear is 1 once movement per tick exceeds 0.005, else 0.
				int gear = speed > 0.005f ? 1 : 0;
				updates.put("gear", gear); //TODO: more gears

				// Throttle is 0, 0.5 or 1: each of the two checked inputs adds half.
				double throttle = (boat.method_64491(0) ? 0.5f : 0f) + (boat.method_64491(1) ? 0.5f : 0f);
				double lastThrottle = engine.getThrottle();

				updates.put("throttle", class_3532.method_16436(0.1f, lastThrottle, throttle));

				// A value under 0.9 counts as drifting. Brake is fixed at 3, and below speed 0.3
				// the gear set above is overridden to 2.
				if(boat.method_64497() < 0.9f) { // if drifting

					updates.put("brake", 3f);

					if(speed < 0.3f) {
						updates.put("gear", 2); //TODO: more gears
					}
				}
				else {
					// Don't fade too much
					double brake = Math.max(Math.clamp(3 - speed, 0, 1) * 0.07f,
							(lastSpeed - speed) * 7d
					);

					// Brake is the larger of two values. One is a floor of up to 0.07 that grows
					// as speed drops below 3; e.g. speed 2.5 gives 0.035. The other is 7 times the
					// drop from the stored speed.
					updates.put("brake", brake);
				}

				updates.put("active", !boat.method_31481());

				// Send globalPosition to the Engine's position storage in WorldState
				Map<String, Object> globalPosition = new HashMap<>();
				// Unscaled world coordinates; next tick reads them back as lastPos.
				globalPosition.put("x", boatPos.field_1352);
				globalPosition.put("y", boatPos.field_1351);
				globalPosition.put("z", boatPos.field_1350);
				updates.put("globalPosition", globalPosition);

				class_243 horizontalVelocity = velocity.method_18805(-1, 0, -1);

				class_243 rotationVector = boat.method_5720();
				double driftAngle = Math.toDegrees(Math.acos(horizontalVelocity.method_1026(rotationVector) / horizontalVelocity.method_1033() * rotationVector.method_1033()));
				// A stationary boat makes the division 0/0, and an argument outside [-1, 1] also
				// makes acos return NaN; both are reported as 0.
				if(Double.isNaN(driftAngle)) {
					driftAngle = 0;
				}
				// acos gives 0 to 180 degrees. The sign taken from the Y component widens the
				// range to -180 to 180.
				if(horizontalVelocity.method_1036(rotationVector).field_1351 > 0) {
					driftAngle *= -1;
				}

				updates.put("driftAngle", driftAngle);

				// Apply updates
				if (worldState.updateEngine(boatId, updates)) {
					stateChanged = true;
				}
			}

			// Remove engines for boats that are no longer in the world
			List<Integer> boatIdsInWorld = boatsInWorld.stream()
				.map(class_1297::method_5628)
				.toList();

			// Iterates a copy, so removing inside the loop is allowed.
			for (int engineId : worldState.getAllEngineIds()) {
				if (!boatIdsInWorld.contains(engineId)) {
					if (worldState.removeEngine(engineId)) {
						System.out.println("Removed engine " + engineId + " for boat " + engineId);
						stateChanged = true;
					}
				}
			}

			// Broadcast updated state to connected clients
			if (stateChanged) {
				server.broadcastState();
			}

		});
	}


	// Transform world position to relative position (camera at origin, entity rotated to face +Z)
	private static class_243 transformToRelativePosition(class_243 worldPos, class_243 cameraPos, float cameraYaw) {
		// Only X and Z are rotated; Y keeps the plain height difference. Example: yaw 90 with
		// relativeX 1 and relativeZ 0 gives transformedX 0 and transformedZ -1.
		double relativeX = worldPos.field_1352 - cameraPos.field_1352;
		double relativeZ = worldPos.field_1350 - cameraPos.field_1350;

		// Rotate by camera yaw (normalize so camera faces +Z)
		double yawRadians = Math.toRadians(cameraYaw);
		double cos = Math.cos(-yawRadians);
		double sin = Math.sin(-yawRadians);

		double transformedX = relativeX * cos - relativeZ * sin;
		double transformedZ = relativeX * sin + relativeZ * cos;

		// Transform coordinate system to match OpenAL: X left+right-, Y up+down-, Z straight forward
		return new class_243(
				-transformedX,
				worldPos.field_1351 - cameraPos.field_1351,
				transformedZ
		);
	}
}

// Stand-in for the host (Fabric Loader and the Minecraft client): loads the mods named by
// fabric.mod.json on the classpath and runs a small world through them, 20 ticks a second. The
// player rides a boat that paddles ahead on ice; a second boat stands nearby until halfway.
// Argument: the number of ticks (default 100).
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_10255;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_635;
import net.minecraft.class_638;

public class GameLauncher {
    public static void main(String[] args) throws Exception {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 100;
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(GameLauncher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            // Reads entrypoints only from the first fabric.mod.json on the classpath, taking each
            // as a class-name string. Fabric Loader reads every mod's file and also accepts
            // entrypoint objects with an adapter, which getAsString would throw on here.
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(name)).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }

        class_310 client = class_310.method_1551();
        class_634 handler = new class_634();
        ClientLoginConnectionEvents.INIT.fire(listener -> listener.onLoginStart(new class_635(), client));
        ClientPlayConnectionEvents.JOIN.fire(listener -> listener.onPlayReady(handler, new PacketSender(), client));

        class_10255 ridden = new class_10255(1, new class_243(0, 64, 0));
        ridden.paddles[0] = ridden.paddles[1] = true;
        class_10255 standing = new class_10255(2, new class_243(4, 64, 12));
        class_1297 player = new class_1297(3, ridden.pos);
        player.vehicle = ridden;
        client.field_1719 = client.field_1724 = player;
        class_638 world = new class_638();
        world.entities.addAll(List.of(ridden, standing, player));

        for (int tick = 0; tick < ticks; tick++) {
            if (tick == ticks / 2) {
                standing.removed = true;
                world.entities.remove(standing);
            }
            double speed = Math.min(1.5, tick * 0.05);
            ridden.pos = player.pos = new class_243(0, 64, ridden.pos.field_1350 + speed);
            ClientTickEvents.END_WORLD_TICK.fire(listener -> listener.onEndTick(world));
            Thread.sleep(50);
        }
        ClientPlayConnectionEvents.DISCONNECT.fire(listener -> listener.onPlayDisconnect(handler, client));
        Thread.sleep(500);
        System.exit(0);
    }

    private static Object create(JsonElement className) throws Exception {
        return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
    }
}

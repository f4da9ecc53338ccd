// Stand-in for the host (Fabric API): login connection events.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_635;

public final class ClientLoginConnectionEvents {
    public static final Event<Init> INIT = new Event<>();

    public interface Init {
        void onLoginStart(class_635 handler, class_310 client);
    }
}

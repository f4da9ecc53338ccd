// Stand-in for the host (Fabric API): an event that mods register listeners on and the host fires.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Called by the host: hands every registered listener, in order, to the call. */
    public void fire(Consumer<T> call) {
        // Fabric's real Event has no fire method; the host calls its invoker() instead.
        listeners.forEach(call);
    }
}

// Stand-in for the host (Fabric API): the packet sender handed to JOIN listeners.
package net.fabricmc.fabric.api.networking.v1;

/**
 * In Fabric API, PacketSender is an interface; this stub is an empty class.
 */
public class PacketSender {
}

// Stand-in for the host (Minecraft): the client login network handler.
package net.minecraft;

public class class_635 {
}

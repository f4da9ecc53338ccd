// Stand-in for the host (Minecraft): the client play network handler.
package net.minecraft;

public class class_634 {
}

// Stand-in for the host (Minecraft): the client, with the camera entity and the player.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    public class_1297 field_1719;
    public class_1297 field_1724;

    public static class_310 method_1551() {
        return INSTANCE;
    }
}

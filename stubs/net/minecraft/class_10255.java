// Stand-in for the host (Minecraft): a boat entity.
package net.minecraft;

public class class_10255 extends class_1297 {
    public final boolean[] paddles = new boolean[2];
    /** What method_64497 reports; the client counts a value under 0.9 as drifting. */
    public float grip = 1f;

    public class_10255(int id, class_243 pos) {
        super(id, pos);
    }

    public boolean method_64491(int paddle) {
        return paddles[paddle];
    }

    public float method_64497() {
        return grip;
    }
}

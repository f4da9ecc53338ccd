// Stand-in for the host (Minecraft): an entity, whose state the host sets.
package net.minecraft;

public class class_1297 {
    private final int id;
    public class_243 pos;
    public float yaw;
    public class_1297 vehicle;
    public boolean removed;

    public class_1297(int id, class_243 pos) {
        this.id = id;
        this.pos = pos;
    }

    public int method_5628() {
        return id;
    }

    public class_243 method_19538() {
        return pos;
    }

    public float method_36454() {
        return yaw;
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    public boolean method_31481() {
        return removed;
    }

    /** The unit facing vector; yaw 0 faces +z. */
    public class_243 method_5720() {
        // Pitch is ignored, so y is always 0; Minecraft's vector tilts with pitch.
        double radians = Math.toRadians(yaw);
        return new class_243(-Math.sin(radians), 0, Math.cos(radians));
    }
}

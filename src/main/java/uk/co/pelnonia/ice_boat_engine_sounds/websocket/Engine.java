/*
 * Holds one engine's mutable state for sending to the sound program. The id and config are fixed
 * at construction, the driving values are set one at a time through setters, and the two Position
 * objects are created with the engine and edited in place through their getters rather than
 * replaced. Fields that are never set keep Java's defaults, so a new engine reports zero throttle,
 * brake, gear, rpm, velocity and drift angle, is inactive, and sits at 0,0,0.
 */
package uk.co.pelnonia.ice_boat_engine_sounds.websocket;

/**
 * One boat's engine. Gson serialises it by its fields, so their names are what the sound program
 * reads.
 */
public class Engine {
    private final int id;
    private final String config;
    private double throttle;
    private double brake;
    private int gear;
    private double rpm;
    private double velocity;
    private boolean active;
    /**
     * Final and created here, so getPosition hands out the live object. Setting one coordinate on
     * it changes only that axis in the next serialisation, which is how WorldStateTest updates y
     * alone.
     */
    private final Position position = new Position();
    private final Position globalPosition = new Position();
    private double driftAngle;

    public Engine(int id, String config) {
        this.id = id;
        this.config = config;
    }

    public double getThrottle() {
        return throttle;
    }

    public void setThrottle(double throttle) {
        this.throttle = throttle;
    }

    public void setBrake(double brake) {
        this.brake = brake;
    }

    public void setGear(int gear) {
        this.gear = gear;
    }

    public void setRpm(double rpm) {
        this.rpm = rpm;
    }

    public double getVelocity() {
        return velocity;
    }

    public void setVelocity(double velocity) {
        this.velocity = velocity;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Position getPosition() {
        return position;
    }

    public Position getGlobalPosition() {
        return globalPosition;
    }

    public void setDriftAngle(double driftAngle) {
        this.driftAngle = driftAngle;
    }

    public static class Position {
        private double x;
        private double y;
        private double z;

        public double getX() {
            return x;
        }

        public void setX(double x) {
            this.x = x;
        }

        public double getY() {
            return y;
        }

        public void setY(double y) {
            this.y = y;
        }

        public double getZ() {
            return z;
        }

        public void setZ(double z) {
            this.z = z;
        }
    }
}

package com.bravebex.basevr.components;

import com.google.vr.sdk.base.sensors.internal.Vector3d;

public class Ray {

    private final Vector3d start = new Vector3d();
    private final Vector3d direct = new Vector3d();

    public Ray() {
    }

    public Ray(final double directX, final double directY, final double directZ) {
        direct.set(directX, directY, directZ);
    }

    public Ray(final double startX, final double startY, final double startZ, final double directX, final double directY, final double directZ) {
        start.set(startX, startY, startZ);
        direct.set(directX, directY, directZ);
    }

    public Ray(final Vector3d direct) {
        this.direct.set(direct);
    }

    public Ray(final Vector3d start, final Vector3d direct) {
        this.start.set(start);
        this.direct.set(direct);
    }

    public void set(final double startX, final double startY, final double startZ, final double directX, final double directY, final double directZ) {
        start.set(startX, startY, startZ);
        direct.set(directX, directY, directZ);
    }

    /**
     * Returns the live field, not a copy; changing it changes this ray.
     */
    public Vector3d getStart() {
        return start;
    }

    public Vector3d getDirect() {
        return direct;
    }

    /**
     * Returns a new unit vector from start towards direct; for example, start (0,0,0) and direct
     * (0,0,2) give (0,0,1). When the points coincide, the difference has no length and gives no
     * usable direction.
     */
    public Vector3d getVector() {
        final Vector3d vector = new Vector3d();
        Vector3d.sub(direct, start, vector);
        vector.normalize();
        return vector;
    }

    public void reset() {
        start.setZero();
        direct.setZero();
    }

    /**
     * True when start and direct coincide, as after reset().
     */
    public boolean isZero() {
        return start.sameValues(direct);
    }
}

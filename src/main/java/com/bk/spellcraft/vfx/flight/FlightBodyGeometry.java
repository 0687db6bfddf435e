/*
 * Finds where a ball-shaped flight body first touches a box along a straight move, and how far the
 * body reaches from its centre. Both methods share one radius taken from the spec's body length,
 * and contact tests the centre path shifted forward by the nose offset.
 */
package com.bk.spellcraft.vfx.flight;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Contact geometry of a round flight body: a ball of the body's hit radius whose nose reaches
 * {@code sx} radii ahead. It is round about its travel axis, so its roll does not change contact.
 */
public final class FlightBodyGeometry {
    private FlightBodyGeometry() {}

    /**
     * The radius grows with body length but never drops below 0.30. Example: bodyL 1 gives 0.44,
     * and any bodyL under about 0.56 falls to the 0.30 floor.
     */
    private static double radius(FlightSpec spec) { return Math.max(0.30, spec.bodyL() * 0.32 + 0.12); }

    /** Farthest reach of the body from its centre. */
    public static double bound(FlightSpec spec) { return radius(spec) * Math.max(1.0, spec.sx()); }

    /** Fraction along {@code from → to} where the body first touches {@code box}, or NaN for a miss. */
    public static double contact(FlightSpec spec, Vec3 from, Vec3 to, Vec3 motion, double roll, AABB box) {
        double r = radius(spec);
        // The nose offset is r·(sx−1) along the motion direction, so an sx of 1 or less adds
        // nothing. With near-zero motion there is no direction, so the offset is zero.
        Vec3 nose = motion.m_82556_() < 1e-8 ? Vec3.f_82478_ : motion.m_82541_().m_82490_(r * Math.max(0.0, spec.sx() - 1.0));
        // Growing the box by the radius lets the centre's path stand in for the whole ball, so a
        // point test replaces a sphere test.
        AABB reach = box.m_82400_(r);
        Vec3 a = from.m_82549_(nose), b = to.m_82549_(nose);
        // A path that starts already in contact reports 0 rather than searching for an entry
        // point.
        if (reach.m_82390_(a)) return 0.0;
        double length = b.m_82546_(a).m_82553_();
        // The clip point's distance from the start, divided by the path length, gives the 0–1
        // fraction. A zero-length path that clips counts as 0.
        return reach.m_82371_(a, b).map(p -> length < 1e-9 ? 0.0 : p.m_82554_(a) / length).orElse(Double.NaN);
    }
}

/*
 * Reads a row's per-tick turn limit and rotates a flight direction toward a wanted one by at most
 * that angle, along the arc between them.
 */
package com.bk.spellcraft.vfx.flight;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Homing of page bodies: the row's turn rate and the steering step. */
public final class ProjectileHoming {
    private ProjectileHoming() {}

    /** Radians a homing body may turn per tick ({@code homing}); 0 for straight flight. */
    public static double turn(PageSpells.Row row) { return row.f("homing", 0F); }

    /** Turns {@code dir} toward {@code desired} by at most {@code turn} radians, as a unit vector. */
    public static Vec3 steer(Vec3 dir, Vec3 desired, double turn) {
        Vec3 a = dir.m_82541_(), b = desired.m_82541_();
        double angle = Math.acos(Mth.m_14008_(a.m_82526_(b), -1.0, 1.0));
        // Within reach the body snaps to the desired direction; this also covers an angle of 0,
        // where the division by sin(angle) below would be by zero.
        if (angle <= turn) return b;
        double t = turn / angle, s = Math.sin(angle);
        // Spherical interpolation by the fraction t: with angle 0.5 and turn 0.1, t is 0.2, so the
        // result lies a fifth of the way from a to b.
        return a.m_82490_(Math.sin((1 - t) * angle) / s).m_82549_(b.m_82490_(Math.sin(t * angle) / s)).m_82541_();
    }
}

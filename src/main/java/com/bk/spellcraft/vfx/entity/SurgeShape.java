/*
 * Geometry of a surge's bead figure. An ARC lies on a circle of the given radius around the
 * surge's centre, centred on the travel direction; NONE yields no offset at all.
 */
package com.bk.spellcraft.vfx.entity;

import net.minecraft.world.phys.Vec3;

/** The bead figure a surge draws: nothing, or an arc of its radius bowed ahead along the travel. */
public enum SurgeShape {
    NONE, ARC;

    public static SurgeShape byOrdinal(byte ordinal) { return values()[ordinal]; }

    /** How far the shape's leading point lies ahead of the surge's centre. */
    public double lead(float radius) { return this == ARC ? radius : 0.0; }

    /** Length of the drawn figure. */
    public double drawnLength(double radius, double span) { return this == ARC ? radius * span : 0.0; }

    /** Offset of the bead at {@code v} in [-1, 1] across the figure, from the surge's centre. */
    public Vec3 beadAt(double v, Vec3 span, Vec3 dir, Vec3 rise, double radius, double arcSpan) {
        if (this == NONE) return Vec3.f_82478_;
        // a runs from −arcSpan/2 to +arcSpan/2. v = 0 gives dir × radius, which is the lead point.
        // With arcSpan π, v = 1 gives span × radius, square to the travel.
        double a = v * arcSpan * 0.5;
        return span.m_82490_(Math.sin(a) * radius).m_82549_(dir.m_82490_(Math.cos(a) * radius));
    }
}

/*
 * Builds the quads of slash aftermath crescents without touching any renderer. emit() walks the
 * arcs of a kind, works out each arc's fade from the life fraction, and hands every quad to a
 * QuadSink in local coordinates. The look table fixes each kind's numbers. jitter() gives each arc
 * a fixed variation per salt, so the same arc index always gets the same tilt, height and radius.
 * Callers can split one kind's arcs across several calls using from and budget.
 */
package com.bk.spellcraft.vfx.effect;

import com.bk.spellcraft.vfx.flight.PageCast;

/**
 * Geometry of the crescents a slash leaves hanging in the air. Arcs lie in local space facing +Z,
 * each tilted about the forward axis by its own amount; they appear one after another and fade by
 * the end of the life.
 */
public final class SlashAftermath {
    private SlashAftermath() {}

    public enum Kind { WATERFOWL, WATERFOWL_FINISHER, WATERFOWL_WISPS, DESTINED_DEATH }

    /** Receives one quad: colour, the four corner alphas, its normal and its four corners. */
    @FunctionalInterface
    public interface QuadSink {
        /**
         * Corners arrive as previous inner, inner, outer, previous outer, and the four alphas
         * follow the same order.
         */
        void quad(int rgb, float a0, float a1, float a2, float a3, double nx, double ny, double nz,
                double x0, double y0, double z0, double x1, double y1, double z1,
                double x2, double y2, double z2, double x3, double y3, double z3);
    }

    /**
     * One kind's look: arc count, colour, radius and its growth over the life, angular span
     * (degrees), crescent width, largest tilt (degrees), the delay between arcs (life fraction)
     * and the largest height offset.
     */
    private record Look(int arcs, int rgb, float radius, float grow, float span, float width, float tilt,
            float stagger, float rise) {}

    /** Quads per arc. */
    private static final int SEGMENTS = 12;

    /**
     * Birth times must stay below 1 because emit divides by 1 − born. The last arc is born at
     * (arcs − 1) × stagger, which is 0.35 for WATERFOWL and 0.44 for WATERFOWL_WISPS.
     */
    private static Look look(Kind kind) {
        return switch (kind) {
            case WATERFOWL -> new Look(8, 0xF4E9CF, 1.6F, 0.35F, 150F, 0.35F, 70F, 0.05F, 0.6F);
            case WATERFOWL_FINISHER -> new Look(3, 0xFFF4DA, 2.6F, 0.50F, 200F, 0.55F, 25F, 0.08F, 0.3F);
            case WATERFOWL_WISPS -> new Look(12, 0xCFE8FF, 0.9F, 0.80F, 100F, 0.18F, 90F, 0.04F, 1.0F);
            case DESTINED_DEATH -> new Look(5, 0x9E1B22, 3.0F, 0.30F, 170F, 0.70F, 15F, 0.06F, 0.2F);
        };
    }

    public static int arcCount(Kind kind) {
        return look(kind).arcs();
    }

    /** A fixed value in [-1, 1) per arc and salt, so every aftermath of a kind looks alike. */
    private static double jitter(int arc, int salt) {
        return PageCast.h2(arc, salt) * 2.0 - 1.0;
    }

    /**
     * Emits arcs {@code from} .. {@code from + budget - 1} at life fraction {@code age} (0..1).
     */
    public static void emit(Kind kind, float age, int from, int budget, QuadSink sink) {
        Look look = look(kind);
        int end = Math.min(look.arcs(), from + budget);
        // A negative from starts at arc 0, and the end never passes the kind's arc count.
        for (int i = Math.max(0, from); i < end; i++) {
            float born = i * look.stagger();
            if (age < born) continue;
            // local rescales the arc's remaining life to 0..1. Example: WATERFOWL arc 3 is born at
            // 0.15. At age 0.5, local is 0.35 / 0.85 ≈ 0.41 and alpha is min(1, 2.47) × (1 − 0.17)
            // ≈ 0.83. At age 1, alpha is 0 and the arc is skipped.
            float local = (age - born) / (1.0F - born);
            // In over the first sixth of the arc's own life, then eased out.
            float alpha = Math.min(1.0F, local * 6.0F) * (1.0F - local * local);
            if (alpha <= 0.0F) continue;
            // Salts 1, 2 and 3 give independent jitters for the tilt, height and radius of the
            // same arc.
            double tilt = Math.toRadians(look.tilt() * jitter(i, 1));
            double cos = Math.cos(tilt), sin = Math.sin(tilt);
            double lift = look.rise() * jitter(i, 2);
            // Radius varies by up to 15% per arc and grows with local. With zero jitter,
            // DESTINED_DEATH goes from 3.0 to 3.0 × 1.3 = 3.9 by the end.
            double radius = look.radius() * (1.0 + 0.15 * jitter(i, 3)) * (1.0 + look.grow() * local);
            double half = Math.toRadians(look.span()) / 2.0;
            // The arc plane is the horizontal plane rolled by tilt about +Z; this is its normal.
            double nx = -sin, ny = cos;
            double[] inner = new double[3], outer = new double[3], lastInner = null, lastOuter = null;
            float lastEdge = 0.0F;
            // Thirteen points make SEGMENTS quads; the first point only seeds the previous-edge
            // values.
            for (int s = 0; s <= SEGMENTS; s++) {
                double u = (double) s / SEGMENTS;
                double theta = -half + 2.0 * half * u;
                // The crescent is widest in the middle and closes at both tips.
                double width = look.width() * Math.sin(Math.PI * u);
                // Tip points get zero width and zero alpha, so the crescent both narrows and fades
                // to nothing at its ends.
                float edge = alpha * (float) Math.sin(Math.PI * u);
                point(theta, radius, cos, sin, lift, inner);
                point(theta, radius + width, cos, sin, lift, outer);
                if (lastInner != null) {
                    // The inner edge carries the colour; the outer edge fades to nothing.
                    sink.quad(look.rgb(), lastEdge, edge, 0.0F, 0.0F, nx, ny, 0.0,
                            lastInner[0], lastInner[1], lastInner[2], inner[0], inner[1], inner[2],
                            outer[0], outer[1], outer[2], lastOuter[0], lastOuter[1], lastOuter[2]);
                }
                // Copies are needed because point() overwrites inner and outer in place on the
                // next pass. Without them, the previous edge would alias the current one and every
                // quad would collapse to a line.
                lastInner = inner.clone();
                lastOuter = outer.clone();
                lastEdge = edge;
            }
        }
    }

    private static void point(double theta, double r, double cos, double sin, double lift, double[] out) {
        // theta = 0 points along +Z and turns toward +X in the horizontal plane. The roll then
        // spreads x into x and y, and lift moves the whole arc up or down.
        double x = r * Math.sin(theta), z = r * Math.cos(theta);
        out[0] = x * cos;
        out[1] = x * sin + lift;
        out[2] = z;
    }
}

/*
 * Immutable record holding every parameter of a spell body's look, from colours and size tier to
 * trail, burst and after-effect amounts. of() builds a round marble and fills the rarer fields
 * with defaults. The with... and charged methods each return a copy with one field changed, so a
 * look is built by chaining them. The derived getters combine fields: impactScale reads rawL,
 * burstScale the tier factor, and afterOf scales the linger by size.
 */
package com.bk.spellcraft.vfx.flight;

/**
 * The look of a flying spell body, its trail and its landing: school colours, size tier, body
 * length, ribbon, burst and after-effects. Immutable; the copy methods return changed copies.
 *
 * <p>{@code rawL} is the drawn length of the body, and for landing visuals the scale of the
 * impact ({@link #impactScale()}).
 */
public record FlightSpec(School school, Tier tier, float rawL, float bodyL, float rw, int ribbon,
        float trail, int burst, int rays, float smokeMul, float pool, float pillar, float after,
        float afterburn, int shatter, Figure figure, float tilt, float roll, float sx,
        boolean streak, boolean fxFire, float size) {

    /** Size class; it picks sound weight and scales bursts. */
    public enum Tier {
        /**
         * The number on each tier is the burst factor that burstScale returns.
         */
        SMALL(0.75F), MID(1.0F), LARGE(1.35F), HUGE(1.8F);

        final float burst;

        Tier(float burst) { this.burst = burst; }

        /**
         * Maps a stored ordinal back to its constant; only 0..3 are valid, and any other value,
         * negative bytes included, throws from the array index.
         */
        public static Tier byOrdinal(byte ordinal) { return values()[ordinal]; }
    }

    /** The body's figure; blades are long and hit along their length. */
    public enum Figure {
        MARBLE, LIGHTNING_SPEAR, BLADE;

        /**
         * Same mapping for figures; only ordinals 0..2 are valid.
         */
        public static Figure byOrdinal(byte ordinal) { return values()[ordinal]; }
    }

    /** A round marble body of length L with a ribbon of width rw, trail, burst and rays. */
    public static FlightSpec of(School school, Tier tier, float L, float rw, int ribbon, float trail,
            int burst, int rays) {
        // L fills both rawL and bodyL. The other fields start neutral: smokeMul, after, sx and
        // size at 1; pool, pillar and afterburn at 0; no shatter, tilt, roll or streak. Fire
        // effects are on only for the FIRE school.
        return new FlightSpec(school, tier, L, L, rw, ribbon, trail, burst, rays, 1F, 0F, 0F, 1F,
                0F, 0, Figure.MARBLE, 0F, 0F, 1F, false, school == School.FIRE, 1F);
    }

    /**
     * Lightning spears count as blades too.
     */
    public boolean isBlade() { return figure == Figure.BLADE || figure == Figure.LIGHTNING_SPEAR; }

    /** Scale of the landing visual. */
    public float impactScale() { return rawL; }

    /** Scale of the landing burst from the size tier. */
    public float burstScale() { return tier.burst; }

    /** Linger of the after-effects, grown with the body scale. */
    public float afterOf() { return after * size; }

    /** The charged variant: 1.35 times larger when {@code charged}. */
    public FlightSpec charged(boolean charged) { return charged(charged, 1.35F); }

    /**
     * Multiplies the current size, so charging twice compounds (1.35 × 1.35 ≈ 1.82); an uncharged
     * call returns this same instance.
     */
    public FlightSpec charged(boolean charged, float scale) {
        return charged ? withSize(size * scale) : this;
    }

    public FlightSpec withFigure(Figure f) {
        return new FlightSpec(school, tier, rawL, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool,
                pillar, after, afterburn, shatter, f, tilt, roll, sx, streak, fxFire, size);
    }

    /**
     * Changes only the drawn body length; rawL, and with it the impact scale, keeps its value.
     */
    public FlightSpec withBodyLength(float length) {
        return new FlightSpec(school, tier, rawL, length, rw, ribbon, trail, burst, rays, smokeMul, pool,
                pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
    }

    /** Starting tilt and roll per tick. */
    public FlightSpec withRoll(float tiltTo, float rollTo) {
        return new FlightSpec(school, tier, rawL, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool,
                pillar, after, afterburn, shatter, figure, tiltTo, rollTo, sx, streak, fxFire, size);
    }

    /**
     * Changes only rawL, so the landing grows without changing bodyL.
     */
    public FlightSpec withImpactScale(float scale) {
        return new FlightSpec(school, tier, scale, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool,
                pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
    }

    /**
     * Overrides the fire-effects flag that of() derives from the school.
     */
    public FlightSpec withFx(boolean fire) {
        return new FlightSpec(school, tier, rawL, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool,
                pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fire, size);
    }

    /**
     * Private, so size only changes through charged, and afterOf grows with it.
     */
    private FlightSpec withSize(float s) {
        return new FlightSpec(school, tier, rawL, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool,
                pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, s);
    }
}

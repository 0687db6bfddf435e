/*
 * Keeps the last grounded height and a done flag. Each advance call updates the height while the
 * caster is grounded, and returns true exactly once, when the caster is lifted past that height.
 */
package com.bk.spellcraft.vfx;

/**
 * A one-shot lift-off detector: it opens once, on the first valid tick on which the caster is
 * off the ground, above the height it last stood at, and the animation shows the lift.
 */
final class TakeoffGate {
    /** Height above the last footing that counts as lifted. */
    private static final double LIFT = 0.1;

    private double groundY;
    private boolean finished;

    /**
     * onGround is ignored: the starting y counts as footing whether or not the caster is grounded.
     */
    TakeoffGate(boolean onGround, double y) { this.groundY = y; }

    /** True on the one tick the takeoff should sound. */
    boolean advance(boolean onGround, double y, boolean valid, boolean visibleLift) {
        // Once finished, the gate stays finished. An invalid tick neither fires nor updates the
        // footing.
        if (finished || !valid) return false;
        if (onGround) {
            groundY = y;
            return false;
        }
        // With footing at y 64, the gate fires only at a y above 64.1 with a visible lift;
        // otherwise it stays open for a later tick.
        finished = y > groundY + LIFT && visibleLift;
        return finished;
    }

    boolean finished() { return finished; }
}

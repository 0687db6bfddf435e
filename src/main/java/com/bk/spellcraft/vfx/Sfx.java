/*
 * Two plain enums that name sound families and the moments of a cast that can carry a sound; they
 * hold no data or behaviour beyond their constants.
 */
package com.bk.spellcraft.vfx;

/** Sound families and cast moments of the reviewed spell sounds. */
public final class Sfx {
    private Sfx() {}

    /** A sound family; apart from NONE and POISON each names a school of the reviewed skill sounds. */
    public enum Family { NONE, POISON, FIRE, FROST, LIGHTNING, HOLY, GLINT, GRAVITY, DARK, BLOOD, WIND, DEATH }

    /** A moment of a cast that may carry a sound. */
    public enum Moment { HOLD, SWING, SWING_FAST, SWING_MEDIUM, SWING_SLOW, THRUST, LAUNCH, LAND, STRIKE, SLAM, BEAM_FIRE }
}

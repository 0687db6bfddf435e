/*
 * Two surge bodies addressed by ordinal; byOrdinal accepts only 0 or 1 and throws for any other
 * byte.
 */
package com.bk.spellcraft.vfx.entity;

/** The body a surge carries: none (the synced default), or a flight shard drawn as a marble. */
public enum SurgeBody {
    NONE, MARBLE;

    public static SurgeBody byOrdinal(byte ordinal) { return values()[ordinal]; }
}

/*
 * Styles a VfxEntity can draw; byOrdinal maps any out-of-range byte, negatives included, to
 * SLASH_AFTERMATH.
 */
package com.bk.spellcraft.vfx.entity;

/** What a {@link VfxEntity} draws. */
public enum VfxStyle {
    SLASH_AFTERMATH, DESTINED_DEATH_AFTERMATH;

    static VfxStyle byOrdinal(byte ordinal) {
        VfxStyle[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : SLASH_AFTERMATH;
    }
}

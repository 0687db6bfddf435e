/*
 * Declares four boolean Epic Fight state factors, each named in the bks_spellcraft namespace and
 * false unless a clip's state spectrum sets it.
 */
package com.bk.spellcraft.gameasset;

import yesman.epicfight.api.animation.types.EntityState;

/** Epic Fight state factors that the mod's cast clips set while they play (all off by default). */
public final class SourceLocomotion {
    /** A cast clip is running; an attack must not replace it. */
    public static final EntityState.StateFactor<Boolean> CASTING = factor("casting");
    /** The caster may walk, slowed, while the clip plays. */
    public static final EntityState.StateFactor<Boolean> MOBILE_CAST = factor("mobile_cast");
    /** The caster may walk but not sprint. */
    public static final EntityState.StateFactor<Boolean> WALK_ONLY = factor("walk_only");
    /** The caster's feet stay planted and the body turns with the aim. */
    public static final EntityState.StateFactor<Boolean> PLANTED_CAST = factor("planted_cast");

    private SourceLocomotion() {}

    private static EntityState.StateFactor<Boolean> factor(String name) {
        // The prefix keeps these factor names apart from other mods' factors.
        return new EntityState.StateFactor<>("bks_spellcraft:" + name, false);
    }
}

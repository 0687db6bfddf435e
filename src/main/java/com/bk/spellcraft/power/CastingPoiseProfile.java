/*
 * Computes the poise a cast grants from its wind-up time and its charge stages, and marks long
 * wind-ups and melee spells as unstaggerable.
 */
package com.bk.spellcraft.power;

import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.Spells;

/**
 * The poise a caster holds while casting: extra poise against being staggered, and whether the cast
 * has hyper armour (cannot be staggered at all).
 */
public record CastingPoiseProfile(double extraPoise, boolean hyperArmor) {
    /** Extra poise per second of wind-up before the release. */
    private static final double POISE_PER_SECOND = 10.0;
    /** Extra poise per charge stage above the first. */
    private static final double POISE_PER_STAGE = 5.0;
    /** A wind-up this long (seconds) is committed: it has hyper armour. */
    private static final double HYPER_ARMOR_SECONDS = 1.0;

    /**
     * The profile of a cast with the plan preset {@code preset} (a spell id), {@code castSeconds} to
     * its release and {@code stages} charge stages (0 when unknown). A conjured weapon swing (a melee
     * spell) always has hyper armour.
     */
    public static CastingPoiseProfile select(String preset, double castSeconds, int stages) {
        // A NaN, infinite or negative time counts as zero, so bad timing adds no poise and never
        // grants hyper armour by time.
        double seconds = Double.isFinite(castSeconds) ? Math.max(0.0, castSeconds) : 0.0;
        Spell spell = Spells.byId(preset);
        // Example: 0.6 seconds with 2 stages gives 10 × 0.6 + 5 × 1 = 11 poise, and no hyper
        // armour unless the preset names a melee spell. Stages of 0 or 1 add nothing.
        return new CastingPoiseProfile(POISE_PER_SECOND * seconds + POISE_PER_STAGE * Math.max(0, stages - 1),
                seconds >= HYPER_ARMOR_SECONDS || spell != null && spell.kind() == Spell.Kind.MELEE);
    }
}

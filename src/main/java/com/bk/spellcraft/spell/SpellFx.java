/*
 * Gives beam effects their start point: the animated hand focus from AnimatedCastPoint when there
 * is one, otherwise a point on the caster.
 */
package com.bk.spellcraft.spell;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Shared spell effect geometry. */
public final class SpellFx {
    private SpellFx() {}

    /** Where a beam leaves the caster: the animated focus of the hand, or the eyes without a pose. */
    public static Vec3 handOrigin(LivingEntity caster, Spell.CastHand hand) {
        // orElse evaluates its argument eagerly, so m_146892_ is called even when a focus is
        // found.
        return AnimatedCastPoint.focus(caster, hand).orElse(caster.m_146892_());
    }
}

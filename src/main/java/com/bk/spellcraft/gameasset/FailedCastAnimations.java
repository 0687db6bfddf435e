/*
 * Builds two failed-cast recoil animations, one per hand, through the animation builder, and hands
 * them out by cast hand. Each animation blocks basic attacks for RECOVERY seconds and skills for
 * DODGE_RECOVERY seconds, and marks locomotion as walk-only for 4 seconds. On the client it also
 * gets the mapped cast layer.
 */
package com.bk.spellcraft.gameasset;

import com.bk.spellcraft.client.SpellCastLayer;
import com.bk.spellcraft.spell.Spell;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Armatures;

/** Recoil animations for a failed cast, one per casting hand. */
public final class FailedCastAnimations {
    public static final float RECOVERY = 1.35F;
    public static final float DODGE_RECOVERY = 0.35F;
    /**
     * Null until register runs, so calling of earlier returns null.
     */
    private static AnimationManager.AnimationAccessor<StaticAnimation> RIGHT;
    private static AnimationManager.AnimationAccessor<StaticAnimation> LEFT;

    private FailedCastAnimations() {}

    static void register(AnimationManager.AnimationBuilder builder) {
        RIGHT = builder.nextAccessor("biped/spellcast/failed_cast_right",
                accessor -> create(accessor, true));
        LEFT = builder.nextAccessor("biped/spellcast/failed_cast_left",
                accessor -> create(accessor, false));
    }

    public static AnimationManager.AnimationAccessor<StaticAnimation> of(Spell.CastHand hand) {
        // Every hand other than LEFT gets the right-hand animation.
        return hand == Spell.CastHand.LEFT ? LEFT : RIGHT;
    }

    private static StaticAnimation create(AnimationManager.AnimationAccessor<StaticAnimation> accessor,
                                          boolean rightHand) {
        // Non-looping, with a 0.15 transition on the biped armature, so it loads through
        // NativeCastAnimation.
        var animation = new NativeCastAnimation(0.15F, false, accessor, Armatures.BIPED);
        animation.setResourceLocation("bks_spellcraft",
                "biped/spellcast/failed_cast_" + (rightHand ? "right" : "left"));
        // All three windows start at 0 but end at different times, so skills come back at 0.35 s,
        // attacks at 1.35 s and free movement at 4 s.
        animation.newTimePair(0.0F, RECOVERY).addState(EntityState.CAN_BASIC_ATTACK, false);
        animation.newTimePair(0.0F, DODGE_RECOVERY).addState(EntityState.CAN_SKILL_EXECUTION, false);
        animation.newTimePair(0.0F, 4.0F).addState(SourceLocomotion.WALK_ONLY, true);
        // The layer mapping is applied only on the client distribution.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            SpellCastLayer.applyMappedCast(animation, rightHand, true);
        }
        return animation;
    }
}

/*
 * Answers two questions for forms staves. The first is which form a stack conjures, as an index
 * where 0 means none. The second is how far the heavy swing has run. heavyPlaying and stage both
 * look the heavy clip up in the entity's animator. A heavy counts only while it is unfinished and
 * is that very clip.
 */
package com.bk.spellcraft.staff;

import com.bk.spellcraft.gameasset.SpellAnimations;

import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Forms staves: which Carian form a staff conjures, and its heavy swing (the ground strike that
 * {@link StaffHooks} plays for the weapon innate skill), through which the conjured blade grows.
 */
public final class StaffForms {
    private StaffForms() {}

    private static final String HEAVY_CLIP = "ground_strike_right";
    /** The blade grows one stage per this many seconds of the heavy swing, up to MAX_STAGE. */
    private static final float GROWTH_SECONDS = 0.3F;
    /**
     * Caps the stage, so a heavy swing held longer than 0.6 s stays at stage 2.
     */
    private static final int MAX_STAGE = 2;

    /** 1 + the ordinal of the stack's Carian form; 0 when it is not a forms staff. */
    public static int formIndex(ItemStack stack) {
        CarianForm form = CarianForm.of(stack);
        // SLICER gives 1 and GREATSWORD 2, which leaves 0 free for a stack with no form.
        return form == null ? 0 : form.ordinal() + 1;
    }

    static AnimationManager.AnimationAccessor<StaticAnimation> heavyClip() {
        return SpellAnimations.clip(HEAVY_CLIP);
    }

    public static boolean heavyPlaying(ServerPlayerPatch patch) {
        return heavy(patch) != null;
    }

    /** The conjured blade's growth stage: 0 outside a heavy swing, then 1 per 0.3 s of it, up to 2. */
    public static int stage(LivingEntityPatch<?> patch) {
        AnimationPlayer heavy = heavy(patch);
        // The stage is the elapsed time floored per stage: 0.2 s gives 0, 0.45 s gives 1, and 0.7
        // s or later gives 2.
        return heavy == null ? 0 : Math.min(MAX_STAGE, (int) (heavy.getElapsedTime() / GROWTH_SECONDS));
    }

    private static AnimationPlayer heavy(LivingEntityPatch<?> patch) {
        var clip = heavyClip();
        // SpellAnimations.clip may return null; then heavyPlaying is false and stage is 0.
        if (clip == null) return null;
        AnimationPlayer player = patch.getAnimator().getPlayerFor(clip);
        // A player slot counts only while it has not ended and its real animation is this very
        // clip.
        return player != null && !player.isEnd() && player.getRealAnimation() == clip ? player : null;
    }
}

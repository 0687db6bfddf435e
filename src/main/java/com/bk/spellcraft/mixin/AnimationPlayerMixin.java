/*
 * Changes the play speed of an Epic Fight animation on every tick of the animation player. If the
 * current animation is a registered clip that SourceStages maps to a cast stage, the clip's own
 * speed is scaled by ChargeMotion. Any other animation, including a link into the clip, keeps its
 * normal speed.
 */
package com.bk.spellcraft.mixin;

import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.spell.ChargeMotion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Plays a charge-hold clip at {@link ChargeMotion#speed}, so it reaches its hold point no earlier
 * than the charge deadline (on both sides: the server times the hold by the same clip).
 */
@Mixin(value = AnimationPlayer.class, remap = false)
public abstract class AnimationPlayerMixin {
    /**
     * Replaces the single getPlaySpeed call inside AnimationPlayer.tick, so the value returned
     * here is the speed that tick advances the clip by.
     */
    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Lyesman/epicfight/api/animation/types/DynamicAnimation;"
            + "getPlaySpeed(Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;)F"))
    private float spellcraft$holdSpeed(DynamicAnimation animation, LivingEntityPatch<?> patch) {
        AnimationPlayer self = (AnimationPlayer) (Object) this;
        // Reads the normal speed first, so a clip that is not a cast stage is unaffected by this
        // redirect.
        float speed = animation.getPlaySpeed(patch);
        // A link into the clip is no cast stage, so it keeps its speed.
        SourceStages.Cue cue = self.getAnimation() instanceof AnimationManager.AnimationAccessor<?> clip
                ? SourceStages.cue(clip) : null;
        // The clip's position is its elapsed time shifted by the cue's offset and is passed with
        // the stage's hold point. A factor of 0.5 on a base speed of 1.2 plays the clip at 0.6.
        return cue == null ? speed : speed * ChargeMotion.speed(patch.getOriginal(),
                self.getAnimation().registryName().toString(), cue.offset() + self.getElapsedTime(), cue.stage().holdAt());
    }
}

/*
 * Epic Fight animation for a planted cast that locks movement and blocks basic attacks and skills
 * from time zero until total minus offset. The same span sets the move time, the recovery point
 * and the state window. For example, total 1.2 and offset 0.4 give a 0.8 second window.
 * getTotalTime stretches the clip past a non-negative entry handoff. getJointMaskEntry picks the
 * planted mask while locked or idle and the upper-body mask otherwise.
 */
package com.bk.spellcraft.gameasset;

import com.bk.spellcraft.client.SpellCastLayer;

import java.util.Optional;

import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.animation.property.JointMaskEntry;
import yesman.epicfight.api.utils.TimePairList;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Planted cast clip with a movement-locked recovery window and an optional entry handoff. */
public final class CarianCastAnimation extends OrbFlightAnimation {
    private final float offset;
    private final float entryHandoff;

    public CarianCastAnimation(AnimationManager.AnimationAccessor<StaticAnimation> accessor,
                               String name, float offset, float total, float transitionTime,
                               float entryHandoff) {
        super(accessor, name, offset, -1.0F, Vec3.f_82478_, transitionTime, false);
        this.entryHandoff(entryHandoff);
        // Recovery is floored at zero, while the time pairs below are floored at 0.05.
        this.recoveryAt(Math.max(0.0F, total - offset));
        // Clears any movement lock from the inherited blueprint, so the only lock is the timed
        // pair added below.
        this.stateSpectrumBlueprint.removeState(EntityState.MOVEMENT_LOCKED);
        // Total 0.3 with offset 0.3 gives a pair of 0 to 0.05, not an empty span.
        this.addProperty(AnimationProperty.ActionAnimationProperty.MOVE_TIME,
                TimePairList.create(new float[]{0.0F, Math.max(0.05F, total - offset)}));
        this.offset = offset;
        this.entryHandoff = entryHandoff;
        // The same is done for these two states, which are then set again only inside the timed
        // window.
        this.stateSpectrumBlueprint
                .removeState(EntityState.UPDATE_LIVING_MOTION)
                .removeState(EntityState.INACTION);
        this.setResourceLocation("bks_spellcraft", name);
        this.newTimePair(0.0F, Math.max(0.05F, total - offset))
                .addState(EntityState.MOVEMENT_LOCKED, true)
                .addState(EntityState.UPDATE_LIVING_MOTION, false)
                .addState(EntityState.INACTION, true)
                .addState(SourceLocomotion.PLANTED_CAST, true)
                .addState(EntityState.CAN_BASIC_ATTACK, false)
                .addState(EntityState.CAN_SKILL_EXECUTION, false);
    }

    @Override
    public Pose getPoseByTime(LivingEntityPatch<?> patch, float time, float partial) {
        return super.getPoseByTime(patch, time, partial);
    }

    @Override
    public float getTotalTime() {
        float full = super.getTotalTime();
        // A negative handoff means none. With full 0.6 and handoff 0.8 the result is 0.85.
        return entryHandoff >= 0.0F ? Math.max(full, entryHandoff + 0.05F) : full;
    }

    @Override
    public Optional<JointMaskEntry> getJointMaskEntry(LivingEntityPatch<?> patch,
                                                      boolean partial) {
        if (patch != null) {
            AnimationPlayer player = patch.getAnimator().getPlayerFor(this.getAccessor());
            boolean sameAnimation = player != null && player.getRealAnimation() != null
                    && player.getRealAnimation().equals(this.getAccessor());
            // While this animation is playing, the lock is read at the player's elapsed time;
            // otherwise it is read from this animation at time 0.
            boolean planted = sameAnimation
                    ? player.getAnimation().get()
                            .getState(EntityState.MOVEMENT_LOCKED, patch,
                                    player.getElapsedTime())
                    : this.getState(EntityState.MOVEMENT_LOCKED, patch, 0.0F);
            // For a full mask on the logical client, the client animator's current motion is used;
            // otherwise the patch's own field is used.
            LivingMotion activeMotion = !partial && patch.isLogicalClient()
                    ? patch.getClientAnimator().currentMotion()
                    : patch.currentLivingMotion;
            boolean idle = activeMotion.isSame(LivingMotions.IDLE);
            return Optional.of((planted || idle)
                    ? SpellCastLayer.mappedPlantedMask()
                    : SpellCastLayer.upperBodyMask());
        } else {
            // With no patch there is nothing to inspect, so the superclass mask is returned.
            return super.getJointMaskEntry(patch, partial);
        }
    }
}

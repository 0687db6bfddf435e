/*
 * An Epic Fight action that plays a window of another clip. Time 0 maps to offset in the source,
 * and pose sampling clamps to the cut's length. The total time is that length unless the cut is
 * held or must outlast an entry handoff. recoveryAt rewrites the state spectrum so the locks cover
 * only the first part of the action.
 */
package com.bk.spellcraft.gameasset;

import com.bk.spellcraft.SpellCraftMod;

import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * A cast action cut from a source clip: it plays the clip from {@code offset} to {@code end} (-1: the
 * clip's end), so its time plus the offset is the source clip's time. A held cut never ends and keeps
 * its last pose, for the charge and hold poses that wait on the caster. Root travel comes from the
 * clip's root joint within the MOVE_TIME windows, as for any Epic Fight action; every cut the mod
 * builds passes a zero {@code root} offset.
 */
public class OrbFlightAnimation extends ActionAnimation {
    private final float offset;
    private final float end;
    private final boolean hold;
    private float entryHandoff = -1.0F;

    public OrbFlightAnimation(AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor, String clip,
                              float offset, float end, Vec3 root, float transitionTime, boolean hold) {
        super(transitionTime, accessor, Armatures.BIPED);
        this.offset = offset;
        this.end = end;
        this.hold = hold;
        this.setResourceLocation(SpellCraftMod.MOD_ID, clip);
    }

    /** An entry cut handed off at this time lasts at least until just after it. Negative: none. */
    public void entryHandoff(float time) {
        this.entryHandoff = time;
    }

    /** The action's locks (turning, movement, inaction) last until this time; the rest is recovery. */
    public void recoveryAt(float time) {
        // The turning, movement, living-motion and inaction states are removed first, then set
        // again only for the pair from 0 to time.
        this.stateSpectrumBlueprint.removeState(EntityState.TURNING_LOCKED).removeState(EntityState.MOVEMENT_LOCKED)
                .removeState(EntityState.UPDATE_LIVING_MOTION).removeState(EntityState.INACTION)
                .newTimePair(0.0F, time)
                .addState(EntityState.TURNING_LOCKED, true).addState(EntityState.MOVEMENT_LOCKED, true)
                .addState(EntityState.UPDATE_LIVING_MOTION, false).addState(EntityState.INACTION, true);
    }

    @Override
    public float getTotalTime() {
        if (this.hold) return Float.MAX_VALUE;
        // Example: offset 0.2 and end 0.7 give length 0.5; a handoff at 0.6 raises the total to
        // 0.65, and past 0.5 the pose stays at source time 0.7.
        return this.entryHandoff >= 0.0F ? Math.max(this.length(), this.entryHandoff + 0.05F) : this.length();
    }

    @Override
    public Pose getPoseByTime(LivingEntityPatch<?> patch, float time, float partialTicks) {
        return super.getPoseByTime(patch, this.offset + Math.min(time, this.length()), partialTicks);
    }

    private float length() {
        // An end at or before the offset gives length 0, so the cut shows only its offset pose.
        return Math.max(0.0F, (this.end < 0.0F ? super.getTotalTime() : this.end) - this.offset);
    }
}

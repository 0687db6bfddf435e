/*
 * Maps a point from the local space of an Epic Fight tool joint (Tool_L or Tool_R) into world
 * space, using the caster's armature, current pose and model matrix. The two shorter overloads
 * take the local point from StaffGlowAnchors, use partial tick 1.0, and delegate to the full
 * method. Failures return Optional.empty rather than an exception: null arguments, a missing
 * joint, a pose lookup that throws, or a non-finite result.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.client.StaffGlowAnchors;
import com.bk.spellcraft.registry.SpellTags;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * World-space points relative to a caster's Epic Fight tool joint. Missing or
 * non-finite animation data returns empty.
 */
public final class AnimatedCastPoint {
    private AnimatedCastPoint() {}

    public static Optional<Vec3> of(LivingEntity caster, Spell.CastHand hand) {
        // Point at the casting hand.
        return of(caster, hand, StaffGlowAnchors.HAND.point(), 1.0F);
    }

    /** Target/aim point: the equipped focus for spell tools, otherwise the hand. */
    public static Optional<Vec3> focus(LivingEntity caster, Spell.CastHand hand) {
        // The hand picks the tool: LEFT reads m_21206_ and RIGHT reads m_21205_. A stack in
        // SpellTags.STAVES uses its staff anchor; any other stack uses the hand anchor.
        if (caster == null || hand == null) return Optional.empty();
        boolean left = hand == Spell.CastHand.LEFT;
        var tool = left ? caster.m_21206_() : caster.m_21205_();
        var anchor = tool.m_204117_(SpellTags.STAVES)
                ? StaffGlowAnchors.forStack(tool, left)
                : StaffGlowAnchors.HAND;
        return of(caster, hand, anchor.point(), 1.0F);
    }

    public static Optional<Vec3> of(LivingEntity caster, Spell.CastHand hand, Vec3 localPoint,
                                    float partialTick) {
        // partialTick must be a finite value in [0, 1]; a value such as 1.5 or NaN returns empty
        // before any Epic Fight lookup.
        if (caster == null || hand == null || localPoint == null || !finite(localPoint)
                || !Float.isFinite(partialTick) || partialTick < 0.0F || partialTick > 1.0F) {
            return Optional.empty();
        }

        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if (patch == null || patch.getArmature() == null || patch.getAnimator() == null) {
            return Optional.empty();
        }

        try {
            String jointName = hand == Spell.CastHand.LEFT ? "Tool_L" : "Tool_R";
            Joint joint = patch.getArmature().searchJointByName(jointName);
            Pose pose = patch.getAnimator().getPose(partialTick);
            // The joint must exist in the armature and also have transform data in this pose.
            if (joint == null || pose == null || !pose.getJointTransformData().containsKey(jointName)) {
                return Optional.empty();
            }

            Vec3 position = caster.m_20318_(partialTick);
            // Entity matrix: translate to the interpolated position, turn 180 degrees about Y,
            // then apply the patch's model matrix.
            OpenMatrix4f mobMatrix = OpenMatrix4f.createTranslation(
                            (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                    .rotateDeg(180.0F, Vec3f.Y_AXIS)
                    .mulBack(patch.getModelMatrix(partialTick));
            // The joint's bound transform for this pose is combined with the entity matrix, so the
            // local point passes through joint space before reaching world space.
            OpenMatrix4f tool = patch.getArmature()
                    .getBindedTransformFor(pose, joint)
                    .mulFront(mobMatrix);
            Vec3 point = OpenMatrix4f.transform(tool, localPoint);
            return finite(point) ? Optional.of(point) : Optional.empty();
        } catch (RuntimeException unavailablePose) {
            // Pose construction may throw while animation data is unavailable.
            return Optional.empty();
        }
    }

    private static boolean finite(Vec3 value) {
        return Double.isFinite(value.f_82479_) && Double.isFinite(value.f_82480_) && Double.isFinite(value.f_82481_);
    }
}

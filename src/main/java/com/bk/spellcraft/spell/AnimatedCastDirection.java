package com.bk.spellcraft.spell;

import com.bk.spellcraft.client.StaffGlowAnchors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Resolves a caster's casting hand and facing direction, honouring Epic Fight
 * turning locks.
 */
public final class AnimatedCastDirection {
    private AnimatedCastDirection() {}

    /**
     * Only server players go through SpellCasting. Every other caster, including a player that is
     * not a ServerPlayer, is resolved from its two held stacks.
     */
    public static Spell.CastHand hand(LivingEntity caster) {
        if (caster instanceof ServerPlayer player) return SpellCasting.resolveHand(player);
        return StaffGlowAnchors.usesLeftHand(caster.m_21205_(), caster.m_21206_())
                ? Spell.CastHand.LEFT : Spell.CastHand.RIGHT;
    }

    public static Vec3 of(LivingEntity caster, Spell.CastHand hand) {
        // A null caster faces +Z, (0, 0, 1).
        if (caster == null) return new Vec3(0, 0, 1);
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        // Players aim with their view yaw, other casters with their body yaw; a
        // turning-locked patch uses its model yaw unless a planted cast is active.
        float bodyYaw = caster instanceof Player ? caster.m_146908_() : caster.f_20883_;
        // An active planted cast overrides the turning lock, so the caster's own yaw wins while it
        // runs.
        boolean spellTurningLocked = patch != null && patch.getEntityState().turningLocked()
                && !PlantedCastFacing.active(patch);
        float yaw = spellTurningLocked ? patch.getYRot() : bodyYaw;
        return facing(bodyYaw, yaw, spellTurningLocked, caster.m_146909_());
    }

    /** Builds one finite normalized facing vector from already-snapshotted yaw/pitch. */
    static Vec3 facing(float bodyYaw, float modelYaw, boolean patchAuthoritative, float pitch) {
        // A non-finite model yaw falls back to body yaw, so a bad patch value never reaches the
        // vector.
        float yaw = patchAuthoritative && Float.isFinite(modelYaw) ? modelYaw : bodyYaw;
        if (!Float.isFinite(yaw)) yaw = 0.0F; // both model and body yaw are unusable
        if (!Float.isFinite(pitch)) pitch = 0.0F;
        // Pitch is clamped to [-90, 90]; for example, 120 becomes 90.
        pitch = Math.max(-90.0F, Math.min(90.0F, pitch));
        return Vec3.m_82498_(pitch, yaw).m_82541_();
    }
}

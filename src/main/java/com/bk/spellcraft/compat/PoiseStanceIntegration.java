package com.bk.spellcraft.compat;

import com.bk.spellcraft.power.Impact;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The bridge to a poise/stance mod, which turns a spell's {@link Impact} into stance and poise
 * damage on the target. No such mod is bundled with this build, so it reports itself absent and a
 * hit carries only its plain damage.
 */
public final class PoiseStanceIntegration {
    private PoiseStanceIntegration() {}

    public static boolean isLoaded() {
        return false;
    }

    /** A hit that counts for the target's stance without adding impact. */
    public static void acknowledgeHit(LivingEntity target, LivingEntity source) {
    }

    /** Applies {@code impact} to the target, struck from {@code sourcePos}. */
    public static void impactHit(LivingEntity target, LivingEntity source, Impact impact, Vec3 sourcePos) {
    }
}

/*
 * Holds at most one installed Provider and forwards spell hits to it, doing nothing while none is
 * installed. The casting-poise lookup is stored apart from the provider so either may arrive
 * first: install hands over a lookup already registered, and registering a lookup hands it to a
 * provider already there. impactHit unpacks an Impact into the provider's arguments, with the
 * reaction level chosen by whether the target is a player.
 */
package com.bk.spellcraft.compat;

import java.util.function.Function;

import com.bk.spellcraft.power.CastingPoiseProfile;
import com.bk.spellcraft.power.Impact;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The bridge to a poise/stance mod, which turns a spell's {@link Impact} into stance and poise
 * damage on the target. Such a mod makes itself known by {@link #install installing} a
 * {@link Provider}; until one does, a hit carries only its plain damage.
 */
public final class PoiseStanceIntegration {
    private PoiseStanceIntegration() {}

    /** What a poise/stance mod installs to receive the hits and the casters' casting poise. */
    public interface Provider {
        /**
         * A hit of {@code stance} and {@code poise} damage (rates per second of contact when
         * {@code perSecond}), with a long stagger or not, and the damage-reaction level for this
         * target (-1 for none), struck from {@code sourcePos}.
         */
        void impactHit(LivingEntity target, LivingEntity source, double stance, double poise, boolean longStagger,
                boolean perSecond, int reactionLevel, Vec3 sourcePos);

        /** A hit that counts for the target's stance without adding impact. */
        void acknowledgeHit(LivingEntity target, LivingEntity source);

        /** The casting poise an entity holds while its cast runs (null when none runs). */
        void castingPoise(Function<LivingEntity, CastingPoiseProfile> lookup);
    }

    private static Provider provider;
    private static Function<LivingEntity, CastingPoiseProfile> castingPoise;

    /** Called once by the poise/stance mod, before or after this mod's common setup. */
    public static void install(Provider installed) {
        // A second install replaces the first, and the earlier provider gets no further calls.
        provider = installed;
        // Covers the order in which SpellPoise.register ran before the poise mod installed.
        if (castingPoise != null) installed.castingPoise(castingPoise);
    }

    /** The casting-poise lookup, handed to the provider now or when it is installed. */
    static void castingPoise(Function<LivingEntity, CastingPoiseProfile> lookup) {
        castingPoise = lookup;
        if (provider != null) provider.castingPoise(lookup);
    }

    /**
     * True only after install; a registered lookup alone does not count.
     */
    public static boolean isLoaded() {
        return provider != null;
    }

    /** A hit that counts for the target's stance without adding impact. */
    public static void acknowledgeHit(LivingEntity target, LivingEntity source) {
        if (provider != null) provider.acknowledgeHit(target, source);
    }

    /** Applies {@code impact} to the target, struck from {@code sourcePos}; no punch is a bare hit. */
    public static void impactHit(LivingEntity target, LivingEntity source, Impact impact, Vec3 sourcePos) {
        if (provider == null) return;
        // An Impact with no punch still counts for stance through acknowledgeHit rather than being
        // dropped.
        if (impact.none()) provider.acknowledgeHit(target, source);
        else provider.impactHit(target, source, impact.stance(), impact.poise(), impact.longStagger(),
                impact.perSecond(), impact.reactionLevel(target instanceof Player), sourcePos);
    }
}

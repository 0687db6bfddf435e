/*
 * Supplies the poise mod with the casting poise a caster holds and computes how long an uncharged
 * staged cast takes to release. register hands casting to PoiseStanceIntegration. profile builds a
 * CastingPoiseProfile from the right-hand plan's cast seconds and the spell's charge stages.
 */
package com.bk.spellcraft.compat;

import com.bk.spellcraft.compat.irons.IronCastingAnimations;
import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.power.CastingPoiseProfile;
import com.bk.spellcraft.spell.CastRelease;
import com.bk.spellcraft.spell.ChargeTracker;
import com.bk.spellcraft.spell.NpcCasting;
import com.bk.spellcraft.spell.Spell;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

/** Casting poise: how long a staged cast winds up, and the poise profile a spell's cast holds. */
public final class SpellPoise {
    private SpellPoise() {}

    /**
     * Hands the poise mod ({@link PoiseStanceIntegration}) the casting poise a caster holds while
     * its cast runs, now or once one is installed.
     */
    public static void register() {
        PoiseStanceIntegration.castingPoise(SpellPoise::casting);
    }

    /** A player's cast of this mod up to its release or an NPC's cast, else a player's Iron's cast; null for none. */
    private static CastingPoiseProfile casting(LivingEntity caster) {
        // Any entity other than a server player is looked up only through NpcCasting.
        if (!(caster instanceof ServerPlayer player)) {
            Spell spell = NpcCasting.spell(caster);
            return spell == null ? null : profile(spell);
        }
        Spell spell = ChargeTracker.chargingSpell(player);
        if (spell == null) spell = CastRelease.spell(player);
        // A charging spell wins over a released one; Iron's own cast supplies the profile only
        // when neither exists.
        return spell != null ? profile(spell) : IronCastingAnimations.castingPoise(player);
    }

    /**
     * Seconds from the start of an uncharged cast to its release: a separate launch up to its
     * handoff, the early-release wait, then the normal stage up to its release, each clip with its
     * blend in. {@code fallback} when there is no plan or its normal stage never releases.
     */
    public static double castSeconds(SourceStages.Plan plan, double fallback) {
        SourceStages.Stage normal = plan == null ? null : plan.normalStage();
        if (normal == null || normal.release() < 0.0F) return fallback;
        // Starts from the release cue of the normal stage's full clip plus that clip's blend-in
        // time.
        double seconds = SourceStages.cue(normal.full()).release() + blend(normal.full());
        SourceStages.Stage launch = plan.stage("launch");
        // A separate launch counts only when it never releases itself, hands off after a positive
        // time and plays a different logical clip. Example: normal release 0.6 with blend 0.1, and
        // launch handoff 0.4 with blend 0.1, give 1.2 s before the early-release wait.
        if (launch != null && launch.release() < 0.0F && launch.handoff() > 0.0F
                && !launch.logical().equals(normal.logical())) {
            seconds += launch.handoff() + blend(launch.full());
        }
        // A negative early-release time adds nothing.
        return seconds + Math.max(0.0F, plan.earlyReleaseAt());
    }

    /** The profile of the spell's right-hand plan, charged through its stages. */
    public static CastingPoiseProfile profile(Spell spell) {
        // The 0.0 fallback gives zero wind-up seconds to a plan whose normal stage never releases.
        return CastingPoiseProfile.select(spell.id(),
                castSeconds(SourceStages.of(spell, Spell.CastHand.RIGHT), 0.0), spell.chargeProfile().stages());
    }

    private static float blend(AnimationManager.AnimationAccessor<StaticAnimation> clip) {
        return clip.get().getTransitionTime();
    }
}

package com.bk.spellcraft.compat;

import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.power.CastingPoiseProfile;
import com.bk.spellcraft.spell.Spell;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

/** Casting poise: how long a staged cast winds up, and the poise profile a spell's cast holds. */
public final class SpellPoise {
    private SpellPoise() {}

    /**
     * Installs the casting-poise profiles into the poise mod. None is bundled
     * ({@link PoiseStanceIntegration#isLoaded()}), so there is nothing to install.
     */
    public static void register() {
    }

    /**
     * Seconds from the start of an uncharged cast to its release: a separate launch up to its
     * handoff, the early-release wait, then the normal stage up to its release, each clip with its
     * blend in. {@code fallback} when there is no plan or its normal stage never releases.
     */
    public static double castSeconds(SourceStages.Plan plan, double fallback) {
        SourceStages.Stage normal = plan == null ? null : plan.normalStage();
        if (normal == null || normal.release() < 0.0F) return fallback;
        double seconds = SourceStages.cue(normal.full()).release() + blend(normal.full());
        SourceStages.Stage launch = plan.stage("launch");
        if (launch != null && launch.release() < 0.0F && launch.handoff() > 0.0F
                && !launch.logical().equals(normal.logical())) {
            seconds += launch.handoff() + blend(launch.full());
        }
        return seconds + Math.max(0.0F, plan.earlyReleaseAt());
    }

    /** The profile of the spell's right-hand plan, charged through its stages. */
    public static CastingPoiseProfile profile(Spell spell) {
        return CastingPoiseProfile.select(spell.id(),
                castSeconds(SourceStages.of(spell, Spell.CastHand.RIGHT), 0.0), spell.chargeProfile().stages());
    }

    private static float blend(AnimationManager.AnimationAccessor<StaticAnimation> clip) {
        return clip.get().getTransitionTime();
    }
}

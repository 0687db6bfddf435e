/*
 * Registers all cast clips inside a single Epic Fight builder callback. It first builds the whole
 * clips of every animation group into CLIPS, then the stage cuts, the spell motions and the
 * failed-cast recoils, in that order. CLIPS and the static accessors are filled by that callback,
 * so clip(), STAFF_FORWARD_* and BUFF are null before it runs. whole, cut and carian each make one
 * accessor. whole and cut also attach the cast states through cast(), and all three add the cast
 * layer only on the client.
 */
package com.bk.spellcraft.gameasset;

import com.bk.spellcraft.SpellCraftMod;
import com.bk.spellcraft.client.SpellCastLayer;
import com.bk.spellcraft.spell.AnimationGroup;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Armatures;

/**
 * Builds every cast clip of the mod when Epic Fight registers animations: the clips of the
 * animation groups (named {@code <base>_right}/{@code <base>_left}, see {@link #clip}), the cuts of
 * the stage plans and spell motions, and the failed-cast recoils.
 */
public final class SpellAnimations {
    /**
     * The transition time passed to every clip built here.
     */
    private static final float TRANSITION = 0.1F;
    /**
     * Filled only by groupClips. Keys are group clip names with a hand suffix, plus the bare name
     * for the BUFF group.
     */
    private static final Map<String, AnimationManager.AnimationAccessor<StaticAnimation>> CLIPS = new HashMap<>();

    /** The staff held forward through a channelled beam, per hand. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> STAFF_FORWARD_RIGHT;
    public static AnimationManager.AnimationAccessor<StaticAnimation> STAFF_FORWARD_LEFT;
    /** The sign made with both hands. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> BUFF;

    private SpellAnimations() {}

    /** An Iron's Spells clip profile: the plan its preset casts with. */
    public record IronProfile(SourceStages.Plan source) {}

    public static void register(AnimationManager.AnimationRegistryEvent event) {
        event.newBuilder(SpellCraftMod.MOD_ID, builder -> {
            for (AnimationGroup group : AnimationGroup.values()) {
                groupClips(builder, group, group.clip(), false);
                if (group.chargeClip() != null) groupClips(builder, group, group.chargeClip(), true);
            }
            // Looked up only after the group loop, which is what fills CLIPS.
            STAFF_FORWARD_RIGHT = CLIPS.get("stream_right");
            STAFF_FORWARD_LEFT = CLIPS.get("stream_left");
            BUFF = CLIPS.get("buff");
            // Stage and motion cuts are built after the group clips, inside the same builder.
            SourceStages.build(builder);
            SpellMotions.build(builder);
            FailedCastAnimations.register(builder);
        });
    }

    /** A group clip by name ({@code <base>_right} or {@code <base>_left}); null when there is none. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> clip(String name) {
        return CLIPS.get(name);
    }

    /** The profile of an Iron preset ("bks_spellcraft:<plan id>") for a hand; null when it names no plan.
     *  Iron's school and cast type do not change the clip. */
    public static IronProfile ironProfile(String preset, String school, String castType, boolean rightHand) {
        // Drops everything up to and including the first ':'. With no ':', indexOf gives -1 and
        // the whole string is used as the id. For example, "bks_spellcraft:heal" reads heal_right
        // or heal_left. school and castType are not used.
        SourceStages.Plan plan = SourceStages.of(preset.substring(preset.indexOf(':') + 1), rightHand);
        return plan == null ? null : new IronProfile(plan);
    }

    /**
     * Charge clips and the beam loop (a hold may last any time); throws are cast on the move; signs
     * take both hands, so one clip serves either hand.
     */
    private static void groupClips(AnimationManager.AnimationBuilder builder, AnimationGroup group, String base,
                                   boolean charge) {
        // Charge clips and the STREAM group get busy 0 and loop. Every other clip blocks attacks
        // and skills for its whole length (Float.MAX_VALUE).
        boolean loop = charge || group == AnimationGroup.STREAM;
        boolean mobile = group == AnimationGroup.THROW;
        float busy = loop ? 0.0F : Float.MAX_VALUE;
        if (group == AnimationGroup.BUFF) {
            // The BUFF group builds one clip on its bare path with right set to true, and files it
            // under the bare name and under both hand names.
            var both = whole(builder, "biped/spellcast/" + base, null, loop, busy, true, mobile);
            CLIPS.put(base, both);
            CLIPS.put(base + "_right", both);
            CLIPS.put(base + "_left", both);
            return;
        }
        for (boolean right : new boolean[] {true, false}) {
            String name = base + (right ? "_right" : "_left");
            // Other groups read their file from their own path, biped/spellcast/<base>_<hand>.
            CLIPS.put(name, whole(builder, "biped/spellcast/" + name, null, loop, busy, right, mobile));
        }
    }

    /** A whole clip (read from {@code clip}, or from its own path when null). */
    static AnimationManager.AnimationAccessor<StaticAnimation> whole(AnimationManager.AnimationBuilder builder, String path,
            String clip, boolean loop, float busyUntil, boolean right, boolean mobile) {
        return builder.nextAccessor(path, accessor -> {
            StaticAnimation animation = new NativeCastAnimation(TRANSITION, loop, accessor, Armatures.BIPED);
            // Points the animation at the named source file, so several paths can share one clip.
            if (clip != null) animation.setResourceLocation(SpellCraftMod.MOD_ID, clip);
            cast(animation, busyUntil, right, mobile);
            return animation;
        });
    }

    /** A planted cut of a source clip (see {@link OrbFlightAnimation}); its action ends at busyUntil. */
    static AnimationManager.AnimationAccessor<StaticAnimation> cut(AnimationManager.AnimationBuilder builder, String path,
            String clip, float offset, float end, boolean hold, float busyUntil, boolean right) {
        return builder.nextAccessor(path, accessor -> {
            OrbFlightAnimation animation =
                    new OrbFlightAnimation(accessor, clip, offset, end, Vec3.f_82478_, TRANSITION, hold);
            // The recovery point is set only for a positive busy time; charge and hold cuts pass
            // 0.
            if (busyUntil > 0.0F) animation.recoveryAt(busyUntil);
            cast(animation, busyUntil, right, false);
            return animation;
        });
    }

    /** A Carian blade swing from {@code offset} to the end of its clip of length {@code total}. */
    static AnimationManager.AnimationAccessor<StaticAnimation> carian(AnimationManager.AnimationBuilder builder, String path,
            String clip, float offset, float total, boolean right) {
        return builder.nextAccessor(path, accessor -> {
            // cast() is not called, so these swings carry no cast states and no busy window.
            StaticAnimation animation = new CarianCastAnimation(accessor, clip, offset, total, TRANSITION, -1.0F);
            if (FMLEnvironment.dist == Dist.CLIENT) SpellCastLayer.applyMappedCast(animation, right, false);
            return animation;
        });
    }

    /** Cast states: casting, planted or mobile; attacks and skills wait until busyUntil. */
    private static void cast(StaticAnimation animation, float busyUntil, boolean right, boolean mobile) {
        // The casting states cover the whole clip, from 0 to Float.MAX_VALUE.
        animation.newTimePair(0.0F, Float.MAX_VALUE).addState(SourceLocomotion.CASTING, true)
                .addState(mobile ? SourceLocomotion.MOBILE_CAST : SourceLocomotion.PLANTED_CAST, true);
        // A busy time of 0 or below adds no blocking pair, so loops and held cuts leave attacks
        // and skills available.
        if (busyUntil > 0.0F) {
            animation.newTimePair(0.0F, busyUntil).addState(EntityState.CAN_BASIC_ATTACK, false)
                    .addState(EntityState.CAN_SKILL_EXECUTION, false);
        }
        // The cast layer is a client matter, as for the failed-cast recoils.
        if (FMLEnvironment.dist == Dist.CLIENT) SpellCastLayer.applyMappedCast(animation, right, mobile);
    }
}

/*
 * Predicts, for an NPC about to cast, how many seconds until the spell meets a given attacker and
 * the window around that moment, by sampling the cast animation's pose at chosen times. The of
 * method first fixes the release time from the stage plan, then picks a per-spell hit test (page
 * flight, radius around the caster, blade sweep, orb distance or beam clip) and finally widens the
 * hit into a window. releaseFocus reuses the same pose sampling for the anchor position. Both go
 * through point and then matrix, which need an Epic Fight patch with an armature holding the
 * hand's tool joint and give null otherwise, so every sampled result is null-checked.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.client.StaffGlowAnchors;
import com.bk.spellcraft.compat.SpellPoise;
import com.bk.spellcraft.gameasset.CarianCastTimings;
import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.power.CastingPoiseProfile;
import com.bk.spellcraft.registry.SpellTags;
import com.bk.spellcraft.spell.spells.CometAzurSpell;
import com.bk.spellcraft.vfx.flight.PageCast;
import com.bk.spellcraft.vfx.flight.PageSpells;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Forecasts when an NPC's cast reaches its target, read from the cast animation's pose.
 */
public final class NpcForecast {
    private NpcForecast() {
    }

    /**
     * Seconds until the cast hits, its extra poise, 1 if it grants hyper armor, its cost, and the
     * earliest and latest times of the hit window. {@code null} if the cast does not exist, cannot be
     * cast by NPCs, or never reaches the target.
     */
    public static double[] of(LivingEntity caster, LivingEntity attacker, String spellId, boolean charged) {
        Spell spell = Spells.byId(spellId);
        Spell.CastHand hand = AnimatedCastDirection.hand(caster);
        SourceStages.Plan plan = spell == null ? null : SourceStages.of(spell, hand);
        // Returns null before any timing work when the spell or plan is missing, NPCs are
        // excluded, the caster is not in a server level, or the check against the attacker fails;
        // the pattern binds level for the flight and beam branches.
        if (plan == null || !spell.supportsNpc() || !(caster.m_9236_() instanceof ServerLevel level)
                || !caster.m_142582_(attacker)) return null;

        // Charging only counts for spells whose charge profile has more than one stage; power is
        // then the stage count, so a three-stage charge gives power 3, and every power > 1 test
        // below picks the larger reach.
        charged = charged && spell.chargeProfile() != null && spell.chargeProfile().stages() > 1;
        int power = charged ? spell.chargeProfile().stages() : 1;
        SourceStages.Stage stage = charged ? plan.stage("fire") : plan.normalStage();
        // Starts from SpellPoise's cast time for the plan; a charged cast overwrites it below and
        // an early-release cast extends it.
        double release = SpellPoise.castSeconds(plan, Double.POSITIVE_INFINITY);
        if (charged) {
            // A charged release is the fire stage's release point plus the transition times of its
            // charge and tail animations.
            release = stage.release() + stage.charge().get().getTransitionTime()
                    + stage.tail().get().getTransitionTime();
            SourceStages.Stage launch = plan.stage("launch");
            // Adds the launch stage's handoff and transition when the launch hands off before
            // releasing into a different logical stage; the same test adds a stage to the window
            // below.
            if (launch.release() < 0F && launch.handoff() > 0F && !launch.logical().equals(stage.logical()))
                release += launch.handoff() + launch.full().get().getTransitionTime();
        } else if (plan.earlyReleaseAt() > 0F) {
            // An uncharged cast that can release early still passes through the fire stage's
            // charge transition.
            release += plan.stage("fire").charge().get().getTransitionTime();
        }
        // Rounds up to whole ticks of 1/20 s: 0.52 s gives ceil(10.4)=11, so 0.55; the 1e-5 keeps
        // 0.5 at ceil(9.9998)=10 instead of pushing it to 0.55.
        release = Math.ceil((release - 1.0e-5) * 20D) / 20D;

        // Stays infinite unless a branch finds contact, and an infinite hit makes of return null.
        double hit = Double.POSITIVE_INFINITY;
        AABB target = attacker.m_20191_();
        // The tool joint's origin at release; a null here means the pose can't be read, so no
        // forecast is possible.
        Vec3 toolAtRelease = point(caster, hand, stage, stage.release(), Vec3.f_82478_);
        if (toolAtRelease == null) return null;

        // Flight spells aim from the staff anchor, or the hand, at release, then add the arrival
        // time PageCast computes while that aim frame is in place.
        if (spell.npcFlight() != null) {
            ItemStack tool = hand == Spell.CastHand.LEFT ? caster.m_21206_() : caster.m_21205_();
            StaffGlowAnchors.Anchor anchor = tool.m_204117_(SpellTags.STAVES)
                    ? StaffGlowAnchors.forStack(tool, hand == Spell.CastHand.LEFT) : StaffGlowAnchors.HAND;
            Vec3 anchorAtRelease = point(caster, hand, stage, stage.release(), anchor.point());
            if (anchorAtRelease == null) return null;
            CastAim.Frame frame = new CastAim.Frame(AnimatedCastDirection.of(caster, hand), caster.m_20182_(),
                    caster.m_146892_(), caster.m_9236_(), anchorAtRelease.f_82480_, anchorAtRelease);
            // A one-element array so the lambda can write the arrival time out.
            double[] flight = {Double.POSITIVE_INFINITY};
            CastAim.withFrame(caster, frame,
                    () -> flight[0] = PageCast.npcArrival(level, caster, attacker, spell.npcFlight(), power, target));
            hit = release + flight[0];
        } else if (spellId.equals("rejection") || spellId.equals("wrath_of_gold")) {
            Vec3 centre = caster.m_20182_().m_82520_(0D, spellId.equals("rejection") ? 0.9D : 0.4D, 0D);
            // Rejection reaches 20/3 (about 6.67) charged or 10/3 (about 3.33) otherwise,
            // wrath_of_gold 4.5 or 3.5, measured from the target box's centre.
            double radius = spellId.equals("rejection") ? (power > 1 ? 20D : 10D) / 3D
                    : power > 1 ? 4.5D : 3.5D;
            if (target.m_82399_().m_82554_(centre) < radius) hit = release;
        } else if (spellId.equals("carian_slicer") || spellId.equals("carian_greatsword")) {
            CarianCastTimings.Spec timings = CarianCastTimings.of(stage);
            CarianBladeGeometry.Blade blade = CarianBladeGeometry.blade(spellId.equals("carian_greatsword"), hand);
            if (timings != null && timings.contact() != null && blade != null) {
                // Growing the target box by the blade's padding lets thin blade points stand in
                // for the blade's thickness.
                AABB padded = target.m_82400_(blade.padding());
                Vec3[] last = null;
                // Sweep the blade through the contact window and find the first frame it touches the target.
                for (float t = timings.contact().start(); t <= timings.contact().end() + 1.0e-5; t += 0.5F / 40F) {
                    // Samples every 0.5/40 = 0.0125 s, four per tick, with the end padded by 1e-5
                    // so float drift does not skip the last sample; a null pose ends the whole
                    // forecast with null.
                    OpenMatrix4f pose = matrix(caster, hand, stage, t);
                    if (pose == null) return null;
                    Vec3[] now = new Vec3[blade.points().size()];
                    boolean met = false;
                    for (int i = 0; i < now.length; i++) {
                        now[i] = OpenMatrix4f.transform(pose, blade.points().get(i));
                        // A point counts when it lies inside the padded box or its segment from
                        // the previous sample crosses it, so a fast swing between samples is still
                        // caught; the first sample has no previous segment.
                        if (padded.m_82390_(now[i]) || last != null && padded.m_82371_(last[i], now[i]).isPresent()) met = true;
                    }
                    if (met) {
                        // Contact time after release, rounded up to ticks and floored at 0 when
                        // contact starts before release. For example, 0.12 s gives ceil(2.4)=3, so
                        // 0.15. As for the release, the 1e-5 keeps a time already on a tick there.
                        hit = release + Math.ceil((Math.max(0F, t - stage.release()) - 1.0e-5) * 20F) / 20D;
                        break;
                    }
                    last = now;
                }
            }
        } else if (spellId.equals("messmers_orb")) {
            // Within 1.18 of the target centre at release the orb hits at once; otherwise the tool
            // position after the spawn delay, 0.75 s charged or 0.40 s plain, must lie within 4.5
            // or 3.5.
            if (target.m_82399_().m_82554_(toolAtRelease) < 1.18D) {
                hit = release;
            } else {
                float spawn = power > 1 ? 0.75F : 0.40F;
                Vec3 orb = point(caster, hand, stage, stage.release() + spawn, Vec3.f_82478_);
                if (orb != null && target.m_82399_().m_82554_(orb) < (power > 1 ? 4.5D : 3.5D)) hit = release + spawn;
            }
        } else if (spell instanceof CometAzurSpell beam) {
            // The beam runs from the hand origin along the cast direction for the beam's range,
            // cut at the first block collider, and hits at release if that segment crosses the
            // target box grown by the beam radius.
            Vec3 origin = SpellFx.handOrigin(caster, hand);
            Vec3 far = origin.m_82549_(AnimatedCastDirection.of(caster, hand).m_82490_(beam.range()));
            Vec3 end = level.m_45547_(new ClipContext(origin, far, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, caster)).m_82450_();
            if (target.m_82400_(beam.beamRadius()).m_82371_(origin, end).isPresent()) hit = release;
        }

        CastingPoiseProfile profile = SpellPoise.profile(spell);
        // Each extra stage the cast passes through widens the early side of the window by one tick.
        int stages = 1;
        SourceStages.Stage launch = plan.stage("launch");
        // Mirrors the release conditions above: a launch handoff into another logical stage and a
        // charged or early-release cast each add one; with both, stages is 3 and the window opens
        // 0.15 s before the hit.
        if (launch.release() < 0F && launch.handoff() > 0F && !launch.logical().equals(stage.logical())) stages++;
        if (charged || plan.earlyReleaseAt() > 0F) stages++;

        // Clamped at zero; the late side sits one tick after the hit.
        double from = Math.max(0D, hit - stages * 0.05D);
        double to = hit + 0.05D;
        // When the flight row fires more than one page at this power, the window runs from just
        // before release with no end.
        if (spell.npcFlight() != null
                && PageSpells.row(spell.npcFlight().row()).count(power > 1) > 1) {
            from = Math.max(0D, release - stages * 0.05D);
            to = Double.POSITIVE_INFINITY;
        }
        // The orb's window stays open for the whole cast.
        if (spellId.equals("messmers_orb")) {
            from = 0D;
            to = Double.POSITIVE_INFINITY;
        }
        // Null when no branch found contact; otherwise six values in the order the method's doc
        // lists.
        return !Double.isFinite(hit) ? null
                : new double[]{hit, profile.extraPoise(), profile.hyperArmor() ? 1D : 0D,
                NpcCasting.cost(caster, spellId, power), from, to};
    }

    /**
     * Where the staff's glow anchor, or the bare hand, sits at the moment of release.
     */
    public static Vec3 releaseFocus(LivingEntity caster, String spellId, boolean charged) {
        Spell spell = Spells.byId(spellId);
        Spell.CastHand hand = AnimatedCastDirection.hand(caster);
        SourceStages.Plan plan = spell == null ? null : SourceStages.of(spell, hand);
        if (plan == null) return null;
        // Same stage choice as of, but without the charge-profile check, so charged is taken as
        // given.
        SourceStages.Stage stage = charged ? plan.stage("fire") : plan.normalStage();
        ItemStack tool = hand == Spell.CastHand.LEFT ? caster.m_21206_() : caster.m_21205_();
        StaffGlowAnchors.Anchor anchor = tool.m_204117_(SpellTags.STAVES)
                ? StaffGlowAnchors.forStack(tool, hand == Spell.CastHand.LEFT) : StaffGlowAnchors.HAND;
        return point(caster, hand, stage, stage.release(), anchor.point());
    }

    /** A local point carried through the pose the cast was performing at that instant. */
    private static Vec3 point(LivingEntity caster, Spell.CastHand hand, SourceStages.Stage stage, float at, Vec3 local) {
        OpenMatrix4f pose = matrix(caster, hand, stage, at);
        return pose == null ? null : OpenMatrix4f.transform(pose, local);
    }

    private static OpenMatrix4f matrix(LivingEntity caster, Spell.CastHand hand, SourceStages.Stage stage, float at) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        // Null when the caster has no patch, armature or tool joint for this hand; callers pass
        // that on as a null result.
        if (patch == null || patch.getArmature() == null) return null;
        Joint tool = patch.getArmature().searchJointByName(hand == Spell.CastHand.LEFT ? "Tool_L" : "Tool_R");
        if (tool == null) return null;
        // Samples the stage's full animation at the given time with partial tick 1.
        Pose pose = stage.full().get().getPoseByTime(patch, at, 1F);
        Vec3 pos = caster.m_20182_();
        // Built from the world position, a 180 degree turn about Y and the patch's model matrix,
        // then combined with the joint's bound transform.
        OpenMatrix4f transform = OpenMatrix4f.createTranslation((float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_)
                .rotateDeg(180F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(1F));
        return patch.getArmature().getBindedTransformFor(pose, tool).mulFront(transform);
    }

}

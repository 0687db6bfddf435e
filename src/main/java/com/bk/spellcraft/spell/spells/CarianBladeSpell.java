/*
 * Implements two staff blade spells, a greatsword and a slicer, chosen by one flag that picks the
 * id, animation group, mana cost and damage. A cast resolves the caster's emission cue and its
 * contact timing, plays a swing sound, then schedules a chain of delayed contact checks across the
 * stage's contact span. Each check runs only while the cue's full animation is playing with its
 * clock inside the span, and then calls strike, which builds world-space blade points from sampled
 * frames and damages the targets they touch. All checks of one cast share a set of struck UUIDs
 * and a one-slot flag, so each target is hurt at most once and the impact sound plays at most once
 * per cast.
 */
package com.bk.spellcraft.spell.spells;

import com.bk.spellcraft.gameasset.CarianCastTimings;
import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.spell.AnimationGroup;
import com.bk.spellcraft.spell.CarianBladeGeometry;
import com.bk.spellcraft.spell.CastRelease;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.vfx.ReviewedSpellSounds;
import com.bk.spellcraft.vfx.effect.Bursts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class CarianBladeSpell extends Spell {
    private final boolean great;

    public CarianBladeSpell(boolean great) {
        super(great ? "carian_greatsword" : "carian_slicer");
        this.great = great;
    }

    @Override public String displayName() { return great ? "Carian Greatsword" : "Carian Slicer"; }
    @Override public AnimationGroup group() { return great ? AnimationGroup.GREAT_SWING : AnimationGroup.NIMBLE_SWING; }
    @Override public Catalyst catalyst() { return Catalyst.STAFF; }
    @Override public Mobility mobility() { return Mobility.LOCKED; }
    @Override public ChargeProfile charge() { return ChargeProfile.fixed(1); }
    @Override public float baseManaCost() { return great ? 12f : 4f; }
    @Override public float baseDamage() { return great ? 10.578947f : 7.105263f; }

    @Override
    public void cast(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch, CastHand hand, int stage) {
        // Players take the same entity path as NPCs, so both share the timing and contact logic.
        castEntity(level, caster, patch, hand, stage);
    }

    @Override public boolean supportsNpc() { return true; }

    /**
     * Schedules one contact check per tick of the stage's contact span. Each check strikes only while
     * the cue's full animation is playing (not a link animation) and its clock lies inside the span.
     */
    @Override
    public void castEntity(ServerLevel level, LivingEntity caster, LivingEntityPatch<?> patch, CastHand hand, int stage) {
        SourceStages.Cue cue = CastRelease.emissionCue(caster);
        CarianCastTimings.Spec timing = cue == null ? null : CarianCastTimings.of(cue.stage());
        // With no cue, or no timing for the cue's stage, there is nothing to time, so the cast
        // does nothing.
        if (timing == null) return;
        if (timing.contact() == null) return;
        // Created once per cast and captured by every scheduled check, so hits are deduplicated
        // across the whole cast rather than per tick.
        Set<UUID> struck = new HashSet<>();
        // A one-element array lets the lambdas change the flag, because captured locals must be
        // effectively final.
        boolean[] impactPlayed = { false };
        ReviewedSpellSounds.play(level, caster.m_20182_(), "glint", "swing", ReviewedSpellSounds.Size.SMALL, 1f);
        int intervals = timing.contactIntervals();
        // The inclusive bound gives intervals + 1 checks spaced 0.05 apart; with 3 intervals they
        // run at 0, 0.05, 0.10 and 0.15.
        for (int i = 0; i <= intervals; i++) {
            // The first check has no earlier pose to sweep from, so it tests only the end-of-swing
            // frame.
            boolean sweeps = i != 0;
            CastRelease.scheduleHandEmission(caster, i * 0.05f, () -> {
                AnimationPlayer player = patch.getAnimator().getPlayerFor(cue.stage().full());
                if (player == null || player.getRealAnimation() == null
                        || player.getRealAnimation().get() != cue.stage().full().get() || player.getAnimation().get().isLinkAnimation()) return;
                // The cue's offset moves the animation clock into the timing's frame before the
                // span test.
                if (!timing.contact().contains(player.getElapsedTime() + cue.offset())) return;
                strike(level, caster, hand, stage, sweeps, struck, impactPlayed);
            });
        }
    }

    /** Tests the blade points (swept from the previous frame when sweeping) and hits each target once per cast. */
    private void strike(ServerLevel level, LivingEntity caster, CastHand hand, int stage, boolean sweeps, Set<UUID> struck, boolean[] impactPlayed) {
        CarianBladeGeometry.Blade blade = CarianBladeGeometry.blade(great, hand);
        List<CarianBladeGeometry.Frame> frames = new ArrayList<>();
        // A sweeping check samples frame fractions 0, 0.25, 0.5, 0.75 and 1; otherwise it samples
        // only 1. If any frame is unavailable, the whole strike is abandoned.
        for (int s = sweeps ? 0 : 4; s <= 4; s++) {
            var frame = CarianBladeGeometry.frame(caster, hand, s / 4f);
            if (frame.isEmpty()) return;
            frames.add(frame.get());
        }
        // Broad-phase box around every sampled blade point.
        AABB broad = new AABB(frames.get(0).origin(), frames.get(0).origin());
        List<Vec3[]> world = new ArrayList<>();
        for (CarianBladeGeometry.Frame frame : frames) {
            Vec3[] ends = new Vec3[blade.points().size()];
            for (int i = 0; i < ends.length; i++) {
                ends[i] = frame.point(blade.points().get(i));
                broad = broad.m_82367_(new AABB(ends[i], ends[i]));
            }
            world.add(ends);
        }
        for (var target : level.m_6443_(LivingEntity.class, broad.m_82400_(blade.padding()),
                e -> e != caster && e.m_6084_() && !e.m_5833_() && !e.m_7307_(caster) && !struck.contains(e.m_20148_()))) {
            AABB box = target.m_20191_().m_82400_(blade.padding());
            boolean hit = false;
            // Both loops stop at the first hit. In state 0 the previous point is the point itself,
            // so only the containment test counts there; later states also test the segment from
            // one frame earlier, which catches targets the blade passes through between samples.
            for (int state = 0; state < world.size() && !hit; state++) for (int point = 0; point < world.get(state).length && !hit; point++) {
                Vec3 end = world.get(state)[point];
                Vec3 previous = world.get(Math.max(0, state - 1))[point];
                hit = box.m_82390_(end) || box.m_82371_(previous, end).isPresent();
            }
            // Line of sight is checked from the last frame's origin. A target that is touched but
            // not visible is not added to struck, so a later check can still hit it.
            if (hit && Bursts.visible(level, caster, frames.get(frames.size() - 1).origin(), target)) {
                struck.add(target.m_20148_());
                // The flag is set only when hurtOne reports success, so if the first touch fails,
                // a later hit can still play the impact sound.
                if (Bursts.hurtOne(caster, target, damage(stage))) if (!impactPlayed[0]) {
                    impactPlayed[0] = true;
                    ReviewedSpellSounds.play(level, target.m_20182_(), "glint", "impact", ReviewedSpellSounds.Size.SMALL, 1f);
                }
            }
        }
    }
}

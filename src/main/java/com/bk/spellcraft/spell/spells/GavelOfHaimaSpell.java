/*
 * Casts a ground-strike staff spell. It resolves the emission cue and its gavel timing and returns
 * early if either is missing. The contact pass runs at once under the "contact" impact: it samples
 * the head's local points over five frames of the swing and damages visible targets that any
 * point, or any segment between a point's positions in consecutive frames, touches. A task
 * scheduled after the timing's explosion delay then finds the head again, drops it to the ground
 * and fires an explosion under the "explosion" impact. Both passes read their damage from
 * SpellCombatProfiles components for the stage.
 */
package com.bk.spellcraft.spell.spells;

import com.bk.spellcraft.gameasset.GavelCastTimings;
import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.power.Impact;
import com.bk.spellcraft.power.SpellCombatProfiles;
import com.bk.spellcraft.spell.AnimatedCastPoint;
import com.bk.spellcraft.spell.AnimationGroup;
import com.bk.spellcraft.spell.CarianBladeGeometry;
import com.bk.spellcraft.spell.CastRelease;
import com.bk.spellcraft.spell.GavelGeometry;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.vfx.ReviewedSpellSounds;
import com.bk.spellcraft.vfx.effect.Bursts;
import com.bk.spellcraft.vfx.effect.ExplosionSize;
import com.bk.spellcraft.vfx.flight.ExplosionFx;
import com.bk.spellcraft.vfx.flight.PageSpells;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * A melee ground strike: the swung head hits what it sweeps through, then an explosion follows
 * on the ground below the head after the timing's explosion delay.
 */
public final class GavelOfHaimaSpell extends Spell {
    public GavelOfHaimaSpell() { super("gavel_of_haima"); }

    @Override public String displayName() { return "Gavel of Haima"; }
    @Override public AnimationGroup group() { return AnimationGroup.GROUND_STRIKE; }
    @Override public Catalyst catalyst() { return Catalyst.STAFF; }
    @Override public Mobility mobility() { return Mobility.LOCKED; }
    @Override public Kind kind() { return Kind.MELEE; }
    @Override public ChargeProfile charge() { return ChargeProfile.fixed(1); }
    @Override public float baseManaCost() { return 22f; }
    @Override public float baseDamage() { return 11.723684f; }

    @Override
    public void cast(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch, CastHand hand, int stage) {
        SourceStages.Cue cue = CastRelease.emissionCue(caster);
        var timing = cue == null ? null : GavelCastTimings.of(cue.stage());
        // If the cue's stage has no gavel timing, no explosion delay is known, so neither the
        // contact nor the explosion happens.
        if (timing == null) return;

        // Contact is resolved immediately at release, while the explosion waits for the scheduled
        // delay.
        Impact.with(caster, SpellCombatProfiles.componentImpact(this, "contact", stage),
            () -> contact(level, caster, hand, stage));
        ReviewedSpellSounds.play(level, caster.m_20182_(), "glint", "swing", ReviewedSpellSounds.Size.SMALL, 1f);
        CastRelease.scheduleHandEmission(caster, timing.explosionDelay(), () ->
            AnimatedCastPoint.of(caster, hand, GavelGeometry.headCentre(hand), 1f).ifPresent(head -> {
                // Keeps the head's first and third coordinates and sets the height to the ground
                // found near the head, plus 0.2.
                Vec3 ground = new Vec3(head.f_82479_, Bursts.groundNear(level, head) + 0.2, head.f_82481_);
                // The explosion component gives the burst damage for this stage; the burst is
                // aimed downward at level-2 size.
                var blast = SpellCombatProfiles.component(this, "explosion", stage);
                Impact.with(caster, SpellCombatProfiles.componentImpact(this, "explosion", stage),
                    () -> ExplosionFx.burst(level, caster, PageSpells.row("haima").spec(), ground,
                        new Vec3(0, -1, 0), ExplosionSize.LEVEL_2, blast.damage()));
                ReviewedSpellSounds.play(level, ground, "glint", "impact", ReviewedSpellSounds.Size.HEAVY, 1f);
            }));
    }

    private void contact(ServerLevel level, ServerPlayer caster, CastHand hand, int stage) {
        List<Vec3[]> samples = new ArrayList<>();
        AABB box = null;
        List<Vec3> local = GavelGeometry.headSamples(hand);
        // Samples fractions 0, 0.25, 0.5, 0.75 and 1 of the swing frame at the gavel head's local
        // points. A missing frame abandons the whole contact pass.
        for (int s = 0; s <= 4; s++) {
            var frame = CarianBladeGeometry.frame(caster, hand, s / 4f);
            if (frame.isEmpty()) return;
            Vec3[] world = new Vec3[local.size()];
            for (int i = 0; i < world.length; i++) {
                world[i] = frame.get().point(local.get(i));
                AABB point = new AABB(world[i], world[i]);
                // The first point seeds the box and each later point grows it, giving the bounds
                // of every sampled head point.
                box = box == null ? point : box.m_82367_(point);
            }
            samples.add(world);
        }
        // This 0.15 padding matches the padding on each entity box below, so the broad query does
        // not miss targets the narrow test would hit.
        AABB bounds = box.m_82400_(0.15);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, bounds, candidate ->
                candidate != caster && candidate.m_6084_() && !candidate.m_5833_() && !candidate.m_7307_(caster))) {
            AABB entityBox = target.m_20191_().m_82400_(0.15);
            boolean hit = false;
            // Each head sample is tested as a point and as a segment from its previous frame.
            for (int s = 0; s < samples.size() && !hit; s++) for (int i = 0; i < local.size() && !hit; i++) {
                Vec3 world = samples.get(s)[i];
                // For frame 0 the previous point is the point itself, which makes a zero-length
                // segment, so only the containment test can catch it there.
                Vec3 previous = samples.get(Math.max(0, s - 1))[i];
                hit = entityBox.m_82390_(world) || entityBox.m_82371_(previous, world).isPresent();
            }
            // Visibility is checked from a point on the caster, not from the head. No struck set
            // is kept, because this pass is called once per cast and each entity appears once in
            // the query.
            if (hit && Bursts.visible(level, caster, caster.m_146892_(), target))
                Bursts.hurtOne(caster, target, SpellCombatProfiles.component(this, "contact", stage).damage());
        }
    }
}

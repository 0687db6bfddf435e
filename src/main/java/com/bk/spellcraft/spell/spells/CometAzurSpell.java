/*
 * Implements a channelled beam spell through StreamSpell's start, tick, pulse and end hooks. Its
 * values and visuals come from the "azur" page row: the row's flight spec drives the sounds and
 * beam packets, and its beam width feeds both the drawn beam and the hit radius. Each ServerPlayer
 * override only widens its argument to LivingEntity and forwards, so players and NPCs share one
 * implementation. Damage is dealt on pulses, wrapped in an opening or sustained impact depending
 * on the channel tick.
 */
package com.bk.spellcraft.spell.spells;

import com.bk.spellcraft.power.Impact;
import com.bk.spellcraft.power.SpellCombatProfiles;
import com.bk.spellcraft.spell.NpcCasting;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.StreamSpell;
import com.bk.spellcraft.vfx.effect.Bursts;
import com.bk.spellcraft.vfx.flight.FlightCast;
import com.bk.spellcraft.vfx.flight.FlightPacket;
import com.bk.spellcraft.vfx.flight.FlightSpec;
import com.bk.spellcraft.vfx.flight.PageSpells;
import com.bk.spellcraft.vfx.flight.SpellTravel;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class CometAzurSpell extends StreamSpell {
    /**
     * Looked up once when the class loads and shared by every instance.
     */
    private static final PageSpells.Row ROW = PageSpells.row("azur");

    public CometAzurSpell() { super("comet_azur"); }

    @Override public String displayName() { return "Comet Azur"; }
    @Override public float baseManaCost() { return 55f; }
    @Override public float pulseCost() { return 7f; }
    @Override public int pulseTicks() { return 5; }
    /**
     * The base reach of 42 goes through SpellTravel.range, and the pulse's sound test compares
     * against this same value.
     */
    @Override public double range() { return SpellTravel.range(42.0); }
    // Half the beam width plus a share of the impact scale.
    @Override public double beamRadius() { return ROW.sub("beam").f("width", 1.3f) * 0.5 + 0.35 * ROW.spec().impactScale(); }
    @Override public int channelSlowAmp() { return 2; }
    @Override public float baseDamage() { return 14f; }

    private static FlightSpec spec() { return ROW.spec(); }

    public void streamStart(ServerLevel level, LivingEntity caster) {
        FlightCast.sounds(level, spec(), caster.m_20182_(), false);
    }

    public void streamEnd(ServerLevel level, LivingEntity caster) {
        FlightPacket.beamEnd(level, caster.m_19879_(), caster.m_20182_());
    }

    public void streamTick(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 end, Vec3 axis, int beamAge) {
        // Sent each tick with the beam's current endpoints, using the same row width as
        // beamRadius, so the drawn beam and the hit radius stay in step.
        FlightPacket.beam(level, caster.m_19879_(), spec(), from, end, ROW.sub("beam").f("width", 1.3f));
    }

    public void streamPulse(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 end,
            Vec3 axis, List<LivingEntity> traced, int channelTick) {
        // The first pulse uses the opening impact, later pulses the sustained one.
        Impact impact = SpellCombatProfiles.componentImpact(this, channelTick == 0 ? "opening" : "sustained", 1);
        // Impact.with runs the six-argument pulse with the chosen impact, so the damage dealt
        // inside uses that profile.
        Impact.with(caster, impact, () -> streamPulse(level, caster, from, end, axis, traced));
    }

    public void streamPulse(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 end,
            Vec3 axis, List<LivingEntity> traced) {
        // Every traced entity takes the full damage() on every pulse; nothing deduplicates targets
        // across pulses.
        for (LivingEntity target : traced) Bursts.hurtOne(caster, target, damage());
        // Play the impact sounds only when the beam terminated on terrain or an entity.
        boolean hitSomething = from.m_82557_(end) < (range() * range()) - 1.0e-6;
        if (hitSomething || !traced.isEmpty()) {
            FlightCast.sounds(level, spec(), end, true);
        }
    }

    @Override public void streamStart(ServerLevel level, ServerPlayer caster) {
        // The widening cast makes the call bind to the LivingEntity overload; without it the
        // method would call itself forever.
        streamStart(level, (LivingEntity) caster);
    }

    @Override public void streamEnd(ServerLevel level, ServerPlayer caster) {
        streamEnd(level, (LivingEntity) caster);
    }

    @Override public void streamTick(ServerLevel level, ServerPlayer caster, Vec3 from, Vec3 end, Vec3 axis, int beamAge) {
        streamTick(level, (LivingEntity) caster, from, end, axis, beamAge);
    }

    @Override public void streamPulse(ServerLevel level, ServerPlayer caster, Vec3 from, Vec3 end,
            Vec3 axis, List<LivingEntity> traced, int channelTick) {
        // The same widening cast as above; without it this call would resolve back to this
        // override.
        streamPulse(level, (LivingEntity) caster, from, end, axis, traced, channelTick);
    }

    @Override public void streamPulse(ServerLevel level, ServerPlayer caster, Vec3 from, Vec3 end,
            Vec3 axis, List<LivingEntity> traced) {
        streamPulse(level, (LivingEntity) caster, from, end, axis, traced);
    }

    @Override public boolean supportsNpc() { return true; }

    @Override
    public void castEntity(ServerLevel level, LivingEntity caster, LivingEntityPatch<?> patch, Spell.CastHand hand, int stage) {
        // An NPC cast only begins a channel here; this method itself produces no damage and no
        // visuals.
        NpcCasting.startChannel(caster);
    }
}

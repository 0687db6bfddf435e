/*
 * Defines the blood-school spells, each a nested class that fixes its name, mana cost and base
 * damage and builds its cast from FlightCast, PageCast, FlightSpells and Spectacle helpers. Every
 * cast reads stage, and a stage above 1 selects the charged flight spec or a larger range, length
 * or damage. The shared drink helper turns a count of targets near a point into healing for the
 * caster; the spray, tide and burst spells call it, while the scythe heals from its own impact
 * callback.
 */
package com.bk.spellcraft.spell.flight;

import com.bk.spellcraft.spell.BuffSpell;
import com.bk.spellcraft.spell.GroundStrikeSpell;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.SpewSpell;
import com.bk.spellcraft.spell.ThrownSpell;
import com.bk.spellcraft.vfx.effect.Bursts;
import com.bk.spellcraft.vfx.effect.Spectacle;
import com.bk.spellcraft.vfx.entity.SurgeEntity;
import com.bk.spellcraft.vfx.flight.FlightCast;
import com.bk.spellcraft.vfx.flight.FlightSpec;
import com.bk.spellcraft.vfx.flight.FlightSpells;
import com.bk.spellcraft.vfx.flight.PageCast;
import com.bk.spellcraft.vfx.flight.PageSpells;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Blood-school spells. Several of them heal the caster for the targets they reach.
 */
public final class BloodFlightSpells {
    private BloodFlightSpells() {}

    /** Heal the caster per target within {@code radius} of {@code at}, capped at 4. */
    static void drink(ServerLevel level, ServerPlayer caster, Vec3 at,
                      double radius, float halfHearts) {
        int hits = Bursts.targets(level, caster, at, radius).size();
        // With no targets no heal call is made. Example: 3 targets at 1 half-heart each heal 3,
        // while 6 targets at 0.75 give 4.5, which the cap cuts to 4.
        if (hits > 0) caster.m_5634_(Math.min(4f, hits * halfHearts));
    }

    /**
     * A flying scythe body that stops on its first hit and then damages and drains everything
     * around the impact point.
     */
    public static final class LifehuntScythe extends SpewSpell {
        /**
         * Fraction of the summed damage returned as healing: 3 targets at 14 damage add up to 42,
         * which heals 14.7.
         */
        private static final float DRAIN = 0.35f;

        public LifehuntScythe() { super("lifehunt_scythe"); }

        @Override public String displayName() { return "Blood Scythe"; }
        @Override public float baseManaCost() { return 20f; }
        @Override public float baseDamage() { return 14f; }

        @Override
        public void cast(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch,
                         Spell.CastHand hand, int stage) {
            var look = FlightCast.aim(caster);
            var from = FlightCast.hand(caster, 0.8);
            // Stage above 1 selects the charged spec here and also lengthens the range from 6.0 to
            // 8.0 further down.
            FlightSpec spec = FlightSpells.LIFEHUNT.charged(stage > 1);
            float dmg = damage();
            // The lambda runs with the impact position, so the area damage and the heal are
            // centred on where the scythe lands, not on the caster.
            SurgeEntity scythe = FlightSpells.body(level, caster, spec, from, look, at -> {
                // hurt everything around the impact and heal a share of the damage dealt
                float taken = 0f;
                // taken adds the full dmg once per target found within 2.4, so the heal grows with
                // the number of bodies in that radius.
                for (LivingEntity e : Bursts.targets(level, caster, at, 2.4)) {
                    Bursts.hurtOne(caster, e, dmg);
                    taken += dmg;
                }
                if (taken > 0f) caster.m_5634_(taken * DRAIN);
                FlightCast.sounds(level, spec, at, true);
            }).heading(look, 1.1f).range(stage > 1 ? 8.0 : 6.0)
                    .hits(caster, dmg).stopOnHit();
            level.m_7967_(scythe);
            FlightCast.sound(level, caster, SoundEvents.f_12317_, 1f, 0.7f);
        }
    }

    /** A spray from the hand; the caster heals per target near the hand. */
    public static final class BloodSpray extends SpewSpell {
        public BloodSpray() { super("blood_spray"); }

        @Override public String displayName() { return "Blood Spray"; }
        @Override public float baseManaCost() { return 8f; }
        @Override public float baseDamage() { return 6f; }

        @Override
        public void cast(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch,
                         Spell.CastHand hand, int stage) {
            // A charged spray reaches 4.8 instead of 4.0 and multiplies damage by 1.3, so base 6
            // becomes 7.8.
            FlightCast.handSpew(level, caster, FlightSpells.BLOOD_SPRAY.charged(stage > 1),
                    stage > 1 ? 4.8 : 4.0,
                    damage() * (stage > 1 ? 1.3f : 1f), true);
            // Heals 1 per target within 2.8 of the point FlightCast.hand gives for 2.2, capped at
            // 4 by drink, independent of how many the spray itself hurt.
            drink(level, caster, FlightCast.hand(caster, 2.2), 2.8, 1f);
            FlightCast.sounds(level, FlightSpells.BLOOD_SPRAY, caster.m_20182_(), false);
        }
    }

    /**
     * Delegates entirely to PageCast with the bloodbolt row, passing null in the last slot where
     * FlySwarm and CrimsonRain pass a foe from FlightCast.foe.
     */
    public static final class BloodBolt extends ThrownSpell {
        public BloodBolt() { super("blood_bolt"); }
        @Override public String displayName() { return "Blood Bolt"; }
        @Override public float baseManaCost() { return 7f; }
        @Override public float baseDamage() { return 7f; }

        @Override
        public void cast(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch,
                         CastHand hand, int stage) {
            PageCast.cast(level, caster, PageSpells.row("bloodbolt"), stage, damage(), 1.6, 28.0, null);
        }
    }

    /**
     * Same PageCast path as BloodBolt with the crimsonfan row and its own two numeric arguments.
     */
    public static final class CrimsonFan extends ThrownSpell {
        public CrimsonFan() { super("crimson_fan"); }
        @Override public String displayName() { return "Crimson Fan"; }
        @Override public float baseManaCost() { return 18f; }
        @Override public float baseDamage() { return 8f; }

        @Override
        public void cast(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch,
                         CastHand hand, int stage) {
            PageCast.cast(level, caster, PageSpells.row("crimsonfan"), stage, damage(), 2.0, 24.0, null);
        }
    }

    /** Two talons fired side by side from the hand. */
    public static final class BloodTalons extends ThrownSpell {
        public BloodTalons() { super("blood_talons"); }
        @Override public String displayName() { return "Blood Talons"; }
        @Override public float baseManaCost() { return 20f; }
        @Override public float baseDamage() { return 11f; }

        @Override
        public void cast(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch,
                         CastHand hand, int stage) {
            var aim = FlightCast.aim(caster);
            // (-z, 0, x) is the horizontal perpendicular of the aim; for aim (1, 0, 0) it gives
            // (0, 0, 1) scaled to 0.35. Aiming straight up makes it a zero-length vector, which
            // Minecraft's normalize turns into zero, so both talons then start from the same
            // point.
            var side = new Vec3(-aim.f_82481_, 0, aim.f_82479_)
                    .m_82541_().m_82490_(0.35);
            // Adding here and subtracting in the next shot places the two talons 0.7 apart,
            // mirrored about the hand point.
            FlightCast.shot(level, caster, FlightSpells.TALON.charged(stage > 1),
                    FlightCast.hand(caster, 0.6).m_82549_(side), aim, 1.4f, 24, damage(), 2.0);
            FlightCast.shot(level, caster, FlightSpells.TALON.charged(stage > 1),
                    FlightCast.hand(caster, 0.6).m_82546_(side), aim, 1.4f, 24, damage(), 2.0);
            FlightCast.sounds(level, FlightSpells.TALON, caster.m_20182_(), false);
        }
    }

    public static final class FlySwarm extends ThrownSpell {
        public FlySwarm() { super("fly_swarm"); }
        @Override public String displayName() { return "Swarm of Flies"; }
        @Override public float baseManaCost() { return 26f; }
        @Override public float baseDamage() { return 4f; }

        @Override
        public void cast(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch,
                         CastHand hand, int stage) {
            // FlightCast.foe looks up a foe within 24.0 of the caster and hands it to PageCast as
            // the last argument.
            PageCast.cast(level, caster, PageSpells.row("flyswarm"), stage, damage(), 1.0, 28.0,
                    FlightCast.foe(level, caster, patch, 24.0));
        }
    }

    public static final class BloodTide extends GroundStrikeSpell {
        public BloodTide() { super("blood_tide"); }
        @Override public String displayName() { return "Blood Tide"; }
        @Override public float baseManaCost() { return 30f; }
        @Override public float baseDamage() { return 5f; }

        @Override
        public void cast(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch,
                         CastHand hand, int stage) {
            // A charged tide runs 44 instead of 34, and the same len also sets the repeat count
            // below.
            int len = stage > 1 ? 44 : 34;
            FlightCast.tide(level, caster, FlightSpells.BLOOD_TIDE.charged(stage > 1), len,
                    stage > 1 ? 2.6f : 2.0f, 0.55f, damage());
            // heal the caster from targets along the tide as it advances
            var look = FlightCast.aim(caster);
            // Dropping the vertical part keeps the healing points level with the caster even when
            // aiming up or down.
            var flat = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
            // len / 8 is integer division, 4 for 34 and 5 for 44, so the charged tide gets one
            // more step.
            Spectacle.at(level, caster, caster.m_20182_(), damage())
                    .repeat(4, len / 8, 8, (c, k) -> {
                        // Uses the same 0.55 step passed to the tide, times 8 per repeat. Points
                        // fall at 1.2, 5.6, 10.0 and so on out from where the caster cast the tide.
                        var dest = c.at().m_82549_(flat.m_82490_(1.2 + 0.55 * k * 8));
                        // Each step heals 0.75 per target within 2.6 of its point, at most 4 per
                        // step.
                        drink(level, caster, dest, 2.6, 0.75f);
                    }).play();
            FlightCast.sound(level, caster, SoundEvents.f_12389_, 1.2f, 0.6f);
        }
    }

    public static final class CrimsonRain extends GroundStrikeSpell {
        public CrimsonRain() { super("crimson_rain"); }
        @Override public String displayName() { return "Crimson Rain"; }
        @Override public float baseManaCost() { return 24f; }
        @Override public float baseDamage() { return 4f; }

        @Override
        public void cast(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch,
                         CastHand hand, int stage) {
            PageCast.cast(level, caster, PageSpells.row("crimsonrain"), stage, damage(), 1.6, 24.0,
                    FlightCast.foe(level, caster, patch, 24.0));
        }
    }

    /**
     * Combines a damaging field around the caster with repeated self-heals.
     */
    public static final class BloodBurst extends BuffSpell {
        public BloodBurst() { super("blood_burst"); }
        @Override public String displayName() { return "Blood Burst"; }
        @Override public float baseManaCost() { return 20f; }
        @Override public float baseDamage() { return 6f; }

        @Override
        public void cast(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch,
                         CastHand hand, int stage) {
            // The heal that follows uses radius 3.2, matching the last number given to the field,
            // and re-reads the caster position on each of its repeats, so the healing follows the
            // caster if they move during the burst.
            FlightCast.field(level, caster, FlightSpells.BLOOD_BURST.charged(stage > 1), 3, 30,
                    3f, 1.2f, 8f, 3f, damage(), 3.2, false);
            // each repeat heals the caster per target around them
            Spectacle.at(level, caster, caster.m_20182_(), damage())
                    .repeat(0, 3, 8, (c, k) -> drink(level, caster, caster.m_20182_(), 3.2, 1f)).play();
        }
    }

}

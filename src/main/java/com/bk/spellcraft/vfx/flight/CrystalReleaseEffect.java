/*
 * Runs a timed spell effect on the server. The constructor spawns a damaging core above the
 * caster, heading straight up. tick then drives two phases: for RISE_TICKS the core climbs, and
 * from then on bursts of shards leave the core's position on an alternating gap schedule. The core
 * and every shard pass the same volley to sharedHits and to the sound checks. cast builds an
 * instance and hands it to EffectTicker.
 */
package com.bk.spellcraft.vfx.flight;

import com.bk.spellcraft.power.DelayedCast;
import com.bk.spellcraft.vfx.effect.EffectTicker;
import com.bk.spellcraft.vfx.effect.TickingEffect;
import com.bk.spellcraft.vfx.entity.SurgeEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * A surge rises above the caster, then periodically emits independent crystal shards downward.
 */
public final class CrystalReleaseEffect implements TickingEffect {
    public static final int RISE_TICKS       = 12;
    public static final int RAIN_TICKS       = 50;
    public static final int SHARDS_PER_BURST = 4;
    public static final double SHARD_RANGE = SpellTravel.range(30.0);
    public static final int SHARD_LIFETIME = 40;
    public static final float SHARD_SPEED  = 1.5F;
    public static final float CLUSTER_BODY_LENGTH = 1.3333334F;
    public static final double EYE_HEIGHT_OFFSET = 1.5;
    public static final double RAIN_PITCH_CENTRE = 45.0;
    public static final double RAIN_PITCH_SPREAD = 40.0;

    /**
     * Keeps seven of every ten shard ordinals, spread evenly: ordinals 0, 3 and 6 of every ten are
     * skipped, so burst 0 fires two shards and burst 1 three.
     */
    static boolean keepShard(int launched) { return (launched + 1) * 7 / 10 > launched * 7 / 10; }

    private final ServerLevel level; private final ServerPlayer caster;
    private final FlightSpec spec; private final SurgeEntity core; private final float damage;
    private final VolleyState volley = VolleyState.forRow("release");
    private final DelayedCast context;
    /**
     * age counts ticks handled so far, nextBurst holds the age of the next burst, and burst counts
     * bursts started; burst also seeds the directions and the shard ordinals.
     */
    private int age; private int nextBurst; private int burst;

    public CrystalReleaseEffect(ServerLevel level, ServerPlayer caster, int cycle, float damage) {
        this.level = level; this.caster = caster; this.damage = damage;
        this.context = DelayedCast.capture(caster);
        var row = EldenSpellProfiles.apply(PageSpells.row("release"));
        // A cycle above 1 picks the heavier variant, both here and in parentSpec.
        this.spec = EldenSpellProfiles.visualSpec(row, cycle > 1);
        var up = new Vec3(0, 1, 0);
        var origin = releaseOrigin(caster.m_146892_());
        // The core deals 1.25 times the shard damage, so a damage of 8.0 gives the core 10.0.
        this.core = FlightSpells.body(level, caster, parentSpec(spec, cycle > 1),
                        origin, up, null, false)
                .heading(up, 0.10F).range(20).lifetime(64).hits(caster, damage * 1.25F)
                .sharedHits(volley).quietBody();
        level.m_7967_(core); FlightCast.sounds(level, spec, origin, false, 0.45F);
    }

    public static void cast(ServerLevel level, ServerPlayer caster, int cycle, float damage) {
        EffectTicker.add(new CrystalReleaseEffect(level, caster, cycle, damage));
    }

    static Vec3 releaseOrigin(Vec3 eye) { return eye.m_82520_(0, EYE_HEIGHT_OFFSET, 0); }

    /** Charged casts lengthen the cluster body. */
    static FlightSpec parentSpec(FlightSpec child, boolean heavy) {
        // With heavy set, the length is 1.3333334 × 1.35, about 1.8; otherwise it stays 1.3333334.
        return child.charged(true, 2.0F).withFigure(FlightSpec.Figure.MARBLE)
                .withBodyLength(CLUSTER_BODY_LENGTH * (heavy ? 1.35F : 1.0F))
                .withRoll(0.0F, 1.0F);
    }

    @Override public boolean tick() {
        // Ends once age reaches 62 (12 + 50), when the caster's m_9236_ differs from the stored
        // level, or when the core's m_213877_ check holds. Each of these cases discards the core
        // and returns true; every other tick returns false.
        if (age >= RISE_TICKS + RAIN_TICKS || caster.m_9236_() != level || core.m_213877_()) {
            core.m_146870_();
            return true;
        }
        if (age == RISE_TICKS) {
            // The rise ends: the core stops and no longer deals damage itself.
            core.heading(new Vec3(0, 1, 0), 0.00F);
            context.run(caster, () -> core.hits(caster, 0));
            // Setting nextBurst to the current age makes the first burst fire on this same tick.
            nextBurst = age;
        }
        // Bursts fall on ages 12, 15, 19, 22, 26 and onward to 61, fifteen in all over a full
        // window, because the next one would land on 64.
        if (age >= RISE_TICKS && age == nextBurst) {
            context.run(caster, this::emit);
            // Alternate 3- and 4-tick gaps between bursts.
            nextBurst += (burst++ & 1) == 0 ? 3 : 4;
        }
        age++; return false;
    }

    /**
     * The horizontal part has length cos(pitch) and y is -sin(pitch), so the result is a unit
     * vector. For azimuth 0 and pitch 45° it is about (0.707, -0.707, 0).
     */
    static Vec3 emissionDirection(int burst, int shard) {
        // Four shards a quarter turn apart; the ring is rotated per burst and each shard
        // is jittered by up to ±15°.
        double ringBase = PageCast.h2(burst, 41) * Math.PI * 2;
        double azimuth = ringBase + shard * Math.PI / 2
                + (PageCast.h2(burst * SHARDS_PER_BURST + shard, 42) - 0.5) * Math.toRadians(30);
        double pitch = Math.toRadians(RAIN_PITCH_CENTRE
                + (PageCast.h2(burst * SHARDS_PER_BURST + shard, 43) - 0.5) * RAIN_PITCH_SPREAD);
        return new Vec3(Math.cos(azimuth) * Math.cos(pitch), -Math.sin(pitch),
                Math.sin(azimuth) * Math.cos(pitch));
    }

    private void emit() {
        Vec3 from = core.m_20182_();
        for (int shard = 0; shard < SHARDS_PER_BURST; shard++) {
            // Ordinals run on across bursts, so the 7-in-10 pattern carries from one burst into
            // the next. For example, burst 2 covers ordinals 8 to 11 and keeps 8, 9 and 11.
            if (!keepShard(burst * SHARDS_PER_BURST + shard)) continue;
            Vec3 d = emissionDirection(burst, shard);
            // Each shard deals the base damage and stops on its first hit. Its impact sound plays
            // only when the volley allows it at the current m_46467_ value.
            SurgeEntity projectile = FlightSpells.body(level, caster, spec, from, d,
                    at -> { if (volley.allowImpactSound(level.m_46467_()))
                        FlightCast.sounds(level, spec, at, true, 0.45F); })
                    .heading(d, SHARD_SPEED).range(SHARD_RANGE).lifetime(SHARD_LIFETIME)
                    .hits(caster, damage).sharedHits(volley).stopOnHit();
            // Only a successfully spawned shard may play the shared launch sound.
            if (level.m_7967_(projectile) && volley.allowLaunchSound("release")) {
                FlightCast.sounds(level, spec, from, false, 0.45F);
            }
        }
    }
}

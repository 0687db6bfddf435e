/*
 * Server-side building blocks that spell casts combine: aim and origin points from CastAim, foe
 * selection, sounds, and whole casts made of FlightPacket visuals plus Bursts damage. Flying casts
 * spawn a body from FlightSpells and may attach homing through chase. Timed casts (tide, field)
 * schedule their ticks on a Spectacle, which runs them once play is called. Per-cast state such as
 * the set of foes already hit lives in the closures of a single call.
 */
package com.bk.spellcraft.vfx.flight;

import com.bk.spellcraft.spell.CastAim;
import com.bk.spellcraft.vfx.ReviewedSpellSounds;
import com.bk.spellcraft.vfx.effect.Bursts;
import com.bk.spellcraft.vfx.effect.Spectacle;
import com.bk.spellcraft.vfx.entity.SurgeEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Server helpers of flight spells: aim and origins, foes, sounds, and the non-projectile casts. */
public final class FlightCast {
    private static final Vec3 UP = new Vec3(0, 1, 0);
    /** A foe found by search must lie within about 37° of the aim. */
    private static final double FOE_CONE = 0.8;

    private FlightCast() {}

    /** The cast's aim: the bound frame's, the locked one, or the live facing. */
    public static Vec3 aim(LivingEntity caster) { return CastAim.of(caster); }

    /** A point {@code ahead} blocks along the aim from the casting hand's focus (the eyes without one). */
    public static Vec3 hand(LivingEntity caster, double ahead) {
        Vec3 focus = CastAim.focus(caster);
        // If the caster has no hand focus, the spray or shot starts from the eyes instead. Either
        // way it is pushed ahead along the aim.
        return (focus != null ? focus : CastAim.eye(caster)).m_82549_(aim(caster).m_82490_(ahead));
    }

    /** A point {@code ahead} blocks along the aim from the eyes, at the focus height. */
    public static Vec3 forwardOrigin(LivingEntity caster, double ahead) {
        Vec3 eye = CastAim.eye(caster);
        Double y = CastAim.focusY(caster);
        // A null focus height keeps the eye height. Only the vertical coordinate comes from the
        // focus; the horizontal position stays at the eyes.
        return new Vec3(eye.f_82479_, y != null ? y : eye.f_82480_, eye.f_82481_).m_82549_(aim(caster).m_82490_(ahead));
    }

    public static void sounds(ServerLevel level, FlightSpec spec, Vec3 at, boolean impact) {
        sounds(level, spec, at, impact, 1F);
    }

    /** The spec's school launch or impact sound, sized by its tier. */
    public static void sounds(ServerLevel level, FlightSpec spec, Vec3 at, boolean impact, float volume) {
        // Impact and launch choose between two sounds of the spec's school. The size from the spec
        // scales them together with the given volume.
        ReviewedSpellSounds.play(level, at, ReviewedSpellSounds.school(spec.school()), impact ? "impact" : "launch",
                ReviewedSpellSounds.size(spec), volume);
    }

    public static void sound(ServerLevel level, LivingEntity caster, SoundEvent sound, float volume, float pitch) {
        level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), sound, SoundSource.PLAYERS,
                volume, pitch);
    }

    public static void handSpew(ServerLevel level, LivingEntity caster, FlightSpec spec, double reach, float dmg) {
        handSpew(level, caster, spec, reach, dmg, false);
    }

    /**
     * A spray from the hand along the aim: hurts every visible foe in a cone {@code reach} long.
     * {@code quiet} leaves the launch sound to the caller.
     */
    public static void handSpew(ServerLevel level, LivingEntity caster, FlightSpec spec, double reach, float dmg,
            boolean quiet) {
        // The spray starts 0.3 blocks ahead of the hand focus, so the cone's apex sits just in
        // front of the caster.
        Vec3 look = aim(caster), from = hand(caster, 0.3);
        // The mote count equals the reach rounded up, so a 4.5-block spray shows 5 motes.
        FlightPacket.hand(level, spec, from, look, (int) Math.ceil(reach));
        for (LivingEntity e : Bursts.targets(level, caster, from, reach)) {
            Vec3 to = e.m_20191_().m_82399_().m_82546_(from);
            // along is the foe centre's distance down the aim. The allowed half-width widens by
            // 0.35 per block from 0.4 at the apex; example: a foe 4 blocks ahead may sit up to 1.8
            // blocks off the axis.
            double along = to.m_82526_(look), width = 0.4 + along * 0.35;
            // The squared length minus along² is the squared distance off the axis, so this
            // compares squares and needs no square root. A positive along excludes foes behind the
            // apex.
            if (along > 0 && to.m_82556_() - along * along <= width * width && Bursts.visible(level, caster, from, e)) {
                Bursts.hurtOne(caster, e, dmg);
            }
        }
        if (!quiet) sounds(level, spec, from, false);
    }

    /** One body flying {@code life} ticks; it stops at the first hit and blasts {@code blast} around. */
    public static void shot(ServerLevel level, ServerPlayer caster, FlightSpec spec, Vec3 from, Vec3 dir, float speed,
            int life, float dmg, double blast) {
        // The callback runs where the body lands: an area hit only when blast is positive, then
        // the impact sound.
        level.m_7967_(FlightSpells.body(level, caster, spec, from, dir, at -> {
            if (blast > 0) Bursts.hit(level, caster, at, blast, dmg);
            sounds(level, spec, at, true);
        }).heading(dir, speed).range(speed * life).lifetime(life).hits(caster, dmg).explodes(blast > 0).stopOnHit());
    }

    /** The caster's Epic Fight target when fit, else the nearest-to-aim visible foe in range, or null. */
    public static LivingEntity foe(ServerLevel level, LivingEntity caster, LivingEntityPatch<?> patch, double range) {
        // Epic Fight's own target wins whenever it passes the same foe checks, even if another foe
        // is closer to the aim.
        if (patch != null && foeOk(caster, patch.getTarget(), range)) return patch.getTarget();
        Vec3 eye = CastAim.eye(caster), look = aim(caster);
        LivingEntity best = null;
        // Starting the best score at the cone limit makes only foes with a cosine above 0.8 count.
        // Among those, the most aligned one wins, not the nearest.
        double bestDot = FOE_CONE;
        for (LivingEntity e : Bursts.targets(level, caster, eye, range)) {
            // The cosine between the aim and the direction to the foe's box centre; 1 means dead
            // ahead.
            double dot = e.m_20191_().m_82399_().m_82546_(eye).m_82541_().m_82526_(look);
            if (dot > bestDot && foeOk(caster, e, range) && Bursts.visible(level, caster, eye, e)) {
                best = e;
                bestDot = dot;
            }
        }
        return best;
    }

    /** A living foe other than the caster and its allies, within {@code range}. */
    public static boolean foeOk(LivingEntity caster, LivingEntity foe, double range) {
        // The squared distance is compared with range², so a range of 10 admits foes up to 100
        // squared blocks away.
        return foe != null && foe != caster && foe.m_6084_() && !foe.m_7307_(caster)
                && foe.m_20280_(caster) <= range * range;
    }

    /** Unit direction from {@code from} to the centre of the foe's box. */
    public static Vec3 aimAt(LivingEntity caster, LivingEntity foe, Vec3 from) {
        return foe.m_20191_().m_82399_().m_82546_(from).m_82541_();
    }

    /**
     * Steers the body toward the foe by up to {@code turn} radians a tick (level when grounded).
     * Homing ends for good once the foe is dead, behind the heading or out of sight.
     */
    public static void chase(SurgeEntity s, LivingEntity foe, double turn, boolean grounded) {
        // A one-element array lets the travel callback switch homing off. Once false, it is never
        // set true again.
        boolean[] homing = {true};
        s.onTravel(at -> {
            if (!homing[0]) return;
            Vec3 motion = s.m_20184_();
            // Steering aims from the body's flight base toward the centre of the foe's box.
            Vec3 desired = foe.m_20191_().m_82399_().m_82546_(s.flightBase(at));
            // Grounded bodies drop the vertical part, so they turn only in the horizontal plane.
            if (grounded) desired = new Vec3(desired.f_82479_, 0, desired.f_82481_);
            // A dot of zero or less means the foe is level with or behind the current heading,
            // which ends homing. So does a dead foe, a missing living caster, or a blocked line of
            // sight.
            if (!foe.m_6084_() || desired.m_82556_() < 1e-6 || motion.m_82526_(desired) <= 0
                    || !(s.m_19749_() instanceof LivingEntity caster)
                    || !Bursts.visible((ServerLevel) s.m_9236_(), caster, at, foe)) {
                homing[0] = false;
                return;
            }
            // The current speed is kept and only the direction turns, by at most turn radians per
            // tick.
            s.heading(ProjectileHoming.steer(motion, desired, turn), (float) motion.m_82553_());
        });
    }

    /** An eruption {@code up} blocks tall from the ground under {@code at}, hurting foes around its column. */
    public static void geyser(ServerLevel level, LivingEntity caster, FlightSpec spec, Vec3 at, float up, float dmg,
            double blast, boolean sound) {
        // The column's foot is snapped to the ground near the given point, not to the point's own
        // height.
        Vec3 site = new Vec3(at.f_82479_, Bursts.groundNear(level, at), at.f_82481_);
        // Setting the body length to the column height makes the launch visual as tall as the
        // eruption.
        FlightPacket.launch(level, spec.withBodyLength(up), site, UP);
        // Damage is centred halfway up the column, with a radius of at least half its height.
        // Example: up 6 hits from 3 above the ground with a radius of at least 3.
        Bursts.hit(level, caster, site.m_82520_(0, up * 0.5, 0), Math.max(blast, up * 0.5), dmg);
        if (sound) sounds(level, spec, site, true);
    }

    /**
     * A tide rolling along the flat aim over the ground: {@code len} ticks, {@code step} blocks a
     * tick from 1.2 out, hurting each foe within {@code width} once.
     */
    public static void tide(ServerLevel level, ServerPlayer caster, FlightSpec spec, int len, float width, float step,
            float dmg) {
        Vec3 look = aim(caster);
        // Only the horizontal part of the aim is used, so looking up or down still rolls the tide
        // along the ground.
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        // The origin is fixed at cast time, so the tide keeps its course if the caster moves.
        Vec3 origin = caster.m_20182_();
        // One set for the whole cast makes each foe take damage at most once, however many ticks
        // its position overlaps.
        Set<UUID> struck = new HashSet<>();
        Spectacle.at(level, caster, origin, dmg).repeat(0, len, 1, (c, k) -> {
            // Each tick k moves the front step blocks further out from 1.2. Example: step 0.8 at k
            // 5 puts it 5.2 blocks from the origin.
            Vec3 p = origin.m_82549_(flat.m_82490_(1.2 + step * k));
            Vec3 at = new Vec3(p.f_82479_, Bursts.groundNear(level, p), p.f_82481_);
            // The landing visual is sent on even ticks only, which halves the packets while damage
            // is still checked every tick.
            if (k % 2 == 0) FlightPacket.landing(level, spec, at, flat, false);
            for (LivingEntity e : Bursts.targets(level, caster, at, width)) {
                if (struck.add(e.m_20148_())) Bursts.hurtOne(caster, e, dmg);
            }
        }).play();
    }

    /**
     * A pulsing field around the caster: {@code pulses} pulses {@code interval} ticks apart, each
     * showing {@code motes} motes and rings of {@code radius} (swelling by {@code swell}) at
     * {@code rise} above the centre and hurting foes within {@code reach}. The centre follows the
     * caster when {@code follow}, else stays where the cast began.
     */
    public static void field(ServerLevel level, ServerPlayer caster, FlightSpec spec, int pulses, int motes,
            float radius, float rise, float interval, float swell, float dmg, double reach, boolean follow) {
        // The start position is captured once and is used as the centre whenever follow is false.
        Vec3 origin = caster.m_20182_();
        // The ring visuals use a copy of the spec whose impact scale equals the field radius.
        FlightSpec rings = spec.withImpactScale(radius);
        Spectacle field = Spectacle.at(level, caster, origin, dmg);
        for (int k = 0; k < pulses; k++) {
            // Pulse times are rounded to whole ticks. Example: an interval of 2.5 schedules pulses
            // at 0, 3 and 5.
            field.on(Math.round(k * interval), c -> {
                // With follow set, the caster's position is read when each pulse fires, so the
                // field moves with them between pulses.
                Vec3 centre = (follow ? caster.m_20182_() : origin).m_82520_(0, rise, 0);
                FlightPacket.landingWithRings(level, rings, centre, UP, swell);
                FlightPacket.hand(level, spec, centre, UP, motes);
                Bursts.hit(level, caster, centre, reach, dmg);
                sounds(level, spec, centre, true);
            });
        }
        field.play();
    }
}

package com.bk.spellcraft.vfx.flight;

import com.bk.spellcraft.compat.PoiseStanceIntegration;
import com.bk.spellcraft.power.Impact;
import com.bk.spellcraft.power.SpellPower;
import com.bk.spellcraft.vfx.effect.Bursts;
import com.bk.spellcraft.vfx.effect.ExplosionSize;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Sends explosion visuals and applies their area damage.
 */
public final class ExplosionFx {
    private ExplosionFx() {}

    /** Sends the explosion visual and damages living targets in its radius. */
    public static void burst(ServerLevel level, LivingEntity caster, FlightSpec spec,
            Vec3 centre, Vec3 launch, ExplosionSize size, float damage) {
        // There is no callback and no volley here, so burstInner takes the plain Bursts.hit path.
        burst(level, caster, spec, centre, launch, size, damage, null);
    }

    /** Uses one independent hit per living target and invokes the callback for each acceptance. */
    public static void burst(ServerLevel level, LivingEntity caster, FlightSpec spec,
            Vec3 centre, Vec3 launch, ExplosionSize size, float damage,
            Consumer<LivingEntity> acceptedHit) {
        burstInner(level, caster, spec, centre, launch, size, damage, acceptedHit, null);
    }

    /** Shares hit records with the given volley. */
    public static void burstShared(ServerLevel level, LivingEntity caster, FlightSpec spec,
            Vec3 centre, Vec3 launch, ExplosionSize size, float damage, VolleyState volley) {
        burstInner(level, caster, spec, centre, launch, size, damage, null, volley);
    }

    private static void burstInner(ServerLevel level, LivingEntity caster, FlightSpec spec,
            Vec3 centre, Vec3 launch, ExplosionSize size, float damage,
            Consumer<LivingEntity> acceptedHit, VolleyState volley) {
        Objects.requireNonNull(level, "level"); Objects.requireNonNull(caster, "caster");
        Objects.requireNonNull(centre, "at"); Objects.requireNonNull(launch, "direction");
        Objects.requireNonNull(size, "size");
        // A null spec throws IllegalArgumentException, unlike the NullPointerException thrown for
        // the other arguments.
        requireSupported(spec);
        FlightPacket.explosion(level, spec, centre, launch, size);
        // The visual is sent before this check, so zero or negative damage still shows the
        // explosion.
        if (damage <= 0) return;
        if (acceptedHit == null && volley == null) {
            // Without a callback or shared volley, use the plain burst hit.
            Bursts.hit(level, caster, centre, size.radius(), damage);
            return;
        }
        DamageSource source = Bursts.damage(caster);
        // Only this per-target path applies SpellPower.factor here; the plain path passes damage
        // unchanged to Bursts.hit.
        float scaled = damage * SpellPower.factor(caster);
        for (LivingEntity target : Bursts.targets(level, caster, centre, size.radius())) {
            long tick = level.m_46467_();
            if (volley != null && !volley.canHit(target.m_20148_(), tick)) continue;
            // Clear invulnerability frames so the burst always gets its hit in.
            target.f_19802_ = 0;
            if (!target.m_6469_(source, scaled)) continue;
            // A hit is recorded only once it is accepted, so a rejected hit leaves the volley free
            // to hit the target again.
            if (volley != null) volley.recordHit(target.m_20148_(), tick);
            // The callback replaces the poise impact, so a target gets one or the other, never
            // both.
            if (acceptedHit != null) acceptedHit.accept(target);
            else PoiseStanceIntegration.impactHit(target, caster,
                    Impact.current(caster), centre);
        }
    }

    public static boolean supports(FlightSpec spec) { return spec != null; }

    private static void requireSupported(FlightSpec spec) {
        if (!supports(spec)) throw new IllegalArgumentException("Missing explosion visual");
    }

    /**
     * This returns 2.2 whatever floor is, but it still rejects a null spec.
     */
    public static float ringWidthPerL(FlightSpec spec, boolean floor) {
        requireSupported(spec);
        return 2.2F;
    }

    /** Scales the spec to the explosion size. A null spec is rejected with an IllegalArgumentException. */
    public static FlightSpec visualSpec(FlightSpec spec, ExplosionSize size, boolean floor) {
        Objects.requireNonNull(size, "size");
        float displayRadius = size.diameter() / ringWidthPerL(spec, floor);
        // Larger explosions linger less, by up to a fifth.
        float linger = spec.afterOf() / (1 + 0.25F * Math.min(1, displayRadius / 2.40F));
        // This copies the spec with only radius and linger replaced, and the last two arguments
        // fixed at true and 1.
        return new FlightSpec(spec.school(), spec.tier(), displayRadius, spec.bodyL(), spec.rw(),
                spec.ribbon(), spec.trail(), spec.burst(), spec.rays(), spec.smokeMul(),
                spec.pool(), spec.pillar(), linger, spec.afterburn(), spec.shatter(),
                spec.figure(), spec.tilt(), spec.roll(), spec.sx(), spec.streak(), true,
                1);
    }
}

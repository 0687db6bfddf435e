/*
 * Holds the fixed looks of the blood spells and builds the server-side entity that flies them.
 * body() creates a SurgeEntity at the start point, turns it to face the direction and sets the
 * caster as owner. It then attaches the spec and an impact callback. The caller must set its
 * heading and add it to the level.
 */
package com.bk.spellcraft.vfx.flight;

import com.bk.spellcraft.vfx.entity.SurgeEntity;
import com.bk.spellcraft.vfx.registry.WAEntities;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** The looks of the blood spells and the builder of flight bodies. */
public final class FlightSpells {
    private FlightSpells() {}

    /**
     * After the tier, the arguments are length, ribbon width, ribbon, trail, burst and rays;
     * LIFEHUNT and TALON are then turned into blades.
     */
    public static final FlightSpec LIFEHUNT = FlightSpec.of(School.BLOOD, FlightSpec.Tier.MID,
            1.6F, 0.25F, 10, 1F, 16, 4).withFigure(FlightSpec.Figure.BLADE);
    public static final FlightSpec BLOOD_SPRAY = FlightSpec.of(School.BLOOD, FlightSpec.Tier.SMALL,
            0.5F, 0.1F, 0, 0F, 18, 0);
    public static final FlightSpec TALON = FlightSpec.of(School.BLOOD, FlightSpec.Tier.SMALL,
            0.9F, 0.12F, 8, 1F, 8, 2).withFigure(FlightSpec.Figure.BLADE);
    public static final FlightSpec BLOOD_TIDE = FlightSpec.of(School.BLOOD, FlightSpec.Tier.LARGE,
            1.2F, 0.2F, 0, 0F, 14, 0);
    public static final FlightSpec BLOOD_BURST = FlightSpec.of(School.BLOOD, FlightSpec.Tier.MID,
            1.0F, 0.2F, 0, 0F, 24, 6);

    /** As {@link #body(ServerLevel, LivingEntity, FlightSpec, Vec3, Vec3, Consumer, boolean)} with the landing visual. */
    public static SurgeEntity body(ServerLevel level, LivingEntity caster, FlightSpec spec, Vec3 from, Vec3 dir,
            Consumer<Vec3> onImpact) {
        return body(level, caster, spec, from, dir, onImpact, true);
    }

    /**
     * An unspawned flight body of {@code spec} at {@code from}, facing {@code dir}, owned by the
     * caster. On impact it sends the standard landing visual when {@code landing}, then runs
     * {@code onImpact} (may be null). Give it a heading, then add it to the level.
     */
    public static SurgeEntity body(ServerLevel level, LivingEntity caster, FlightSpec spec, Vec3 from, Vec3 dir,
            Consumer<Vec3> onImpact, boolean landing) {
        SurgeEntity s = new SurgeEntity(WAEntities.SURGE.get(), level);
        s.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        Vec3 d = dir.m_82541_();
        // Yaw comes from the horizontal direction: (1, 0, 0) gives atan2(−1, 0) = −90 degrees, and
        // (0, 0, 1) gives 0.
        s.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
        // Pitch is minus the elevation angle, so straight up gives −90; the clamp keeps asin
        // defined if rounding pushes y past ±1.
        s.m_146926_((float) -Math.toDegrees(Math.asin(Mth.m_14008_(d.f_82480_, -1.0, 1.0))));
        s.m_5602_(caster);
        // The callback orients the landing visual by the entity's motion at impact, not by the
        // starting direction, then runs the caller's consumer if one was given.
        s.flight(spec).onImpact(at -> {
            if (landing) FlightPacket.landing(level, spec, at, s.m_20184_().m_82541_(), false);
            if (onImpact != null) onImpact.accept(at);
        });
        // The entity is not yet in the level; the caller must add it.
        return s;
    }
}

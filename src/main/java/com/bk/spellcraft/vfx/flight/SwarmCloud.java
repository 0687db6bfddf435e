/*
 * Schedules repeating pulses through Spectacle at a landing point; each pulse draws a hand
 * emission pointing straight up and deals area damage there. The constants set the pulse count,
 * spacing and hit radius.
 */
package com.bk.spellcraft.vfx.flight;

import com.bk.spellcraft.vfx.effect.Bursts;
import com.bk.spellcraft.vfx.effect.Spectacle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** A lingering cloud of flies left where a swarm lands; it clings to the first foe it touched. */
public final class SwarmCloud {
    private static final int PULSES = 6;
    private static final int INTERVAL = 10;
    private static final double RADIUS = 1.8;
    private static final Vec3 UP = new Vec3(0, 1, 0);

    private SwarmCloud() {}

    public static void spawn(ServerLevel level, LivingEntity caster, FlightSpec spec, Vec3 at, float dmg,
            LivingEntity firstFoe) {
        Spectacle.at(level, caster, at, dmg).repeat(INTERVAL, PULSES, INTERVAL, (c, k) -> {
            // The centre is recomputed every pulse: it follows the first foe while that foe passes
            // its check and is still in this level, and falls back to the landing point once
            // either fails or when there is no foe.
            Vec3 centre = firstFoe != null && firstFoe.m_6084_() && firstFoe.m_9236_() == level
                    ? firstFoe.m_20191_().m_82399_() : at;
            FlightPacket.hand(level, spec, centre, UP, 6);
            // Every pulse deals the full dmg within RADIUS.
            Bursts.hit(level, caster, centre, RADIUS, dmg);
        }).play();
    }
}

/*
 * Plays an explosion visual on the client. It finds the surface reached from centre along launch,
 * tests a point derived from that surface with Flight.onFloor, and passes the explosion-scaled
 * spec to Flight.landing.
 */
package com.bk.spellcraft.vfx.flight;

import com.bk.spellcraft.vfx.effect.ExplosionSize;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-side playback of an explosion visual. */
@OnlyIn(Dist.CLIENT)
public final class ExplosionVisual {
    private ExplosionVisual() {}

    public static void play(FlightSpec spec, Vec3 centre, Vec3 launch,
            ExplosionSize size) {
        Vec3 impact = Flight.surface(centre, launch);
        boolean floor = Flight.onFloor(centre.m_82546_(impact.m_82490_(0.05)));
        Flight.landing(ExplosionFx.visualSpec(spec, size, floor), centre, launch, false, 4);
    }
}

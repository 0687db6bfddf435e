/*
 * Maps each Destined Death piece to a client particle provider. It fixes a base size, lifetime,
 * motion course and render mode for the piece, then returns a factory that builds a FlightParticle
 * at the requested position and velocity.
 */
package com.bk.spellcraft.vfx.flight;

import com.bk.spellcraft.vfx.effect.DestinedDeathFx;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Particle providers for the Destined Death effect pieces. */
@OnlyIn(Dist.CLIENT)
public final class DestinedDeathParticles {
    private DestinedDeathParticles() {}

    static ParticleProvider<SimpleParticleType> provider(
            DestinedDeathFx.Piece piece, SpriteSet sprites) {
        // The size and life switches name every piece and have no default, so adding a Piece
        // constant won't compile until both are extended. The course switch falls back to NONE,
        // which SLASH, CONTACT and RING take.
        float size = switch (piece) {
            case FLAME -> 0.45F;
            case EMBER -> 0.16F;
            case SMOKE -> 0.65F;
            case TRAIL -> 0.50F;
            case SLASH -> 1.90F;
            case CONTACT -> 0.80F;
            case RING -> 3.50F;
            case WISP -> 0.40F;
        };
        int life = switch (piece) {
            case FLAME, TRAIL, RING -> 20;
            case EMBER -> 16;
            case SMOKE, WISP -> 28;
            case SLASH, CONTACT -> 12;
        };
        FlightParticle.Course course = switch (piece) {
            case FLAME -> FlightParticle.Course.GEYSER;
            case EMBER -> FlightParticle.Course.CHIP;
            case SMOKE, WISP -> FlightParticle.Course.SMOKE;
            case TRAIL -> FlightParticle.Course.CLOUD;
            default -> FlightParticle.Course.NONE;
        };
        FlightParticle.Mode mode = piece == DestinedDeathFx.Piece.RING
                ? FlightParticle.Mode.FLAT : FlightParticle.Mode.BILLBOARD;
        return (type, level, x, y, z, dx, dy, dz) -> {
            // When Flight.halved holds, a random draw from the level's source can drop the
            // particle by returning null.
            if (Flight.halved.getAsBoolean()
                    && level.f_46441_.m_188499_()) return null;
            // Only RING keeps its fixed size. Other pieces are scaled by 0.85 plus 0.30 times a
            // random float, so SLASH at 1.90 ranges from about 1.62 to 2.19 for draws from 0 to 1.
            float scale = piece == DestinedDeathFx.Piece.RING ? size
                    : size * (0.85F + level.f_46441_.m_188501_() * 0.30F);
            return new FlightParticle(level, sprites, 16, new Vec3(x, y, z),
                    new Vec3(dx, dy, dz), scale, life, course,
                    FlightParticle.Fade.LATE, mode, new Vec3(0, 1, 0), 0, 0);
        };
    }
}

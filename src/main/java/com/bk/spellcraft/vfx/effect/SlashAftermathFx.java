/*
 * Spawns the server-side aftermath entity for a slash, encoding the kind into the entity's style
 * and frame count. For Destined Death, it also sends a burst of each particle piece at the same
 * point.
 */
package com.bk.spellcraft.vfx.effect;

import com.bk.spellcraft.vfx.entity.VfxEntity;
import com.bk.spellcraft.vfx.entity.VfxStyle;
import com.bk.spellcraft.vfx.flight.FlightParticles;
import com.bk.spellcraft.vfx.registry.WAEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Spawns slash aftermath entities; a Destined Death aftermath also sends its particle pieces. */
public final class SlashAftermathFx {
    private SlashAftermathFx() {}

    /**
     * Spawns the aftermath of {@code kind} at {@code at}, facing {@code yaw} (the caster's yaw in
     * degrees), rolled by {@code roll} degrees, drawn at {@code intensity} (0..1).
     */
    public static void spawn(ServerLevel level, Vec3 at, SlashAftermath.Kind kind, float yaw, float roll,
            float intensity) {
        // The draw reads the variant back from the frame count (2 finisher, 3 wisps), or from the
        // style for Destined Death.
        int frames = switch (kind) {
            // Frames also set the life at VfxEntity.TICKS_PER_FRAME ticks each: 20 ticks for
            // WATERFOWL, 40 for the finisher and Destined Death, and 60 for wisps. As a switch
            // expression over the enum, it stops compiling when a new Kind is left unhandled.
            case WATERFOWL -> 1;
            case WATERFOWL_FINISHER, DESTINED_DEATH -> 2;
            case WATERFOWL_WISPS -> 3;
        };
        VfxStyle style = kind == SlashAftermath.Kind.DESTINED_DEATH
                ? VfxStyle.DESTINED_DEATH_AFTERMATH : VfxStyle.SLASH_AFTERMATH;
        VfxEntity entity = new VfxEntity(WAEntities.VFX.get(), level);
        entity.m_146884_(at);
        // Arcs face local +Z; turning by -yaw points them where the caster looks.
        entity.setup(style, frames, SlashAftermath.arcCount(kind), -yaw, roll, intensity, 0);
        // setup() has already written the synced values by the time the entity is added to the
        // level.
        level.m_7967_(entity);
        if (kind == SlashAftermath.Kind.DESTINED_DEATH) {
            for (DestinedDeathFx.Piece piece : DestinedDeathFx.Piece.values()) {
                // Like the frame switch, this switch must cover every Piece.
                int count = switch (piece) {
                    case SLASH, CONTACT, RING -> 1;
                    case FLAME, EMBER -> 12;
                    case SMOKE, TRAIL, WISP -> 6;
                };
                // Single pieces sit exactly at the point. The rest scatter 1.5 blocks horizontally
                // and 0.75 vertically at speed 0.05.
                double spread = count == 1 ? 0.0 : 1.5;
                level.m_8767_(FlightParticles.piece(piece), at.f_82479_, at.f_82480_, at.f_82481_, count,
                        spread, spread * 0.5, spread, 0.05);
            }
        }
    }
}

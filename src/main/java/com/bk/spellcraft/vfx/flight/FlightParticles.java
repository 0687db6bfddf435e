/*
 * Registers the mod's particle types through a deferred register: one type per sprite Sheet and
 * one per Destined Death piece. The static block creates these entries when the class loads.
 * register must be handed the mod event bus so the entries are created. On the client it also
 * hooks the provider listener, which stores each sheet's sprite set for sprites() and builds
 * FlightParticle motes for plain spawns.
 */
package com.bk.spellcraft.vfx.flight;

import com.bk.spellcraft.vfx.effect.DestinedDeathFx;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's particle types: the sprite sheets the flight emitters draw with, and one type per
 * Destined Death piece. Providers are registered on the client.
 */
public final class FlightParticles {
    /** Sprite sheets of the flight emitters. */
    public enum Sheet {
        GLOW, SPARK, SMOKE, RING;

        /**
         * Registry path of the sheet, for example flight_glow for GLOW.
         */
        String id() { return "flight_" + name().toLowerCase(Locale.ROOT); }
    }

    private static final DeferredRegister<ParticleType<?>> TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "bks_spellcraft");
    private static final Map<Sheet, RegistryObject<SimpleParticleType>> SHEETS = new EnumMap<>(Sheet.class);
    private static final Map<DestinedDeathFx.Piece, RegistryObject<SimpleParticleType>> PIECES =
            new EnumMap<>(DestinedDeathFx.Piece.class);
    /** Filled on the client when the providers are registered. */
    private static final Map<Sheet, SpriteSet> SPRITES = new EnumMap<>(Sheet.class);

    static {
        // Runs at class load, before register attaches TYPES to the bus; the deferred register
        // only records the suppliers at this point.
        for (Sheet sheet : Sheet.values())
            SHEETS.put(sheet, TYPES.register(sheet.id(), () -> new SimpleParticleType(false)));
        for (DestinedDeathFx.Piece piece : DestinedDeathFx.Piece.values())
            PIECES.put(piece, TYPES.register(piece.id(), () -> new SimpleParticleType(false)));
    }

    private FlightParticles() {}

    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
        // The provider listener is added only on the client, since providers create client
        // particles.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> modBus.addListener(FlightParticles::providers));
    }

    /** The particle type of a Destined Death piece. */
    public static SimpleParticleType piece(DestinedDeathFx.Piece piece) {
        return PIECES.get(piece).get();
    }

    /** The sprites of a sheet, once the client has registered its providers. */
    static SpriteSet sprites(Sheet sheet) {
        // Returns null until the provider factory for that sheet has run.
        return SPRITES.get(sheet);
    }

    private static void providers(RegisterParticleProvidersEvent event) {
        for (Sheet sheet : Sheet.values()) {
            // A sheet spawned as a plain particle is a short camera-facing mote.
            event.registerSpriteSet(SHEETS.get(sheet).get(), sprites -> {
                // The factory is where the sprite set first becomes available, so it is also
                // stored here for the emitters to draw with.
                SPRITES.put(sheet, sprites);
                // A plain spawn makes a single-sprite mote of size 0.25 that lives 12 ticks, fades
                // linearly and has no roll or spin.
                return (type, level, x, y, z, dx, dy, dz) -> new FlightParticle(level, sprites, 1,
                        new Vec3(x, y, z), new Vec3(dx, dy, dz), 0.25F, 12, FlightParticle.Course.NONE,
                        FlightParticle.Fade.LINEAR, FlightParticle.Mode.BILLBOARD, new Vec3(0, 1, 0), 0, 0);
            });
        }
        for (DestinedDeathFx.Piece piece : DestinedDeathFx.Piece.values())
            event.registerSpriteSet(PIECES.get(piece).get(), sprites -> DestinedDeathParticles.provider(piece, sprites));
    }
}

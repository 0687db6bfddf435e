/*
 * Registers the mod's reviewed spell sound events with Forge and looks them up by string keys. A
 * static block builds 100 keys: one takeoff sound, 90 skill sounds (ten schools ×
 * swing/launch/impact × three sizes) and nine charge loops, each stored in EVENTS as a deferred
 * supplier. The school(...) overloads turn a flight School or a Spell into a family string, and
 * charge, event and momentEvent build keys from such strings. A key with no entry returns null,
 * which play and moment report as false. The suppliers resolve only after register(IEventBus) has
 * attached SOUNDS to the mod bus and registration has run.
 */
package com.bk.spellcraft.vfx;

import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.vfx.flight.FlightSpec;
import com.bk.spellcraft.vfx.flight.School;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/** Reviewed sound events for the spells, the art takeoff and the charge loops. Non-looping events have a fixed
 *  range of 32 blocks; charge events are registered as loops. */
public final class ReviewedSpellSounds {
    public enum Size { SMALL, MEDIUM, HEAVY }

    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "bks_spellcraft");
    /**
     * Keyed by the path passed to register, e.g. "reviewed.skill.fire.launch.small". It holds
     * suppliers rather than events, so lookups stay deferred until registration has run.
     */
    private static final Map<String, Supplier<SoundEvent>> EVENTS = new HashMap<>();

    static {
        register("reviewed.art.takeoff", false);
        // Skill families include "glint" and "death". The school mappers can also yield "poison",
        // which has no skill entry here, so event() returns null for it.
        for (String school : new String[]{"fire", "frost", "lightning", "holy", "glint", "gravity", "dark", "blood", "wind", "death"}) {
            for (String role : new String[]{"swing", "launch", "impact"}) {
                for (Size size : Size.values()) register("reviewed.skill." + school + "." + role + "." + size.name().toLowerCase(Locale.ROOT), false);
            }
        }
        // Charge keys use different names ("air", "glintstone") from the skill families, and
        // charge() translates between them.
        for (String school : new String[]{"fire", "frost", "lightning", "holy", "air", "glintstone", "gravity", "dark", "blood"}) {
            register("reviewed.charge." + school, true);
        }
    }

    /**
     * The same path is both the deferred registry name and the EVENTS key, so lookups must spell
     * it exactly.
     */
    private static void register(String path, boolean loop) {
        EVENTS.put(path, SOUNDS.register(path, () -> loop
                ? SoundEvent.m_262824_(new ResourceLocation("bks_spellcraft", path))
                : SoundEvent.m_262856_(new ResourceLocation("bks_spellcraft", path), 32f)));
    }

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }

    public static SoundEvent takeoff() { return EVENTS.get("reviewed.art.takeoff").get(); }

    /**
     * Several flight schools share a family, e.g. STARS and FRENZY both play "glint". Any unlisted
     * school falls back to its own key().
     */
    public static String school(School school) {
        return switch (school) {
            case WIND -> "wind";
            case STARS, FRENZY -> "glint";
            case BASALT, VOID -> "gravity";
            case ROT -> "poison";
            default -> school.key();
        };
    }

    /** Maps a spell to its sound family; sculk spells use the dark family. */
    public static String school(Spell spell) {
        // An empty family matches no EVENTS key, so lookups built from it return null.
        if (spell == null) return "";
        // Checked before the school switch, so this spell id plays fire whatever its declared
        // school.
        if (spell.id().equals("crucible_breath")) return "fire";
        // Matching on the class name sends every nested class of GravityFlightSpells to gravity,
        // ahead of its declared school.
        if (spell.getClass().getName().contains("GravityFlightSpells$")) return "gravity";
        return switch (spell.school()) {
            case GLINTSTONE, PSYCHIC -> "glint";
            case SCULK -> "dark";
            case POISON, CORRUPTION -> "poison";
            default -> spell.school().name().toLowerCase(Locale.ROOT);
        };
    }

    public static SoundEvent charge(String school) {
        // Example: charge("glint") looks up "reviewed.charge.glintstone", and "sculk" and "death"
        // both use the dark loop.
        String key = switch (school) { case "wind" -> "air"; case "glint" -> "glintstone"; case "sculk", "death" -> "dark"; default -> school; };
        // Poison has no registered charge loop, so it reuses a built-in game sound event.
        if (key.equals("poison")) return SoundEvents.f_11775_;
        Supplier<SoundEvent> event = EVENTS.get("reviewed.charge." + key);
        return event == null ? null : event.get();
    }

    public static SoundEvent event(String school, String role, Size size) {
        Supplier<SoundEvent> event = EVENTS.get("reviewed.skill." + school + "."
                + (role.equals("explosion") ? "impact" : role) + "." + size.name().toLowerCase(Locale.ROOT));
        return event == null ? null : event.get();
    }

    public static Size size(FlightSpec spec) {
        return switch (spec.tier()) {
            case SMALL -> Size.SMALL;
            case MID -> Size.MEDIUM;
            // The switch has no default, so each tier must be listed here.
            case LARGE, HUGE -> Size.HEAVY;
        };
    }

    public static boolean play(ServerLevel level, Vec3 at, String school, String role, Size size, float volume) {
        SoundEvent event = event(school, role, size);
        // False tells the caller nothing was played, e.g. for the "poison" family or an empty one.
        if (event == null) return false;
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, event, SoundSource.PLAYERS, volume, 1f);
        return true;
    }

    /** Plays the skill sound for a moment. Poison has no sound here; HOLD plays nothing but counts as handled. */
    public static boolean moment(ServerLevel level, Vec3 at, Sfx.Family family, Sfx.Moment moment, float volume) {
        if (family == null || family == Sfx.Family.NONE || family == Sfx.Family.POISON) return false;
        // HOLD reports success without any sound, so callers treat it as handled.
        if (moment == Sfx.Moment.HOLD) return true;
        SoundEvent selected = momentEvent(family, moment);
        if (selected == null) return false;
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, selected, SoundSource.PLAYERS, volume, 1f);
        return true;
    }

    public static SoundEvent momentEvent(Sfx.Family family, Sfx.Moment moment) {
        if (family == null || family == Sfx.Family.NONE || family == Sfx.Family.POISON || moment == Sfx.Moment.HOLD) return null;
        String role = switch (moment) {
            case SWING, SWING_FAST, SWING_MEDIUM, SWING_SLOW, THRUST -> "swing";
            case LAND, STRIKE, SLAM, BEAM_FIRE -> "impact";
            default -> "launch";
        };
        // Only SLAM uses the heavy variant. Every other moment plays the small one and never the
        // medium one.
        Size size = moment == Sfx.Moment.SLAM ? Size.HEAVY : Size.SMALL;
        // The lowercased enum name must equal a registered skill school such as "fire", or the
        // result is null.
        return event(family.name().toLowerCase(Locale.ROOT), role, size);
    }

    private ReviewedSpellSounds() {}
}

/*
 * Tracks per entity whether the current cast belongs to Iron's Spells or to the mod, combining
 * Iron's synced casting data with calls to begin. IRON_CASTS holds the Iron spell owning the cast.
 * MOD_CASTS holds the Iron spell already running when the mod began its own cast, so owner can
 * tell a fresh Iron cast from the one the mod cut into. Reflection is probed once, on first use,
 * and any failure disables the lookup for good.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.SpellCraftMod;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

/**
 * Whether Iron's Spells owns a caster's current cast: a cast that Iron's synced data reports (or
 * that begins as Iron's) stays Iron's, through its clip's follow-through after the spell went off,
 * until the mod begins its own cast on the entity or Iron begins another; Iron projects it (its own
 * effects, or the lance drawn in hand) and the mod's own cast visuals stand back. A cast that the
 * mod itself begins during an Iron cast stays the mod's. Iron's Spells is optional and read by
 * reflection; without it nothing is owned.
 */
public final class IronProjectionOwnership {
    private static final String LANCE = "irons_spellbooks:lightning_lance";
    /** The Iron spell being cast ("" for none) when the mod began its own cast on the entity. */
    private static final Map<LivingEntity, String> MOD_CASTS = new WeakHashMap<>();
    /** The Iron spell that began the entity's current cast. */
    private static final Map<LivingEntity, String> IRON_CASTS = new WeakHashMap<>();
    /**
     * probed ensures a single probe attempt; once unavailable is set it stays set.
     */
    private static boolean probed;
    private static boolean unavailable;
    private static Method synced;
    private static Method casting;
    private static Method castingId;

    private IronProjectionOwnership() {}

    public static boolean ownsCast(LivingEntity caster) {
        return owner(caster) != null;
    }

    /** True while Iron's lightning lance owns the cast and is still cast, so the lance is drawn in hand. */
    public static boolean drawingLance(LivingEntity caster) {
        // Both checks are needed: ownership outlasts Iron's cast through the follow-through, but
        // the lance is drawn only while Iron still reports casting.
        return LANCE.equals(owner(caster)) && ironCast(caster) != null;
    }

    /** A new cast begins on the caster: owned by the given Iron spell, or by the mod when it is null. */
    public static void begin(LivingEntity caster, String ironSpell) {
        if (ironSpell != null) {
            MOD_CASTS.remove(caster);
            IRON_CASTS.put(caster, ironSpell);
        } else {
            // Remembers which Iron spell was running, so owner does not hand that same cast back
            // to Iron; "" marks none.
            MOD_CASTS.put(caster, Objects.requireNonNullElse(ironCast(caster), ""));
            IRON_CASTS.remove(caster);
        }
    }

    /** The Iron spell owning the caster's cast, or null. */
    private static String owner(LivingEntity caster) {
        // Ownership updates lazily whenever ownsCast or drawingLance asks. Example: the mod begins
        // while Iron reports fireball, so owner returns null while fireball runs. Once Iron
        // reports idle the entry becomes "", and the next Iron cast, even fireball again, takes
        // ownership.
        String spell = ironCast(caster);
        // Iron began this cast (after any of the mod's): it owns it from now on.
        if (spell != null && !spell.equals(MOD_CASTS.get(caster))) begin(caster, spell);
        else if (spell == null) MOD_CASTS.replace(caster, ""); // the Iron cast the mod's began during is over
        // The entry survives after Iron stops casting, which keeps the follow-through Iron's; only
        // begin with a null spell removes it.
        return IRON_CASTS.get(caster);
    }

    /** The spell Iron's synced data says the caster is casting, or null. */
    static String ironCast(LivingEntity caster) {
        if (!probed) probe();
        if (unavailable || caster == null) return null;
        try {
            Object data = synced.invoke(null, caster);
            // The spell id is read only when the synced data exists and isCasting reports true.
            return data != null && (Boolean) casting.invoke(data) ? (String) castingId.invoke(data) : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
            return null;
        }
    }

    private static void probe() {
        probed = true;
        try {
            // Loaded without initialising, so the probe does not run the class's static setup.
            Class<?> client = Class.forName("io.redspace.ironsspellbooks.player.ClientMagicData", false,
                    IronProjectionOwnership.class.getClassLoader());
            synced = client.getMethod("getSyncedSpellData", LivingEntity.class);
            casting = synced.getReturnType().getMethod("isCasting");
            castingId = synced.getReturnType().getMethod("getCastingSpellId");
        } catch (ClassNotFoundException absent) {
            // Iron's Spells is not installed: silently nothing is owned.
            unavailable = true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
        }
    }

    private static void disable(Throwable error) {
        // Set before logging, so later calls return null without reflecting and the warning is not
        // repeated.
        unavailable = true;
        SpellCraftMod.LOGGER.warn("Iron cast data unavailable; the mod's cast visuals always draw and Iron casts never block actions: {}",
                error.toString());
    }
}

package com.bk.spellcraft.client;

import com.bk.spellcraft.SpellCraftMod;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

/**
 * Whether Iron's Spells owns a caster's current cast: while Iron's synced data reports a spell being
 * cast, Iron projects it (its own effects, or the lance drawn in hand) and the mod's own cast visuals
 * stand back. A cast that the mod itself begins during an Iron cast stays the mod's. Iron's Spells is
 * optional and read by reflection; without it nothing is owned.
 */
public final class IronProjectionOwnership {
    private static final String LANCE = "irons_spellbooks:lightning_lance";
    /** The Iron spell being cast ("" for none) when the mod began its own cast on the entity. */
    private static final Map<LivingEntity, String> MOD_CASTS = new WeakHashMap<>();
    private static boolean probed;
    private static boolean unavailable;
    private static Method synced;
    private static Method casting;
    private static Method castingId;

    private IronProjectionOwnership() {}

    public static boolean ownsCast(LivingEntity caster) {
        return owner(caster) != null;
    }

    /** True while Iron's lightning lance owns the cast, so the lance is drawn in hand. */
    public static boolean drawingLance(LivingEntity caster) {
        return LANCE.equals(owner(caster));
    }

    /** A new cast begins on the caster: owned by the given Iron spell, or by the mod when it is null. */
    public static void begin(LivingEntity caster, String ironSpell) {
        if (ironSpell != null) {
            MOD_CASTS.remove(caster);
        } else {
            MOD_CASTS.put(caster, Objects.requireNonNullElse(ironCast(caster), ""));
        }
    }

    /** The Iron spell owning the caster's cast, or null. */
    private static String owner(LivingEntity caster) {
        String spell = ironCast(caster);
        if (spell == null) return null;
        String begunDuring = MOD_CASTS.get(caster);
        if (spell.equals(begunDuring)) return null;
        // Iron began another cast after the mod's: it owns that one.
        if (begunDuring != null) MOD_CASTS.remove(caster);
        return spell;
    }

    /** The spell Iron's synced data says the caster is casting, or null. */
    static String ironCast(LivingEntity caster) {
        if (!probed) probe();
        if (unavailable || caster == null) return null;
        try {
            Object data = synced.invoke(null, caster);
            return data != null && (Boolean) casting.invoke(data) ? (String) castingId.invoke(data) : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
            return null;
        }
    }

    private static void probe() {
        probed = true;
        try {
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
        unavailable = true;
        SpellCraftMod.LOGGER.warn("Iron cast data unavailable; the mod's cast visuals always draw and Iron casts never block actions: {}",
                error.toString());
    }
}

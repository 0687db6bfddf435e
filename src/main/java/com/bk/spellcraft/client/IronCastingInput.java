package com.bk.spellcraft.client;

import com.bk.spellcraft.SpellCraftMod;
import com.bk.spellcraft.gameasset.IronMotionScope;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The client's view of an Iron's Spells cast for the action gate: while Iron's synced data says the
 * player casts a spell (other than a weapon art), Epic Fight attacks and skills wait, as the server's
 * {@code IronCastingAnimations.busy} has it. Iron's Spells is read by reflection.
 */
public final class IronCastingInput {
    private static boolean probed;
    private static Method synced;
    private static Method casting;
    private static Method castingId;

    private IronCastingInput() {}

    public static boolean blocksActions(Player player) {
        if (!probed) probe();
        if (synced == null) return false;
        try {
            Object data = synced.invoke(null, player);
            return data != null && (boolean) casting.invoke(data)
                    && !IronMotionScope.isWeaponArt((String) castingId.invoke(data));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
            return false;
        }
    }

    private static void probe() {
        probed = true;
        try {
            Class<?> client = Class.forName("io.redspace.ironsspellbooks.player.ClientMagicData", false,
                    IronCastingInput.class.getClassLoader());
            Method data = client.getMethod("getSyncedSpellData", LivingEntity.class);
            casting = data.getReturnType().getMethod("isCasting");
            castingId = data.getReturnType().getMethod("getCastingSpellId");
            synced = data;
        } catch (ClassNotFoundException absent) {
            // Iron's Spells is not installed: nothing blocks.
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
        }
    }

    private static void disable(Throwable error) {
        synced = null;
        SpellCraftMod.LOGGER.warn("Iron cast input view unavailable; the client never blocks actions for it: {}",
                error.toString());
    }
}

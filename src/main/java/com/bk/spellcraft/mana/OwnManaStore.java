/*
 * Keeps each server player's mana as a float in persistent data. A missing value reads as the
 * current maximum, and a stored value is clamped down to it. spend and the per-tick regeneration
 * write the new value. sync sends it to the owner's client and records it in SENT; the tick
 * handler compares against SENT so it resends only on a whole-point change or on filling up.
 * Login, respawn and dimension changes resend the value, and logout drops the SENT entry.
 */
package com.bk.spellcraft.mana;

import com.bk.spellcraft.network.OwnManaSyncPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The mod's own mana pool, used when no external pool is shared. Mana is kept in the player's
 * persistent data (a player without it is full), capped by {@code SpellAttributes.MAX_MANA},
 * regenerates every player tick and is synced to the owner's client.
 */
public final class OwnManaStore {
    private static final String KEY = "bks_spellcraft:mana";
    /** Five mana a second. */
    private static final float REGEN_PER_TICK = 0.25F;
    /** The value each player's client was last sent. */
    private static final Map<UUID, Float> SENT = new HashMap<>();

    private OwnManaStore() {}

    public static float mana(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        float max = SpellMana.maxMana(player);
        // Clamping on read means a lowered maximum takes effect at once without rewriting the
        // stored value.
        return data.m_128441_(KEY) ? Math.min(data.m_128457_(KEY), max) : max;
    }

    /** Takes {@code amount} when the pool holds it; false and nothing taken when short. */
    public static boolean spend(ServerPlayer player, float amount) {
        float mana = mana(player);
        // There is no partial spend: with 3 mana, a cost of 5 returns false and leaves 3.
        if (mana < amount) return false;
        player.getPersistentData().m_128350_(KEY, mana - amount);
        sync(player);
        return true;
    }

    private static void sync(ServerPlayer player) {
        // Rereads the pool so the client receives the clamped value.
        float mana = mana(player);
        SENT.put(player.m_20148_(), mana);
        OwnManaSyncPacket.send(player, mana);
    }

    @SubscribeEvent
    public static void regenerate(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        float max = SpellMana.maxMana(player);
        // Writes every tick, even when the pool is already full.
        float mana = Math.min(max, mana(player) + REGEN_PER_TICK);
        player.getPersistentData().m_128350_(KEY, mana);
        // The client hears of each whole point regained, and of the pool filling up, which hides its bar.
        Float sent = SENT.get(player.m_20148_());
        // With sent at 10.0, the tick reaching 11.0 syncs and 10.75 does not. With max 100, going
        // from 99.9 to 100 syncs through the fill rule even though the change is under 1.
        if (sent == null || Math.abs(mana - sent) >= 1.0F || mana >= max && sent < max) sync(player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // With the entry gone, the next tick after returning finds sent null and syncs.
        SENT.remove(event.getEntity().m_20148_());
    }
}

/*
 * Tracks which players hold the socket-modifier key, as a set of UUIDs that set writes and down
 * reads. The set is concurrent, so callers need no locking of their own, and logout clears a
 * player's entry.
 */
package com.bk.spellcraft.staff;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server-side state of each player's socket-modifier key, mirrored by {@code ModifierPacket}. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class SocketModifier {
    private static final Set<UUID> DOWN = ConcurrentHashMap.newKeySet();

    private SocketModifier() {}

    public static void set(Player player, boolean down) {
        // Adding an id that is already present, or removing one that is absent, changes nothing,
        // so repeated reports are harmless.
        if (down) DOWN.add(player.m_20148_()); else DOWN.remove(player.m_20148_());
    }

    public static boolean down(Player player) {
        return DOWN.contains(player.m_20148_());
    }

    /** A new session starts with the key up: the client only reports it again on a change. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        DOWN.remove(event.getEntity().m_20148_());
    }
}

/*
 * Decides whether a player may cast spells and keeps each player's manual casting-mode flag in
 * sync with the client. enabled() requires the player to pass the m_6084_ and m_5833_ checks and
 * be in Epic Fight's EPICFIGHT mode, plus either a STAVES-tagged item (automatic) or the manual
 * flag. toggle() flips the flag in MANUAL and resends it through CastingModeSyncPacket. Every
 * server tick re-applies the result: PhantomGrip.holdMode while enabled, otherwise pending casts,
 * charges and streams are dropped and PhantomGrip.endMode runs. Login and respawn reset the flag
 * to off, and logout removes it.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.client.ClientSpellState;
import com.bk.spellcraft.network.CastingModeSyncPacket;
import com.bk.spellcraft.registry.SpellTags;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class CastingMode {
    /**
     * Holds the UUIDs of players whose manual mode is on; absence means off, so a lost entry reads
     * as off.
     */
    private static final Set<UUID> MANUAL = new HashSet<>();

    private CastingMode() {
    }

    public static boolean automatic(Player player) {
        // True when either m_21205_ or m_21206_ matches SpellTags.STAVES; no toggle is needed in
        // that case.
        return player.m_21205_().m_204117_(SpellTags.STAVES) || player.m_21206_().m_204117_(SpellTags.STAVES);
    }

    public static boolean manual(Player player) {
        // One branch reads ClientSpellState, the other MANUAL, since the MANUAL set is only
        // written by the server-side handlers below.
        return player.m_9236_().m_5776_() ? ClientSpellState.castingMode() : MANUAL.contains(player.m_20148_());
    }

    public static boolean battleMode(Player player) {
        return EpicFightCapabilities.getPlayerPatchAsOptional(player)
                .map(patch -> patch.getPlayerMode() == PlayerPatch.PlayerMode.EPICFIGHT)
                .orElse(false);
    }

    public static boolean enabled(Player player) {
        return player != null
                && player.m_6084_()
                && !player.m_5833_()
                && battleMode(player)
                && (automatic(player) || manual(player));
    }

    public static void toggle(ServerPlayer player) {
        // A rejected toggle still syncs, so a client that guessed a change is reset to the
        // server's flag.
        if (!player.m_6084_() || player.m_5833_() || !battleMode(player)) {
            player.m_5661_(
                    Component.m_237115_("message.bks_spellcraft.casting_mode.battle_required"),
                    true
            );
            sync(player);
            return;
        }

        // remove returns false only when the UUID was absent, so this flips the flag in a single
        // lookup.
        if (!MANUAL.remove(player.m_20148_())) {
            MANUAL.add(player.m_20148_());
        }
        // Turning manual off while no staff is present disables casting, so queued releases,
        // buffered casts, charges and streams must go at once rather than on the next tick.
        if (!enabled(player)) {
            cancelPending(player);
        }
        if (enabled(player)) {
            PhantomGrip.holdMode(player);
        } else {
            PhantomGrip.endMode(player);
        }
        sync(player);
        // With a staff, casting stays enabled either way, so the staff message wraps the on/off
        // state as an argument; otherwise a plain on/off message is shown.
        player.m_5661_(automatic(player)
                ? Component.m_237110_("message.bks_spellcraft.casting_mode.staff",
                Component.m_237115_(manual(player)
                        ? "hud.bks_spellcraft.casting_mode.on"
                        : "hud.bks_spellcraft.casting_mode.off"))
                : Component.m_237115_(manual(player)
                ? "message.bks_spellcraft.casting_mode.on"
                : "message.bks_spellcraft.casting_mode.off"), true);
    }

    public static void sync(ServerPlayer player) {
        CastingModeSyncPacket.send(player, MANUAL.contains(player.m_20148_()));
    }

    private static void cancelPending(ServerPlayer player) {
        CastRelease.cancel(player);
        CastBuffer.clear(player);
        if (ChargeTracker.charging(player)) {
            ChargeTracker.cancel(player);
        }
        if (StreamChannel.busy(player)) {
            StreamChannel.endNow(player);
        }
        StreamChannel.clearPreRelease(player);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick per server player; the END phase and client players are skipped.
        if (event.phase != TickEvent.Phase.START
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (enabled(player)) {
            PhantomGrip.holdMode(player);
        } else {
            // Runs every tick while disabled, so anything that starts while disabled is dropped on
            // the following tick.
            cancelPending(player);
            PhantomGrip.endMode(player);
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The manual flag never carries over a login or respawn; the sync tells the client it
            // is off.
            MANUAL.remove(player.m_20148_());
            sync(player);
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MANUAL.remove(player.m_20148_());
            sync(player);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only resends the flag; a dimension change keeps manual mode.
            sync(player);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removed before the type check, so any logged-out entity's UUID is dropped from MANUAL.
        MANUAL.remove(event.getEntity().m_20148_());
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelPending(player);
        }
    }
}

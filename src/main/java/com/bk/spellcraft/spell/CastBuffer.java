package com.bk.spellcraft.spell;

import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.spell.spells.CarianBladeSpell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Cast pre-input. A spell pressed while it cannot start yet is held for a
 * short grace window and cast as soon as the player may cast again.
 *
 * <p>A queued cast records the release edge as well, so a release that
 * happened while it was still waiting is applied once the cast starts.</p>
 */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class CastBuffer {

    /** Grace window of a queued cast, in ticks. */
    private static final int HOLD_TICKS = 12;

    private CastBuffer() {}

    /**
     * One queued cast per player. `released` is set by released() and read only after the cast has
     * fired.
     */
    private static final class Pending {
        final Spell spell;
        final int channel;
        final long expires;
        boolean released;
        Pending(Spell spell, int channel, long expires) {
            this.spell = spell; this.channel = channel; this.expires = expires;
        }
    }

    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    /**
     * Replaces any cast already queued for this player, so only the latest press waits. Held at
     * tick 1000, it expires at 1012. It may still fire on tick 1012 and is dropped on 1013,
     * because the check is strictly greater.
     */
    public static void hold(ServerPlayer player, Spell spell, int channel) {
        PENDING.put(player.m_20148_(),
                new Pending(spell, channel, player.m_284548_().m_46467_() + HOLD_TICKS));
    }

    public static void clear(ServerPlayer player) {
        PENDING.remove(player.m_20148_());
    }

    /**
     * Returns false, and records nothing, when no cast is queued or the queued one is on another
     * channel.
     */
    public static boolean released(ServerPlayer player, int channel) {
        Pending pending = PENDING.get(player.m_20148_());
        if (pending == null || pending.channel != channel) return false;
        pending.released = true;
        return true;
    }

    /** Whether a cast of {@code spell} must wait: a press is held here, a queued cast stays queued. */
    static boolean blocked(ServerPlayer player, ServerPlayerPatch patch, Spell spell) {
        // A Carian Blade combo may start even while skills are blocked
        boolean carianCombo = spell instanceof CarianBladeSpell
                && SourceCasting.canCombo(player, spell);
        if (!patch.getEntityState().canUseSkill() && !carianCombo) return true;
        if (ChainLock.locked(player)
                && !SourceCasting.canCombo(player, spell)) return true;
        // A staff swing without a stage for the resolved hand waits
        // until the swing chain accepts a press.
        return spell.group() == AnimationGroup.STAFF_SWING
                && SourceStages.of(spell,
                        SpellCasting.resolveHand(player)) == null
                && !StaffSwingChain.canPress(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, so each server tick makes one pass.
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        Iterator<Map.Entry<UUID, Pending>> it =
                PENDING.entrySet().iterator();
        // Fire after iteration: castSpell may queue into PENDING again
        List<Object[]> fire = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<UUID, Pending> e = it.next();
            Pending pending = e.getValue();
            ServerPlayer player = null;
            // Scans the online player list for each entry. A queued player who is not found is
            // treated as gone.
            for (ServerPlayer p : event.getServer().m_6846_().m_11314_()) {
                if (p.m_20148_().equals(e.getKey())) { player = p; break; }
            }
            if (player == null || !player.m_6084_()
                    || player.m_284548_().m_46467_() > pending.expires) {
                it.remove(); // gone, or stale past the grace window
                continue;
            }
            ServerPlayerPatch patch = EpicFightCapabilities.getServerPlayerPatch(player);
            if (patch == null) { it.remove(); continue; }
            // A cast that is still blocked stays queued and is retried every tick until its window
            // runs out.
            if (blocked(player, patch, pending.spell)) continue;

            // The entry is removed before firing. A cast that castSpell queues again becomes a
            // fresh entry, which the release check below detects.
            it.remove();
            fire.add(new Object[]{player, pending});
        }
        for (Object[] f : fire) {
            ServerPlayer player = (ServerPlayer) f[0];
            Pending pending = (Pending) f[1];
            SpellControl.castSpell(player, pending.spell, pending.channel);
            // A release received while the cast was queued applies to the
            // cast that just started, unless it was queued again.
            if (pending.released && !PENDING.containsKey(player.m_20148_())) {
                SpellControl.releaseFrom(player, pending.channel);
            }
        }
    }

    /**
     * Frees the entry right away. The tick would otherwise drop it only once the player is found
     * missing.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        PENDING.remove(event.getEntity().m_20148_());
    }
}

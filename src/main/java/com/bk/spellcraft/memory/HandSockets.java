/*
 * Decides whether the main hand leaves a socket free for casting, and reads the spell memorized in
 * a socket. On the server it reads the player's memory; otherwise it reads the client's mirrored
 * slot list.
 */
package com.bk.spellcraft.memory;

import com.bk.spellcraft.client.ClientSpellState;
import com.bk.spellcraft.spell.PhantomGrip;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.Spells;
import com.bk.spellcraft.staff.StaffSockets;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The hand's own four sockets: memorized slots 1-4, used when no socketed stack casts. */
public final class HandSockets {
    private HandSockets() {}

    /**
     * Whether the main-hand item leaves {@code socket} to casting. The right-click sockets (2, 4)
     * always do; the left-click ones (1, 3) only for an empty or phantom hand or a socketed stack,
     * so any other held item keeps its attack.
     */
    public static boolean acceptsSocket(ItemStack mainHand, int socket) {
        // Any one of the three conditions is enough; which sockets always pass is decided by
        // StaffSockets.needsFreeLeftHand.
        return StaffSockets.needsFreeLeftHand(socket) || PhantomGrip.free(mainHand) || StaffSockets.hasSockets(mainHand);
    }

    /** The spell memorized in slot {@code socket} (1-4), or null; the client reads its mirror. */
    public static Spell spell(Player player, int socket) {
        // The server filters through SlotRules.active, so removed spells are skipped and the
        // spells after them move up a socket.
        List<String> slots = player instanceof ServerPlayer server
                ? SlotRules.active(server, SpellMemoryCapability.of(server)) : ClientSpellState.slots();
        // Sockets are 1-based, so socket 1 reads index 0. A socket past the end of the list gives
        // null. The socket must be at least 1.
        return socket <= slots.size() ? Spells.byId(slots.get(socket - 1)) : null;
    }
}

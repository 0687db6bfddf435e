/*
 * Wraps every change to a player's spell memory. A real change is followed by a memory sync and,
 * for slot changes, a staff socket re-mirror. Channel presses and releases are forwarded to
 * SpellCasting.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.memory.SlotRules;
import com.bk.spellcraft.memory.SpellMemory;
import com.bk.spellcraft.memory.SpellMemoryCapability;
import com.bk.spellcraft.network.MemorySyncPacket;
import com.bk.spellcraft.staff.StaffMirror;

import net.minecraft.server.level.ServerPlayer;

/**
 * The server's entry points into a player's spell memory (learn, forget, memorize) and into
 * casting, by channel: 0 the cast key, 1-5 the quick keys, 101-104 the sockets.
 */
public final class SpellControl {
    private SpellControl() {}

    public static boolean learn(ServerPlayer player, Spell spell) {
        // Learning never touches slots, so only the sync is sent.
        return changed(player, SpellMemoryCapability.of(player).learn(spell.id()), false);
    }

    public static boolean forget(ServerPlayer player, Spell spell) {
        SpellMemory memory = SpellMemoryCapability.of(player);
        // Read before forget, so the staff is re-mirrored only when the forgotten spell was
        // slotted.
        boolean slotted = memory.slots().contains(spell.id());
        return changed(player, memory.forget(spell.id()), slotted);
    }

    /** Memorizes a learned spell into the next slot while the capacity allows. */
    public static boolean slot(ServerPlayer player, Spell spell) {
        SpellMemory memory = SpellMemoryCapability.of(player);
        // The checks short-circuit in order, so memory.slot runs only for a learned spell while
        // fewer spells are active than the capacity. With capacity 3 and 3 active it returns false
        // and sends nothing.
        return changed(player, memory.learned().contains(spell.id())
                && SlotRules.active(player, memory).size() < SlotRules.capacity(player)
                && memory.slot(spell.id()), true);
    }

    public static boolean unslot(ServerPlayer player, Spell spell) {
        return changed(player, SpellMemoryCapability.of(player).unslot(spell.id()), true);
    }

    /**
     * After a memory change, syncs the memory to its owner and, when the slots changed, re-mirrors
     * the held staff's sockets. Returns {@code changed}.
     */
    public static boolean changed(ServerPlayer player, boolean changed, boolean slots) {
        // A false result sends nothing and is passed back unchanged.
        if (changed) {
            MemorySyncPacket.send(player);
            if (slots) StaffMirror.mirror(player);
        }
        return changed;
    }

    public static boolean castSpell(ServerPlayer player, Spell spell, int channel) {
        return SpellCasting.press(player, spell, channel);
    }

    public static void releaseFrom(ServerPlayer player, int channel) {
        SpellCasting.release(player, channel);
    }
}

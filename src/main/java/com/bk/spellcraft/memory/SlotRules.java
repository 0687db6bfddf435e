/*
 * Filters a memory's slots down to spells that are still registered, capped at ten. The result is
 * split into the first four sockets and the scroll entries after them.
 */
package com.bk.spellcraft.memory;

import com.bk.spellcraft.spell.Spells;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Which memorized spells are in play. The first {@link #SOCKETS} active spells are the hand (and
 * mirrored staff) sockets 1-4; the ones after them are the "V" entries that the cast key casts
 * and the scroll cycles through.
 */
public final class SlotRules {
    private static final int SOCKETS = 4;
    /** Memorized spells a player can hold: the four sockets and six cast-key entries. */
    private static final int CAPACITY = 10;

    private SlotRules() {}

    /** The memorized spells that still exist, in slot order, up to the capacity. */
    public static List<String> active(ServerPlayer player, SpellMemory memory) {
        // Filtering happens before the limit, so an unknown id takes none of the ten places. With
        // eleven slots and one removed spell, the other ten all stay active.
        return memory.slots().stream().filter(id -> Spells.byId(id) != null).limit(capacity(player)).toList();
    }

    /** The cast-key entries: every active spell after the sockets. */
    public static List<String> scroll(List<String> active) {
        // Seven active spells give the fifth to seventh as scroll entries, and four or fewer give
        // an empty list. The result is a view of active.
        return active.size() > SOCKETS ? active.subList(SOCKETS, active.size()) : List.of();
    }

    /**
     * The capacity is the same for every player; the player argument is not used.
     */
    public static int capacity(ServerPlayer player) { return CAPACITY; }
}

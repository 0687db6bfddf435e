/*
 * Holds the local player's spell memory, own mana and casting-mode flag in static fields. The
 * accept methods overwrite these fields on each server update, and clear resets them at logout.
 * Lists are stored as immutable copies. The cast-key entries are derived from the slot list
 * through SlotRules.scroll on every call rather than stored.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.memory.SlotRules;

import java.util.Collection;
import java.util.List;

/**
 * The local player's spell memory, own mana and casting-mode flag as the server last sent them.
 * {@link #revision()} changes with every memory update so screens know to rebuild.
 */
public final class ClientSpellState {
    private static List<String> learned = List.of();
    private static List<String> slots = List.of();
    private static List<String> quick = List.of();
    private static int capacity;
    private static int selected;
    private static int revision;
    private static float ownMana;
    private static boolean castingMode;

    private ClientSpellState() {}

    public static Collection<String> learned() { return learned; }

    /** The active memorized spells in slot order. */
    public static List<String> slots() { return slots; }

    /** The five quick binds, "" when unbound. */
    public static List<String> quick() { return quick; }

    public static int capacity() { return capacity; }

    /** The selected cast-key entry, zero-based. */
    public static int selected() { return selected; }

    public static int scrollCount() { return SlotRules.scroll(slots).size(); }

    /** The spell the cast key casts, or null when there are no cast-key entries. */
    public static String selectedId() {
        List<String> scroll = SlotRules.scroll(slots);
        // Assumes selected lies within the scroll list that arrived with the same update; an empty
        // scroll returns null before any indexing.
        return scroll.isEmpty() ? null : scroll.get(selected);
    }

    public static int revision() { return revision; }

    public static float ownMana() { return ownMana; }

    public static boolean castingMode() { return castingMode; }

    public static void acceptMemory(List<String> learned, List<String> slots, int capacity, List<String> quick, int selected) {
        ClientSpellState.learned = List.copyOf(learned);
        ClientSpellState.slots = List.copyOf(slots);
        ClientSpellState.capacity = capacity;
        ClientSpellState.quick = List.copyOf(quick);
        ClientSpellState.selected = selected;
        // Bumped on every update, even one identical to the last, so a screen rebuilds after any
        // memory packet.
        revision++;
    }

    public static void acceptOwnMana(float mana) { ownMana = mana; }

    public static void acceptCastingMode(boolean enabled) { castingMode = enabled; }

    /** Forgets everything on logout. */
    public static void clear() {
        // Goes through acceptMemory so that clearing also bumps the revision and open screens
        // rebuild as empty.
        acceptMemory(List.of(), List.of(), 0, List.of(), 0);
        ownMana = 0.0F;
        castingMode = false;
    }
}

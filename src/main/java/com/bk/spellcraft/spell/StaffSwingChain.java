/*
 * Remembers, per player UUID, the last committed staff swing and its game tick. Callers check
 * canPress, take the swing number from chooseIndex, then commit it with recordSwing; forget drops
 * the player's entry.
 */
package com.bk.spellcraft.spell;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * A player's chain of staff swings: a swing within {@link #WINDOW} ticks of the previous one takes
 * the next of the {@link #SWINGS} swings, and after the last the chain rests {@link #REST} ticks
 * before it takes a new press. Swing {@code i} casts with the clips {@code staff_swing_<i>} and
 * {@code staff_swing_<i>_charge}.
 */
public final class StaffSwingChain {
    private static final int SWINGS = 3;
    private static final int WINDOW = 40;
    private static final int REST = 20;

    /** The last committed swing and its game time. */
    private record Last(int index, long at) {}

    /**
     * Entries stay until forget removes them. A stale entry is harmless, because both checks
     * compare its tick with the current game time.
     */
    private static final Map<UUID, Last> LAST = new HashMap<>();

    private StaffSwingChain() {}

    public static boolean canPress(ServerPlayer player) {
        Last last = LAST.get(player.m_20148_());
        // Only a finished chain is gated. After swing 3 is recorded at tick 100, presses are
        // refused until tick 120; after swing 1 or 2 a press is always allowed.
        return last == null || last.index() < SWINGS || player.m_284548_().m_46467_() - last.at() >= REST;
    }

    /** The swing the next press takes: the following one while the chain is open, else the first. */
    public static int chooseIndex(ServerPlayer player) {
        Last last = LAST.get(player.m_20148_());
        // The window is inclusive. With swing 2 recorded at tick 100, a press up to tick 140 takes
        // swing 3 and a later press takes 1. After swing 3 the result is always 1.
        return last != null && last.index() < SWINGS && player.m_284548_().m_46467_() - last.at() <= WINDOW
                ? last.index() + 1 : 1;
    }

    public static String chargeBase(int index) {
        return swingBase(index) + "_charge";
    }

    public static String swingBase(int index) {
        // For index 2 this is the STAFF_SWING group's clip name followed by "_2".
        return AnimationGroup.STAFF_SWING.clip() + "_" + index;
    }

    public static void recordSwing(ServerPlayer player, int index) {
        LAST.put(player.m_20148_(), new Last(index, player.m_284548_().m_46467_()));
    }

    public static void forget(UUID player) {
        LAST.remove(player);
    }
}

/*
 * Resets a player's pending casting input when an Epic Fight attack goes through. It clears the
 * cast buffer and the staff-swing chain kept under the player's m_20148_.
 */
package com.bk.spellcraft.spell;

import net.minecraft.server.level.ServerPlayer;

/** What an Epic Fight attack that went through does to the player's casting. */
public final class SpellAttackHooks {
    private SpellAttackHooks() {}

    /**
     * The attack is the player's latest input: a cast still waiting in the buffer is dropped, and
     * the staff-swing chain starts over.
     */
    public static void fire(ServerPlayer player) {
        CastBuffer.clear(player);
        StaffSwingChain.forget(player.m_20148_());
    }
}

/*
 * Decides on the client whether an Iron's Spells cast should hold back Epic Fight attacks and
 * skills, using the spell id read through IronProjectionOwnership.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.gameasset.IronMotionScope;

import net.minecraft.world.entity.player.Player;

/**
 * The client's view of an Iron's Spells cast for the action gate: while Iron's synced data says the
 * player casts a spell (other than a weapon art), Epic Fight attacks and skills wait, as the server's
 * {@code IronCastingAnimations.busy} has it. Iron's data is read through {@link IronProjectionOwnership}.
 */
public final class IronCastingInput {
    private IronCastingInput() {}

    public static boolean blocksActions(Player player) {
        String spell = IronProjectionOwnership.ironCast(player);
        // Null when Iron's is absent or not casting, so nothing blocks, and weapon arts never
        // block.
        return spell != null && !IronMotionScope.isWeaponArt(spell);
    }
}

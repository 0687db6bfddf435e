/*
 * Detects planted casts on players through an Epic Fight entity state flag, and sets the vanilla
 * body yaw and the model yaw to one value so the two stay together.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.gameasset.SourceLocomotion;

import net.minecraft.world.entity.player.Player;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Keeps the vanilla body yaw and Epic Fight's model yaw together during planted casts. */
final class PlantedCastFacing {
    private PlantedCastFacing() {
    }

    static boolean active(LivingEntityPatch<?> patch) {
        // Non-player patches are never treated as planted.
        return patch instanceof PlayerPatch
                && patch.getEntityState().getState(SourceLocomotion.PLANTED_CAST);
    }

    static void turn(Player player, PlayerPatch<?> patch, float yaw) {
        player.f_20883_ = yaw;
        patch.setModelYRot(yaw, false);
    }
}

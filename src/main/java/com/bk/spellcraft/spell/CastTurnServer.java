package com.bk.spellcraft.spell;

import com.bk.spellcraft.staff.CastGlow;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Server half of {@link CastTurn}: while a player casts, body and head
 * yaw follow the view yaw.
 */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class CastTurnServer {

    private CastTurnServer() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;

        float yaw = p.m_146908_();
        ServerPlayerPatch ep = EpicFightCapabilities.getServerPlayerPatch(p);
        // Planted facing takes precedence and applies without a cast glow.
        if (PlantedCastFacing.active(ep)) {
            PlantedCastFacing.turn(p, ep, yaw);
        } else {
            // A player who is neither planted nor casting keeps his yaw untouched.
            if (!CastGlow.casting(p)) return;
            // Locked turning keeps the body yaw; only the head follows.
            if (ep == null || !ep.getEntityState().turningLocked()) {
                p.f_20883_ = yaw;
            }
        }
        // Head yaw follows the view in both branches, even when body turning is locked.
        p.f_20885_ = yaw;
    }
}

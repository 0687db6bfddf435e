package com.bk.spellcraft.spell;

import com.bk.spellcraft.client.CastGlowClient;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Client half of cast facing: while a player casts, the model's body yaw
 * follows the player's view yaw, and is handed back to Epic Fight once
 * the cast ends.
 */
@Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT)
public final class CastTurn {

    public static final float FREE_TURN = 0.3F;

    private CastTurn() {}

    /** Players whose model yaw was held last tick, to hand them back. */
    private static final Set<Integer> HELD = new HashSet<>();

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Without a level nothing can be handed back, so the held set is simply forgotten.
        if (mc.f_91073_ == null) { HELD.clear(); return; }

        // Rebuilt each tick and compared with last tick's HELD to find players whose cast ended.
        Set<Integer> held = new HashSet<>();
        for (Player p : mc.f_91073_.m_6907_()) {
            PlayerPatch<?> ep = EpicFightCapabilities.getEntityPatch(p, PlayerPatch.class);
            if (ep == null) continue;
            boolean casting = CastGlowClient.castingOf(p) != 0;
            // Planted facing takes precedence over lit-cast facing, and applies even when turning
            // is locked.
            if (PlantedCastFacing.active(ep)) {
                // Planted casts turn toward the local view yaw, or the
                // head yaw of remote players.
                float yaw = p == mc.f_91074_ ? p.m_146908_() : p.m_6080_();
                PlantedCastFacing.turn(p, ep, yaw);
                held.add(p.m_19879_());
            } else if (casting && !ep.getEntityState().turningLocked()) {
                // Lit casts face the body along the view yaw unless
                // turning is locked.
                ep.setModelYRot(p.m_146908_(), false);
                held.add(p.m_19879_());
            }
        }

        // Release the model yaw of players no longer held this tick.
        for (Integer id : HELD) {
            if (held.contains(id)) continue;
            // A player no longer in the level is not found and is simply forgotten.
            Entity entity = mc.f_91073_.m_6815_(id);
            if (entity instanceof Player p) {
                PlayerPatch<?> ep = EpicFightCapabilities.getEntityPatch(p, PlayerPatch.class);
                // While turning is locked the model yaw is left to whatever locked it.
                if (ep != null && !ep.getEntityState().turningLocked()) ep.disableModelYRot(false);
            }
        }
        HELD.clear();
        HELD.addAll(held);
    }
}

/*
 * Applies two server-side penalties each player tick, taken from the Epic Fight entity state of a
 * server player. While that state reports a mobile cast, a fixed speed modifier is attached to the
 * player's attribute, and it is taken off once the state ends. Walk-only states turn sprinting off
 * again on every tick.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.gameasset.SourceLocomotion;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Server-side movement penalties while casting: slowed movement during a
 * mobile cast and no sprinting in walk-only states.
 */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class CastMovementServer {

    private CastMovementServer() {}

    /**
     * A fixed id lets later ticks test for and remove this one modifier without keeping a
     * reference per player.
     */
    private static final UUID SPEED_ID = UUID.fromString("af4d37e1-122b-4074-9469-5428e4ffbd23");
    /**
     * MULTIPLY_TOTAL scales the final value by 1 + amount, so a base of 0.1 becomes 0.1 × 0.65 =
     * 0.065 while casting.
     */
    private static final AttributeModifier SPEED = new AttributeModifier(SPEED_ID,
            "spellcraft.mobile_cast", -0.35, AttributeModifier.Operation.MULTIPLY_TOTAL);

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the START phase of server-side players is handled, so client player ticks never
        // touch attributes.
        if (event.phase != TickEvent.Phase.START
                || !(event.player instanceof ServerPlayer player)) return;

        ServerPlayerPatch patch = EpicFightCapabilities.getServerPlayerPatch(player);
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        // A missing patch counts as not mobile, so any modifier still attached is taken off.
        boolean mobile = patch != null && patch.getEntityState().getState(SourceLocomotion.MOBILE_CAST);
        if (speed != null) {
            // Each branch checks for SPEED_ID first, so a tick whose state matches the previous
            // one adds or removes nothing.
            if (mobile && speed.m_22111_(SPEED_ID) == null) speed.m_22118_(SPEED);
            else if (!mobile && speed.m_22111_(SPEED_ID) != null) speed.m_22120_(SPEED_ID);
        }

        // Walk-only states stop sprinting every tick.
        if (patch != null && patch.getEntityState().getState(SourceLocomotion.WALK_ONLY)) {
            player.m_6858_(false);
        }
    }
}

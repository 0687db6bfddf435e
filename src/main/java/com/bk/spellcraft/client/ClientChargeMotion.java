/*
 * Applies a received charge-motion packet only when the entity under the packet's id is a
 * LivingEntity whose m_20148_ equals the packet's actor, so an id now held by another entity is
 * ignored.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.network.ChargeMotionPacket;
import com.bk.spellcraft.spell.ChargeMotion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;

public final class ClientChargeMotion {
    private ClientChargeMotion() {
    }

    public static void accept(ChargeMotionPacket message) {
        ClientLevel world = Minecraft.m_91087_().f_91073_;
        if (world != null && world.m_6815_(message.entityId()) instanceof LivingEntity actor
                && actor.m_20148_().equals(message.actor())) {
            ChargeMotion.accept(actor, message.clip(), message.deadline());
        }
    }
}

/*
 * Sends the current mana of a player's own pool to that player's client for the HUD bar. On
 * receipt it is passed to ClientSpellState.acceptOwnMana on the client thread, and only on the
 * client distribution.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.client.ClientSpellState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Sends the own pool's mana to its owner's client for the HUD bar. */
public record OwnManaSyncPacket(float mana) {
    /** Nothing is sent while the player has no connection. */
    public static void send(ServerPlayer player, float mana) {
        // Skips the send when the player has no connection.
        if (player.f_8906_ != null) {
            SpellNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OwnManaSyncPacket(mana));
        }
    }

    public static void encode(OwnManaSyncPacket message, FriendlyByteBuf buffer) {
        // The mana is a single float, written and read with its full value.
        buffer.writeFloat(message.mana());
    }

    public static OwnManaSyncPacket decode(FriendlyByteBuf buffer) {
        return new OwnManaSyncPacket(buffer.readFloat());
    }

    public static void handle(OwnManaSyncPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientSpellState.acceptOwnMana(message.mana())));
        context.setPacketHandled(true);
    }
}

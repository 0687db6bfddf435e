/*
 * Pushes the server's casting-mode flag to a single player's client as one boolean, and on arrival
 * hands it to ClientSpellState.acceptCastingMode on the client's main thread.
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

/**
 * Tells the owning client whether casting mode is enabled on the server.
 *
 * Nothing is sent while the player has no connection.
 */
public record CastingModeSyncPacket(boolean enabled) {
    public static void send(ServerPlayer player, boolean enabled) {
        // The send is skipped while f_8906_ is null, and nothing is queued to retry, so a flag set
        // in that window reaches the client only through a later send.
        if (player.f_8906_ != null) {
            SpellNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new CastingModeSyncPacket(enabled));
        }
    }

    public static void encode(CastingModeSyncPacket message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.enabled());
    }

    public static CastingModeSyncPacket decode(FriendlyByteBuf buffer) {
        return new CastingModeSyncPacket(buffer.readBoolean());
    }

    public static void handle(CastingModeSyncPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // DistExecutor runs the inner call only on the client dist, so a server that receives this
        // never touches ClientSpellState.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientSpellState.acceptCastingMode(message.enabled())));
        context.setPacketHandled(true);
    }
}

/*
 * Sends the casting-mode key press from client to server, where CastingMode.toggle flips manual
 * casting for the sender. The packet has no payload.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.spell.CastingMode;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: the casting-mode key was pressed; the server toggles manual casting and syncs it back. */
public record CastingModePacket() {
    public static void send() {
        SpellNetwork.CHANNEL.sendToServer(new CastingModePacket());
    }

    /**
     * Writes nothing, and decode reads nothing, so the message itself is the whole signal.
     */
    public static void encode(CastingModePacket message, FriendlyByteBuf buffer) {
    }

    public static CastingModePacket decode(FriendlyByteBuf buffer) {
        return new CastingModePacket();
    }

    public static void handle(CastingModePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            // Runs on the server thread, and only when the packet has a sender.
            if (player != null) CastingMode.toggle(player);
        });
        context.setPacketHandled(true);
    }
}

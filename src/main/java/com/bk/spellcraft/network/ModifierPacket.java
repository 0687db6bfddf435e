/*
 * Passes the socket-modifier key's state, down or up, from client to server. There it is stored
 * for the sender by SocketModifier.set.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.staff.SocketModifier;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: the socket-modifier key went down or up. */
public record ModifierPacket(boolean down) {
    public static void send(boolean down) {
        SpellNetwork.CHANNEL.sendToServer(new ModifierPacket(down));
    }

    public static void encode(ModifierPacket p, FriendlyByteBuf buf) {
        // One boolean is the whole payload.
        buf.writeBoolean(p.down());
    }

    public static ModifierPacket decode(FriendlyByteBuf buf) {
        return new ModifierPacket(buf.readBoolean());
    }

    public static void handle(ModifierPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            // Here the sender is read inside the queued work on the server thread, and a missing
            // sender skips the update.
            ServerPlayer player = c.getSender();
            if (player != null) SocketModifier.set(player, p.down());
        });
        c.setPacketHandled(true);
    }
}

/*
 * Carries a staff socket key press or release to the server, where handle passes the socket number
 * and direction straight to StaffCasting.input on the server thread.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.staff.StaffCasting;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: a socket key (1 to 4) was pressed or released. */
public record SocketCastPacket(int socket, boolean pressed) {
    public static void send(int socket, boolean pressed) {
        SpellNetwork.CHANNEL.sendToServer(new SocketCastPacket(socket, pressed));
    }

    public static void encode(SocketCastPacket p, FriendlyByteBuf buf) {
        // One byte carries the socket, so values 1 to 4 come back unchanged through the signed
        // readByte.
        buf.writeByte(p.socket());
        buf.writeBoolean(p.pressed());
    }

    public static SocketCastPacket decode(FriendlyByteBuf buf) {
        return new SocketCastPacket(buf.readByte(), buf.readBoolean());
    }

    public static void handle(SocketCastPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            // Unlike the quick-key packets, this one reads the sender inside the queued work; a
            // missing sender drops the input.
            ServerPlayer player = c.getSender();
            if (player == null) return;
            StaffCasting.input(player, p.socket(), p.pressed());
        });
        c.setPacketHandled(true);
    }
}

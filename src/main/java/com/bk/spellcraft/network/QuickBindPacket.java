/*
 * Carries a quick-key binding from client to server. send posts the record on
 * SpellNetwork.CHANNEL, and encode and decode write and read the index, then the id, in that fixed
 * order. handle applies the binding to the sender's spell memory on the server thread and syncs
 * the memory back.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.memory.SpellMemoryCapability;
import com.bk.spellcraft.spell.SpellControl;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: binds quick key {@code index} (0-4) to a memorized spell, or unbinds it with "". */
public record QuickBindPacket(int index, String spellId) {
    public static void send(int index, String spellId) {
        SpellNetwork.CHANNEL.sendToServer(new QuickBindPacket(index, spellId));
    }

    public static void encode(QuickBindPacket message, FriendlyByteBuf buffer) {
        // The index travels as one byte and readByte sign-extends it, so it must fit in -128..127:
        // 200 would arrive as -56.
        buffer.writeByte(message.index());
        buffer.m_130070_(message.spellId());
    }

    public static QuickBindPacket decode(FriendlyByteBuf buffer) {
        return new QuickBindPacket(buffer.readByte(), buffer.m_130277_());
    }

    public static void handle(QuickBindPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) return;
            // slots is false because a binding changes no memorized slot, so only the memory sync
            // is sent and the staff is never re-mirrored.
            SpellControl.changed(player, SpellMemoryCapability.of(player).bind(message.index(), message.spellId()), false);
        });
        context.setPacketHandled(true);
    }
}

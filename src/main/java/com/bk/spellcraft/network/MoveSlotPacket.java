/*
 * Asks the server to move one memorized spell by a signed step in the slot order. The move is done
 * on the player's memory, and its result is passed to SpellControl.changed with true.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.memory.SpellMemoryCapability;
import com.bk.spellcraft.spell.SpellControl;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: moves a memorized spell up (-1) or down (+1) in the slot order. */
public record MoveSlotPacket(String spellId, int delta) {
    public static void send(String spellId, int delta) {
        SpellNetwork.CHANNEL.sendToServer(new MoveSlotPacket(spellId, delta));
    }

    public static void encode(MoveSlotPacket message, FriendlyByteBuf buffer) {
        buffer.m_130070_(message.spellId());
        // The spell id is written as a string and the step as one signed byte, in the same order
        // that decode reads them.
        buffer.writeByte(message.delta());
    }

    public static MoveSlotPacket decode(FriendlyByteBuf buffer) {
        return new MoveSlotPacket(buffer.m_130277_(), buffer.readByte());
    }

    public static void handle(MoveSlotPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) return;
            // Runs on the server thread; a missing sender does nothing.
            SpellControl.changed(player, SpellMemoryCapability.of(player).move(message.spellId(), message.delta()), true);
        });
        context.setPacketHandled(true);
    }
}

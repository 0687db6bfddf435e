/*
 * Moves the cast-key selection on the server by a signed step sent from the client. The new index
 * wraps within the current cast-key entries. The result is passed to SpellControl.changed with
 * false, whereas MoveSlotPacket passes true.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.memory.SlotRules;
import com.bk.spellcraft.memory.SpellMemory;
import com.bk.spellcraft.memory.SpellMemoryCapability;
import com.bk.spellcraft.spell.SpellControl;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: moves the cast-key selection by {@code delta} entries, wrapping around. */
public record CyclePacket(int delta) {
    public static void send(int delta) {
        SpellNetwork.CHANNEL.sendToServer(new CyclePacket(delta));
    }

    public static void encode(CyclePacket message, FriendlyByteBuf buffer) {
        // The step travels as one signed byte, so only steps from -128 to 127 arrive unchanged.
        buffer.writeByte(message.delta());
    }

    public static CyclePacket decode(FriendlyByteBuf buffer) {
        return new CyclePacket(buffer.readByte());
    }

    public static void handle(CyclePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) return;
            SpellMemory memory = SpellMemoryCapability.of(player);
            int entries = SlotRules.scroll(SlotRules.active(player, memory)).size();
            // One entry or none leaves nothing to cycle.
            if (entries > 1) {
                // floorMod wraps both ways. With 3 entries, selected 2 plus 1 gives 0, and
                // selected 0 minus 1 gives 2.
                SpellControl.changed(player, memory.select(Math.floorMod(memory.selected() + message.delta(), entries)), false);
            }
        });
        context.setPacketHandled(true);
    }
}

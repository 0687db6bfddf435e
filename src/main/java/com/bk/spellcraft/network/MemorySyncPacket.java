/*
 * Sends a player's whole spell memory to that player's own client. The learned spells are copied,
 * the active slots and capacity come from SlotRules, the quick binds come from the memory, and the
 * selection is wrapped into range. On the client the five values are handed to
 * ClientSpellState.acceptMemory on the client thread.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.client.ClientSpellState;
import com.bk.spellcraft.memory.SlotRules;
import com.bk.spellcraft.memory.SpellMemory;
import com.bk.spellcraft.memory.SpellMemoryCapability;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Sends a player's spell memory to its own client: learned, active slots, capacity, quick binds, selection. */
public record MemorySyncPacket(List<String> learned, List<String> slots, int capacity, List<String> quick, int selected) {
    /** Nothing is sent while the player has no connection. */
    public static void send(ServerPlayer player) {
        // Skips the send when the player has no connection.
        if (player.f_8906_ == null) return;
        SpellMemory memory = SpellMemoryCapability.of(player);
        // Computed once and used both as the sent slot list and to count the entries for wrapping,
        // so the two always agree.
        List<String> slots = SlotRules.active(player, memory);
        int entries = SlotRules.scroll(slots).size();
        // The selection goes out wrapped into the cast-key entries, 0 when there are none.
        SpellNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new MemorySyncPacket(
                List.copyOf(memory.learned()), slots, SlotRules.capacity(player), memory.quick(),
                entries == 0 ? 0 : Math.floorMod(memory.selected(), entries)));
    }

    public static void encode(MemorySyncPacket message, FriendlyByteBuf buffer) {
        // The fields go out in declaration order: three string lists and two integers. decode must
        // read them back in exactly this order.
        buffer.m_236828_(message.learned(), FriendlyByteBuf::m_130070_);
        buffer.m_236828_(message.slots(), FriendlyByteBuf::m_130070_);
        buffer.m_130130_(message.capacity());
        buffer.m_236828_(message.quick(), FriendlyByteBuf::m_130070_);
        buffer.m_130130_(message.selected());
    }

    public static MemorySyncPacket decode(FriendlyByteBuf buffer) {
        return new MemorySyncPacket(buffer.m_236845_(FriendlyByteBuf::m_130277_), buffer.m_236845_(FriendlyByteBuf::m_130277_),
                buffer.m_130242_(), buffer.m_236845_(FriendlyByteBuf::m_130277_), buffer.m_130242_());
    }

    public static void handle(MemorySyncPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Runs only on the client distribution and on the client thread, so ClientSpellState is
        // never loaded on a server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSpellState.acceptMemory(
                message.learned(), message.slots(), message.capacity(), message.quick(), message.selected())));
        context.setPacketHandled(true);
    }
}

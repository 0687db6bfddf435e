/*
 * Carries the cast key's state from client to server as a single boolean. On the server thread, a
 * release ends whatever channel 0 is casting. A press resolves the selected cast-key entry from
 * the player's active slots, using the same wrapping that MemorySyncPacket reports, and casts it
 * on channel 0.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.memory.SlotRules;
import com.bk.spellcraft.memory.SpellMemory;
import com.bk.spellcraft.memory.SpellMemoryCapability;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.SpellControl;
import com.bk.spellcraft.spell.Spells;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: the cast key went down or up; it casts the selected spell on channel 0. */
public record CastPacket(boolean pressed) {
    public static void send(boolean pressed) {
        SpellNetwork.CHANNEL.sendToServer(new CastPacket(pressed));
    }

    public static void encode(CastPacket message, FriendlyByteBuf buffer) {
        // One boolean is the whole payload, and decode reads it back in the same order.
        buffer.writeBoolean(message.pressed());
    }

    public static CastPacket decode(FriendlyByteBuf buffer) {
        return new CastPacket(buffer.readBoolean());
    }

    public static void handle(CastPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The sender is taken on the network thread. The work queued below runs on the server
        // thread and checks it for null there.
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) return;
            if (!message.pressed()) {
                // A release needs no slot lookup; it only ends channel 0.
                SpellControl.releaseFrom(player, 0);
                return;
            }
            // The selection indexes the cast-key entries, wrapped as the memory sync shows it.
            SpellMemory memory = SpellMemoryCapability.of(player);
            List<String> scroll = SlotRules.scroll(SlotRules.active(player, memory));
            // floorMod keeps the index in range even for stored values outside it. With 3 entries,
            // selected 5 picks index 2 and selected -1 also picks 2. An empty scroll or an unknown
            // id casts nothing.
            Spell spell = scroll.isEmpty() ? null : Spells.byId(scroll.get(Math.floorMod(memory.selected(), scroll.size())));
            if (spell != null) SpellControl.castSpell(player, spell, 0);
        });
        // Marked handled at once; the real work runs later on the server thread.
        context.setPacketHandled(true);
    }
}

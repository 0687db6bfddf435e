/*
 * Carries a quick-key press or release to the server. There handle maps key slot to cast channel
 * slot + 1, then either starts the bound spell through SpellControl.castSpell or ends that
 * channel's hold through SpellControl.releaseFrom, all on the server thread.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.memory.SpellMemory;
import com.bk.spellcraft.memory.SpellMemoryCapability;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.SpellControl;
import com.bk.spellcraft.spell.Spells;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: quick key {@code slot} (0-4) went down or up; it casts the bound spell on channel slot + 1. */
public record QuickCastPacket(int slot, boolean pressed) {
    public static void send(int slot, boolean pressed) {
        SpellNetwork.CHANNEL.sendToServer(new QuickCastPacket(slot, pressed));
    }

    public static void encode(QuickCastPacket message, FriendlyByteBuf buffer) {
        buffer.writeByte(message.slot());
        buffer.writeBoolean(message.pressed());
    }

    public static QuickCastPacket decode(FriendlyByteBuf buffer) {
        return new QuickCastPacket(buffer.readByte(), buffer.readBoolean());
    }

    public static void handle(QuickCastPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            // The bound check keeps quick().get in range and drops a missing sender; a rejected
            // packet runs nothing but is still marked handled below.
            if (player == null || message.slot() < 0 || message.slot() >= SpellMemory.QUICK) return;
            // Slot 0 becomes channel 1 and so on, which are the quick-key channels SpellControl
            // lists; channel 0 stays the cast key.
            int channel = message.slot() + 1;
            if (!message.pressed()) {
                // A release is applied without reading the binding, so a key unbound while it was
                // held still reaches its channel.
                SpellControl.releaseFrom(player, channel);
                return;
            }
            // An unbound key holds "", which names no spell.
            Spell spell = Spells.byId(SpellMemoryCapability.of(player).quick().get(message.slot()));
            if (spell != null) SpellControl.castSpell(player, spell, channel);
        });
        context.setPacketHandled(true);
    }
}

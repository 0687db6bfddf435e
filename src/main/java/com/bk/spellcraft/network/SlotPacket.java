/*
 * Carries a memorize or unslot request to the server. handle resolves the id through Spells.byId
 * on the server thread and hands the spell to SpellControl.slot or SpellControl.unslot, which
 * apply the slot rules, sync the memory and re-mirror the held staff.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.SpellControl;
import com.bk.spellcraft.spell.Spells;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: memorizes a learned spell into the next slot, or takes it out of its slot. */
public record SlotPacket(boolean memorize, String spellId) {
    public static void send(boolean memorize, String spellId) {
        SpellNetwork.CHANNEL.sendToServer(new SlotPacket(memorize, spellId));
    }

    public static void encode(SlotPacket message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.memorize());
        buffer.m_130070_(message.spellId());
    }

    public static SlotPacket decode(FriendlyByteBuf buffer) {
        return new SlotPacket(buffer.readBoolean(), buffer.m_130277_());
    }

    public static void handle(SlotPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            Spell spell = Spells.byId(message.spellId());
            // An unknown id or a missing sender ends the work before memory is touched.
            if (player == null || spell == null) return;
            // The learned and capacity checks live in SpellControl.slot, so a request for an
            // unlearned spell changes nothing and sends no sync.
            if (message.memorize()) SpellControl.slot(player, spell); else SpellControl.unslot(player, spell);
        });
        context.setPacketHandled(true);
    }
}

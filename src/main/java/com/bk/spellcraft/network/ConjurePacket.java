/*
 * Tells the player and every client tracking it which form is conjured on an entity and which
 * blade phase it is in. On receipt, ConjureClient applies the state, and only on the client
 * distribution.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.client.ConjureClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Tells the player and its trackers an entity's conjured form (0 = none) and blade phase. */
public record ConjurePacket(int entityId, int form, int phase) {
    public static void send(ServerPlayer player, int form, int phase) {
        // Goes to everyone tracking the player and to the player itself, so all nearby clients
        // draw the same form.
        SpellNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ConjurePacket(player.m_19879_(), form, phase));
    }

    public static void encode(ConjurePacket p, FriendlyByteBuf buf) {
        // Entity id first, then form and phase as one byte each. Decode reads them in this order,
        // so only form and phase values that fit in a signed byte arrive unchanged.
        buf.m_130130_(p.entityId());
        buf.writeByte(p.form());
        buf.writeByte(p.phase());
    }

    public static ConjurePacket decode(FriendlyByteBuf buf) {
        return new ConjurePacket(buf.m_130242_(), buf.readByte(), buf.readByte());
    }

    public static void handle(ConjurePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The client-only call is wrapped in DistExecutor, so the ConjureClient class is only
        // loaded on the client.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ConjureClient.accept(p.entityId(), p.form(), p.phase())));
        c.setPacketHandled(true);
    }
}

/*
 * Both senders build the same record from the actor's m_19879_ and m_20148_, and only the audience
 * differs. Decoding yields a full record, which handle passes unchanged to ClientChargeMotion on
 * the client's main thread.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.client.ClientChargeMotion;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Relays an entity's charge/release clip and its deadline to clients, either to everyone
 * tracking the actor (and the actor itself) or to a single observer.
 */
public record ChargeMotionPacket(int entityId, UUID actor, String clip, long deadline) {
    public static void send(ServerPlayer actor, String clip, long deadline) {
        SpellNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> actor),
            new ChargeMotionPacket(actor.m_19879_(), actor.m_20148_(), clip, deadline));
    }

    /**
     * The actor need not be a player or the observer. This lets any living entity's clip reach one
     * client without reaching the actor's other trackers.
     */
    public static void sendTo(ServerPlayer observer, LivingEntity actor, String clip, long deadline) {
        SpellNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> observer),
                new ChargeMotionPacket(actor.m_19879_(), actor.m_20148_(), clip, deadline));
    }

    public static void encode(ChargeMotionPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId());
        buffer.m_130077_(message.actor());
        // The clip length limit of 256 is repeated in decode, and the two must stay equal.
        buffer.m_130072_(message.clip(), 256);
        buffer.writeLong(message.deadline());
    }

    public static ChargeMotionPacket decode(FriendlyByteBuf buffer) {
        // The reads mirror encode's order: id, UUID, clip, deadline. Java evaluates the arguments
        // left to right, which keeps them aligned.
        return new ChargeMotionPacket(buffer.m_130242_(), buffer.m_130259_(), buffer.m_130136_(256), buffer.readLong());
    }

    public static void handle(ChargeMotionPacket message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientChargeMotion.accept(message)));
        context.setPacketHandled(true);
    }
}

/*
 * Tells clients to play a school's charge sound for an entity. send and sendNpc differ only in the
 * caster type and reach the caster and its trackers. handle passes the id, school and capped tick
 * count to SpellChargeAudio on the client's main thread.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.client.SpellChargeAudio;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Plays a school's charge sound for an entity on the clients tracking it; ticks are capped at 20. */
public record ChargeSoundPacket(int entityId, String school, int ticks) {
    public static void send(ServerPlayer player, String school, int ticks) {
        SpellNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ChargeSoundPacket(player.m_19879_(), school, ticks));
    }

    public static void sendNpc(LivingEntity caster, String school, int ticks) {
        SpellNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> caster),
                new ChargeSoundPacket(caster.m_19879_(), school, ticks));
    }

    public static void encode(ChargeSoundPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId());
        buffer.m_130072_(message.school(), 16);
        // Only the low eight bits of ticks are written, so values above 255 wrap before decode
        // caps them.
        buffer.writeByte(message.ticks());
    }

    public static ChargeSoundPacket decode(FriendlyByteBuf buffer) {
        // readUnsignedByte yields 0..255 and the min caps it at 20: 7 stays 7, 25 becomes 20, and
        // a sent 260 wraps to 4 and stays 4. The school limit of 16 matches encode's.
        return new ChargeSoundPacket(buffer.m_130242_(), buffer.m_130136_(16), Math.min(20, buffer.readUnsignedByte()));
    }

    public static void handle(ChargeSoundPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SpellChargeAudio.accept(message.entityId(), message.school(), message.ticks())));
        context.setPacketHandled(true);
    }
}

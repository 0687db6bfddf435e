/*
 * Relays a casting entity's glow from server to clients. Both senders address the caster and
 * everyone tracking it, encode and decode share one fixed field order, and handle runs
 * CastGlowClient.show on the client's main thread.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.client.CastGlowClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Relays a cast glow to the caster and to every client tracking it.
 */
public final class CastGlowPacket {
    private final int entityId;
    private final int school;
    private final int ticks;
    private final int heat;

    public CastGlowPacket(int entityId, int school, int ticks, int heat) {
        this.entityId = entityId;
        this.school = school;
        this.ticks = ticks;
        this.heat = heat;
    }

    public static void send(ServerPlayer player, int school, int ticks, int heat) {
        SpellNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new CastGlowPacket(player.m_19879_(), school, ticks, heat));
    }

    /**
     * Same as {@link #send}, for casters that are not players.
     */
    public static void sendNpc(LivingEntity caster, int school, int ticks, int heat) {
        SpellNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> caster),
                new CastGlowPacket(caster.m_19879_(), school, ticks, heat));
    }

    /**
     * School and heat go out as single bytes and ticks as a short, so they round-trip only within
     * -128..127 and -32768..32767; a school of 200 reads back as -56.
     */
    public static void encode(CastGlowPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.entityId);
        buf.writeByte(p.school);
        buf.writeShort(p.ticks);
        buf.writeByte(p.heat);
    }

    public static CastGlowPacket decode(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so the reads follow the same order as the
        // writes in encode.
        return new CastGlowPacket(buf.m_130242_(), buf.readByte(), buf.readShort(), buf.readByte());
    }

    public static void handle(CastGlowPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The nested supplier keeps CastGlowClient out of reach unless this runs on the client
        // dist, and enqueueWork defers the call to the main thread instead of running it on the
        // network thread.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> CastGlowClient.show(p.entityId, p.school, p.ticks, p.heat)));
        c.setPacketHandled(true);
    }
}

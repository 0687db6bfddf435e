/*
 * Builds the mod's single SimpleChannel and registers each packet class on it with its encoder,
 * decoder and handler. Both sides must call register with the same list in the same order, because
 * message ids come from that order alone. The packet classes shown here all send through CHANNEL.
 */
package com.bk.spellcraft.network;

import com.bk.spellcraft.vfx.flight.FlightPacket;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** Owns channel identity, protocol versioning, packet ids and stable directions. */
public final class SpellNetwork {
    /**
     * The client and server acceptance tests both require this exact string, so a peer carrying a
     * different value is refused.
     */
    private static final String PROTOCOL = "4";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("bks_spellcraft", "main"),
            () -> PROTOCOL, version -> PROTOCOL.equals(version), version -> PROTOCOL.equals(version));

    private SpellNetwork() {}

    public static void register() {
        // Ids are handed out in call order, starting at 0 and ending at 16 for ChargeSoundPacket.
        // Inserting, removing or reordering a line shifts every later id, while appending keeps
        // the earlier ids unchanged; both sides must run identical registration.
        int id = 0;
        // These thirteen registrations, ids 0 to 12, give no direction, so the channel does not
        // limit which side may send them.
        CHANNEL.registerMessage(id++, CastPacket.class, CastPacket::encode, CastPacket::decode, CastPacket::handle);
        CHANNEL.registerMessage(id++, CyclePacket.class, CyclePacket::encode, CyclePacket::decode, CyclePacket::handle);
        CHANNEL.registerMessage(id++, MemorySyncPacket.class, MemorySyncPacket::encode, MemorySyncPacket::decode, MemorySyncPacket::handle);
        CHANNEL.registerMessage(id++, OwnManaSyncPacket.class, OwnManaSyncPacket::encode, OwnManaSyncPacket::decode, OwnManaSyncPacket::handle);
        CHANNEL.registerMessage(id++, SlotPacket.class, SlotPacket::encode, SlotPacket::decode, SlotPacket::handle);
        CHANNEL.registerMessage(id++, MoveSlotPacket.class, MoveSlotPacket::encode, MoveSlotPacket::decode, MoveSlotPacket::handle);
        CHANNEL.registerMessage(id++, ModifierPacket.class, ModifierPacket::encode, ModifierPacket::decode, ModifierPacket::handle);
        CHANNEL.registerMessage(id++, QuickCastPacket.class, QuickCastPacket::encode, QuickCastPacket::decode, QuickCastPacket::handle);
        CHANNEL.registerMessage(id++, QuickBindPacket.class, QuickBindPacket::encode, QuickBindPacket::decode, QuickBindPacket::handle);
        CHANNEL.registerMessage(id++, SocketCastPacket.class, SocketCastPacket::encode, SocketCastPacket::decode, SocketCastPacket::handle);
        CHANNEL.registerMessage(id++, ConjurePacket.class, ConjurePacket::encode, ConjurePacket::decode, ConjurePacket::handle);
        CHANNEL.registerMessage(id++, CastGlowPacket.class, CastGlowPacket::encode, CastGlowPacket::decode, CastGlowPacket::handle);
        CHANNEL.registerMessage(id++, FlightPacket.class, FlightPacket::encode, FlightPacket::decode, FlightPacket::handle);
        // From here on each packet is pinned to one direction: CastingModePacket goes only from
        // client to server, and the last three go only from server to client.
        CHANNEL.registerMessage(id++, CastingModePacket.class, CastingModePacket::encode, CastingModePacket::decode, CastingModePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, CastingModeSyncPacket.class, CastingModeSyncPacket::encode,
                CastingModeSyncPacket::decode, CastingModeSyncPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, ChargeMotionPacket.class, ChargeMotionPacket::encode,
                ChargeMotionPacket::decode, ChargeMotionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, ChargeSoundPacket.class, ChargeSoundPacket::encode,
                ChargeSoundPacket::decode, ChargeSoundPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}

/*
 * Round-trips every registered packet through its static encode and decode, found by reflection. A
 * decode must consume exactly the bytes written. Record packets must come back equal; the others
 * must encode back to the same bytes. The last checks pin how narrow fields cut values that do not
 * fit.
 */
package com.bk.spellcraft.network;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.vfx.flight.*;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PacketCodecTest {
    private static byte[] bytes(Object p) throws Exception {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        // encode is static and takes the packet and the buffer, so it is looked up with the
        // packet's own class as the first parameter.
        p.getClass().getMethod("encode", p.getClass(), FriendlyByteBuf.class).invoke(null, p, buf);
        return buf.toByteArray();
    }

    private static Object roundTrip(Object p) throws Exception {
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes(p));
        Object q = p.getClass().getMethod("decode", FriendlyByteBuf.class).invoke(null, buf);
        // Bytes left unread would mean decode reads fewer fields than encode writes; the class
        // name labels the failure.
        assertEquals(0, buf.readableBytes(), p.getClass().getSimpleName());
        return q;
    }

    @Test
    void everyRegisteredPacketRoundTrips() throws Exception {
        FlightSpec spec = new FlightSpec(School.BLOOD, FlightSpec.Tier.LARGE, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
                FlightSpec.Figure.BLADE, 14, 15, 16, true, false, 17);
        List<Object> packets = List.of(new CastPacket(true), new CyclePacket(-1),
                new MemorySyncPacket(List.of("blood_bolt", "heal"), List.of("heal"), 3, List.of("", "heal"), 1),
                new OwnManaSyncPacket(42.5f), new SlotPacket(true, "heal"), new MoveSlotPacket("heal", -1),
                new ModifierPacket(true), new QuickCastPacket(4, true), new QuickBindPacket(2, "blood_bolt"),
                new SocketCastPacket(3, false), new ConjurePacket(300, 2, 5), new CastGlowPacket(300, 3, 1000, -7),
                new FlightPacket(FlightPacket.Kind.SURGE, 9, spec, new Vec3(1, 2, 3), new Vec3(-4, 5, 6),
                        new Vec3(7, 8, -9), 10, 11, 12, 1.5f, true),
                new FlightPacket(FlightPacket.Kind.BEAM_END, 9, null, Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_, 0, 0, 0, 0, false),
                new CastingModePacket(), new CastingModeSyncPacket(true),
                new ChargeMotionPacket(7, UUID.randomUUID(), "biped/spellcast/throw_charge_right", 1234567890123L),
                new ChargeSoundPacket(7, "blood", 15));
        for (Object p : packets) {
            Object q = roundTrip(p);
            // Non-record packets have no field equality, so they are compared by encoding both
            // copies.
            if (p instanceof Record) assertEquals(p, q);
            else assertArrayEquals(bytes(p), bytes(q), p.getClass().getSimpleName());
        }
        // Narrow fields: a heat of 200 arrives as -56; charge-sound ticks keep their low byte, capped at 20.
        assertArrayEquals(bytes(new CastGlowPacket(1, 2, 3, -56)), bytes(roundTrip(new CastGlowPacket(1, 2, 3, 200))));
        // 300 keeps its low byte, 44, and -1 keeps 255; both are then capped to 20.
        assertEquals(20, ((ChargeSoundPacket) roundTrip(new ChargeSoundPacket(1, "fire", 300))).ticks());
        assertEquals(20, ((ChargeSoundPacket) roundTrip(new ChargeSoundPacket(1, "fire", -1))).ticks());
    }
}

/*
 * Carries every spell visual from server to client in one record with a shared field layout.
 * Static senders fill the fields a kind needs and pick recipients: players near a point, or those
 * tracking the caster. Encode and decode must keep exactly the same field order, including every
 * spec field. On the client, handle queues play, which sends each kind to Flight or
 * ExplosionVisual.
 */
package com.bk.spellcraft.vfx.flight;

import com.bk.spellcraft.client.HealCastVisual;
import com.bk.spellcraft.network.SpellNetwork;
import com.bk.spellcraft.vfx.effect.ExplosionSize;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-to-client spell visuals. Each send reaches the players near its position (or tracking
 * its caster), and the client plays it through {@link Flight} and {@link ExplosionVisual}.
 *
 * <p>One layout serves every kind: a caster id, an optional spec, three points, three ints, a
 * float and a flag, each kind reading the ones it sets.
 */
public record FlightPacket(Kind kind, int entityId, FlightSpec spec, Vec3 a, Vec3 b, Vec3 c, int n0, int n1, int n2,
        float f, boolean flag) {
    /**
     * Kinds are sent by enum value, so both sides must share this set and order of constants.
     */
    public enum Kind { BEAM, BEAM_END, LANDING, LANDING_RINGS, HAND, LAUNCH, EXPLOSION, SURGE }

    /** Positional visuals reach players within this many blocks (the surge render distance). */
    private static final double RANGE = 128.0;
    /**
     * The fixed number of shock rings that every ringed landing sends in n0.
     */
    private static final int RINGS = 3;

    /** One tick of a caster's beam from {@code eye} to {@code end}, {@code width} wide. */
    public static void beam(ServerLevel level, int entityId, FlightSpec spec, Vec3 eye, Vec3 end, float width) {
        // Beams go to the caster and its trackers rather than by distance, so whoever sees the
        // caster sees its beam.
        tracking(level, entityId, eye, new FlightPacket(Kind.BEAM, entityId, spec, eye, end, Vec3.f_82478_, 0, 0, 0,
                width, false));
    }

    /** The caster's beam stopped; {@code at} is where it fades. */
    public static void beamEnd(ServerLevel level, int entityId, Vec3 at) {
        // The end of a beam needs no spec. It sends null, which encode marks with a false presence
        // flag.
        tracking(level, entityId, at, new FlightPacket(Kind.BEAM_END, entityId, null, at, Vec3.f_82478_, Vec3.f_82478_,
                0, 0, 0, 0.0F, false));
    }

    /** A body landing at {@code at} while travelling along {@code dir}; {@code soft} for one coming home. */
    public static void landing(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, boolean soft) {
        near(level, at, new FlightPacket(Kind.LANDING, -1, spec, at, dir, Vec3.f_82478_, 0, 0, 0, 0.0F, soft));
    }

    /** A landing whose shock rings spread over {@code seconds}. */
    public static void landingWithRings(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, float seconds) {
        near(level, at, new FlightPacket(Kind.LANDING_RINGS, -1, spec, at, dir, Vec3.f_82478_, RINGS, 0, 0, seconds,
                false));
    }

    /** A spray of {@code count} light motes from {@code at} along {@code dir} (spread over a surface right ahead). */
    public static void hand(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, int count) {
        near(level, at, new FlightPacket(Kind.HAND, -1, spec, at, dir, Vec3.f_82478_, count, 0, 0, 0.0F, false));
    }

    /** A body leaving {@code at} along {@code dir}. */
    public static void launch(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir) {
        near(level, at, new FlightPacket(Kind.LAUNCH, -1, spec, at, dir, Vec3.f_82478_, 0, 0, 0, 0.0F, false));
    }

    /** An explosion of {@code size} at {@code centre}, reached along {@code launch}. */
    public static void explosion(ServerLevel level, FlightSpec spec, Vec3 centre, Vec3 launch, ExplosionSize size) {
        // The size goes out as its ordinal, and play turns it back with values()[n0], so
        // ExplosionSize must keep the same order on both sides.
        near(level, centre, new FlightPacket(Kind.EXPLOSION, -1, spec, centre, launch, Vec3.f_82478_, size.ordinal(),
                0, 0, 0.0F, false));
    }

    /**
     * A surge rising at {@code site} after a landing at {@code at}: {@code spikes} columns of
     * {@code steps} motes, {@code rings} ground rings, {@code height} tall; {@code afterExplosion}
     * when an explosion already drew its rings.
     */
    public static void surgeAfterLanding(ServerLevel level, FlightSpec spec, Vec3 site, Vec3 at, Vec3 look, int spikes,
            int steps, int rings, float height, boolean afterExplosion) {
        near(level, site, new FlightPacket(Kind.SURGE, -1, spec, site, at, look, spikes, steps, rings, height,
                afterExplosion));
    }

    private static void near(ServerLevel level, Vec3 at, FlightPacket packet) {
        // The target point carries the level's dimension, so players in other dimensions at the
        // same coordinates receive nothing.
        SpellNetwork.CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(at.f_82479_,
                at.f_82480_, at.f_82481_, RANGE, level.m_46472_())), packet);
    }

    /** To the caster and its trackers, or near {@code at} when the caster is gone. */
    private static void tracking(ServerLevel level, int entityId, Vec3 at, FlightPacket packet) {
        // A caster id that no longer resolves, such as a despawned entity, falls back to sending
        // near the given point.
        Entity caster = level.m_6815_(entityId);
        if (caster == null) near(level, at, packet);
        else SpellNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> caster), packet);
    }

    /**
     * Every field is written for every kind, unused ones as zeros, so decode can read one fixed
     * layout.
     */
    public static void encode(FlightPacket p, FriendlyByteBuf buf) {
        buf.m_130068_(p.kind);
        buf.m_130130_(p.entityId);
        // A presence flag comes before the spec, since beam ends send none.
        buf.writeBoolean(p.spec != null);
        if (p.spec != null) writeSpec(p.spec, buf);
        // All three vectors are written as raw doubles even when zero, which keeps the field
        // positions fixed.
        for (Vec3 v : new Vec3[] {p.a, p.b, p.c}) {
            buf.writeDouble(v.f_82479_);
            buf.writeDouble(v.f_82480_);
            buf.writeDouble(v.f_82481_);
        }
        buf.m_130130_(p.n0);
        buf.m_130130_(p.n1);
        buf.m_130130_(p.n2);
        buf.writeFloat(p.f);
        buf.writeBoolean(p.flag);
    }

    public static FlightPacket decode(FriendlyByteBuf buf) {
        Kind kind = buf.m_130066_(Kind.class);
        int entityId = buf.m_130242_();
        FlightSpec spec = buf.readBoolean() ? readSpec(buf) : null;
        // Java evaluates arguments left to right, so the three readVec calls and the three int
        // reads consume the buffer in the order encode wrote a, b, c and n0, n1, n2.
        return new FlightPacket(kind, entityId, spec, readVec(buf), readVec(buf), readVec(buf), buf.m_130242_(),
                buf.m_130242_(), buf.m_130242_(), buf.readFloat(), buf.readBoolean());
    }

    private static Vec3 readVec(FriendlyByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /** Every field of the spec, in record order. */
    private static void writeSpec(FlightSpec s, FriendlyByteBuf buf) {
        buf.m_130068_(s.school());
        buf.m_130068_(s.tier());
        // Each spec field's type and position must match the argument in readSpec, whose
        // constructor call takes them in this same order.
        for (float v : new float[] {s.rawL(), s.bodyL(), s.rw()}) buf.writeFloat(v);
        buf.m_130130_(s.ribbon());
        buf.writeFloat(s.trail());
        buf.m_130130_(s.burst());
        buf.m_130130_(s.rays());
        for (float v : new float[] {s.smokeMul(), s.pool(), s.pillar(), s.after(), s.afterburn()}) buf.writeFloat(v);
        buf.m_130130_(s.shatter());
        buf.m_130068_(s.figure());
        for (float v : new float[] {s.tilt(), s.roll(), s.sx()}) buf.writeFloat(v);
        buf.writeBoolean(s.streak());
        buf.writeBoolean(s.fxFire());
        buf.writeFloat(s.size());
    }

    private static FlightSpec readSpec(FriendlyByteBuf buf) {
        // The arguments mirror writeSpec one for one: two enums, three floats, an int, a float,
        // two ints, five floats, an int, an enum, three floats, two booleans and a float.
        return new FlightSpec(buf.m_130066_(School.class), buf.m_130066_(FlightSpec.Tier.class), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.m_130242_(), buf.readFloat(), buf.m_130242_(), buf.m_130242_(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.m_130242_(),
                buf.m_130066_(FlightSpec.Figure.class), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readBoolean(), buf.readBoolean(), buf.readFloat());
    }

    public static void handle(FlightPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // Flight is client-only and referenced only on the client dist.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> p::play));
        // The packet is marked handled right away, even though play runs later from the queue.
        c.setPacketHandled(true);
    }

    /**
     * Only BEAM_END can carry a null spec, and it is the only kind here that never reads it.
     */
    private void play() {
        switch (kind) {
            case BEAM -> Flight.beam(entityId, spec, a, b, f);
            case BEAM_END -> Flight.beamEnd(entityId, a);
            case LANDING -> Flight.landing(spec, a, b, flag, 0);
            case LANDING_RINGS -> {
                Flight.landing(spec, a, b, false, 0);
                // The rings use the same point and direction as the landing, with n0 rings
                // spreading over f seconds.
                Flight.rings(spec, a, b, n0, f);
            }
            case HAND -> {
                Flight.hand(spec, a, b, n0);
                // Holy light is a heal landing on someone: the ground ring pulses under them.
                if (spec.school() == School.HOLY) HealCastVisual.pulse(a);
            }
            case LAUNCH -> Flight.launch(spec, a, b);
            // n0 is the ordinal written by explosion; an index outside ExplosionSize would throw
            // here.
            case EXPLOSION -> ExplosionVisual.play(spec, a, b, ExplosionSize.values()[n0]);
            // Surge is the only kind that uses all three points and all three ints: site, landing
            // point, look, then spikes, steps and rings, with f as height and flag as
            // afterExplosion.
            case SURGE -> Flight.surge(spec, a, b, c, n0, n1, n2, f, flag);
        }
    }
}

package com.bk.spellcraft.vfx.entity;

import com.bk.spellcraft.SpellCraftMod;
import com.bk.spellcraft.compat.PoiseStanceIntegration;
import com.bk.spellcraft.power.DelayedCast;
import com.bk.spellcraft.power.Impact;
import com.bk.spellcraft.power.SpellPower;
import com.bk.spellcraft.vfx.flight.Flight;
import com.bk.spellcraft.vfx.flight.FlightBodyGeometry;
import com.bk.spellcraft.vfx.flight.FlightPacket;
import com.bk.spellcraft.vfx.flight.FlightSpec;
import com.bk.spellcraft.vfx.flight.MarbleDraw;
import com.bk.spellcraft.vfx.flight.School;
import com.bk.spellcraft.vfx.flight.VolleyState;
import com.bk.spellcraft.vfx.registry.WAEntities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A travelling surge: a shaped arc of beads that moves through the world, cuts the living
 * entities it crosses and detonates on terrain.
 *
 * <p>Configured by {@link SurgeShape}, {@link SurgePalette}, orientation, roll, speed, and
 * optionally a flight shard body, a swayed or lobbed path, or a return to its owner. Build one
 * with {@link #of}, give it a heading, then {@link #spawn()} it.
 */
public class SurgeEntity extends Projectile {

    private static final EntityDataAccessor<Byte> SHAPE =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135027_);
    /**
     * Non-zero hides the bead arc.
     */
    private static final EntityDataAccessor<Byte> QUIET =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Byte> PALETTE =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135027_);
    /** 0 = spine horizontal (sweeps across the field), 1 = spine vertical (guillotine). */
    private static final EntityDataAccessor<Byte> VERTICAL =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Float> R_FROM =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> R_TO =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SPAN =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> LIFETIME =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Game time the fade began, or -1 while not expiring.
     */
    private static final EntityDataAccessor<Long> EXPIRY_START =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_244073_);

    /** How long a surge spends fading after being dismissed instead of vanishing. */
    public static final int EXPIRY_FADE_TICKS = 8;

    /** Whether the surge is seated on the terrain under it as it travels. */
    private static final EntityDataAccessor<Byte> GROUNDED =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135027_);
    /** Degrees about the travel axis. */
    private static final EntityDataAccessor<Float> ROLL =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    /** Additional roll, degrees per tick. */
    private static final EntityDataAccessor<Float> SPIN =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<Byte> BODY =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Body size at birth; flight() also stores the shard's body length here.
     */
    private static final EntityDataAccessor<Float> BODY_FROM =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    // ---- flight: the whole shard as data (see vfx/flight) -----------------------------

    private static final EntityDataAccessor<Byte> FLIGHT_SCHOOL =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Byte> FLIGHT_TIER =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Float> FLIGHT_L =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> FLIGHT_RW =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> FLIGHT_RIBBON =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> FLIGHT_TRAIL =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Byte> FLIGHT_FIGURE =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Float> FLIGHT_TILT =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Satellite count, 0 to 8.
     */
    private static final EntityDataAccessor<Byte> FLIGHT_SATS =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Float> SAT_R =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SAT_L =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SAT_SPIN =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);

    /** Body roll about the nose, per tick. */
    private static final EntityDataAccessor<Float> FLIGHT_ROLL =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    /** Nose squash/stretch (1 = none). */
    private static final EntityDataAccessor<Float> FLIGHT_SX =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    /** Bit 0 = streak. Bit 1 = fire fx. */
    private static final EntityDataAccessor<Byte> FLIGHT_STREAK =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135027_);
    /** Body scale. */
    private static final EntityDataAccessor<Float> FLIGHT_SIZE =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);

    // Swayed flight. Orbit, wobble and slither are cosmetic motions around the straight path;
    // lob is an arc up and back down over the outbound leg. All are pure functions of age
    // (see flightOffset).
    private static final EntityDataAccessor<Float> SWAY_ORBIT =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SWAY_WOBBLE =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SWAY_SLITHER =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SWAY_LOB =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    /** Outbound leg length (ticks) the lob completes its arc over. */
    private static final EntityDataAccessor<Integer> SWAY_FLY =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135028_);
    /** Sway phase index, so sibling shots diverge instead of stacking. */
    private static final EntityDataAccessor<Integer> SWAY_PHASE =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135028_);
    /** Where the sway was last tick, so only its tick-to-tick displacement is added to the
     *  travel step instead of the absolute offset. */
    private Vec3 swayLast = Vec3.f_82478_;
    /** Recent positions, newest first — the ribbon's source. */
    private final ArrayDeque<Vec3> flightHist = new ArrayDeque<>();
    /** Client-side flight phase, driving time-seeded fx. */
    private int flightTick;

    /** Body size at the end of life; equal to {@link #BODY_FROM} means no growth. */
    private static final EntityDataAccessor<Float> BODY_TO =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135029_);
    /** Whether a spear surge is held in the left hand. */
    private static final EntityDataAccessor<Boolean> SPEAR_LEFT =
            SynchedEntityData.m_135353_(SurgeEntity.class, EntityDataSerializers.f_135035_);

    /** Beads per block of drawn arc length. */
    private static final double BEAD_DENSITY = 7.0;

    /**
     * Beads per drawn arc are clamped to this range.
     */
    private static final int BEADS_MIN = 24;
    private static final int BEADS_MAX = 190;

    /** Draw substep: bead rings are repeated along the tick's travel at about this spacing. */
    private static final double SUBSTEP_SPACING = 0.45;

    /**
     * Upper bound on repeated bead passes per tick.
     */
    private static final int SUBSTEP_MAX = 5;
    /**
     * Ticks lived, incremented at the start of each tick.
     */
    private int age;

    /** Damage per contact; 0 deals none. */
    private float damage;

    /** Marks a spear surge as held in the left hand. */
    public SurgeEntity spearLeft(boolean left) {
        this.f_19804_.m_135381_(SPEAR_LEFT, left);
        return this;
    }

    /** Whether this spear surge is held in the left hand. Defaults to false. */
    public boolean spearLeft() {
        return this.f_19804_.m_135370_(SPEAR_LEFT);
    }

    /** Keep going through contacts; cleared by {@link #stopOnHit()}. */
    private boolean pierce = true;

    /** Distance to travel before dissipating on its own, if nothing else ends it first. */
    private double range;
    /**
     * Motion length summed toward range.
     */
    private double flown;

    /** Entities already cut; each is hit once per surge unless {@link #repeatHitTicks} is set. */
    private final Set<Entity> pierced = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Runs once, at the detonation point. */
    private Consumer<Vec3> onImpact;
    /** Runs with the next position on each server travel step. */
    private Consumer<Vec3> onTravel;
    /** Runs for each living target the surge cuts. */
    private Consumer<LivingEntity> onContact;

    /**
     * Set on detonation, expiry or landing; a spent surge cuts nothing more.
     */
    private boolean spent;

    /** Return to an owner: who to return to, and how far out to fly first. */
    private LivingEntity returnTo;
    /**
     * Outbound distance before turning, compared with flownAll.
     */
    private double returnAfter;
    /**
     * Motion length summed over every tick since returnsTo was set.
     */
    private double flownAll;
    /**
     * True from the first turn onward; never reset.
     */
    private boolean returning;

    /** Shared across a volley so a target is hit once by the whole volley. */
    private VolleyState sharedHits;

    public SurgeEntity onContact(Consumer<LivingEntity> callback) {
        this.onContact = callback;
        return this;
    }

    public SurgeEntity(EntityType<? extends SurgeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /** Spawn a travelling surge at {@code at}. Give it motion, then {@link #spawn()}. */
    public static SurgeEntity of(Level level, Vec3 at, SurgeShape shape, SurgePalette palette) {
        SurgeEntity s = new SurgeEntity(WAEntities.SURGE.get(), level);
        s.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Ordinals are stored as bytes, so an ordinal above 127 would wrap negative.
        s.f_19804_.m_135381_(SHAPE, (byte) shape.ordinal());
        s.f_19804_.m_135381_(PALETTE, (byte) palette.ordinal());
        return s;
    }

    /**
     * Travel direction + speed (blocks/tick). Until set, the surge sits still and draws
     * nothing.
     */
    public SurgeEntity heading(Vec3 direction, float speed) {
        // The motion's length is the speed; range and return distances are measured with it.
        this.m_20256_(direction.m_82541_().m_82490_(speed));
        return this;
    }

    /** Heading from yaw and pitch in degrees. */
    public SurgeEntity heading(float yaw, float pitch, float speed) {
        // Degrees become radians through π/180.
        float yr = yaw * 0.017453292F;
        float pr = pitch * 0.017453292F;
        float hx = Mth.m_14089_(pr);
        return heading(new Vec3(-Mth.m_14031_(yr) * hx, -Mth.m_14031_(pr), Mth.m_14089_(yr) * hx), speed);
    }

    /** Grow the radius from {@code from} to {@code to} over the surge's life. */
    public SurgeEntity radius(float from, float to) {
        this.f_19804_.m_135381_(R_FROM, from);
        this.f_19804_.m_135381_(R_TO, to);
        return this;
    }

    /** Angular span of the arc, in radians. */
    public SurgeEntity span(float radians) {
        this.f_19804_.m_135381_(SPAN, radians);
        return this;
    }

    /** Vertical spine: a guillotine travelling along the heading, not a scythe sweeping past. */
    public SurgeEntity vertical() {
        this.f_19804_.m_135381_(VERTICAL, (byte) 1);
        return this;
    }

    /** Degrees about the travel axis at birth. */
    public SurgeEntity roll(float degrees) {
        this.f_19804_.m_135381_(ROLL, degrees);
        return this;
    }

    /** Additional roll about the travel axis, degrees per tick. */
    public SurgeEntity spin(float degreesPerTick) {
        this.f_19804_.m_135381_(SPIN, degreesPerTick);
        return this;
    }

    /**
     * The body a surge draws, if any. Pass {@link SurgeBody#NONE} — or simply never call
     * this — to keep it bodiless.
     *
     * @param size body size for the whole life
     */
    public SurgeEntity body(SurgeBody body, int color, float size) {
        // Both ends equal, so bodySize() stays constant.
        return body(body, color, size, size);
    }

    /**
     * As {@link #body(SurgeBody, int, float)}, but the body RAMPS from {@code from} to {@code to}
     * over the surge's life, the same growth the radius does.
     */
    public SurgeEntity body(SurgeBody body, int color, float from, float to) {
        this.f_19804_.m_135381_(BODY, (byte) body.ordinal());
        this.f_19804_.m_135381_(COLOR, color);
        this.f_19804_.m_135381_(BODY_FROM, from);
        this.f_19804_.m_135381_(BODY_TO, to);
        return this;
    }

    /**
     * Fly as a shard described by {@code s} (see {@link com.bk.spellcraft.vfx.flight}).
     */
    public SurgeEntity flight(FlightSpec s) {
        // The body takes the school colour at stops[4] and a fixed size of bodyL, so it does not
        // ramp.
        body(SurgeBody.MARBLE, s.school().stops[4], s.bodyL(), s.bodyL());
        // The contact radius is the only hitbox radius; a blade's follows its length more
        // closely than a round body's.
        float hit = s.isBlade() ? Math.max(0.40f, s.bodyL() * 0.45f)
                : Math.max(0.30f, s.bodyL() * 0.32f + 0.12f);
        this.f_19804_.m_135381_(R_FROM, hit);
        this.f_19804_.m_135381_(R_TO, hit);
        this.f_19804_.m_135381_(FLIGHT_SCHOOL, (byte) s.school().ordinal());
        this.f_19804_.m_135381_(FLIGHT_TIER, (byte) s.tier().ordinal());
        this.f_19804_.m_135381_(FLIGHT_L, s.rawL());
        this.f_19804_.m_135381_(FLIGHT_RW, s.rw());
        this.f_19804_.m_135381_(FLIGHT_RIBBON, s.ribbon());
        this.f_19804_.m_135381_(FLIGHT_TRAIL, s.trail());
        this.f_19804_.m_135381_(FLIGHT_FIGURE, (byte) s.figure().ordinal());
        this.f_19804_.m_135381_(FLIGHT_TILT, s.tilt());
        this.f_19804_.m_135381_(FLIGHT_ROLL, s.roll());
        this.f_19804_.m_135381_(FLIGHT_SX, s.sx());
        // Bit 0 is streak and bit 1 is fire fx; flightSpec() unpacks the same bits.
        this.f_19804_.m_135381_(FLIGHT_STREAK,
                (byte) ((s.streak() ? 1 : 0) | (s.fxFire() ? 2 : 0)));
        this.f_19804_.m_135381_(FLIGHT_SIZE, s.size());
        // The shard is drawn by the flight trail instead of the bead arc.
        this.f_19804_.m_135381_(QUIET, (byte) 1);
        return this;
    }

    // ---- swayed flight -------------------------------------------------------------------

    public SurgeEntity sway(float orbit, float wobble, float slither, float lob, int fly, int phase) {
        this.f_19804_.m_135381_(SWAY_ORBIT, orbit);
        this.f_19804_.m_135381_(SWAY_WOBBLE, wobble);
        this.f_19804_.m_135381_(SWAY_SLITHER, slither);
        this.f_19804_.m_135381_(SWAY_LOB, lob);
        // fly is at least 1, because the range cut's lob correction divides by it.
        this.f_19804_.m_135381_(SWAY_FLY, Math.max(1, fly));
        this.f_19804_.m_135381_(SWAY_PHASE, phase);
        return this;
    }

    /** Sway offset at {@code age} along the current travel direction. */
    private Vec3 swayAt(int age) {
        return flightOffset(age,
                this.f_19804_.m_135370_(SWAY_ORBIT), this.f_19804_.m_135370_(SWAY_WOBBLE),
                this.f_19804_.m_135370_(SWAY_SLITHER), this.f_19804_.m_135370_(SWAY_LOB),
                this.f_19804_.m_135370_(SWAY_FLY), this.f_19804_.m_135370_(SWAY_PHASE), m_20184_());
    }

    /**
     * The flight sway as a pure function of (age, amounts, phase, travel dir) — no entity
     * needed. Deterministic per {@code phase}.
     */
    public static Vec3 flightOffset(int age, float orbit, float wobble,
                                    float slither, float lob, int fly, int phase, Vec3 d) {
        // Returns the shared zero constant itself, which the tick's reference comparison relies
        // on.
        if (orbit == 0f && wobble == 0f && slither == 0f && lob == 0f) return Vec3.f_82478_;
        // A zero direction falls back to +X so the frame is still defined.
        Vec3 ex = d.m_82556_() < 1e-8 ? new Vec3(1, 0, 0) : d.m_82541_();
        // Near-vertical travel would make the cross product with world-up vanish, so +Z is the
        // hint then.
        Vec3 upHint = Math.abs(ex.f_82480_) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
        Vec3 ez = ex.m_82537_(upHint).m_82541_();
        Vec3 ey = ez.m_82537_(ex);
        Vec3 s = Vec3.f_82478_;
        // ORBIT: a slow circle about the travel axis. WOBBLE: two incommensurate sines.
        // Both seeded by `phase` so siblings diverge.
        if (orbit != 0f) {
            // Phase adds π per index, so consecutive siblings start on opposite sides of the
            // circle.
            double ang = age * 0.18 + phase * Math.PI;
            s = s.m_82549_(ey.m_82490_(Math.sin(ang) * orbit)).m_82549_(ez.m_82490_(Math.cos(ang) * orbit));
        }
        if (wobble != 0f) {
            s = s.m_82549_(ey.m_82490_(Math.sin(age * 0.31 + phase * 2.1) * wobble))
                    .m_82549_(ez.m_82490_(Math.cos(age * 0.23 + phase * 1.3) * wobble));
        }
        // SLITHER: side-to-side in the horizontal plane with a small vertical bob on top.
        // `side` is ⟂ to travel and world-up. Phase-seeded so siblings diverge.
        if (slither != 0f) {
            // For straight vertical travel this is zero, and slither adds only the bob.
            Vec3 side = new Vec3(-ex.f_82481_, 0, ex.f_82479_); // horizontal ⟂ of ex
            if (side.m_82556_() > 1e-8) side = side.m_82541_();
            // The bob is at most 0.04 blocks and always upward.
            s = s.m_82520_(0, 0.04 * Math.abs(Math.sin(age * 0.5)), 0)
                    .m_82549_(side.m_82490_(Math.sin(age * 0.28 + phase) * slither));
        }
        // LOB: a parabola 4τ(1-τ) over the outbound leg that pops the shot up and brings it
        // back down; it stays at zero once the leg is over.
        if (lob != 0f) {
            // Example: lob 2, fly 30: age 15 gives τ 0.5 and a lift of 2; age 30 and later give 0.
            double tau = Math.max(0, Math.min(1, (double) age / Math.max(1, fly)));
            s = s.m_82520_(0, 4f * lob * tau * (1 - tau), 0);
        }
        return s;
    }

    public SurgeEntity satellites(int count, float radius, float size, float spin) {
        satellites(count);
        this.f_19804_.m_135381_(SAT_R, radius);
        this.f_19804_.m_135381_(SAT_L, size);
        this.f_19804_.m_135381_(SAT_SPIN, spin);
        return this;
    }

    /** Satellite hint carried by the entity (defaults if not used with {@link #satellites}). */
    public float satelliteRadius() {
        return this.f_19804_.m_135370_(SAT_R);
    }

    public float satelliteSize() {
        return this.f_19804_.m_135370_(SAT_L);
    }

    public float satelliteSpin() {
        return this.f_19804_.m_135370_(SAT_SPIN);
    }

    /** This surge's sway phase index. */
    public int swayPhase() {
        return this.f_19804_.m_135370_(SWAY_PHASE);
    }

    /** Body roll per tick. */
    public float flightRoll() {
        return this.f_19804_.m_135370_(FLIGHT_ROLL);
    }

    /** The shard's nose squash/stretch. */
    public float flightSx() {
        return this.f_19804_.m_135370_(FLIGHT_SX);
    }

    /** Whether the shard draws a streak. */
    public boolean flightStreak() {
        return (this.f_19804_.m_135370_(FLIGHT_STREAK) & 1) != 0;
    }

    /** The flight spec rebuilt from the synced data; null for a surge that is not a shard. */
    public FlightSpec flightSpec() {
        if (this.body() != SurgeBody.MARBLE) return null;
        byte flags = this.f_19804_.m_135370_(FLIGHT_STREAK);
        // Only synced fields survive the round trip, and the rest are fixed values. Body length
        // comes from BODY_FROM, which flight() sets to bodyL.
        return new FlightSpec(
                School.byOrdinal(this.f_19804_.m_135370_(FLIGHT_SCHOOL)),
                FlightSpec.Tier.byOrdinal(this.f_19804_.m_135370_(FLIGHT_TIER)),
                this.f_19804_.m_135370_(FLIGHT_L),
                this.f_19804_.m_135370_(BODY_FROM),
                this.f_19804_.m_135370_(FLIGHT_RW),
                this.f_19804_.m_135370_(FLIGHT_RIBBON),
                this.f_19804_.m_135370_(FLIGHT_TRAIL),
                0, 0, 1f, 0f, 0f, 1f,
                0, 0,
                FlightSpec.Figure.byOrdinal(this.f_19804_.m_135370_(FLIGHT_FIGURE)),
                this.f_19804_.m_135370_(FLIGHT_TILT),
                this.f_19804_.m_135370_(FLIGHT_ROLL),
                this.f_19804_.m_135370_(FLIGHT_SX),
                (flags & 1) != 0, (flags & 2) != 0, this.f_19804_.m_135370_(FLIGHT_SIZE));
    }

    /** The shard's recent travel, newest FIRST (the ribbon's source). Client-side only. */
    public List<Vec3> flightHist() {
        // Returns a copy, so later ticks do not change a list already handed out.
        return new ArrayList<>(flightHist);
    }

    /** Client-side flight phase (for time-seeded fx). */
    public int flightTick() {
        return flightTick;
    }

    /** Client: records the travel history and draws the shard trail and satellites. */
    private void flightClientTick() {
        FlightSpec spec = flightSpec();
        flightHist.addFirst(m_20182_());
        while (flightHist.size() > spec.ribbon() + 1) flightHist.removeLast();
        flightTick++;
        Vec3 d = m_20184_();
        Vec3 dir = d.m_82556_() < 1e-8 ? new Vec3(1, 0, 0) : d.m_82541_();
        Flight.trail(spec, flightHist(), dir, d, false, flightTick, m_19879_());
        int n = this.f_19804_.m_135370_(FLIGHT_SATS);
        if (n > 0) {
            Flight.satellites(spec, m_20182_(), dir, d, flightTick, n,
                    satelliteSize(), satelliteRadius(), satelliteSpin());
        }
    }

    /** Satellite count carried by the entity (0 = none). */
    public int satelliteCount() {
        return this.f_19804_.m_135370_(FLIGHT_SATS);
    }

    /** Satellite beads orbiting the shard's travel axis, clamped to 0..8. */
    public SurgeEntity satellites(int n) {
        // Clamped before the byte cast: 12 becomes 8, and -1 becomes 0.
        this.f_19804_.m_135381_(FLIGHT_SATS, (byte) Math.max(0, Math.min(8, n)));
        return this;
    }

    /** Seat the surge on the terrain under it as it travels. */
    public SurgeEntity grounded() {
        this.f_19804_.m_135381_(GROUNDED, (byte) 1);
        return this;
    }

    /** Ticks the surge lives before it fades out without an impact. */
    public SurgeEntity lifetime(int ticks) {
        // At least 1; lifeTicks() applies the same floor before dividing.
        this.f_19804_.m_135381_(LIFETIME, Math.max(1, ticks));
        return this;
    }

    public SurgeEntity range(double blocks) {
        // 0 means no range limit.
        this.range = Math.max(0, blocks);
        return this;
    }

    /** Hit every target once across a whole volley (see {@link #sharedHits}). */
    public SurgeEntity sharedHits(VolleyState state) {
        this.sharedHits = state;
        return this;
    }

    /** Make the surge cut on behalf of {@code caster} for {@code damage} per contact. */
    public SurgeEntity hits(LivingEntity caster, float damage) {
        // Owner, cast context and impact are captured now, not at contact time.
        this.m_5602_(caster);
        this.damage = damage;
        this.delayedCast = DelayedCast.capture(caster);
        this.impact = Impact.current(caster);
        return this;
    }

    /** Impact captured from the caster in {@link #hits}. */
    private Impact impact = Impact.NONE;

    /** Cast context captured from the caster, wrapped around each server tick. */
    private DelayedCast delayedCast = DelayedCast.NONE;

    /** Contacts deal no direct damage and bypass the shared volley ledger; they still count as hits. */
    private boolean explodes;

    /** Per-entity re-hit cooldown in ticks. Zero keeps one hit per entity per surge. */
    private int repeatHitTicks;

    public SurgeEntity explodes(boolean explodes) {
        this.explodes = explodes;
        return this;
    }

    /** Impact captured from the caster. */
    public Impact impact() {
        return impact;
    }

    public SurgeEntity stopOnHit() {
        this.pierce = false;
        return this;
    }

    /** Last contact tick per entity, consulted only when {@link #repeatHitTicks} is set. */
    private final Map<Entity, Integer> lastContact = new IdentityHashMap<>();

    public SurgeEntity repeatHits(int ticks) {
        // At least 1, since 0 means one hit per surge.
        this.repeatHitTicks = Math.max(1, ticks);
        return this;
    }

    public SurgeEntity onImpact(Consumer<Vec3> action) {
        this.onImpact = action;
        return this;
    }

    /** {@code at} with the current sway offset removed. */
    public Vec3 flightBase(Vec3 at) {
        return at.m_82546_(swayLast);
    }

    public SurgeEntity onTravel(Consumer<Vec3> action) {
        this.onTravel = action;
        return this;
    }

    /** Fly {@code out} blocks, then turn back toward {@code owner}. */
    public SurgeEntity returnsTo(LivingEntity owner, double out) {
        this.returnTo = owner;
        this.returnAfter = out;
        return this;
    }

    public boolean isReturning() {
        return returning;
    }

    public SurgeEntity spawn() {
        this.m_9236_().m_7967_(this);
        return this;
    }

    public SurgeShape shape() {
        return SurgeShape.byOrdinal(this.f_19804_.m_135370_(SHAPE));
    }

    public SurgePalette palette() {
        return SurgePalette.byOrdinal(this.f_19804_.m_135370_(PALETTE));
    }

    public boolean isVertical() {
        return this.f_19804_.m_135370_(VERTICAL) != 0;
    }

    public boolean isGrounded() {
        return this.f_19804_.m_135370_(GROUNDED) != 0;
    }

    public int lifeTicks() {
        return Math.max(1, this.f_19804_.m_135370_(LIFETIME));
    }

    public float lifeFraction() {
        // Capped at 1 past the end of life.
        return Math.min(1f, (float) this.age / lifeTicks());
    }

    public float lifeFraction(float partialTick) {
        return Math.min(1f, (this.age + partialTick) / lifeTicks());
    }

    public SurgeEntity quietBody() {
        this.f_19804_.m_135381_(QUIET, (byte) 1);
        return this;
    }

    public SurgeBody body() {
        return SurgeBody.byOrdinal(this.f_19804_.m_135370_(BODY));
    }

    public int tint() {
        return this.f_19804_.m_135370_(COLOR);
    }

    public float bodySize(float partialTick) {
        float t = lifeFraction(partialTick);
        float from = this.f_19804_.m_135370_(BODY_FROM);
        // Example: 0.8 ramping to 1.6 gives 1.2 at half life.
        return from + (this.f_19804_.m_135370_(BODY_TO) - from) * t;
    }

    public float ageWith(float partialTick) {
        return this.age + partialTick;
    }

    /** The leading point of the shape along the travel direction. */
    public Vec3 headPos() {
        Vec3 motion = this.m_20184_();
        if (motion.m_82556_() < 1e-6) return this.m_20182_();
        return this.m_20182_().m_82549_(motion.m_82541_().m_82490_(shape().lead(radiusNow())));
    }

    public float radiusNow() {
        float t = lifeFraction();
        float from = this.f_19804_.m_135370_(R_FROM);
        // Example: the defaults 1.6 to 4.2 give 2.9 at age 17 of 34.
        return from + (this.f_19804_.m_135370_(R_TO) - from) * t;
    }

    /**
     * Writes nothing, so callbacks, damage, range and hit ledgers are never saved in the tag.
     */
    protected void m_7380_(CompoundTag compound) {
    }

    protected void m_7378_(CompoundTag compound) {
    }

    @Override
    public void m_8119_() {
        if (this.m_9236_().f_46443_) {
            tickCaptured();
            return;
        }
        // The tick body runs inside the cast context captured by hits(). The owner is passed when
        // living, null otherwise.
        delayedCast.run(m_19749_() instanceof LivingEntity l ? l : null, this::tickCaptured);
    }

    private void tickCaptured() {
        // age reads 1 on the first tick. With the default lifetime of 34 the surge travels on ages
        // 1 to 34 and starts fading at 35.
        super.m_8119_();
        this.age++;
        // Once dismissed, the surge only fades: movement, travel and contact all stop.
        if (isExpiring()) {
            // Removal comes once expiryAlpha reaches 0, EXPIRY_FADE_TICKS after the expiry start.
            if (!this.m_9236_().f_46443_ && expiryAlpha(0) <= 0) m_146870_();
            return;
        }
        // Finished its whole life without hitting anything: fade out.
        if (this.age > lifeTicks()) {
            if (!this.m_9236_().f_46443_) {
                expireWithoutImpact();
            }
            return;
        }
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(this.m_20184_());
        // The sway rides as displacement: only its change since last tick is added to the step.
        Vec3 sway = swayAt(this.age);
        // The reference comparison is deliberate. flightOffset returns the shared zero constant
        // itself when every sway amount is zero, so an unswayed surge skips this block. A sway
        // that returns to zero still enters once, because swayLast is non-zero, and its last
        // offset is taken back.
        if (sway != Vec3.f_82478_ || swayLast != Vec3.f_82478_) {
            to = to.m_82549_(sway.m_82546_(swayLast));
            swayLast = sway;
        }

        // Range: the surge is spent the moment it has consumed its distance, and dissipates there.
        boolean rangeDone = false;
        // A range of 0 leaves the distance unlimited; range() clamps negatives to 0.
        if (this.range > 0 && !this.m_9236_().f_46443_) {
            // Only the motion length counts toward range; sway displacement moves the surge
            // without using any of it.
            double step = this.m_20184_().m_82553_();
            // Example: range 10, flown 9, step 1.6 gives rem 1 and frac 0.625.
            if (this.flown + step >= this.range) {
                double rem = Math.max(0, this.range - this.flown);
                double frac = step < 1e-6 ? 0 : rem / step;
                to = from.m_165921_(to, frac);
                // The step was cut short at frac, so drop the lob lift that the rest of the
                // tick would have shed.
                float lob = this.f_19804_.m_135370_(SWAY_LOB);
                if (lob != 0f) {
                    int fly = this.f_19804_.m_135370_(SWAY_FLY);
                    // This divides by fly directly. It is at least 1 only because sway() clamps it
                    // and the default is 30.
                    double t0 = Mth.m_14008_((double) (this.age - 1) / fly, 0, 1);
                    double t1 = Mth.m_14008_((double) this.age / fly, 0, 1);
                    // frac of the step is kept, so only frac of this tick's lob change survived
                    // the cut. from already carries last tick's lift and the cut step adds frac of
                    // the change, so subtracting the lift blended at frac puts the shot back on
                    // the straight, unlobbed path. Example: lob 2, fly 30, age 15: lifts 1.991
                    // then 2.0; frac 0.5 subtracts 1.9956.
                    to = to.m_82520_(0, -(4f * lob * Mth.m_14139_(frac, t0 * (1 - t0), t1 * (1 - t1))), 0);
                }
                rangeDone = true;
            }
            this.flown += step;
        }

        if (this.returnTo != null && !this.m_9236_().f_46443_) {
            double st = this.m_20184_().m_82553_();
            // flownAll is separate from range's flown. It sums every tick's motion length and is
            // what returnAfter is compared against.
            this.flownAll += st;
            if (this.returning) {
                // Done when near the owner's chest; otherwise bend the heading toward them at
                // the same speed and replan from the new direction.
                Vec3 home = this.returnTo.m_20182_().m_82520_(0, this.returnTo.m_20206_() * 0.6, 0);
                Vec3 toHome = home.m_82546_(from);
                // Home is 0.6 of the owner's height above them. Within 1.4 blocks of it, or once
                // the owner fails the check here, the surge lands and is removed without
                // detonating.
                if (toHome.m_82553_() < 1.4 || !this.returnTo.m_6084_()) {
                    spent = true;
                    FlightSpec fs = this.flightSpec();
                    if (fs != null && st > 1e-6 && this.m_9236_() instanceof ServerLevel sl) {
                        FlightPacket.landing(sl, fs, from, this.m_20184_().m_82541_(), true);
                    }
                    m_146870_();
                    return;
                }
                // Each tick keeps 72% of the current direction and adds 28% toward home, then
                // renormalises, so speed st is unchanged. Example: flying +X with home along +Z
                // gives (0.72, 0, 0.28), about 21 degrees of turn per tick.
                if (st > 1e-6) {
                    this.heading(this.m_20184_().m_82541_().m_82490_(0.72)
                            .m_82549_(toHome.m_82541_().m_82490_(0.28)).m_82541_(), (float) st);
                    to = from.m_82549_(this.m_20184_());
                }
            } else if (this.flownAll >= this.returnAfter) {
                turnBack(from);
                to = from.m_82549_(this.m_20184_());
            }
        }

        // Seat a grounded surge on the terrain it travels over, before the ray is cast.
        if (this.isGrounded()) {
            // The search starts from the current height, not the stepped one. If no surface lies
            // within 12 blocks, the surge keeps its height.
            Float floor = surfaceUnder(this.m_9236_(), to.f_82479_, from.f_82480_, to.f_82481_);
            // 0.1 keeps the surge just above the surface top.
            if (floor != null) to = new Vec3(to.f_82479_, floor + 0.1, to.f_82481_);
        }

        if (this.m_9236_().f_46443_) {
            if (this.body() == SurgeBody.MARBLE) flightClientTick();
            drawArc();
        } else if (!this.spent) {
            // Collision is tested from the head of the shape, not its centre. A blade's head
            // sits a fixed fraction of its body length ahead.
            Vec3 motion = this.m_20184_();
            Vec3 tip = motion.m_82556_() < 1e-6
                    ? Vec3.f_82478_
                    : motion.m_82541_().m_82490_(shape().lead(radiusNow()));
            FlightSpec bladeSpec = flightSpec();
            if (bladeSpec != null && bladeSpec.isBlade() && motion.m_82556_() >= 1e-6) {
                // A blade's head is 13/32 of its body length ahead, replacing the shape's lead;
                // body length 2 puts it 0.8125 blocks ahead of centre.
                tip = motion.m_82541_().m_82490_(bladeSpec.bodyL() * 13.0 / 32.0);
            }
            Vec3 headFrom = from.m_82549_(tip);
            Vec3 headTo = to.m_82549_(tip);
            // A lob that ends its range this tick ends exactly on its landing point; extend the
            // terrain ray a hair so the ground there is found.
            Vec3 terrainTo = headTo;
            if (rangeDone && this.f_19804_.m_135370_(SWAY_LOB) != 0f) {
                Vec3 finalStep = headTo.m_82546_(headFrom);
                if (finalStep.m_82556_() > 1e-12) {
                    terrainTo = headTo.m_82549_(finalStep.m_82541_().m_82490_(1e-5));
                }
            }
            HitResult hit = this.m_9236_().m_45547_(new ClipContext(headFrom, terrainTo,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // limit bounds the creature search, so nothing past the terrain hit is cut. On a miss
            // it is headTo, not the extended terrainTo.
            Vec3 limit = hit.m_6662_() == HitResult.Type.MISS ? headTo : hit.m_82450_();

            // Cut every creature crossed up to the terrain; a non-piercing surge stops at the first.
            Vec3 wall = cutAlong(headFrom, limit);
            if (wall != null && !this.pierce) {
                // The centre is set back by tip, so the head rests at the contact.
                this.m_146884_(wall.m_82546_(tip));
                detonate(wall);
                m_146870_();
                return;
            }

            if (hit.m_6662_() != HitResult.Type.MISS) {
                // An outbound returning surge turns back at terrain instead of detonating.
                if (this.returnTo != null && !this.returning) {
                    // Returns before the position update, so the surge stays at from this tick and
                    // starts home from there.
                    turnBack(from);
                    return;
                }
                this.m_146884_(hit.m_82450_().m_82546_(tip));
                detonate(hit.m_82450_());
                m_146870_();
                return;
            }

            if (rangeDone) {
                // Spend it in place at the end of its range.
                this.m_146884_(to);
                // rangeDone skips onTravel, and the fade starts at the clipped end point.
                expireWithoutImpact();
                return;
            }
            else if (this.onTravel != null) {
                try {
                    this.onTravel.accept(to);
                } catch (RuntimeException ex) {
                    SpellCraftMod.LOGGER.error("surge trail failed", ex);
                }
            }
        }

        // Reached on every tick that neither ended the surge nor turned it back, including the
        // drawing side.
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    // ---- rendering ------------------------------------------------------------------

    private void drawArc() {
        // QUIET is set by flight() and quietBody(); the shard trail draws those instead.
        if (this.f_19804_.m_135370_(QUIET) != 0) return;
        SurgeShape shape = shape();
        if (shape == SurgeShape.NONE) return;

        Vec3 dir = this.m_20184_();
        // A surge with no heading draws nothing.
        if (dir.m_82556_() < 1e-6) return;
        dir = dir.m_82541_();

        Vec3 up = new Vec3(0, 1, 0);
        Vec3 side = dir.m_82537_(up);
        // Straight-up or straight-down travel makes the cross product vanish, so X is used as the
        // side.
        if (side.m_82556_() < 1e-6) side = new Vec3(1, 0, 0);
        side = side.m_82541_();
        Vec3 top = side.m_82537_(dir).m_82541_();

        // Horizontal beads sweep along `side` and stack along `top`. The vertical spine swaps
        // them. Roll is applied afterwards, about the travel axis.
        Vec3 span, rise;
        if (isVertical()) {
            span = top;
            rise = side;
        } else {
            span = side;
            rise = top;
        }

        // Example: roll 15 and spin 6 at age 10 gives 75 degrees. Degrees become radians through
        // π/180.
        float roll = this.f_19804_.m_135370_(ROLL) + this.f_19804_.m_135370_(SPIN) * this.age;
        if (roll != 0f) {
            double c = Math.cos(roll * 0.017453292F);
            double s = Math.sin(roll * 0.017453292F);
            // Rotates span and rise together within their plane, so they stay perpendicular and
            // unit length.
            Vec3 span2 = span.m_82490_(c).m_82549_(rise.m_82490_(s));
            rise = rise.m_82490_(c).m_82546_(span.m_82490_(s));
            span = span2;
        }

        double radius = radiusNow();
        double arcSpan = this.f_19804_.m_135370_(SPAN);
        // Bead count follows the shape's own drawn length.
        double length = shape.drawnLength(radius, arcSpan);
        // Example: a drawn length of 3 blocks gives 21, raised to 24; 30 blocks gives 210, capped
        // at 190.
        int beads = Mth.m_14045_((int) Math.ceil(length * BEAD_DENSITY), BEADS_MIN, BEADS_MAX);

        ParticleOptions particle = palette().particle();
        Vec3 now = m_20182_();
        Vec3 last = new Vec3(this.f_19854_, this.f_19855_, this.f_19856_);
        Vec3 motion = now.m_82546_(last);
        double travelled = motion.m_82553_();
        // Example: 1.2 blocks travelled gives ceil(2.67) = 3 passes. Passes range from 1 to 5.
        int passes = (int) Mth.m_14008_(Math.ceil(travelled / SUBSTEP_SPACING), 1, SUBSTEP_MAX);

        // Repeat the arc along this tick's travel; only the head pass is drawn at full density.
        for (int p = 0; p < passes; p++) {
            boolean headPass = p == passes - 1;
            // Passes are spaced evenly from last toward now, and the final one sits at now.
            Vec3 at = passes == 1 ? now : last.m_82549_(motion.m_82490_((p + 1) / (double) passes));
            // Trailing passes use half the beads, at least 3. Since beads is at least 24, a line
            // always has at least 12 beads and line - 1 is never zero.
            int line = headPass ? beads : Math.max(3, beads / 2);
            for (int i = 0; i < line; i++) {
                // v runs evenly from -1 at the first bead to +1 at the last.
                double v = -1.0 + 2.0 * i / (line - 1);
                Vec3 p2 = at.m_82549_(shape.beadAt(v, span, dir, rise, radius, arcSpan));
                m_9236_().m_7106_(particle, p2.f_82479_, p2.f_82480_, p2.f_82481_, 0, 0, 0);
            }
        }
    }

    /**
     * Cut everything crossed between {@code from} and {@code to}, returning where the
     * first creature was met, or null.
     */
    private Vec3 cutAlong(Vec3 from, Vec3 to) {
        // With no damage and no contact callback nothing is cut, so no creature can stop a
        // non-piercing surge either.
        if (damage <= 0 && onContact == null) return null;
        double r = radiusNow();
        // An unrolled horizontal arc is flatter than it is wide.
        double lift = (f_19804_.m_135370_(ROLL) == 0f && !isVertical()) ? r * 0.55 : r;
        // Non-blade flight bodies are tested against their own geometry rather than a radius.
        FlightSpec core = flightSpec();
        boolean round = core != null && !core.isBlade();
        // The body's geometry bound replaces both reaches, and the extra 0.2 inflation is dropped.
        if (round) r = lift = FlightBodyGeometry.bound(core);
        AABB band = new AABB(from, to).m_82377_(r, lift, r).m_82400_(round ? 0.0 : 0.2);
        Entity owner = m_19749_();
        List<Contact> contacts = new ArrayList<>();
        for (Entity e : m_9236_().m_6249_(this, band, this::canCut)) {
            // With repeatHitTicks 0, each entity is cut once per surge. Otherwise it is skipped
            // until repeatHitTicks ticks have passed since its last contact. An entity never
            // contacted defaults to -repeatHitTicks, so it always passes. Example: 10 ticks, last
            // contact at age 5, now age 12: 7 < 10, skipped.
            if (e == owner || (repeatHitTicks == 0 ? pierced.contains(e)
                    : age - lastContact.getOrDefault(e, -repeatHitTicks) < repeatHitTicks)) continue;
            AABB b = e.m_20191_();
            AABB reach = b.m_82377_(r + 0.2, lift + 0.2, r + 0.2);
            Vec3 point;
            if (round) {
                // The body's roll at this age, including the extra spin of some schools.
                double roll = age * flightRoll() + core.tilt() + swayPhase() * Math.PI;
                if (core.school() == School.FIRE || core.school() == School.BASALT
                        || core.school() == School.GRAVITY) roll += age * 0.175;
                double t = FlightBodyGeometry.contact(core, from, to, m_20184_(), roll, b);
                // NaN from the geometry test means the body misses this target.
                point = Double.isNaN(t) ? null : from.m_165921_(to, t);
            } else {
                point = reach.m_82390_(from) ? from : reach.m_82371_(from, to).orElse(null);
            }
            if (point == null) continue;
            // No cutting through walls: the nearest point of the target must be in sight.
            Vec3 nearest = new Vec3(Mth.m_14008_(point.f_82479_, b.f_82288_, b.f_82291_),
                    Mth.m_14008_(point.f_82480_, b.f_82289_, b.f_82292_),
                    Mth.m_14008_(point.f_82481_, b.f_82290_, b.f_82293_));
            // Any block between the contact point and the nearest point of the target's box
            // rejects the contact.
            if (m_9236_().m_45547_(new ClipContext(point, nearest, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this)).m_6662_() != HitResult.Type.MISS) continue;
            contacts.add(new Contact(e, point));
        }
        // Cut in depth order, so the nearest creature is the one reported.
        contacts.sort(Comparator.comparingDouble(c -> from.m_82557_(c.point())));
        Vec3 first = null;
        for (Contact c : contacts) {
            Entity e = c.target();
            // pierced is filled even when repeatHitTicks is set. The override of the hit check
            // below also refuses these entities.
            pierced.add(e);
            if (repeatHitTicks > 0) lastContact.put(e, age);
            // cut only runs for positive damage; onContact still fires without it.
            if (damage > 0) cut(e, owner);
            if (onContact != null && e instanceof LivingEntity lv) onContact.accept(lv);
            if (first == null) first = c.point();
            // A non-piercing surge cuts only the nearest contact, and that point is returned.
            if (!pierce) break;
        }
        return first;
    }

    private void cut(Entity e, Entity owner) {
        // A volley hits each target once; ask the shared ledger first.
        long stamp = m_9236_().m_46467_();
        // Exploding surges bypass the ledger entirely. Otherwise the same stamp is used to ask and
        // to record.
        if (!explodes && sharedHits != null && !sharedHits.canHit(e.m_20148_(), stamp)) return;
        // Captured before the hit so it can be restored afterwards.
        Vec3 motion = e.m_20184_();
        // Clear invulnerability frames so the hit lands.
        if (!explodes || sharedHits == null) e.f_19802_ = 0;
        // An exploding surge counts every contact as hurt without dealing damage. A living owner's
        // damage is scaled by SpellPower.factor; otherwise damage is dealt unscaled.
        boolean hurt = explodes ? true
                : owner instanceof LivingEntity author
                ? e.m_6469_(m_269291_().m_269104_(this, author), damage * SpellPower.factor(author))
                : e.m_6469_(m_269291_().m_269425_(), damage);
        if (hurt) {
            // Recorded only after the hit lands, so a rejected hit leaves the target open to the
            // rest of the volley.
            if (!explodes && sharedHits != null) sharedHits.recordHit(e.m_20148_(), stamp);
            // Keep the target's own motion instead of the vanilla knockback.
            e.m_20256_(motion);
            e.f_19864_ = false;
            if (!explodes && owner instanceof LivingEntity author && e instanceof LivingEntity lv) {
                // Only a damaging hit from a living owner on a living target reports an impact,
                // with the surge's position as its source.
                PoiseStanceIntegration.impactHit(lv, author, impact, m_20182_());
            }
        }
    }

    /**
     * Only living entities pass, together with the owner check at the end.
     */
    private boolean canCut(Entity e) {
        return e.m_6084_() && e.m_6087_() && e instanceof LivingEntity && (m_19749_() == null || !e.m_7307_(m_19749_()));
    }

    /** Turn toward the owner for the return leg. */
    private void turnBack(Vec3 at) {
        this.returning = true;
        this.pierced.clear();                       // the home leg may strike again
        // Cooldowns in lastContact are kept across the turn.
        Vec3 home = this.returnTo.m_20182_().m_82520_(0, this.returnTo.m_20206_() * 0.6, 0);
        // At least 0.2 blocks per tick, so a stalled surge still heads home.
        double speed = Math.max(0.2, this.m_20184_().m_82553_());
        Vec3 d = home.m_82546_(at);
        // At the home point the heading is left unchanged.
        if (d.m_82556_() > 1e-6) this.heading(d.m_82541_(), (float) speed);
        // The turn is sent as a new launch.
        FlightSpec fs = this.flightSpec();
        if (fs != null && this.m_9236_() instanceof ServerLevel sl) {
            FlightPacket.launch(sl, fs, at, this.m_20184_().m_82541_());
        }
    }

    public boolean isExpiring() {
        // EXPIRY_START stays -1 until expiry; any stamp of 0 or later means fading.
        return this.f_19804_.m_135370_(EXPIRY_START) >= 0L;
    }

    public float expiryAlpha(float partial) {
        long start = this.f_19804_.m_135370_(EXPIRY_START);
        if (start < 0L) return 1;
        float progress = m_9236_().m_46467_() - start + partial;
        // Example: 4 ticks into the 8-tick fade gives 0.5.
        return Mth.m_14036_(1 - progress / EXPIRY_FADE_TICKS, 0, 1);
    }

    private void expireWithoutImpact() {
        // Runs once. Callbacks are dropped so a fading surge fires none of them.
        if (this.spent || isExpiring()) return;
        this.spent = true;
        this.onImpact = null;
        this.onTravel = null;
        this.onContact = null;
        this.f_19804_.m_135381_(EXPIRY_START, m_9236_().m_46467_());
    }

    private void detonate(Vec3 at) {
        // spent blocks a second detonation. A failing callback is logged, and the caller still
        // removes the surge.
        if (this.spent) return;
        this.spent = true;
        if (this.onImpact != null) {
            try {
                // The impact runs with the captured Impact and with the owner when living, null
                // otherwise.
                Impact.with(m_19749_() instanceof LivingEntity l ? l : null, impact, () -> this.onImpact.accept(at));
            } catch (RuntimeException ex) {
                SpellCraftMod.LOGGER.error("surge impact failed", ex);
            }
        }
    }

    /**
     * Top of the first block with a collision shape, searching down from {@code y + 1} through
     * 12 blocks; null if there is none.
     */
    public static Float surfaceUnder(BlockGetter level, double x, double y, double z) {
        // Starting at y + 2 and stepping down before the first test makes y + 1 the first block
        // tested. Example: y 64.3 tests blocks 65 down to 54, and a hit on block 63 returns 64.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(Mth.m_14107_(x), Mth.m_14107_(y + 2.0), Mth.m_14107_(z));
        for (int i = 0; i < 12; i++) {
            p.m_122184_(0, -1, 0);
            if (!level.m_8055_(p).m_60812_(level, p).m_83281_()) return (float) (p.m_123342_() + 1.0);
        }
        return null;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(SHAPE, (byte) 0);
        this.f_19804_.m_135372_(PALETTE, (byte) 0);
        this.f_19804_.m_135372_(VERTICAL, (byte) 0);
        // Defaults used when radius() is never called.
        this.f_19804_.m_135372_(R_FROM, 1.6f);
        this.f_19804_.m_135372_(R_TO, 4.2f);
        this.f_19804_.m_135372_(SPAN, 1.75f);
        this.f_19804_.m_135372_(LIFETIME, 34);
        // -1 marks a surge that is not expiring.
        this.f_19804_.m_135372_(EXPIRY_START, -1L);
        this.f_19804_.m_135372_(GROUNDED, (byte) 0);
        this.f_19804_.m_135372_(ROLL, 0f);
        this.f_19804_.m_135372_(SPIN, 0f);
        this.f_19804_.m_135372_(BODY, (byte) 0);
        this.f_19804_.m_135372_(COLOR, 0xFFFFFF);
        this.f_19804_.m_135372_(BODY_FROM, 0.8f);
        this.f_19804_.m_135372_(BODY_TO, 0.8f);
        this.f_19804_.m_135372_(QUIET, (byte) 0);
        this.f_19804_.m_135372_(FLIGHT_SCHOOL, (byte) 0);
        this.f_19804_.m_135372_(FLIGHT_TIER, (byte) 1);
        this.f_19804_.m_135372_(FLIGHT_L, 1f);
        this.f_19804_.m_135372_(FLIGHT_RW, 0.2f);
        this.f_19804_.m_135372_(FLIGHT_RIBBON, 12);
        this.f_19804_.m_135372_(FLIGHT_TRAIL, 1f);
        this.f_19804_.m_135372_(FLIGHT_FIGURE, (byte) 0);
        this.f_19804_.m_135372_(FLIGHT_TILT, 0f);
        this.f_19804_.m_135372_(FLIGHT_SATS, (byte) 0);
        this.f_19804_.m_135372_(SAT_R, 0.8f);
        this.f_19804_.m_135372_(SAT_L, 0.5f);
        this.f_19804_.m_135372_(SAT_SPIN, 0.2f);
        this.f_19804_.m_135372_(FLIGHT_ROLL, 0f);
        this.f_19804_.m_135372_(FLIGHT_SX, 1f);
        this.f_19804_.m_135372_(FLIGHT_STREAK, (byte) 0);
        this.f_19804_.m_135372_(FLIGHT_SIZE, 1f);
        this.f_19804_.m_135372_(SWAY_ORBIT, 0f);
        this.f_19804_.m_135372_(SWAY_WOBBLE, 0f);
        this.f_19804_.m_135372_(SWAY_SLITHER, 0f);
        this.f_19804_.m_135372_(SWAY_LOB, 0f);
        this.f_19804_.m_135372_(SWAY_FLY, 30);
        this.f_19804_.m_135372_(SWAY_PHASE, 0);
        this.f_19804_.m_135372_(SPEAR_LEFT, false);
    }

    @Override
    protected boolean m_5603_(Entity e) {
        // Entities already cut are refused here as well.
        return super.m_5603_(e) && !pierced.contains(e);
    }

    @Override
    public void m_142036_() {
        super.m_142036_();
        // A fading surge leaves no ghost.
        if (!isExpiring() && this.body() == SurgeBody.MARBLE && !this.flightHist.isEmpty()) {
            MarbleDraw.ghost(flightSpec(), this.flightHist(), m_20182_());
        }
    }

    @Override
    public boolean m_20068_() {
        return true;
    }

    @Override
    public boolean m_6783_(double distance) {
        // 128 * 128 = 16384.
        return distance < 128 * 128;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    private record Contact(Entity target, Vec3 point) {
    }

}

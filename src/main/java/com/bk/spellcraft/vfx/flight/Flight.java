/*
 * Client-side spell visuals built entirely from particles. Every emitter works out positions,
 * sizes and lives, then calls spawn(). spawn() builds a FlightParticle with the sheet's sprites,
 * tints it from a packed colour and adds it to the client particle engine. clip(), normal() and
 * ground() find the surface a body meets, and count() halves particle counts under reduced
 * settings. BEAMS is the only state: it tracks each caster's held beam so its loop sound lasts
 * while beam ticks keep arriving. Everything reads the client level from Minecraft, which must be
 * loaded.
 */
package com.bk.spellcraft.vfx.flight;

import com.bk.spellcraft.client.ReviewedEffectAudio;
import com.bk.spellcraft.vfx.client.VfxDraw;
import com.bk.spellcraft.vfx.flight.FlightParticle.Course;
import com.bk.spellcraft.vfx.flight.FlightParticle.Fade;
import com.bk.spellcraft.vfx.flight.FlightParticle.Mode;
import com.bk.spellcraft.vfx.flight.FlightParticles.Sheet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client emitters of the spell visuals: flight trails, satellites, launches, landings, rings,
 * beams, hand lights and surges. Each spawns {@link FlightParticle}s in the client particle engine,
 * coloured from the school's stops (index 4 is the body colour).
 */
@OnlyIn(Dist.CLIENT)
public final class Flight {
    /** True below the "All" particle setting: emitters then spawn about half as many particles. */
    public static final BooleanSupplier halved =
            () -> Minecraft.m_91087_().f_91066_.m_231929_().m_231551_() != ParticleStatus.ALL;

    /**
     * Orients billboards and vertical motion, and serves as the fallback direction for launches
     * and bases.
     */
    private static final Vec3 UP = new Vec3(0, 1, 0);
    /**
     * Fallback for landings, hand sprays and surfaces when the given direction is nearly zero, so
     * such a body counts as moving straight down.
     */
    private static final Vec3 DOWN = new Vec3(0, -1, 0);

    /** A held beam per caster entity id, refreshed by every beam packet. */
    private static final class Beam {
        /**
         * The level the beam started in; a beam tick from another level starts a new beam.
         */
        final ClientLevel level;
        final School school;
        /**
         * Latest start point, read by the loop sound as its position.
         */
        Vec3 from;
        /**
         * Game time of the latest beam tick; the loop continues only while this is at most two
         * ticks old.
         */
        long last;

        Beam(ClientLevel level, School school) { this.level = level; this.school = school; }
    }

    /**
     * Keyed by caster entity id. An entry leaves only through beamEnd(), or is replaced when the
     * level changes.
     */
    private static final Map<Integer, Beam> BEAMS = new HashMap<>();

    private Flight() {}

    // ---- trails ---------------------------------------------------------------------------

    /** A flying body's trail: the body glow at the newest point, ribbon motes back to the last one. */
    public static void trail(FlightSpec spec, List<Vec3> history, Vec3 dir, Vec3 motion, boolean held, int tick,
            int entityId) {
        // The newest history point is the head; an empty history draws nothing.
        if (!history.isEmpty()) trail(spec, history.get(0), history, dir, motion, held, tick, entityId, 1.0F);
    }

    /** The trail of an orb held at the hand, scaled as it grows. */
    public static void heldTrail(FlightSpec spec, List<Vec3> history, Vec3 direction, Vec3 velocity, int emittedTicks,
            int entityId, Vec3 point, float scale) {
        // The hand point replaces the history head, and held is true, so no streak is drawn.
        trail(spec, point, history, direction, velocity, true, emittedTicks, entityId, scale);
    }

    private static void trail(FlightSpec spec, Vec3 head, List<Vec3> history, Vec3 dir, Vec3 motion, boolean held,
            int tick, int entityId, float scale) {
        int[] c = spec.school().stops;
        // Example: bodyL 0.5, size 1 and scale 1 give a head glow of 0.6.
        float body = spec.bodyL() * spec.size() * scale;
        // The body lives one tick, so a fresh one is drawn at the head every tick.
        spawn(Sheet.GLOW, head, Vec3.f_82478_, body * 1.2F, 1, Course.NONE, Fade.LINEAR, Mode.BILLBOARD, UP, c[4]);
        // With a single history point, the ribbon spans zero length and every mote lands on the
        // head.
        Vec3 prev = history.size() > 1 ? history.get(1) : head;
        // One mote per quarter block travelled, times the trail factor (at least 0.25), clamped to
        // 1..8 before halving. Example: 1 block with trail 1 gives 4 motes, or 2 when halved; 0.1
        // block gives 1.
        int motes = count(Mth.m_14045_((int) Math.ceil(head.m_82554_(prev) / 0.25 * Math.max(0.25F, spec.trail())), 1, 8));
        float width = Math.max(0.05F, spec.rw() * 2.0F * spec.size() * scale);
        for (int i = 0; i < motes; i++) {
            // Fractions run from 1/motes to 1, so the last mote sits on the head and none sits on
            // prev.
            Vec3 p = prev.m_165921_(head, (i + 1.0) / motes).m_82549_(jitter(width * 0.25));
            // Ribbon motes live at least 2 ticks, so the ribbons of consecutive ticks overlap.
            spawn(Sheet.GLOW, p, Vec3.f_82478_, width, Math.max(2, spec.ribbon()), Course.NONE, Fade.LINEAR,
                    Mode.BILLBOARD, UP, c[3]);
        }
        // Streaks follow the body's motion; held orbs get none.
        if (!held && spec.streak()) {
            spawn(Sheet.GLOW, head, motion, body * 0.6F, 2, Course.NONE, Fade.LINEAR, Mode.STREAK, UP, c[4]);
        }
        // Fire bodies shed a rising flame every tick (every other tick when halved), phased per entity.
        if (spec.fxFire() && (!halved.getAsBoolean() || ((tick + entityId) & 1) == 0)) {
            // Flames start near the head and drift back against the travel at 0.05 per tick,
            // living 10 to 15 ticks.
            spawn(Sheet.SPARK, head.m_82549_(jitter(body * 0.3)), dir.m_82490_(-0.05).m_82549_(jitter(0.03)),
                    0.12F * scale, 10 + random(6), Course.GEYSER, Fade.LATE, Mode.BILLBOARD, UP, c[2]);
        }
    }

    /** Beads orbiting the travel axis at {@code radius}, turned by {@code spin} per tick. */
    public static void satellites(FlightSpec spec, Vec3 pos, Vec3 dir, Vec3 motion, int tick, int n, float size,
            float radius, float spin) {
        // b[0] and b[1] span the plane square to the travel.
        Vec3[] b = basis(dir);
        for (int i = 0; i < n; i++) {
            // Beads are evenly spaced (n = 3 puts them 2π/3 apart) and all advance by spin each
            // tick. They live one tick, so the caller must redraw them every tick.
            double a = tick * spin + Math.PI * 2.0 * i / n;
            Vec3 p = pos.m_82549_(b[0].m_82490_(Math.cos(a) * radius)).m_82549_(b[1].m_82490_(Math.sin(a) * radius));
            spawn(Sheet.GLOW, p, Vec3.f_82478_, size, 1, Course.NONE, Fade.LINEAR, Mode.BILLBOARD, UP,
                    spec.school().stops[3]);
        }
    }

    /** Glint sparks shed between a blade edge and its previous position. */
    public static void bladeWake(Vec3 near, Vec3 far, Vec3 prevNear, Vec3 prevFar, int count, float strength) {
        int[] c = School.GLINT.stops;
        for (int i = 0, n = count(count); i < n; i++) {
            // Mostly toward the tip, where the blade moves fastest.
            double along = 0.3 + 0.7 * random();
            // Both ends sit at the same fraction along the old and new edges, so each spark lies
            // on the area the blade swept.
            Vec3 from = prevNear.m_165921_(prevFar, along), to = near.m_165921_(far, along);
            // Velocity is 8% of that sweep, so faster swings throw sparks further. Size grows with
            // strength, from 0.06 up to 0.14 at strength 1.
            spawn(Sheet.SPARK, from.m_165921_(to, random()), to.m_82546_(from).m_82490_(0.08),
                    0.06F + 0.08F * strength, 6 + random(4), Course.NONE, Fade.LINEAR, Mode.BILLBOARD, UP, c[3]);
        }
    }

    /** The glow in a casting hand: a core and {@code heat} (1..3) motes drifting forward. */
    public static void handGlow(FlightSpec spec, Vec3 pos, Vec3 forward, int heat, boolean staff) {
        int[] c = spec.school().stops;
        // Example: a staff at heat 3 gives 0.16 × 1.4 = 0.224, and a bare hand at heat 1 gives
        // 0.12.
        float size = (staff ? 0.16F : 0.12F) * (0.8F + 0.2F * heat);
        spawn(Sheet.GLOW, pos, Vec3.f_82478_, size * 2.5F, 1, Course.NONE, Fade.LINEAR, Mode.BILLBOARD, UP, c[4]);
        for (int i = 0, n = count(heat); i < n; i++) {
            // Motes alternate stops 3 and 2 and drift forward with a slight rise.
            spawn(Sheet.SPARK, pos.m_82549_(jitter(size)), forward.m_82490_(0.02).m_82520_(0, 0.01, 0).m_82549_(jitter(0.01)),
                    size, 6 + random(4), Course.NONE, Fade.LINEAR, Mode.BILLBOARD, UP, c[i % 2 == 0 ? 3 : 2]);
        }
    }

    // ---- launches and landings ------------------------------------------------------------

    /** A launch flash with sparks thrown along {@code dir}. */
    public static void launch(FlightSpec spec, Vec3 at, Vec3 dir) {
        int[] c = spec.school().stops;
        float scale = spec.size() * spec.burstScale();
        // A zero direction launches upward.
        Vec3 d = unit(dir, UP);
        spawn(Sheet.GLOW, at, Vec3.f_82478_, spec.bodyL() * spec.size() * 1.6F, 3, Course.NONE, Fade.LINEAR,
                Mode.BILLBOARD, UP, c[4]);
        // Spark count is 4 + burst / 3 with integer division, so burst 9 gives 7, or 4 when
        // halved.
        for (int i = 0, n = count(4 + spec.burst() / 3); i < n; i++) {
            // Speed is 0.15 to 0.3 along the launch plus jitter, all scaled by burst scale × size.
            spawn(Sheet.SPARK, at, d.m_82490_(0.15 + 0.15 * random()).m_82549_(jitter(0.06)).m_82490_(scale),
                    0.1F * scale, 6 + random(4), Course.NONE, Fade.LINEAR, Mode.STREAK, UP, c[3]);
        }
        if (spec.fxFire()) {
            for (int i = 0, n = count(3); i < n; i++) {
                // Fire bodies add rising flame glows moving 0.05 forward and 0.03 up.
                spawn(Sheet.GLOW, at.m_82549_(jitter(0.1)), d.m_82490_(0.05).m_82520_(0, 0.03, 0), 0.3F * scale, 10,
                        Course.GEYSER, Fade.LATE, Mode.BILLBOARD, UP, c[2]);
            }
        }
    }

    /**
     * A landing at {@code at} of a body travelling along {@code dir}: flash, sparks, rays, smoke,
     * pool, pillar, afterglow, afterburn and shatter as the spec sets them, then {@code rings}
     * shock rings. Its reach is half of 2.2 × L × size, so an explosion spec shows its own width.
     * A {@code soft} landing (a body coming home) only flashes and sheds half the sparks.
     */
    public static void landing(FlightSpec spec, Vec3 at, Vec3 dir, boolean soft, int rings) {
        int[] c = spec.school().stops;
        // Example: impactScale 2 and size 1 give reach 2.2, which makes a flash of size 3.96.
        float reach = 1.1F * spec.impactScale() * spec.size();
        float scale = spec.burstScale() * spec.size();
        // A zero direction searches straight down for the surface.
        BlockHitResult hit = clip(at, unit(dir, DOWN));
        Vec3 normal = normal(hit, dir);
        spawn(Sheet.GLOW, at, Vec3.f_82478_, reach * 1.8F, 4, Course.NONE, Fade.LINEAR, Mode.BILLBOARD, UP, c[4]);
        // Soft landings use burst / 2 before halving.
        for (int i = 0, n = count(soft ? spec.burst() / 2 : spec.burst()); i < n; i++) {
            spawn(Sheet.SPARK, at, outward(normal).m_82490_((0.12 + 0.2 * random()) * scale), 0.12F * scale,
                    10 + random(6), Course.CHIP, Fade.LATE, Mode.BILLBOARD, UP, c[3]);
        }
        // Everything below, including the shock rings, is skipped for soft landings.
        if (soft) return;
        for (int i = 0, n = count(spec.rays()); i < n; i++) {
            spawn(Sheet.GLOW, at, outward(normal).m_82490_(0.5 * reach), 0.3F * scale, 5, Course.NONE, Fade.LINEAR,
                    Mode.STREAK, UP, c[4]);
        }
        // Smoke count is 6 × smokeMul rounded. Smoke is tinted with stop 0 and lives 30 to 39
        // ticks.
        for (int i = 0, n = count(Math.round(6 * spec.smokeMul())); i < n; i++) {
            spawn(Sheet.SMOKE, at.m_82549_(normal.m_82490_(reach * 0.3)).m_82549_(jitter(reach * 0.4)), normal.m_82490_(0.03).m_82549_(jitter(0.02)),
                    reach * 0.8F, 30 + random(10), Course.SMOKE, Fade.LINEAR, Mode.BILLBOARD, UP, c[0]);
        }
        // Lingering pieces last 10 × afterOf ticks, but at least 2. afterOf 1.5 gives 15 ticks,
        // and the pool lasts three times that.
        int linger = Math.max(2, Math.round(10 * spec.afterOf()));
        if (spec.pool() > 0) {
            // The pool lies flat on the surface, facing its normal.
            spawn(Sheet.RING, ground(hit, at, normal), Vec3.f_82478_, reach * 2.0F * spec.pool(), linger * 3,
                    Course.NONE, Fade.LATE, Mode.FLAT, normal, c[2]);
        }
        if (spec.pillar() > 0) {
            for (int i = 0, n = count(6); i < n; i++) {
                // Later motes rise faster: from 0.05 up to nearly 0.1 per tick, times pillar.
                spawn(Sheet.GLOW, at.m_82549_(jitter(0.3)), UP.m_82490_(0.1 * spec.pillar() * (0.5 + 0.5 * i / n)),
                        reach * 0.5F, 16, Course.GEYSER, Fade.LATE, Mode.BILLBOARD, UP, c[3]);
            }
        }
        // Afterglow at reach size, fading late over the linger time.
        spawn(Sheet.GLOW, at, Vec3.f_82478_, reach, linger, Course.NONE, Fade.LATE, Mode.BILLBOARD, UP, c[2]);
        for (int i = 0, n = count(Math.round(spec.afterburn())); i < n; i++) {
            spawn(Sheet.SPARK, at.m_82549_(jitter(reach * 0.6)), new Vec3(0, 0.02 + 0.03 * random(), 0),
                    0.1F * scale, 20 + random(10), Course.GEYSER, Fade.LATE, Mode.BILLBOARD, UP, c[2]);
        }
        // Shatter shards fly into the normal's hemisphere at 0.35 to 0.6 times scale.
        for (int i = 0, n = count(spec.shatter()); i < n; i++) {
            spawn(Sheet.SPARK, at, outward(normal).m_82490_((0.35 + 0.25 * random()) * scale), 0.18F * scale, 14,
                    Course.CHIP, Fade.LATE, Mode.STREAK, UP, c[4]);
        }
        if (spec.fxFire()) {
            for (int i = 0, n = count(4); i < n; i++) {
                spawn(Sheet.GLOW, at.m_82549_(jitter(reach * 0.4)), new Vec3(0, 0.05, 0), reach * 0.5F, 12,
                        Course.GEYSER, Fade.LATE, Mode.BILLBOARD, UP, c[2]);
            }
        }
        // Shock rings use reach as their radius and spread over 8 ticks.
        ring(ground(hit, at, normal), normal, reach, rings, 8, c[3]);
    }

    /**
     * {@code count} shock rings spreading over {@code seconds} on the surface under {@code at}. They
     * span 3.6 × burst scale × size × impact scale across.
     */
    public static void rings(FlightSpec spec, Vec3 at, Vec3 dir, int count, float seconds) {
        // Same surface search as landing().
        BlockHitResult hit = clip(at, unit(dir, DOWN));
        Vec3 normal = normal(hit, dir);
        // Example: seconds 0.5 gives 10 ticks; very short times still give 2.
        ring(ground(hit, at, normal), normal, 1.8F * spec.burstScale() * spec.size() * spec.impactScale(), count,
                Math.max(2, Math.round(seconds * 20)), spec.school().stops[3]);
    }

    private static void ring(Vec3 at, Vec3 normal, float radius, int count, int ticks, int rgb) {
        // Each later ring is a little smaller and lasts a little longer.
        for (int r = 0; r < count; r++) {
            // Example: radius 2 with three rings gives sizes 4, 3.4 and 2.8, lasting ticks, ticks
            // + 2 and ticks + 4.
            spawn(Sheet.RING, at, Vec3.f_82478_, 2.0F * radius * (1.0F - 0.15F * r), ticks + 2 * r, Course.RING,
                    Fade.LINEAR, Mode.FLAT, normal, rgb);
        }
    }

    /**
     * A spray of {@code count} light motes from {@code at} along {@code dir}, reaching about 3
     * blocks; when a surface lies right ahead (light cast down at someone's feet) the motes spread
     * over it around a flat flash instead.
     */
    public static void hand(FlightSpec spec, Vec3 at, Vec3 dir, int count) {
        int[] c = spec.school().stops;
        Vec3 d = unit(dir, DOWN);
        BlockHitResult hit = clip(at, d);
        // A splash needs a hit less than one block from at (squared distance below 1).
        boolean splash = hit.m_6662_() != HitResult.Type.MISS && hit.m_82450_().m_82557_(at) < 1.0;
        Vec3 normal = normal(hit, d);
        float size = Math.max(0.1F, spec.bodyL() * spec.size());
        for (int i = 0, n = count(count); i < n; i++) {
            Vec3 v;
            if (splash) {
                Vec3 out = outward(normal);
                // The random outward vector minus its part along the normal leaves a direction
                // along the surface, so splash motes skate over it at 0.15 to 0.25.
                v = unit(out.m_82546_(normal.m_82490_(out.m_82526_(normal))), out).m_82490_(0.15 + 0.1 * random());
            } else {
                // In the open, motes follow d with jitter at 0.25 to 0.4 per tick.
                v = unit(d.m_82549_(jitter(0.25)), d).m_82490_(0.25 + 0.15 * random());
            }
            spawn(Sheet.GLOW, at, v, size * 0.8F, 10 + random(4), Course.NONE, Fade.LATE, Mode.BILLBOARD, UP, c[3]);
        }
        // A core flash twice the body size, lasting 3 ticks.
        spawn(Sheet.GLOW, at, Vec3.f_82478_, size * 2.0F, 3, Course.NONE, Fade.LINEAR, Mode.BILLBOARD, UP, c[4]);
        if (splash) {
            spawn(Sheet.RING, ground(hit, at, normal), Vec3.f_82478_, size * 4.0F, 6, Course.RING, Fade.LINEAR,
                    Mode.FLAT, normal, c[4]);
        }
    }

    /**
     * A surge rising from the ground at {@code site} after a landing at {@code at}: {@code spikes}
     * columns of {@code steps} motes, {@code height} tall, leaning along the cast's look, plus
     * {@code rings} ground rings unless an explosion already drew its own.
     */
    public static void surge(FlightSpec spec, Vec3 site, Vec3 at, Vec3 look, int spikes, int steps, int rings,
            float height, boolean afterExplosion) {
        int[] c = spec.school().stops;
        float scale = spec.size() * spec.burstScale();
        // Example: size 1 and burstScale 1 place the spikes on a circle of radius 0.5.
        double radius = 0.5 * scale;
        Vec3 lean = new Vec3(look.f_82479_, 0, look.f_82481_).m_82490_(0.02);
        // Columns reach from the ground up past the landing point. A landing 2 blocks above site
        // with height 2 gives top 4; a landing below site adds nothing.
        double top = Math.max(0.0, at.f_82480_ - site.f_82480_) + height;
        for (int k = 0, n = count(spikes); k < n; k++) {
            // Spikes are spread evenly around the circle.
            double a = Math.PI * 2.0 * k / n;
            Vec3 base = site.m_82520_(Math.cos(a) * radius, 0.05, Math.sin(a) * radius);
            for (int j = 0; j < steps; j++) {
                // Step j sits at top × j / steps, shrinks from 0.35 × scale toward half that,
                // lives 10 + j ticks, and alternates stops 3 and 4.
                spawn(Sheet.GLOW, base.m_82520_(0, top * j / steps, 0), UP.m_82490_(0.08 * height).m_82549_(lean),
                        0.35F * scale * (1.0F - 0.5F * j / steps), 10 + j, Course.GEYSER, Fade.LATE, Mode.BILLBOARD,
                        UP, c[j % 2 == 0 ? 3 : 4]);
            }
        }
        // The ring covers the spike circle plus the height.
        if (!afterExplosion) ring(site.m_82520_(0, 0.05, 0), UP, (float) (radius * 2.0 + height), rings, 10, c[2]);
    }

    // ---- beams ----------------------------------------------------------------------------

    /** One tick of a caster's beam; the first tick of a beam also starts its school's loop sound. */
    public static void beam(int entityId, FlightSpec spec, Vec3 from, Vec3 to, float width) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Beam beam = BEAMS.get(entityId);
        // A missing entry, or one from another level, starts a new beam and its loop.
        if (beam == null || beam.level != level) {
            Beam started = new Beam(level, spec.school());
            started.from = from;
            started.last = level.m_46467_();
            BEAMS.put(entityId, started);
            beam = started;
            // The loop lasts while this beam is the entity's, its level is current and a tick
            // arrived within the last two.
            ReviewedEffectAudio.loop(spec.school(), () -> BEAMS.get(entityId) == started
                    && Minecraft.m_91087_().f_91073_ == level && level.m_46467_() - started.last <= 2,
                    () -> started.from);
        }
        // Every tick refreshes the position and time, which keeps the loop condition true.
        beam.from = from;
        beam.last = level.m_46467_();
        int[] c = spec.school().stops;
        double step = halved.getAsBoolean() ? 2.0 : 1.0;
        // One segment per block (two blocks when halved), clamped to 1..48. The loop is inclusive,
        // so a 10-block beam gets 11 motes, or 6 when halved. Motes live one tick, so the beam
        // shows only while beam ticks keep coming.
        int motes = Math.min(48, Math.max(1, (int) Math.ceil(from.m_82554_(to) / step)));
        for (int i = 0; i <= motes; i++) {
            spawn(Sheet.GLOW, from.m_165921_(to, (double) i / motes), Vec3.f_82478_, width, 1, Course.NONE,
                    Fade.LINEAR, Mode.BILLBOARD, UP, c[i % 2 == 0 ? 3 : 4]);
        }
        for (int i = 0, n = count(2); i < n; i++) {
            // Contact sparks at the far end.
            spawn(Sheet.SPARK, to, jitter(0.1), width * 0.3F, 6, Course.CHIP, Fade.LINEAR, Mode.BILLBOARD, UP, c[4]);
        }
    }

    /** Ends a caster's beam (its loop sound fades) with a puff at {@code at}. */
    public static void beamEnd(int entityId, Vec3 at) {
        // Removing the entry makes the loop's BEAMS.get(entityId) == started check fail.
        Beam beam = BEAMS.remove(entityId);
        // An unknown id draws no puff.
        if (beam == null) return;
        for (int i = 0, n = count(4); i < n; i++) {
            // The puff sits a block above at and uses stop 1.
            spawn(Sheet.SMOKE, at.m_82520_(0, 1.0, 0).m_82549_(jitter(0.4)), new Vec3(0, 0.02, 0), 0.4F, 16,
                    Course.CLOUD, Fade.LINEAR, Mode.BILLBOARD, UP, beam.school.stops[1]);
        }
    }

    // ---- surfaces -------------------------------------------------------------------------

    /** The normal of the surface a body travelling along {@code launch} meets at {@code centre}. */
    public static Vec3 surface(Vec3 centre, Vec3 launch) {
        return normal(clip(centre, unit(launch, DOWN)), launch);
    }

    /** True when {@code p} is in the open with ground at most one block below it. */
    public static boolean onFloor(Vec3 p) {
        Float floor = VfxDraw.surfaceUnder(Minecraft.m_91087_().f_91073_, p.f_82479_, p.f_82480_, p.f_82481_);
        // False when no floor is found within VfxDraw.surfaceUnder's reach, when p is below the
        // floor, or when it is more than a block above it.
        return floor != null && p.f_82480_ >= floor && p.f_82480_ - floor <= 1.0;
    }

    /** The block met from half a block behind {@code at} to 1.5 ahead along {@code d}. */
    private static BlockHitResult clip(Vec3 at, Vec3 d) {
        Minecraft mc = Minecraft.m_91087_();
        // Starts behind at, so a point already touching a face still hits it; fluids are ignored.
        return mc.f_91073_.m_45547_(new ClipContext(at.m_82546_(d.m_82490_(0.5)), at.m_82549_(d.m_82490_(1.5)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.f_91074_));
    }

    /** The hit face's normal, or back along the travel when nothing was met. */
    private static Vec3 normal(BlockHitResult hit, Vec3 dir) {
        // Example: a miss while travelling along (0, −2, 0) gives (0, 1, 0).
        if (hit.m_6662_() == HitResult.Type.MISS) return unit(dir, DOWN).m_82490_(-1);
        Direction face = hit.m_82434_();
        return new Vec3(face.m_122429_(), face.m_122430_(), face.m_122431_());
    }

    /** Just off the hit surface, or {@code at} itself in the open. */
    private static Vec3 ground(BlockHitResult hit, Vec3 at, Vec3 normal) {
        // Lifting 0.03 along the normal keeps flat sprites above the face.
        return hit.m_6662_() == HitResult.Type.MISS ? at : hit.m_82450_().m_82549_(normal.m_82490_(0.03));
    }

    // ---- spawning -------------------------------------------------------------------------

    /** Spawns one particle with a sheet's sprites, tinted {@code rgb}. */
    static void spawn(Sheet sheet, Vec3 at, Vec3 velocity, float size, int life, Course course, Fade fade, Mode mode,
            Vec3 up, int rgb) {
        Minecraft mc = Minecraft.m_91087_();
        // The trailing arguments 1, 0.0F and 0.0F are the same for every particle spawned here.
        FlightParticle particle = new FlightParticle(mc.f_91073_, FlightParticles.sprites(sheet), 1, at, velocity,
                size, life, course, fade, mode, up, 0.0F, 0.0F);
        // Same 0xRRGGBB split as VfxDraw.
        particle.m_107253_((rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F);
        mc.f_91061_.m_107344_(particle);
    }

    /** {@code count}, or about half of it when halved (never below 1 unless 0). */
    static int count(int count) {
        // Examples: 7 gives 4, 1 gives 1, and 0 gives 0.
        return halved.getAsBoolean() ? (count + 1) / 2 : count;
    }

    /** Two unit vectors square to {@code dir} and to each other. */
    static Vec3[] basis(Vec3 dir) {
        Vec3 d = unit(dir, UP);
        // Crossing with Z instead of UP when the travel is within about 18° of vertical keeps the
        // cross product from vanishing.
        Vec3 side = d.m_82537_(Math.abs(d.f_82480_) > 0.95 ? new Vec3(0, 0, 1) : UP).m_82541_();
        // side × d is already unit length, since both factors are unit vectors square to each
        // other.
        return new Vec3[] {side, side.m_82537_(d)};
    }

    private static Vec3 unit(Vec3 v, Vec3 fallback) {
        // A squared length below 1e-8 returns the fallback exactly as given.
        return v.m_82556_() < 1.0E-8 ? fallback : v.m_82541_();
    }

    /** A random unit vector on the side of {@code normal}. */
    private static Vec3 outward(Vec3 normal) {
        Vec3 v = unit(jitter(1.0), normal);
        // The vector is flipped when it points into the surface; a zero jitter falls back to the
        // normal itself.
        return v.m_82526_(normal) < 0 ? v.m_82490_(-1) : v;
    }

    private static Vec3 jitter(double r) {
        // Given random() in [0, 1), each component falls in [−r, r).
        return new Vec3((random() * 2 - 1) * r, (random() * 2 - 1) * r, (random() * 2 - 1) * r);
    }

    private static double random() {
        return Minecraft.m_91087_().f_91073_.f_46441_.m_188500_();
    }

    private static int random(int bound) {
        // Truncates, so 10 + random(6) gives a life of 10 to 15.
        return (int) (random() * bound);
    }
}

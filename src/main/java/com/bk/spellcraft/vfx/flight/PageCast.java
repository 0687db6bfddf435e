/*
 * Turns a spell page row into server-side projectiles, geysers or a hand spray, and predicts when
 * an NPC's cast would reach a target. Every entry point first builds one Ctx, which resolves the
 * profile-adjusted row, charge, damage, aim frame, foe and a shared landing callback. cast() then
 * dispatches on the row's path, and each projectile's start, heading, distance and speed come from
 * launch(). body() turns that launch line into a SurgeEntity, either at once, after a hover
 * placeholder or on a scheduled delay, while npcArrival() steps the same line tick by tick against
 * block rays and the target box. Spread within a volley is deterministic: h2 hashes the projectile
 * index k, so the same k always gets the same offsets.
 */
package com.bk.spellcraft.vfx.flight;

import com.bk.spellcraft.power.SpellCombatProfiles;
import com.bk.spellcraft.power.SpellStatus;
import com.bk.spellcraft.spell.AnimatedCastDirection;
import com.bk.spellcraft.spell.CastAim;
import com.bk.spellcraft.spell.CastRelease;
import com.bk.spellcraft.spell.GreatbowProjection;
import com.bk.spellcraft.spell.LightningSpearOrigin;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.vfx.ReviewedSpellSounds;
import com.bk.spellcraft.vfx.effect.Bursts;
import com.bk.spellcraft.vfx.effect.ExplosionSize;
import com.bk.spellcraft.vfx.effect.Spectacle;
import com.bk.spellcraft.vfx.entity.SurgeEntity;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Emits page-row spells as projectile and area movement along shared
 * emission paths.
 */
public final class PageCast {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private PageCast() {
    }

    /**
     * Default travel distance used to derive per-tick speed for hover rows and for line/stream
     * rows that set no "range".
     */
    public static final double PAGE_DIST = 13.0;

    /**
     * Multiplier applied to per-tick speeds on the hover, lob, rain and line/stream paths.
     */
    public static final double GAME_PACE = 2.0;

    /**
     * Fallback lob distance when the resolved range is not positive.
     */
    private static final double LOB_AHEAD = 11.0;

    /**
     * Fallback rain-anchor distance when the resolved range is not positive.
     */
    private static final double RAIN_AHEAD = 10.0;

    /**
     * Fixed distance ahead at which the sphere path places its shell centre.
     */
    private static final double SPHERE_AHEAD = 6.8;

    /**
     * Deterministic hash of (k, j) into [0, 1): the same pair always gives the same value, so each
     * projectile index k keeps stable offsets, and j picks an independent channel (1–2 for
     * direction, 4–10 for positions and delays).
     */
    public static double h2(int k, int j) {
        double v = Math.sin(k * 12.9898 + j * 78.233) * 43758.5453;
        // Java's % keeps the sign of the dividend, so a negative product leaves a remainder in
        // (-1, 0]; for example -3.25 % 1.0 is -0.25, which the next line lifts to 0.75.
        v %= 1.0;
        return v < 0 ? v + 1.0 : v;
    }

    /**
     * Unit direction for shell bolt k: u becomes the y component in [-1, 1), a is an angle around
     * the vertical axis.
     */
    private static Vec3 sphereDir(int k) {
        double u = h2(k, 1) * 2 - 1, a = h2(k, 2) * Math.PI * 2;
        // Scaling the horizontal part by sqrt(1 - u²) keeps the vector unit length; u = 0.6 gives
        // r = 0.8, and 0.8² + 0.6² = 1.
        double r = Math.sqrt(1 - u * u);
        return new Vec3(r * Math.cos(a), u, r * Math.sin(a));
    }

    /**
     * Builds an orthonormal basis from a heading: ex forward, ey roughly up, ez to the side.
     */
    private static Vec3[] frame(Vec3 dir) {
        Vec3 ex = dir.m_82541_();
        // When the heading is within about 18° of vertical, crossing it with world-up would give a
        // near-zero vector, so the z axis is used as the reference instead.
        Vec3 up = Math.abs(ex.f_82480_) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
        // Worked case: ex = (1,0,0) with up (0,1,0) gives ez = (0,0,1), and the next line gives ey
        // = ez × ex = (0,1,0); ey needs no normalising because ez and ex are already unit and
        // perpendicular.
        Vec3 ez = ex.m_82537_(up).m_82541_();
        Vec3 ey = ez.m_82537_(ex);
        return new Vec3[] { ex, ey, ez };
    }

    private static Vec3 coned(Vec3[] fr, int k, double cone) { // pseudo-random spread within a cone
        // Pitch p and yaw y each fall in [-cone/2, cone/2) radians, chosen per k from hash
        // channels 1 and 2, then combined on the frame's axes and normalised.
        double p = (h2(k, 1) - 0.5) * cone, y = (h2(k, 2) - 0.5) * cone;
        return fr[0].m_82490_(Math.cos(p) * Math.cos(y)).m_82549_(fr[1].m_82490_(Math.sin(p)))
                .m_82546_(fr[2].m_82490_(Math.cos(p) * Math.sin(y))).m_82541_();
    }

    private static Vec3 fanned(Vec3[] fr, int k, int n, double fan) { // horizontal fan, yaw
        // Yaw offset is centred on the middle index; with n = 3 and fan = 0.2, k = 0, 1, 2 get
        // -0.2, 0 and 0.2 radians.
        double y = (k - (n - 1) / 2.0) * fan;
        return fr[0].m_82490_(Math.cos(y)).m_82546_(fr[2].m_82490_(Math.sin(y))).m_82541_();
    }

    /**
     * Casts a block ray (fluids ignored) from the caster's eye along the aim for range blocks and
     * returns the first block hit, or the ray's end point on a miss.
     */
    public static Vec3 aimPoint(ServerLevel level, LivingEntity caster, double range) {
        Vec3 from = CastAim.eye(caster);
        Vec3 look = FlightCast.aim(caster);
        Vec3 to = from.m_82549_(look.m_82490_(range));
        var hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hit.m_6662_() == HitResult.Type.MISS ? to : hit.m_82450_();
    }

    /**
     * Lob landing point, with the ray test passed in as collider(from, to) so the same rule runs
     * against any block-hit source.
     */
    static Vec3 lobTarget(String rowKey, Vec3 from, Vec3 look, double range,
            BiFunction<Vec3, Vec3, HitResult> collider) {
        Vec3 to = from.m_82549_(look.m_82490_(range));
        var hit = collider.apply(from, to);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            return hit.m_82450_();
        }

        // Near-level sling, giants and flamefall lobs that hit nothing drop
        // their target onto the ground below the end of their range.
        if (("sling".equals(rowKey) || "giants".equals(rowKey) || "flamefall".equals(rowKey))
                && Math.abs(look.f_82480_) <= Math.sin(Math.toRadians(10.0))) {
            // Probes straight down 32 blocks from the end point; the slope test above admits looks
            // within sin(10°) ≈ 0.174 of level.
            var ground = collider.apply(to, to.m_82520_(0.0, -32.0, 0.0));
            if (ground.m_6662_() != HitResult.Type.MISS) {
                return ground.m_82450_();
            }
        }
        // Reached on a clean miss, or when a near-level lob of those rows finds no ground within
        // 32 blocks: the airborne end of the range.
        return to;
    }

    /**
     * Binds the generic lobTarget to a real level ray that ignores fluids and uses the caster as
     * the ray's entity context.
     */
    private static Vec3 lobTarget(ServerLevel level, LivingEntity caster, String rowKey, double range) {
        return lobTarget(rowKey, CastAim.eye(caster), FlightCast.aim(caster), range,
                (from, to) -> level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, caster)));
    }

    /**
     * Anchor point for the sphere and rain paths: the caster's aim point out to range.
     */
    private static Vec3 target(ServerLevel level, LivingEntity caster, LivingEntity foe, double range) {
        return aimPoint(level, caster, range);
    }

    /** The resolved, per-cast context shared by the emitters. */
    private record Ctx(ServerLevel level, LivingEntity caster, PageSpells.Row row, FlightSpec spec,
            boolean charged, int n, String path, Vec3 look, Vec3[] fr, Vec3 flat, Vec3 side,
            Vec3 lobCenter, int fly, int stagger, float damage, double blast, double range,
            LivingEntity foe, Consumer<Vec3> onLand, VolleyState volley) {
    }

    /**
     * Shorthand that builds a context with charge scaling applied and no caller-supplied volley.
     */
    private static Ctx ctx(ServerLevel level, LivingEntity caster, PageSpells.Row template, int stage,
            float baseDamage, double blast, double range, LivingEntity foe, Consumer<Vec3> extra) {
        return ctx(level, caster, template, stage, baseDamage, blast, range, foe, extra, false);
    }

    private static Ctx ctx(ServerLevel level, LivingEntity caster, PageSpells.Row template, int stage,
            float baseDamage, double blast, double range, LivingEntity foe, Consumer<Vec3> extra,
            boolean prepared) {
        return ctx(level, caster, template, stage, baseDamage, blast, range, foe, extra, prepared, null);
    }

    /**
     * Resolves everything an emitter needs once per cast, so every projectile in the volley shares
     * the same row, damage, aim frame, foe and landing callback.
     */
    private static Ctx ctx(ServerLevel level, LivingEntity caster, PageSpells.Row template, int stage,
            float baseDamage, double blast, double range, LivingEntity foe, Consumer<Vec3> extra,
            boolean prepared, VolleyState volley) {
        // The range is passed through SpellTravel.range before any use, including the lob target
        // and the homing range fallback below.
        range = SpellTravel.range(range);
        // From here on only the profile-adjusted row is read; the template's own values never
        // reach the emitters.
        PageSpells.Row row = EldenSpellProfiles.apply(template);
        // Homing rows pick a foe in this order: the Epic Fight patch's current target if valid
        // within the targeting range, else the passed foe if still valid, else a fresh search.
        if (ProjectileHoming.turn(row) > 0.0) {
            double targetingRange = row.f("range", 0.0F) > 0.0F
                    ? SpellTravel.range(row.f("range", 0.0F))
                    : range;
            var patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
            if (patch != null && FlightCast.foeOk(caster, patch.getTarget(), targetingRange)) {
                foe = patch.getTarget();
            }
            if (!FlightCast.foeOk(caster, foe, targetingRange)) {
                foe = FlightCast.foe(level, caster, patch, targetingRange);
            }
        }
        // A caller-supplied volley wins; otherwise the row's own VolleyState is used, so sound
        // gating and shared hits stay per row.
        VolleyState vol = volley != null ? volley : VolleyState.forRow(row.key);
        // Stage 1 is the uncharged cast; any stage of 2 or more counts as charged.
        boolean charged = stage > 1;
        // Prepared damage is used as given; otherwise it is scaled by the row's charge scale for
        // this stage, with "chargedDamageScale" defaulting to 1.
        float damage = prepared ? baseDamage
                : baseDamage * SpellCombatProfiles.rowChargeScale(row.key, stage,
                        row.f("chargedDamageScale", 1.0F));
        FlightSpec spec = EldenSpellProfiles.visualSpec(row, charged);
        Vec3 look = FlightCast.aim(caster);
        Vec3[] fr = frame(look);
        // Horizontal heading used by ground, hover, lob spread, rain and erupt placement.
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal part, so the frame's ey is
        // flattened instead; for look (0,1,0) the frame gives ey = (0,0,1), so flat becomes
        // (0,0,1).
        flat = flat.m_82556_() < 1e-6 ? new Vec3(fr[1].f_82479_, 0, fr[1].f_82481_).m_82541_() : flat.m_82541_();
        // Flat heading turned 90° in the horizontal plane: flat (1,0,0) gives side (0,0,1).
        Vec3 side = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
        ExplosionSize explosion = EldenSpellProfiles.explosion(row, charged);
        double actualBlast = EldenSpellProfiles.impactRadius(row, charged, blast);

        // Landing callback shared by every body of the cast; it captures look, damage and volley
        // as they were when the context was built.
        Consumer<Vec3> onLand = at -> {
            // An explosion profile takes precedence; without one, only non-piercing rows with a
            // positive impact radius deal a landing burst, so piercing rows without a profile deal
            // none here.
            if (explosion != null) {
                ExplosionFx.burstShared(level, caster, spec, at, look, explosion, damage, vol);
            } else if (!row.b("pierce") && actualBlast > 0) {
                Bursts.hit(level, caster, at, actualBlast, damage);
            }
            if (row.has("surge")) {
                // the surge rises from the ground beneath the landing point
                Vec3 site = new Vec3(at.f_82479_, Bursts.groundNear(level, at), at.f_82481_);
                FlightPacket.surgeAfterLanding(level, spec.withFx(false), site, at, look,
                        8, 6, 4, row.f("surge", 1.0F), explosion != null);
            }
            // Caller's extra hook runs after the burst and surge but before the impact sound.
            if (extra != null) {
                extra.accept(at);
            }
            sounds(level, row, spec, charged, at, true, vol);
        };

        // Only the lob path needs a landing centre; every other path leaves it null.
        Vec3 lobCenter = null;
        if (row.path().equals("lob")) {
            // Homing lobs with a foe arc onto the centre of the foe's bounding box; others use the
            // lob ray, falling back to LOB_AHEAD when range is not positive.
            lobCenter = ProjectileHoming.turn(row) > 0.0 && foe != null
                    ? foe.m_20191_().m_82399_()
                    : lobTarget(level, caster, row.key, range > 0.0 ? range : LOB_AHEAD);
        }
        // The projectile count comes from the row and depends on whether the cast is charged.
        return new Ctx(level, caster, row, spec, charged, row.count(charged),
                row.path(), look, fr, flat, side, lobCenter, row.fly(), row.i("stagger", 0),
                damage, actualBlast, range, foe, onLand, vol);
    }

    public static void cast(ServerLevel level, LivingEntity caster, PageSpells.Row row, int stage,
            float damage, double blast, double range, LivingEntity foe) {
        cast(level, caster, row, stage, damage, blast, range, foe, null);
    }

    public static void cast(ServerLevel level, LivingEntity caster, PageSpells.Row row, int stage,
            float damage, double blast, double range, LivingEntity foe, Consumer<Vec3> extra) {
        cast(ctx(level, caster, row, stage, damage, blast, range, foe, extra));
    }

    // Casts with the damage already resolved, so no charge scaling is applied.
    public static void castResolved(ServerLevel level, LivingEntity caster, PageSpells.Row row, int stage,
            float damage, double blast, double range, LivingEntity foe, Consumer<Vec3> extra) {
        cast(ctx(level, caster, row, stage, damage, blast, range, foe, extra, true));
    }

    /**
     * Runs one resolved cast: an optional shared launch sound, then dispatch on the row's path.
     */
    private static void cast(Ctx c) {
        ServerLevel level = c.level;
        LivingEntity caster = c.caster;
        // Paths without per-projectile sounds (other than hand) get one shared
        // launch cue; projectile bodies voice themselves.
        if (!c.path.equals("hand") && !perProjectileSound(c.row)) {
            // Working the two tests through, only the erupt path reaches this call, and since
            // erupt is not a focus path the cue plays from the hand point.
            sounds(level, c.row, c.spec, c.charged,
                    focusPath(c) ? FlightCast.forwardOrigin(caster, 0.5) : FlightCast.hand(caster, 0.5),
                    false, c.volley);
        }
        switch (c.path) {
            // The hand path ignores count, blast and range and sprays from the hand with a fixed
            // reach of 4.0.
            case "hand" -> FlightCast.handSpew(level, caster, c.spec, 4.0, c.damage);
            case "erupt" -> erupt(c);
            default -> {
                // Every other path emits n bodies as staged launches, so hover and delay
                // scheduling apply.
                for (int k = 0; k < c.n; k++) body(c, k, true);
            }
        }
    }

    /** True for projectile bodies that emit their own launch voice. */
    private static boolean perProjectileSound(PageSpells.Row row) {
        // False only for the hand and erupt paths.
        return !row.path().equals("hand") && !row.path().equals("erupt");
    }

    /** Sling sizes its sound by charge; other rows use the fallback. */
    static ReviewedSpellSounds.Size soundSize(String rowKey, boolean charged,
            ReviewedSpellSounds.Size fallback) {
        // Example: a charged sling gets MEDIUM even where the caller passed HEAVY for an explosion
        // impact.
        if ("sling".equals(rowKey)) {
            return charged ? ReviewedSpellSounds.Size.MEDIUM : ReviewedSpellSounds.Size.SMALL;
        }
        return fallback;
    }

    /**
     * Plays a launch or impact sound; volley casts are quieter and their impact sounds are
     * rate-limited by the volley.
     */
    private static void sounds(ServerLevel level, PageSpells.Row row, FlightSpec spec, boolean charged,
            Vec3 at, boolean impact, VolleyState volley) {
        // The volley decides by game time whether another impact sound may play; a refused impact
        // plays nothing.
        if (impact && volley != null && !volley.allowImpactSound(level.m_46467_())) {
            return;
        }
        // A volume of 0.45 applies whenever a volley is present, which includes every cast built
        // through ctx, since ctx always supplies one.
        float volume = volley == null ? 1.0F : 0.45F;
        boolean explosion = impact && EldenSpellProfiles.explosion(row, charged) != null;
        // Explosion impacts and all sling sounds use the reviewed sound set; everything else goes
        // through FlightCast.sounds.
        if (explosion || "sling".equals(row.key)) {
            ReviewedSpellSounds.Size base = explosion
                    ? ReviewedSpellSounds.Size.HEAVY
                    : ReviewedSpellSounds.size(spec);
            ReviewedSpellSounds.play(level, at, ReviewedSpellSounds.school(spec.school()),
                    impact ? "impact" : "launch",
                    soundSize(row.key, charged, base), volume);
        } else {
            FlightCast.sounds(level, spec, at, impact, volume);
        }
    }

    /** Launches the single projectile k of the page immediately. */
    public static void one(ServerLevel level, LivingEntity caster, PageSpells.Row row, int stage,
            int k, float damage, double blast, double range, LivingEntity foe) {
        one(level, caster, row, stage, k, damage, blast, range, foe, null);
    }

    /**
     * Launches projectile k at once: staged is false, so hover and delay are skipped.
     */
    public static void one(ServerLevel level, LivingEntity caster, PageSpells.Row row, int stage,
            int k, float damage, double blast, double range, LivingEntity foe,
            VolleyState volley) {
        body(ctx(level, caster, row, stage, damage, blast, range, foe, null, false, volley), k, false);
    }

    /**
     * True for line, stream and lob, whatever the row key; these paths start from the forward
     * origin instead of the hand.
     */
    static boolean usesFocusHeight(String rowKey, String path) {
        return path.equals("line") || path.equals("stream") || path.equals("lob");
    }

    private static boolean focusPath(Ctx c) {
        return usesFocusHeight(c.row.key, c.path);
    }

    // ---- shared launch math -------------------------------------------------------
    // One projectile's launch line: body() spawns from it and npcArrival()
    // predicts with it.
    private record Launch(Vec3 start, Vec3 dir, double dist, double speed, float lob,
            int fly, boolean grounded, int hover, int delay) {
    }

    /**
     * Computes projectile k's start, heading, distance and per-tick speed for the row's path, plus
     * its arc height, hover time and emission delay.
     */
    private static Launch launch(Ctx c, int k) {
        ServerLevel level = c.level;
        LivingEntity caster = c.caster;
        PageSpells.Row row = c.row;
        int n = c.n;
        int fly = c.fly;
        double cone = row.f("cone", 0), fan = row.f("fan", 0);
        double rangeRow = row.f("range", 0);
        // The profile may override the emission tick; the default passed in staggers bodies by k *
        // stagger ticks.
        int delay = EldenSpellProfiles.emissionTick(row, k, k * c.stagger);
        float lobH = 0;
        int flyTicks = fly;
        boolean grounded = false;
        int hoverTicks = 0;
        Vec3 start, dir;
        double dist, speed;
        switch (c.path) {
            case "ground" -> { // shockwave rides the ground out
                dir = c.flat;
                start = caster.m_20182_().m_82520_(0, 0.3, 0).m_82549_(c.flat.m_82490_(1.0));
                dist = c.range;
                // Speed comes from a fixed 11.4 spread over the fly ticks while dist stays the
                // full range; with fly = 12 that is 0.95 blocks per tick.
                speed = 11.4 / fly;
                grounded = true;
            }
            case "wave" -> { // expanding ring of bolts
                // Bolts are spaced evenly around the circle; with n = 8, bolt 2 gets a = π/2 and
                // heads along +z.
                double a = k * Math.PI * 2 / n;
                dir = new Vec3(Math.cos(a), 0, Math.sin(a));
                start = caster.m_20182_().m_82520_(0, 0.22, 0).m_82549_(dir.m_82490_(0.6));
                dist = rangeRow > 0 ? rangeRow : 4.0;
                // Speed is derived from the unscaled distance before dist is passed through
                // SpellTravel.range, so range scaling lengthens travel without changing speed.
                speed = dist / fly;
                dist = SpellTravel.range(dist);
                grounded = true;
            }
            case "sphere" -> { // omnidirectional shell detonation
                start = target(level, caster, c.foe, SPHERE_AHEAD);
                dir = sphereDir(k);
                dist = rangeRow > 0 ? rangeRow : 3.5;
                speed = dist / fly;
                dist = SpellTravel.range(dist);
            }
            case "hover" -> { // waits in front of the caster before release
                // side by side on a low arc ahead of the eyes
                double a = Math.PI * (k + 0.5) / n;
                start = caster.m_146892_().m_82549_(c.flat.m_82490_(1.0))
                        .m_82520_(0, 1.0 * Math.sin(a) - 0.2, 0).m_82549_(c.side.m_82490_((k - (n - 1) / 2.0) * 0.55));
                hoverTicks = row.i("hover", 20);
                dir = c.look;
                dist = c.range;
                // With fly = 20 the speed is 13 / 20 · 2 = 1.3 blocks per tick.
                speed = PAGE_DIST / fly * GAME_PACE;
            }
            case "lob" -> { // arc onto the precomputed lob centre
                start = focusPath(c) ? FlightCast.forwardOrigin(caster, 0.6)
                        : FlightCast.hand(caster, 0.6);
                Vec3 tgt = c.lobCenter;
                lobH = row.f("lob", 1.5F);
                if (row.has("spread")) {
                    double spread = row.f("spread", 0);
                    // Spread rows scatter each target within ±spread/2 forward and ±0.65·spread
                    // sideways, using hash channels 6 and 7.
                    tgt = tgt.m_82549_(c.flat.m_82490_((h2(k, 6) - 0.5) * spread))
                            .m_82549_(c.side.m_82490_((h2(k, 7) - 0.5) * spread * 1.3));
                    // Arc height is scaled by a factor in [0.85, 1.15).
                    lobH *= 0.85 + h2(k, 8) * 0.3; // slightly varied arcs
                }
                Vec3 d = tgt.m_82546_(start);
                // At least 0.5 blocks, so a target right at the hand still gets a short flight and
                // a usable direction.
                dist = Math.max(0.5, d.m_82553_());
                dir = d.m_82541_();
                speed = 11.0 / fly * GAME_PACE;
                // Example: fly = 20 gives speed 1.1; a 5.5-block lob then takes max(3, round(5)) =
                // 5 ticks and its arc scales by 5.5 / 11 = 0.5, so the default 1.5 becomes 0.75.
                flyTicks = Math.max(3, (int) Math.round(dist / speed));
                // The arc grows with the flight — small for short lobs.
                lobH *= (float) Math.min(1.25, dist / 11.0);
                if (ProjectileHoming.turn(row) > 0.0 && c.foe != null) {
                    // Homing lobs may travel at least the full range so the body can keep chasing
                    // past its first target point.
                    dist = Math.max(dist, c.range);
                }
            }
            case "rain" -> { // skyfall over anchor disk
                // A fresh aim point is computed per projectile, then scattered around for each
                // bolt's landing spot.
                Vec3 centre = target(level, caster, c.foe, c.range > 0.0 ? c.range : RAIN_AHEAD);
                double rs = row.f("spread", 1.0F);
                Vec3 tgt = centre.m_82549_(c.flat.m_82490_((h2(k, 6) - 0.5) * 1.6 * rs)).m_82549_(c.side.m_82490_((h2(k, 7) - 0.5) * 2.6 * rs));
                // Bolts start 6.4 blocks above the anchor, scattered on their own channels (4 and
                // 5), so each falls at a slant toward its separate target.
                start = centre.m_82549_(c.flat.m_82490_((-0.4 + h2(k, 4) * 1.6) * rs))
                      .m_82549_(c.side.m_82490_((h2(k, 5) - 0.5) * 2.2 * rs)).m_82520_(0, 6.4, 0);
                Vec3 d = tgt.m_82546_(start);
                dist = d.m_82553_();
                dir = d.m_82541_();
                speed = 6.6 / fly * GAME_PACE;
            }
            default -> { // line / stream
                start = focusPath(c) ? FlightCast.forwardOrigin(caster, 0.6)
                        : FlightCast.hand(caster, 0.6);
                // A cone takes priority over a fan; with neither, every body follows the look
                // direction.
                dir = cone > 0 ? coned(c.fr, k, cone) : (fan > 0 ? fanned(c.fr, k, n, fan) : c.look);
                dist = rangeRow > 0 ? SpellTravel.range(rangeRow) : c.range;
                // A row "speed" overrides the derived default of (range or PAGE_DIST) / fly ·
                // GAME_PACE.
                speed = row.f("speed", (float) ((rangeRow > 0 ? rangeRow : PAGE_DIST) / fly * GAME_PACE));
            }
        }
        // Lightning spears cast by players start from a point LightningSpearOrigin derives from
        // the heading.
        if (c.spec.figure() == FlightSpec.Figure.LIGHTNING_SPEAR && caster instanceof ServerPlayer player) {
            start = LightningSpearOrigin.of(level, player, dir, start);
        }
        if (row.key.equals("lorettas_greatbow")) {
            // The greatbow releases from the bow's release point when one is known.
            start = GreatbowProjection.releasePoint(
                    caster, AnimatedCastDirection.hand(caster)).orElse(start);
        }
        return new Launch(start, dir, dist, speed, lobH, flyTicks, grounded, hoverTicks, delay);
    }

    /**
     * Spawns projectile k along its launch line; staged casts honour hover and emission delays,
     * unstaged ones fire now.
     */
    private static void body(Ctx c, int k, boolean staged) {
        ServerLevel level = c.level;
        LivingEntity caster = c.caster;
        PageSpells.Row row = c.row;
        int n = c.n;
        double cone = row.f("cone", 0), fan = row.f("fan", 0);
        // One launch line, shared with npcArrival() — see launch() above.
        Launch l = launch(c, k);
        Vec3 start = l.start, dir = l.dir;
        double dist = l.dist, speed = l.speed;
        float lobH = l.lob;
        int flyTicks = l.fly;
        int hoverTicks = l.hover;
        int delay = l.delay;
        boolean grounded = l.grounded;

        // Only the hover path sets hover ticks, so only it goes through the placeholder.
        boolean hovering = hoverTicks > 0;
        // Deferred emission; it may run ticks later, so it first checks the caster is still alive,
        // present and in the same level.
        Runnable launch = () -> {
            if (!caster.m_6084_() || caster.m_213877_() || caster.m_9236_() != level) {
                return;
            }
            // Animation-bound rows recompute origin and heading from the
            // caster's live pose; others keep the precomputed launch line.
            Vec3 emissionOrigin = row.b("animationBound")
                    ? (focusPath(c) ? FlightCast.forwardOrigin(caster, 0.6)
                            : FlightCast.hand(caster, 0.6))
                    : start;
            // Default heading is the one computed when the cast began.
            Vec3 d0 = dir;
            if (row.b("animationBound")) {
                Vec3 liveFr[] = frame(FlightCast.aim(caster));
                d0 = cone > 0 ? coned(liveFr, k, cone)
                        : fan > 0 ? fanned(liveFr, k, n, fan) : FlightCast.aim(caster);
            }
            // Target-aimed and homing rows aim from the emission origin at the
            // foe, keeping the row's cone or fan spread.
            if (!c.path.equals("lob") && (row.b("aimTarget")
                    || ProjectileHoming.turn(row) > 0.0)
                    && FlightCast.foeOk(caster, c.foe, Double.MAX_VALUE)) {
                // The foe check uses an unlimited range, so a foe chosen at cast time stays
                // eligible here however far it has moved.
                Vec3 aimed = FlightCast.aimAt(caster, c.foe, emissionOrigin);
                Vec3[] targetFr = frame(aimed);
                d0 = cone > 0 ? coned(targetFr, k, cone)
                        : fan > 0 ? fanned(targetFr, k, n, fan) : targetFr[0];
            }
            final boolean swarm = row.key.equals("flyswarm");
            // Single-slot array so the contact callback can record the first entity touched and
            // the arrival callback can read it; a plain local could not be reassigned from inside
            // a lambda.
            final LivingEntity[] firstContact = new LivingEntity[1];
            Consumer<Vec3> arrival = at -> {
                if (swarm) {
                    SwarmCloud.spawn(level, caster, c.spec, at,
                            c.damage * 0.28846154F, firstContact[0]);
                }
                c.onLand.accept(at);
            };
            // The final flag is true only for non-swarm rows with no explosion profile; lifetime
            // is derived from distance and speed, and sway gets the row's orbit, wobble and
            // slither with the lob height and fly ticks.
            SurgeEntity s = FlightSpells.body(level, caster, c.spec, emissionOrigin, d0, arrival,
                    !swarm && EldenSpellProfiles.explosion(row, c.charged) == null).heading(d0, (float) speed).range(dist)
                    .lifetime(SpellTravel.lifetime(row, dist, speed))
                    .hits(caster, c.damage).sharedHits(c.volley).explodes(!row.b("pierce") && c.blast > 0)
                    .sway(row.f("orbit", 0), row.f("wobble", 0), row.f("slither", 0), lobH, flyTicks, k);
            if (c.spec.figure() == FlightSpec.Figure.LIGHTNING_SPEAR) {
                s.spearLeft(AnimatedCastDirection.hand(caster) == Spell.CastHand.LEFT);
            }
            if (row.b("pullCaster")) { // gravity pull: drags a foe toward the caster
                s.onContact(f -> {
                    // Pulls only when the foe is more than 0.5 blocks away (squared length above
                    // 0.25), adding 0.55 blocks per tick toward the caster; the flag set next
                    // makes the server send the new motion.
                    Vec3 pull = caster.m_20182_().m_82546_(f.m_20182_());
                    if (pull.m_82556_() > 0.25) {
                        f.m_20256_(f.m_20184_().m_82549_(pull.m_82541_().m_82490_(0.55)));
                        f.f_19864_ = true;
                    }
                });
            }
            if (swarm) { // swarm contact inflicts bleeding
                s.onContact(f -> { firstContact[0] = f;
                    SpellStatus.bleed(f, caster, 4.0F); });
            }
            if (!row.b("pierce")) {
                s.stopOnHit(); // piercing rows punch on through
            }
            if (row.i("repeatHitTicks", 0) > 0) {
                s.repeatHits(row.i("repeatHitTicks", 0)); // continual hits
            }
            if (grounded) {
                s.grounded();
            }
            sats(s, row, c.charged);
            if (ProjectileHoming.turn(row) > 0.0 && c.foe != null) {
                FlightCast.chase(s, c.foe, ProjectileHoming.turn(row), "ground".equals(c.path));
            }
            // Launch sounds play only when the entity was actually added, and in a volley only
            // when the volley allows another launch cue for this row.
            if (level.m_7967_(s)) {
                if (perProjectileSound(row) && (c.volley == null || c.volley.allowLaunchSound(row.key))) {
                    sounds(level, row, c.spec, c.charged, emissionOrigin, false, c.volley);
                }
            }
        };
        if (!staged) {
            launch.run();
        } else if (hovering) {
            // Hovering bodies wait their hover ticks plus k * stagger, so the row releases one
            // after another.
            hover(c, start, hoverTicks + k * c.stagger, launch);
        } else if (delay <= 0) {
            launch.run();
        } else if (!row.b("animationBound")
                || !CastRelease.scheduleHandEmission(caster, delay / 20.0F, launch)) {
            // Animation-bound rows try the hand-emission scheduler first and
            // fall back to a timed spectacle.
            Spectacle.at(level, caster, caster.m_20182_(), c.damage).on(delay, x -> launch.run()).play();
        }
    }

    /** Earliest time in seconds at which this NPC cast reaches the target box, or infinity. */
    public static double npcArrival(ServerLevel level, LivingEntity caster, LivingEntity target,
            Spell.NpcFlight flight, int power, AABB hitbox) {
        // Builds a context at zero damage with the target as foe, then replays each body's flight
        // without spawning anything.
        Ctx c = ctx(level, caster, PageSpells.row(flight.row()), power, 0.0F,
                flight.blast(), flight.range(), target, null);
        // Only line, stream and lob paths are predicted; other paths report never.
        if (!(c.path.equals("line") || c.path.equals("stream") || c.path.equals("lob"))) {
            return Double.POSITIVE_INFINITY;
        }
        double earliest = Double.POSITIVE_INFINITY;
        for (int k = 0; k < c.n; k++) {
            Launch l = launch(c, k);
            // Bodies with no forward speed are skipped along with grounded and hovering ones.
            if (l.speed <= 0 || l.grounded || l.hover > 0) {
                continue; // grounded and hovering bodies are not traced
            }
            Vec3 dir = l.dir;
            // Mirrors body(): aimed and homing non-lob rows head from their start at the target,
            // keeping cone or fan spread.
            if (!c.path.equals("lob") && (c.row.b("aimTarget")
                    || ProjectileHoming.turn(c.row) > 0.0)) {
                Vec3[] aimed = frame(FlightCast.aimAt(caster, target, l.start));
                double cone = c.row.f("cone", 0);
                double fan = c.row.f("fan", 0);
                dir = cone > 0 ? coned(aimed, k, cone)
                        : fan > 0 ? fanned(aimed, k, c.n, fan) : aimed[0];
            }
            boolean homing = ProjectileHoming.turn(c.row) > 0.0;
            Vec3 previous = l.start;
            Vec3 previousOffset = Vec3.f_82478_;
            // Steps are capped at 200 ticks; dist 13 at speed 1.3 gives 10 steps.
            int steps = (int) Math.min(200.0, Math.ceil(l.dist / l.speed));
            for (int tick = 1; tick <= steps; tick++) {
                // Sway offsets are applied as the change from the previous tick, so position
                // equals the straight line plus the current offset.
                Vec3 offset = SurgeEntity.flightOffset(tick, c.row.f("orbit", 0),
                        c.row.f("wobble", 0), c.row.f("slither", 0), l.lob, l.fly, k, dir);
                Vec3 next = previous.m_82549_(dir.m_82490_(l.speed))
                        .m_82549_(offset.m_82546_(previousOffset));
                previousOffset = offset;
                boolean finalStep = tick * l.speed >= l.dist;
                if (finalStep) {
                    // The last step is cut to the distance left: dist 12 at speed 5 reaches step 3
                    // with alpha (12 − 10) / 5 = 0.4.
                    double alpha = Math.max(0.0, (l.dist - (tick - 1) * l.speed) / l.speed);
                    next = previous.m_165921_(next, alpha);
                    if (l.lob != 0.0F) {
                        // For lobs the partial step also shifts y by the arc term 4·lob·t(1 − t),
                        // interpolated between the previous and current tick's fraction of the fly
                        // time.
                        double before = Mth.m_14008_((tick - 1.0) / l.fly, 0.0, 1.0);
                        double after = Mth.m_14008_(tick / (double) l.fly, 0.0, 1.0);
                        next = next.m_82520_(0.0, -4.0F * l.lob * Mth.m_14139_(
                                alpha, before * (1.0 - before), after * (1.0 - after)), 0.0);
                    }
                }
                // Blades sweep from a point ahead of their centre along the heading, scaled from
                // body length.
                Vec3 tip = c.spec.isBlade()
                        ? dir.m_82490_(c.spec.bodyL() * 13.0 / 32.0) : Vec3.f_82478_;
                Vec3 sweepFrom = previous.m_82549_(tip);
                Vec3 sweepTo = next.m_82549_(tip);
                Vec3 geometricEnd = sweepTo;
                // The final lob segment is lengthened by 1e-5 along its direction for the block
                // ray only, so the ray reaches just past the landing point.
                if (finalStep && l.lob != 0.0F && sweepTo.m_82557_(sweepFrom) > 1.0E-12) {
                    geometricEnd = sweepTo.m_82549_(sweepTo.m_82546_(sweepFrom)
                            .m_82541_().m_82490_(1.0E-5));
                }
                BlockHitResult blocked = level.m_45547_(new ClipContext(
                        sweepFrom, geometricEnd, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, caster));
                Vec3 contactPoint = blocked.m_6662_() == HitResult.Type.MISS
                        ? sweepTo : blocked.m_82450_();
                Vec3 contact = null;
                if (c.spec.isBlade()) {
                    // Blade reach: r is at least 0.4; bodyL = 2 gives r = 0.9, inflating the box
                    // by 1.1 horizontally and 0.695 vertically.
                    double r = Math.max(0.4, c.spec.bodyL() * 0.45);
                    AABB reach = hitbox.m_82377_(r + 0.2, r * 0.55 + 0.2, r + 0.2);
                    // A sweep starting inside the inflated box counts at its start; otherwise the
                    // box's ray clip gives the entry point, or null on a miss.
                    contact = (reach.m_82390_(sweepFrom)
                            ? sweepFrom : reach.m_82371_(sweepFrom, contactPoint).orElse(null));
                } else {
                    // Roll follows the body's spin per tick, its tilt and half a turn per index k;
                    // fire, basalt and gravity bodies turn a further 0.175 radians per tick.
                    double roll = tick * c.spec.roll() + c.spec.tilt() + k * Math.PI;
                    if (c.spec.school() == School.FIRE || c.spec.school() == School.BASALT
                            || c.spec.school() == School.GRAVITY) {
                        roll += tick * 0.175;
                    }
                    // NaN means the shaped body misses the box on this segment; otherwise it is
                    // the fraction along the segment where contact happens.
                    double impact = FlightBodyGeometry.contact(
                            c.spec, sweepFrom, contactPoint, dir, roll, hitbox);
                    if (!Double.isNaN(impact)) {
                        contact = sweepFrom.m_165921_(contactPoint, impact);
                    }
                }
                if (contact != null) {
                    // Count the contact only if nothing solid lies between it
                    // and the target box's surface.
                    Vec3 nearest = new Vec3(
                            Mth.m_14008_(contact.f_82479_, hitbox.f_82288_, hitbox.f_82291_),
                            Mth.m_14008_(contact.f_82480_, hitbox.f_82289_, hitbox.f_82292_),
                            Mth.m_14008_(contact.f_82481_, hitbox.f_82290_, hitbox.f_82293_));
                    if (level.m_45547_(new ClipContext(contact, nearest,
                            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster))
                            .m_6662_() == HitResult.Type.MISS) {
                        // Time in seconds at 20 ticks per second, counting the emission delay;
                        // only the first contact of each body counts.
                        earliest = Math.min(earliest, (tick + l.delay) / 20.0);
                        break;
                    }
                }
                if (blocked.m_6662_() != HitResult.Type.MISS) {
                    // A block stop still counts when the blast radius reaches the target box's
                    // centre and the caster can see the target; either way the body's trace ends
                    // here.
                    if (c.blast > 0.0 && hitbox.m_82399_().m_82554_(contactPoint) < c.blast
                            && caster.m_142582_(target)) {
                        earliest = Math.min(earliest, (tick + l.delay) / 20.0);
                    }
                    break;
                }
                previous = next;
                if (homing) {
                    // Homing aims at the box centre from the body's unswayed position; a target
                    // behind the heading or out of sight ends homing for the rest of the trace.
                    Vec3 desired = hitbox.m_82399_().m_82546_(
                            next.m_82546_(previousOffset));
                    if (dir.m_82526_(desired) <= 0.0 || !Bursts.visible(
                            level, caster, next, target)) {
                        homing = false;
                    } else {
                        dir = ProjectileHoming.steer(dir, desired, ProjectileHoming.turn(c.row));
                    }
                }
            }
        }
        // The smallest time over all bodies, or positive infinity when none reaches the box.
        return earliest;
    }

    /**
     * Adds satellites when the row has a "sats" sub-entry; charged casts default to one extra
     * satellite and scale radius and length by "chargedVisualScale" (default 1.35).
     */
    private static void sats(SurgeEntity s, PageSpells.Row row, boolean charged) {
        PageSpells.Sub g = row.sub("sats");
        if (g == null) {
            return;
        }
        float scale = charged ? row.f("chargedVisualScale", 1.35F) : 1;
        s.satellites(charged ? g.i("chargedN", g.i("n", 0) + 1) : g.i("n", 0),
                g.f("r", 0.5F) * row.L() * scale, g.f("L", 0.5F) * scale, g.f("spin", 0.2F));
    }

    /** Holds a quiet placeholder body at the launch point, then launches after the given ticks. */
    private static void hover(Ctx c, Vec3 at, int ticks, Runnable launch) {
        // The placeholder barely moves (5e-4 per tick) and lives two ticks past the release, so it
        // is still present when the scheduled release discards it.
        SurgeEntity hang = FlightSpells.body(c.level, c.caster, c.spec, at, c.look, null)
                .heading(c.look, 5.0E-4F).lifetime(ticks + 2).quietBody();
        hang.explodes(false);
        c.level.m_7967_(hang);
        Spectacle.at(c.level, c.caster, at, 0f).on(ticks, x -> {
            hang.m_146870_();
            launch.run();
        }).play();
    }

    /**
     * Spawns n geysers on the ground, placed and timed by the row's "around", "ahead" or default
     * layout.
     */
    private static void erupt(Ctx c) {
        PageSpells.Row row = c.row;
        // Geyser height grows with body length but never drops below 2.56: L = 2.8 gives 6.4,
        // while L = 0.7 is floored at 0.8 · 3.2.
        float up = 3.2f * Math.max(0.8f, row.L() / 1.4f);
        for (int k = 0; k < c.n; k++) {
            Vec3 at;
            int delay;

            if (row.b("around")) {
                double snake = row.f("snake", 0);
                // Snake rows walk a fixed radius by a set angle per geyser; others pick a hashed
                // angle and a radius in [2.2, 4.8).
                double a = snake > 0 ? k * snake : h2(k, 8) * Math.PI * 2, r = snake > 0 ? row.f("radius", 2.8F) : 2.2 + h2(k, 9) * 2.6;
                at = c.caster.m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
                // Snake geysers rise one tick apart; scattered ones get a hashed delay in [0, n ·
                // stagger) ticks.
                delay = snake > 0 ? k : (int) Math.floor(h2(k, 10) * c.n * c.stagger);
            } else if (row.b("ahead")) {
                double step = row.f("step", 1.4F);
                // Each geyser steps further ahead, 1.3 + k · step blocks, with a sideways jitter
                // that widens with k.
                at = c.caster.m_20182_().m_82549_(c.flat.m_82490_(1.3 + k * step)).m_82549_(c.side.m_82490_((h2(k, 5) - 0.5) * 1.2 * (0.3 + k * 0.2)));
                delay = k * c.stagger;
            } else {
                // Default layout clusters geysers from about 3.8 blocks ahead, 1.7 apart, with
                // forward and sideways jitter.
                at = c.caster.m_20182_().m_82549_(c.flat.m_82490_(3.8 + k * 1.7 + (h2(k, 4) - 0.5) * 0.8)).m_82549_(c.side.m_82490_((h2(k, 5) - 0.5) * 2.8));
                delay = k * c.stagger;
            }
            // Large counts voice only every fifth geyser (k = 0, 5, 10, …); counts of eight or
            // fewer all sound.
            boolean sound = c.n <= 8 || k % 5 == 0;
            if (delay <= 0) {
                FlightCast.geyser(c.level, c.caster, c.spec, at, up, c.damage, c.blast, sound);
            } else {
                // Delayed geysers erupt at the position the spectacle reports when it fires.
                Spectacle.at(c.level, c.caster, at, c.damage).on(delay, x -> FlightCast.geyser(c.level, c.caster, c.spec, x.at(), up, c.damage, c.blast, sound)).play();
            }
        }
    }

    // ---- player convenience wrappers ----------------------------------------------
    // ServerPlayer overloads delegate unchanged to the LivingEntity ones.
    public static Vec3 aimPoint(ServerLevel level, ServerPlayer caster, double range) {
        return aimPoint(level, (LivingEntity) caster, range);
    }

    public static void cast(ServerLevel level, ServerPlayer caster, PageSpells.Row row, int stage,
            float damage, double blast, double range, LivingEntity foe) {
        cast(level, (LivingEntity) caster, row, stage, damage, blast, range, foe);
    }

    public static void cast(ServerLevel level, ServerPlayer caster, PageSpells.Row row, int stage,
            float damage, double blast, double range, LivingEntity foe, Consumer<Vec3> extra) {
        cast(level, (LivingEntity) caster, row, stage, damage, blast, range, foe, extra);
    }

    public static void castResolved(ServerLevel level, ServerPlayer caster, PageSpells.Row row,
            int stage, float damage, double blast, double range, LivingEntity foe,
            Consumer<Vec3> extra) {
        castResolved(level, (LivingEntity) caster, row, stage, damage, blast, range, foe, extra);
    }

    public static void one(ServerLevel level, ServerPlayer caster, PageSpells.Row row, int stage,
            int k, float damage, double blast, double range, LivingEntity foe) {
        one(level, (LivingEntity) caster, row, stage, k, damage, blast, range, foe);
    }

    public static void one(ServerLevel level, ServerPlayer caster, PageSpells.Row row, int stage,
            int k, float damage, double blast, double range, LivingEntity foe, VolleyState volley) {
        one(level, (LivingEntity) caster, row, stage, k, damage, blast, range, foe, volley);
    }
}

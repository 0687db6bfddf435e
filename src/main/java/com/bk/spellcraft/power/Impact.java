package com.bk.spellcraft.power;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

/**
 * The physical punch a spellcraft action delivers — <em>stance damage</em> and <em>poise
 * damage</em>, whether it causes a long stagger, whether the values are rates per second, and the
 * optional damage-reaction levels for damage the cast itself deals.
 */
public record Impact(double stance, double poise, boolean longStagger, boolean perSecond, int sourceDamageLevel,
        int sourceDamageLevelVsPlayer) {

    /** No physical punch. */
    public static final Impact NONE = new Impact(0, 0, false, false);

    /** Glancing contact. */
    public static final Impact SMALL = new Impact(4, 40, false, false);

    /** A committed heavy swing. */
    public static final Impact MEDIUM = new Impact(6, 60, false, false);

    /** A heavy punch that earns a long stagger. */
    public static final Impact BIG = new Impact(10, 100, true, false);

    /** The largest single punch, with a long stagger. */
    public static final Impact COLOSSAL = new Impact(36, 360, true, false);

    /** A held, charged spew: a large punch with a long stagger. */
    public static final Impact SPEW_CHARGED = new Impact(16, 160, true, false);

    // ── Per-second rates ───────────────────────────────────────────────────────────────────────

    /** A held beam, applied per second of contact. */
    public static final Impact BEAM = new Impact(4, 40, false, true);

    /** A path demolisher, applied per second of contact, with a long stagger. */
    public static final Impact PATH = new Impact(36, 360, true, true);

    /**
     * Only zero or negative values on both axes count as no punch. A negative stance paired with a
     * positive poise does not.
     */
    public boolean none() {
        return stance <= 0 && poise <= 0;
    }

    /** Scaled copy — charge holding multiplies a punch, it does not change what kind it is. */
    public Impact scaled(double k) {
        // Both flags and both reaction levels carry over unchanged, and only stance and poise
        // scale. For example, BIG.scaled(1.5) gives 15 and 150.
        return new Impact(stance * k, poise * k, longStagger, perSecond, sourceDamageLevel,
                sourceDamageLevelVsPlayer);
    }

    /**
     * A wave of many bodies (a curse column, a spray): a sliver EACH.
     */
    public static final double MANY = 0.3;

    /**
     * For example, SMALL.many() gives a stance of 1.2 and a poise of 12.
     */
    public Impact many() {
        return scaled(MANY);
    }

    // ── The caster's chosen punch, visible to every sub-action it launches ─────────────────────
    /**
     * Keyed by caster UUID. {@link #with} sets it for exactly the body it runs and always restores
     * the previous value; a caster with nothing set reads {@link #NONE}.
     */
    private static final Map<UUID, Impact> CURRENT = new ConcurrentHashMap<>();

    /** An impact without damage-reaction levels. */
    public Impact(double stance, double poise, boolean longStagger, boolean perSecond) {
        // Both levels default to -1, so reactionLevel returns -1 for these impacts.
        this(stance, poise, longStagger, perSecond, -1, -1);
    }

    /** Damage-reaction level for damage the cast itself deals; against players a positive
     * player-specific level takes precedence. */
    public int reactionLevel(boolean playerTarget) {
        // A player level of 0 or below falls back to the general level.
        return playerTarget && sourceDamageLevelVsPlayer > 0
                ? sourceDamageLevelVsPlayer : sourceDamageLevel;
    }

    /** Install a cast punch for the caster for the whole extent of {@code body}. */
    public static void with(LivingEntity caster, Impact impact, Runnable body) {
        // Without a caster there is no key, so the body runs with nothing installed.
        if (caster == null) {
            body.run();
            return;
        }
        UUID key = caster.m_20148_();
        // A null impact is stored as NONE. The replaced entry is kept so that nested calls for the
        // same caster unwind in order.
        Impact previous = CURRENT.put(key, impact == null ? NONE : impact);
        try {
            body.run();
        } finally {
            // Removing the entry instead of storing NONE keeps the map from holding one entry for
            // every caster ever seen.
            if (previous == null) CURRENT.remove(key);
            else CURRENT.put(key, previous);
        }
    }

    public static Impact current(LivingEntity caster) {
        if (caster == null) return NONE;
        Impact punch = CURRENT.get(caster.m_20148_());
        return punch == null ? NONE : punch;
    }

}

/*
 * Maps an Iron's Spells cast type and its start and finish motion ids to one of four fixed punch
 * profiles, which IronHitBudget then shares out across hits.
 */
package com.bk.spellcraft.compat.irons;

import com.bk.spellcraft.power.Impact;

/**
 * The poise punch of an Iron's Spells spell, classified from its cast type and motions: a held
 * (continuous) spell punches lightly and spreads one punch over many hits; a cast that ends in a
 * ground slam punches hard.
 */
public final class IronCombatProfiles {
    /**
     * The whole punch of one cast, the share of it that one hit claims, and the ticks within which
     * hits of the same cast share it ({@link IronHitBudget}).
     */
    public record Profile(Impact full, double perHit, long window) {
        public Impact impact(double share) {
            return full.scaled(share);
        }
    }

    /**
     * HELD gives each hit a quarter of a medium punch within 20 ticks, so four hits spend it; the
     * other profiles spend the whole punch on the first hit within 10 ticks.
     */
    private static final Profile HELD = new Profile(Impact.MEDIUM, 0.25, 20L);
    private static final Profile HEAVY = new Profile(Impact.BIG, 1.0, 10L);
    private static final Profile CHARGED = new Profile(Impact.MEDIUM, 1.0, 10L);
    private static final Profile QUICK = new Profile(Impact.SMALL, 1.0, 10L);

    private IronCombatProfiles() {}

    /** Null for a cast type that never hits (NONE or unknown). */
    public static Profile select(String spellId, String castType, String startMotion, String finishMotion) {
        String motion = startMotion + " " + finishMotion;
        return switch (castType) {
            case "CONTINUOUS" -> HELD;
            // Motions are joined and matched as substrings, so a ground motion at either end makes
            // the cast heavy.
            case "LONG", "INSTANT" -> motion.contains("touch_ground") || motion.contains("slam") ? HEAVY
                    : castType.equals("LONG") ? CHARGED : QUICK;
            default -> null;
        };
    }
}

/*
 * Chooses a cast preset for an Iron's Spells spell. Weapon arts and the listed movement spells get
 * none, and the lightning lance always maps to lightning_spear. Every other spell is classified by
 * its joined motion ids and its cast type. The choice is kept only if hasPreset confirms the plan
 * exists; otherwise null leaves Iron's native casting.
 */
package com.bk.spellcraft.gameasset;

import java.util.Set;
import java.util.function.Predicate;

/**
 * Which of the mod's cast presets (a {@link SourceStages} plan id) animates an Iron's Spells spell,
 * picked from its id, cast type and Iron's own cast motions. Weapon arts (another mod's spells in
 * Iron's registry) and pure movement spells get none and keep Iron's native casting.
 */
public final class IronMotionScope {
    private static final Set<String> MOVEMENT = Set.of("irons_spellbooks:teleport", "irons_spellbooks:frost_step",
            "irons_spellbooks:blood_step", "irons_spellbooks:burning_dash");

    private IronMotionScope() {}

    public static boolean isWeaponArt(String spellId) {
        return spellId.startsWith("bks_weapon_arts:");
    }

    /** A spell that only moves the caster: no cast clip plays for it. */
    public static boolean movementOnly(String spellId) {
        return MOVEMENT.contains(spellId);
    }

    /**
     * The preset for the spell, or null when none fits or {@code hasPreset} has no plan for it.
     * Motions are Iron's animation ids ("none" when the spell has none); castType is Iron's
     * INSTANT, LONG or CONTINUOUS.
     */
    public static String select(String spellId, String castType, String startMotion, String finishMotion,
                                Predicate<String> hasPreset) {
        if (isWeaponArt(spellId) || movementOnly(spellId)) return null;
        String preset = spellId.equals("irons_spellbooks:lightning_lance") ? "lightning_spear"
                : byMotion(castType, startMotion + " " + finishMotion);
        return preset != null && hasPreset.test(preset) ? preset : null;
    }

    /** A held cast channels; otherwise the motion decides (self, bow, swing, ground, throw), then the cast type. */
    private static String byMotion(String castType, String motion) {
        // Checks run in order and the first substring match wins, so a motion naming both slam and
        // throw maps to gavel_of_haima; a held cast maps before any motion is read.
        if (castType.equals("CONTINUOUS")) return "crystal_torrent";
        if (motion.contains("self_cast")) return "heal";
        if (motion.contains("bow") || motion.contains("arrow")) return "lorettas_greatbow";
        if (motion.contains("swing") || motion.contains("slash")) return "carian_slicer";
        if (motion.contains("touch_ground") || motion.contains("slam")) return "gavel_of_haima";
        if (motion.contains("projectile") || motion.contains("throw")) return "messmers_orb";
        return switch (castType) {
            case "LONG" -> "wrath_of_gold";
            case "INSTANT" -> "rejection";
            // A cast type other than LONG or INSTANT with no motion match gets no preset.
            default -> null;
        };
    }
}

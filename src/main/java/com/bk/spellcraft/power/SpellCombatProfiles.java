/*
 * Holds combat numbers kept apart from the spells. Mana grows linearly with cast power, and named
 * parts look up a share and impact in PARTS under "spellId/part". Row charge scaling picks the
 * caller's charged value above stage 1.
 */
package com.bk.spellcraft.power;

import com.bk.spellcraft.spell.Spell;

import java.util.Map;

/**
 * Combat tuning beside the spells' own numbers: what a cast costs at its power, the damage and
 * punch of the named parts of a spell, and how a charge scales a page row's damage.
 */
public final class SpellCombatProfiles {
    /** Each stage above the first costs half the base cost again. */
    private static final float COST_PER_STAGE = 0.5F;
    /** A charged part (stage above 1) punches this much harder. */
    private static final double CHARGED_PUNCH = 1.5;

    /** The damage and punch of one part of a cast. */
    public record Component(float damage, Impact impact) {}

    /** A part as a share of the spell's damage and its punch at stage 1. */
    private record Part(float share, Impact impact) {}

    /**
     * Keys are the spell id, a slash and the part name as callers pass them. Map.of throws on a
     * duplicate key when the class loads, and the map cannot be changed.
     */
    private static final Map<String, Part> PARTS = Map.of(
            // The gavel's swung head, then the blast under it.
            "gavel_of_haima/contact", new Part(1.0F, Impact.MEDIUM),
            "gavel_of_haima/explosion", new Part(0.6F, Impact.BIG),
            // The beam's first pulse punches; later pulses press on per second of contact.
            "comet_azur/opening", new Part(1.0F, Impact.MEDIUM),
            "comet_azur/sustained", new Part(1.0F, Impact.BEAM));

    private SpellCombatProfiles() {}

    /** The mana of a cast at {@code power}: {@code manaCost} at 1, half of it more per stage above. */
    public static float mana(Spell spell, int power, float manaCost) {
        // Power at or below 1 costs exactly manaCost. Example: manaCost 20 at power 3 gives 20 ×
        // (1 + 0.5 × 2) = 40.
        return manaCost * (1.0F + COST_PER_STAGE * (Math.max(1, power) - 1));
    }

    /** A named part of the spell at {@code stage}; a part without a profile is the spell's own damage and impact. */
    public static Component component(Spell spell, String component, int stage) {
        Part part = PARTS.get(spell.id() + "/" + component);
        // Without a profile the spell's own impact(stage) is used as is; CHARGED_PUNCH applies
        // only to profiled parts.
        if (part == null) return new Component(spell.damage(stage), spell.impact(stage));
        // Example: gavel_of_haima/explosion at stage 2 deals 0.6 × damage(2) with Impact.BIG
        // scaled by 1.5.
        return new Component(part.share() * spell.damage(stage),
                stage > 1 ? part.impact().scaled(CHARGED_PUNCH) : part.impact());
    }

    public static Impact componentImpact(Spell spell, String component, int stage) {
        return component(spell, component, stage).impact();
    }

    /** A page row's damage multiplier at {@code stage}: a charged cast (above 1) takes the row's own charged scale. */
    public static float rowChargeScale(String rowKey, int stage, float fallback) {
        // Stage 1 or lower always returns 1.0; any higher stage returns fallback as given.
        return stage > 1 ? fallback : 1.0F;
    }
}

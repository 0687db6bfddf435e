/*
 * Maps spell ids to lore schools, where each school carries a display label and an RGB colour.
 * Lookups go through one fixed, immutable table. An id that is not in it, whether unregistered or
 * spelt differently, falls back to GLINTSTONE instead of failing.
 */
package com.bk.spellcraft.spell;

import java.util.Map;

/** The lore schools and which school each spell belongs to. */
public final class SpellLore {
    /**
     * The first eleven ordinals are the cast-glow schools (see CastGlowClient), so their order is
     * fixed; LIGHTNING must stay at 6.
     */
    public enum School {
        /**
         * Colours are 24-bit 0xRRGGBB ints with no alpha byte. The declaration order sets each
         * constant's ordinal, so adding a school belongs at the end.
         */
        FIRE("Fire", 0xFF7A2A), WIND("Wind", 0xB8E8D0), FROST("Frost", 0x9AD8FF), BLOOD("Blood", 0xC0182A),
        ROT("Rot", 0xC8502A), HOLY("Holy", 0xFFE08A), LIGHTNING("Lightning", 0xFFD23A), FRENZY("Frenzy", 0xFFB020),
        GLINTSTONE("Glintstone", 0x6FA8FF), DARK("Dark", 0x7A5AA0), POISON("Poison", 0x7AC23A),
        PSYCHIC("Psychic", 0xE07AE0), SCULK("Sculk", 0x1F6F78), CORRUPTION("Corruption", 0x5A3A6A);

        private final String label;
        private final int color;

        School(String label, int color) { this.label = label; this.color = color; }

        public String label() { return label; }

        /** RGB colour for book tints and menu headings. */
        public int color() { return color; }
    }

    /**
     * Map.ofEntries builds an immutable map and throws at class load if a key repeats, so each id
     * may appear once. A key must equal the spell's registered id exactly, or that spell falls
     * through to the default school.
     */
    private static final Map<String, School> SCHOOLS = Map.ofEntries(
            Map.entry("lifehunt_scythe", School.BLOOD), Map.entry("blood_spray", School.BLOOD),
            Map.entry("blood_bolt", School.BLOOD), Map.entry("crimson_fan", School.BLOOD),
            Map.entry("blood_talons", School.BLOOD), Map.entry("fly_swarm", School.BLOOD),
            Map.entry("blood_tide", School.BLOOD), Map.entry("crimson_rain", School.BLOOD),
            Map.entry("blood_burst", School.BLOOD),
            Map.entry("carian_slicer", School.GLINTSTONE), Map.entry("carian_greatsword", School.GLINTSTONE),
            Map.entry("comet_azur", School.GLINTSTONE), Map.entry("gavel_of_haima", School.GLINTSTONE),
            Map.entry("rejection", School.HOLY), Map.entry("wrath_of_gold", School.HOLY), Map.entry("heal", School.HOLY));

    private SpellLore() {}

    /** A spell's school; an id without lore is glintstone. */
    public static School school(String spellId) {
        // For example "heal" gives HOLY and "blood_tide" gives BLOOD, and any id absent from the
        // table gives GLINTSTONE. A null id throws NullPointerException, because the immutable map
        // rejects null lookups.
        return SCHOOLS.getOrDefault(spellId, School.GLINTSTONE);
    }
}

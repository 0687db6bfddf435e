/*
 * Tests how an Iron spell is matched to one of this mod's motion presets. Certain ids are decided
 * first, then cast type, then the start and finish animations. The predicate says which presets
 * exist; when the chosen one is missing, the result is null and no other preset is tried.
 */
package com.bk.spellcraft.gameasset;

import static com.bk.spellcraft.gameasset.IronMotionScope.select;
import static org.junit.jupiter.api.Assertions.*;

import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class IronMotionScopeTest {
    @Test
    void presetFromIdThenCastTypeThenMotion() {
        // Every preset counts as available here, so only the last assertion tests a missing one.
        Predicate<String> any = p -> true;
        // These ids are decided before their types: cleave and teleport get no preset, and
        // lightning_lance gets lightning_spear.
        assertNull(select("bks_weapon_arts:cleave", "LONG", "none", "none", any));
        assertNull(select("irons_spellbooks:teleport", "INSTANT", "self_cast", "none", any));
        // The same types under id i:a give messmers_orb, so lightning_spear comes from the id
        // alone.
        assertEquals("lightning_spear", select("irons_spellbooks:lightning_lance", "LONG", "charge_raise_hand", "instant_projectile", any));
        // Any CONTINUOUS spell plays crystal_torrent, whatever its animations.
        assertEquals("crystal_torrent", select("i:a", "CONTINUOUS", "self_cast", "none", any));
        assertEquals("heal", select("i:a", "LONG", "self_cast", "instant_projectile", any));
        assertEquals("lorettas_greatbow", select("i:a", "LONG", "bow_charge", "none", any));
        assertEquals("carian_slicer", select("i:a", "INSTANT", "none", "one_handed_horizontal_swing", any));
        assertEquals("gavel_of_haima", select("i:a", "LONG", "none", "touch_ground", any));
        assertEquals("messmers_orb", select("i:a", "LONG", "charge_raise_hand", "instant_projectile", any));
        assertEquals("wrath_of_gold", select("i:a", "LONG", "none", "none", any));
        // With no animation hints, LONG gets wrath_of_gold and INSTANT gets rejection, while NONE
        // gets nothing.
        assertEquals("rejection", select("i:a", "INSTANT", "none", "none", any));
        assertNull(select("i:a", "NONE", "none", "none", any));
        // Without wrath_of_gold available, the result is null; no other preset fills in.
        assertNull(select("i:a", "LONG", "none", "none", p -> !p.equals("wrath_of_gold")));
    }
}

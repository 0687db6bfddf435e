/*
 * Opens the spell memory screen, checks its layout text, and checks that its clicks and keys
 * change the server-side SpellMemory, tracing the slot list after each step.
 */
package com.bk.spellcraft.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.memory.SpellMemory;
import com.bk.spellcraft.memory.SpellMemoryCapability;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Host;

class SpellMenuScreenTest {
    static Host h;

    @Test
    void menuListsLearnedSpellsAndSlotsAndItsClicksAndKeysChangeTheServersMemory() {
        h = Host.boot();
        for (String s : "blood_bolt blood_spray crimson_fan heal carian_slicer".split(" "))
            h.run("/spellcraft learn " + s, "/spellcraft slot " + s);
        String out = h.run("/spellcraft learn crimson_rain", "key menu down", "key menu up", "tick", "frame");
        assertTrue(out.contains("screen: opened Spell Memory") && out.contains("hud: Memorized  5/10"), out);
        // Learned spells by school (memorized ones inactive), then the slots with their keys.
        assertTrue(out.contains("hud: [Blood Bolt] (inactive) at 6,46\n") && out.contains("hud: [Crimson Rain] at 78,46\n")
                && out.contains("hud: Holy\n") && out.contains("hud: [V  Carian Slicer] at 267,116\n"), out);
        SpellMemory memory = SpellMemoryCapability.of(h.player);
        // The click lands on Crimson Rain's button at 78,46 and appends it as the sixth slot.
        h.run("click left down 80 50", "click left up 80 50", "tick");
        assertEquals(List.of("blood_bolt", "blood_spray", "crimson_fan", "heal", "carian_slicer", "crimson_rain"), memory.slots());
        // Right-click moves a slot up, Shift+right-click down.
        h.run("click right down 270 120", "click right up 270 120", "tick");
        h.run("key shift down", "click right down 270 40", "click right up 270 40", "key shift up", "tick");
        assertEquals(List.of("blood_spray", "blood_bolt", "crimson_fan", "carian_slicer", "heal", "crimson_rain"), memory.slots());
        // 1 over a slot binds quick key 1; pressed again it unbinds.
        h.run("mouse 270 120", "key 1 down", "key 1 up", "tick");
        // Quick key 1 takes the slot under the cursor, now heal; a second press clears it to an
        // empty string.
        assertEquals("heal", memory.quick().get(0));
        assertTrue(h.run("frame").contains("hud: [V  Heal  [Q1]] at 267,116"));
        h.run("key 1 down", "key 1 up", "tick");
        assertEquals("", memory.quick().get(0));
        // Left-click on the icon strip or on the slot button forgets it.
        h.run("click left down 250 60", "click left up 250 60", "tick", "click left down 300 60", "click left up 300 60", "tick");
        assertEquals(List.of("blood_spray", "carian_slicer", "heal", "crimson_rain"), memory.slots());
        assertTrue(h.run("frame").contains("hud: Memorized  4/10"));
    }
}

/*
 * Checks the mod's key mappings, the tick-level handling of cast key presses and releases, and the
 * HUD, all through one booted host. first keeps the output of the very first tick, before any
 * spell setup, because the Shift+K notice is printed only then. boot learns and slots six spells,
 * so four fill the mouse slots and two share the V key, and it turns both modes on. Tests that
 * toggle casting mode toggle it back.
 */
package com.bk.spellcraft.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.mana.SpellMana;
import com.bk.spellcraft.spell.ChargeTracker;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.settings.KeyModifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import yesman.epicfight.client.input.EpicFightKeyMappings;

class SpellKeysTest {
    static Host h;
    static String first;

    @BeforeAll
    static void boot() {
        h = Host.boot();
        // Captured before anything else so the one-time key notice can be checked later.
        first = h.run("tick");
        for (String s : "blood_bolt blood_spray crimson_fan heal blood_talons fly_swarm".split(" "))
            h.run("/spellcraft learn " + s, "/spellcraft slot " + s);
        h.run("key switch_mode down", "key switch_mode up", "tick", "key casting_mode down", "key casting_mode up", "tick");
    }

    @Test
    void tenKeysUnderTheModCategoryAndTheFirstTickMovesSkillEditToShiftK() {
        assertEquals(10, h.keys.size(), h.keys.toString());
        for (KeyMapping k : h.keys) assertTrue(k.toString().endsWith("(key.categories.bks_spellcraft)"), k.toString());
        assertTrue(first.contains("chat: Epic Fight's skill menu key moved to Shift+K"), first);
        assertEquals(KeyModifier.SHIFT, EpicFightKeyMappings.SKILL_EDIT.getKeyModifier());
        // The skill menu keeps K but needs Shift, while K alone stays the casting mode key.
        assertEquals(SpellKeys.CASTING_MODE.getKey(), EpicFightKeyMappings.SKILL_EDIT.getKey());
        // Shift+K is the skill menu's chord: it does not toggle casting mode, and the notice is not repeated.
        String out = h.run("key shift down", "key k down", "key k up", "key shift up", "tick");
        // Neither a mode message nor any chat line may appear.
        assertFalse(out.contains("Casting mode") || out.contains("chat:"), out);
    }

    @Test
    void spellInputSendsTapsWithinATickAndOwedReleases() {
        h.run("tick 100");
        // Down and up between two ticks: the server gets the press and its release (it fires at the minimum charge).
        assertTrue(h.run("key cast down", "key cast up", "tick 15").contains("throw_right"));
        // Held without a release, nothing is thrown within 15 ticks; the 40 ticks first let the
        // previous cast end.
        assertFalse(h.run("tick 40", "key cast down", "tick 15").contains("throw_right"));
        // A screen opening while the key is held sends the release; closing it does not press again.
        assertTrue(h.run("key menu down", "key menu up", "tick").contains("throw_right"));
        // Closing the screen with the key still held must not start a new charge.
        assertFalse(h.run("key escape down", "key escape up", "tick 3").contains("charge"));
        h.run("key cast up", "tick 40", "key cast down", "tick 15");
        // A new client player (respawn, dimension change) while held: the owed release goes out.
        h.mc.f_91074_ = new LocalPlayer(h.mc.f_91073_, h.player);
        String out = h.run("tick");
        h.mc.f_91074_ = h.localPlayer;
        assertTrue(out.contains("throw_right"), out);
        assertFalse(ChargeTracker.charging(h.player));
        h.run("key cast up", "tick 40");
    }

    @Test
    void hudShowsModeSelectionSocketsAndOwnMana() {
        String out = h.run("tick 400", "frame");
        // The V line shows either extra socket as the selected one, out of 2.
        assertTrue(out.matches("(?s).*hud: \\[K] Casting: On\nhud: V  (Blood Talons  1|Swarm of Flies  2)/2\nhud: LMB  Blood Bolt\n"
                + "hud: RMB  Blood Spray\nhud: C\\+LMB  Crimson Fan\nhud: C\\+RMB  Heal\n.*"), out);
        // With full mana after 400 ticks no fill bar is drawn.
        assertFalse(out.contains("fill"), out);
        SpellMana.tryConsume(h.player, 40);
        out = h.run("tick", "frame");
        // Splitting on draw: fill gives 3 pieces, so there are exactly two such draws.
        assertEquals(3, out.split("draw: fill ").length, out); // the own-mana rail and its fill
        assertTrue(h.run("hold main astrologers_staff", "tick", "frame").contains("hud: [K] Casting: Staff"));
        h.run("hold main minecraft:air", "key casting_mode down", "key casting_mode up", "tick");
        out = h.run("frame");
        assertTrue(out.contains("hud: [K] Casting: Off") && !out.contains("LMB"), out);
        // Restores casting mode for the other tests sharing the host.
        h.run("key casting_mode down", "key casting_mode up", "tick");
    }
}

/*
 * Checks, with the irons_spellbooks mod loaded, which keys still reach its spellbook cast mapping
 * once this mod's casting mode is on. It also checks that that mod's own casts keep their
 * particles and models without this mod's held visuals. Both tests share one host, so the first
 * restores the cast binding to v and the second reads the current casting mode instead of assuming
 * it.
 */
package com.bk.spellcraft.client;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.bk.spellcraft.spell.CastingMode;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

class IronClientWithModsTest {
    static Host h;
    static KeyMapping iron;

    @BeforeAll
    static void boot() {
        h = Host.boot();
        // assumeTrue marks the class's tests as skipped, not failed, when the mod is missing.
        assumeTrue(ModList.get().isLoaded("irons_spellbooks"), "run with the stand-ins (optional-mods execution)");
        iron = h.mapping("key.irons_spellbooks.spellbook_cast");
        h.run("key switch_mode down", "key switch_mode up", "tick", "/spellcraft learn blood_bolt", "/spellcraft slot blood_bolt");
    }

    static boolean ironPressed(String key) {
        h.run("key " + key + " down");
        // Either query being true counts as the mapping having seen the press; the thirty-tick
        // wait lets any cast it started finish before the next probe.
        boolean pressed = iron.m_90857_() || iron.m_90859_();
        h.run("key " + key + " up");
        h.run("tick 30");
        return pressed;
    }

    @Test
    void castAndQuickKeysClaimIronsCastKey() {
        assertTrue(ironPressed("v"), "casting mode off: the press stays Iron's");
        h.run("key casting_mode down");
        h.run("key casting_mode up");
        h.run("tick");
        // With casting mode on, the mod's cast key no longer reaches the other mod's mapping.
        assertFalse(ironPressed("cast"));
        h.run("bind quick_1 g");
        h.run("bind key.irons_spellbooks.spellbook_cast g");
        // Even while sharing g with the other mod's key, quick_1 keeps the press from it.
        assertFalse(ironPressed("quick_1"));
        h.run("bind key.irons_spellbooks.spellbook_cast v");
    }

    @Test
    void ironCastParticlesAndLanceDrawForMappedSpells() throws Exception {
        assertTrue(cast("fireball"));
        String out = h.run("tick 3");
        assertTrue(out.contains("particle: irons_spellbooks:fire x3") && out.contains("particle: irons_spellbooks:embers x3"), out);
        // the cast stays Iron's through its orb clip, after its spell went off too: the mod's held orb is never drawn
        for (int i = 0; i < 40; i++) assertFalse(h.run("tick", "frame").contains("vfx/flight/halo.png"), "tick " + i);
        // until the mod begins its own cast: the heal's rings are drawn
        boolean castingMode = CastingMode.enabled(h.player);
        // Casting mode is toggled on only if it was off, and toggled back below, so the order the
        // tests run in does not matter.
        if (!castingMode) h.run("key casting_mode down", "key casting_mode up", "tick");
        h.run("/spellcraft learn heal", "/spellcraft cast heal");
        assertTrue(h.run("tick 3", "frame").contains("heal_ring.png"));
        h.run("tick 40");
        if (!castingMode) h.run("key casting_mode down", "key casting_mode up", "tick");
        assertTrue(cast("lightning_lance"));
        out = h.run("tick 3") + h.run("frame");
        assertTrue(out.contains("draw: irons_spellbooks:lightning_lance model"), out);
        // The lance draws its own model without the particles the fireball produced.
        assertFalse(out.contains("particle: irons_spellbooks"), out);
        h.run("tick 60");
    }

    static boolean cast(String id) throws Exception {
        // The other mod's registry is reached by reflection; the spell is looked up by its
        // namespaced id, and attemptInitiateCast is called with 1 and the player and its boolean
        // result returned as is.
        Object spell = Class.forName("io.redspace.ironsspellbooks.api.registry.SpellRegistry")
                .getMethod("getSpell", String.class).invoke(null, "irons_spellbooks:" + id);
        return (boolean) spell.getClass().getMethod("attemptInitiateCast", int.class, Player.class).invoke(spell, 1, h.player);
    }
}

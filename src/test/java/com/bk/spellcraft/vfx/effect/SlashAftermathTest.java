/*
 * Spawns slash aftermath effects by command and checks the host's recorded spawns, draws,
 * particles and removals. Waterfowl arcs build up over the effect's life and vanish when it ends,
 * destined_death also sends particles, and an unknown kind is rejected.
 */
package com.bk.spellcraft.vfx.effect;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import standin.Host;

class SlashAftermathTest {
    @Test
    void aftermathSpawnsAndItsRendererDrawsTheArcs() {
        Host h = Host.boot();
        assertTrue(h.run("/spellcraft aftermath waterfowl").startsWith("spawn: bks_spellcraft:vfx"));
        // Arcs appear one after another (a twentieth of the one-second life apart), 12 quads each.
        assertTrue(h.run("frame").contains("draw: bks_spellcraft:solid_glass 48 vertices"));
        h.run("tick 5");
        // Five ticks on, six arcs show: the first plus one per tick. That gives 6 × 12 quads × 4
        // vertices = 288 vertices, against 48 for one arc.
        assertTrue(h.run("frame").contains("draw: bks_spellcraft:solid_glass 288 vertices"));
        // 25 ticks in all outlast the one-second life.
        assertTrue(h.run("tick 20").contains("remove: bks_spellcraft:vfx"));
        assertFalse(h.run("frame").contains("solid_glass"));
        // Destined Death also sends its pieces, which the client makes through their providers.
        String out = h.run("/spellcraft aftermath destined_death");
        assertTrue(out.contains("particle: bks_spellcraft:destined_death_flame x12") && out.contains("particle: FlightParticle x45"), out);
        out = h.run("frame");
        assertTrue(out.contains("solid_glass 48 vertices") && out.contains("spell_particles"), out);
        assertTrue(h.run("/spellcraft aftermath slash").startsWith("Incorrect argument"));
    }
}

/*
 * Casts with the carian glintstone staff in hand, on a shared Host. The expected damages are base
 * values times the staff's 0.625. cast spawns a fresh zombie at a given distance, or keeps the
 * current one when the distance is 0, and refills mana before each cast. hurts counts printed
 * hits, so a sweep must hit each target once.
 */
package com.bk.spellcraft.spell.spells;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Cast with a staff in hand: spell damage is scaled by 0.625. */
class StaffAndRiteSpellsTest {
    static Host h;
    /**
     * Replaced whenever cast gets a positive distance; a distance of 0 reuses it, which
     * wrath_of_gold 2 relies on.
     */
    static Zombie z;

    @BeforeAll
    static void boot() {
        h = Host.boot();
        z = h.target;
        for (String l : ("key switch_mode down,tick,key switch_mode up,key casting_mode down,tick,key casting_mode up,"
                + "hold main bks_spellcraft:carian_glintstone_staff").split(",")) h.run(l);
    }

    /** With full mana, against a fresh zombie {@code at} blocks ahead (the same one when 0). */
    static String cast(String spell, double at, int ticks) {
        if (at > 0) {
            z.m_146870_();
            z = new Zombie(EntityType.f_20501_, h.level);
            z.m_6034_(0.5, 64, at);
            h.level.m_7967_(z);
        }
        h.player.getPersistentData().m_128350_("bks_spellcraft:mana", 100);
        return h.run("/spellcraft cast " + spell) + h.run("tick " + ticks);
    }

    /**
     * Counts "hurt: " occurrences; the -1 limit keeps a trailing hit from being dropped.
     */
    static int hurts(String out) { return out.split("hurt: ", -1).length - 1; }

    @Test
    void carianBladesSweepAndHitEachTargetOnce() {
        String out = cast("carian_slicer", 2.5, 40);
        assertEquals(1, hurts(out), out);
        // 7.105263 × 0.625 ≈ 4.44, leaving about 15.56.
        assertEquals(20 - 7.105263 * 0.625, z.m_21223_(), 0.01);
        Zombie near = new Zombie(EntityType.f_20501_, h.level);
        near.m_6034_(-0.3, 64, 2.5);
        h.level.m_7967_(near);
        // Cast directly, without cast, so mana is not refilled; the greatsword's wider sweep hits
        // both zombies once each.
        out = h.run("/spellcraft cast carian_greatsword") + h.run("tick 40");
        assertEquals(2, hurts(out), out);
        // 10.578947 × 0.625 ≈ 6.61, leaving about 13.39 on the nearer zombie.
        assertEquals(20 - 10.578947 * 0.625, near.m_21223_(), 0.01);
        near.m_146870_();
        out = cast("carian_slicer", 6.5, 40);
        // At 6.5 blocks the swing still shows but hurts nothing.
        assertTrue(out.contains("glint.swing.small") && hurts(out) == 0, out);
    }

    @Test
    void gavelSweepsThenExplodes() {
        String out = cast("gavel_of_haima", 2.0, 40);
        // (?s) lets the dot cross newlines: the 7.3 sweep hit comes before the 4.4 blast, then the
        // heavy impact. 11.723684 × 0.625 ≈ 7.33, and × 0.6 ≈ 4.40.
        assertTrue(out.matches("(?s).*-7\\.3 .*-4\\.4 .*glint\\.impact\\.heavy.*"), out);
        assertTrue(out.contains("particle: FlightParticle"), out);
        // Out of the head's sweep, only the blast (0.6 of the damage) reaches it.
        cast("gavel_of_haima", 3.0, 40);
        // At 3 blocks only the blast lands: 20 − 4.40 ≈ 15.60.
        assertEquals(20 - 11.723684 * 0.625 * 0.6, z.m_21223_(), 0.01);
    }

    @Test
    void holyRitesRingBurstAndHeal() {
        h.player.m_21153_(5);
        // The zombie is put 30 blocks away so only the heal acts; 5 health becomes 14.
        cast("heal", 30, 40);
        assertEquals(14, h.player.m_21223_(), 0.01);
        String out = cast("rejection", 3.0, 40);
        // Rejection pushes the zombie from 3 to beyond 5 along f_82481_ without a single hit.
        assertTrue(z.m_20182_().f_82481_ > 5 && hurts(out) == 0 && out.contains("holy.impact.medium") && out.contains("particle: FlightParticle"), out);
        // The blast reaches 3.5 blocks, 4.5 charged.
        assertEquals(0, hurts(cast("wrath_of_gold", 4.5, 40)));
        // Distance 0 keeps the zombie missed at 4.5; the charged stage reaches it for one hit.
        out = cast("wrath_of_gold 2", 0, 40);
        assertEquals(1, hurts(out), out);
        assertTrue(out.contains("holy.impact.heavy") && z.m_21223_() < 20, out);
    }

    @Test
    void cometAzurBeamsUntilManaRunsOut() {
        String out = cast("comet_azur", 6.5, 40);
        // A pulse every 5 ticks hurts for 8.8; the client draws the beam and loops its sound.
        assertTrue(out.contains("-8.8 (11.3/20.0)") && out.contains("-8.8 (2.5/20.0)") && out.contains("particle: FlightParticle")
                && out.contains("charge.glintstone at 0.1,64.7,1.6 volume 0.09 (loop)"), out);
        out = h.run("tick 200");
        assertTrue(out.contains("Mana exhausted.") && out.contains("sound: stopped"), out);
        // Once mana is exhausted, the sound is stopped and no particles follow.
        assertFalse(h.run("tick 5").contains("particle"));
    }
}

/*
 * Casts the blood spells bare-handed on a shared Host and checks the zombie's and the caster's
 * health afterwards. foe replaces the zombie at a chosen spot, and cast resets the caster to 10
 * health and 100 mana before each spell. The projectile table counts spawned surges; the field
 * table checks hurting and healing on both sides, including a spray that falls short.
 */
package com.bk.spellcraft.spell.flight;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

class BloodFlightSpellsTest {
    static Host h;
    /**
     * Replaced by foe, so it always refers to the zombie currently in the level.
     */
    static Zombie z;

    @BeforeAll
    static void boot() {
        h = Host.boot();
        z = h.target;
        for (String l : "key switch_mode down,tick,key switch_mode up,key casting_mode down,tick,key casting_mode up".split(","))
            h.run(l);
    }

    /** A fresh zombie at (x, 64, at) instead of the last one. */
    static void foe(double x, double at) {
        // The old zombie is removed before the new one is added, so each case has one target.
        z.m_146870_();
        z = new Zombie(EntityType.f_20501_, h.level);
        z.m_6034_(x, 64, at);
        h.level.m_7967_(z);
    }

    /** Casts bare-handed at 10 health and full mana, then ticks. */
    static String cast(String spell, int ticks) {
        h.player.m_21153_(10);
        h.player.getPersistentData().m_128350_("bks_spellcraft:mana", 100);
        return h.run("/spellcraft cast " + spell) + h.run("tick " + ticks);
    }

    /**
     * s is a regex, and the -1 limit keeps trailing empty pieces, so "a x b x" split on "x" gives
     * 3 pieces and a count of 2.
     */
    static int count(String out, String s) { return out.split(s, -1).length - 1; }

    @Test
    void projectilesFlyHitHomeBleedAndFade() {
        // spell, zombie's z, pitch, bodies spawned, zombie's health after (damage halved bare-handed)
        Object[][] rows = {{"blood_bolt", 6.5, 0, 1, 16.5}, {"crimson_fan", 6.5, 0, 5, 16.0}, {"crimson_fan 2", 6.5, 0, 7, 14.8},
                {"blood_talons", 6.5, 0, 2, 9.0}, {"crimson_rain", 6.5, 15, 8, 6.0}};
        for (Object[] r : rows) {
            foe(0.5, (double) r[1]);
            // Only crimson_rain is cast pitched at 15; the pitch is set back to 0 after the loop.
            h.player.m_146926_((int) r[2]);
            String out = cast((String) r[0], 70);
            assertEquals(r[3], count(out, "spawn: bks_spellcraft:surge"), out);
            // For example, blood_bolt leaves 16.5 of 20, a 3.5 hit after halving.
            assertEquals((double) r[4], z.m_21223_(), 0.01, out);
            assertTrue(out.contains("particle: FlightParticle") && out.contains(".impact.small"), out);
        }
        h.player.m_146926_(0);
        // A bolt whose target steps aside flies on and fades without a landing.
        foe(0.5, 12);
        String out = cast("blood_bolt", 12);
        // After 12 ticks the zombie steps 4 blocks sideways, so the bolt must neither hurt it nor
        // leave an impact.
        z.m_6034_(4, 64, 12);
        out += h.run("tick 40");
        assertTrue(out.contains("remove: bks_spellcraft:surge") && !out.contains("hurt:") && !out.contains("impact"), out);
        // The swarm homes onto it; each contact bleeds (4), and the 8th contact over two casts opens a wound of 13.
        foe(0.5, 12);
        out = cast("fly_swarm", 13);
        z.m_6034_(4, 64, 12);
        out += h.run("tick 30");
        // The first swarm makes five -2.0 contacts, and no -13.0 wound appears.
        assertEquals(5, count(out, "-2.0 \\("), out);
        assertFalse(out.contains("-13.0"), out);
        // Health goes back to 20, but the bleed count carries into the second cast, whose contacts
        // reach the 8th and open exactly one wound.
        z.m_21153_(20);
        out = cast("fly_swarm", 40);
        assertEquals(1, count(out, "-13.0 \\("), out);
        // Lets the swarm run out before the next test.
        h.run("tick 80");
    }

    @Test
    void fieldsHurtAndHeal() {
        // spell, zombie's z, zombie's health after, caster's health after (from 10)
        Object[][] rows = {{"lifehunt_scythe", 6.5, 6.0, 14.9}, {"blood_spray", 4.0, 17.0, 11.0},
                {"blood_tide", 6.5, 17.5, 10.75}, {"blood_burst", 3.0, 11.0, 13.0}, {"blood_spray", 8.0, 20.0, 10.0}};
        for (Object[] r : rows) {
            foe(0.5, (double) r[1]);
            String out = cast((String) r[0], 70);
            assertEquals((double) r[2], z.m_21223_(), 0.01, out);
            assertEquals((double) r[3], h.player.m_21223_(), 0.01, out);
        }
    }
}

/*
 * Runs real casts against a zombie and reads the poise lines printed for each hit. It checks the
 * stance or poise added, the fill of the meter, and whether the hit breaks into a stagger. The
 * Host and zombie are static and shared by every test, so each test either spawns a fresh zombie
 * through `fresh` or reuses the current one. `cast` and `until` join the printed output so a
 * single contains check can match a whole line. `stunned` asks the entity patch whether a stagger
 * is in effect.
 */
package com.bk.spellcraft.compat;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.bk.spellcraft.spell.NpcCasting;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** With the poise stand-in installed: a zombie's stance meter is full at 5, the player's poise at 40 (plus a cast's extra poise). */
class PoiseStanceWithModsTest {
    /**
     * Booted once in boot and shared by all tests, so state from one test (position, meters,
     * running casts) carries into the next.
     */
    static Host h;
    /**
     * The current target; fresh removes it and replaces it, so tests must read z after a cast
     * rather than keep a reference.
     */
    static Zombie z;

    @BeforeAll
    static void boot() {
        h = Host.boot();
        z = h.target;
        // The whole class is skipped unless the poise integration reports loaded.
        assumeTrue(PoiseStanceIntegration.isLoaded(), "run with the stand-ins (optional-mods execution)");
        h.player.f_36077_.f_35937_ = true; // creative: casts cost no mana
        // Enters battle mode, then casting mode, and holds the staff in the main hand; every cast
        // below depends on this order.
        h.run("key switch_mode down", "tick", "key switch_mode up", "key casting_mode down", "tick", "key casting_mode up",
                "hold main bks_spellcraft:carian_glintstone_staff");
    }

    /** Casts at a fresh zombie {@code at} blocks ahead (the same one when 0) and ticks until {@code what} is printed. */
    static String cast(String spell, double at, String what) {
        // With at of 0 the old zombie stays, so its meter keeps whatever earlier hits left in it.
        if (at > 0) fresh(at);
        return h.run("/spellcraft cast " + spell) + until(what);
    }

    /**
     * Removes the current zombie and spawns a new one at x 0.5, y 64 and the given distance, with
     * an empty meter.
     */
    static void fresh(double at) {
        z.m_146870_();
        z = new Zombie(EntityType.f_20501_, h.level);
        z.m_6034_(0.5, 64, at);
        h.level.m_7967_(z);
    }

    static String until(String what) {
        String out = "";
        // Runs at most 80 ticks; if the text never appears it returns everything gathered, and the
        // caller's assertion shows it.
        for (int n = 0; n < 80 && !out.contains(what); n++) out += h.run("tick");
        return out;
    }

    static boolean stunned(LivingEntity e) {
        return EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class).isStunned();
    }

    static String zombie() {
        // Built from the zombie's current id, so it must be called after any fresh; the player
        // shows as #1 in these lines.
        return "poise: minecraft:zombie#" + z.m_19879_() + " stance ";
    }

    @Test
    void chargedRejectionStaggersAndPushesTheZombie() {
        String out = cast("rejection 2", 6.5, "poise: ");
        // A charged rejection adds 6 to a meter whose cap is 5: it clamps at 5.00/5.00, breaks,
        // and staggers for 10 ticks.
        assertTrue(out.contains(zombie() + "+6.00 from minecraft:player#1: 5.00/5.00, broken: staggered 10 ticks"), out);
        assertTrue(stunned(z));
        h.run("tick 10");
        assertFalse(stunned(z));
        // The zombie was spawned at 6.5 and must end past 7.5, more than a block further off.
        assertTrue(z.m_20182_().f_82481_ > 7.5, "pushed to " + z.m_20182_());
    }

    @Test
    void boltSurgesAndTheGavelBlastFillTheMeterUntilItBreaks() {
        String out = cast("blood_bolt", 6.5, "poise: ");
        // One bolt adds 4 to an empty meter: 4.00/5.00 with no break, so the line ends right after
        // the fill.
        assertTrue(out.contains(zombie() + "+4.00 from minecraft:player#1: 4.00/5.00\n") && !stunned(z), out);
        // A second later a fifth of the meter has recovered: 3 + 4 breaks it.
        h.run("tick " + (40 - 1));
        out = cast("blood_bolt", 0, "poise: ");
        assertTrue(out.contains("5.00/5.00, broken: staggered 10 ticks") && stunned(z), out);
        z.m_146870_();
        // Out of the gavel head's sweep, only its blast: a big impact, with a long stagger.
        out = cast("gavel_of_haima", 3.0, "poise: ");
        // The blast's +10 is a large impact and carries a long stagger, so the break lasts 40
        // ticks instead of 10.
        assertTrue(out.contains(zombie() + "+10.00 from minecraft:player#1: 5.00/5.00, broken: staggered 40 ticks"), out);
    }

    @Test
    void hyperArmourHoldsAPlayerMidCast() {
        fresh(6.5);
        // The same setup runs twice, first without a cast of the player's own and then with heal
        // winding up.
        for (boolean casting : new boolean[] {false, true}) {
            // Puts the player back at distance 4 and clears its motion; the 40 ticks let any
            // stagger from the previous pass run out.
            h.player.m_6034_(0.5, 64, 4);
            h.player.m_20256_(Vec3.f_82478_);
            h.run("tick 40");
            // The zombie casts a charged rejection at the player through NpcCasting; the message
            // shows both positions if it refuses.
            assertTrue(NpcCasting.begin(z, h.player, "rejection", true, 100, cost -> true), h.player.m_20182_() + " " + z.m_20182_());
            h.run("tick 10");
            // Heal winds up over a second: it holds 12 extra poise and hyper armour until its release.
            String out = (casting ? h.run("/spellcraft cast heal") : "") + until("poise: ");
            // Without a cast, +60 overflows the 40 base poise and staggers the player. While heal
            // winds up, the cap is 40 + 12 = 52 and hyper armour holds the player.
            assertTrue(out.contains(casting ? "poise: minecraft:player#1 poise +60.00 from minecraft:zombie#" + z.m_19879_() + ": 52.00/52.00, held: hyper armour"
                    : "poise +60.00 from minecraft:zombie#" + z.m_19879_() + ": 40.00/40.00, broken: staggered 10 ticks"), out);
            assertEquals(!casting, stunned(h.player));
        }
    }

    @Test
    void aBeamDeliversItsRatePerSecondTickByTick() {
        // A beam adds its per-second rate in per-tick parts, so each hit shows +0.20 rather than
        // the full rate.
        String out = cast("comet_azur", 6.5, "+0.20");
        assertTrue(out.contains(zombie() + "+0.20 from minecraft:player#1"), out);
        // Lets the beam run its course before the next test uses the shared Host.
        h.run("tick 200");
    }
}

/*
 * Drives Iron's spells through reflection on their registry and checks how they play once battle
 * mode routes them into this mod's clips. Casts go through `attemptInitiateCast` as the spellbook
 * does, and `until` counts ticks until a hurt or animation line is printed. `sp` is the server
 * player patch used to ask whether attacks and dodges are allowed mid-cast.
 * `assertReleasedByItsStage` ties the moment of the hit to the release time of the stage's clip.
 * All tests share one Host, so each one sets battle mode and the target's value again before it
 * casts.
 */
package com.bk.spellcraft.compat.irons;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.spell.CastingMode;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class IronCastWithModsTest {
    /**
     * Booted once and shared, so battle mode, casting mode and cooldowns carry from one test to
     * the next.
     */
    static Host h;
    /**
     * The server-side patch whose castSkill results show whether the mod lets an attack or a dodge
     * through at that moment.
     */
    static ServerPlayerPatch sp;

    @BeforeAll
    static void boot() {
        h = Host.boot();
        // The class is skipped unless Iron's mod is loaded, because every cast below goes to its
        // classes by name.
        assumeTrue(ModList.get().isLoaded("irons_spellbooks"), "run with the stand-ins (optional-mods execution)");
        sp = EpicFightCapabilities.getEntityPatch(h.player, ServerPlayerPatch.class);
    }

    /** Iron's cast request for one of its spells, as its spellbook makes it. */
    static boolean cast(String id) throws Exception {
        Object spell = spell(id);
        // Casts at level 1 for the Host player; the boolean result is Iron's own accept or refuse.
        return (boolean) spell.getClass().getMethod("attemptInitiateCast", int.class, Player.class).invoke(spell, 1, h.player);
    }

    static Object spell(String id) throws Exception {
        // Ids are looked up under the irons_spellbooks namespace, so callers pass only the path.
        return Class.forName("io.redspace.ironsspellbooks.api.registry.SpellRegistry")
                .getMethod("getSpell", String.class).invoke(null, "irons_spellbooks:" + id);
    }

    static void battle(boolean on) {
        // The key press toggles the mode, so it is pressed only when the mode differs from on; the
        // key-up and tick then always run so the input state is settled.
        if (CastingMode.battleMode(h.player) != on) h.run("key switch_mode down");
        h.run("key switch_mode up");
        h.run("tick");
    }

    /** Ticks until a line containing {@code what} is printed; returns the ticks taken. */
    static int until(String what) {
        // Counts from 1, so a hit printed on the first tick returns 1; after 60 ticks it fails the
        // test.
        for (int n = 1; n <= 60; n++) if (h.run("tick").contains(what)) return n;
        // fail is generic, so its return type fits the int result even though it always throws.
        return fail("never printed " + what);
    }

    @Test
    void trackedCastRunsOnItsClipAndHoldsCombat() throws Exception {
        battle(true);
        h.target.m_21153_(20);
        assertTrue(cast("fireball"));
        String out = h.run("tick");
        assertTrue(out.contains("messmers_orb/launch_right") && out.contains("sound: bks_spellcraft:reviewed.charge.fire"), out);
        // While the tracked cast plays, basic attacks and dodges are refused, on the server patch
        // and on the local player patch alike.
        assertFalse(sp.castSkill(SkillCategories.BASIC_ATTACK, null));
        assertFalse(sp.castSkill(SkillCategories.DODGE, null));
        assertFalse(EpicFightCapabilities.getEntityPatch(h.localPlayer, LocalPlayerPatch.class).castSkill(SkillCategories.DODGE, null));
        // Iron's own timer would release the cast at tick 20, so an earlier hit shows the clip's
        // release point drove it.
        assertTrue(until("hurt: minecraft:zombie#2") < 19, "released by the clip, before Iron's 20-tick timer");
        assertReleasedByItsStage("messmers_orb");
        // Iron is done, but the clip runs on to its chain point: new casts and attacks wait
        assertFalse(cast("fireball"));
        assertFalse(sp.castSkill(SkillCategories.BASIC_ATTACK, null));
        // Once the clip reaches its chain point, the 30 ticks free the player and a basic attack
        // is allowed again.
        h.run("tick 30");
        assertTrue(sp.castSkill(SkillCategories.BASIC_ATTACK, null));
    }

    /** The normal stage's clip plays at its release time (on its source clip, where the cut may start late). */
    static void assertReleasedByItsStage(String plan) {
        var normal = SourceStages.of(plan, true).normalStage();
        // Elapsed time counts from where the cut starts, so the cue's offset is added to turn it
        // into time on the source clip.
        float t = SourceStages.cue(normal.full()).offset() + sp.getAnimator().getPlayerFor(normal.full()).getElapsedTime();
        // Allows 0.1 past the release for the tick on which the hit lands.
        assertTrue(t >= normal.release() && t <= normal.release() + 0.1F, "released at " + t);
    }

    @Test
    void bowSpellsGoOffAtTheReleaseOfTheGreatbowCut() throws Exception {
        battle(true);
        // Leaves casting mode if it is on, so the bow spell goes through the greatbow cut and not
        // this mod's own charge.
        if (CastingMode.enabled(h.player)) h.run("key casting_mode down", "key casting_mode up", "tick");
        h.target.m_21153_(20);
        assertTrue(cast("arrow_volley"));
        until("hurt: minecraft:zombie#2");
        assertReleasedByItsStage("lorettas_greatbow");
        h.run("tick 40");
    }

    @Test
    void heldCastLoopsItsClipAndKeepsEachHit() throws Exception {
        battle(true);
        h.target.m_21153_(20);
        assertTrue(cast("fire_breath"));
        // The first tick starts the channel's launch clip; later waits see it switch to the loop
        // and keep its hits.
        assertTrue(h.run("tick").contains("crystal_torrent/launch_right"));
        until("crystal_torrent/loop_right");
        // Each hit takes 2 from 20, so the second wait looks for 16.0/20.0 to confirm the channel
        // keeps hitting.
        until("hurt: minecraft:zombie#2 at 0.5,64.0,6.5 -2.0 (18.0/20.0)");
        until("-2.0 (16.0/20.0)");
        // once it emits, skills may break the channel but attacks still wait
        assertFalse(sp.castSkill(SkillCategories.BASIC_ATTACK, null));
        // Once the channel emits, a dodge may cut it short while a basic attack still waits.
        assertTrue(sp.castSkill(SkillCategories.DODGE, null));
        battle(false);
        assertFalse(h.run("tick 40").contains("hurt:"), "leaving battle mode cancels the channel");
    }

    @Test
    void spellHitsDeliverTheirImpactWithinTheBudget() throws Exception {
        // Five hits of a held spell in one tick: each claims a quarter of its punch until none is left.
        var source = (DamageSource) Class.forName("io.redspace.ironsspellbooks.damage.SpellDamageSource")
                .getConstructors()[0].newInstance(h.player, spell("fire_breath"));
        h.target.m_21153_(20);
        for (int i = 0; i < 5; i++) {
            // Reset before each call so all five hits land within the one tick.
            h.target.f_19802_ = 0;
            h.target.m_6469_(source, 1.0F);
        }
        String out = h.run("");
        // The count rests on split dropping only trailing empty pieces; the no-impact line printed
        // after keeps the last piece non-empty. Each 1.50 is a quarter of MEDIUM's stance.
        assertEquals(4, out.split("poise: minecraft:zombie#2 stance \\+1.50 from minecraft:player#1").length - 1, out);
        // The fifth hit finds the quarters used up, so it is reported as a hit with no impact
        // after the last stance line.
        assertTrue(out.lastIndexOf("poise: minecraft:zombie#2 hit by minecraft:player#1, no impact") > out.lastIndexOf("stance +"), out);
    }

    @Test
    void vetoesAndNativeCasts() throws Exception {
        battle(true);
        h.run("key casting_mode down");
        h.run("key casting_mode up");
        h.run("/spellcraft learn blood_bolt");
        h.run("/spellcraft slot blood_bolt");
        h.run("tick");
        // Holding left click charges the slotted blood_bolt, and during that charge Iron's cast
        // request is vetoed.
        h.run("click left down");
        h.run("tick 5");
        assertFalse(cast("teleport"), "vetoed while the mod's own charge is held");
        h.run("click left up");
        h.run("tick 60");
        // After release and 60 ticks the charge is over, so the same request goes through.
        assertTrue(cast("teleport"));
        // Teleport is a movement spell, so no clip of this mod plays and no anim line is printed.
        assertFalse(h.run("tick").contains("anim:"), "movement spells keep Iron's own cast");
        battle(false);
        h.target.m_21153_(20);
        assertTrue(cast("fireball"));
        // Out of battle mode no clip drives the release, so the hit comes on exactly Iron's tick
        // 20.
        assertEquals(20, until("hurt: minecraft:zombie#2"), "out of battle mode Iron's timer releases it");
    }
}

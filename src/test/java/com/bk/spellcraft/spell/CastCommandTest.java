/*
 * Drives casts through the /spellcraft cast command on one shared Host already in casting mode. It
 * checks that the clip plays at once while mana is taken only at release, that too little mana
 * fizzles and briefly locks basic attacks, that the caster turns and slows while casting, and that
 * a staged spell combos within its window. Each test starts with reset, because the player and the
 * zombie carry state between tests.
 */
package com.bk.spellcraft.spell;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.mana.SpellMana;

import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

class CastCommandTest {
    static Host h;

    @BeforeAll
    static void boot() {
        h = Host.boot();
        // Switches mode and turns casting mode on once for every test; nothing turns it off again.
        h.run("key switch_mode down", "tick", "key casting_mode down", "tick");
    }

    /** Idle, full mana (or {@code mana}), a healthy target. */
    static void reset(float mana) {
        h.run("tick 40");
        // Mana is written straight into persistent data, with no cap applied here.
        h.player.getPersistentData().m_128350_("bks_spellcraft:mana", mana);
        h.target.m_21153_(20);
    }

    /** Ticks until the waiting cast has released (or fizzled). */
    static String release() {
        StringBuilder out = new StringBuilder();
        // Stops as soon as nothing is pending, and after 40 ticks at most, so a cast that never
        // resolves cannot hang the test.
        for (int i = 0; i < 40 && CastRelease.pending(h.player); i++) out.append(h.run("tick"));
        return out.toString();
    }

    static float cost(String id, int stage) {
        return SpellMana.costOf(h.player, Spells.byId(id), stage);
    }

    @Test
    void castPlaysTheClipAndPaysOnlyAtRelease() {
        reset(100);
        assertTrue(h.run("/spellcraft cast blood_bolt").contains("anim: ServerPlayer#1 bks_spellcraft:biped/spellcast/throw_right"));
        // Mana is still 100 right after the command: the cast has not paid yet.
        assertEquals(100, SpellMana.mana(h.player));
        assertTrue(release().contains("spawn: bks_spellcraft:surge"));
        assertEquals(100 - cost("blood_bolt", 1), SpellMana.mana(h.player), 0.01);
        // The surge lands on the zombie within 10 ticks of release.
        assertTrue(h.run("tick 10").contains("hurt: minecraft:zombie"));

        reset(100);
        h.run("/spellcraft cast blood_bolt 3");
        release();
        assertEquals(100 - cost("blood_bolt", 3), SpellMana.mana(h.player), 0.01);
        // Stage 4 starts no clip and leaves nothing pending, so a stage out of range is refused
        // before any cost.
        assertFalse(h.run("/spellcraft cast blood_bolt 4").contains("anim:"));
        assertFalse(CastRelease.pending(h.player));
    }

    @Test
    void tooLittleManaFizzlesAndLocksAttacks() {
        reset(0);
        h.run("/spellcraft cast blood_bolt");
        String out = release();
        assertTrue(out.contains("actionbar: Not enough mana.") && out.contains("failed_cast_right"), out);
        assertFalse(out.contains("surge"), out);
        var patch = EpicFightCapabilities.getServerPlayerPatch(h.player);
        // The fizzle refuses a basic attack at once, but allows it again after 30 ticks.
        assertFalse(patch.castSkill(SkillCategories.BASIC_ATTACK, h.target));
        h.run("tick 30");
        assertTrue(patch.castSkill(SkillCategories.BASIC_ATTACK, h.target));

        // A staged spell refuses at its stage's dispatch.
        reset(0);
        // A staged spell checks mana when its stage is dispatched, so the normal clip never plays.
        out = h.run("/spellcraft cast rejection", "tick 30");
        assertTrue(out.contains("Not enough mana.") && !out.contains("rejection/normal"), out);
    }

    @Test
    void casterTurnsWithTheViewAndSlowsWhileCasting() {
        reset(100);
        h.player.m_146922_(90);
        h.run("tick");
        // While idle, f_20883_ lags behind the 90 set through m_146922_; once a cast starts, it
        // matches it within one tick.
        assertNotEquals(90, h.player.f_20883_);
        h.run("/spellcraft cast blood_bolt", "tick");
        assertEquals(90, h.player.f_20883_);
        assertTrue(h.player.m_21133_(Attributes.f_22279_) < 0.1);
        h.run("tick 30");
        // Back to exactly 0.1 once the cast is over, so the slowdown is removed rather than
        // stacked.
        assertEquals(0.1, h.player.m_21133_(Attributes.f_22279_), 1e-6);
        // Turns the view back to 0 so later tests start facing the same way.
        h.player.m_146922_(0);
    }

    @Test
    void stagedSpellCombosWithinItsWindow() {
        reset(100);
        h.run("hold main bks_spellcraft:carian_glintstone_staff", "tick");
        assertTrue(h.run("/spellcraft cast carian_slicer").contains("carian_slicer/fire_right"));
        h.run("tick 10");
        // A second cast 10 ticks later plays fire2, the combo step; after 40 idle ticks the combo
        // has lapsed and fire plays again.
        assertTrue(h.run("/spellcraft cast carian_slicer").contains("carian_slicer/fire2_right"));
        h.run("tick 40");
        assertTrue(h.run("/spellcraft cast carian_slicer").contains("carian_slicer/fire_right"));
        // Empties the hand so the staff does not carry into other tests.
        h.run("tick 40", "hold main air");
    }
}

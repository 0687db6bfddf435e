/*
 * Casts from key presses on one shared Host: the cast and quick keys, buffered presses during a
 * clip, charge stages, toggling casting mode, the comet_azur stream and skills that cancel
 * casting. boot learns and socket-slots the spells and binds quick slots 0 and 1, and reset
 * empties the hand, waits and refills mana before each scenario. hurt pulls the damage from the
 * printed output, so a missed hit reads as 0 rather than failing.
 */
package com.bk.spellcraft.spell;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.client.ClientSpellState;
import com.bk.spellcraft.mana.SpellMana;
import com.bk.spellcraft.network.QuickBindPacket;
import com.bk.spellcraft.registry.SpellAttributes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/** Casting from keys: sockets 1-4 hold blood spells, the cast key casts blood_bolt, quick 1 rejection, quick 2 comet_azur. */
class CastKeysTest {
    static final String STAFF = "hold main bks_spellcraft:carian_glintstone_staff";
    static Host h;

    @BeforeAll
    static void boot() {
        h = Host.boot();
        // Quick keys 1 and 2 are bound here; QuickBindPacket.send below fills quick slots 0 and 1
        // with their spells.
        h.run("key switch_mode down", "tick", "key casting_mode down", "tick", "bind quick_1 1", "bind quick_2 2");
        for (String id : "blood_spray crimson_fan blood_talons fly_swarm blood_bolt rejection comet_azur".split(" "))
            h.run("/spellcraft learn " + id, "/spellcraft slot " + id);
        QuickBindPacket.send(0, "rejection");
        QuickBindPacket.send(1, "comet_azur");
    }

    static void reset(float mana) {
        h.run("hold main air", "tick 40");
        // Max mana is set to max(100, mana), so reset(1000) stores 1000 under a maximum of 1000
        // and reset(0) keeps a maximum of 100.
        h.player.m_21051_(SpellAttributes.MAX_MANA.get()).m_22100_(Math.max(100, mana));
        h.player.getPersistentData().m_128350_("bks_spellcraft:mana", mana);
        h.target.m_21153_(20);
    }

    static float hurt(String out) {
        // Reads the number after the minus sign, so a line ending in -4.5 gives 4.5; only the
        // first zombie hit counts.
        var m = java.util.regex.Pattern.compile("hurt: minecraft:zombie\\S* at \\S+ -([\\d.]+)").matcher(out);
        return m.find() ? Float.parseFloat(m.group(1)) : 0;
    }

    @Test
    void castAndQuickKeysCastTheirSpellsAndABlockedPressWaits() {
        reset(100);
        assertTrue(h.run("key cast down", "tick").contains("throw_charge_right"));
        // Releasing the cast key fires blood_bolt, which hurts the zombie within 30 ticks.
        assertTrue(hurt(h.run("key cast up", "tick 30")) > 0);
        assertTrue(h.run("key quick_1 down", "tick", "key quick_1 up").contains("rejection/launch_right"));
        assertTrue(h.run("tick 40").contains("rejection/normal_right"));

        // Pressed and released while the clip still plays: fires, released, once the clip allows.
        reset(100);
        // Command cast first, then press and release 12 ticks into the clip: nothing plays at
        // once, but the buffered press fires within the next 30 ticks.
        h.run("/spellcraft cast blood_bolt", "tick 12");
        assertFalse(h.run("key cast down", "tick", "key cast up", "tick").contains("throw_charge"));
        String out = h.run("tick 30");
        assertTrue(out.contains("throw_charge_right") && out.contains("spellcast/throw_right"), out);
        // Pressed early in the clip: the 12-tick window runs out first.
        reset(100);
        // The same press made 1 tick into the clip expires before the clip allows a new cast, so
        // no charge ever plays.
        h.run("/spellcraft cast blood_bolt", "tick", "key cast down", "tick", "key cast up");
        assertFalse(h.run("tick 40").contains("throw_charge"));
    }

    @Test
    void castingModeKeyTogglesAndDropsPendingCasts() {
        reset(100);
        h.run("key cast down", "tick 3");
        assertTrue(ChargeTracker.charging(h.player));
        // The toggle drops the charge in progress, and releasing the key afterwards fires nothing.
        String out = h.run("key casting_mode down", "key casting_mode up", "tick");
        assertTrue(out.contains("actionbar: Casting mode off"), out);
        assertFalse(ClientSpellState.castingMode());
        assertFalse(ChargeTracker.charging(h.player));
        assertFalse(h.run("key cast up", "tick 40").contains("spellcast/throw_right"));
        // Toggling a second time turns casting mode back on for later tests.
        assertTrue(h.run("key casting_mode down", "key casting_mode up", "tick").contains("Casting mode on"));
        assertTrue(ClientSpellState.castingMode());
    }

    @Test
    void chargeReleasesAtItsStageAndIsRefusedWithoutMana() {
        reset(100);
        // A 3-tick tap does not throw within 4 ticks of release; its damage is measured from the
        // following 30.
        h.run("key cast down", "tick 3", "key cast up");
        assertFalse(h.run("tick 4").contains("spellcast/throw_right"));
        float tap = hurt(h.run("tick 30"));
        reset(100);
        // Held for 36 ticks, nothing throws; by 44 ticks the throw has played with the key still
        // down, and its hit outdamages the tap.
        assertFalse(h.run("key cast down", "tick 36").contains("spellcast/throw_right"));
        assertTrue(h.run("tick 8").contains("spellcast/throw_right"));
        float held = hurt(h.run("key cast up", "tick 30"));
        assertTrue(tap > 0 && held > tap, tap + " " + held);

        reset(0);
        // With 0 mana, even a 45-tick charge is refused when released, and the throw never plays.
        String out = h.run("key cast down", "tick 45", "key cast up", "tick");
        assertTrue(out.contains("Not enough mana.") && !out.contains("spellcast/throw_right"), out);
    }

    @Test
    void stagedSpellTapsToItsNormalStageAndHoldsToItsChargedTail() {
        reset(100);
        String out = h.run("key quick_1 down", "tick 2", "key quick_1 up");
        // Ticks while charging or pending, up to 60 ticks, so the loop ends as soon as the
        // rejection resolves.
        for (int i = 0; i < 60 && (ChargeTracker.charging(h.player) || CastRelease.pending(h.player)); i++) out += h.run("tick");
        assertTrue(out.contains("rejection/normal_right") && !out.contains("fire_right_charge"), out);
        // A 2-tick tap pays the stage 1 cost exactly.
        assertEquals(100 - SpellMana.costOf(h.player, Spells.byId("rejection"), 1), SpellMana.mana(h.player));
        reset(100);
        // Held for 60 ticks, rejection plays its charged clip and the tail; asking for stage 2 by
        // command gives the same tail.
        out = h.run("key quick_1 down", "tick 60", "key quick_1 up", "tick 30");
        assertTrue(out.contains("rejection/fire_right_charge") && out.contains("rejection/fire_right_tail")
                && !out.contains("normal_right"), out);
        assertTrue(h.run("/spellcraft cast rejection 2", "tick 60").contains("rejection/fire_right_tail"));
    }

    @Test
    void streamPaysPerPulseAndEndsOnReleaseEmptyManaOrCap() {
        reset(100);
        // comet_azur needs the staff in hand, and after 45 ticks held the channel is running.
        h.run(STAFF, "key quick_2 down", "tick 45");
        assertTrue(StreamChannel.active(h.player));
        float before = SpellMana.mana(h.player);
        h.run("tick 10");
        assertTrue(SpellMana.mana(h.player) < before);
        // Releasing the key ends the channel within 6 ticks.
        h.run("key quick_2 up", "tick 6");
        assertFalse(StreamChannel.active(h.player));
        // A tap during the channel's recovery gives a short beam, not an endless one.
        assertTrue(h.run("key quick_2 down", "tick", "key quick_2 up", "tick 70").contains("comet_azur/normal_right"));
        assertFalse(StreamChannel.active(h.player));

        reset(100);
        h.run(STAFF, "key quick_2 down", "tick 45");
        // Dropping mana to 1 ends the beam with the exhausted message within the next pulse or so.
        h.player.getPersistentData().m_128350_("bks_spellcraft:mana", 1);
        assertTrue(h.run("tick 6").contains("Mana exhausted."));
        assertFalse(StreamChannel.active(h.player));
        h.run("key quick_2 up");

        // A release left over from a tap the mana refused does not end the next beam.
        reset(0);
        // A tap refused at 0 mana leaves a key release behind; the full beam afterwards must still
        // start.
        h.run(STAFF, "key quick_2 down", "tick", "key quick_2 up", "tick 60");
        reset(100);
        h.run(STAFF, "key quick_2 down", "tick 45");
        assertTrue(StreamChannel.active(h.player));
        h.run("key quick_2 up", "tick 6");

        reset(1000);
        // With 1000 mana the beam is still on 195 ticks after the press but off by 255, so a cap
        // ends it even while held.
        h.run(STAFF, "key quick_2 down", "tick 45");
        assertTrue(StreamChannel.active(h.player));
        h.run("tick 150");
        assertTrue(StreamChannel.active(h.player));
        h.run("tick 60");
        assertFalse(StreamChannel.active(h.player));
        h.run("key quick_2 up");
    }

    @Test
    void skillsCancelChargesAndStreams() {
        var patch = EpicFightCapabilities.getServerPlayerPatch(h.player);
        reset(100);
        h.run("key cast down", "tick 3");
        // A dodge is accepted and clears the charge in progress, and the later key release fires
        // nothing.
        assertTrue(patch.castSkill(SkillCategories.DODGE, null));
        assertFalse(ChargeTracker.charging(h.player));
        assertFalse(h.run("key cast up", "tick 30").contains("spellcast/throw_right"));

        reset(100);
        h.run(STAFF, "key quick_2 down", "tick 45");
        assertTrue(StreamChannel.active(h.player));
        // The same dodge stops an active stream at once.
        patch.castSkill(SkillCategories.DODGE, null);
        assertFalse(StreamChannel.active(h.player));
        h.run("key quick_2 up");
    }
}

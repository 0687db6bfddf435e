/*
 * Tests this mod's own bleed meter on a zombie whose health starts at 20. Buildup sheds over time.
 * When the meter reaches 30 it wounds the target, halves its healing for a while, empties, and
 * makes the target immune to more buildup for 100 ticks.
 */
package com.bk.spellcraft.power;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

import standin.Host;

class SpellStatusTest {
    @Test
    void ownMeterWoundsAtThresholdThenHalvesHealing() {
        Host h = Host.boot();
        // Skipped when er_animations is loaded, so this test covers only the mod's own meter.
        assumeFalse(ModList.get().isLoaded("er_animations"));
        var z = h.target;
        SpellStatus.bleed(z, h.player, 20.0F);
        h.run("tick 80");
        SpellStatus.bleed(z, h.player, 11.0F);
        // 20 sheds 2 over 80 ticks to 18, and 18 + 11 = 29 stays under the threshold of 30.
        assertEquals(20.0F, z.m_21223_(), "two points shed over 80 ticks: 29 stays under 30");
        SpellStatus.bleed(z, h.player, 1.0F);
        // The next point reaches 30: the wound deals 5% of 20 plus 12, which is 13, leaving 7.
        assertEquals(7.0F, z.m_21223_(), "the wound: 5% of 20 + 12");
        z.m_5634_(4.0F);
        // Healing 4 restores only 2.
        assertEquals(9.0F, z.m_21223_(), "healing halved");
        SpellStatus.bleed(z, h.player, 100.0F);
        // Buildup during the 100-tick immunity does no harm.
        assertEquals(9.0F, z.m_21223_(), "immune for 5s");
        h.run("tick 100");
        // After 100 ticks healing counts in full again: 9 + 2 = 11.
        z.m_5634_(2.0F);
        assertEquals(11.0F, z.m_21223_());
        SpellStatus.bleed(z, h.player, Float.POSITIVE_INFINITY);
        SpellStatus.bleed(z, h.player, 29.0F);
        // Infinite buildup is ignored, and 29 on the meter emptied by the wound stays under 30.
        assertEquals(11.0F, z.m_21223_(), "the meter emptied at the wound; infinite buildup ignored");
    }
}

/*
 * Has the zombie cast rejection at the player through NpcCasting. forecast returns null out of
 * reach and otherwise an array whose index 3 holds the cost and whose indices 4 and 5 hold the hit
 * window in seconds. begin is refused on too small a budget, on blood_bolt, with the roles swapped
 * or while busy. The cost goes to the callback only at release.
 */
package com.bk.spellcraft.spell;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import standin.Host;

class NpcCastingTest {
    @Test
    void zombieCastsWhenTheForecastSaysAndPaysAtRelease() {
        Host h = Host.boot();
        h.run("tick 5");
        assertNull(NpcCasting.forecast(h.target, h.player, "rejection", false)); // 6 blocks: out of reach
        // Moving the player to z 4 brings it within reach, so the next forecast is not null.
        h.player.m_6034_(0.5, 64, 4);
        h.run("tick");
        double[] f = NpcCasting.forecast(h.target, h.player, "rejection", false);
        double cost = NpcCasting.cost(h.target, "rejection", 1);
        assertEquals(cost, f[3]);

        List<Double> paid = new ArrayList<>();
        // A budget one below the cost is refused, and nothing is paid.
        assertFalse(NpcCasting.begin(h.target, h.player, "rejection", false, cost - 1, paid::add));
        assertFalse(NpcCasting.begin(h.target, h.player, "blood_bolt", false, 100, paid::add));
        assertFalse(NpcCasting.begin(h.player, h.target, "rejection", false, 100, paid::add));
        assertTrue(NpcCasting.begin(h.target, h.player, "rejection", false, 100, paid::add));
        assertTrue(NpcCasting.busy(h.target));
        // A second begin is refused while the first cast is still busy.
        assertFalse(NpcCasting.begin(h.target, h.player, "rejection", false, 100, paid::add));
        String out = "";
        int n = 0;
        while (paid.isEmpty() && n++ < 60) out += h.run("tick");
        // Paid at release, within the forecast's hit window.
        assertTrue(f[4] - 1e-6 <= n / 20.0 && n / 20.0 <= f[5] + 1e-6, n + " " + java.util.Arrays.toString(f));
        assertEquals(List.of(cost), paid);
        assertTrue(out.contains("rejection/normal_right") && out.contains("holy.impact"), out);
        h.run("tick 40");
        // Within 40 ticks after the hit the zombie is free to cast again.
        assertFalse(NpcCasting.busy(h.target));
    }
}

/*
 * Tests Impact, the punch a hit carries. `with` sets a caster's current impact for the body it
 * runs and restores the outer one afterwards, even when the body throws. The other test covers
 * which impacts count as none, scaling, many, and how reaction levels are chosen.
 */
package com.bk.spellcraft.power;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

class ImpactTest {
    @Test
    void castPunchIsVisibleInsideItsBodyAndUnwindsInOrder() {
        Zombie caster = new Zombie(EntityType.f_20501_, new ServerLevel(new MinecraftServer()));
        // Inside the body, current returns BIG for this caster; outside any body it returns NONE.
        Impact.with(caster, Impact.BIG, () -> {
            assertSame(Impact.BIG, Impact.current(caster));
            // A null impact in a nested body reads back as NONE, and the exception passes through
            // with not a thing left set.
            assertThrows(IllegalStateException.class, () -> Impact.with(caster, null, () -> {
                assertSame(Impact.NONE, Impact.current(caster));
                throw new IllegalStateException();
            }));
            // The nested body threw, yet the outer BIG is back in place.
            assertSame(Impact.BIG, Impact.current(caster));
        });
        assertSame(Impact.NONE, Impact.current(caster));
    }

    @Test
    void punchRules() {
        // (0, -1) counts as none, while (-1, 5) carries poise and does not.
        assertTrue(new Impact(0, -1, false, false).none());
        assertFalse(new Impact(-1, 5, false, false).none());
        // Scaling BIG by 1.5 gives stance 15 and poise 150 and keeps its long stagger.
        Impact big = Impact.BIG.scaled(1.5);
        assertEquals(15, big.stance(), 1e-9);
        assertEquals(150, big.poise(), 1e-9);
        assertTrue(big.longStagger());
        assertEquals(1.2, Impact.SMALL.many().stance(), 1e-9);
        Impact levels = new Impact(1, 1, false, false, 2, 0);
        // A player-specific level of 0 falls back to the general level 2; a nonzero one, here 3,
        // is used instead.
        assertEquals(2, levels.reactionLevel(true));
        assertEquals(3, new Impact(1, 1, false, false, 2, 3).reactionLevel(true));
        assertEquals(-1, Impact.SMALL.reactionLevel(false));
    }
}

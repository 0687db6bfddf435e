/*
 * Tests the spell power factor and the charge stage. The factor drops to 0.625 when a staff or
 * seal is held in either hand, and the socket cast mark changes it further. The stage is kept per
 * thread, clamped, and can be set for one body with `withStage`, which puts the old stage back
 * afterwards.
 */
package com.bk.spellcraft.power;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

import standin.Host;

class SpellPowerTest {
    @Test
    void staffOrSealInEitherHandAndSocketMarkScaleTheFactor() {
        Host h = Host.boot();
        // test:seal is listed in the seals tag by the test resources.
        BuiltInRegistries.f_257033_.register(new ResourceLocation("test", "seal"), new Item(new Item.Properties()));
        // With no player the factor is the neutral 1.
        assertEquals(1f, SpellPower.factor(null));
        for (String hold : List.of("main astrologers_staff", "off astrologers_staff", "main test:seal", "off test:seal")) {
            h.run("hold " + hold);
            // Each tool gives the same 0.625 in either hand; holding air afterwards clears that
            // hand for the next pass.
            assertEquals(0.625f, SpellPower.factor(h.player), 1e-6, hold);
            h.run("hold " + hold.split(" ")[0] + " air");
        }
        SpellPower.socketCast(h.player, true);
        // The socket mark with nothing in hand gives 0.5.
        assertEquals(0.5f, SpellPower.factor(h.player), 1e-6);
        h.run("hold off astrologers_staff");
        // The mark with a staff gives 0.71875, not the product 0.625 × 0.5 = 0.3125, so the two do
        // not simply multiply.
        assertEquals(0.71875f, SpellPower.factor(h.player), 1e-6);
        // 0.8625 is 0.71875 × 1.2, the stage factor.
        SpellPower.withStage(3, () -> assertEquals(0.8625f, SpellPower.factor(h.player), 1e-6));
        SpellPower.socketCast(h.player, false);
        assertEquals(0.625f, SpellPower.factor(h.player), 1e-6);
    }

    @Test
    void stageIsClampedPerThreadAndRestoredAfterABody() throws InterruptedException {
        // A stage of 0 is raised to 1.
        SpellPower.stage(0);
        assertEquals(1, SpellPower.stage());
        SpellPower.stage(2);
        assertEquals(1f, SpellPower.stageFactor());
        // Inside the body stage 4 gives a factor of 1.2; the throw must still bring back stage 2.
        assertThrows(IllegalStateException.class, () -> SpellPower.withStage(4, () -> {
            assertEquals(1.2f, SpellPower.stageFactor());
            throw new IllegalStateException();
        }));
        assertEquals(2, SpellPower.stage());
        int[] seen = new int[1];
        // A new thread sees the default stage 1, not this thread's 2.
        Thread other = new Thread(() -> seen[0] = SpellPower.stage());
        other.start();
        other.join();
        assertEquals(1, seen[0]);
    }
}

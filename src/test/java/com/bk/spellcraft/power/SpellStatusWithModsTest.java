/*
 * Applies bleed through SpellStatus and reads the other mod's bleeding meter back by reflection
 * through StatusBuildup.get. It checks that the meter fills, and that crossing the meter fires
 * that mod's proc instead of a wound from this mod.
 */
package com.bk.spellcraft.power;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

import standin.Host;

class SpellStatusWithModsTest {
    @Test
    void bleedingGoesToTheStatusModsMeter() throws Exception {
        Host h = Host.boot();
        // Skipped unless er_animations is loaded; the status types are reached only by name, so
        // the file compiles without them.
        assumeTrue(ModList.get().isLoaded("er_animations"), "run with the stand-ins (optional-mods execution)");
        Class<?> type = Class.forName("com.er.status.StatusType");
        var get = Class.forName("com.er.status.StatusBuildup").getMethod("get", LivingEntity.class, type);
        Object bleeding = type.getField("BLEEDING").get(null);
        SpellStatus.bleed(h.target, h.player, 40.0F);
        assertEquals(40.0F, get.invoke(null, h.target, bleeding));
        assertEquals(20.0F, h.target.m_21223_(), "no wound of the mod's own at its 30");
        // 40 then 60 crosses the meter: 20 drops to 17, since 3 is 15% of a 20 maximum, and the
        // meter resets to 0.
        SpellStatus.bleed(h.target, h.player, 60.0F);
        assertEquals(17.0F, h.target.m_21223_(), "the status mod's proc: 15% of max health");
        assertEquals(0.0F, get.invoke(null, h.target, bleeding));
        // 17 plus 2 reaching 19 shows that nothing halving heals outlives the proc.
        h.target.m_5634_(2.0F);
        assertEquals(19.0F, h.target.m_21223_(), "healing is not halved");
    }
}

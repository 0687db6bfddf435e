/*
 * Runs only when none of the three optional mods is loaded. It checks that the mod still boots
 * with its ten key mappings and that a bare-handed blood bolt hurts the host's zombie. No
 * optional-mod path may show up in the output or in the state queries.
 */
package com.bk.spellcraft.compat;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.bk.spellcraft.compat.irons.IronCastingAnimations;

import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

import standin.Host;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class OptionalModsAbsentTest {
    @Test
    void withoutOptionalModsTheStartRunsAndTheirPathsStayQuiet() {
        Host h = Host.boot();
        // assumeFalse skips the test when any one of them is present.
        assumeFalse(ModList.get().isLoaded("irons_spellbooks") || ModList.get().isLoaded("er_animations")
                || ModList.get().isLoaded("poise_standin"));
        assertTrue(h.started.contains("bks_spellcraft loaded: 10 key mappings"), h.started);
        String out = h.run("key switch_mode down", "key switch_mode up", "tick", "key casting_mode down",
                "key casting_mode up", "tick", "/spellcraft learn blood_bolt", "/spellcraft slot blood_bolt",
                "click left down", "tick 5", "frame", "click left up", "tick 30", "frame");
        assertTrue(out.contains("hurt: minecraft:zombie#2"), out);
        assertFalse(out.contains("irons") || out.contains("error") || out.contains("poise") || PoiseStanceIntegration.isLoaded(), out);
        assertFalse(IronCastingAnimations.busy(h.player) || IronCastingAnimations.blocksActions(h.player)
                || IronCastingAnimations.blocksActions(h.localPlayer));
        // The dodge skill cast still succeeds, so nothing from the absent mods blocks Epic Fight
        // actions.
        assertTrue(EpicFightCapabilities.getEntityPatch(h.player, ServerPlayerPatch.class).castSkill(SkillCategories.DODGE, null));
    }
}

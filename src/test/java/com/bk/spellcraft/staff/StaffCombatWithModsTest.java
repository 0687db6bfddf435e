/*
 * Checks, on StaffCombatTest's shared host, that with the armaments link present the staff preset
 * builds a weapon capability whose innate skill is the conjured heavy registered as
 * bks_spellcraft:conjured_heavy. It then checks that firing the skill plays the right-hand ground
 * strike, costs 22 mana (within 0.3) and deals gavel_of_haima's damage times 1.5 times the
 * player's spell power factor.
 */
package com.bk.spellcraft.staff;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.compat.ArmamentsLink;
import com.bk.spellcraft.mana.SpellMana;
import com.bk.spellcraft.power.SpellPower;
import com.bk.spellcraft.spell.Spells;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import standin.Host;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

class StaffCombatWithModsTest {
    @Test void armamentsInstallTheConjuredHeavy() {
        // StaffCombatTest.boot must run first, because h is the static host it fills in.
        StaffCombatTest.boot();
        Host h = StaffCombatTest.h;
        assertTrue(ArmamentsLink.present());
        assertSame(StaffSkills.CONJURED_HEAVY, h.skills.getAllSkills().get(new ResourceLocation("bks_spellcraft", "conjured_heavy")));
        var cap = (WeaponCapability) h.presets.getTypeEntry().get(StaffCapability.PRESET).apply(h.player.m_21205_().m_41720_()).build();
        assertSame(StaffSkills.CONJURED_HEAVY, cap.getInnateSkill(EpicFightCapabilities.getServerPlayerPatch(h.player), h.player.m_21205_()));
        // Mana and hp are read before the innate skill fires, so the checks below measure only
        // what it spent and dealt.
        float mana = SpellMana.mana(h.player), hp = h.target.m_21223_();
        assertTrue(StaffCombatTest.innate().contains("ground_strike_right"));
        assertEquals(mana - 22, SpellMana.mana(h.player), 0.3F);
        assertEquals(Spells.byId("gavel_of_haima").damage() * 1.5F * SpellPower.factor(h.player), hp - h.target.m_21223_(), 0.01F);
    }
}

/*
 * Plays the staff's melee side on a shared Host holding the academy staff, with gavel_of_haima and
 * carian_slicer slotted and the zombie 2 blocks ahead. A left click pays mana, conjures a blade
 * into the off hand and deals the spell's damage. The blade fades to a phantom grip and is refused
 * when mana is short. The staves are Epic Fight weapon presets, and without the Armaments link no
 * heavy conjured skill exists.
 */
package com.bk.spellcraft.staff;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.compat.ArmamentsLink;
import com.bk.spellcraft.item.StaffItem;
import com.bk.spellcraft.mana.SpellMana;
import com.bk.spellcraft.power.SpellPower;
import com.bk.spellcraft.registry.SpellItems;
import com.bk.spellcraft.spell.Spells;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.*;
import standin.Host;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

class StaffCombatTest {
    static Host h;

    @BeforeAll static void boot() {
        h = Host.boot();
        for (String line : new String[]{"key switch_mode down", "tick", "key casting_mode down", "tick",
                "/spellcraft learn gavel_of_haima", "/spellcraft slot gavel_of_haima", "/spellcraft learn carian_slicer",
                "/spellcraft slot carian_slicer", "hold main academy_glintstone_staff", "tick"}) h.run(line);
        // The zombie is moved to z 2, within the swing's reach, for every test.
        h.target.m_6034_(0.5, 64, 2);
    }

    /** Sends the weapon innate skill as Epic Fight's client input does; returns what the next tick printed. */
    static String innate() {
        // Goes through the local player's patch rather than the server's.
        EpicFightCapabilities.getEntityPatch(h.localPlayer, LocalPlayerPatch.class).castSkill(SkillCategories.WEAPON_INNATE, h.target);
        return h.run("tick");
    }

    @Test void formsStaffSwingPaysManaConjuresAndHitsWithTheSpellsDamage() {
        h.run("tick 20");
        float mana = SpellMana.mana(h.player), hp = h.target.m_21223_();
        h.run("click left down");
        h.run("tick");
        h.run("click left up");
        // One swing costs 22 × 0.5 = 11 mana, within 0.3.
        assertEquals(mana - 22 * 0.5F, SpellMana.mana(h.player), 0.3F);
        assertTrue(h.player.m_21206_().m_150930_(SpellItems.CONJURED_BLADE.get()));
        // The hit equals the slotted gavel_of_haima's damage times SpellPower.factor, within 0.01.
        assertEquals(Spells.byId("gavel_of_haima").damage() * SpellPower.factor(h.player), hp - h.target.m_21223_(), 0.01F);
        var phase = ItemProperties.m_117829_(SpellItems.CONJURED_BLADE.get(), new ResourceLocation("bks_spellcraft", "blade_phase"));
        float faded = 0;
        // Takes the highest blade_phase reading over 30 ticks, which must reach 4.0.
        for (int i = 0; i < 30; i++, h.run("tick")) faded = Math.max(faded, phase.m_141951_(h.localPlayer.m_21206_(), null, h.localPlayer, 0));
        assertEquals(4.0F, faded); // the blade model reads its fade phases unclamped
        // After the fade, the off hand holds the phantom grip.
        assertTrue(h.player.m_21206_().m_150930_(SpellItems.PHANTOM_GRIP.get()));
        // Spends all but 1 mana, so the next swing is refused with a message and deals no damage.
        SpellMana.tryConsume(h.player, SpellMana.mana(h.player) - 1);
        hp = h.target.m_21223_();
        h.run("click left down");
        assertTrue(h.run("tick").contains("actionbar: Not enough mana."));
        h.run("click left up");
        assertEquals(hp, h.target.m_21223_());
    }

    @Test void conjuredBladeStaysInTheOffHandThroughItsCombo() {
        h.run("tick 40");
        // Swings directly at the held staff's form index; the blade must stay in the off hand on
        // every tick through WINDOW − 1.
        Conjure.swing(h.player, StaffForms.formIndex(h.player.m_21205_()));
        for (int i = 1; i < ConjuredCombo.WINDOW; i++) {
            h.run("tick");
            assertTrue(h.player.m_21206_().m_150930_(SpellItems.CONJURED_BLADE.get()), "tick " + i);
        }
    }

    @Test void staffIsAnEpicFightWeaponPresetAndNoHeavyWithoutArmaments() throws Exception {
        var preset = h.presets.getTypeEntry().get(StaffCapability.PRESET);
        for (var staff : SpellItems.BKS_STAFFS) {
            // Each staff's capability JSON must name the bks_spellcraft:staff preset, and the
            // built capability allows the off hand.
            String json = "/data/bks_spellcraft/capabilities/weapons/" + staff.getId().m_135815_() + ".json";
            assertTrue(new String(getClass().getResourceAsStream(json).readAllBytes()).contains("\"bks_spellcraft:staff\""));
            assertTrue(((WeaponCapability) preset.apply(staff.get()).build()).canBePlacedOffhand());
        }
        // A StaffItem built with true is not allowed in the off hand, though it keeps the STAFF
        // category.
        var seal = (WeaponCapability) preset.apply(new StaffItem(new Item.Properties(), true, null)).build();
        assertFalse(seal.canBePlacedOffhand());
        assertSame(StaffCategory.STAFF, seal.getWeaponCategory());
        // Without ArmamentsLink, CONJURED_HEAVY stays null, is never registered, and the innate
        // skill plays no ground_strike.
        assertFalse(ArmamentsLink.present());
        assertNull(StaffSkills.CONJURED_HEAVY);
        assertFalse(h.skills.getAllSkills().containsKey(new ResourceLocation("bks_spellcraft", "conjured_heavy")));
        h.run("tick 40");
        assertFalse(innate().contains("ground_strike"));
    }
}

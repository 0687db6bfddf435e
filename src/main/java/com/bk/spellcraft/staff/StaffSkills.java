/*
 * Creates the conjured heavy skill under the mod's namespace when Epic Fight fires its skill build
 * event, and stores it in a static field. Readers such as CarianStyles must cope with that field
 * being null before then.
 */
package com.bk.spellcraft.staff;

import yesman.epicfight.api.forgeevent.SkillBuildEvent;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;

/** Staff skills, built only with Armaments: the conjured heavy, the Carian forms' weapon innate skill. */
public final class StaffSkills {
    private StaffSkills() {}

    /** Null until Epic Fight builds the skills (and without Armaments). */
    public static Skill CONJURED_HEAVY;

    public static void buildSkills(SkillBuildEvent event) {
        CONJURED_HEAVY = event.createRegistryWorker("bks_spellcraft")
                .build("conjured_heavy", name -> new Skill(name, SkillCategories.WEAPON_INNATE));
    }
}

/*
 * Registers each Carian form as a weapon style. Each style combos with the form's conjured swing,
 * uses Epic Fight's spear dash and air slash, takes the conjured heavy as its innate skill and
 * adds the form's attack speed.
 */
package com.bk.spellcraft.staff;

import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

/**
 * The Carian form styles with Armaments: each form swings its own conjured blade chain, and its
 * weapon innate skill is the conjured heavy ({@link StaffSkills}).
 */
public final class CarianStyles {
    private CarianStyles() {}

    public static void apply(WeaponCapability.Builder builder) {
        for (CarianForm form : CarianForm.values()) {
            // The swing clip is passed twice, so both combo swings are the same clip.
            // CONJURED_HEAVY is read when the lambda runs, so it is null if skills have not been
            // built yet.
            builder.newStyleCombo(form, form.swing(), form.swing(), Animations.SPEAR_DASH, Animations.SPEAR_ONEHAND_AIR_SLASH)
                    .innateSkill(form, stack -> StaffSkills.CONJURED_HEAVY)
                    .addStyleAttibutes(form, form.attackSpeed());
        }
    }
}

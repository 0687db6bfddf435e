/*
 * Registers the two Carian forms as weapon styles with stock Epic Fight movesets instead of
 * conjured swings: SLICER swings as a sword and GREATSWORD as a greatsword, each with its form's
 * attack speed. Unlike CarianStyles, no innate skill is attached.
 */
package com.bk.spellcraft.staff;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

/** The Carian form styles without Armaments: Epic Fight's own sword and greatsword movesets. */
public final class EfCarianStyles {
    private EfCarianStyles() {}

    public static void apply(WeaponCapability.Builder builder) {
        CarianForm slicer = CarianForm.SLICER, great = CarianForm.GREATSWORD;
        // The last two clips of each combo are the dash and air attacks, which leaves SLICER three
        // auto swings and GREATSWORD two. Only GREATSWORD swaps its idle, walk, chase and run
        // poses for the greatsword-holding ones.
        builder.newStyleCombo(slicer, Animations.SWORD_AUTO1, Animations.SWORD_AUTO2, Animations.SWORD_AUTO3,
                        Animations.SWORD_DASH, Animations.SWORD_AIR_SLASH)
                .addStyleAttibutes(slicer, slicer.attackSpeed())
                .newStyleCombo(great, Animations.GREATSWORD_AUTO1, Animations.GREATSWORD_AUTO2,
                        Animations.GREATSWORD_DASH, Animations.GREATSWORD_AIR_SLASH)
                .livingMotionModifier(great, LivingMotions.IDLE, Animations.BIPED_HOLD_GREATSWORD)
                .livingMotionModifier(great, LivingMotions.WALK, Animations.BIPED_WALK_GREATSWORD)
                .livingMotionModifier(great, LivingMotions.CHASE, Animations.BIPED_WALK_GREATSWORD)
                .livingMotionModifier(great, LivingMotions.RUN, Animations.BIPED_RUN_GREATSWORD)
                .addStyleAttibutes(great, great.attackSpeed());
    }
}

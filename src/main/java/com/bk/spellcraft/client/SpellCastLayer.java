/*
 * Sets the Epic Fight client properties that put cast clips on the highest composite layer, with a
 * joint mask chosen by mobility. A planted clip gets an empty mask and drives every joint. A
 * mobile clip masks the root and legs, plus the arm on the side away from the casting hand. Its
 * mask is cleared while the living motion is idle.
 */
package com.bk.spellcraft.client;

import java.util.HashSet;
import java.util.Set;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.JointMaskEntry;

/**
 * The client layer of cast clips: they play on the highest composite layer. A planted cast drives
 * the whole body; while the caster moves, the legs (and for a one-hand cast the free arm) are left
 * to the locomotion below.
 */
public final class SpellCastLayer {
    private static final Set<String> LEGS = Set.of("Root", "Thigh_R", "Leg_R", "Knee_R", "Thigh_L", "Leg_L", "Knee_L");
    private static final JointMaskEntry PLANTED = JointMaskEntry.builder().create();
    private static final JointMaskEntry UPPER_BODY = JointMaskEntry.builder().defaultMask(LEGS).create();

    private SpellCastLayer() {}

    /** Puts a cast clip of this hand on the cast layer; a mobile clip keeps the idle pose planted only. */
    public static void applyMappedCast(StaticAnimation animation, boolean rightHand, boolean mobile) {
        animation.addProperty(ClientAnimationProperties.LAYER_TYPE, Layer.LayerType.COMPOSITE_LAYER)
                .addProperty(ClientAnimationProperties.PRIORITY, Layer.Priority.HIGHEST)
                .addProperty(ClientAnimationProperties.JOINT_MASK, mobile ? moving(rightHand) : PLANTED);
    }

    public static JointMaskEntry mappedPlantedMask() {
        return PLANTED;
    }

    public static JointMaskEntry upperBodyMask() {
        return UPPER_BODY;
    }

    private static JointMaskEntry moving(boolean rightHand) {
        // A right-hand cast frees the left arm: true gives "_L", adding Shoulder_L, Arm_L,
        // Elbow_L, Hand_L and Tool_L to the leg joints.
        String side = rightHand ? "_L" : "_R";
        Set<String> masked = new HashSet<>(LEGS);
        for (String joint : new String[] {"Shoulder", "Arm", "Elbow", "Hand", "Tool"}) masked.add(joint + side);
        // Built fresh on each call, so each mobile clip gets its own mask entry.
        return JointMaskEntry.builder().defaultMask(masked).mask(LivingMotions.IDLE, Set.of()).create();
    }
}

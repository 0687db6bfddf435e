/*
 * For each hand, registers three cuts of a spell's own clip and files them as one Motion keyed by
 * spell id and hand. The charge cut plays up to releaseOffset and holds, the release cut runs from
 * releaseOffset to the end, and the full cut plays the whole clip. build runs from
 * SpellAnimations.register after the stage plans, so of returns null before then, and always for
 * spells without a motion.
 */
package com.bk.spellcraft.gameasset;

import com.bk.spellcraft.spell.Spell;

import java.util.HashMap;
import java.util.Map;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

/**
 * Spells cast as one motion of their own instead of their group's clips: the charge cut waits at
 * the release cut's start, which lies {@code releaseOffset} seconds into the full motion.
 */
public final class SpellMotions {
    /**
     * Keyed by spell id plus "_right" or "_left".
     */
    private static final Map<String, Motion> MOTIONS = new HashMap<>();

    private SpellMotions() {}

    public record Motion(AnimationManager.AnimationAccessor<? extends StaticAnimation> charge,
                         AnimationManager.AnimationAccessor<? extends StaticAnimation> release,
                         AnimationManager.AnimationAccessor<? extends StaticAnimation> full,
                         boolean bothHands, float releaseOffset) {}

    /** Null when the spell casts with its group's clips. */
    public static Motion of(Spell spell, Spell.CastHand hand) {
        // Every hand other than LEFT reads the right-hand motion.
        return MOTIONS.get(spell.id() + (hand == Spell.CastHand.LEFT ? "_left" : "_right"));
    }

    static void build(AnimationManager.AnimationBuilder builder) {
        // The blood scythe is raised in both hands, held while charging, then swung.
        motion(builder, "lifehunt_scythe", 0.45F, true);
    }

    private static void motion(AnimationManager.AnimationBuilder builder, String id, float releaseOffset,
                               boolean bothHands) {
        for (boolean right : new boolean[] {true, false}) {
            String hand = right ? "_right" : "_left";
            String clip = "biped/spellcast/" + id + hand;
            // All three cut paths share the folder <id>/ and end in charge, release or full plus
            // the hand.
            String path = "biped/spellcast/" + id + "/";
            // The release and full cuts block attacks and skills to their end and set their
            // recovery there. The charge cut passes 0 and so sets no busy window.
            float busy = Float.MAX_VALUE;
            MOTIONS.put(id + hand, new Motion(
                    SpellAnimations.cut(builder, path + "charge" + hand, clip, 0.0F, releaseOffset, true, 0.0F, right),
                    SpellAnimations.cut(builder, path + "release" + hand, clip, releaseOffset, -1.0F, false, busy, right),
                    SpellAnimations.cut(builder, path + "full" + hand, clip, 0.0F, -1.0F, false, busy, right),
                    bothHands, releaseOffset));
        }
    }
}

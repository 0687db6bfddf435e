/*
 * Maps a search index to an Epic Fight animator layer, so cast visuals walk the layers in one
 * fixed order. Indexes below the number of priorities pick composite layers from the last
 * Layer.Priority constant backwards, and any higher index picks the base layer.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.spell.Spell;

import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.client.animation.Layer;

/**
 * The Epic Fight animator layers that cast visuals search for a playing cast stage, by index: the
 * composite layers from the highest priority down (cast clips play on the highest), then the base
 * layer. Also the fixed hand and size orders of those searches.
 */
public final class CastVisualLayers {
    private static final Layer.Priority[] PRIORITIES = Layer.Priority.values();
    public static final int COUNT = PRIORITIES.length + 1;
    /** Right hand first. */
    public static final Spell.CastHand[] HANDS = {Spell.CastHand.RIGHT, Spell.CastHand.LEFT};
    /** The "right hand" flag, right first. */
    public static final boolean[] BOTH_HANDS = {true, false};
    /** The Carian "greatsword" flag: the sword, then the greatsword. */
    public static final boolean[] BOTH_SIZES = {false, true};

    private CastVisualLayers() {}

    public static Layer at(ClientAnimator animator, int index) {
        // Example: with three priorities, index 0 reads PRIORITIES[2], index 2 reads
        // PRIORITIES[0], and index 3 or anything above falls to the base layer.
        return index < PRIORITIES.length
                ? animator.getCompositeLayer(PRIORITIES[PRIORITIES.length - 1 - index]) : animator.baseLayer;
    }
}

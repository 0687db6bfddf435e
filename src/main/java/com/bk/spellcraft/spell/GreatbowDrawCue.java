/*
 * Keeps the previous draw sample in its fields and compares each new sample against it to flag the
 * first sample of a new draw.
 */
package com.bk.spellcraft.spell;

/**
 * Tells when a greatbow draw starts, from successive samples of the draw pose: a new clip or hand,
 * a link into the clip beginning, or time running back. A draw first seen past its release starts
 * nothing.
 */
public final class GreatbowDrawCue {
    private Object clip;
    private int hand = -1;
    private float time;
    private boolean linking;

    public boolean update(Object clip, int handOrdinal, float time, float release, boolean linking) {
        // Clip is compared by identity, and the first call counts as fresh because hand starts at
        // −1. Example: time falling from 0.8 to 0.1 with release 0.5 returns true. The fields
        // update even when the result is false.
        boolean fresh = clip != this.clip || handOrdinal != hand || time < this.time || linking && !this.linking;
        this.clip = clip;
        this.hand = handOrdinal;
        this.time = time;
        this.linking = linking;
        return fresh && time < release;
    }
}

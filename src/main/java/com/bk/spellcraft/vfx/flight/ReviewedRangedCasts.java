/*
 * Looks up the lorettas_greatbow row and, for a charged draw, returns a new row with its charged
 * group laid over it.
 */
package com.bk.spellcraft.vfx.flight;

/** The reviewed ranged cast: Loretta's Greatbow, whose charged draw uses the row's charged group. */
public final class ReviewedRangedCasts {
    private ReviewedRangedCasts() {}

    public static PageSpells.Row row(boolean charged) {
        PageSpells.Row row = PageSpells.row("lorettas_greatbow");
        return charged ? row.overlay("charged") : row;
    }
}

/*
 * Scales page distances by PageCast.GAME_PACE and turns a distance and speed into whole flight
 * ticks.
 */
package com.bk.spellcraft.vfx.flight;

/** Converts page distances to game distances and flight lifetimes. */
public final class SpellTravel {
    private SpellTravel() {}

    /** Game blocks for a page distance: the page runs at {@link PageCast#GAME_PACE}. */
    public static double range(double pageDistance) { return pageDistance * PageCast.GAME_PACE; }

    /** Ticks a body of the row needs to fly {@code dist} at {@code speed} blocks per tick. */
    public static int lifetime(PageSpells.Row row, double dist, double speed) {
        // Rounds up so the body covers the full distance: 10 blocks at 3 per tick is 3.33, so 4
        // ticks.
        return (int) Math.ceil(dist / speed);
    }
}

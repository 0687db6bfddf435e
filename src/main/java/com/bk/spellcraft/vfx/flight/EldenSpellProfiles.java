/*
 * Reads the Elden settings of a spell row. apply() lays the row's elden group over it. The other
 * methods derive the charged visual spec, explosion, impact radius and emission tick from row
 * keys, each with a fallback.
 */
package com.bk.spellcraft.vfx.flight;

import com.bk.spellcraft.vfx.effect.ExplosionSize;

/**
 * The Elden profile of a page row: the row's {@code elden} group laid over it, its charged look,
 * its explosion size, impact radius and emission timing.
 */
public final class EldenSpellProfiles {
    private EldenSpellProfiles() {}

    public static PageSpells.Row apply(PageSpells.Row row) { return row.overlay("elden"); }

    public static FlightSpec visualSpec(PageSpells.Row row, boolean charged) {
        // Charged visuals use the row's chargedVisualScale, or 1.35 when it is unset.
        return row.spec().charged(charged, row.f("chargedVisualScale", 1.35F));
    }

    /** The row's explosion ({@code explosion} / {@code chargedExplosion} level 1..4), or null. */
    public static ExplosionSize explosion(PageSpells.Row row, boolean charged) {
        int level = charged ? row.i("chargedExplosion", row.i("explosion", 0)) : row.i("explosion", 0);
        // Level 3 gives LEVEL_3 with radius 4.5. Level 0 or below means no explosion, and levels
        // above 4 have no size to index.
        return level > 0 ? ExplosionSize.values()[level - 1] : null;
    }

    /** The explosion's radius, else the row's {@code blast} (or the caller's) scaled when charged. */
    public static double impactRadius(PageSpells.Row row, boolean charged, double blast) {
        ExplosionSize size = explosion(row, charged);
        if (size != null) return size.radius();
        // Example: blast 2 and chargedBlastScale 1.5 give 3.0 when charged and 2.0 when not.
        return row.f("blast", (float) blast) * (charged ? row.f("chargedBlastScale", 1F) : 1F);
    }

    /** Tick body k leaves: {@code emitAt + k·emitEvery} when the row sets it, else the fallback. */
    public static int emissionTick(PageSpells.Row row, int k, int fallback) {
        // Example: emitAt 4 and emitEvery 3 put body 2 at tick 10.
        return row.has("emitAt") ? row.i("emitAt", 0) + k * row.i("emitEvery", 0) : fallback;
    }
}

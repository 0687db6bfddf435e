/*
 * Keeps the per-volley bookkeeping: last-hit ticks per target, gated by the row's rehit value, one
 * impact sound clock and launch counters per row key. Callers check canHit before calling
 * recordHit.
 */
package com.bk.spellcraft.vfx.flight;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The hit ledger of one volley: every body of the volley hits a target once (or again after the
 * row's {@code rehit} ticks), and its impact and launch sounds are thinned out.
 */
public final class VolleyState {
    /** Ticks between two impact sounds of a volley. */
    private static final int IMPACT_SOUND_GAP = 2;
    /** Only every third launch of a row is voiced. */
    private static final int LAUNCH_SOUND_EVERY = 3;

    private final int rehit;
    private final Map<UUID, Long> hits = new HashMap<>();
    private final Map<String, Integer> launches = new HashMap<>();
    /**
     * Starting at minus the gap lets a first impact at tick 0 through: 0 - (-2) = 2.
     */
    private long lastImpactSound = -IMPACT_SOUND_GAP;

    private VolleyState(int rehit) { this.rehit = rehit; }

    public static VolleyState forRow(String key) { return new VolleyState(PageSpells.row(key).i("rehit", 0)); }

    public boolean canHit(UUID target, long tick) {
        Long last = hits.get(target);
        // With rehit 0 a target is hit once per volley; with rehit 10, a hit at tick 100 blocks
        // tick 109 and allows 110.
        return last == null || rehit > 0 && tick - last >= rehit;
    }

    public void recordHit(UUID target, long tick) { hits.put(target, tick); }

    public boolean allowImpactSound(long tick) {
        // Refused sounds do not move the clock: impacts at ticks 4, 5 and 6 voice 4 and 6.
        if (tick - lastImpactSound < IMPACT_SOUND_GAP) return false;
        lastImpactSound = tick;
        return true;
    }

    public boolean allowLaunchSound(String rowKey) {
        // Counts separately for each row key, so launches 1, 4, 7 and so on of each row are
        // voiced.
        return launches.merge(rowKey, 1, Integer::sum) % LAUNCH_SOUND_EVERY == 1;
    }
}

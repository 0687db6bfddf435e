/*
 * Tracks how much of a punch remains within a time window for each level, caster, target and
 * spell, so repeated hits share one punch. claim purges expired windows, opens one on the first
 * hit and deducts each hit's share. remove and clear drop windows when entities leave or the state
 * resets.
 */
package com.bk.spellcraft.compat.irons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * How much of a spell's punch is left for one target: the hits of one caster's spell on one target
 * within the profile's window share a single punch (each claims its per-hit share until none is
 * left); the next hit after the window opens a new one.
 */
public final class IronHitBudget {
    private record Key(String level, UUID caster, UUID target, String spell) {}

    private static final class Window {
        final long until;
        double left = 1.0;

        Window(long until) { this.until = until; }
    }

    private final Map<Key, Window> windows = new HashMap<>();

    /** The share of the profile's punch this hit gets; 0 when the window's punch is spent. */
    public double claim(String levelId, UUID caster, UUID target, String spellId, long gameTime,
                        IronCombatProfiles.Profile profile) {
        // Spent windows are dropped as time passes, so the map holds only live ones.
        windows.values().removeIf(w -> gameTime >= w.until);
        Window window = windows.computeIfAbsent(new Key(levelId, caster, target, spellId),
                k -> new Window(gameTime + profile.window()));
        // Example with HELD: shares of 0.25, 0.25, 0.25 and 0.25, then 0 until gameTime reaches
        // the end; the window length is fixed by the hit that opened it.
        double share = Math.min(profile.perHit(), window.left);
        window.left -= share;
        return share;
    }

    public void clear() {
        windows.clear();
    }

    /** Drops every window where the entity is the caster or the target. */
    public void remove(UUID entity) {
        windows.keySet().removeIf(k -> k.caster().equals(entity) || k.target().equals(entity));
    }
}

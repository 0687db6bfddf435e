/*
 * Holds at most one bout per player, keyed by UUID. swing replaces the bout with a fresh deadline,
 * Conjure's tick loop reads bouts() and ends expired ones, and the public getters see a bout only
 * while game time is before its deadline. An expired bout stays in the map until end removes it,
 * but live hides it from swingingSpell and swingingForm.
 */
package com.bk.spellcraft.staff;

import com.bk.spellcraft.spell.Spell;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * A player's running conjured combo: the melee spell and form its swings settle with, from the
 * first conjured swing until {@link #WINDOW} ticks after the last one.
 */
public final class ConjuredCombo {
    private ConjuredCombo() {}

    static final int WINDOW = 20;

    record Bout(ServerPlayer player, Spell spell, int form, long until) {}

    private static final Map<UUID, Bout> BOUTS = new HashMap<>();

    /** A new swing: the combo takes this swing's spell and form and runs on from now. */
    static void swing(ServerPlayer player, Spell spell, int form) {
        // Every swing restarts the deadline: a swing at tick 100 keeps the bout live through tick
        // 119.
        BOUTS.put(player.m_20148_(), new Bout(player, spell, form, player.m_284548_().m_46467_() + WINDOW));
    }

    static Bout end(ServerPlayer player) {
        return BOUTS.remove(player.m_20148_());
    }

    static Collection<Bout> bouts() {
        // Returns the live map's view, not a copy; a caller that ends bouts while iterating must
        // copy it first.
        return BOUTS.values();
    }

    /** The melee spell of the running combo, or null (none running, or it swung without one). */
    public static Spell swingingSpell(ServerPlayer player) {
        Bout bout = live(player);
        return bout == null ? null : bout.spell();
    }

    /** The form of the running combo, 0 when none runs. */
    public static int swingingForm(ServerPlayer player) {
        Bout bout = live(player);
        return bout == null ? 0 : bout.form();
    }

    private static Bout live(ServerPlayer player) {
        Bout bout = BOUTS.get(player.m_20148_());
        // The deadline is exclusive, and the bout's current player level supplies the game time.
        return bout != null && player.m_284548_().m_46467_() < bout.until() ? bout : null;
    }
}

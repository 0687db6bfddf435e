/*
 * Holds every spell keyed by id, in the order bootstrap registers them. bootstrap must run before
 * all, ids or byId can return anything; until then they see an empty map. The collections handed
 * out are read-only views of the live map, not copies.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.spell.flight.BloodFlightSpells;
import com.bk.spellcraft.spell.spells.CarianBladeSpell;
import com.bk.spellcraft.spell.spells.CometAzurSpell;
import com.bk.spellcraft.spell.spells.GavelOfHaimaSpell;
import com.bk.spellcraft.spell.spells.HolyRiteSpell;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Every spell of the mod, by id, in registration order. */
public final class Spells {
    /**
     * Insertion order is kept, so all() and ids() list spells in bootstrap order. Only bootstrap
     * is synchronized; the reads take no lock.
     */
    private static final Map<String, Spell> BY_ID = new LinkedHashMap<>();

    private Spells() {}

    /** Registers every spell once; later calls do nothing. */
    public static synchronized void bootstrap() {
        // A non-empty map counts as a finished bootstrap, so a second call returns before it would
        // re-register and hit the duplicate check.
        if (!BY_ID.isEmpty()) return;
        register(new BloodFlightSpells.LifehuntScythe());
        register(new BloodFlightSpells.BloodSpray());
        register(new BloodFlightSpells.BloodBolt());
        register(new BloodFlightSpells.CrimsonFan());
        register(new BloodFlightSpells.BloodTalons());
        register(new BloodFlightSpells.FlySwarm());
        register(new BloodFlightSpells.BloodTide());
        register(new BloodFlightSpells.CrimsonRain());
        register(new BloodFlightSpells.BloodBurst());
        // The two CarianBladeSpell instances differ only by their flag, and must still end up with
        // distinct ids, or register throws.
        register(new CarianBladeSpell(false));
        register(new CarianBladeSpell(true));
        register(new CometAzurSpell());
        register(new GavelOfHaimaSpell());
        // Registers one spell per Rite constant, in the enum's declaration order.
        for (HolyRiteSpell.Rite rite : HolyRiteSpell.Rite.values()) register(new HolyRiteSpell(rite));
    }

    /** Adds a spell; a second spell with the same id is refused. */
    static void register(Spell spell) {
        // putIfAbsent keeps the first spell under an id. On a repeat, the throw leaves the earlier
        // spells registered, so a later bootstrap call sees a non-empty map and returns.
        if (BY_ID.putIfAbsent(spell.id(), spell) != null) {
            throw new IllegalStateException("Duplicate spell id: " + spell.id());
        }
    }

    public static Collection<Spell> all() { return Collections.unmodifiableCollection(BY_ID.values()); }

    public static Collection<String> ids() { return Collections.unmodifiableSet(BY_ID.keySet()); }

    /** The spell with this id, or null (also for "" and null). */
    public static Spell byId(String id) { return id == null ? null : BY_ID.get(id); }
}

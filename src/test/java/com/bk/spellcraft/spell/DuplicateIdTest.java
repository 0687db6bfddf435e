/*
 * Checks that the spell and book registries refuse duplicates. Bootstrapping again changes
 * nothing, registering an id already taken throws and keeps the first entry, null and empty ids
 * look up to null, and registering the books twice throws.
 */
package com.bk.spellcraft.spell;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.registry.SpellItems;
import com.bk.spellcraft.spell.spells.HolyRiteSpell;
import java.util.List;
import org.junit.jupiter.api.Test;

class DuplicateIdTest {
    @Test
    void spellsAndBooksRefuseDuplicateIds() {
        Spells.bootstrap();
        Spell heal = Spells.byId("heal");
        List<Spell> all = List.copyOf(Spells.all());
        // The second bootstrap must leave the same spells in the same order.
        Spells.bootstrap();
        assertEquals(all, List.copyOf(Spells.all()));
        // Registering a duplicate throws IllegalStateException, and byId still returns the
        // original instance.
        assertThrows(IllegalStateException.class, () -> Spells.register(new HolyRiteSpell(HolyRiteSpell.Rite.HEAL)));
        assertSame(heal, Spells.byId("heal"));
        assertEquals(all.size(), Spells.ids().size());
        // The night books have items, but their ids are not spell ids.
        assertFalse(Spells.ids().contains("night_shard") || Spells.ids().contains("night_comet"));
        assertNull(Spells.byId(null));
        assertNull(Spells.byId(""));
        SpellItems.registerBooks();
        // Books throw IllegalArgumentException on a repeat, unlike spells, which throw
        // IllegalStateException.
        assertThrows(IllegalArgumentException.class, SpellItems::registerBooks);
    }
}

/*
 * Checks the mod's own mana pool, used when no outside pool is shared. Spending lowers the server
 * value and syncs it to the client, and the pool then regains 0.25 a tick up to 100. The client
 * shows whole points only.
 */
package com.bk.spellcraft.mana;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.client.ClientSpellState;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

class OwnManaStoreTest {
    @Test void ownPoolSpendsRegeneratesAndSyncs() {
        Host h = Host.boot();
        ServerPlayer p = h.player;
        assertFalse(SpellMana.sharesExternalPool());
        assertTrue(SpellMana.tryConsume(p, 30));
        assertEquals(70, SpellMana.mana(p));
        assertEquals(70, ClientSpellState.ownMana());
        // 71 is more than the 70 left, so the spend is refused and the pool stays at 70.
        assertFalse(SpellMana.tryConsume(p, 71));
        h.run("tick 2");
        // Two ticks at 0.25 a tick give 70.5, shown to the client as 70 until four ticks reach 71.
        assertEquals(70.5F, SpellMana.mana(p));
        assertEquals(70, ClientSpellState.ownMana()); // whole points only
        h.run("tick 2");
        assertEquals(71, ClientSpellState.ownMana());
        h.run("tick 200");
        // 204 ticks would add 51 points, but the pool caps at 100.
        assertEquals(100, ClientSpellState.ownMana());
        assertTrue(h.run("/spellcraft mem").contains("Mana: 100/100 (own pool)"));
    }
}

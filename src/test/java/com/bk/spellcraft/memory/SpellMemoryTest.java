/*
 * Tests the spell memory: learned spells, memorized slots, quick keys and the selected scroll
 * entry. Changes come from chat commands, from the client packets sent through their static send
 * methods, and from SpellControl. The result is read back from the capability and from the
 * ClientSpellState mirror. The first four active slots are fixed entries and the rest form the
 * scroll list, up to a capacity of 10. `reset` loads an empty tag before each test because the
 * Host is shared.
 */
package com.bk.spellcraft.memory;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.client.ClientSpellState;
import com.bk.spellcraft.network.*;
import com.bk.spellcraft.spell.SpellControl;
import com.bk.spellcraft.spell.Spells;

import com.mojang.brigadier.suggestion.Suggestion;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.*;
import standin.Host;

class SpellMemoryTest {
    /**
     * Ordered so that learnSlot(n) always takes the same first n spells.
     */
    static final List<String> IDS = List.of("blood_bolt", "blood_spray", "crimson_fan", "heal", "comet_azur", "rejection", "carian_slicer");
    static Host h;

    @BeforeAll static void boot() { h = Host.boot(); }

    /**
     * Loading an empty tag wipes learned spells, slots and quick keys, so no test sees another's
     * memory.
     */
    @BeforeEach void reset() { mem().load(new CompoundTag()); }

    static SpellMemory mem() { return SpellMemoryCapability.of(h.player); }

    static void learnSlot(int n) {
        for (String id : IDS.subList(0, n)) { h.run("/spellcraft learn " + id); h.run("/spellcraft slot " + id); }
    }

    static List<String> suggest(String line) {
        // Parsed with permission level 4, so suggestions are not cut down by command permissions.
        var parse = h.dispatcher.parse(line, new CommandSourceStack(h.player, 4));
        return h.dispatcher.getCompletionSuggestions(parse).join().getList().stream().map(Suggestion::getText).toList();
    }

    static String state(SpellMemory m) { return m.learned() + " " + m.slots() + " " + m.quick() + " " + m.selected(); }

    @Test void commandsChangeMemoryAndMemPrintsIt() {
        learnSlot(6);
        // The first four memorized spells are numbered, the rest are listed under V, and the
        // selected one is shown in brackets.
        assertEquals("chat: Learned: blood_bolt, blood_spray, crimson_fan, heal, comet_azur, rejection\n"
                + "Memorized (6/10): 1:blood_bolt, 2:blood_spray, 3:crimson_fan, 4:heal, V:[comet_azur], V:rejection\n"
                + "Mana: 100/100 (own pool)\n", h.run("/spellcraft mem"));
        h.run("/spellcraft unslot blood_spray");
        h.run("/spellcraft forget heal");
        assertEquals(List.of("blood_bolt", "blood_spray", "crimson_fan", "comet_azur", "rejection"), List.copyOf(mem().learned()));
        assertEquals(List.of("blood_bolt", "crimson_fan", "comet_azur", "rejection"), mem().slots());
        // Tab completion: forget offers the learned ids, unslot the memorized ones.
        assertEquals(List.of("blood_bolt", "blood_spray"), suggest("spellcraft forget b"));
        // Unslot lists its ids in alphabetical order rather than slot order: comet_azur comes
        // before crimson_fan.
        assertEquals(List.of("blood_bolt", "comet_azur", "crimson_fan", "rejection"), suggest("spellcraft unslot "));
        assertEquals("chat: No spell 'nope'. Try /spellcraft list\n", h.run("/spellcraft learn nope"));
    }

    @Test void packetsChangeMemoryAndSyncTheClient() {
        // All seven are learned and slotted; unslotting blood_spray and moving carian_slicer one
        // place up gives the expected order.
        for (String id : IDS) { h.run("/spellcraft learn " + id); SlotPacket.send(true, id); }
        SlotPacket.send(false, "blood_spray");
        MoveSlotPacket.send("carian_slicer", -1);
        QuickBindPacket.send(2, "heal");
        assertEquals(List.of("blood_bolt", "crimson_fan", "heal", "comet_azur", "carian_slicer", "rejection"), ClientSpellState.slots());
        // Five quick keys; binding key 2 to heal puts it at index 2.
        assertEquals(List.of("", "", "heal", "", ""), ClientSpellState.quick());
        assertEquals("carian_slicer", ClientSpellState.selectedId());
        for (String line : List.of("key switch_mode down", "tick", "key switch_mode up", "key casting_mode down", "tick",
                "key casting_mode up", "key socket_modifier down", "scroll -1", "key socket_modifier up")) h.run(line);
        assertEquals("rejection", ClientSpellState.selectedId());
        // The scroll part is carian_slicer then rejection, so rejection is scroll index 1.
        assertEquals(1, mem().selected());
    }

    @Test void slotRulesAndRefusals() {
        ServerPlayer p = h.player;
        assertFalse(SpellControl.slot(p, Spells.byId("heal"))); // not learned
        // Slotted straight into memory under an id with no spell; SlotRules.active leaves it out.
        mem().slot("gone");
        for (String id : Spells.ids()) { SpellControl.learn(p, Spells.byId(id)); SpellControl.slot(p, Spells.byId(id)); }
        List<String> active = SlotRules.active(p, mem());
        // With every spell learned and slotted, only the first 10 are active, matching the
        // capacity below.
        assertEquals(List.copyOf(Spells.ids()).subList(0, 10), active);
        assertEquals(active.subList(4, 10), SlotRules.scroll(active));
        // Four or fewer actives fill only the fixed part, so there is no scroll list.
        assertEquals(List.of(), SlotRules.scroll(active.subList(0, 4)));
        assertEquals(10, ClientSpellState.capacity());
        String first = active.get(0), last = Spells.ids().stream().skip(10).findFirst().orElseThrow();
        MoveSlotPacket.send(first, -1);
        // The spell past the capacity is not active, so binding it is refused.
        QuickBindPacket.send(0, last); // not active
        QuickBindPacket.send(0, first);
        // Binding the same spell to key 3 clears key 0: a spell holds at most one key.
        QuickBindPacket.send(3, first); // one key per spell
        assertEquals(List.of("", "", "", first, ""), ClientSpellState.quick());
        assertEquals(List.of(first, active.get(1)), ClientSpellState.slots().subList(0, 2));
        // Unslotting a spell also clears its quick key.
        SlotPacket.send(false, first);
        assertEquals(List.of("", "", "", "", ""), ClientSpellState.quick());
        // After the first spell and five more are unslotted, four actives remain, all in the fixed
        // part.
        for (int i = 5; i < 10; i++) SlotPacket.send(false, active.get(i));
        CyclePacket.send(1); // no scroll entry: nothing to cycle
        assertNull(ClientSpellState.selectedId());
    }

    @Test void memoryKeptThroughRespawnAndRejoin() {
        assertTrue(SpellMemoryCapability.MEMORY.isRegistered());
        learnSlot(6);
        QuickBindPacket.send(1, "heal");
        CyclePacket.send(-1);
        // Taken after the bind and cycle so the respawn and rejoin checks compare the whole state.
        String expected = state(mem());
        assertEquals("[blood_bolt, blood_spray, crimson_fan, heal, comet_azur, rejection] "
                + "[blood_bolt, blood_spray, crimson_fan, heal, comet_azur, rejection] [, heal, , , ] 1", expected);
        // Death: the clone copies it to the new player; rejoin: saved with the player and loaded into a new one.
        for (String line : List.of("respawn", "rejoin")) {
            ServerPlayer before = h.player;
            h.run(line);
            assertNotSame(before, h.player);
            assertEquals(expected, state(mem()));
        }
    }
}

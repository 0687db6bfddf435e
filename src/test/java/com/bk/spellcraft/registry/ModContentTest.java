/*
 * Boots one shared Host and checks what the mod puts into the game. It checks the order in which
 * items are registered, the creative tab's contents, and how spell books map back to their spells.
 * It also checks the JEI subtype and extra-ingredient hooks, and the presence of models,
 * translations, blade geometry and staff glow anchors. items() walks the registry in its own
 * order, so the expected lists encode registration order, not just membership.
 */
package com.bk.spellcraft.registry;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.client.StaffGlowAnchors;
import com.bk.spellcraft.compat.jei.SpellBookJeiPlugin;
import com.bk.spellcraft.item.SpellBookItem;
import com.bk.spellcraft.spell.*;
import java.nio.file.*;
import java.util.*;
import mezz.jei.library.load.registration.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.*;
import org.junit.jupiter.api.*;
import standin.Host;

class ModContentTest {
    static Host h;
    /**
     * Filled once in boot from SpellItems.BKS_STAFFS, in that list's order; every test below reads
     * it.
     */
    static List<String> staves = new ArrayList<>();

    @BeforeAll
    static void boot() {
        h = Host.boot();
        SpellItems.BKS_STAFFS.forEach(s -> staves.add(id(s.get())));
    }

    static String id(Item item) { return BuiltInRegistries.f_257033_.m_7981_(item).m_135815_(); }

    /**
     * Keeps only ids in the bks_spellcraft namespace, in the registry's iteration order, which the
     * first test compares against registration order.
     */
    static List<String> items() {
        List<String> ids = new ArrayList<>();
        for (Item i : BuiltInRegistries.f_257033_)
            if (BuiltInRegistries.f_257033_.m_7981_(i).m_135827_().equals("bks_spellcraft")) ids.add(id(i));
        return ids;
    }

    @Test
    void modLoadRegistersItemsAndTabListsBooksThenStaves() {
        List<String> books = Spells.ids().stream().map(s -> s + "_spell_book").toList();
        List<String> expected = new ArrayList<>(List.of("spell_book"));
        expected.addAll(staves);
        // The two night books are registered as items even though no spell with those ids exists,
        // so they sit between the blades and the per-spell books.
        expected.addAll(List.of("conjured_blade", "phantom_grip", "night_shard_spell_book", "night_comet_spell_book"));
        expected.addAll(books);
        // 1 plain book + 19 staves + 4 fixed items + 16 spell books gives 40 registered items.
        assertEquals(19, staves.size());
        assertEquals(16, books.size());
        assertEquals(expected, items());
        // The tab lists the spell books and then the staves; spell_book, the blades and the night
        // books are left out.
        List<String> tab = new ArrayList<>(books);
        tab.addAll(staves);
        assertEquals(tab, SpellItems.TAB.get().m_261235_().stream().map(s -> id(s.m_41720_())).toList());
        assertEquals("BK's SpellCraft", SpellItems.TAB.get().m_40786_().getString());
        // The item read through m_40787_ must be the first spell's book.
        assertEquals(books.get(0), id(SpellItems.TAB.get().m_40787_().m_41720_()));
        assertTrue(SpellItems.BKS_STAFFS.stream().allMatch(s -> new ItemStack(s.get()).m_204117_(SpellTags.STAVES)));
    }

    @Test
    void listPrintsEveryIdAndBooksGiveBackTheirSpell() {
        String out = h.run("/spellcraft list");
        for (Spell s : Spells.all()) {
            assertTrue(out.contains(s.id()), s.id());
            // Both book builders must round-trip to the very same Spell instance, not an equal
            // copy.
            assertSame(s, SpellBookItem.spellOf(SpellItems.book(s)));
            assertSame(s, SpellBookItem.spellOf(SpellBookItem.of(s, SpellItems.SPELL_BOOK.get())));
        }
        // A book with no spell attached, a night book and a staff all resolve to null instead of
        // throwing.
        assertNull(SpellBookItem.spellOf(new ItemStack(SpellItems.SPELL_BOOK.get())));
        h.run("hold main night_shard_spell_book");
        assertNull(SpellBookItem.spellOf(h.player.m_21205_()));
        assertNull(SpellBookItem.spellOf(new ItemStack(SpellItems.BKS_STAFFS.get(0).get())));
    }

    @Test
    void jeiRegistersBookSubtypeAndOneBookPerSpell() {
        // The registration objects are used directly and their maps read afterwards, so no JEI
        // runtime is needed.
        var subtypes = new SubtypeRegistration();
        var extra = new ExtraIngredientRegistration();
        new SpellBookJeiPlugin().registerItemSubtypes(subtypes);
        new SpellBookJeiPlugin().registerExtraIngredients(extra);
        @SuppressWarnings("unchecked")
        var subtype = (mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter<ItemStack>) subtypes.interpreters.get(SpellItems.SPELL_BOOK.get());
        Spell heal = Spells.byId("heal");
        assertEquals("heal", subtype.apply(SpellBookItem.of(heal, SpellItems.SPELL_BOOK.get()), null));
        // An unbound book interprets to the empty string, which keeps it a distinct JEI subtype
        // from every spell book.
        assertEquals("", subtype.apply(new ItemStack(SpellItems.SPELL_BOOK.get()), null));
        // One extra ingredient per spell, in the same order as Spells.all().
        assertEquals(List.copyOf(Spells.all()), extra.ingredients.stream().map(s -> SpellBookItem.spellOf((ItemStack) s)).toList());
    }

    @Test
    void resourcesLoad() throws Exception {
        Set<String> keys = new TreeSet<>();
        for (String item : items()) {
            assertNotNull(getClass().getResource("/assets/bks_spellcraft/models/item/" + item + ".json"), item);
            keys.add("item.bks_spellcraft." + item);
        }
        h.keys.stream().map(k -> k.m_90860_()).filter(k -> k.contains("bks_spellcraft")).forEach(keys::add);
        try (var files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : files.filter(Files::isRegularFile).toList()) {
                // The pattern takes only whole quoted literals that have at least one dotted
                // segment before bks_spellcraft and that end in a letter.
                var m = java.util.regex.Pattern.compile("\"((?:[a-z_]+\\.)+bks_spellcraft[a-z_.]*[a-z])\"").matcher(Files.readString(f));
                while (m.find()) keys.add(m.group(1));
            }
        }
        // Guards against a scan that silently found nothing, which would make the loop below pass
        // vacuously.
        assertTrue(keys.size() > 50);
        // A key counts as translated when its resolved text differs from the key itself.
        for (String k : keys) assertNotEquals(k, Component.m_237115_(k).getString());
        for (Spell.CastHand hand : Spell.CastHand.values()) {
            assertNotNull(CarianBladeGeometry.blade(true, hand));
            assertNotNull(CarianBladeGeometry.blade(false, hand));
        }
        // Exactly 19 authored anchors, one per registered staff, matched by full namespaced id.
        assertEquals(19, StaffGlowAnchors.authoredCount());
        assertTrue(staves.stream().allMatch(s -> StaffGlowAnchors.hasAuthoredAnchor("bks_spellcraft:" + s)));
    }
}
